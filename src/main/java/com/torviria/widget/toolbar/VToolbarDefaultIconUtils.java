/*
 * Keeps a process-wide table of default toolbar icon drawables, keyed by icon type and version,
 * and resolves an icon type or resource id to a drawable resource id. The constructor fills in the
 * bundled entries when the lazy singleton from get() is first created. getInternalResourceStatic
 * first calls ensureMergOs, which on its first call only may add global theme drawables for three
 * types, then searches the table. An exact version match wins; otherwise the matching entry with
 * the highest version is used, and 0 means nothing matched.
 */
package com.torviria.widget.toolbar;

import android.content.Context;

import com.torviria.core.utils.VGlobalThemeUtils;
import com.torviria.core.utils.VResUtils;

import java.util.HashMap;
import java.util.Map;

public class VToolbarDefaultIconUtils implements VToolBarDefaultIcon {
    /**
     * This map store default icon resource
     */
    private final Map<VToolbarDefaultIconInfo, VToolbarDefaultIconInfo> defaultIconMaps = new HashMap<>();

    /**
     * Mark whether the merged Os resource has been added
     */
    private boolean hasAddMergOsIcon = false;

    private static volatile VToolbarDefaultIconUtils instance;


    /**
     * Three types are registered at version 14.0 as well as 13.5. A query at 14.0 or above
     * therefore gets the 14.0 entry, and a query below 14.0 with no exact match falls back to it
     * too, since it is the highest version present.
     */
    protected VToolbarDefaultIconUtils() {
        putDefaultIconInfos(3907, 14.0f, R.drawable.torviria_vtoolbar_icon_edit_rom13_5);
        putDefaultIconInfos(3909, 14.0f, R.drawable.torviria_toolbar_icon_back_rom13_5);
        putDefaultIconInfos(3908, 14.0f, R.drawable.torviria_vtoolbar_icon_add_rom13_5);

        putDefaultIconInfos(3857, 14.0f, R.drawable.torviria_vtoolbar_icon_edit_rom13_5);
        putDefaultIconInfos(3859, 14.0f, R.drawable.torviria_toolbar_icon_back_rom13_5);
        putDefaultIconInfos(3874, 14.0f, R.drawable.torviria_vtoolbar_icon_add_rom13_5);
        putDefaultIconInfos(3856, 13.5f, R.drawable.torviria_vtoolbar_icon_save_rom13_5);
        putDefaultIconInfos(3858, 13.5f, R.drawable.torviria_vtoolbar_icon_menu_rom13_5);
        putDefaultIconInfos(3860, 13.5f, R.drawable.torviria_vtoolbar_icon_share_rom13_5);
        putDefaultIconInfos(3861, 13.5f, R.drawable.torviria_vtoolbar_icon_more_rom13_5);
        putDefaultIconInfos(3862, 13.5f, R.drawable.torviria_vtoolbar_icon_timer_rom13_5);
        putDefaultIconInfos(3863, 13.5f, R.drawable.torviria_vtoolbar_icon_unlock_rom13_5);
        putDefaultIconInfos(3864, 13.5f, R.drawable.torviria_vtoolbar_icon_contact_rom13_5);
        putDefaultIconInfos(3865, 13.5f, R.drawable.torviria_vtoolbar_icon_list_rom13_5);
        putDefaultIconInfos(3866, 13.5f, R.drawable.torviria_vtoolbar_icon_sort_rom13_5);
        putDefaultIconInfos(3867, 13.5f, R.drawable.torviria_vtoolbar_icon_scan_rom13_5);
        putDefaultIconInfos(3868, 13.5f, R.drawable.torviria_vtoolbar_icon_delete_rom13_5);
        putDefaultIconInfos(3869, 13.5f, R.drawable.torviria_vtoolbar_icon_previous_rom13_5);
        putDefaultIconInfos(3870, 13.5f, R.drawable.torviria_vtoolbar_icon_next_rom13_5);
        putDefaultIconInfos(3871, 13.5f, R.drawable.torviria_vtoolbar_icon_settings_rom13_5);
        putDefaultIconInfos(3872, 13.5f, R.drawable.torviria_vtoolbar_icon_video_rom13_5);
        putDefaultIconInfos(3873, 13.5f, R.drawable.torviria_vtoolbar_icon_search_rom13_5);
        putDefaultIconInfos(3875, 13.5f, R.drawable.torviria_vtoolbar_icon_complete_rom13_5);
        putDefaultIconInfos(3876, 13.5f, R.drawable.torviria_vtoolbar_icon_message_rom13_5);
        putDefaultIconInfos(3877, 13.5f, R.drawable.torviria_vtoolbar_icon_option_rom13_5);
        putDefaultIconInfos(3878, 13.5f, R.drawable.torviria_vtoolbar_icon_choose_rom13_5);
        putDefaultIconInfos(3879, 13.5f, R.drawable.torviria_vtoolbar_icon_email_rom13_5);
        putDefaultIconInfos(3880, 13.5f, R.drawable.torviria_vtoolbar_icon_voice_rom13_5);
        putDefaultIconInfos(3881, 13.5f, R.drawable.torviria_vtoolbar_icon_adjust_font_rom13_5);
        putDefaultIconInfos(3884, 13.5f, R.drawable.torviria_vtoolbar_icon_camera_rom13_5);
        putDefaultIconInfos(3885, 13.5f, R.drawable.torviria_vtoolbar_icon_convert_doc_rom13_5);
        putDefaultIconInfos(3886, 13.5f, R.drawable.torviria_vtoolbar_icon_delivery_rom13_5);
        putDefaultIconInfos(3887, 13.5f, R.drawable.torviria_vtoolbar_icon_details_rom13_5);
        putDefaultIconInfos(3888, 13.5f, R.drawable.torviria_vtoolbar_icon_export_rom13_5);
        putDefaultIconInfos(3889, 13.5f, R.drawable.torviria_vtoolbar_icon_filter_rom13_5);
        putDefaultIconInfos(3890, 13.5f, R.drawable.torviria_vtoolbar_icon_fun_description_rom13_5);
        putDefaultIconInfos(3891, 13.5f, R.drawable.torviria_vtoolbar_icon_game_data_rom13_5);
        putDefaultIconInfos(3892, 13.5f, R.drawable.torviria_vtoolbar_icon_help_rom13_5);
        putDefaultIconInfos(3893, 13.5f, R.drawable.torviria_vtoolbar_icon_history_rom13_5);
        putDefaultIconInfos(3894, 13.5f, R.drawable.torviria_vtoolbar_icon_home_rom13_5);
        putDefaultIconInfos(3895, 13.5f, R.drawable.torviria_vtoolbar_icon_label_rom13_5);
        putDefaultIconInfos(3896, 13.5f, R.drawable.torviria_vtoolbar_icon_like_rom13_5);
        putDefaultIconInfos(3897, 13.5f, R.drawable.torviria_vtoolbar_icon_listen_off_rom13_5);
        putDefaultIconInfos(3898, 13.5f, R.drawable.torviria_vtoolbar_icon_listen_on_rom13_5);
        putDefaultIconInfos(3899, 13.5f, R.drawable.torviria_vtoolbar_icon_music_recognizer_rom13_5);
        putDefaultIconInfos(3900, 13.5f, R.drawable.torviria_vtoolbar_icon_palace_grid_rom13_5);
        putDefaultIconInfos(3901, 13.5f, R.drawable.torviria_vtoolbar_icon_picture_rom13_5);
        putDefaultIconInfos(3902, 13.5f, R.drawable.torviria_vtoolbar_icon_projection_screen_rom13_5);
        putDefaultIconInfos(3903, 13.5f, R.drawable.torviria_vtoolbar_icon_scan_card_rom13_5);
        putDefaultIconInfos(3904, 13.5f, R.drawable.torviria_vtoolbar_icon_schedule_rom13_5);
        putDefaultIconInfos(3905, 13.5f, R.drawable.torviria_vtoolbar_icon_shop_cart_rom13_5);
        putDefaultIconInfos(3906, 13.5f, R.drawable.torviria_vtoolbar_icon_traffic_switch_rom13_5);
        putDefaultIconInfos(3910, 13.5f, R.drawable.torviria_vtoolbar_icon_ring_bell_rom13_5);
        putDefaultIconInfos(3913, 13.5f, R.drawable.torviria_vtoolbar_icon_close_x_rom13_5);

        // Types without a built-in drawable
        putDefaultIconInfos(3882, 13.5f, 0);
        // A resource id of 0 makes a lookup for these types return 0, the same result as an
        // unknown type.
        putDefaultIconInfos(3883, 13.5f, 0);
        putDefaultIconInfos(3920, 13.5f, 0);
        putDefaultIconInfos(3921, 13.5f, 0);
        putDefaultIconInfos(3922, 13.5f, 0);
        putDefaultIconInfos(3911, 13.5f, 0);
        putDefaultIconInfos(3912, 13.5f, 0);
    }

    /**
     * Synchronized on the class, so concurrent first calls cannot both run the lookup;
     * putDefaultIconInfos locks the instance instead.
     */
    private static synchronized void ensureMergOs(Context context, float rom_version) {
        if (get().hasAddMergOsIcon) {
            return;
        }
        get().hasAddMergOsIcon = true;
        // The flag is already set, so a first call with a version above 13.5 means no global theme
        // entries are added later either, even for lower versions.
        if (rom_version > 13.5f) {
            return;
        }
        // Looks up three named drawables in the global theme; each one that is not an available
        // resource id is replaced by the bundled drawable for the same type.
        int iconResIdDone = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_title_create_center_internet_light", "drawable", "vivo");
        int iconResIdBack = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_title_back_center_internet_light", "drawable", "vivo");
        int iconResIdPlus = VGlobalThemeUtils.getGlobalIdentifier(context, "vigour_btn_title_new_center_internet_light", "drawable", "vivo");

        iconResIdDone = !VResUtils.isAvailableResId(iconResIdDone) ? R.drawable.torviria_vtoolbar_icon_edit_rom13_5 : iconResIdDone;
        iconResIdBack = !VResUtils.isAvailableResId(iconResIdBack) ? R.drawable.torviria_toolbar_icon_back_rom13_5 : iconResIdBack;
        iconResIdPlus = !VResUtils.isAvailableResId(iconResIdPlus) ? R.drawable.torviria_vtoolbar_icon_add_rom13_5 : iconResIdPlus;

        get().putDefaultIconInfos(3907, rom_version, iconResIdDone);
        get().putDefaultIconInfos(3909, rom_version, iconResIdBack);
        get().putDefaultIconInfos(3908, rom_version, iconResIdPlus);
    }

    /**
     * Lazy singleton with double-checked locking on a volatile field; the first call runs the
     * constructor, which fills the table.
     */
    public static VToolbarDefaultIconUtils get() {
        if (instance == null) {
            synchronized (VToolbarDefaultIconUtils.class) {
                if (instance == null) {
                    instance = new VToolbarDefaultIconUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Query default icon from local cache
     *
     * @param iconType icon type or icon resource id
     * @param rom_version rom_version
     * @return icon resource id, or 0 if none matches
     */
    private int getDefaultIconInfos(int iconType, float rom_version) {
        // Scans every stored entry, since a query may be either an icon type or a resource id and
        // the map is not keyed for a direct match on either.
        VToolbarDefaultIconInfo exactInfo = null;
        VToolbarDefaultIconInfo largestVersionInfo = null;
        for (VToolbarDefaultIconInfo info : defaultIconMaps.values()) {
            if (iconType == info.getIconType() || iconType == info.getIconResId()) {
                // An exact version match stops the scan at once, so it wins over any entry with a
                // higher version.
                if (info.getRomversion() == rom_version) {
                    exactInfo = info;
                    break;
                }

                // With >=, among matches of equal version the one seen last in the map's iteration
                // order is kept.
                if (largestVersionInfo == null || info.getRomversion() >= largestVersionInfo.getRomversion()) {
                    largestVersionInfo = info;
                }
            }
        }

        //Prefer to return basic information corresponding to version numbers
        if (exactInfo != null) {
            return exactInfo.getIconResId();
        } else if (largestVersionInfo != null) {
            // With no exact match the highest matching version is used, even above the requested
            // one: type 3856 queried at 15.0 only has a 13.5 entry and returns the save drawable,
            // and type 3907 queried at 12.0 returns the 14.0 edit drawable.
            return largestVersionInfo.getIconResId();
        }
        return 0;
    }

    /**
     * Entry point for callers; ensureMergOs must run before the search so that global theme
     * entries, if any, are in the table.
     */
    public static int getInternalResourceStatic(int typeInner, Context context, float rom_version) {
        ensureMergOs(context, rom_version);
        return get().getDefaultIconInfos(typeInner, rom_version);
    }

    /**
     * Returns whatever HashMap.put returns: the entry previously mapped to an equal key, or null.
     */
    public synchronized VToolbarDefaultIconInfo putDefaultIconInfos(int iconType, float rom_version, int iconResId) {
        VToolbarDefaultIconInfo info = new VToolbarDefaultIconInfo(iconType, rom_version, iconResId);
        return defaultIconMaps.put(info, info);
    }
}
