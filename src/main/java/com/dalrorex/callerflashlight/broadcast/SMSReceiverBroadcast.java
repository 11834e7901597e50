/*
 * Starts the flash-blink service with the SMS feature when a broadcast arrives. The intent's
 * contents are not read, so every broadcast delivered here is handled the same way. When the timer
 * preference is on, the quiet-window check runs first. After that, starting requires the power and
 * SMS preferences, the lock-state check, the ringer-mode check and the battery check, in that
 * order. The service is then the older camera service, or the Camera2 service only when SMS
 * permission is granted. Unlike the call receiver, this receiver never stops a service.
 */
package com.dalrorex.callerflashlight.broadcast;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;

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

public class SMSReceiverBroadcast extends BroadcastReceiver {
    Context mContext;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor prefEditor;
    Date dateObjFrom;
    Date dateObjTo;
    SimpleDateFormat currentFormatTime;
    private String formattedTime;
    Date dateObjCurrent;
    private boolean isQuietTime = false;
    private SimpleDateFormat myFormatDate;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        // This must be assigned before TimeComparison reads TIME_FROM and TIME_TO from it.
        sharedPreferences = context.getSharedPreferences("FlashOnCall", Context.MODE_PRIVATE);


        // Both the power and SMS preferences default to true.
        boolean pwrBtn = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_power_key), true, context);
        boolean smsCheck = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_sms_key), true, context);

        /** Check whether the current time lies within the saved time range */

        if (Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.pref_timer_switch_key), true, context)) {
            TimeComparison();
        } else {
            isQuietTime = false;
        }
        // This if has no braces, so the whole nested if below is its body. A statement added
        // directly after it would become the body instead.
        if (!isQuietTime)
            /** Proceed only if the app and SMS alerts are switched on in the preferences */
            if (pwrBtn && smsCheck) {
                /** Check with the system KeyguardManager to check if the screen is lock or not*/
                if (isLockStateAllowed(context) && RingingMode(context)) {
                    /** Check with the Battery Status is it is on or off*/
                    if (AppDefaultValues.getInstance().isBatteryAvailable(context)) {
                        try {
                            // On the older path the argument order is (feature, context, service).
                            if (Shared.getInstance().isNotMarshMallow()) {
                                Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
                            } else {
                                processCamera2(context);
                            }
                        } catch (Exception ex) {
                            // A failure to start is printed and the broadcast is otherwise
                            // ignored.
                            ex.printStackTrace();
                        }
                    }
                }
            }
    }


    // FOR CHECKING KEYGUARD MANAGER
    private boolean isLockStateAllowed(Context context) {
        boolean isEnable = false;
        boolean isOnlyScreenOffAlert = Shared.getInstance().getBooleanValueFromPreference(context.getString(R.string.SCREEN_OFF_ON), false, context);
        KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (myKM.inKeyguardRestrictedInputMode()) {
            /** If phone is lock**/
            isEnable = true;
        } else if (isOnlyScreenOffAlert) {
            //Do Nothing
        } else {
            isEnable = true;
        }
        return isEnable;
    }

    //DETERMINE THE RINGER MODE OF PHONE
    private Boolean RingingMode(Context rcontext) {
        Boolean result = false;
        AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_normal_mode_key), true, mContext)) {
                    // This writes the same call-off key that the call receiver uses.
                    Shared.getInstance().saveBooleanToPreferences(mContext.getString(R.string.pref_call_off_key), false, mContext);
                    result = true;
                }
                break;
            case AudioManager.RINGER_MODE_SILENT:
                // The silent default is true here but false in the call receiver. With no saved
                // value, a message flashes in silent mode while a call does not.
                if (Shared.getInstance().getBooleanValueFromPreference(mContext.getString(R.string.pref_silent_key), true, mContext)) {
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

    /**
     * Time comparison calulation method which is used to compare the current time
     * with the saved "from" and "to" times.
     */
    private void TimeComparison() {
        // Same time-of-day check as in the call receiver: the flag is false when the current time
        // is before "from" or after "to", or both for a range that crosses midnight. An
        // unparsable stored time leaves the flag unchanged.
        try {
            Calendar cal = Calendar.getInstance();
            currentFormatTime = new SimpleDateFormat("h:mm a");
            formattedTime = currentFormatTime.format(cal.getTime());

            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            dateObjFrom = sdf.parse(sharedPreferences.getString("TIME_FROM", ""));
            dateObjTo = sdf.parse(sharedPreferences.getString("TIME_TO", ""));
            dateObjCurrent = sdf.parse(formattedTime);
            long diffCurrentToTime = dateObjTo.getTime() - dateObjCurrent.getTime();

            long diffCurrentFromTime = dateObjCurrent.getTime() - dateObjFrom.getTime();
            int minutesFromStart = (int) (diffCurrentFromTime / (60 * 1000));
            System.out.println("Difference: " + "From Current: " + minutesFromStart);

            int minutesToEnd = (int) (diffCurrentToTime / (60 * 1000));

            // The boundaries are inclusive, as in the call receiver: a current time equal to
            // "from" or "to" counts as quiet.
            if (dateObjFrom.after(dateObjTo) ? minutesFromStart < 0 && minutesToEnd < 0 : minutesFromStart < 0 || minutesToEnd < 0) {
                isQuietTime = false;
            } else {
                isQuietTime = true;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    private void processCamera2(Context context) {
        // Without the SMS permissions, no service starts and nothing is logged.
        if (Shared.getInstance().hasPermissionsGranted(Shared.getInstance().SMS, context)) {
            Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS.name());
        }
    }


}
