package com.vivo.simplelauncher.util;

import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Reads the launcher's configuration XML: a device file as text, and attributes of the current tag.
 */
public final class XmlAttributeReader {

    private XmlAttributeReader() {
    }

    /**
     * The whole file as text, or null when it is missing or cannot be read. The tag names the
     * caller in the log.
     */
    public static StringBuffer readFileToBuffer(String path, String tag) {
        if (path == null || !new File(path).isFile()) {
            Logger.logDebug(tag, "no file at " + path);
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            Logger.logWarnWithError(tag, "read " + path + " failed", e);
            return null;
        } finally {
            LauncherUtils.closeQuietly(reader);
        }
    }

    public static String getStringAttribute(XmlPullParser parser, String namespace, String name, String defValue) {
        String value = parser.getAttributeValue(namespace, name);
        return value != null ? value : defValue;
    }

    /**
     * A value that is not a number throws NumberFormatException.
     */
    public static int getIntAttribute(XmlPullParser parser, String namespace, String name, int defValue) {
        String value = parser.getAttributeValue(namespace, name);
        return value != null ? Integer.parseInt(value.trim()) : defValue;
    }

    public static boolean getBooleanAttribute(XmlPullParser parser, String namespace, String name, boolean defValue) {
        String value = parser.getAttributeValue(namespace, name);
        return value != null ? Boolean.parseBoolean(value.trim()) : defValue;
    }
}
