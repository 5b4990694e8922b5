/*
 * Checks two rules without starting the launcher. The first is that LunarCalendar gives the same
 * lunar text for fixed Gregorian days whatever the default time zone is. The second is that
 * ChangedDispatcher holds queued tasks while dispatch is off. Once dispatch is back on, it hands
 * each task to the listener whose priority matches, in the order the tasks were queued.
 */
package com.vivo.simplelauncher.changed;

import static com.vivo.simplelauncher.LauncherTestSupport.app;
import static org.junit.Assert.assertEquals;

import com.vivo.simplelauncher.changed.weatherdatechanged.datetime.LunarCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

/** The rules change tracking rests on: the lunar date of a day, and the order in which changes are handed on. */
@RunWith(RobolectricTestRunner.class)
public class ChangeRulesTest {
    @Test
    public void lunarDatesOfKnownDaysInAnyZone() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // The zones are 26 hours apart, so a conversion that depended on the default zone
            // would land one of them on another day.
            for (String id : new String[]{"GMT-12:00", "Asia/Shanghai", "GMT+14:00"}) {
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                LunarCalendar lunar = LunarCalendar.getInstance(app());
                // toLunar takes a 1-based month: (2024, 2, 10) is 10 February 2024.
                assertEquals("正月初一", lunar.toLunar(2024, 2, 10));
                assertEquals("闰二月初一", lunar.toLunar(2023, 3, 22));
                assertEquals("腊月三十", lunar.toLunar(2020, 1, 24));
                assertEquals("八月十五", lunar.toLunar(2021, 9, 21));
            }
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails, or
            // later tests would run in the last zone set here.
            TimeZone.setDefault(zone);
        }
    }

    /** A change of one kind: the priority of the listener that handles it. */
    private static ChangedDispatcher.ChangeTask task(int priority, String name) {
        // tryMerge returns false, so no task is folded into another and all five are handed on;
        // toString supplies the name recorded by the listener.
        return new ChangedDispatcher.ChangeTask() {
            @Override
            public int getPriority() {
                return priority;
            }

            @Override
            public boolean tryMerge(ArrayList<ChangedDispatcher.ChangeTask> tasks) {
                return false;
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }

    @Test
    public void changesWaitWhileDispatchIsOffThenReachTheirListenerInOrder() throws InterruptedException {
        ChangedDispatcher dispatcher = new ChangedDispatcher(app());
        List<String> handled = Collections.synchronizedList(new ArrayList<>());
        // Four listeners, priorities 0 to 3, each recording "priority name" for what it receives.
        for (int p = 0; p < 4; p++) {
            int priority = p;
            dispatcher.addListener(new ChangedDispatcher.ChangeListener() {
                @Override
                public int getPriority() {
                    return priority;
                }

                @Override
                public void onChange(ChangedDispatcher.ChangeTask task) {
                    handled.add(priority + " " + task);
                }
            });
        }
        // Off, as while the pages load or an icon is dragged.
        dispatcher.resume();
        // The priorities are queued unsorted, and the expected list keeps this same order, so
        // delivery follows queue order, not priority.
        for (ChangedDispatcher.ChangeTask task : Arrays.asList(task(3, "weather"), task(0, "app"),
                task(2, "contact"), task(1, "badge"), task(0, "another app"))) {
            dispatcher.enqueue(task);
        }
        Thread.sleep(200);
        // After 200 ms nothing has been handled, which shows the tasks stay queued while dispatch
        // is off.
        assertEquals(Collections.emptyList(), handled);

        // Here suspend() is the call that lets the queued tasks through; delivery runs on another
        // thread, so the list is polled every 20 ms for at most 2 s.
        dispatcher.suspend();
        for (int i = 0; i < 100 && handled.size() < 5; i++) {
            Thread.sleep(20);
        }
        // Each task reaches exactly one listener, the one of equal priority: task(3, "weather")
        // yields "3 weather"; a second matching listener would add a sixth entry and fail this
        // equality.
        assertEquals(Arrays.asList("3 weather", "0 app", "2 contact", "1 badge", "0 another app"), handled);
    }
}
