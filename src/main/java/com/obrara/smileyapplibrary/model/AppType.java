/*
 * Cannot be instantiated: the private constructor leaves only the nested Brand enum.
 */
package com.obrara.smileyapplibrary.model;

/**
 * Holder of the app brand an application declares.
 */
public final class AppType {

    public enum Brand {
        WL
    }

    private AppType() {
    }
}
