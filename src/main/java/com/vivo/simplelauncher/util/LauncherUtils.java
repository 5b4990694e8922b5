/*
 * Small shared helpers: the launcher's private preferences file, IN-clause text, closing that
 * ignores errors, and equality that allows null.
 */
package com.vivo.simplelauncher.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vivo.simplelauncher.LauncherApplication;

import java.io.Closeable;
import java.io.IOException;
import java.util.Locale;

public final class LauncherUtils {

    public static SharedPreferences getPrefs(Context context) {
        // A null context falls back to the application instance, which opens the same preferences
        // file.
        if (context == null) {
            context = LauncherApplication.getInstance();
        }
        return context.getSharedPreferences("com.vivo.simplelauncher_prefs",
                Context.MODE_PRIVATE);
    }

    public static String formatInClause(String column, Iterable<?> values) {
        // Values are joined by toString without quotes, for example ("_id", [3, 7]) gives "_id IN
        // (3, 7)", and an empty iterable gives "IN ()".
        return String.format(Locale.ENGLISH, "%s IN (%s)", column, TextUtils.join(", ", values));
    }

    public static void closeQuietly(Closeable closable) {
        // null is a no-op and a close IOException is ignored; ContactsUtils passes cursors here.
        if (closable != null) {
            try {
                closable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean equalsNullSafe(Object obj1, Object obj2) {
        // Two nulls are equal and one null alone is not; otherwise obj1.equals decides.
        if (obj1 == null || obj2 == null) {
            return obj1 == null && obj2 == null;
        }

        return obj1.equals(obj2);
    }
}
