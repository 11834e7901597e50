/*
 * Launches MainActivity under Robolectric against two stores: the default preferences and the
 * FlashOnCall file. The tests then check what the screen shows, what it stores and which services
 * and activities it starts. Helpers read resource keys, switches, text, colors and the resource id
 * an ImageView's drawable was created from. The tests cover first-launch defaults, switch taps,
 * the screen-off confirmation, the time pickers, the call, SMS and battery dialogs, navigation to
 * other screens, and a torch blink recorded by the TorchCamera shadow. Robolectric gives each test
 * a fresh application, so preferences start empty.
 */
package com.dalrorex.callerflashlight.activities;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.TorchCamera;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Switches and counts live here under resource-string keys.
     */
    private final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Times and blink durations live in this separate FlashOnCall file under literal keys.
     */
    private final SharedPreferences flashOnCall = app.getSharedPreferences("FlashOnCall", 0);

    private MainActivity launch() {
        // setup runs create, start and resume, so the views already reflect the stored preferences
        // when the test reads them.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String key(int id) {
        return app.getString(id);
    }

    private static SwitchCompat switchOf(MainActivity activity, int id) {
        return (SwitchCompat) activity.findViewById(id);
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }

    private int color(int id) {
        return app.getResources().getColor(id);
    }

    private static int image(MainActivity activity, int id) {
        // Compares by the resource id the drawable was loaded from, because drawables are not
        // compared by value.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithStoredStatesAndTurnsPowerOnOnFirstLaunch() {
        // Only the SMS, silent, timer and battery values are stored. The other asserts show the
        // defaults: call, normal and vibrate on, screen-off off.
        settings.edit().putBoolean(key(R.string.pref_sms_key), false).putBoolean(key(R.string.pref_silent_key), true)
                .putBoolean(key(R.string.pref_timer_switch_key), true).putInt(key(R.string.pref_battery_percent), 40).commit();
        // Stored time strings are shown as they are, even when the end is earlier than the start.
        flashOnCall.edit().putString("TIME_FROM", "3:05 PM").putString("TIME_TO", "6:30 AM").commit();
        MainActivity activity = launch();

        assertTrue(switchOf(activity, R.id.call_alerts).isChecked());
        assertFalse(switchOf(activity, R.id.switch_sms).isChecked());
        // A feature that is switched off also disables its settings row and shows the white
        // envelope icon.
        assertFalse(activity.findViewById(R.id.sms_setting_layout).isEnabled());
        assertEquals(R.drawable.ic_email__white24dp, image(activity, R.id.imageView_sms));
        assertTrue(switchOf(activity, R.id.switch_normal).isChecked());
        assertTrue(switchOf(activity, R.id.switch_vibrate).isChecked());
        assertTrue(switchOf(activity, R.id.switch_silent).isChecked());
        assertFalse(switchOf(activity, R.id.switch_screen_off).isChecked());
        assertTrue(switchOf(activity, R.id.timerswitch).isChecked());
        assertEquals("40 %", text(activity.findViewById(R.id.batteryPercentCount)));
        assertEquals("3:05 PM", text(activity.findViewById(R.id.starttimetextview)));
        assertEquals("6:30 AM", text(activity.findViewById(R.id.endtimetextview)));
        // No first-time flag was stored, so this launch counts as the first one and turns power
        // on.
        assertTrue(settings.getBoolean(key(R.string.pref_power_key), false));
    }

    @Test
    public void laterLaunchesLeaveThePowerSettingAlone() {
        // With the first-time flag already set, launching must not overwrite the stored
        // power=false.
        settings.edit().putBoolean(key(R.string.pref_first_time_key), true).putBoolean(key(R.string.pref_power_key), false).commit();
        launch();
        assertFalse(settings.getBoolean(key(R.string.pref_power_key), true));
    }

    @Test
    public void switchTapsSaveTheirKeyAndRestyleTheirRow() {
        MainActivity activity = launch();

        // Call alerts default to on, so one tap turns them off, disables the row and greys the
        // label.
        switchOf(activity, R.id.call_alerts).performClick();
        assertFalse(settings.getBoolean(key(R.string.pref_call_mode_key), true));
        assertFalse(activity.findViewById(R.id.call_setting_layout).isEnabled());
        assertEquals(color(R.color.text_disable_color), ((TextView) activity.findViewById(R.id.call_alerts_text)).getCurrentTextColor());
        assertEquals(R.drawable.ic_call_white_24dp, image(activity, R.id.imageView_call));

        // Silent starts off in a fresh store, so the tap turns it on, with white text and the
        // accent icon.
        switchOf(activity, R.id.switch_silent).performClick();
        assertTrue(settings.getBoolean(key(R.string.pref_silent_key), false));
        assertEquals(color(R.color.white), ((TextView) activity.findViewById(R.id.silent_txt)).getCurrentTextColor());
        assertEquals(R.drawable.silent_accent, image(activity, R.id.silent_image));

        // The start and end time rows stay disabled until the timer switch is on.
        assertFalse(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        switchOf(activity, R.id.timerswitch).performClick();
        assertTrue(settings.getBoolean(key(R.string.pref_timer_switch_key), false));
        assertTrue(activity.findViewById(R.id.flashstartTimingSetting).isEnabled());
        assertTrue(activity.findViewById(R.id.flashENDTimingSetting).isEnabled());
    }

    @Test
    public void screenOffSwitchConfirmsBeforeSavingAndCancelUnchecksIt() {
        MainActivity activity = launch();
        SwitchCompat screenOff = switchOf(activity, R.id.switch_screen_off);
        // The screen-off key is written only after the dialog's save button is pressed.
        String key = key(R.string.SCREEN_OFF_ON);

        screenOff.performClick();
        // The first tap only opens the confirmation dialog; nothing is stored yet.
        assertFalse(settings.contains(key));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.save_locked).performClick();
        assertTrue(settings.getBoolean(key, false));
        assertFalse(dialog.isShowing());

        // Turning the switch off needs no confirmation and stores false at once.
        screenOff.performClick();
        assertFalse(settings.getBoolean(key, true));

        // The cancel button unchecks the switch without writing, so the stored false stays.
        screenOff.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.locked_cancel).performClick();
        assertFalse(screenOff.isChecked());
        assertFalse(settings.getBoolean(key, true));

        screenOff.performClick();
        // Cancelling the dialog itself, not through its button, must uncheck as well. The idle
        // call runs the cancel callback that the dialog posts to the looper.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(getMainLooper()).idle();
        assertFalse(screenOff.isChecked());
    }

    private void pickShownTime(MainActivity activity) {
        // The picker is a fragment shown through the fragment manager. The looper must run before
        // the lookup by tag, and again after OK so the result reaches the activity.
        shadowOf(getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) activity.getFragmentManager().findFragmentByTag("Timepickerdialog");
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void pickedStartAndEndTimesAreStoredAndShown() {
        settings.edit().putBoolean(key(R.string.pref_timer_switch_key), true).commit();
        // Each picker opens at the stored hour and minute, so OK returns them: 15:05 becomes 3:05
        // PM and 9:30 becomes 9:30 AM. The end hour is read from TIME_TO_hours and its minute from
        // TIME_TOminute.
        flashOnCall.edit().putInt("TIME_FROMhour", 15).putInt("TIME_FROMminute", 5)
                .putInt("TIME_TO_hours", 9).putInt("TIME_TOminute", 30).commit();
        MainActivity activity = launch();

        activity.findViewById(R.id.flashstartTimingSetting).performClick();
        pickShownTime(activity);
        assertEquals("3:05 PM", flashOnCall.getString("TIME_FROM", null));
        assertEquals("3:05 PM", text(activity.findViewById(R.id.starttimetextview)));

        activity.findViewById(R.id.flashENDTimingSetting).performClick();
        pickShownTime(activity);
        assertEquals("9:30 AM", flashOnCall.getString("TIME_TO", null));
        assertEquals("9:30 AM", text(activity.findViewById(R.id.endtimetextview)));

        // A second pick with unchanged stored values stores the same 3:05 PM string again.
        activity.findViewById(R.id.flashstartTimingSetting).performClick();
        pickShownTime(activity);
        assertEquals("3:05 PM", flashOnCall.getString("TIME_FROM", null));

        // Checks the 12-hour edges: hour 0 with minute 5 gives 12:05 AM, and hour 12 with minute
        // 30 gives 12:30 PM.
        flashOnCall.edit().putInt("TIME_FROMhour", 0).putInt("TIME_TO_hours", 12).commit();
        activity.findViewById(R.id.flashstartTimingSetting).performClick();
        pickShownTime(activity);
        assertEquals("12:05 AM", flashOnCall.getString("TIME_FROM", null));
        activity.findViewById(R.id.flashENDTimingSetting).performClick();
        pickShownTime(activity);
        assertEquals("12:30 PM", text(activity.findViewById(R.id.endtimetextview)));
    }

    private void assertBlinkServiceStarted(String feature) {
        // Takes the oldest started service not yet read, so each call consumes one entry.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(Camera2BlinkFlashService.class.getName(), service.getComponent().getClassName());
        assertEquals(feature, service.getStringExtra(key(R.string.feature_type)));
    }

    @Test
    public void callSettingsDialogStoresTimesAndTestsWithPermission() {
        MainActivity activity = launch();
        activity.findViewById(R.id.call_setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((SeekBar) dialog.findViewById(R.id.flash_on_time_seekbar)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.flash_off_time_seekbar)).setProgress(4);
        // Progress 0 stores 50 and progress 4 stores 400. Each label shows the same number
        // followed by ms.
        assertEquals(50, flashOnCall.getInt("mypref_on_time", 0));
        assertEquals(400, flashOnCall.getInt("mypref_off_time", 0));
        assertEquals("50 ms", text(dialog.findViewById(R.id.flash_on_time_ms)));
        assertEquals("400 ms", text(dialog.findViewById(R.id.flash_off_time_num)));

        // Without RECEIVE_SMS the call test button starts nothing. After it is granted, the same
        // button starts the blink service with feature TEST.
        dialog.findViewById(R.id.test_dialoug).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        dialog.findViewById(R.id.test_dialoug).performClick();
        assertBlinkServiceStarted("TEST");
    }

    @Test
    public void smsSettingsDialogStoresTimesAndCountAndTests() {
        // The SMS permission is granted before launch so the SMS test button can start the
        // service.
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        MainActivity activity = launch();
        activity.findViewById(R.id.sms_setting_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();

        ((SeekBar) dialog.findViewById(R.id.sms_on_time_seekbar)).setProgress(3);
        ((SeekBar) dialog.findViewById(R.id.sms_off_time_seekbar)).setProgress(0);
        ((SeekBar) dialog.findViewById(R.id.flash_times_sms_seekbr)).setProgress(5);
        // Progress 3 stores 300 and progress 0 stores 50, the same floor as in the call dialog.
        assertEquals(300, flashOnCall.getInt("mypref_sms_on_time", 0));
        assertEquals(50, flashOnCall.getInt("mypref_sms_off_time", 0));
        // The blink count goes to the default preferences under flash_per_sms_key, unlike the
        // durations in FlashOnCall.
        assertEquals(5, settings.getInt(key(R.string.flash_per_sms_key), 0));
        // The count label has no space between the number and Time(s).
        assertEquals("5Time(s)", text(dialog.findViewById(R.id.flashtimes_txtview)));

        dialog.findViewById(R.id.test_sms_dialoug).performClick();
        assertBlinkServiceStarted("SMS_TEST");
    }

    @Test
    public void batteryDialogStoresTheThresholdAndUpdatesBothLabels() {
        MainActivity activity = launch();
        activity.findViewById(R.id.battery_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With nothing stored, the dialog shows a 15 % threshold.
        assertEquals("15 %", text(dialog.findViewById(R.id.battery_threshdold_txt)));

        ((SeekBar) dialog.findViewById(R.id.battery_threshdold_seekbar)).setProgress(30);
        // One seek bar change stores the value and updates both the dialog label and the main
        // screen's battery row.
        assertEquals(30, settings.getInt(key(R.string.pref_battery_percent), 0));
        assertEquals("30 %", text(dialog.findViewById(R.id.battery_threshdold_txt)));
        assertEquals("30 %", text(activity.findViewById(R.id.batteryPercentCount)));
    }

    private void enableAccessibilityService() {
        // Writes the exact id that Shared.isAccessibilityEnabled looks for into the
        // colon-separated list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.dalrorex.callerflashlight/com.dalrorex.callerflashlight.accesibility.MyAccessibilityService");
    }

    @Test
    public void notificationAppsRowOpensTheListWhenTheServiceIsOn() {
        enableAccessibilityService();
        MainActivity activity = launch();
        activity.findViewById(R.id.notificationApps).performClick();
        assertEquals(NotificationsAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With the notification apps status stored as false, the row shows an alert instead of
        // opening the list.
        settings.edit().putBoolean(key(R.string.pref_notification_apps_status), false).commit();
        activity.findViewById(R.id.notificationApps).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Enable Notification First", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void notificationAppsRowAsksToEnableTheServiceThenOpensOnReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.notificationApps).performClick();
        // Without the service enabled, the row sends the user to the system accessibility
        // settings.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // Resuming before the service is enabled starts nothing. Once it is enabled, the next
        // resume opens the list on its own.
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
        enableAccessibilityService();
        controller.pause().resume();
        assertEquals(NotificationsAppsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void flashTimingRowOpensTheScheduleScreen() {
        MainActivity activity = launch();
        activity.findViewById(R.id.flashTimingSetting).performClick();
        assertEquals(TimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = TorchCamera.class)
    public void callFlashTestBlinksTheCameraTorch() {
        TorchCamera.flashModes.clear();
        // Calls callFlashTest directly with a null view instead of through a click; TorchCamera
        // records every flash mode set.
        launch().callFlashTest(null);
        String[] blink = {"torch", "off"};
        // Twelve recorded modes make six torch/off pairs, checked pair by pair in order.
        assertEquals(12, TorchCamera.flashModes.size());
        for (int i = 0; i < 12; i += 2) {
            assertEquals(Arrays.asList(blink), TorchCamera.flashModes.subList(i, i + 2));
        }
    }
}
