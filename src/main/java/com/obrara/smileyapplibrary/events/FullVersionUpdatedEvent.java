package com.obrara.smileyapplibrary.events;

/**
 * Posted on EventBus by SmileyApplication's billing callbacks.
 */
public class FullVersionUpdatedEvent {
}
