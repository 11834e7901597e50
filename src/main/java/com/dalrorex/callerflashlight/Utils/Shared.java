/*
 * Wraps the default shared preferences, runtime permission checks, Settings' list of enabled
 * accessibility services and blink-service intents behind one eagerly built singleton. Every
 * preference read or write fetches the default preferences for the passed context, so callers hold
 * no preference object. Starting and stopping a service both build their intent through
 * serviceIntent. A start and a later stop with the same name therefore address the same component.
 */
package com.dalrorex.callerflashlight.Utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;

/**
 * Process-wide helper for the app's switches and counts (one preferences file), permission checks
 * and starting or stopping the blink services.
 */
public class Shared {

    /**
     * Built when the class loads, so getInstance never returns null and needs no locking.
     */
    private static Shared ourInstance = new Shared();

    public static Shared getInstance() {
        return ourInstance;
    }

    private Shared() {
    }

    /**
     * Permission groups for hasPermissionsGranted; each array holds exactly one permission.
     */
    public final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
    public final String[] SMS = {Manifest.permission.RECEIVE_SMS};
    public final String[] CAMERA = {Manifest.permission.CAMERA};

    private SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean getBooleanValueFromPreference(String key, boolean defaultValue, Context context) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public int getIntValueFromPreference(String key, int defaultValue, Context context) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        // commit writes synchronously, so a read right after the call sees the new value; the
        // returned success flag is dropped.
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public void saveIntToPreferences(String key, int value, Context context) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    /**
     * Tells an unset key apart from one stored with the default value, which the getters cannot
     * do.
     */
    public boolean containsKey(String key, Context context) {
        return getPreferences(context).contains(key);
    }

    /**
     * Below API 23 the torch is only reachable through the legacy Camera API.
     */
    public boolean isNotMarshMallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Stops at the first permission that is not granted; an empty array returns true because the
     * loop never runs.
     */
    public boolean hasPermissionsGranted(String[] permissions, Context context) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void startFlashBlinkService(Context context, String serviceName, String featureType) {
        // The feature type travels as a string extra keyed by the feature_type resource string;
        // the tests read back values such as TEST, SMS_TEST and NOTIFICATION.
        context.startService(serviceIntent(context, serviceName).putExtra(context.getString(R.string.feature_type), featureType));
    }

    /**
     * Same call with the arguments in a different order.
     */
    public void startFlashBlinkService(String featureType, Context context, String serviceName) {
        startFlashBlinkService(context, serviceName, featureType);
    }

    public void stopFlashBlinkService(Context context, String serviceName) {
        // The stop intent carries no extras; the component alone selects the service to stop.
        context.stopService(serviceIntent(context, serviceName));
    }

    public void stopCamera2FlashBlinkService(Context context, String serviceName) {
        stopFlashBlinkService(context, serviceName);
    }

    /**
     * The service is named by its simple class name within the services package.
     */
    private Intent serviceIntent(Context context, String serviceName) {
        // For serviceName Camera2BlinkFlashService this yields
        // com.dalrorex.callerflashlight.services.Camera2BlinkFlashService, the class name the
        // tests expect.
        return new Intent().setClassName(context, Camera2BlinkFlashService.class.getPackage().getName() + "." + serviceName);
    }

    /**
     * True when the id ("package/service class") is among the services Settings lists as enabled.
     */
    public boolean isAccessibilityEnabled(Context context, String id) {
        // The setting is one colon-separated string; when it is null the method returns false.
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled != null) {
            for (String service : TextUtils.split(enabled, ":")) {
                // Case is ignored, so an entry such as
                // com.dalrorex.callerflashlight/com.dalrorex.callerflashlight.accesibility.MyAccessibilityService
                // matches BaseActivity's PACKAGE_NAME + "/" + ACCESSIBILITY_NAME.
                if (service.equalsIgnoreCase(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void showAlertDialog(String message, Context context, DialogInterface.OnClickListener onClickListener) {
        // The dialog is shown at once, so the context must be able to host a window, such as an
        // activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onClickListener)
                .show();
    }
}
