/*
 * Blinks the flash with the older android.hardware.Camera API by switching the flash mode between
 * torch and off. onStartCommand picks the blink count and the on and off durations from the
 * feature type and preferences. It then runs flashRunnable on an AsyncTask, unless call blinking
 * is switched off by preference. flashRunnable opens the camera, keeps preview on and toggles the
 * flash twice per cycle through blinkFlash and flashOnOff. Afterwards it releases the camera and
 * stops the service. isFlashOn tracks the current mode, so each flashOnOff call sets the opposite
 * mode.
 */
package com.dalrorex.callerflashlight.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.AppDefaultValues;
import com.dalrorex.callerflashlight.Utils.Feature;
import com.dalrorex.callerflashlight.Utils.Shared;

public class CameraBlinkFlashServices extends Service {

    private Camera mCamera = null;
    /**
     * Starts false, so the first toggle turns the torch on. A complete cycle toggles twice, which
     * brings it back to false.
     */
    private boolean isFlashOn;
    /**
     * Fetched once per run and reused; flashOnOff changes only the flash mode before writing the
     * parameters back.
     */
    private Camera.Parameters params;
    SharedPreferences prefs;
    private SharedPreferences.Editor prefEditor;
    private SharedPreferences sharedPreferences;
    private int flashCount, flash_on_time, flash_off_time;
    /**
     * Set only for CALL and never reset, so a later non-call start on the same instance still
     * follows the call rules.
     */
    private boolean isCall;

    void flashRunnable() {

        try {
            try {
                // Camera.open throws if another app holds the camera. The inner catch then releases
                // the camera if it was opened, shows a toast on the main thread and stops.
                mCamera = Camera.open();
                params = mCamera.getParameters();
                // Preview stays running for the whole loop. The camera is stopped and released
                // after the loop ends, or by the catch below when a step fails.
                mCamera.startPreview();
                // With NOTIFICATION's count of 3 and its 50 ms times, the loop takes about 3 × (50
                // + 50) = 300 ms plus the camera calls.
                for (int i = 0; i < flashCount; i++) {
                    Log.e("loop ", "at " + i);
                    // For calls, the call-off preference is read before every cycle, and a true
                    // value ends the loop at once.
                    if (!isCall) {
                        blinkFlash();
                    } else if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                        break;
                    } else {
                        blinkFlash();
                    }
                }
                mCamera.stopPreview();
                mCamera.release();
                stopSelf();
            } catch (Exception e) {
                if (mCamera != null) mCamera.release();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CameraBlinkFlashServices.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                    }
                });
                stopSelf();
            }
        } catch (Exception e) {
            // Reached only if the failure handling itself throws; the service is still stopped.
            stopSelf();
        }
    }

    /**
     * One cycle toggles on, waits flash_on_time, toggles off and waits flash_off_time. An
     * interrupt during the on wait skips the second toggle, which leaves the torch on and
     * isFlashOn true, so the next cycle's first toggle turns it off.
     */
    void blinkFlash() {
        flashOnOff();
        try {
            // Pauses the AsyncTask thread running flashRunnable.
            Thread.sleep(flash_on_time);
            flashOnOff();
            try {
                Thread.sleep(flash_off_time);
            } catch (InterruptedException f) {
                f.printStackTrace();
                Log.e("Interrupt 2", f.toString());
                Thread.currentThread().interrupt();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            Log.e("Interrupt 1", e.toString());
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read here because the switch below takes the on and off times from it.
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        try {
            Feature featureType = Feature.valueOf(intent.getExtras().getString(getString(R.string.feature_type)));
            switch (featureType) {
                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().FLASH_CALL_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case NOTIFICATION:
                    // Fixed values: 3 blinks of 50 ms on and 50 ms off, regardless of preferences.
                    flashCount = 3;
                    flash_on_time = 50;
                    flash_off_time = 50;
                    break;
                case SMS:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    // SMS and SMS_TEST read their own mypref_sms_on_time and mypref_sms_off_time
                    // keys, which default to 200 ms.
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                case TEST:
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flash_on_time = sharedPreferences.getInt("mypref_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_off_time", 200);
                    break;
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flash_on_time = sharedPreferences.getInt("mypref_sms_on_time", 200);
                    flash_off_time = sharedPreferences.getInt("mypref_sms_off_time", 200);
                    break;
                default:
                    break;
            }
            // A call with the call-off preference set never starts the task, and the service stops
            // right away.
            if (isCall && Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext())) {
                stopSelf();
                // If an exception is caught, the service stops and the incoming flags value is
                // returned unchanged.
                flags = START_STICKY;
            } else {
                // execute runs tasks on AsyncTask's serial executor, so a second start's run waits
                // until the first one finishes.
                new flashTask().execute();
                flags = START_STICKY;
            }
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        return flags;
    }

    class flashTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            flashRunnable();
            return null;
        }
    }

    /**
     * Depends on params and mCamera having been set by flashRunnable. The mode written is always
     * the opposite of isFlashOn.
     */
    private void flashOnOff() {
        if (isFlashOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            mCamera.setParameters(params);
            isFlashOn = true;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onDestroy() {
        // A running blink task keeps going until its loop ends, and then it releases the camera
        // and calls stopSelf itself.
        super.onDestroy();
        Log.e("OnDestroy", "Thread");

    }

}
