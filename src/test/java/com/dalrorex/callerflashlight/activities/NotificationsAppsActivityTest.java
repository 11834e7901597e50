/*
 * Tests the notification apps list against a package manager stocked with fake launcher apps. Each
 * install registers an activity with a label and application flags, plus a MAIN/LAUNCHER intent
 * filter. The system app is left out and the rest appear in the order alpha Chat, Zeta Mail. Each
 * switch reflects its stored preference, and a tap stores the new state under the package name.
 * Loading finishes asynchronously, so loadedList waits for the adapter and then lays the list out
 * so its rows exist as children.
 */
package com.dalrorex.callerflashlight.activities;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrorex.callerflashlight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsAppsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void installLauncherApp(String packageName, String label, int flags) {
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = packageManager.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        // The flags are OR-ed into the app's info, so passing FLAG_SYSTEM marks the app as a
        // system app.
        activity.applicationInfo.flags |= flags;
        packageManager.addOrUpdateActivity(activity);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(component, launcher);
    }

    private static ListView loadedList(NotificationsAppsActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.installedAppsList);
        // Waits up to 500 rounds of a 10 ms sleep plus a main looper idle, about five seconds, for
        // the loaded list to arrive.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        // A ListView creates its row views only on layout; without this, getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    @Test
    public void listsOtherUserLauncherAppsByNameWithTheirSwitchAndATapSavesIt() throws Exception {
        installLauncherApp("com.example.zeta", "Zeta Mail", 0);
        installLauncherApp("com.example.alpha", "alpha Chat", 0);
        installLauncherApp("com.example.system", "System Clock", ApplicationInfo.FLAG_SYSTEM);
        // Only zeta is opted in, so its switch starts checked and alpha's starts unchecked.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("com.example.zeta", true).commit();

        ListView list = loadedList(Robolectric.buildActivity(NotificationsAppsActivity.class).setup().get());

        // Two rows, because the FLAG_SYSTEM app is left out.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("alpha Chat", ((TextView) list.getChildAt(0).findViewById(R.id.appName)).getText().toString());
        assertEquals("Zeta Mail", ((TextView) list.getChildAt(1).findViewById(R.id.appName)).getText().toString());
        SwitchCompat alpha = (SwitchCompat) list.getChildAt(0).findViewById(R.id.switchFlashEnable);
        assertFalse(alpha.isChecked());
        assertTrue(((SwitchCompat) list.getChildAt(1).findViewById(R.id.switchFlashEnable)).isChecked());

        // The tap checks alpha's switch, and the activity stores true under com.example.alpha.
        alpha.performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("com.example.alpha", false));
    }
}
