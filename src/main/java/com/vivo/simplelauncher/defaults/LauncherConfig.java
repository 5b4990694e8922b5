/*
 * Loads launcher preferences from an XML preconfig. These cover theme, animation, scroll, scene,
 * search, double-tap sleep, dynamic icons, hiboard and style, along with widget order, exclude and
 * recolor lists. init picks a file path; loadConfig reads that file, or a bundled resource when
 * the file yields nothing; parseConfig then overwrites fields that start from built-in defaults.
 * Scroll effect, double-click-to-sleep and default style are exposed through getters.
 */
package com.vivo.simplelauncher.defaults;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.XmlAttributeReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LauncherConfig {

    
    private String preconfigPath = null;
    /**
     * Static, so constructing another instance replaces the context for all of them.
     */
    private static Context appContext;

    /**
     * These initial values stand until a matching element appears in the XML.
     */
    private String mDefaultTheme = "android:raw/themes6";
    private boolean mUseNewAnim = false;
    private int mDefaultScrollEffect = 0;
    private boolean mCycleScrollEnabled = false;
    private boolean mSceneMenu = true;
    private String mDefaultScene = "com.bbk.scene.tech/com.bbk.scene.tech.MainActivity";


    private boolean mGlobalSearchEnable = true;
    private boolean mGlobalSearchBgBlurStyle = false;

    private boolean mDynamicIconEnabled = true;

    private boolean mSupportHiboard = true;
    private int mDefaultStyle = 0;

    private boolean mDoubleClickToSleep = true;

    /**
     * Maps a widget component name to its order. A repeated name keeps the last order read.
     */
    private HashMap<String, Integer>  mOrderWidgetList = new HashMap<String, Integer>();
    /**
     * These hold component names, and as sets they collapse duplicates.
     */
    private HashSet<String> mWidgetExcludeList = new HashSet<String>();
    private HashSet<String> mAdaptableWidgets = new HashSet<String>();

    /**
     * Keeps only the application context, which init later hands to loadConfig.
     */
    protected LauncherConfig(Context context) {
        appContext = context.getApplicationContext();
    }

    private void loadConfig(Context ctx) {
        XmlPullParser parser = null;
        try {
            if (Logger.logEnabled) Logger.logDebug("LauncherConfig", "step1:read the defaultPreconfig file.");
            StringBuffer buff = XmlAttributeReader.readFileToBuffer(preconfigPath, "LauncherConfig");
            String workspaceName = "";
            // A null buffer and an empty buffer both lead to the bundled resource.
            if (buff != null && buff.length() > 0) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(new StringReader(buff.toString()));
                workspaceName = preconfigPath;
            } else {
                parser = ctx.getResources().getXml(R.xml.simplelauncher_default_preconfig);
                workspaceName = "/xml/simplelauncher_default_preconfig.xml";
                if (Logger.logEnabled) Logger.logWarn("LauncherConfig", " Launhcer OEM Xml not exist, use default_preconfig");
            }

            if (Logger.logEnabled) Logger.logDebug("LauncherConfig", "step2:parsing the defaultPreconfig file.");
            if (parseConfig(parser) && Logger.logEnabled){
                Logger.logDebug("LauncherConfig", "Successfully parse the xml file:" + workspaceName);
            }

        } catch (XmlPullParserException e) {
            if (Logger.logEnabled) Logger.logWarn("LauncherConfig", "Parse xml file failed. Because:XmlPullParserException");
        } finally {
            // Placed in finally so a bundled resource parser is released even after a parse
            // exception. String-backed parsers are not closed.
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        }
    }
    /**
     * Returns false on an XML, number format or I/O error. The three collections are cleared
     * first, so after a failure they hold only what was read before it.
     */
    private boolean parseConfig(XmlPullParser parser){
        mOrderWidgetList.clear();
        mWidgetExcludeList.clear();
        mAdaptableWidgets.clear();
        try {
            int type;
            String elementName;
            // Unlike the workspace parser, this loop does not track depth. It visits every start
            // tag up to END_DOCUMENT, so nesting is ignored and a later element with the same name
            // overwrites earlier scalar values.
            while( ((type = parser.next()) != XmlPullParser.END_DOCUMENT)) {
                if (type == XmlPullParser.START_TAG) {
                    elementName = parser.getName();
                    if ("theme".equals(elementName)) {
                        // The fallback is null, so a theme element lacking defaultTheme sets the
                        // theme to null rather than keeping the initial value. scene below behaves
                        // the same way.
                        mDefaultTheme = XmlAttributeReader.getStringAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "defaultTheme", null);

                    } else if ("animation".equals(elementName)) {
                        mUseNewAnim = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "useNewAnim", false);
                    } else if ("scroll".equals(elementName)) {
                        mDefaultScrollEffect = XmlAttributeReader.getIntAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "scrollEffect", 0);
                        // The fallback is true while the field starts false, so a scroll element
                        // without cycleScrollEnabled turns cycling on.
                        mCycleScrollEnabled = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "cycleScrollEnabled", true);
                    } else if ("scene".equals(elementName)) {
                        mDefaultScene = XmlAttributeReader.getStringAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "componentName", null);
                    } else if ("scenemenu".equals(elementName)) {
                        mSceneMenu = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "sceneMenu", true);
                    } else if ("orderwidget".equals(elementName)) {
                        String componentName = XmlAttributeReader.getStringAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "componentName", null);
                        // An orderwidget without order stores -1. One without componentName is
                        // ignored entirely.
                        int order = XmlAttributeReader.getIntAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "order", -1);
                        if (componentName != null) {
                            mOrderWidgetList.put(componentName, order);
                        }
                    } else if ("excludewidget".equals(elementName)) {
                        String componentName = XmlAttributeReader.getStringAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "componentName", null);
                        if (componentName != null) {
                            mWidgetExcludeList.add(componentName);
                        }
                    } else if ("recolorablewidget".equals(elementName)) {
                        String componentName = XmlAttributeReader.getStringAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "componentName", null);
                        if (componentName != null) {
                            mAdaptableWidgets.add(componentName);
                        }
                    } else if ("globalsearch".equals(elementName)) {
                        // The fallback is false while the field starts true, so a globalsearch
                        // element without globalSearchEnable turns search off.
                        mGlobalSearchEnable = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "globalSearchEnable", false);
                        mGlobalSearchBgBlurStyle = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "globalSearchBgBlurStyle", false);
                    } else if ("doubleclicktosleep".equals(elementName)) {
                        // Like globalsearch, the double-click, dynamic icon and hiboard elements
                        // fall back to false although their fields start true. An element present
                        // without its attribute therefore turns the feature off.
                        mDoubleClickToSleep = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "doubleClick", false);
                    } else if ("dynamicicon".equals(elementName)) {
                        mDynamicIconEnabled = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "dynamicIconEnabled", false);
                    } else if ("hiboard".equals(elementName)) {
                        mSupportHiboard = XmlAttributeReader.getBooleanAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "supportHiboard", false);
                    }else if ("style".equals(elementName)) {
                        mDefaultStyle = XmlAttributeReader.getIntAttribute(
                                parser, "http://schemas.android.com/apk/res-auto", "defaultStyle", 0);
                    }
                }
            }
            dumpConfig();
            return true;
        } catch (NumberFormatException e) {
            Logger.logDebugWithError("LauncherConfig", "parser xml exception!", e);
            return false;
        } catch (XmlPullParserException e) {
            Logger.logDebugWithError("LauncherConfig", "parser xml exception!", e);
            return false;
        } catch (IOException e) {
            Logger.logDebugWithError("LauncherConfig", "parser xml exception!", e);
            return false;
        }
    }

    /**
     * Only the first path is checked for existence. The second is used unchecked, and loadConfig
     * falls back to the bundled resource when reading it yields no content.
     */
    private void locatePreconfigFile(){
        preconfigPath = "/oem/etc/launcher/default_preconfig.xml";
        File preconfigFile = new File(preconfigPath);
        if (!preconfigFile.exists()) {
            preconfigPath = "/system/etc/launcher/default_preconfig.xml";
        }
    }
    /**
     * There is no initialized flag here. Calling init again reparses and refills the lists from
     * empty.
     */
    public void init(){
        locatePreconfigFile();
        loadConfig(appContext);
    }

    /**
     * Called after each successful parse. The loops walk a map and sets in hash order, so the
     * printed order need not match the XML.
     */
    public void dumpConfig() {

        if (Logger.logEnabled){
            Logger.logDebug("LauncherConfig", "dump Launcher Preconfigs start --->>>");

            Logger.logDebug("LauncherConfig", " mLauncherPreconfig = " + preconfigPath 
                                    + "\n mDefaultTheme = "  + mDefaultTheme
                                    + "\n mDefaultScrollEffect = "  + mDefaultScrollEffect
                                    + "\n mDefaultScene = "  + mDefaultScene
                                    + "\n mSceneMenu = "  + mSceneMenu
                                    + "\n mGlobalSearchEnable = "  + mGlobalSearchEnable
                                    + "\n mGlobalSearchBgBlurStyle = "  + mGlobalSearchBgBlurStyle
                                    + "\n mDoubleToSleep = "  + mDoubleClickToSleep);

            Logger.logDebug("LauncherConfig", "<<<--- dump Launcher Preconfigs end");

            Logger.logDebug("LauncherConfig", "\ndump app widget Order list start --->>>");
            // Raw iterators need the casts below, and the entry cast is unchecked.
            Iterator it = mOrderWidgetList.entrySet().iterator();
            while(it.hasNext()){
                Map.Entry<String, Integer> entry = (Map.Entry<String, Integer>)it.next();
                Logger.logDebug("LauncherConfig", " componentName:" + entry.getKey() + " order:" + entry.getValue());
            }
            Logger.logDebug("LauncherConfig", "<<<--- dump app widget Order list end");

            Logger.logDebug("LauncherConfig", "\ndump adaptab widget list start --->>>");
            Iterator widgetAdaptableIt = mAdaptableWidgets.iterator();
            while (widgetAdaptableIt.hasNext()) {
                Logger.logDebug("LauncherConfig", " " + (String) widgetAdaptableIt.next());
            }
            Logger.logDebug("LauncherConfig", "<<<--- dump adaptab widget list end");

            Logger.logDebug("LauncherConfig", "\ndump app widget Exclude list start --->>>");
            Iterator widgetIt = mWidgetExcludeList.iterator();
            while(widgetIt.hasNext()){
                Logger.logDebug("LauncherConfig", " " + (String)widgetIt.next());
            }
            Logger.logDebug("LauncherConfig", "<<<--- dump app widget Exclude list end");
        }
    }

    /**
     * These values reflect the last parse, or the initial values if init has not run or the XML
     * had no matching element.
     */
    public int getScrollEffect() {
        return mDefaultScrollEffect;
    }

    public boolean isDoubleClickToSleep(){
        return mDoubleClickToSleep;
    }

    public int getDefaultStyle() {
        return mDefaultStyle;
    }
}
