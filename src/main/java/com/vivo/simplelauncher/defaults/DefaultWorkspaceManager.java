/*
 * Builds the default home-screen layout from an XML description. It reads an on-device file when
 * that file has content, and otherwise a bundled resource chosen by region. The XML is parsed into
 * a grid size, a list of item records and a map of screen ids. init must run first: it picks the
 * file path, loads and parses it, and then marks the object initialized. The getters return the
 * parsed state directly, and each parse clears and refills the same collections.
 */
package com.vivo.simplelauncher.defaults;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import com.vivo.simplelauncher.R;
import com.vivo.simplelauncher.util.Logger;
import com.vivo.simplelauncher.util.system.SystemServiceCache;
import com.vivo.simplelauncher.util.XmlAttributeReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DefaultWorkspaceManager {
    private Context appContext;
    private String workspacePath;
    private boolean initialized = false;

    /**
     * Grid size used when no celllayout element sets it. The same values are the fallbacks when
     * that element lacks an attribute.
     */
    private int cellX = 2;
    private int cellY = 4;
    /**
     * Screen ids mapped to themselves. parseWorkspace always seeds screen 0 and adds each screen
     * holding an item whose container is -100, so size() is the screen count printed by
     * dumpWorkspace.
     */
    private HashMap<Integer, Integer> screenFavorites = new HashMap<Integer, Integer>();
    /**
     * Accepted items in document order, rebuilt from empty on every parse.
     */
    private ArrayList<LauncherItemInfo> items = new ArrayList<LauncherItemInfo>();

    /**
     * Keeps only the application context, so the manager does not hold on to whatever component
     * created it.
     */
    protected DefaultWorkspaceManager(Context context) {
        appContext = context.getApplicationContext();
    }

    private void loadWorkspace(Context ctx) {
        XmlPullParser parser;
        try {
            if (Logger.logEnabled)
                Logger.logDebug("LauncherDefaultWorkspaceManager", "step1:read the defaultWorkspace file.");

            // A null buffer and an empty buffer are handled the same way: both send parsing to the
            // bundled resource below.
            StringBuffer buff = XmlAttributeReader.readFileToBuffer(workspacePath, "LauncherDefaultWorkspaceManager");
            String workspaceName = "";
            if (buff != null && buff.length() > 0) {
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // Namespace awareness is needed because every attribute is looked up under the
                // res-auto namespace URI.
                factory.setNamespaceAware(true);
                parser = factory.newPullParser();
                parser.setInput(new StringReader(buff.toString()));
                workspaceName = workspacePath;
            } else {
                // Overseas environments get a separate bundled layout resource.
                if (LauncherEnvironmentManager.getInstance().isOverseas()){
                    parser = ctx.getResources().getXml(R.xml.default_workspace_ex);
                    workspaceName = "/xml/default_workspace_ex.xml";
                } else {
                    parser = ctx.getResources().getXml(R.xml.default_workspace);
                    workspaceName = "/xml/default_workspace.xml";
                }
                if (Logger.logEnabled)
                    Logger.logWarn("LauncherDefaultWorkspaceManager", " Launhcer OEM Xml not exist, use default_workspace");
            }

            if (Logger.logEnabled)
                Logger.logDebug("LauncherDefaultWorkspaceManager", "step2:parsing the defaultWorkspace file.");

            if (parseWorkspace(parser) && Logger.logEnabled)
                Logger.logDebug("LauncherDefaultWorkspaceManager",
                                    "Successfully parse the xml file:" + workspaceName);
            // Only resource parsers hold a resource to release; the string-backed pull parser is
            // not closed. This close runs only when no exception was thrown before it.
            if (parser instanceof XmlResourceParser) {
                ((XmlResourceParser) parser).close();
            }
        } catch (XmlPullParserException e) {
            if (Logger.logEnabled)
                Logger.logWarn("LauncherDefaultWorkspaceManager", "Parse xml file failed. Because:XmlPullParserException");
        }
    }

    /**
     * Returns false on a malformed document, a number format error or an I/O error. The
     * collections are cleared at the start rather than on failure, so items added before the error
     * stay in the list.
     */
    private boolean parseWorkspace(XmlPullParser parser) {
        screenFavorites.clear();
        items.clear();
        try {
            int depth;
            int type;

            // A fresh parser is at depth 0 and any end tag sits at depth 1 or more, so for a whole
            // document the loop runs to END_DOCUMENT. Given a parser positioned inside an element,
            // it stops at that element's end tag.
            depth = parser.getDepth();
            // Screen 0 is counted even when no item lands on it.
            screenFavorites.put(0,0);
            while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
                    && type != XmlPullParser.END_DOCUMENT) {
                // Text, end tags and other events carry no data here.
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }

                LauncherItemInfo itemInfo = new LauncherItemInfo();
                // items still marked "undefine" after parsing are skipped
                itemInfo.setIntent("undefine");
                // Sentinels stay in place for elements that never set them, such as celllayout, so
                // the screen check at the bottom of the loop does not match.
                int screenId = -999;
                int container = -999;
                String elementName = parser.getName();
                // celllayout sets the grid but leaves the intent at the marker, so it never
                // becomes an item.
                if ("celllayout".equals(elementName)) {
                    cellX = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "cellLayoutCellX", 2);
                    cellY = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "cellLayoutCellY", 4);
                }  else if ("favorite".equals(elementName)) {
                    String className = XmlAttributeReader.getStringAttribute(parser,
                            "http://schemas.android.com/apk/res-auto", "className", null);
                    String pkgName = XmlAttributeReader.getStringAttribute(parser,
                            "http://schemas.android.com/apk/res-auto", "packageName", null);
                    // A favorite needs both names; otherwise it is skipped before the add at the
                    // bottom of the loop.
                    if (TextUtils.isEmpty(className) || TextUtils.isEmpty(pkgName)) {
                        Logger.logWarn("LauncherDefaultWorkspaceManager", "pkgName OR className is null.");
                        continue;
                    }

                    Intent intent = new Intent();
                    intent.setClassName(pkgName, className);

                    // If the exact component can't be resolved, the code falls back to any
                    // launcher activity in the same package.
                    if (SystemServiceCache.getPackageManager2().resolveActivity(intent, 0) == null) {
                        String pkgNameClassNameLogStr = "pkgName: " + pkgName +
                                ", className: " + className;
                        Logger.logDebug("LauncherDefaultWorkspaceManager", pkgNameClassNameLogStr);

                        // This intent matches only the launcher activities of that package.
                        Intent mainIntent = new Intent(Intent.ACTION_MAIN);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        mainIntent.setPackage(pkgName);

                        List<ResolveInfo> resolveInfoList =
                                SystemServiceCache.getPackageManager2().queryIntentActivities(mainIntent, 0);
                        if (resolveInfoList == null || resolveInfoList.isEmpty()) {
                            String classNameLogStr = "cannot find " +
                                    "className: " + className;
                            Logger.logDebug("LauncherDefaultWorkspaceManager", classNameLogStr);
                            continue;
                        }
                        // Takes the first launcher activity the package manager returns. For
                        // example, a stale className in a package with one launcher activity is
                        // replaced by that activity's name.
                        className = resolveInfoList.get(0).activityInfo.name;
                        String classNameLogStr = "className: " + className;
                        Logger.logDebug("LauncherDefaultWorkspaceManager", classNameLogStr);
                    }

                    itemInfo.setClassName(className);
                    itemInfo.setPackageName(pkgName);
                    // setClassName returns the same intent, now pointing at the resolved class,
                    // and its URI form is what the item stores. Replacing the marker here is what
                    // lets the item be kept.
                    itemInfo.setIntent(intent.setClassName(pkgName, className).toUri(0));

                    screenId = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "screen", 0);
                    itemInfo.setScreen(screenId);
                    container = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "container", -999);
                    itemInfo.setContainer(container);
                    itemInfo.setCellX(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "x", 0));
                    itemInfo.setCellY(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "y", 0));
                    // Favorites and functions always take one cell. Only localwidget reads its
                    // span from the XML, with 0 as the fallback.
                    itemInfo.setSpanX(1);
                    itemInfo.setSpanY(1);

                    itemInfo.setItemType(30);
                } else if ("function".equals(elementName)) {
                    String uri = XmlAttributeReader.getStringAttribute(parser,
                            "http://schemas.android.com/apk/res-auto", "uri", null);
                    // A function without a uri is dropped before the add at the bottom of the
                    // loop; localwidget below follows the same rule.
                    if (uri == null) {
                        continue;
                    }
                    itemInfo.setUri(uri);
                    itemInfo.setTitle(XmlAttributeReader.getStringAttribute(parser, "http://schemas.android.com/apk/res-auto",
                        "title", ""));
                    screenId = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "screen", 0);
                    itemInfo.setScreen(screenId);
                    container = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "container", -999);
                    itemInfo.setContainer(container);
                    itemInfo.setCellX(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "x", 0));
                    itemInfo.setCellY(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "y", 0));
                    itemInfo.setSpanX(1);
                    itemInfo.setSpanY(1);

                    itemInfo.setItemType(31);
                } else if ("localwidget".equals(elementName)) {
                    String uri = XmlAttributeReader.getStringAttribute(parser,
                            "http://schemas.android.com/apk/res-auto", "uri", null);
                    if (uri == null) {
                        continue;
                    }
                    itemInfo.setUri(uri);
                    itemInfo.setTitle(XmlAttributeReader.getStringAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "title", ""));
                    screenId = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "screen", 0);
                    itemInfo.setScreen(screenId);
                    container = XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "container", -999);
                    itemInfo.setContainer(container);
                    itemInfo.setCellX(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "x", 0));
                    itemInfo.setCellY(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "y", 0));
                    itemInfo.setSpanX(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "spanX", 0));
                    itemInfo.setSpanY(XmlAttributeReader.getIntAttribute(parser, "http://schemas.android.com/apk/res-auto",
                            "spanY", 0));

                    itemInfo.setItemType(50);
                }

                // Elements that reach here without setting an intent, such as celllayout or
                // unknown tags, still hold the marker and are not added.
                if (itemInfo.getIntent() != "undefine") {
                    items.add(itemInfo);
                    // Example: an item on screen 2 with container -100 adds key 2. A second item
                    // on screen 2 adds nothing new, and items with any other container add no
                    // screen.
                    if (-100 == container && !screenFavorites.containsKey(screenId)) {
                        screenFavorites.put(screenId, screenId);
                    }
                }
            }

            dumpWorkspace();
            return true;
        } catch (NumberFormatException e) {
            Logger.logDebugWithError("LauncherDefaultWorkspaceManager", "parser xml exception!", e);
            return false;
        } catch (XmlPullParserException e) {
            Logger.logDebugWithError("LauncherDefaultWorkspaceManager", "parser xml exception!", e);
            return false;
        } catch (IOException e) {
            Logger.logDebugWithError("LauncherDefaultWorkspaceManager", "parser xml exception!", e);
            return false;
        }
    }

    /**
     * Only the first path is checked for existence. The second is used without a check, and
     * loadWorkspace falls back to the bundled resource if reading it yields no content.
     */
    private void locateWorkspaceFile(){
        workspacePath = "/oem/etc/launcher/default_workspace.xml";
        File workspaceFile = new File(workspacePath);
        if (!workspaceFile.exists()) {
            workspacePath = "/system/etc/launcher/default_workspace.xml";
        }
    }
    /**
     * initialized becomes true even when parsing failed, since loadWorkspace logs XML errors
     * instead of throwing them.
     */
    public void init(){
        locateWorkspaceFile();
        loadWorkspace(appContext);
        initialized = true;
    }

    /**
     * Also called at the end of every successful parse. It logs nothing unless logging is enabled.
     */
    public void dumpWorkspace() {
        if (Logger.logEnabled) {
            Logger.logDebug("LauncherDefaultWorkspaceManager",
                    "mDefaultWorkspaceFavorite is：\n"
                    + " screenCount = " + screenFavorites.size()
                    + "\n (cellLayoutCellX, cellLayoutCellY) = "
                          + "(" + cellX + ", " + cellY + ").");

            Logger.logDebug("LauncherDefaultWorkspaceManager", "Favorites are：");
            for (LauncherItemInfo item : items) {
                Logger.logDebug("LauncherDefaultWorkspaceManager", "\n" + item);
            }
        }
    }

    public int getCellX() {
        return cellX;
    }

    public int getCellY() {
        return cellY;
    }

    /**
     * Returns the live map, so changes made by callers show up here and are cleared on the next
     * parse.
     */
    public HashMap<Integer, Integer> getScreenFavorites() {
        return screenFavorites;
    }

    public ArrayList<LauncherItemInfo> getItems() {
        return items;
    }

    public boolean isInitialized() {
        return initialized;
    }
    
}
