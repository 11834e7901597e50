package com.dalrorex.callerflashlight.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.GetInstalledApps;
import com.dalrorex.callerflashlight.Utils.Shared;
import com.dalrorex.callerflashlight.adapter.AdaptorInstalledApps;
import com.dalrorex.callerflashlight.customevent.OnApplicationLoadReceiver;
import com.dalrorex.callerflashlight.model.InstalledAppsData;

import java.util.ArrayList;

/**
 * Lists the launcher apps, each with a switch that turns notification flashing on or off for it.
 */
public class NotificationsAppsActivity extends AppCompatActivity implements OnApplicationLoadReceiver, View.OnClickListener {
    private ListView listView;
    private ArrayList<InstalledAppsData> installedAppsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_apps_layout);
        listView = (ListView) findViewById(R.id.installedAppsList);
        new GetInstalledApps(this, this).execute();
    }

    @Override
    public void onApplicationLoad(ArrayList<InstalledAppsData> list) {
        installedAppsList = list;
        listView.setAdapter(new AdaptorInstalledApps(this, installedAppsList, this));
    }

    /**
     * A row's switch: its tag is the row position, whose package name is the preference key.
     */
    @Override
    public void onClick(View v) {
        InstalledAppsData app = installedAppsList.get((Integer) v.getTag());
        Shared.getInstance().saveBooleanToPreferences(app.getPackageName(), ((SwitchCompat) v).isChecked(), this);
    }
}
