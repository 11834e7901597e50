/*
 * Drives MyAccessibilityService directly with synthetic notification-state events and checks which
 * events start the blink service. Before each test, setup posts a sticky battery broadcast, grants
 * the camera permission, opts three packages in through the default preferences and connects the
 * service. Each notify call then builds one event with a package name and optional parcelable
 * data. Started services are read from the application shadow, so null means nothing was started.
 */
package com.dalrorex.callerflashlight.accesibility;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.view.accessibility.AccessibilityEvent;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccessibilityServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MyAccessibilityService service;

    @Before
    public void switchOn() {
        // A sticky broadcast stays available, so any later read of the battery state sees level
        // 80.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The two system packages are opted in as well. This lets the ignore test show they are
        // filtered by package, not by a missing opt-in.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.example.chat", true).putBoolean("android", true).putBoolean("com.android.systemui", true).commit();
        service = Robolectric.setupService(MyAccessibilityService.class);
        service.onServiceConnected();
    }

    private void notify(String packageName, Object data) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName(packageName);
        // The data is passed as given; null models an event that carries no notification.
        event.setParcelableData((android.os.Parcelable) data);
        service.onAccessibilityEvent(event);
    }

    @Test
    public void notificationOfAnOptedInAppStartsTheBlinkService() {
        notify("com.example.chat", new Notification());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Camera2BlinkFlashService.class.getName(), started.getComponent().getClassName());
        assertEquals("NOTIFICATION", started.getStringExtra(app.getString(R.string.feature_type)));
    }

    @Test
    public void quietHoursHoldNotificationsBackOnlyWithinTheirRange() {
        // The range 12:00 AM to 11:59 PM covers almost the whole day, so the notification falls
        // inside it and no service starts.
        app.getSharedPreferences("FlashOnCall", 0).edit().putString("TIME_FROM", "12:00 AM").putString("TIME_TO", "11:59 PM").commit();
        notify("com.example.chat", new Notification());
        assertNull(shadowOf(app).getNextStartedService());

        // Picks the half of the day the clock is not in, so the range excludes now. Before noon
        // the range is 12:00 PM to 11:59 PM; in the afternoon it is 12:00 AM to 11:59 AM.
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        app.getSharedPreferences("FlashOnCall", 0).edit().putString("TIME_FROM", morning ? "12:00 PM" : "12:00 AM")
                .putString("TIME_TO", morning ? "11:59 PM" : "11:59 AM").commit();
        notify("com.example.chat", new Notification());
        assertEquals("NOTIFICATION", shadowOf(app).getNextStartedService().getStringExtra(app.getString(R.string.feature_type)));
    }

    @Test
    public void ignoresSystemPackagesAppsNotOptedInAndEventsWithoutANotification() {
        // Each event is excluded for a different reason. Two are system packages although opted
        // in, one package was never opted in, and the opted-in one carries no data.
        notify("android", new Notification());
        notify("com.android.systemui", new Notification());
        notify("com.example.other", new Notification());
        notify("com.example.chat", null);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
