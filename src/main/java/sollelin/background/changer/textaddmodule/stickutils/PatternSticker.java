/*
 * Wraps one drawable resource id, which StickerTextView decodes each time this pattern is turned
 * on.
 */
package sollelin.background.changer.textaddmodule.stickutils;

/**
 * A text pattern: the drawable that is tiled over the text.
 */
public class PatternSticker {
    private final int resourceId;

    public PatternSticker(int resourceId) {
        this.resourceId = resourceId;
    }

    public int resourceId() {
        return resourceId;
    }
}
