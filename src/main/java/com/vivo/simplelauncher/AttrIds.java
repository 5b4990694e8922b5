/*
 * Holds integer tables of attribute ids and the index constants that locate entries in them. Each
 * Name_attr constant is a position in the array called Name, so Configure_order = 8 selects the
 * ninth entry of Configure and Favorite_y = 13 selects the last entry of Favorite. The code here
 * only declares values; any reading of them happens through the nested Styleable class.
 */
package com.vivo.simplelauncher;

/**
 * Constants-only holder; final and with no members other than the nested class.
 */
public final class AttrIds {
    /**
     * Index constants and arrays must stay in step: every group's indices run from zero up to its
     * array length minus one.
     */
    public static final class Styleable {
        public static final int Configure_componentName = 0;
        public static final int Configure_cycleScrollEnabled = 1;
        public static final int Configure_defaultStyle = 2;
        public static final int Configure_defaultTheme = 3;
        public static final int Configure_doubleClick = 4;
        public static final int Configure_dynamicIconEnabled = 5;
        public static final int Configure_globalSearchBgBlurStyle = 6;
        public static final int Configure_globalSearchEnable = 7;
        public static final int Configure_order = 8;
        public static final int Configure_sceneMenu = 9;
        public static final int Configure_scrollEffect = 10;
        public static final int Configure_supportHiboard = 11;
        public static final int Configure_useNewAnim = 12;
        public static final int Favorite_cellLayoutCellX = 0;
        public static final int Favorite_cellLayoutCellY = 1;
        public static final int Favorite_className = 2;
        public static final int Favorite_container = 3;
        public static final int Favorite_icon = 4;
        public static final int Favorite_packageName = 5;
        public static final int Favorite_screen = 6;
        public static final int Favorite_screenCount = 7;
        public static final int Favorite_spanX = 8;
        public static final int Favorite_spanY = 9;
        public static final int Favorite_title = 10;
        public static final int Favorite_uri = 11;
        public static final int Favorite_x = 12;
        public static final int Favorite_y = 13;
        public static final int ItemIcon_centerVertical = 0;
        public static final int ItemIcon_titleColor = 1;
        public static final int PagedView_pageSpacing = 0;

        /**
         * Thirteen ids, matched by Configure_componentName (0) through Configure_useNewAnim (12);
         * entries are kept in ascending order.
         */
        public static final int[] Configure = new int[] {2130903044, 2130903046, 2130903047, 2130903048,
                2130903049, 2130903050, 2130903051, 2130903052, 2130903054, 2130903057, 2130903060,
                2130903063, 2130903067};
        /**
         * Fourteen ids, matched by Favorite_cellLayoutCellX (0) through Favorite_y (13), in
         * ascending order.
         */
        public static final int[] Favorite = new int[] {2130903040, 2130903041, 2130903043, 2130903045,
                2130903053, 2130903055, 2130903058, 2130903059, 2130903061, 2130903062, 2130903064,
                2130903066, 2130903123, 2130903124};
        /**
         * Two entries, reached through ItemIcon_centerVertical (0) and ItemIcon_titleColor (1).
         */
        public static final int[] ItemIcon = new int[] {2130903042, 2130903065};
        /**
         * A single entry, reached through PagedView_pageSpacing (0).
         */
        public static final int[] PagedView = new int[] {2130903056};
    }
}
