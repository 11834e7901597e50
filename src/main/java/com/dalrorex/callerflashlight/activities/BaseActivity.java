package com.dalrorex.callerflashlight.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;

import com.dalrorex.callerflashlight.Utils.Shared;
import com.dalrorex.callerflashlight.accesibility.MyAccessibilityService;

/**
 * Base of the main screen: its context, the id under which Settings lists the accessibility
 * service once it is switched on (PACKAGE_NAME + "/" + ACCESSIBILITY_NAME), and permission checks.
 */
public class BaseActivity extends AppCompatActivity {
    protected final String PACKAGE_NAME = "com.dalrorex.callerflashlight";
    protected final String ACCESSIBILITY_NAME = MyAccessibilityService.class.getName();
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    public Context getContext() {
        return context;
    }

    public boolean hasPermissionsGranted(String[] permissions) {
        return Shared.getInstance().hasPermissionsGranted(permissions, this);
    }

    /**
     * Opens the system's accessibility settings, where the user switches the service on.
     */
    public void checkAccessibility() {
        startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
    }
}
