/*
 * Immutable carrier of one int: subscribers read the failing response code from resultCode.
 */
package com.obrara.smileyapplibrary.events;

/**
 * Posted on EventBus when a purchase fails, with the billing response code.
 */
public class PurchaseErrorEvent {

    public final int resultCode;

    public PurchaseErrorEvent(int resultCode) {
        this.resultCode = resultCode;
    }
}
