// Stand-in for the upgrade SDK's device identifier bean (com.vivo.upgradelibrary): the app
// overrides the ids it can supply; the rest stay null.
package com.vivo.upgradelibrary.common.bean;

public class Identifier {

    public String getAaid() {
        return null;
    }

    public String getGaid() {
        return null;
    }

    public boolean getGaidLimited() {
        return false;
    }

    public String getGuid() {
        return null;
    }

    public String getImei() {
        return null;
    }

    public String getOaid() {
        return null;
    }

    public String getVaid() {
        return null;
    }
}
