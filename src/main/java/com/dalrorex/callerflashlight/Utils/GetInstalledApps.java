/*
 * Collects launchable apps on a background thread and hands the list back on the UI thread, where
 * it is stored on the GlobalApp application object before the listener gets it. Each entry holds
 * the package name, label, icon and a per-package boolean keyed by package name, the same key the
 * accessibility service checks before flashing for that app. The list leaves out this app and apps
 * with the system flag, sorted by label. The context must be an Activity whose application is
 * GlobalApp, because the result is stored through a cast.
 */
package com.dalrorex.callerflashlight.Utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.dalrorex.callerflashlight.GlobalApp;
import com.dalrorex.callerflashlight.customevent.OnApplicationLoadReceiver;
import com.dalrorex.callerflashlight.model.InstalledAppsData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GetInstalledApps extends AsyncTask<Void,Void,ArrayList<InstalledAppsData>> {
    Activity context;
    OnApplicationLoadReceiver listener;
    public GetInstalledApps(Activity context, OnApplicationLoadReceiver activity){
        this.context=context;
        this.listener = activity;
    }

    @Override
    protected ArrayList<InstalledAppsData> doInBackground(Void... params) {
       return  getInstalledApps(context);
    }

    @Override
    protected void onPostExecute(ArrayList<InstalledAppsData> installedAppsList) {
        super.onPostExecute(installedAppsList);
        // A null result is neither stored nor delivered.
        if (installedAppsList != null) {
            ((GlobalApp)context.getApplicationContext()).setInstalledAppsList(installedAppsList);
            listener.onApplicationLoad(installedAppsList);
        }
    }

    private ArrayList<InstalledAppsData> getInstalledApps(Activity context) {

        PackageManager pManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Asks for activities that answer MAIN with LAUNCHER, so only apps with a launcher entry
        // appear; an app with several launcher activities yields one entry per activity.
        List<ResolveInfo> allApps = pManager.queryIntentActivities(intent, 0);
        ArrayList<InstalledAppsData> installedAppsList=new ArrayList<>();
        for (ResolveInfo ri : allApps) {
            // Entries whose FLAG_SYSTEM bit is set are left out.
            if ((ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1 && (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1) {
                String packageName= ri.activityInfo.packageName;
                String appName = ri.loadLabel(context.getPackageManager()).toString();
                Drawable icon = ri.loadIcon(context.getPackageManager());
               // Default false: an app never switched on is shown as off.
               boolean initialValue= Shared.getInstance().getBooleanValueFromPreference(packageName,false,context);
               if(!packageName.equalsIgnoreCase(context.getPackageName())) {
                   installedAppsList.add(new InstalledAppsData(packageName, appName, icon, initialValue));
               }
            }
        }
        if (installedAppsList != null)
        {
            // Case-insensitive label order, so "camera" sorts before "Maps".
            Collections.sort(installedAppsList, new Comparator<InstalledAppsData>() {
                @Override
                public int compare(InstalledAppsData s1, InstalledAppsData s2) {
                    return s1.getAppName().compareToIgnoreCase(s2.getAppName());
                }
            });
        }
        return installedAppsList;
    }

}
