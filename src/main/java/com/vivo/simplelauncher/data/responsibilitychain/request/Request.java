/*
 * Carries a numeric code plus the module it targets, defaulting to -1 and ALL until the
 * constructor overwrites both.
 */
package com.vivo.simplelauncher.data.responsibilitychain.request;

public class Request {

    public static enum Module{NONE, ALL, WORKSPACE, ALLAPPS, WEATHER}

    public int code = -1;
    public Module module = Module.ALL;

    public Request(int code, Module module) {
        this.code = code;
        this.module = module;
    }

    public int getCode() {
        return code;
    }
}
