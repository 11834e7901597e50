/*
 * Shows the saved date and time ranges in a list and lets the user add or delete them. The list is
 * read from DBHandler into a RecyclerView when the screen is created. Four text fields each open a
 * material time or date picker. One shared callback per picker type formats the chosen value,
 * commits it to the "FlashOnCall" preferences, shows it in the field and sets one of four flags.
 * Once all four flags are set, a row built from the preferences is inserted and the activity
 * restarts to reload the list. Tapping a list item asks for confirmation, then deletes that row.
 */
package com.dalrorex.callerflashlight.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.adapter.DateTimeListAdapter;
import com.dalrorex.callerflashlight.database.DBHandler;
import com.dalrorex.callerflashlight.model.DateTimeModel;
import com.github.fafaldo.fabtoolbar.widget.FABToolbarLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class TimeActivity extends AppCompatActivity implements TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener{
    /**
     * Holds the latest picked strings under TIME_FROM, TIME_TO, DATE_FROM and DATE_TO, and the
     * insert reads them back from here; they outlive a restart of this activity.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor prefEditor;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View fab;
    private FABToolbarLayout layoutFab;
    private WebView mWebview;
    /**
     * True when the "from" field opened the picker and false when the "to" field did, so the
     * shared onDateSet callback knows which value it received.
     */
    private boolean fromTooDate;
    /**
     * Same role for the time fields and onTimeSet; because it starts false, a result arriving with
     * no recorded click is treated as the "to" time.
     */
    private boolean fromTooTime;
    private TextView tooTime;
    private TextView fromTime;
    /**
     * These four strings keep the last formatted values only for building the field labels; the
     * insert uses the preference copies.
     */
    private String timeFromString;
    private String timeToString;
    private TextView dateFrom;
    private TextView dateTo;
    private String dateFromString;
    private String dateToString;

    private RecyclerView recyclerView;
    DateTimeListAdapter dateTimeListAdapter;
    LinearLayoutManager linearLayoutManager;

    private DBHandler dbHandler;
    /**
     * Backing list handed to the adapter, filled once in onCreate; a newly inserted row reaches
     * the screen through the activity restart that follows the insert.
     */
    private ArrayList<DateTimeModel> arrayList;
    /**
     * Rows as loaded in onCreate; the delete listener uses the adapter position as an index into
     * this list to find the row id.
     */
    private List<DateTimeModel> listDeleteItem;


    /**
     * Each flag is set once its value has been picked on this screen, and a recreation such as a
     * rotation keeps them. Together they gate the database insert.
     */
    private boolean TF = false;
    private boolean TT = false;
    private boolean DF = false;
    private boolean DT = false;

    /**
     * Counts back presses since the toolbar was last opened; tapping the FAB sets it back to 0.
     */
    int backPressed = 0;
    DateTimeListAdapter.OnItemClickListener onItemClickListener = new DeleteItemClickListener();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_setting_layout);

        // MODE_PRIVATE keeps the file readable only by this app.
        sharedPreferences = getSharedPreferences("FlashOnCall", MODE_PRIVATE);
        prefEditor = sharedPreferences.edit();

        // A recreation, such as a rotation, restores which field opened the picker and what has
        // been picked so far.
        fromTooTime = false;
        fromTooDate = false;
        if (savedInstanceState != null) {
            fromTooTime = savedInstanceState.getBoolean("fromTooTime");
            fromTooDate = savedInstanceState.getBoolean("fromTooDate");
            TF = savedInstanceState.getBoolean("TF");
            TT = savedInstanceState.getBoolean("TT");
            DF = savedInstanceState.getBoolean("DF");
            DT = savedInstanceState.getBoolean("DT");
        }

        // DataBaseHandler
        dbHandler = new DBHandler(this);
        // Loaded before the adapter exists so delete clicks can resolve positions to row ids.
        listDeleteItem = dbHandler.getAllRows();

        arrayList = new ArrayList<>();

        // RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.cardList);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // The items do not change the RecyclerView's own size, which lets it skip a full layout
        // pass on item changes.
        recyclerView.setHasFixedSize(true);

        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);

        // If loading fails, the trace is printed and the adapter is still created with whatever
        // rows were added before the failure, possibly none.
        try {
            showListTimeDate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Created after showListTimeDate so the first layout already shows the loaded rows.
        dateTimeListAdapter = new DateTimeListAdapter(this, arrayList);
        recyclerView.setAdapter(dateTimeListAdapter);
        dateTimeListAdapter.setOnItemClickListener(onItemClickListener);


        layoutFab = (FABToolbarLayout) findViewById(R.id.fabtoolbar);
        fab = findViewById(R.id.fabtoolbar_fab);

        fromTime = (TextView) findViewById(R.id.time_from_setter);
        tooTime = (TextView) findViewById(R.id.time_to_setter);

        dateFrom = (TextView) findViewById(R.id.date_from_setter);
        dateTo = (TextView) findViewById(R.id.date_to_setter);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resetting here means the first back press after opening the toolbar hides it
                // again instead of leaving the screen.
                backPressed = 0;
                layoutFab.show();
            }
        });

        fromTime.setOnClickListener(this);
        tooTime.setOnClickListener(this);
        dateFrom.setOnClickListener(this);
        dateTo.setOnClickListener(this);


        swipeRefreshLayout.setColorScheme(
                R.color.status_red,
                R.color.colorLightDark,
                R.color.colorPrimaryDark,
                R.color.colorPrimary
        );

        // Reload the activity after a short delay to refresh the list
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The Handler runs the restart on the main thread after 2500 ms; the new instance
                // reads the rows from the database again, and the spinner is stopped on the
                // closing instance.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        startActivity(getIntent());
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 2500);
            }
        });


    }

    /**
     * Copies the two times and two dates of each stored row into new models and appends them to
     * arrayList; the id is not copied, and a second call would append duplicates.
     */
    private void showListTimeDate() {
        List<DateTimeModel> dateTimeModels = dbHandler.getAllRows();
        for (DateTimeModel dt : dateTimeModels) {
            String timeFrom = dt.getTimeFrom();
            String timeTo = dt.getTimeTo();
            String dateFrom = dt.getDateFrom();
            String dateTo = dt.getDateTo();

            DateTimeModel dateTime = new DateTimeModel();
            dateTime.setTimeFrom(timeFrom);
            dateTime.setTimeTo(timeTo);
            dateTime.setDateFrom(dateFrom);
            dateTime.setDateTo(dateTo);

            arrayList.add(dateTime);
        }
    }

    /**
     * Records which end of the range the tapped field stands for, then opens the matching picker;
     * a view with any other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.time_from_setter:
                fromTooTime = true;
                setTimePicker();
                break;

            case R.id.time_to_setter:
                fromTooTime = false;
                setTimePicker();
                break;

            case R.id.date_from_setter:
                fromTooDate = true;
                setDatePicker();
                break;

            case R.id.date_to_setter:
                fromTooDate = false;
                setDatePicker();
                break;
        }
    }

    /**
     * Opens the time picker at the current hour and minute in 12-hour mode. The title names the
     * end being set. The tag lets onResume find the dialog again after a recreation.
     */
    private void setTimePicker() {
        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                this,
                now.get(Calendar.HOUR_OF_DAY),
                now.get(Calendar.MINUTE),
                false
        );

        // Cancelling leaves the flags and stored preferences unchanged, so earlier picks still
        // count toward the insert.
        tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        tpd.setThemeDark(true);
        if (fromTooTime) {
            tpd.setTitle(getString(R.string.time_from));
        } else {
            tpd.setTitle(getString(R.string.time_to));
        }
        // Hour, minute and second steps of 1, 1 and 5; seconds are ignored when the result is
        // formatted.
        tpd.setTimeInterval(1, 1, 5);
        tpd.setOkText(R.string.set_time);

        tpd.show(getFragmentManager(), "Timepickerdialog");
    }

    /**
     * Opens the date picker on today, and setMinDate(now) blocks any earlier day, so a range can
     * only start or end today or later.
     */
    private void setDatePicker() {
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
        );
        dpd.setMinDate(now);
        dpd.setThemeDark(true);

        if (fromTooDate) {
            dpd.setTitle(getString(R.string.date_from));
        } else {
            dpd.setTitle(getString(R.string.date_to));
        }
        dpd.setOkText(R.string.set_date);

        dpd.show(getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Only the flags go into the bundle; the picked strings already sit in preferences, so a
     * rotation loses neither.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("fromTooTime", fromTooTime);
        outState.putBoolean("fromTooDate", fromTooDate);
        outState.putBoolean("TF", TF);
        outState.putBoolean("TT", TT);
        outState.putBoolean("DF", DF);
        outState.putBoolean("DT", DT);
    }

    /**
     * A recreated activity is a new object, so any picker still shown under its tag is pointed
     * back at this instance to deliver its result here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TimePickerDialog tpd = (TimePickerDialog) getFragmentManager().findFragmentByTag("Timepickerdialog");
        DatePickerDialog dpd = (DatePickerDialog) getFragmentManager().findFragmentByTag("Datepickerdialog");
        if (tpd != null) tpd.setOnTimeSetListener(this);
        if (dpd != null) dpd.setOnDateSetListener(this);
    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        // Forwards to the RadialPickerLayout form with a null view, which the handler never reads.
        onTimeSet((RadialPickerLayout) null, hourOfDay, minute, second);
    }

    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
        if (fromTooTime == true) {
            // Hours from 12 on are PM, so 15 with minute 7 stores "3:07 PM"; noon and midnight
            // show as 12.
            int hour = (hourOfDay + 11) % 12 + 1;
            // Pads to two digits, so minute 5 becomes "05" and minute 30 stays "30".
            String minuteString = minute < 10 ? "0" + minute : "" + minute;

            if (hourOfDay >= 12) {
                timeFromString = hour + ":" + minuteString + " PM";
                // commit writes synchronously, so the insert check below reads this new value
                // rather than an older one.
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.commit();
            } else {
                timeFromString = hour + ":" + minuteString + " AM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_FROM", timeFromString);
                prefEditor.commit();
            }

            TF = true;

            // Allows the <br> in the label to split the title and the value over two lines.
            fromTime.setSingleLine(false);
            fromTime.setText(Html.fromHtml("Time From" + "<br>" +
                    "<font color='" + getResources().getColor(R.color.main_light_dark) + "'>" + timeFromString + "</font>"));

            // A row is saved only after all four values have been picked on this screen. The
            // values are read back from preferences, so the strings committed above
            // are what gets stored.
            if (TF && TT && DF && DT) {
                dbHandler.addTimeDate(new DateTimeModel(
                        sharedPreferences.getString("TIME_FROM", ""),
                        sharedPreferences.getString("TIME_TO", ""),
                        sharedPreferences.getString("DATE_FROM", ""),
                        sharedPreferences.getString("DATE_TO", ""))
                );
                // The flags are cleared and the activity restarts, so the new row appears and all
                // four values must be picked again before the next insert.
                dateTimeListAdapter.notifyDataSetChanged();
                TF = false;
                TT = false;
                DF = false;
                DT = false;
                finish();
                startActivity(getIntent());
            }
        }

        // Runs only when the first block did not, since fromTooTime is not changed in between; it
        // does the same work for the end time under TIME_TO and the TT flag.
        if (fromTooTime == false) {
            int hour = (hourOfDay + 11) % 12 + 1;
            String minuteString = minute < 10 ? "0" + minute : "" + minute;

            if (hourOfDay >= 12) {
                timeToString = hour + ":" + minuteString + " PM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.commit();
            } else {
                timeToString = hour + ":" + minuteString + " AM";
                prefEditor = sharedPreferences.edit();
                prefEditor.putString("TIME_TO", timeToString);
                prefEditor.commit();
            }

            TT = true;

            // Same two-line label as the start time, with "Time TO" as the heading.
            tooTime.setSingleLine(false);
            tooTime.setText(Html.fromHtml("Time TO" + "<br>" +
                    "<font color='" + getResources().getColor(R.color.main_light_dark) + "'>" + timeToString + "</font>"));

            if (TF && TT && DF && DT) {
                dbHandler.addTimeDate(new DateTimeModel(
                        sharedPreferences.getString("TIME_FROM", ""),
                        sharedPreferences.getString("TIME_TO", ""),
                        sharedPreferences.getString("DATE_FROM", ""),
                        sharedPreferences.getString("DATE_TO", ""))
                );
                dateTimeListAdapter.notifyDataSetChanged();
                TF = false;
                TT = false;
                DF = false;
                DT = false;
                finish();
                startActivity(getIntent());
            }
        }
    }

    /**
     * The picker reports months from 0, so each branch adds 1; the string has no zero padding, so
     * month 0 and day 5 give "<year>-1-5".
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        if (fromTooDate == true) {
            // The parameter itself is increased here; the "to" branch below runs only when
            // fromTooDate is false, so it never sees this increment.
            monthOfYear = monthOfYear + 1;
            dateFromString = year + "-" + monthOfYear + "-" + dayOfMonth;
            prefEditor = sharedPreferences.edit();
            prefEditor.putString("DATE_FROM", dateFromString);
            prefEditor.commit();

            // The insert check below fires only if both times and the end date were also picked on
            // this screen.
            DF = true;

            dateFrom.setSingleLine(false);
            dateFrom.setText(Html.fromHtml("Date From" + "<br>" +
                    "<font color='" + getResources().getColor(R.color.main_light_dark) + "'>" + dateFromString + "</font>"));

            if (TF && TT && DF && DT) {
                dbHandler.addTimeDate(new DateTimeModel(
                        sharedPreferences.getString("TIME_FROM", ""),
                        sharedPreferences.getString("TIME_TO", ""),
                        sharedPreferences.getString("DATE_FROM", ""),
                        sharedPreferences.getString("DATE_TO", ""))
                );
                dateTimeListAdapter.notifyDataSetChanged();
                TF = false;
                TT = false;
                DF = false;
                DT = false;
                finish();
                startActivity(getIntent());
            }
        }

        if (fromTooDate == false) {
            // Adds 1 inline instead, giving the same "<year>-<month>-<day>" form as the start
            // date.
            dateToString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            prefEditor = sharedPreferences.edit();
            prefEditor.putString("DATE_TO", dateToString);
            prefEditor.commit();

            // The end date is committed under DATE_TO before its flag is set, so the insert can
            // read it back from preferences.
            DT = true;

            dateTo.setSingleLine(false);
            dateTo.setText(Html.fromHtml("Date TO" + "<br>" +
                    "<font color='" + getResources().getColor(R.color.main_light_dark) + "'>" + dateToString + "</font>"));

            if (TF && TT && DF && DT) {
                dbHandler.addTimeDate(new DateTimeModel(
                        sharedPreferences.getString("TIME_FROM", ""),
                        sharedPreferences.getString("TIME_TO", ""),
                        sharedPreferences.getString("DATE_FROM", ""),
                        sharedPreferences.getString("DATE_TO", ""))
                );
                dateTimeListAdapter.notifyDataSetChanged();
                TF = false;
                TT = false;
                DF = false;
                DT = false;
                finish();
                startActivity(getIntent());
            }
        }
    }

    /**
     * The first press hides the toolbar and shows a hint; any later press leaves the screen unless
     * a FAB tap has reset the count.
     */
    @Override
    public void onBackPressed() {
        backPressed += 1;
        if (backPressed < 2) {
            layoutFab.hide();
            Toast.makeText(TimeActivity.this, R.string.press_again_back, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows a cancelable confirmation dialog for the tapped row. "NO" has a null listener and only
     * dismisses the dialog.
     */
    class DeleteItemClickListener implements DateTimeListAdapter.OnItemClickListener {
        @Override
        public void onItemClick(View view, final int position) {
            new AlertDialog.Builder(TimeActivity.this, R.style.AppCompatAlertDialogStyle)
                    .setIcon(android.R.drawable.ic_delete)
                    .setTitle(getString(R.string.delete_item_list_dialog_heading))
                    .setMessage(getString(R.string.delete_item_list_dialog_msg))
                    .setCancelable(true)
                    .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Builds a model holding only the id of the row at this position and
                            // deletes that row.
                            dbHandler.deleteSingleRow(new DateTimeModel(listDeleteItem.get(position).getId()));
                            // Restarts the activity so the list is read again without the deleted
                            // row.
                            startActivity(new Intent(getIntent()));
                            finish();
                        }
                    })
                    .setNegativeButton("NO", null)
                    .show();
        }
    }
}
