// Stand-in for the upgrade SDK's query result (com.vivo.upgradelibrary): the published version
// and whether it is newer than the installed one.
package com.vivo.upgradelibrary.upmode.appdialog;

public class AppUpdateInfo {
    public String vername;
    public int vercode;
    /** Download size in bytes, 0 when nothing is published. */
    public long size;
    public boolean needUpdate;

    @Override
    public String toString() {
        return "AppUpdateInfo{vername=" + vername + ", vercode=" + vercode + ", size=" + size
                + ", needUpdate=" + needUpdate + "}";
    }
}
