/*
 * One fixed list of nine colours that the swatches, backgrounds and sticker colour button all
 * index into, so its order decides which colour each index means. The list cannot grow or shrink.
 */
package sollelin.background.changer.textaddmodule.textutils;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * The swatch colours for text, stickers and backgrounds.
 */
public class ColorPalette {
    private static final List<Integer> COLORS = Arrays.asList(Color.BLACK, Color.WHITE,
            0xFFE53935, 0xFFFB8C00, 0xFFFDD835, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA, 0xFF6D4C41);

    public static List<Integer> colors() {
        return COLORS;
    }
}
