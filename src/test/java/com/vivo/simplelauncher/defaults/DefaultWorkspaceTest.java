/*
 * Starts the launcher on a device with only Phone, under a renamed activity, and Messages
 * installed. It checks how the default favourites are matched to what is installed: the dialer
 * favourite is rewritten to the dialer's real activity, the camera favourite is dropped, and its
 * cell shows the Add placeholder.
 */
package com.vivo.simplelauncher.defaults;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract;

import com.android.providers.contacts.ContactsProvider;
import com.android.systemui.desktopicon.DesktopIconProvider;
import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.SimpleMainLauncher;
import com.vivo.simplelauncher.data.DataTestSupport;
import com.vivo.simplelauncher.data.provider.LauncherProvider;
import com.vivo.weather.provider.WeatherProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The default workspace's favourites meet the apps the device really has.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultWorkspaceTest {

    @Test
    public void favouriteOfAMissingAppIsDroppedAndAnInstalledOneKept() {
        LauncherTestSupport.freshProcess();
        // This device has no camera, and its dialer's launcher activity has another name.
        Robolectric.setupContentProvider(LauncherProvider.class, LauncherProvider.AUTHORITY);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(WeatherProvider.class, "com.vivo.weather.provider");
        Robolectric.setupContentProvider(DesktopIconProvider.class, "com.android.systemui.desktopiconprovider");
        // The default workspace names DialtactsActivity for the dialer, but this package only has
        // MainActivity.
        LauncherTestSupport.installApp("com.android.dialer", "com.android.dialer.main.MainActivity", "Phone");
        LauncherTestSupport.installApp("com.android.mms", "com.android.mms.ui.ConversationList", "Messages");
        LauncherTestSupport.giveConsent();
        Robolectric.buildActivity(SimpleMainLauncher.class).setup();
        LauncherTestSupport.waitForLoad();

        // Rows 4 and 5 in _id order are Phone and Messages. They keep their default cells (1,2 and
        // 0,3), and Phone now points at the installed activity.
        assertEquals(Arrays.asList("intent=com.android.dialer/com.android.dialer.main.MainActivity cellX=1 cellY=2",
                "intent=com.android.mms/com.android.mms.ui.ConversationList cellX=0 cellY=3"),
                DataTestSupport.rows("simple_favorites", "intent", "cellX", "cellY").subList(4, 6));
        // Six of the seven default rows remain, because the camera row is dropped.
        assertEquals(6, DataTestSupport.rows("simple_favorites", "_id").size());
        String page = LauncherTestSupport.describePages(SimpleMainLauncher.getInstance().getWorkspace()).get(1);
        // Only the tail of the page from cell 1,2 on is compared. It ends in Add at 1,3, where
        // Camera would have been.
        assertEquals(" [1,2 1x1 Phone] [0,3 1x1 Messages] [1,3 1x1 Add]", page.substring(page.indexOf(" [1,2")));
    }
}
