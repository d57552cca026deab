package com.telraren.eitvplay.ui.base.dialogs;

/** Receives what the user typed in an input dialog. */
public interface InputCallback {
    /**
     * Gets the text exactly as typed, which may be empty. It is called only when OK is pressed.
     */
    void onInput(String input);
}
