/*
 * Main settings screen for flash alerts: it restores saved switches and timings when created,
 * shows them, and writes each change straight back to storage. Two stores are used: the private
 * "FlashOnCall" preferences hold the quiet-hours times and the call and SMS on/off durations,
 * while the Shared helper's preferences hold the switch states, battery threshold and flashes per
 * SMS. Switch changes arrive in onCheckedChanged and row taps in onClick, and each case of both
 * first calls GlobalApp.showFullAdGoogle. A tap either opens the time picker, whose answer returns
 * through onTimeSet, or opens a call, SMS or battery dialog, or the notification-apps screen. The
 * fromTooTime field, set in onClick before the picker opens, tells onTimeSet whether the start or
 * end time is being written.
 */
package com.dalrorex.callerflashlight.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalrorex.callerflashlight.GlobalApp;
import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.Utils.AppDefaultValues;
import com.dalrorex.callerflashlight.Utils.Feature;
import com.dalrorex.callerflashlight.Utils.Shared;
import com.dalrorex.callerflashlight.adapter.DateTimeListAdapter;
import com.dalrorex.callerflashlight.customevent.ResponseApi;
import com.dalrorex.callerflashlight.database.DBHandler;
import com.dalrorex.callerflashlight.model.DateTimeModel;
import com.dalrorex.callerflashlight.services.Camera2BlinkFlashService;
import com.dalrorex.callerflashlight.services.CameraBlinkFlashServices;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;

/**
 * The activity is its own listener for the time picker, for every switch and for every tapped row,
 * so onCheckedChanged and onClick sort events by view id; it also serves as the ResponseApi
 * callback, whose three methods are empty.
 */
public class MainActivity extends BaseActivity implements TimePickerDialog.OnTimeSetListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener, ResponseApi {
    /**
     * isAccessibilityEnable caches the check from the last onResume. isLayoutClick records that
     * the notification-apps row was tapped while the service was off, so onResume can finish that
     * navigation once the user comes back with it on.
     */
    boolean isAccessibilityEnable, isLayoutClick;
    DateTimeListAdapter dateTimeListAdapter;
    private SharedPreferences sharedPreferences;
    ViewHolder mHolder;
    /**
     * drawable and packageName are read only by onCreateDialog, as the ad image and as the store
     * id opened when that image is tapped.
     */
    Drawable drawable;
    String packageName;
    private AdView adView;
    boolean adimage_loaded = false;
    public String urlSingleAd = "http://promo.example/android_promo/json/getbigadv.php?takemyapp=0";
    private WebView mWebview;
    /**
     * onCreateDialog returns one of these two, picked by singleGrid rather than by dialog id.
     */
    private Dialog dialogGridAds, dialogSingleAd;
    private boolean singleGrid;
    /**
     * Last formatted "h:mm AM/PM" labels built by onTimeSet; the same strings are saved under
     * TIME_FROM and TIME_TO.
     */
    private String timeFromString;
    private String timeToString;
    private ArrayList<DateTimeModel> arrayList;
    private final int CATEGORY_ID = 0;
    /**
     * Editor over the "FlashOnCall" store, first made in initializingComponents and replaced on
     * each onTimeSet call; the seek bar listeners in the call and SMS dialogs reuse whichever
     * editor is current and commit through it.
     */
    private SharedPreferences.Editor prefEditor;
    private DBHandler dbHandler;
    /**
     * cam, params and isLighOn are shared by FlashThread and flipFlash; cam is non-null only while
     * a FlashThread run is in progress.
     */
    private Camera cam = null;
    private boolean isLighOn;
    private Camera.Parameters params;
    /**
     * Blink count and per-step delay in milliseconds, filled by callFlashTest just before it runs
     * FlashThread.
     */
    private int flashCount;
    private int flashSleep;
    Runnable updateRunnable;
    /**
     * Created during field initialization, so it posts to the looper of the thread that builds the
     * activity.
     */
    private final Handler myHandler = new Handler();
    /**
     * onTimeSet raises TF on every call and TT on each end-time pick, then clears all four as soon
     * as TF and TT are both set.
     */
    private boolean TF = false, TT = false, DF = false, DT = false;
    /**
     * true while the start time is being picked, false for the end time; onClick sets it and both
     * setTimePicker and onTimeSet read it.
     */
    private boolean fromTooTime;
    InterstitialAd mInterstitialAd;

    /**
     * Receives the time from the picker opened by setTimePicker and saves it under the start or
     * end keys chosen by fromTooTime, both as a display label and as separate hour and minute,
     * then shows the label. The seconds argument is not used.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Raised before either branch, so it is already true by the time the end-time branch
        // checks both flags.
        TF = true;
        if (fromTooTime) {
            // The minute is zero-padded for display, so 7 becomes "07".
            String sMinute = minute < 10 ? "0" + minute : "" + minute;
            // Shown in 12-hour form, where noon is 12 PM and midnight 12 AM
            int iHour = (hourOfDay + 11) % 12 + 1;
            if (hourOfDay >= 12) {
                // For example, hourOfDay 15 with minute 5 gives iHour 3 and "3:05 PM". The stored
                // hour is hourOfDay, which the picker takes back.
                timeFromString = iHour + ":" + sMinute + " PM";
                // These key names must match the ones setTimePicker reads to preset the picker and
                // the TIME_FROM key initializingComponents reads to restore the label; apply()
                // writes in the background, so the label update below does not wait for storage.
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.putInt("TIME_FROMhour", hourOfDay);
                prefEditor.putInt("TIME_FROMminute", minute);
                prefEditor.apply();
                mHolder.starttimetextview.setText(timeFromString);
            } else {
                timeFromString = iHour + ":" + sMinute + " AM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.putInt("TIME_FROMhour", hourOfDay);
                prefEditor.putInt("TIME_FROMminute", minute);
                prefEditor.apply();
                mHolder.starttimetextview.setText(timeFromString);
            }
            if (TF && TT) {
                TF = false;
                TT = false;
                DF = false;
                DT = false;
            }
        }
        // The end-time branch; it cannot run together with the start branch, because fromTooTime
        // is not changed inside this method.
        if (!fromTooTime) {
            String sMinute = minute < 10 ? "0" + minute : "" + minute;
            int iHour = (hourOfDay + 11) % 12 + 1;
            // Same conversion for the end time: hourOfDay 22 with minute 30 gives "10:30 PM" and a
            // stored hour of 22.
            if (hourOfDay >= 12) {
                timeToString = iHour + ":" + sMinute + " PM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.putInt("TIME_TO_hours", hourOfDay);
                prefEditor.putInt("TIME_TOminute", minute);
                prefEditor.apply();
                mHolder.endtimetextview.setText(timeToString);
            } else {
                timeToString = iHour + ":" + sMinute + " AM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.putInt("TIME_TO_hours", hourOfDay);
                prefEditor.putInt("TIME_TOminute", minute);
                prefEditor.apply();
                mHolder.endtimetextview.setText(timeToString);
            }
            // Since TF was set at the top, an end-time pick always leaves all four flags cleared
            // when the method returns.
            TT = true;
            if (TF && TT) {
                TF = false;
                TT = false;
                DF = false;
                DT = false;
            }
        }
    }

    /**
     * Order matters here: the layout must be set before ViewHolder looks up its views, and
     * initializingComponents reads mHolder, so both come after setContentView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        mHolder = new ViewHolder();
        // Only the notification-apps row is wired here; the other rows and switches get their
        // listeners at the end of initializingComponents.
        mHolder.tvNotificationApps.setOnClickListener(this);
        initializingComponents();

        // Sets up the global image loader on every creation of this screen: memory and disk
        // caching, a 500 ms fade-in, exact scaling, three loader threads below normal priority,
        // and a disk cache under the app cache folder limited to 100 files and 100 * 1024 * 1024
        // bytes, that is 100 MiB.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new FadeInBitmapDisplayer(500))
                        .build())
                .memoryCache(new WeakMemoryCache())
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getCacheDirectory(this)))
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .discCacheSize(100 * 1024 * 1024)
                .discCacheExtraOptions(480, 800, null)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .imageDecoder(new BaseImageDecoder(true))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()
                .build());

        // The ad unit id has to be set before requestNewInterstitial calls loadAd.
        mInterstitialAd = new InterstitialAd(this);
        // set the ad unit ID
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.inters_adid));
        requestNewInterstitial();

        dbHandler = new DBHandler(this);


        // ICE_CREAM_SANDWICH is API level 14, so the other-apps row is hidden on level 14 and
        // below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mHolder.otherapps_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Re-checks the accessibility service every time the screen returns, since the user may just
     * have switched it on in system settings after checkAccessibility sent them there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isAccessibilityEnable = Shared.getInstance().isAccessibilityEnabled(getContext(), PACKAGE_NAME + "/" + ACCESSIBILITY_NAME);
        if (isAccessibilityEnable) {
            // Opens the notification-apps screen only if the row tap that sent the user away is
            // still pending, then clears the flag so later resumes do not reopen it; while the
            // service stays off the flag is left set and the next resume tries again.
            if (isLayoutClick)
                startNewActivity();

            isLayoutClick = false;
        }
    }

    /**
     * Reads every stored switch and mirrors it into checked state, text colours and icons, then
     * restores the two time labels and attaches the listeners. The listeners are attached only
     * after all setChecked calls, so restoring state does not fire onCheckedChanged, which would
     * show an ad, re-save each value and, for the screen-off switch, open its dialog.
     */
    private void initializingComponents() {
        sharedPreferences = getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();
        boolean isNotificationEnabled = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), false, getContext());
        // Defaults when a key is absent: normal, vibrate, SMS and call start on, while silent,
        // screen-off and the timer start off.
        boolean normalFlag = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_normal_mode_key), true, getContext());
        boolean vibrateFlag = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_vibrate_key), true, getContext());
        boolean silentFlag = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_silent_key), false, getContext());
        boolean smsModeFlag = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_sms_key), true, getContext());
        boolean calModeFlag = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_call_mode_key), true, getContext());
        boolean SCREEN_OFF_ON = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.SCREEN_OFF_ON), false, getContext());
        boolean timer_on_off = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_timer_switch_key), false, getContext());
        // The threshold is kept as a plain percentage, so a stored 20 is shown as "20 %";
        // AppDefaultValues supplies the value when none is stored.
        mHolder.batteryPercentCount.setText(String.valueOf(Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, getContext())) + " %");

        // When the timer is on, only the switch is checked here; when it is off, both time rows
        // are greyed out, made untappable and given the white timer icons, the same as the off
        // branch of the timerswitch case.
        if (timer_on_off) {
            mHolder.timerswitch.setChecked(true);
        } else {
            mHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.starttimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.endtimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.starttime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.endtime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.starttime.setEnabled(false);
            mHolder.endtime.setEnabled(false);
            mHolder.starttimer_img.setImageDrawable(null);
            mHolder.endtimer_img.setImageDrawable(null);
            mHolder.starttimer_img.setImageResource(R.drawable.starttimer_white);
            mHolder.endtimer_img.setImageResource(R.drawable.end_timer_white);
        }

        // Each block below has the same shape as its case in onCheckedChanged: checked colour,
        // white text and accent icon when on, and primary colour, disabled text and plain icon
        // when off.
        if (normalFlag) {
            mHolder.normalCB.setChecked(true);
            mHolder.normalCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.normal_txt.setTextColor(getResources().getColor(R.color.white));
            mHolder.normal_image.setImageDrawable(null);
            mHolder.normal_image.setImageResource(R.drawable.normal_accent);
        } else {
            mHolder.normalCB.setChecked(false);
            mHolder.normalCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.normal_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.normal_image.setImageDrawable(null);
            mHolder.normal_image.setImageResource(R.drawable.normal_disable);
        }

        if (vibrateFlag) {
            mHolder.vibrateCB.setChecked(true);
            mHolder.vibrateCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.white));
            mHolder.vibrate_image.setImageDrawable(null);
            mHolder.vibrate_image.setImageResource(R.drawable.vibrate_accent);
        } else {
            mHolder.vibrateCB.setChecked(false);
            mHolder.vibrateCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.vibrate_image.setImageDrawable(null);
            mHolder.vibrate_image.setImageResource(R.drawable.vibrate_white);
        }

        if (silentFlag) {
            mHolder.silentCB.setChecked(true);
            mHolder.silentCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.silent_txt.setTextColor(getResources().getColor(R.color.white));
            mHolder.silent_image.setImageDrawable(null);
            mHolder.silent_image.setImageResource(R.drawable.silent_accent);
        } else {
            mHolder.silentCB.setChecked(false);
            mHolder.silentCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.silent_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.silent_image.setImageDrawable(null);
            mHolder.silent_image.setImageResource(R.drawable.silent_disable);
        }

        if (smsModeFlag) {
            mHolder.smsCB.setChecked(true);
            mHolder.smsCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            // For SMS and call the settings row itself is also enabled or disabled, and a disabled
            // row ignores taps, so its dialog can only be opened while its switch is on.
            mHolder.sms_setting_layout.setEnabled(true);
            mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.white));
            mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.white));
            mHolder.imageView_sms.setImageDrawable(null);
            mHolder.imageView_sms.setImageResource(R.drawable.ic_email_black_24dp);
        } else {
            mHolder.smsCB.setChecked(false);
            mHolder.smsCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.sms_setting_layout.setEnabled(false);
            mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.imageView_sms.setImageDrawable(null);
            mHolder.imageView_sms.setImageResource(R.drawable.ic_email__white24dp);
        }

        if (calModeFlag) {
            mHolder.callCB.setChecked(true);
            mHolder.callCB.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.call_setting_layout.setEnabled(true);
            mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.white));
            mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.white));
            mHolder.imageView_call.setImageDrawable(null);
            mHolder.imageView_call.setImageResource(R.drawable.ic_call_black_24dp);
        } else {
            mHolder.callCB.setChecked(false);
            mHolder.callCB.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.call_setting_layout.setEnabled(false);
            mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.imageView_call.setImageDrawable(null);
            mHolder.imageView_call.setImageResource(R.drawable.ic_call_white_24dp);
        }

        if (SCREEN_OFF_ON) {
            mHolder.when_screen_off.setChecked(true);
            mHolder.when_screen_off.setTextColor(ContextCompat.getColor(getContext(), R.color.checkBox_text));
            mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.white));
            mHolder.image_when_screen_off.setImageDrawable(null);
            mHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_black_24dp);

        } else {
            mHolder.when_screen_off.setChecked(false);
            mHolder.when_screen_off.setTextColor(ContextCompat.getColor(getContext(), R.color.textColorPrimary));
            mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.text_disable_color));
            mHolder.image_when_screen_off.setImageDrawable(null);
            mHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_white_24dp);
        }

        // Attached last, after the restored states above, for the reason given at the top of this
        // method.
        mHolder.flashTimeSetLayout.setOnClickListener(this);
        mHolder.starttime.setOnClickListener(this);
        mHolder.endtime.setOnClickListener(this);
        mHolder.call_setting_layout.setOnClickListener(this);
        mHolder.sms_setting_layout.setOnClickListener(this);
        mHolder.battery_layout.setOnClickListener(this);
        mHolder.normalCB.setOnCheckedChangeListener(this);
        mHolder.vibrateCB.setOnCheckedChangeListener(this);
        mHolder.silentCB.setOnCheckedChangeListener(this);
        mHolder.smsCB.setOnCheckedChangeListener(this);
        mHolder.callCB.setOnCheckedChangeListener(this);
        mHolder.timerswitch.setOnCheckedChangeListener(this);
        mHolder.when_screen_off.setOnCheckedChangeListener(this);
        // Shows an empty label when no time has been picked yet.
        mHolder.starttimetextview.setText(sharedPreferences.getString("TIME_FROM", ""));
        mHolder.endtimetextview.setText(sharedPreferences.getString("TIME_TO", ""));

        // Runs on every start, but writes only on the first launch.
        defaultFlashBtnOn();
    }

    /**
     * First-run setup: the first-time key reads false while absent, so on the first launch the
     * power key is switched on and the first-time key is written true, which makes every later
     * call do nothing.
     */
    public void defaultFlashBtnOn() {
        boolean isFirstTime = Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_first_time_key), false, getContext());
        if (!isFirstTime) {
            Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_power_key), true, getContext());
            Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_first_time_key), true, getContext());
        }
    }

    /**
     * Dispatches by switch id; each case shows an ad, saves the new state and restyles its row. It
     * also fires when code calls setChecked after the listeners are attached, which the screen-off
     * dialog relies on to undo a cancelled choice.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            // The text colour is picked from isChecked and the row look from callCB.isChecked();
            // both agree, because the callback runs after the switch has changed state.
            case R.id.call_alerts:
                GlobalApp.showFullAdGoogle();
                mHolder.callCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_mode_key), isChecked, getContext());
                if (mHolder.callCB.isChecked()) {
                    mHolder.call_setting_layout.setEnabled(true);
                    mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.white));
                    mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.white));
                    mHolder.imageView_call.setImageDrawable(null);
                    mHolder.imageView_call.setImageResource(R.drawable.ic_call_black_24dp);
                } else {
                    mHolder.call_setting_layout.setEnabled(false);
                    mHolder.call_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.calltapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.imageView_call.setImageDrawable(null);
                    mHolder.imageView_call.setImageResource(R.drawable.ic_call_white_24dp);
                }
                break;
            case R.id.switch_sms:
                GlobalApp.showFullAdGoogle();
                mHolder.smsCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_sms_key), isChecked, getContext());
                if (mHolder.smsCB.isChecked()) {
                    mHolder.sms_setting_layout.setEnabled(true);
                    mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.white));
                    mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.white));
                    mHolder.imageView_sms.setImageDrawable(null);
                    mHolder.imageView_sms.setImageResource(R.drawable.ic_email_black_24dp);
                } else {
                    mHolder.sms_setting_layout.setEnabled(false);
                    mHolder.sms_alerts_text.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.smstapsettings.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.imageView_sms.setImageDrawable(null);
                    mHolder.imageView_sms.setImageResource(R.drawable.ic_email__white24dp);
                }
                break;
            case R.id.switch_normal:
                GlobalApp.showFullAdGoogle();
                mHolder.normalCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_normal_mode_key), isChecked, getContext());
                if (mHolder.normalCB.isChecked()) {
                    mHolder.normal_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.normal_image.setImageDrawable(null);
                    mHolder.normal_image.setImageResource(R.drawable.normal_accent);
                } else {
                    mHolder.normal_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.normal_image.setImageDrawable(null);
                    mHolder.normal_image.setImageResource(R.drawable.normal_disable);
                }
                break;
            case R.id.switch_vibrate:
                GlobalApp.showFullAdGoogle();
                mHolder.vibrateCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_vibrate_key), isChecked, getContext());
                if (mHolder.vibrateCB.isChecked()) {
                    mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.vibrate_image.setImageDrawable(null);
                    mHolder.vibrate_image.setImageResource(R.drawable.vibrate_accent);
                } else {
                    mHolder.vibrate_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.vibrate_image.setImageDrawable(null);
                    mHolder.vibrate_image.setImageResource(R.drawable.vibrate_white);
                }
                break;

            case R.id.switch_silent:
                GlobalApp.showFullAdGoogle();
                mHolder.silentCB.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_silent_key), isChecked, getContext());
                if (mHolder.silentCB.isChecked()) {
                    mHolder.silent_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.silent_image.setImageDrawable(null);
                    mHolder.silent_image.setImageResource(R.drawable.silent_accent);
                } else {
                    mHolder.silent_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.silent_image.setImageDrawable(null);
                    mHolder.silent_image.setImageResource(R.drawable.silent_disable);
                }
                break;


            case R.id.switch_screen_off:
                GlobalApp.showFullAdGoogle();
                // Turning the switch on does not save anything yet; the value waits for the
                // dialog's save or cancel button, and back or an outside tap unchecks it like
                // cancel. Turning it off saves at once.
                if (isChecked) {
                    mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.white));
                    mHolder.image_when_screen_off.setImageDrawable(null);
                    mHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_black_24dp);
                    // The dialog is built from whenlocked_dialoug, and its buttons are looked up
                    // through the dialog only after show(), once the dialog has installed its
                    // content.
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.whenlocked_dialoug, (ViewGroup) findViewById(R.id.locked_dialog_root_element));
                    dialogLayout.setMinimumWidth(100);
                    alertDialog.setView(dialogLayout);
                    alertDialog.show();
                    TextView cancel = (TextView) alertDialog.findViewById(R.id.locked_cancel);
                    TextView save_dialoug = (TextView) alertDialog.findViewById(R.id.save_locked);
                    // Save writes the captured isChecked, which is true in this branch; dismiss()
                    // does not trigger the cancel listener, so the switch stays on.
                    save_dialoug.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            alertDialog.dismiss();
                        }
                    });
                    // Back or a tap outside cancels the dialog; unchecking the switch re-enters
                    // onCheckedChanged with isChecked false, and that else branch saves false and
                    // greys the row out.
                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mHolder.when_screen_off.setChecked(false);
                        }
                    });
                    // Cancel first saves true, then setChecked(false) re-enters this method and
                    // the else branch overwrites the value with false, so the stored result is
                    // off; the re-entry also calls showFullAdGoogle again.
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                            mHolder.when_screen_off.setChecked(false);
                        }
                    });
                } else {
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.SCREEN_OFF_ON), isChecked, getContext());
                    mHolder.alert_when_screen_off.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.image_when_screen_off.setImageDrawable(null);
                    mHolder.image_when_screen_off.setImageResource(R.drawable.ic_error_white_24dp);
                }
                break;

            // Unlike the restore in initializingComponents, this case also sets the switch's own
            // text colour.
            case R.id.timerswitch:
                GlobalApp.showFullAdGoogle();
                mHolder.timerswitch.setTextColor(isChecked ? ContextCompat.getColor(getContext(), R.color.checkBox_text) : ContextCompat.getColor(getContext(), R.color.textColorPrimary));
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_timer_switch_key), isChecked, getContext());
                // Switching on makes both time rows tappable again with white text and accent
                // icons; the saved times are not touched, so the earlier window shows again.
                if (mHolder.timerswitch.isChecked()) {
                    mHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.white));
                    mHolder.starttimetextview.setTextColor(getResources().getColor(R.color.white));
                    mHolder.endtimetextview.setTextColor(getResources().getColor(R.color.white));
                    mHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.white));
                    mHolder.starttime_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.endtime_txt.setTextColor(getResources().getColor(R.color.white));
                    mHolder.starttime.setEnabled(true);
                    mHolder.endtime.setEnabled(true);
                    mHolder.starttimer_img.setImageDrawable(null);
                    mHolder.endtimer_img.setImageDrawable(null);
                    mHolder.starttimer_img.setImageResource(R.drawable.starttimer_accent);
                    mHolder.endtimer_img.setImageResource(R.drawable.end_timer_accent);
                } else {
                    mHolder.tvInfostarttime.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.tvInfoendtime.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.starttimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.endtimetextview.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.starttime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.endtime_txt.setTextColor(getResources().getColor(R.color.text_disable_color));
                    mHolder.starttime.setEnabled(false);
                    mHolder.endtime.setEnabled(false);
                    mHolder.starttimer_img.setImageDrawable(null);
                    mHolder.endtimer_img.setImageDrawable(null);
                    mHolder.starttimer_img.setImageResource(R.drawable.starttimer_white);
                    mHolder.endtimer_img.setImageResource(R.drawable.end_timer_white);
                }
                break;
        }

    }

    /**
     * Routes row taps by view id. Each case shows an ad first, then opens a dialog, the time
     * picker or another screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.call_setting_layout:
                GlobalApp.showFullAdGoogle();
                CallsettingsDialoug();
                break;
            case R.id.sms_setting_layout:
                GlobalApp.showFullAdGoogle();
                SMSsettingsDialoug();
                break;
            case R.id.notificationApps:
                GlobalApp.showFullAdGoogle();
                // Uses the value cached in the last onResume, not a fresh check.
                if (isAccessibilityEnable)
                    startNewActivity();
                else {
                    // Marks the tap as pending before checkAccessibility, so onResume can open the
                    // screen when the user returns with the service enabled.
                    isLayoutClick = true;
                    checkAccessibility();
                }
                break;
            case R.id.battery_layout:
                GlobalApp.showFullAdGoogle();
                BatteryDialoug();
                break;

            case R.id.flashstartTimingSetting:
                GlobalApp.showFullAdGoogle();
                // fromTooTime must be set before the picker opens, since setTimePicker chooses its
                // preset and title from it and the later onTimeSet chooses its keys from it.
                fromTooTime = true;
                setTimePicker();
                break;
            case R.id.flashENDTimingSetting:
                GlobalApp.showFullAdGoogle();
                fromTooTime = false;
                setTimePicker();
                break;
            case R.id.flashTimingSetting:
                GlobalApp.showFullAdGoogle();
                // The general timing row opens TimeActivity instead of the picker.
                startActivity(new Intent(this,TimeActivity.class));
                break;
        }
    }


    private void setTimePicker() {
        // 11:11 is used when no time has been saved yet. The saved hour is the hour of day
        // written by onTimeSet.
        int myhour, mymins;
        if (fromTooTime)
        {
            myhour = sharedPreferences.getInt("TIME_FROMhour", 11);
            mymins = sharedPreferences.getInt("TIME_FROMminute",11);
        }
        else
        {
            myhour = sharedPreferences.getInt("TIME_TO_hours", 11);
            mymins = sharedPreferences.getInt("TIME_TOminute",11);
        }
        // The final false requests 12-hour mode, matching the AM/PM labels onTimeSet writes; the
        // picker still hands back an hour from 0 to 23.
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(this,myhour, mymins, false);
        // Cancelling leaves the stored times and fromTooTime as they were.
        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        timePickerDialog.setThemeDark(true);
        if (fromTooTime)
            timePickerDialog.setTitle(getString(R.string.time_from));
        else
            timePickerDialog.setTitle(getString(R.string.time_to));
        // Hours and minutes step by 1; the seconds step has no effect on what is saved, since
        // onTimeSet ignores seconds.
        timePickerDialog.setTimeInterval(1, 1, 5);
        timePickerDialog.setOkText(R.string.set_time);
        // Shown through the platform fragment manager under a fixed tag.
        timePickerDialog.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Lets the user set the battery threshold with a seek bar whose progress is the percentage
     * itself. Each move is saved at once and mirrored in both the dialog and the main screen
     * label, so Save and Cancel both only dismiss, and a change is kept either way.
     */
    private void BatteryDialoug() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.battery_dialoug, (ViewGroup) findViewById(R.id.sms_dialog_root_element));
        dialogLayout.setMinimumWidth(100);
        alertDialog.setView(dialogLayout);
        alertDialog.show();
        SeekBar battery_seekbr = (SeekBar) alertDialog.findViewById(R.id.battery_threshdold_seekbar);

        TextView save_dialoug = (TextView) alertDialog.findViewById(R.id.save_battery_dialoug);
        TextView batterycancel = (TextView) alertDialog.findViewById(R.id.batterycancel);
        TextView battery_percnt_txt = (TextView) alertDialog.findViewById(R.id.battery_threshdold_txt);
        int batteryPercent = Shared.getInstance().getIntValueFromPreference(getString(R.string.pref_battery_percent), AppDefaultValues.getInstance().FLASH_PERCENT, getContext());
        battery_percnt_txt.setText(String.valueOf(batteryPercent) + " %");
        // Progress is set before the listener is attached, so opening the dialog does not re-save
        // the stored value.
        battery_seekbr.setProgress(batteryPercent);
        battery_seekbr.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Dragging to 35, for example, saves 35 and both labels read "35 %".
                Shared.getInstance().saveIntToPreferences(getString(R.string.pref_battery_percent), progress, getContext());
                battery_percnt_txt.setText(progress + " %");
                mHolder.batteryPercentCount.setText(String.valueOf(progress) + " %");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // No rollback here: any moves made before Cancel have already been saved.
        batterycancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Edits the SMS blink pattern: on and off durations go to the FlashOnCall store and flashes
     * per SMS to the Shared store. Every seek bar change is written immediately, so Save only
     * dismisses and Test replays whatever was last written.
     */
    private void SMSsettingsDialoug() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        ViewGroup viewGroup = (ViewGroup) findViewById(R.id.sms_dialog_root_element);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.incomingsms_dialog, viewGroup);
        dialogLayout.setMinimumWidth(100);
        alertDialog.setView(dialogLayout);
        alertDialog.show();

        SeekBar flash_on_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.sms_on_time_seekbar);
        SeekBar flash_off_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.sms_off_time_seekbar);
        SeekBar flashPerSmsSeekBar = (SeekBar) alertDialog.findViewById(R.id.flash_times_sms_seekbr);
        TextView save_dialoug = (TextView) alertDialog.findViewById(R.id.save_sms_dialoug);
        TextView test_dialoug = (TextView) alertDialog.findViewById(R.id.test_sms_dialoug);
        TextView flashtimes_txtview = (TextView) alertDialog.findViewById(R.id.flashtimes_txtview);
        TextView flash_on_time_ms = (TextView) alertDialog.findViewById(R.id.on_time_sms_txtview);
        TextView flash_off_time_ms = (TextView) alertDialog.findViewById(R.id.off_time_sms_num);

        // Durations are stored in milliseconds and shown on the bars in steps of 100 ms: a stored
        // 200 gives progress 2. The 50 ms written for progress 0 divides down to 0 again, so it
        // restores to the same position.
        int defaultFlashOnTime = sharedPreferences.getInt("mypref_sms_on_time", 200);
        int defaultFlashOffTime = sharedPreferences.getInt("mypref_sms_off_time", 200);
        flash_on_time_seekbar.setProgress(defaultFlashOnTime / 100);
        flash_off_time_seekbar.setProgress(defaultFlashOffTime / 100);
        flash_on_time_ms.setText(String.valueOf(defaultFlashOnTime) + " ms");
        flash_off_time_ms.setText(String.valueOf(defaultFlashOffTime) + " ms");

        // The count is the seek bar progress itself, with AppDefaultValues supplying it when
        // nothing is stored.
        int defaultFlashPerInterval = Shared.getInstance().getIntValueFromPreference(getString(R.string.flash_per_sms_key), AppDefaultValues.getInstance().FLASH_SMS_COUNT, getContext());
        flashPerSmsSeekBar.setProgress(defaultFlashPerInterval);
        flashtimes_txtview.setText(defaultFlashPerInterval + "Time(s)");

        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stores 50 ms rather than 0, and any other step stores progress × 100,
                // so progress 7 stores 700. commit() writes synchronously on the UI thread before
                // the label changes.
                if (progress < 1) {
                    prefEditor.putInt("mypref_sms_on_time", 50);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int myprogress = progress * 100;
                    prefEditor.putInt("mypref_sms_on_time", myprogress);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(myprogress) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // The off duration follows the same rule: progress 0 stores 50 ms, progress 3
                // stores 300.
                if (progress < 1) {
                    prefEditor.putInt("mypref_sms_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int myprogress = progress * 100;
                    prefEditor.putInt("mypref_sms_off_time", myprogress);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(myprogress) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // When Shared.isNotMarshMallow() holds, CameraBlinkFlashServices is started with the
        // feature name first; otherwise Camera2BlinkFlashService is started, context first, and
        // only after hasPermissionsGranted passes for Shared's SMS permission set. If that check
        // fails, no service starts.
        test_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Shared.getInstance().isNotMarshMallow()) {
                    Shared.getInstance().startFlashBlinkService(Feature.SMS_TEST.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                } else {
                    if (hasPermissionsGranted(Shared.getInstance().SMS)) {
                        Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.SMS_TEST.name());
                    }
                }
            }
        });

        // Progress 0 is stored as it is, so zero flashes per SMS can be saved; the label reads
        // like "3Time(s)".
        flashPerSmsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Shared.getInstance().saveIntToPreferences(getString(R.string.flash_per_sms_key), progress, getContext());
                flashtimes_txtview.setText(progress + "Time(s)");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Same layout and behaviour as SMSsettingsDialoug, but for incoming calls: durations use the
     * mypref_on_time and mypref_off_time keys, there is no per-call count, and Test sends
     * Feature.TEST.
     */
    private void CallsettingsDialoug() {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogLayout = inflater.inflate(R.layout.incomingcall_dialog, (ViewGroup) findViewById(R.id.your_dialog_root_element));
        dialogLayout.setMinimumWidth(100);
        alertDialog.setView(dialogLayout);
        alertDialog.show();
        SeekBar flash_on_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_on_time_seekbar);
        SeekBar flash_off_time_seekbar = (SeekBar) alertDialog.findViewById(R.id.flash_off_time_seekbar);
        TextView save_dialoug = (TextView) alertDialog.findViewById(R.id.save_dialoug);
        TextView test_dialoug = (TextView) alertDialog.findViewById(R.id.test_dialoug);
        TextView flash_on_time_ms = (TextView) alertDialog.findViewById(R.id.flash_on_time_ms);
        TextView flash_off_time_ms = (TextView) alertDialog.findViewById(R.id.flash_off_time_num);
        // As with SMS, a stored 300 places the bar at progress 3 with the label "300 ms", and 200
        // is used when nothing is stored.
        int defaultFlashOnTime = sharedPreferences.getInt("mypref_on_time", 200);
        int defaultFlashOffTime = sharedPreferences.getInt("mypref_off_time", 200);
        flash_on_time_seekbar.setProgress(defaultFlashOnTime / 100);
        flash_off_time_seekbar.setProgress(defaultFlashOffTime / 100);
        flash_on_time_ms.setText(String.valueOf(defaultFlashOnTime) + " ms");
        flash_off_time_ms.setText(String.valueOf(defaultFlashOffTime) + " ms");

        flash_on_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 stores the 50 ms floor, any other step progress × 100.
                if (progress < 1) {
                    prefEditor.putInt("mypref_on_time", 50);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int myprogress = progress * 100;
                    prefEditor.putInt("mypref_on_time", myprogress);
                    prefEditor.commit();
                    flash_on_time_ms.setText(String.valueOf(myprogress) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        flash_off_time_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                if (progress < 1) {
                    prefEditor.putInt("mypref_off_time", 50);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(50) + " ms");
                } else {
                    int myprogress = progress * 100;
                    prefEditor.putInt("mypref_off_time", myprogress);
                    prefEditor.commit();
                    flash_off_time_ms.setText(String.valueOf(myprogress) + " ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        save_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The camera2 path here is gated on the same Shared SMS permission set that the SMS test
        // checks.
        test_dialoug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Shared.getInstance().isNotMarshMallow()) {
                    Shared.getInstance().startFlashBlinkService(Feature.TEST.name(), getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());
                } else {
                    if (hasPermissionsGranted(Shared.getInstance().SMS)) {
                        Shared.getInstance().startFlashBlinkService(context, Camera2BlinkFlashService.class.getSimpleName(), Feature.TEST.name());
                    }
                }
            }
        });
    }


    /**
     * flashBlinkRunnable is a single FlashThread instance, reused for every test run.
     */
    private Handler handler = new Handler();
    Runnable flashBlinkRunnable = new FlashThread();

    /**
     * Toggles the torch by flipping isLighOn and writing FLASH_MODE_OFF or FLASH_MODE_TORCH into
     * params, then applying them. It needs cam open and params read from it, which FlashThread
     * does before its first call.
     */
    private void flipFlash() {
        if (isLighOn) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            cam.setParameters(params);
            isLighOn = false;

        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            cam.setParameters(params);
            isLighOn = true;
        }
    }

    /**
     * Reads count and delay from AppDefaultValues, then calls run() directly rather than on a new
     * thread, twice (i = 1 and 2). Each run blocks the caller for 2 × flashCount × flashSleep ms;
     * with a count of 5 and 100 ms that is 1 s per run and 2 s in total.
     */
    public void callFlashTest(View view) {
        flashCount = AppDefaultValues.getInstance().FLASH_TEST_COUNT;
        flashSleep = AppDefaultValues.getInstance().FLASH_SLEEP;

        for (int i = 1; i < 3; i++)
            flashBlinkRunnable.run();
    }

    // Opens the camera and toggles the torch flashCount times, then releases it
    class FlashThread implements Runnable {
        /**
         * Opens the camera, blinks, and releases it within one call, so the camera is held only
         * while the loop runs.
         */
        @Override
        public void run() {
            // Camera.open() with no argument takes the first back-facing camera and throws a
            // RuntimeException if the camera cannot be opened, for example while another app holds
            // it.
            cam = Camera.open();
            params = cam.getParameters();
            cam.startPreview();
            // Each pass flips the torch twice, with a sleep after each flip, so it is lit for
            // flashSleep ms and dark for flashSleep ms per pass, and isLighOn ends as it started.
            for (int i = 0; i < flashCount; i++) {
                flipFlash();

                // An interrupt only prints the trace and the loop carries on, so it does not cut
                // the pattern short.
                try {
                    Thread.sleep(flashSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                flipFlash();

                try {
                    Thread.sleep(flashSleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Releasing and nulling cam lets the next run open the camera again.
            cam.stopPreview();
            cam.release();
            cam = null;
        }
    }

    /**
     * Blocks through both test runs, then posts updateRunnable to myHandler, so it runs on that
     * handler's looper after the current message.
     */
    private void doSomeHardWork(View v) {
        callFlashTest(v);
        myHandler.post(updateRunnable);
    }

    /**
     * Loads a fresh interstitial request; the ad unit id must already be set, as onCreate does
     * before calling this.
     */
    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Ends the activity after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    /**
     * The ResponseApi callbacks are left empty, so results delivered here are ignored.
     */
    @Override
    public void onNetworkNotAvailable() {

    }

    @Override
    public void onResponse(String res) {

    }

    @Override
    public void onFailed(String type) {

    }

    /**
     * Looks up the main-screen views once through the activity's findViewById, so it must be
     * constructed after setContentView; an id missing from the layout leaves its field null.
     */
    class ViewHolder {
        private LinearLayout flashTimeSetLayout, starttime, endtime, call_setting_layout, sms_setting_layout, battery_layout, tvNotificationApps, privacy, rateus, moreapps, share, otherapps_layout;
        private SeekBar flash_on_time_seekbar, flash_off_time_seekbar, flashAmountSeekBar;
        private ImageView normal_image, vibrate_image, silent_image;
        private SwitchCompat normalCB, vibrateCB, silentCB,
                smsCB, callCB, when_screen_off, timerswitch;
        private TextView sms_alerts_text, call_alerts_text, normal_txt, vibrate_txt,
                silent_txt, calltapsettings, smstapsettings, starttimetextview,
                alert_when_screen_off, batteryPercentCount, endtimetextview, tvInfoendtime, endtime_txt,
                starttime_txt, tvInfostarttime;
        private ImageView starttimer_img, endtimer_img, imageView_call, imageView_sms, image_when_screen_off;


        public ViewHolder() {
            batteryPercentCount = (TextView) findViewById(R.id.batteryPercentCount);
            sms_alerts_text = (TextView) findViewById(R.id.sms_alerts_text);
            call_alerts_text = (TextView) findViewById(R.id.call_alerts_text);
            calltapsettings = (TextView) findViewById(R.id.calltapsettings);
            smstapsettings = (TextView) findViewById(R.id.smstapsettings);
            normal_txt = (TextView) findViewById(R.id.normal_txt);
            vibrate_txt = (TextView) findViewById(R.id.vibrate_txt);
            silent_txt = (TextView) findViewById(R.id.silent_txt);
            starttimetextview = (TextView) findViewById(R.id.starttimetextview);
            endtimetextview = (TextView) findViewById(R.id.endtimetextview);
            alert_when_screen_off = (TextView) findViewById(R.id.alert_when_screen_off);
            tvInfoendtime = (TextView) findViewById(R.id.tvInfoendtime);
            endtime_txt = (TextView) findViewById(R.id.endtime_txt);
            starttime_txt = (TextView) findViewById(R.id.starttime_txt);
            tvInfostarttime = (TextView) findViewById(R.id.tvInfostarttime);
            imageView_sms = (ImageView) findViewById(R.id.imageView_sms);
            imageView_call = (ImageView) findViewById(R.id.imageView_call);
            normal_image = (ImageView) findViewById(R.id.normal_image);
            vibrate_image = (ImageView) findViewById(R.id.vibrate_image);
            silent_image = (ImageView) findViewById(R.id.silent_image);
            image_when_screen_off = (ImageView) findViewById(R.id.image_when_screen_off);
            starttimer_img = (ImageView) findViewById(R.id.starttimer_img);
            endtimer_img = (ImageView) findViewById(R.id.endtimer_img);
            // The three timing rows are bound to flashTimingSetting, flashstartTimingSetting and
            // flashENDTimingSetting, the ids onClick uses to choose between TimeActivity and the
            // start or end picker.
            flashTimeSetLayout = (LinearLayout) findViewById(R.id.flashTimingSetting);
            starttime = (LinearLayout) findViewById(R.id.flashstartTimingSetting);
            endtime = (LinearLayout) findViewById(R.id.flashENDTimingSetting);
            call_setting_layout = (LinearLayout) findViewById(R.id.call_setting_layout);
            sms_setting_layout = (LinearLayout) findViewById(R.id.sms_setting_layout);
            battery_layout = (LinearLayout) findViewById(R.id.battery_layout);
            tvNotificationApps = (LinearLayout) findViewById(R.id.notificationApps);
            privacy = (LinearLayout) findViewById(R.id.privacy);
            otherapps_layout = (LinearLayout) findViewById(R.id.otherapps_layout);
            // callCB is bound to the call_alerts id, which is the id onCheckedChanged switches on
            // for calls.
            normalCB = (SwitchCompat) findViewById(R.id.switch_normal);
            vibrateCB = (SwitchCompat) findViewById(R.id.switch_vibrate);
            silentCB = (SwitchCompat) findViewById(R.id.switch_silent);
            smsCB = (SwitchCompat) findViewById(R.id.switch_sms);
            callCB = (SwitchCompat) findViewById(R.id.call_alerts);
            timerswitch = (SwitchCompat) findViewById(R.id.timerswitch);
            when_screen_off = (SwitchCompat) findViewById(R.id.switch_screen_off);
            flash_on_time_seekbar = (SeekBar) findViewById(R.id.flash_on_time_seekbar);
            flash_off_time_seekbar = (SeekBar) findViewById(R.id.flash_off_time_seekbar);
        }
    }

    /**
     * For id 0, builds a full-screen dialog that shows the drawable field as an ad image, with a
     * close button and a tap that opens the store page for packageName; any other id clears both
     * dialog fields. The dialog is already shown before it is returned, and singleGrid, not the
     * id, decides which field is returned.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                ViewGroup viewGroup = (ViewGroup) findViewById(R.id.layout_root);
                View layout = inflater.inflate(R.layout.adview_layout, viewGroup);
                // Both handlers below use the dialogSingleAd field, which is assigned further down
                // before the dialog can be shown and tapped.
                ImageView closeImg = (ImageView) layout.findViewById(R.id.close);
                closeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogSingleAd.dismiss();
                    }
                });

                ImageView adImage = (ImageView) layout.findViewById(R.id.singleImgAd);
                adImage.setImageDrawable(drawable);
                adImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // The market scheme is tried first; if starting it throws, for example
                            // when no app can handle it, the web store page is opened instead, and
                            // the dialog closes either way.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (Exception e) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        dialogSingleAd.dismiss();
                    }
                });
                // Uses a light full-screen theme without a title bar, so the ad layout fills the
                // screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
                builder.setView(layout);
                dialogSingleAd = builder.create();
                dialogSingleAd.show();
                break;

            default:
                // Ids other than 0 build nothing, so this method then returns null.
                dialogSingleAd = null;
                dialogGridAds = null;
                break;

        }
        return singleGrid ? dialogSingleAd : dialogGridAds;
    }

    /**
     * An unset status key counts as enabled here, so the notification-apps screen opens unless the
     * key has been saved as false; otherwise a dialog asks the user to enable notifications, and
     * its button only dismisses it.
     */
    private void startNewActivity() {
        if (Shared.getInstance().getBooleanValueFromPreference(getString(R.string.pref_notification_apps_status), true, getContext()))
            startActivity(new Intent(getContext(), NotificationsAppsActivity.class));
        else
            Shared.getInstance().showAlertDialog("Enable Notification First", getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
    }
}
