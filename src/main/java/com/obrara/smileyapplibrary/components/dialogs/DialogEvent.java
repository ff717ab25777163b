/*
 * Immutable; DialogManager.onAppOpened posts one on the default EventBus for the dialog chosen at
 * that opening.
 */
package com.obrara.smileyapplibrary.components.dialogs;

/**
 * A dialog that DialogManager decided to show, handed to the main screen's DialogPresenter.
 */
public class DialogEvent {

    private final DialogType type;

    public DialogEvent(DialogType type) {
        this.type = type;
    }

    public DialogType getType() {
        return type;
    }
}
