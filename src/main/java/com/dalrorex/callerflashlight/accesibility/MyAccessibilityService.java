/*
 * Watches notification-state changes from other apps and starts a flash-blink service when every
 * stored setting allows it. Events from the android and system UI packages are dropped; for the
 * rest it reads the per-app and global switches through Shared, applies the quiet-hours schedule,
 * ringer mode, battery threshold and lock state, and requires the event to carry a Notification.
 * When Shared.isNotMarshMallow() is true the Camera-based service starts; otherwise the Camera2
 * service starts, and only with camera permission. The preferences file and isQuietTime are fields
 * that persist between events, and TimeComparison needs the file loaded first.
 */
package com.dalrorex.callerflashlight.accesibility;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.KeyguardManager;
import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.AudioManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Toast;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.AppDefaultValues;
import com.dalrorex.callerflashlight.Utils.Feature;
import com.dalrorex.callerflashlight.Utils.Shared;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;
import com.dalrorex.callerflashlight.services.CameraBlinkFlashServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyAccessibilityService extends AccessibilityService {

    private static Camera cam = null;
    private final String SYSTEM_UI_PACKAGE = "com.android.systemui";
    private final String ANDROID_PACKAGE = "android";
    private final String TAG = MyAccessibilityService.class.getSimpleName();

    Runnable flashBlinkRunnable;
    private Camera.Parameters params;
    private boolean isLightOn;
    private int flashCount;
    private int flashSleep;

    private SharedPreferences.Editor prefEditor;
    private SharedPreferences sharedPreferences;
    private String formattedTime;
    private SimpleDateFormat myFormatDate;
    Context mContext;
    Date dateObjFrom;
    Date dateObjTo;
    Date dateObjCurrent;
    SimpleDateFormat currentFormatTime;
    Toast toast;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        final int eventType = event.getEventType();
        String packageName=(String) event.getPackageName();

        // Events from the android framework and system UI packages return before any preference is
        // read.
        if (packageName.equals(ANDROID_PACKAGE)|| packageName.equals(SYSTEM_UI_PACKAGE))
        {
            return;
        }
        else {

            // Reloaded on each event before TimeComparison, which reads TIME_FROM and TIME_TO from
            // this file.
            sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);
            // Per-app switch keyed by package name, default false, so apps never switched on do
            // not flash.
            boolean initialValue= Shared.getInstance().getBooleanValueFromPreference(packageName,false,getApplicationContext());
            // The global switches below default to true when never stored.
            boolean pwrBtn = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_power_key), true, getApplicationContext());
            boolean smsCheck = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getApplicationContext());
            boolean isNotificationEnable=Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status),true,getApplicationContext());
           boolean isTimeSet= Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_timer_switch_key),true,getApplicationContext());
            // With the schedule switch on, TimeComparison sets isQuietTime, and a true
            // result suppresses flashing. With the switch off, the flag is cleared. If parsing
            // fails, the flag keeps its previous value.
            if (isTimeSet) {
                TimeComparison();
            } else {
                isQuietTime = false;
            }
            if (!isQuietTime) {
                // The && chain short-circuits left to right, so RingingMode, which also writes a
                // preference, runs only when the power and per-app switches are on, and the
                // battery is read last.
                if (pwrBtn && initialValue && RingingMode(getApplicationContext()) && smsCheck && isNotificationEnable && AppDefaultValues.getInstance().isBatteryAvailable(getApplicationContext())) {
                    // Only events whose parcelable data is a Notification count; other
                    // notification-state changes, such as toasts, are ignored.
                    if (event.getParcelableData() instanceof Notification) {
                        if (isLockStateAllowed(getApplicationContext())&& Shared.getInstance().containsKey(packageName,getApplicationContext())) {
                            // TYPE_NOTIFICATION_STATE_CHANGED is the only type requested in
                            // onServiceConnected, so any other type falls through with no action.
                            switch (eventType) {
                                case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                                    Log.e("Package Found", packageName);
                                    if (Shared.getInstance().isNotMarshMallow()) {
                                        // This overload takes the feature name before the context;
                                        // processCamera2 uses the other order.
                                        Shared.getInstance().startFlashBlinkService(Feature.NOTIFICATION.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                                    } else {
                                        processCamera2(getApplicationContext());
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    int matchingIndex=-1;
    /**
     * Kept between events: set only by TimeComparison, or cleared when the schedule switch is off.
     */
    private  boolean isQuietTime = false;

    /**
     * Picks the stored switch for the current ringer mode, each defaulting to true, and when it is
     * on also stores false under pref_call_off_key. An unrecognised mode returns false. The
     * Boolean result is unboxed in the caller's && chain.
     */
    private Boolean RingingMode(Context rcontext) {
        boolean isAlertOn = false;
        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                isAlertOn = Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_normal_mode_key), true, getApplicationContext());
                if (isAlertOn) {
                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                isAlertOn = Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_silent_key), true, getApplicationContext());
                if (isAlertOn) {
                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                }
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAlertOn = Shared.getInstance().getBooleanValueFromPreference(getApplicationContext().getString(R.string.pref_vibrate_key), true, getApplicationContext());
                if (isAlertOn) {
                    Shared.getInstance().saveBooleanToPreferences(getApplicationContext().getString(R.string.pref_call_off_key), false, getApplicationContext());
                }
                break;
        }
        return isAlertOn;
    }


    @Override
    public void onInterrupt() {
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        // Replaces the service's event configuration with one that subscribes only to
        // notification-state changes.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
        // Events of one type are delivered no sooner than 100 ms after the most recent one of that
        // type, so rapid bursts are throttled.
        info.notificationTimeout = 100;

        setServiceInfo(info);
    }

    /**
     * Without camera permission nothing starts and no message is shown.
     */
    private void processCamera2(Context context) {
        if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().CAMERA, context)) {
            Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.NOTIFICATION.name());
        }
    }

    /**
     * The stored times and the current time are parsed with one format, so all three land on the
     * same day and can be compared in minutes. The flag is false when now is outside the range:
     * before the start or after the end, or both when the range crosses midnight. Example: from
     * 10:00 PM, to 07:00 AM, now 08:00 AM gives -840 from the start and -60 to the end, so the
     * flag is false. Missing keys yield empty strings, which throw ParseException and leave the
     * flag unchanged.
     */
    private void TimeComparison() {

        try {
            Calendar now = Calendar.getInstance();
            // Formats now as, for example, "8:05 AM"; the "hh:mm a" parser below still accepts the
            // one-digit hour.
            currentFormatTime = new SimpleDateFormat("h:mm a");
            formattedTime = currentFormatTime.format(now.getTime());
            SimpleDateFormat displayFormat = new SimpleDateFormat("hh:mm a");
            dateObjFrom = displayFormat.parse(sharedPreferences.getString("TIME_FROM", ""));
            dateObjTo = displayFormat.parse(sharedPreferences.getString("TIME_TO", ""));
            dateObjCurrent = displayFormat.parse(formattedTime);
            long diff = dateObjTo.getTime() - dateObjCurrent.getTime();
            int minutesFromStart = (int) ((dateObjCurrent.getTime() - dateObjFrom.getTime()) / (60 * 1000));
            System.out.println("Difference: From Current: " + minutesFromStart);
            int minutesToEnd = (int) (diff / (60 * 1000));
            // Same-day example: from 9:00 AM to 5:00 PM, now 12:00 PM gives 180 and 300, neither
            // negative, so quiet time is on. When from equals to, only that exact minute counts as
            // quiet.
            if (dateObjFrom.after(dateObjTo) ? minutesFromStart < 0 && minutesToEnd < 0 : minutesFromStart < 0 || minutesToEnd < 0) {
                isQuietTime = false;

            } else {
                isQuietTime = true;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * True while the keyguard restricts input, or whenever the screen-off-only switch (default
     * false) is off; false only when unlocked with that switch on.
     */
    private boolean isLockStateAllowed(Context context) {
        boolean isLocked = false;

        boolean alert_only_when_screen_off = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return true;
        } else {
            if (!alert_only_when_screen_off)
                return true;
        }

        // Reached only when unlocked and the screen-off-only switch is on.
        return isLocked;
    }

    /**
     * Maps the ringer mode to a stored switch as RingingMode does but writes nothing; here silent
     * mode defaults to false.
     */
    private boolean isAudioEnable(Context context) {
        boolean isAlertOn = false;
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                isAlertOn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_normal_mode_key), true, context);
                break;
            case AudioManager.RINGER_MODE_SILENT:
                isAlertOn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), false, context);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                isAlertOn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_silent_key), true, context);
                break;
        }
        return isAlertOn;
    }

}
