/*
 * Keeps the fixed flash counts and on, off and sleep timings in one eagerly created singleton, and
 * decides whether the battery is charged enough to flash by comparing the current level with a
 * stored threshold.
 */
package com.dalrorex.callerflashlight.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dalrorex.callerflashlight.R;

public class AppDefaultValues {

    private static AppDefaultValues ourInstance = new AppDefaultValues();

    public static AppDefaultValues getInstance() {
        return ourInstance;
    }

    private AppDefaultValues() {
    }

    public final int FLASH_CALL_COUNT = 350;
    public final int FLASH_SMS_COUNT = 3;
    public final int FLASH_TEST_COUNT = 3;
    public final int FLASH_SLEEP = 50;
    public final int FLASH_PERCENT=15;
    public final int FLASH_ON_TIME = 1550;
    public final int FLASH_OFF_TIME = 250;

    public int getBatteryPercentage(Context context) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Get current battery level
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // Passing a null receiver returns the last sticky battery broadcast without registering
        // anything; the raw level extra is read, with -1 when it is absent.
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
       return level;
    }
    public boolean isBatteryAvailable(Context context){
        int percentCheck=Shared.getInstance().getIntValueFromPreference(context.getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, context);
            int batterpercent=getBatteryPercentage(context);
        // Strictly greater: with the default threshold of 15, a level of 15 gives false and 16
        // gives true.
        return  batterpercent>percentCheck;

    }
}
