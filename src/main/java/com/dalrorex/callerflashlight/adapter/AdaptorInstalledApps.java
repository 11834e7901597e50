/*
 * Shows each installed-app record as a row with its icon, its name and a switch whose checked
 * state is read from a boolean preference keyed by the app's package name. Rows are recycled
 * through a ViewHolder kept in the view's tag. Switch clicks go to the listener the caller
 * supplies, and the row position is stored on the switch as its tag so the listener can tell which
 * entry was toggled. update swaps in a new list and asks the list view to redraw.
 */
package com.dalrorex.callerflashlight.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.Shared;
import com.dalrorex.callerflashlight.model.InstalledAppsData;

import java.util.ArrayList;

public class AdaptorInstalledApps extends BaseAdapter {
    Context context;
    ArrayList<InstalledAppsData> installedAppsList;
    View.OnClickListener onClickListener;


    /**
     * The list is kept by reference. Later changes to it show on screen only after
     * notifyDataSetChanged, for example through update.
     */
    public AdaptorInstalledApps(Context context, ArrayList<InstalledAppsData> notificationAppsList, View.OnClickListener
            onClickListener) {
        this.context = context;
        this.installedAppsList = notificationAppsList;
        this.onClickListener = onClickListener;
    }


    @Override
    public int getCount() {
        // The list must not be null. This count decides how many positions getView is asked to
        // fill.
        return installedAppsList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        // A null view means there is no recycled row, so a new row is inflated and its child views
        // are looked up once and cached in the tag.
        if (view == null) {
            //usually call once time
            view = inflater.inflate(R.layout.row_installed_apps, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            //usally call from second row
            holder = (ViewHolder) view.getTag();
        }


        holder.appIcon.setImageDrawable(installedAppsList.get(i).getAppIcon());
        holder.appName.setText(installedAppsList.get(i).getAppName());

        // The default is false, so an app with no saved value shows its switch off. The key is the
        // package name, so two entries with the same package share one switch state.
        holder.switchFlashEnable.setChecked(Shared.getInstance()
                .getBooleanValueFromPreference(installedAppsList.get(i).getPackageName(), false, context));
        holder.switchFlashEnable.setOnClickListener(onClickListener);
        // A recycled row still carries the tag of the position it showed before. Rewriting the tag
        // on every bind keeps the shared listener pointed at the row now shown; for example, a row
        // reused for position 7 gets Integer 7.
        holder.switchFlashEnable.setTag(Integer.valueOf(i));


        return view;
    }

    class ViewHolder {
        private ImageView appIcon;
        private SwitchCompat switchFlashEnable;
        private TextView appName;

        /**
         * Constructor which instantiates the private fields and assigns corresponding values.
         */
        ViewHolder(View view) {
            switchFlashEnable = (SwitchCompat) view.findViewById(R.id.switchFlashEnable);
            appIcon = (ImageView) view.findViewById(R.id.appIcon);
            appName = (TextView) view.findViewById(R.id.appName);
        }
    }


    /**
     * Replaces the list reference and triggers a redraw. From then on only the new list is read.
     */
    public void update(ArrayList<InstalledAppsData> notificationAppsList) {

        this.installedAppsList = notificationAppsList;
        notifyDataSetChanged();
    }

}
