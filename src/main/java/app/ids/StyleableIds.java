/*
 * Holds int arrays and small int constants as fixed literals on an abstract class, so they are
 * read statically and never through an instance.
 */
package app.ids;

public abstract class StyleableIds {
    /**
     * Each array is in ascending order, and some share values: 16843173 opens both
     * colorStateListItem and gradientColorItem.
     */
    public static final int[] colorStateListItem = {16843173, 16843551, 16844359, 2130968623, 2130969164};
    public static final int[] fontFamily = {2130969066, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072};
    public static final int[] fontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969064, 2130969073, 2130969074, 2130969075, 2130969718};
    public static final int[] fragment = {16842755, 16842960, 16842961};
    public static final int[] fragmentContainerView = {16842755, 16842961};
    public static final int[] gradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] gradientColorItem = {16843173, 16844052};

    public static final int enumZero = 0;
    public static final int enumOne  = 1;
    public static final int enumTwo  = 2;

    /**
     * flagZero and flagOne equal enumZero and enumOne, so an int alone cannot tell which set it
     * came from.
     */
    public static final int flagZero = 0;
    public static final int flagOne  = 1;
}
