/*
 * Has one value, which names the floating icon service.
 */
package com.obrara.smileyapplibrary.enums;

/**
 * The services a messaging app can be enabled for.
 */
public enum ServiceType {
    FLOATING_ICON
}
