package com.vivo.simplelauncher.changed;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.ui.CellLayout;
import com.vivo.simplelauncher.ui.SimpleWorkspace;
import com.vivo.simplelauncher.ui.icon.ItemIcon;

import java.util.Objects;
import java.util.function.Supplier;

/** What the tests of change tracking (and the settings tests) share: waiting for a value and the views on the pages. */
public final class ChangedTestHost {
    private ChangedTestHost() {
    }

    /**
     * The change sources work on background threads and reach the views through the main looper:
     * the looper runs until the value is the expected one, for ten seconds at most.
     */
    public static <T> void assertSoon(T expected, Supplier<T> actual) {
        long end = System.currentTimeMillis() + 10_000;
        while (!Objects.equals(expected, actual.get()) && System.currentTimeMillis() < end) {
            LauncherTestSupport.idle(20);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertEquals(expected, actual.get());
    }

    /** The first view of that class on the pages, with that title when one is given; null if none. */
    public static <T extends View> T find(Class<T> type, String title) {
        SimpleWorkspace workspace = SimpleMainLauncher.getInstance().getWorkspace();
        for (int p = 0; p < workspace.getChildCount(); p++) {
            CellLayout page = (CellLayout) workspace.getChildAt(p);
            for (int i = 0; i < page.getChildCount(); i++) {
                View child = page.getChildAt(i);
                if (type.isInstance(child) && (title == null
                        || child instanceof ItemIcon && title.contentEquals(((ItemIcon) child).getText()))) {
                    return type.cast(child);
                }
            }
        }
        return null;
    }
}
