/*
 * Base request read by chain handlers: a public integer code and a Scope. Both come from the sole
 * constructor, so the field defaults are always replaced.
 */
package com.vivo.simplelauncher.data.chain.request;

public class Request {
    public int code = -1;
    public Scope scope = Scope.ALL;

    public enum Scope {
        NONE,
        ALL,
        WORKSPACE,
        ALLAPPS,
        WEATHER
    }

    public Request(int code, Scope scope) {
        this.code = code;
        this.scope = scope;
    }

    public int getCode() {
        return this.code;
    }
}
