/*
 * Finds the theme description file and reads a numeric theme version from it, plus an enabled flag
 * and a title when a feature flag is on. The directory depends on whether an icon mask exists
 * under the data theme path, and the file falls back from theme.xml to description.xml. getVersion
 * loads lazily while the cached version is -1, and loadConfig fills the static fields that all
 * callers share.
 */
package com.vivo.simplelauncher.util.theme;

import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.SimpleUtilities;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ThemeConfig {
    private static String title = "";
    private static boolean enabled = false;
    /**
     * -1 means not yet loaded. loadConfig never leaves it at -1, because with no readable file the
     * defaults join to -11.
     */
    private static long version = -1;

    public static String getThemeDir() {
        File f = new File("/data/bbkcore/theme/launcher/icon_mask.png");
        // The returned path ends with a slash, so file names can be appended directly.
        if (f.exists()) {
            return "/data/bbkcore/theme/";
        }
        return "/oem/etc/theme/";
    }

    public static File getThemeFile() {
        // Fall back to description.xml when theme.xml does not exist.
        String mThemefilePath = getThemeDir() + "theme.xml";
        File themefile = new File(mThemefilePath);
        if (!themefile.exists()) {
            themefile = new File(getThemeDir() + "description.xml");
        }
        return themefile;
    }

    public static Long getVersion() {
        // Only the first call reads the file. Later calls return the cached value even if the
        // theme file changes, unless loadConfig is called directly.
        if(version == -1){
	        loadConfig();
        }
        return version;
    }

    public static void loadConfig() {
        String tag = null;
        // This local version shadows the static field, which is why the assignment below qualifies
        // the field with the class name.
        String version="-1";
        String edition="1";

        File themefile = ThemeConfig.getThemeFile();
        if (themefile.exists()) {
            // An empty file is skipped and the defaults stay, so the version becomes -11.
            if(themefile.length() > 0) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(themefile);
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    XmlPullParser pullParser = factory.newPullParser();
                    pullParser.setInput(in, "UTF-8");
                    int event = pullParser.getEventType();
                    while (event != XmlPullParser.END_DOCUMENT) {
                        switch (event) {
                            case XmlPullParser.START_DOCUMENT:
                                break;
                            case XmlPullParser.START_TAG:
                                tag = pullParser.getName();
                                if (tag != null && tag.equals("id")) {
                                    // next() moves onto the element's text. For an empty element
                                    // it lands on the end tag, getText gives null, the joined
                                    // string starts with "null", and the version falls back to
                                    // -11.
                                    pullParser.next();
                                    version = pullParser.getText();
                                }else if (tag != null && tag.equals("edition")) {
                                    pullParser.next();
                                    edition = pullParser.getText();
                                }

                                // When this flag is off, enabled and title keep their previous
                                // values.
                                if (SimpleUtilities.isFlagEnabled()) {
                                    if (tag != null && tag.equals("open")) {
                                        pullParser.next();
                                        String open = pullParser.getText();
                                        enabled = Boolean.parseBoolean(open);
                                    } else if (tag != null && tag.equals("title")) {
                                        pullParser.next();
                                        title = pullParser.getText();
                                    }
                                }
                                break;
                        }
                        event = pullParser.next();
                    }
                } catch (Exception e) {
                    Logger.logDebug("Launcher.IconCache", "can not open file");
                } finally {
                    SimpleUtilities.closeQuietly(in);
                }
            }
        }

        // The strings are joined, not added: id "3" and edition "2" give 32. If the joined text
        // does not parse as a long, the default -11 is used.
        try {
            ThemeConfig.version = Long.valueOf(String.valueOf(version).trim() + String.valueOf(edition).trim());
        } catch (NumberFormatException e) {
            Logger.logDebug("Launcher.IconCache", "invalid theme version");
            ThemeConfig.version = -11L;
        }
    }
}
