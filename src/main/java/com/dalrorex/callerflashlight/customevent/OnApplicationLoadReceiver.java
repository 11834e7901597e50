/*
 * Callback interface that hands its implementer a list of InstalledAppsData entries.
 */
package com.dalrorex.callerflashlight.customevent;

import com.dalrorex.callerflashlight.model.InstalledAppsData;

import java.util.ArrayList;

public interface OnApplicationLoadReceiver {
    void onApplicationLoad(ArrayList<InstalledAppsData> list);
}
