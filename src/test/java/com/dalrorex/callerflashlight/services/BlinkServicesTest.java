/*
 * Robolectric tests for the two blink services. Camera2BlinkFlashService switches a camera2 torch,
 * and CameraBlinkFlashServices drives the legacy Camera through the TorchCamera shadow. @Before
 * adds camera "0", records every torch change, keeps each on and off phase short, and sets 4
 * flashes per SMS and 2 per call. start() launches a service with the intent that Shared builds.
 * Each test then joins the service's thread or polls until the service stops itself, and compares
 * the recorded sequence of torch states.
 */
package com.dalrorex.callerflashlight.services;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.preference.PreferenceManager;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.TorchCamera;
import com.dalrorex.callerflashlight.Utils.Shared;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BlinkServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because entries are added as the service, running on its own thread, switches
     * the torch while the test reads the list.
     */
    private final List<Boolean> torch = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void camera() {
        CameraManager cameras = app.getSystemService(CameraManager.class);
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameras.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        // On and off times of 1 for both calls and SMS keep each blink phase short, so the tests
        // finish quickly.
        app.getSharedPreferences("FlashOnCall", 0).edit().putInt("mypref_on_time", 1).putInt("mypref_off_time", 1)
                .putInt("mypref_sms_on_time", 1).putInt("mypref_sms_off_time", 1).commit();
        // These counts explain the expected sequences: 4 on/off pairs for "SMS" and 2 pairs for
        // "CALL".
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(app.getString(R.string.flash_per_sms_key), 4).putInt(app.getString(R.string.pref_flash_amount_key), 2).commit();
    }

    private void callOff(boolean off) {
        // Writes the flag through Shared, the same way the receivers do; true means the call has
        // been answered.
        Shared.getInstance().saveBooleanToPreferences(app.getString(R.string.pref_call_off_key), off, app);
    }

    /** Starts the service with the intent Shared builds, as the receivers do. */
    private <T extends Service> T start(Class<T> service, String feature) {
        // The intent is taken from getNextStartedService, and the service is then built and run by
        // hand with create() and startCommand(flags 0, startId 1).
        Shared.getInstance().startFlashBlinkService(feature, app, service.getSimpleName());
        Intent intent = shadowOf(app).getNextStartedService();
        return Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
    }

    private static void awaitStop(Service service) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each time
        // so a stop posted there can run; the assert fails if the service never stops itself.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void camera2ServiceBlinksTheTorchFlashCountTimesThenStops() throws Exception {
        Camera2BlinkFlashService service = start(Camera2BlinkFlashService.class, "SMS");
        // Waits at most 5 seconds for the blink thread to finish before checking that the service
        // stopped and reading the torch states.
        service.thread.join(5000);
        awaitStop(service);
        // Four flashes give eight changes, alternating on and off.
        assertEquals(Arrays.asList(true, false, true, false, true, false, true, false), torch);
    }

    @Test
    public void camera2ServiceSkipsACallOnceCallOffIsSet() throws Exception {
        callOff(false);
        Camera2BlinkFlashService ringing = start(Camera2BlinkFlashService.class, "CALL");
        ringing.thread.join(5000);
        // With call-off false, a "CALL" start blinks the torch twice.
        assertEquals(Arrays.asList(true, false, true, false), torch);

        torch.clear();
        callOff(true);
        Camera2BlinkFlashService answered = start(Camera2BlinkFlashService.class, "CALL");
        answered.thread.join(5000);
        // With call-off already true, a new "CALL" start switches the torch not once and the
        // service stops itself.
        awaitStop(answered);
        assertTrue(torch.isEmpty());
    }

    @Test
    @Config(shadows = TorchCamera.class)
    public void legacyServiceBlinksTheCameraTorchAndStopsAtCallOff() throws Exception {
        // flashModes is static, so it is cleared before each run to keep earlier modes out of the
        // comparison.
        TorchCamera.flashModes.clear();
        awaitStop(start(CameraBlinkFlashServices.class, "SMS"));
        assertEquals(Arrays.asList("torch", "off", "torch", "off", "torch", "off", "torch", "off"), TorchCamera.flashModes);

        TorchCamera.flashModes.clear();
        callOff(true);
        awaitStop(start(CameraBlinkFlashServices.class, "CALL"));
        assertTrue(TorchCamera.flashModes.isEmpty());
    }

    @Test
    @Config(shadows = TorchCamera.class)
    public void legacyServiceReleasesTheCameraWhenTheTorchFails() throws Exception {
        // failing is static, so it is reset in finally; otherwise later tests that use TorchCamera
        // would also see torch failures.
        TorchCamera.failing = true;
        CameraBlinkFlashServices service = start(CameraBlinkFlashServices.class, "SMS");
        try {
            awaitStop(service);
        } finally {
            TorchCamera.failing = false;
        }
        // mCamera is private, so it is read by reflection; the shadow shows release() was called
        // even though switching on the torch failed.
        Camera camera = ReflectionHelpers.getField(service, "mCamera");
        assertTrue(shadowOf(camera).isReleased());
    }
}
