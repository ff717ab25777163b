/*
 * Carries one immutable flag, so subscribers read the connection state straight from the event.
 */
package com.obrara.smileyapplibrary.events;

/**
 * Posted on EventBus when the billing service connects (true) or disconnects (false).
 */
public class BillingStateEvent {

    public final boolean connected;

    public BillingStateEvent(boolean connected) {
        this.connected = connected;
    }
}
