/*
 * Blinks the first camera's torch a set number of times on a background thread, using the
 * CameraManager torch API. onStartCommand reads the feature type from the intent, takes the blink
 * count from preferences or defaults, and then starts BlinkThread. That thread calls
 * startBlinkingFlash once per count and stops the service when it finishes. Each blink reads its
 * on and off durations from the FlashOnCall preferences mypref_on_time and mypref_off_time, which
 * default to 200 ms each. For calls, the thread checks the call-off preference on every pass and
 * skips the blink while it is set.
 */
package com.dalrorex.callerflashlight.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.widget.Toast;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.AppDefaultValues;
import com.dalrorex.callerflashlight.Utils.Feature;
import com.dalrorex.callerflashlight.Utils.Shared;

public class Camera2BlinkFlashService extends Service {
    Thread thread;
    /**
     * Written in onStartCommand and read from BlinkThread and onDestroy. It is set to true only
     * for CALL and never reset, so a later non-call start on the same instance still follows the
     * call rules.
     */
    volatile boolean isCall;
    private SharedPreferences sharedPreferences;

    /**
     * Number of cycles BlinkThread runs; each cycle is one torch-on period followed by one
     * torch-off period.
     */
    private int flashCount;
    private int flashSleep;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Kept in a field because startBlinkingFlash reads the on and off times from it on the
        // blink thread.
        sharedPreferences = getApplicationContext().getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        try {
            // The feature name comes from an intent extra. A missing or unknown name, or a null
            // intent, throws here and is caught, so no blinking starts and the service stops.
            Feature featureType = Feature.valueOf(intent.getExtras().getString(getString(R.string.feature_type)));
            // NOTIFICATION uses a fixed count of 3. A feature that reaches default keeps the count
            // from any earlier start, which is 0 on the first start, so no blinks happen.
            switch (featureType) {
                case CALL:
                    isCall = true;
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_flash_amount_key), AppDefaultValues.getInstance().FLASH_CALL_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), AppDefaultValues.getInstance().FLASH_SLEEP, getApplicationContext());
                    break;
                case NOTIFICATION:
                    flashCount = 3;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    break;
                case SMS:
                case SMS_TEST:
                    flashCount = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getApplicationContext());
                    flashSleep = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_blink_speed_key), AppDefaultValues.getInstance().FLASH_SLEEP, getApplicationContext());
                    break;
                case TEST:
                    flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
                    flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;
                    break;
                default:
                    break;
            }
            // Each start command makes a new thread and overwrites the thread field, so onDestroy
            // can only interrupt the latest one.
            initBlink();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        // START_STICKY is returned even when the catch has already called stopSelf.
        return START_STICKY;
    }
    void initBlink() {
        thread = new BlinkThread();
        thread.start();
    }

    class BlinkThread extends Thread {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void run() {
            super.run();
            // With flashCount 5 and the default 200 ms on and off times, the loop lasts about 5 ×
            // (200 + 200) = 2000 ms.
            for (int i = 0; i < flashCount; i++) {
                try {
                    Log.e("loop ", "at " + i);
                    // For calls, a cleared thread field, an interrupted thread or a true call-off
                    // preference skips this cycle but does not end the loop, so the loop still
                    // counts up to flashCount.
                    if (!isCall)
                        startBlinkingFlash();
                    else if (thread == null || thread.isInterrupted() || Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_off_key), false, getApplicationContext()))
                        continue;
                    else
                        startBlinkingFlash();
                } catch (Exception e) {
                    // This thread has no looper, so the toast is shown from the main thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Camera2BlinkFlashService.this, "Camera is used by another app flash will not Blink", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // A failed cycle ends blinking and stops the service.
                    stopSelf();
                    return;
                }
            }
            // stopSelf without a start id stops the service even if a later start command began
            // another thread.
            stopSelf();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startBlinkingFlash() {
        CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            // Always drives the first listed camera id. An empty id list throws here, which ends
            // the loop through the catch below.
            String cameraId = camManager.getCameraIdList()[0];
            camManager.setTorchMode(cameraId, true);
            try {
                // An interrupt during the on period turns the torch off and skips the off wait. It
                // also restores the interrupt flag, so the call loop's isInterrupted check skips
                // later cycles.
                Thread.sleep(sharedPreferences.getInt("mypref_on_time", 200));
                camManager.setTorchMode(cameraId, false);
                try {
                    Thread.sleep(sharedPreferences.getInt("mypref_off_time", 200));
                } catch (InterruptedException ex) {
                    camManager.setTorchMode(cameraId, false);
                    Log.e("Interrupt 2", ex.toString());
                    Thread.currentThread().interrupt();
                    ex.printStackTrace();
                }
            } catch (InterruptedException e) {
                camManager.setTorchMode(cameraId, false);
                Log.e("Interrupt 1", e.toString());
                Thread.currentThread().interrupt();
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception", e.toString());
            // A torch that cannot be set, e.g. while another app holds the camera, ends the loop.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("On Destroy", "Destroy");
        // Only call blinking is interrupted. For other features the thread runs to the end of its
        // count after the service is destroyed.
        if (thread != null && isCall) {
            thread.interrupt();
            thread = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Works only as a started service, and binding returns no binder.
        return null;
    }
}
