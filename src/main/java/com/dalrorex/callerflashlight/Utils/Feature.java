/*
 * Lists the kinds of event that can trigger flashing; callers pass a constant's name() string to
 * the flash services.
 */
package com.dalrorex.callerflashlight.Utils;

public enum  Feature {
    SMS,
    CALL,
    NOTIFICATION,
    TEST,
    SMS_TEST
}
