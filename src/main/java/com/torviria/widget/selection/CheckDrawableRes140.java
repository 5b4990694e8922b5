/*
 * Supplies a second fixed set of check box drawable resources and parallel boolean tables through
 * the DrawableRes getters, laid out exactly as in CheckDrawableRes135. There are seven rows, row r
 * of each boolean array is tied to row r of drawableResArray, and every non-null row has four
 * entries. The getters return the shared static arrays, so writes by a caller reach every user.
 */
package com.torviria.widget.selection;

public class CheckDrawableRes140 implements DrawableRes {
    /**
     * Uses the same row order and resource names as CheckDrawableRes135, apart from the rom14_0
     * suffix: two still images, then the two animations between them.
     */
    public static final int[][] drawableResArray = new int[][]{
            {
                    R.drawable.torviria_vcheckbox_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_off_normal_light_rom14_0, R.drawable.torviria_vcheckbox_all_none_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_all_none_anim_off_light_rom14_0,
            },
            {
                    R.drawable.torviria_vcheckbox_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_part_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_all_part_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_all_part_anim_off_light_rom14_0,
            },
            {
                    R.drawable.torviria_vcheckbox_part_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_off_normal_light_rom14_0, R.drawable.torviria_vcheckbox_part_none_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_part_none_anim_off_light_rom14_0,
            },
            {
                    R.drawable.torviria_vcheckbox_picture_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_picture_off_normal_light_rom14_0, R.drawable.torviria_vcheckbox_all_none_picture_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_all_none_picture_anim_off_light_rom14_0,
            },
            {
                    R.drawable.torviria_vcheckbox_picture_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_picture_part_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_all_part_picture_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_all_part_picture_anim_off_light_rom14_0,
            },
            {
                    R.drawable.torviria_vcheckbox_picture_part_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_picture_off_normal_light_rom14_0, R.drawable.torviria_vcheckbox_part_none_picture_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_part_none_picture_anim_off_light_rom14_0,
            },
            {
                    R.drawable.torviria_vcheckbox_dialog_on_normal_light_rom14_0, R.drawable.torviria_vcheckbox_dialog_off_normal_light_rom14_0, R.drawable.torviria_vcheckbox_all_none_dialog_anim_on_light_rom14_0, R.drawable.torviria_vcheckbox_all_none_dialog_anim_off_light_rom14_0,
            }
    };

    /**
     * All seven rows are identical, as in CheckDrawableRes135.
     */
    public static final boolean[][] onColor = new boolean[][]{
            {true,false,true,false},{true,false,true,false},{true,false,true,false},
            {true,false,true,false},{true,false,true,false},{true,false,true,false},{true,false,true,false}};

    /**
     * Unlike CheckDrawableRes135, no row here is all false; rows 3 and 5 each set one flag.
     */
    public static final boolean[][] offColor = new boolean[][]{
            {false,true,false,false},{true,false,true,false},{false,true,false,false},
            {false,true,false,false},{true,false,true,false},{true,false,false,false},{false,true,false,false}};

    /**
     * The last flag is false in every row, both here and in the off-path table, whereas
     * CheckDrawableRes135 sets it for rows 1 and 4.
     */
    public static final boolean[][] animOnPathColor = new boolean[][]{
            {false,true,true,false},{true,false,true,false},{false,true,true,false},
            {true,false,true,false},{true,false,true,false},{true,false,true,false},{false,true,true,false}};

    /**
     * Rows 1, 3, 4 and 5 are null, so readers must null-check a row before indexing it.
     */
    public static final boolean[][] animOnTargetColor = new boolean[][]{
            {false,true,true,false},null,{false,true,false,false},
            null,null,null,{false,true,true,false}};

    public static final boolean[][] animOffPathColor = new boolean[][]{
            {false,false,true,false},{true,false,true,false},{true,false,true,false},
            {true,false,true,false},{true,false,true,false},{true,false,true,false},{true,false,true,false}};

    /**
     * The null rows here match the on-target table exactly. In CheckDrawableRes135, row 1 of this
     * table has flags, so code reading both sets must not assume they share null rows.
     */
    public static final boolean[][] animOffTargetColor = new boolean[][]{
            {true,false,false,false},null,{true,false,false,false},
            null,null,null,{true,false,false,false}};

    /**
     * Each getter returns its static field directly, without copying it.
     */
    @Override
    public int[][] getDrawableResArray() {
        return drawableResArray;
    }

    @Override
    public boolean[][] getOnColorArray() {
        return onColor;
    }

    @Override
    public boolean[][] getOffColorArray() {
        return offColor;
    }

    @Override
    public boolean[][] getAnimOnPathColorArray() {
        return animOnPathColor;
    }

    @Override
    public boolean[][] getAnimOnTargetColorArray() {
        return animOnTargetColor;
    }

    @Override
    public boolean[][] getAnimOffPathColorArray() {
        return animOffPathColor;
    }

    @Override
    public boolean[][] getAnimOffTargetColorArray() {
        return animOffTargetColor;
    }
}
