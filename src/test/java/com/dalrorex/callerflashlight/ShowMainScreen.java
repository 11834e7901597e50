/*
 * Runs under Robolectric. It resolves the app's launcher activity from the package manager and
 * drives it through setup to a visible, resumed state. It then prints the title and walks the
 * content view tree depth-first. Switches and checkboxes print as [on ] or [off] with their text,
 * and other text views print their text with a (disabled) mark. Hidden branches are skipped.
 */
package com.dalrorex.callerflashlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the app from its launcher entry, as a home screen would,
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when the manifest declares no launcher entry, and
        // the next line then throws.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is checked before TextView because it is a TextView subclass; in the
        // other order, switches would print without their on/off state.
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println("[" + (button.isChecked() ? "on " : "off") + "] " + button.getText());
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
