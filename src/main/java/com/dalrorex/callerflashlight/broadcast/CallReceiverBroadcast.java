/*
 * Reacts to phone-state broadcasts by starting or stopping a flash-blinking service. When the
 * timer preference is on, each broadcast first checks whether the current time of day falls inside
 * a saved quiet window. Outside that window, if the power and call-mode preferences are on and the
 * battery check passes, a RINGING state starts a blink service when the lock-state and ringer-mode
 * checks allow it. An IDLE or OFFHOOK state stops the service. Inside the window, every state
 * clears the call status and stops the service. State carried between broadcasts lives in
 * preferences: a call-status flag and a call-off flag that RingingMode sets to false and the stop
 * paths set to true.
 */
package com.dalrorex.callerflashlight.broadcast;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.AppDefaultValues;
import com.dalrorex.callerflashlight.Utils.Feature;
import com.dalrorex.callerflashlight.Utils.Shared;
import com.dalrorex.callerflashlight.database.DBHandler;
import com.dalrorex.callerflashlight.model.DateTimeModel;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;
import com.dalrorex.callerflashlight.services.CameraBlinkFlashServices;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * These fields hold working values for one broadcast. onReceive must set mContext before
 * RingingMode runs, because RingingMode reads this field rather than a parameter.
 */
public class CallReceiverBroadcast extends BroadcastReceiver {
    Context mContext;
    private SharedPreferences sharedPreferences;
    Date dateObjFrom;
    Date dateObjTo;
    SimpleDateFormat currentFormatTime;
    private String formattedTime, completeCurrentDate;
    Date dateObjCurrent;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    private SimpleDateFormat myFormatDate;
    private DBHandler dbHandler;
    /**
     * TimeComparison changes this only after all three times parse, so a parse failure keeps the
     * earlier value.
     */
    private boolean isQuietTime = false;
    private final String TAG = "PHONE STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // The "FlashOnCall" file holds TIME_FROM and TIME_TO. It must be assigned before
        // TimeComparison reads it.
        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);
        dbHandler = new DBHandler(mContext);

        /** Getting call state */
        String callState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        // The timer switch defaults to true, so with no saved value the quiet window is checked.
        if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_timer_switch_key), true, context)) {

            /** Check whether the current time lies within the saved time range */
            TimeComparison();
        } else {
            isQuietTime = false;
        }
        if (!isQuietTime) {
            //noinspection TryWithIdenticalCatches

            try {
                // Both the power and call-mode preferences default to true, so alerts are on until
                // they are switched off.
                boolean pwrBtn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
                boolean callMode = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_mode_key), true, context);

                // If any of these checks fails, nothing happens for any state. Neither start nor
                // stop runs, so with power off an IDLE broadcast does not stop a running blink.
                if (pwrBtn && callMode) {
                    if (AppDefaultValues.getInstance().isBatteryAvailable(context)) {


                        // If the intent carries no state extra, callState is null. This equals
                        // call then throws inside the try, and the broadcast is only logged by the
                        // catch below.
                        if (callState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                            /** Set the call status to show that the call is in phase or not*/
                            Log.e(TAG, "Ringing");
                            // The status is written only when it is not already set, so repeated
                            // RINGING broadcasts write it once.
                            if (!getCallStatus(context)) {
                                setCallStatus(true, context);
                            }

                            // Short-circuit: RingingMode runs here only when
                            // isLockStateAllowed is true, and isLockStateAllowed has already
                            // called it once for its side effect.
                            if (isLockStateAllowed(context) && RingingMode()) {
                                // When isNotMarshMallow is false, the Camera2 service starts, but
                                // only with the PHONE permissions; without them no flash starts
                                // and nothing is logged. The two start overloads take their
                                // arguments in different orders: (context, service, feature) here
                                // and (feature, context, service) below.
                                if (!Shared.getInstance().isNotMarshMallow()) {
                                    if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().PHONE, context)) {
                                        Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.CALL.name());
                                    }
                                } else {
                                    // The older camera service starts without any permission
                                    // check.
                                    Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                                }
                            }
                        } else if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE) || callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                            // The two end states differ only in the log line; the rest of their
                            // handling is the same.
                            if (callState.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                                Log.e(TAG, "IDLE");
                            } else if (callState.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                                Log.e(TAG, "OFF HOOK");
                            }
                            /** Set the call status to show that the call is in phase or not*/
                            setCallStatus(false, context);
                            // RingingMode writes false to this key when a ring alert is allowed.
                            // Ending a call writes true before the service is stopped.
                            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
                            // The stop path chooses the service by SDK_INT rather than by
                            // isNotMarshMallow.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Shared.getInstance().stopCamera2FlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName());
                            } else {
                                Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                            }
                        }

                    }
                }
            } catch (Exception ex) {
                // Any exception, including a null state or a failing service call, is printed, and
                // the broadcast is otherwise ignored.
                ex.printStackTrace();
            }

        } else {
            // This is the same stop sequence as IDLE, but it runs for every state, RINGING
            // included, and skips the power, mode and battery checks. A ring inside the quiet
            // window therefore stops any blink already running.
            try {
                setCallStatus(false, context);
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Shared.getInstance().stopCamera2FlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName());
                } else {
                    Shared.getInstance().stopFlashBlinkService(context, CameraBlinkFlashServices.class.getSimpleName());
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


    }

    /**
     * Time comparison calulation method which is used to compare the current time
     * with the saved "from" and "to" times.
     */
    private void TimeComparison() {
        try {
            // The times are parsed as time of day only, so all three fall on the same epoch day.
            // A range that crosses midnight is left only when both differences are negative: with
            // from 10:00 PM and to 6:00 AM, a current time of 11:30 PM gives +90 and -1050, so the
            // flag is true, and 8:00 AM gives -840 and -120, so the flag is false. Any other range
            // is left when either difference is negative.
            Calendar cal = Calendar.getInstance();
            // The current time is formatted and then parsed back, which drops the date and seconds
            // so it matches the stored values. For example, 23:30:45 becomes "11:30 PM" and parses
            // to 23:30 on the epoch day.
            currentFormatTime = new SimpleDateFormat("h:mm a");
            formattedTime = currentFormatTime.format(cal.getTime());

            // When parsing, the two-letter hour pattern also accepts the one-digit hours written
            // by the formatter above, such as "9:05 PM".
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            // A missing or unparsable stored time throws ParseException, which is caught below.
            dateObjFrom = sdf.parse(sharedPreferences.getString("TIME_FROM", ""));
            dateObjTo = sdf.parse(sharedPreferences.getString("TIME_TO", ""));
            dateObjCurrent = sdf.parse(formattedTime);
            long diffCurrentToTime = dateObjTo.getTime() - dateObjCurrent.getTime();

            long diffCurrentFromTime = dateObjCurrent.getTime() - dateObjFrom.getTime();
            // All three values have minute precision, so this division gives a whole number of
            // minutes with no remainder.
            int minutesFromStart = (int) (diffCurrentFromTime / (60 * 1000));
            System.out.println("Difference: " + "From Current: " + minutesFromStart);

            int minutesToEnd = (int) (diffCurrentToTime / (60 * 1000));

            // The boundaries are inclusive: a current time equal to "from" or "to" gives 0, which
            // is not negative, so the time counts as quiet. When "from" equals "to", the range is
            // not treated as crossing midnight, and only that exact minute counts as quiet.
            if (dateObjFrom.after(dateObjTo) ? minutesFromStart < 0 && minutesToEnd < 0 : minutesFromStart < 0 || minutesToEnd < 0) {
                isQuietTime = false;
            } else {
                isQuietTime = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    /*
     * Date Time Comparison
     */

    private void dateTimeComparison() {
        currentFormatTime = new SimpleDateFormat("h:mm a");
        myFormatDate = new SimpleDateFormat("yyyy-MM-dd");

        Calendar cal = Calendar.getInstance();
        List<DateTimeModel> listDeleteItem = dbHandler.getAllRows();
        for (DateTimeModel cn : listDeleteItem)
        {
            String timeFrom = cn.getTimeFrom();
            String timeTo = cn.getTimeTo();
            String dateFrom = cn.getDateFrom();
            String dateTo = cn.getDateTo();


            formattedTime = currentFormatTime.format(cal.getTime());

            Calendar getCurrent = Calendar.getInstance();
            completeCurrentDate = myFormatDate.format(getCurrent.getTime());

            try {
                Date dateCurrent = myFormatDate.parse(completeCurrentDate);
                Date dateFromRow = myFormatDate.parse(dateFrom);
                Date dateTorow = myFormatDate.parse(dateTo);


                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
                dateObjFrom = sdf.parse(dateFrom + " " + timeFrom);
                dateObjTo = sdf.parse(dateTo + " " + timeTo);
                dateObjCurrent = sdf.parse(completeCurrentDate + " " + formattedTime);
                long diffCurrentToTime = dateObjTo.getTime() - dateObjCurrent.getTime();

                long diffCurrentFromTime = dateObjCurrent.getTime() - dateObjFrom.getTime();
                int minutesFromStart = (int) (diffCurrentFromTime / (60 * 1000));
                System.out.println("Difference: " + "From Current: " + minutesFromStart);

                int minutesToEnd = (int) (diffCurrentToTime / (60 * 1000));
                System.out.println("Difference: " + "Current To: " + minutesToEnd);

                if (minutesFromStart >= 0 && minutesToEnd >= 0) {
                    isQuietTime = true;
                    System.out.println("True");
                } else {
                    isQuietTime = false;
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * The default is false, so with no saved status the phone is treated as not in a call.
     */
    private boolean getCallStatus(Context context) {
        return Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_call_status_key), false, context);
    }

    private void setCallStatus(boolean flag, Context context) {
        Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_status_key), flag, context);
    }

    /**
     * Checks the lock state. It returns true when the device is locked, or when it is unlocked and
     * the screen-off-only option is off.
     */
    private boolean isLockStateAllowed(Context context) {
        boolean isEnable = false;
        // The default is false, so unless the screen-off-only option is on, an unlocked device
        // also alerts.
        boolean isOnlyScreenOffAlert = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // This is true while the keyguard is showing. In this branch and the final else,
        // RingingMode is called and its result is discarded.
        if (myKM.inKeyguardRestrictedInputMode()) {
            /** If phone is lock**/
            RingingMode();
            isEnable = true;
        } else if (isOnlyScreenOffAlert) {
            //Do Nothing
        } else {
            RingingMode();
            isEnable = true;
        }
        return isEnable;
    }

    //DETERMINE THE RINGER MODE OF PHONE
    private boolean RingingMode() {
        // Returns true when the preference for the current ringer mode allows an alert, and only
        // then writes false to the call-off key. The defaults are normal true, silent false and
        // vibrate true; for example, vibrate mode with no saved value returns true. A ringer mode
        // not listed here returns false.
        boolean result = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext)) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    result = true;
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), false, mContext)) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    result = true;
                }
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_vibrate_key), true, mContext)) {
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    result = true;
                }
                break;
        }

        return result;
    }

}
