/*
 * Implemented by the screen. The dialog type and the click type together identify the action, and
 * a dismissal may carry a data string.
 */
package com.obrara.smileyapplibrary.listeners;

import com.obrara.smileyapplibrary.components.dialogs.DialogType;
import com.obrara.smileyapplibrary.enums.ClickType;

/**
 * Receives the taps and dismissals of the main screen's dialogs.
 */
public interface DialogActionListener {

    void handleDialogClick(DialogType type, ClickType clickType, String packageId);

    void handleDialogDismiss(DialogType type, String data);
}
