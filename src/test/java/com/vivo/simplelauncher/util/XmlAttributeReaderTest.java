package com.vivo.simplelauncher.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.vivo.simplelauncher.LauncherTestSupport;
import com.vivo.simplelauncher.defaults.DefaultWorkspaceManager;
import com.vivo.simplelauncher.defaults.LauncherEnvironmentManager;
import com.vivo.simplelauncher.defaults.LauncherItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * The default workspace's attributes read alike from the bundled res/xml (compiled, namespaced)
 * and from a device's etc/launcher file (text, with or without the namespace); absent ones take
 * the caller's default.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlAttributeReaderTest {
    private static final String NS = "http://schemas.android.com/apk/res-auto";

    @Test
    public void bundledWorkspaceIsParsedAtFirstStartWithDefaultsForAbsentAttributes() {
        LauncherTestSupport.freshProcess();
        LauncherTestSupport.startLauncher();
        DefaultWorkspaceManager workspace = LauncherEnvironmentManager.getInstance().getDeviceProfile();
        List<String> items = new ArrayList<>();
        for (LauncherItemInfo item : workspace.getItems()) {
            items.add(item.getItemType() + " " + item.getContainer() + " " + item.getScreen() + " " + item.getCellX()
                    + "," + item.getCellY() + " " + item.getSpanX() + "x" + item.getSpanY() + " '" + item.getTitle() + "'");
        }
        assertEquals(Arrays.asList("50 -100 1 0,0 2x1 ''", "31 -100 1 0,1 1x1 ''", "31 -100 1 1,1 1x1 ''",
                "31 -100 1 0,2 1x1 ''", "30 -100 1 1,2 1x1 'null'", "30 -100 1 0,3 1x1 'null'",
                "30 -100 1 1,3 1x1 'null'"), items);
        assertEquals(new HashSet<>(Arrays.asList(0, 1)), workspace.getScreenFavorites().keySet());
    }

    @Test
    public void deviceFileIsReadWithOrWithoutTheNamespace() throws Exception {
        File file = File.createTempFile("default_workspace", ".xml");
        Files.write(file.toPath(), ("<favorites xmlns:app=\"" + NS + "\">\n"
                + "  <celllayout />\n"
                + "  <favorite app:packageName=\"com.android.dialer\" className=\"com.android.dialer.DialtactsActivity\"\n"
                + "      app:x=\"1\" y=\"2\" />\n"
                + "</favorites>\n").getBytes(StandardCharsets.UTF_8));
        StringBuffer text = XmlAttributeReader.readFileToBuffer(file.getPath(), "test");
        // The device's parser, as DefaultWorkspaceManager makes it for a file.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser device = factory.newPullParser();
        device.setInput(new StringReader(text.toString()));
        assertEquals("1 2 0 -999 com.android.dialer/com.android.dialer.DialtactsActivity", firstFavorite(device));
        assertFalse(XmlAttributeReader.getBooleanAttribute(device, NS, "useNewAnim", false));

        // Without a device file the bundled layout is used.
        assertNull(XmlAttributeReader.readFileToBuffer(new File(file.getParent(), "none.xml").getPath(), "test"));
        file.delete();
    }

    /** "x y screen container package/class" of the first favorite, with the launcher's defaults. */
    private static String firstFavorite(XmlPullParser parser) throws Exception {
        while (parser.next() != XmlPullParser.START_TAG || !"favorite".equals(parser.getName())) {
            assertFalse(parser.getEventType() == XmlPullParser.END_DOCUMENT);
        }
        return XmlAttributeReader.getIntAttribute(parser, NS, "x", 0) + " "
                + XmlAttributeReader.getIntAttribute(parser, NS, "y", 0) + " "
                + XmlAttributeReader.getIntAttribute(parser, NS, "screen", 0) + " "
                + XmlAttributeReader.getIntAttribute(parser, NS, "container", -999) + " "
                + XmlAttributeReader.getStringAttribute(parser, NS, "packageName", null) + "/"
                + XmlAttributeReader.getStringAttribute(parser, NS, "className", null);
    }
}
