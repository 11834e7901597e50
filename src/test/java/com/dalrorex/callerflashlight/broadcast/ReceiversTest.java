/*
 * Robolectric tests for the receivers that decide whether a ringing call or an incoming SMS starts
 * Camera2BlinkFlashService. Each test sends phone-state or SMS broadcasts and idles the main
 * looper so the receivers run. started() then reports the feature type of the next service start,
 * "CALL" or "SMS", or null when nothing started. Switches live in the default preferences under
 * keys taken from string resources, and quiet hours live in the "FlashOnCall" file. @Before sets
 * the battery to 80 and grants both permissions, and the tests then take away one condition at a
 * time.
 */
package com.dalrorex.callerflashlight.broadcast;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences file, where set() writes switches under keys taken from string
     * resources.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void phone() {
        battery(80);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECEIVE_SMS);
    }

    private void battery(int level) {
        // The broadcast is sticky, so code that registers a null receiver for
        // ACTION_BATTERY_CHANGED gets this intent back; each call replaces the level sent before
        // it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    private void set(int key, boolean value) {
        settings.edit().putBoolean(app.getString(key), value).commit();
    }

    private void send(Intent intent) {
        // In Robolectric, sendBroadcast only queues delivery; idling the main looper makes the
        // receivers run before the test asserts anything.
        app.sendBroadcast(intent);
        shadowOf(getMainLooper()).idle();
    }

    private void phoneState(String state) {
        send(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    private void ring() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING);
    }

    private void sms() {
        // Only the action is set, with no message payload; the test checks just whether a service
        // start follows.
        send(new Intent("android.provider.Telephony.SMS_RECEIVED"));
    }

    /** The feature the blink service was started with since the last call, or null. */
    private String started() {
        // getNextStartedService consumes the intent it returns, so each call sees only starts made
        // since the previous call.
        Intent service = shadowOf(app).getNextStartedService();
        if (service == null) {
            return null;
        }
        assertEquals(Camera2BlinkFlashService.class.getName(), service.getComponent().getClassName());
        return service.getStringExtra(app.getString(R.string.feature_type));
    }

    private void assertBlinkServiceStopped() {
        assertEquals(Camera2BlinkFlashService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void ringingStartsTheBlinkServiceAndHangingUpStopsIt() {
        ring();
        assertEquals("CALL", started());
        // The fallback of true means this passes only if ringing actually wrote false; going
        // off-hook then writes true.
        assertFalse(settings.getBoolean(app.getString(R.string.pref_call_off_key), true));

        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(settings.getBoolean(app.getString(R.string.pref_call_off_key), false));
        assertBlinkServiceStopped();
        // Going off-hook stops the blink service and starts no new one.
        assertNull(started());
    }

    @Test
    public void callNeedsPowerCallModeAndThePhonePermission() {
        set(R.string.pref_power_key, false);
        ring();
        assertNull(started());
        set(R.string.pref_power_key, true);
        set(R.string.pref_call_mode_key, false);
        ring();
        assertNull(started());
        set(R.string.pref_call_mode_key, true);
        // Both switches are back on at this point, so the missing permission alone is what blocks
        // the start.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        ring();
        assertNull(started());
    }

    @Test
    public void batteryAtTheThresholdBlocksFlashing() {
        // A level of 15 blocks both calls and SMS while 16 lets a call through, so the cut-off
        // includes 15.
        battery(15);
        ring();
        sms();
        assertNull(started());
        battery(16);
        ring();
        assertEquals("CALL", started());
    }

    @Test
    public void ringerModeFollowsItsSwitch() {
        AudioManager audio = app.getSystemService(AudioManager.class);
        // In silent mode a call does not flash until pref_silent_key is turned on; in vibrate mode
        // a call does not flash once pref_vibrate_key is off.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        ring();
        assertNull(started());
        set(R.string.pref_silent_key, true);
        ring();
        assertEquals("CALL", started());

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        set(R.string.pref_vibrate_key, false);
        ring();
        assertNull(started());
    }

    @Test
    public void screenOffOnlyFlashesWhileLocked() {
        set(R.string.SCREEN_OFF_ON, true);
        ring();
        sms();
        assertNull(started());

        // Makes the keyguard report restricted input mode, which with SCREEN_OFF_ON set is the
        // condition under which both calls and SMS flash.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        ring();
        assertEquals("CALL", started());
        sms();
        assertEquals("SMS", started());
    }

    @Test
    public void quietHoursKeepTheCallFromFlashingWhileTheTimerIsOn() {
        // The range 12:00 AM to 11:59 PM covers the current time except in the last minute of the
        // day; a blocked ring also stops the blink service.
        app.getSharedPreferences("FlashOnCall", 0).edit().putString("TIME_FROM", "12:00 AM").putString("TIME_TO", "11:59 PM").commit();
        ring();
        assertNull(started());
        assertBlinkServiceStopped();
        sms();
        assertNull(started());

        set(R.string.pref_timer_switch_key, false);
        // Turning the timer switch off lifts the quiet hours, so the same ring now flashes.
        ring();
        assertEquals("CALL", started());
    }

    @Test
    public void quietHoursWithinOneDayLetTheCallAndSmsFlashOutsideThem() {
        // Picks the half of the day that does not contain the current hour, so "now" is always
        // outside a range that does not wrap past midnight.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        app.getSharedPreferences("FlashOnCall", 0).edit().putString("TIME_FROM", morning ? "12:00 PM" : "12:00 AM")
                .putString("TIME_TO", morning ? "11:59 PM" : "11:59 AM").commit();
        ring();
        assertEquals("CALL", started());
        sms();
        assertEquals("SMS", started());
    }

    @Test
    public void smsStartsTheBlinkServiceWhenSmsAlertsAreOn() {
        sms();
        assertEquals("SMS", started());

        set(R.string.pref_sms_key, false);
        sms();
        assertNull(started());
    }
}
