/*
 * Mutable record of one launcher item: where it sits (container, screen, cell, span), what it
 * launches (intent URI, package, class) and how it shows (title, icon URI). setItemType also
 * assigns an icon URI for three item type codes. Several setters are aliases that write the same
 * underlying field.
 */
package com.vivo.simplelauncher.defaults;

public class LauncherItemInfo {
    private int itemType;
    private long container;
    private int screen;
    private int cellX;
    private int cellY;
    private int spanX;
    private int spanY;
    private String intentUri;
    private String pkgName;
    private String className;
    private String title;
    private String iconUri;

    public String getPkgName() {
        return pkgName;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getClassName() {
        return className;
    }

    public void setCellX(int cellX) {
        this.cellX = cellX;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public long getContainer() {
        return container;
    }

    public void setCellY(int cellY) {
        this.cellY = cellY;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getScreen() {
        return screen;
    }

    public void setSpanX(int spanX) {
        this.spanX = spanX;
    }

    public void setIconUri(String iconUri) {
        this.iconUri = iconUri;
    }

    public int getCellX() {
        return cellX;
    }

    public void setSpanY(int spanY) {
        this.spanY = spanY;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public int getCellY() {
        return cellY;
    }

    /**
     * Types 30, 31 and 50 overwrite iconUri; any other type leaves it unchanged. Whichever of
     * setItemType and setIconUri is called last decides the icon.
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
        switch (itemType) {
            case 30:
                setIconUri("favorite");
                break;
            case 50:
                setIconUri("localwidget");
                break;
            case 31:
                setIconUri("function");
                break;
            default:
                break;
        }
    }

    public int getSpanX() {
        return spanX;
    }

    public int getSpanY() {
        return spanY;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUri() {
        return iconUri;
    }

    public String getIntentUri() {
        return intentUri;
    }

    public int getItemType() {
        return itemType;
    }

    /**
     * setIntent, setUri and setIntentUri all write intentUri, so the last of them called wins.
     */
    public void setIntent(String intent) {
        setIntentUri(intent);
    }

    public String getIntent() {
        return getIntentUri();
    }

    public void setUri(String uri) {
        setIntentUri(uri);
    }

    /**
     * Alias for setPkgName.
     */
    public void setPackageName(String packageName) {
        setPkgName(packageName);
    }

    /**
     * Omits intentUri and iconUri.
     */
    @Override
    public String toString() {
        return "pkgName:" + pkgName + " className:" + className + "\n itemType:" + itemType +
                " container:" + container + "\n screen:" + screen + " x:" + cellX + " y:"
                + cellY + "\n spanX:" + spanX + " spanY:" + spanY + "\n title:" + title;
    }

}
