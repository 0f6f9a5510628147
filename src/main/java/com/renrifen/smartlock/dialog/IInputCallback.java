package com.renrifen.smartlock.dialog;

/**
 * Receives the text typed into an input dialog when it is confirmed.
 */
public interface IInputCallback {
    void onInputString(String text);
}
