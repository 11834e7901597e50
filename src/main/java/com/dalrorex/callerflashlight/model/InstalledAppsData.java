/*
 * Carries one launcher app for the notification apps list: its package name, label, icon and
 * whether flashing is on for it.
 */
package com.dalrorex.callerflashlight.model;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as listed on the notification apps screen.
 */
public class InstalledAppsData {
    /**
     * Also the key under which NotificationsAppsActivity stores this app's switch in the default
     * preferences.
     */
    private String packageName;
    private String appName;
    private Drawable appIcon;
    private boolean flashEnabled;

    public InstalledAppsData(String packageName, String appName, Drawable appIcon, boolean flashEnabled) {
        this.packageName = packageName;
        this.appName = appName;
        this.appIcon = appIcon;
        this.flashEnabled = flashEnabled;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }
}
