// Stand-in for the upgrade SDK's query options (com.vivo.upgradelibrary): the flags are kept and
// reported.
package com.vivo.upgradelibrary;

public class UpgradeConfigure {
    private final int flags;

    private UpgradeConfigure(int flags) {
        this.flags = flags;
    }

    public static UpgradeConfigure getConfigure(int flags) {
        return new UpgradeConfigure(flags);
    }

    @Override
    public String toString() {
        return "UpgradeConfigure{flags=0x" + Integer.toHexString(flags) + "}";
    }
}
