/*
 * Single-method callback interface; onExit takes no arguments and returns nothing.
 */
package com.dalrorex.callerflashlight.customevent;

public interface DialogExitListener {
    void onExit();
}
