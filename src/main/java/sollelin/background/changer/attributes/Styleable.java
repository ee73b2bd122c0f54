package sollelin.background.changer.attributes;

import sollelin.background.changer.R;

/**
 * The styleable attributes of the app's views, as res/values/attrs.xml declares them.
 */
public class Styleable {
    // 0 overlay colour, 1 reveal size, 2 anti-alias, 3 viewable flag, 4 reveal drawable.
    public static final int[] MyView = R.styleable.MyView;
}
