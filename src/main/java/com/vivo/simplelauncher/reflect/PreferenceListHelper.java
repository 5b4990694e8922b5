/*
 * Fetches a PreferenceFragment's ListView by calling getListView reflectively, and returns null
 * when that fails.
 */
package com.vivo.simplelauncher.reflect;

import android.preference.PreferenceFragment;
import android.widget.ListView;

import java.lang.reflect.Method;

public class PreferenceListHelper {
    public static ListView getFragmentListView(PreferenceFragment fragment) {
        ListView listView = null;
        try {
            // The inner catch prints any Exception. The outer catch silently absorbs other
            // Throwables, so in both cases the method returns null instead of throwing.
            try {
                Class preferenceFragmentName = Class.forName("android.preference.PreferenceFragment");
                Method method = preferenceFragmentName.getMethod("getListView");
                listView = (ListView) method.invoke(fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }
        return listView;
    }
}
