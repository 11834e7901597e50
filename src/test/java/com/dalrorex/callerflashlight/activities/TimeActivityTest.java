/*
 * Robolectric tests for the screen that lists saved time ranges and collects new ones through date
 * and time pickers. Rows are seeded through DBHandler and read back from the RecyclerView cards,
 * while each pick is checked against the "FlashOnCall" preferences file and the row it produces.
 * The helpers launch, card, text, pick, ok and assertRestarted are shared by all tests. After each
 * click the main looper is idled so work the activity posts has run before anything is asserted.
 */
package com.dalrorex.callerflashlight.activities;

import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalrorex.callerflashlight.R;
import com.dalrorex.callerflashlight.database.DBHandler;
import com.dalrorex.callerflashlight.model.DateTimeModel;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeActivityTest {
    /**
     * Shares the application context with the activity, so rows added here are the ones the
     * activity lists, and rows it saves show up in getAllRows.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBHandler db = new DBHandler(app);

    /**
     * setup() runs create, start and resume; idling afterwards drains main-looper work queued
     * during start-up so the cards exist before card() looks them up.
     */
    private TimeActivity launch() {
        TimeActivity activity = Robolectric.buildActivity(TimeActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * throws unless the card at that position is on screen; tests only ask for positions 0 and 1.
     */
    private static View card(TimeActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.cardList)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * A reload shows up as this activity finishing plus a new TimeActivity being started, so both
     * are asserted; getNextStartedActivity consumes the intent it returns.
     */
    private static void assertRestarted(TimeActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(TimeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsSavedRangesNewestFirst() {
        db.addTimeDate(new DateTimeModel("9:00 AM", "5:00 PM", "2026-1-5", "2026-1-9"));
        // Added second but expected at position 0, because the list shows the newest range first.
        db.addTimeDate(new DateTimeModel("10:30 PM", "6:15 AM", "2026-2-1", "2026-2-3"));
        TimeActivity activity = launch();

        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.cardList)).getAdapter().getItemCount());
        // The "from" fields carry a "Time: " or "Date: " prefix, while the "to" fields hold the
        // bare value.
        assertEquals("Time: 10:30 PM", text(card(activity, 0), R.id.time_from));
        assertEquals("6:15 AM", text(card(activity, 0), R.id.time_to));
        assertEquals("Date: 2026-2-1", text(card(activity, 0), R.id.date_from));
        assertEquals("2026-2-3", text(card(activity, 0), R.id.date_to));
        assertEquals("Time: 9:00 AM", text(card(activity, 1), R.id.time_from));
    }

    /**
     * Idling after the click lets the picker's fragment transaction commit; without it
     * findFragmentByTag in ok() returns null.
     */
    private void pick(TimeActivity activity, int setter, String tag) {
        activity.findViewById(setter).performClick();
        shadowOf(getMainLooper()).idle();
        ok(activity, tag);
    }

    private static void ok(TimeActivity activity, String tag) {
        // The picker is a platform android.app.DialogFragment, so it is found through
        // getFragmentManager rather than a support manager; pressing the library's mdtp_ok button
        // hands its current value to the activity.
        android.app.DialogFragment picker = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void fourPicksInAnyOrderSaveOneRangeAndReload() {
        TimeActivity activity = launch();
        activity.findViewById(R.id.fabtoolbar_fab).performClick();
        // The four pickers are driven out of order (date-to, time-from, date-from, then time-to)
        // to show that the order does not matter.
        pick(activity, R.id.date_to_setter, "Datepickerdialog");
        pick(activity, R.id.time_from_setter, "Timepickerdialog");
        pick(activity, R.id.date_from_setter, "Datepickerdialog");
        // With three of the four values picked no row exists yet; the row is written only when the
        // last value arrives.
        assertTrue(db.getAllRows().isEmpty());
        pick(activity, R.id.time_to_setter, "Timepickerdialog");

        // Mode 0 is MODE_PRIVATE, and this is the file where each picked value is kept.
        SharedPreferences picks = app.getSharedPreferences("FlashOnCall", 0);
        List<DateTimeModel> rows = db.getAllRows();
        assertEquals(1, rows.size());
        // The pickers open on a default time, so the exact value is unknown; the regex only checks
        // the 12-hour form, such as "9:05 PM".
        assertTrue(picks.getString("TIME_FROM", "").matches("\\d{1,2}:\\d\\d [AP]M"));
        assertEquals(picks.getString("TIME_FROM", null), rows.get(0).getTimeFrom());
        assertEquals(picks.getString("TIME_TO", null), rows.get(0).getTimeTo());
        assertEquals(picks.getString("DATE_FROM", null), rows.get(0).getDateFrom());
        assertEquals(picks.getString("DATE_TO", null), rows.get(0).getDateTo());
        assertRestarted(activity);
        // A second launch reads the saved row back from the database and shows it as the first
        // card.
        assertEquals("Time: " + rows.get(0).getTimeFrom(), text(card(launch(), 0), R.id.time_from));
    }

    @Test
    public void noonAndMidnightAreStoredAs12PmAnd12Am() {
        TimeActivity activity = launch();
        activity.findViewById(R.id.time_from_setter).performClick();
        // The setter click records which field is being set, and onTimeSet is then called directly
        // with no dialog; hour 12 must come out as "12:00 PM" and hour 0 with minute 15 as "12:15
        // AM", not "0:15 AM".
        activity.onTimeSet((TimePickerDialog) null, 12, 0, 0);
        activity.findViewById(R.id.time_to_setter).performClick();
        activity.onTimeSet((TimePickerDialog) null, 0, 15, 0);

        SharedPreferences picks = app.getSharedPreferences("FlashOnCall", 0);
        assertEquals("12:00 PM", picks.getString("TIME_FROM", null));
        assertEquals("12:15 AM", picks.getString("TIME_TO", null));
    }

    @Test
    public void aPickerOpenAcrossARotationStillSavesItsFieldAndTheRange() {
        // The controller is kept so recreate() can destroy and rebuild the activity the way a
        // rotation does.
        ActivityController<TimeActivity> controller = Robolectric.buildActivity(TimeActivity.class).setup();
        TimeActivity activity = controller.get();
        activity.findViewById(R.id.fabtoolbar_fab).performClick();
        pick(activity, R.id.date_from_setter, "Datepickerdialog");
        pick(activity, R.id.date_to_setter, "Datepickerdialog");
        pick(activity, R.id.time_to_setter, "Timepickerdialog");
        // Clearing TIME_FROM means the saved row can only get its time-from from the picker that
        // is confirmed after recreation.
        app.getSharedPreferences("FlashOnCall", 0).edit().remove("TIME_FROM").commit();
        activity.findViewById(R.id.time_from_setter).performClick();
        shadowOf(getMainLooper()).idle();

        // The picker fragment is restored under the same tag on the new instance, and its OK has
        // to land in the time-from field for the range to be saved with a non-empty time-from.
        ok(controller.recreate().get(), "Timepickerdialog");
        List<DateTimeModel> rows = db.getAllRows();
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).getTimeFrom().isEmpty());
    }

    @Test
    public void tappingARangeAndSayingYesDeletesThatRow() {
        db.addTimeDate(new DateTimeModel("9:00 AM", "5:00 PM", "2026-1-5", "2026-1-9"));
        db.addTimeDate(new DateTimeModel("10:30 PM", "6:15 AM", "2026-2-1", "2026-2-3"));
        TimeActivity activity = launch();

        // Position 1 is the older 9:00 AM range because the list is newest first, so after the
        // delete only the 10:30 PM row should remain.
        card(activity, 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        List<DateTimeModel> rows = db.getAllRows();
        assertEquals(1, rows.size());
        assertEquals("10:30 PM", rows.get(0).getTimeFrom());
        assertRestarted(activity);
    }

    @Test
    public void fabShowsThePickersBackHidesThemThenLeaves() {
        TimeActivity activity = launch();
        View fab = activity.findViewById(R.id.fabtoolbar_fab);
        View timeFrom = activity.findViewById(R.id.time_from_setter);
        // isShown is false while the view or any of its ancestors is hidden; the setters stay
        // hidden until the fab is pressed.
        assertFalse(timeFrom.isShown());

        fab.performClick();
        assertTrue(timeFrom.isShown());
        assertFalse(fab.isShown());

        // The first back press only hides the setters again and shows the "press again" toast; the
        // second back press finishes the activity.
        activity.onBackPressed();
        assertFalse(timeFrom.isShown());
        assertTrue(fab.isShown());
        assertEquals(app.getString(R.string.press_again_back), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeDownReloadsTheScreen() {
        TimeActivity activity = launch();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly instead of simulating a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // Moves the main looper clock forward 2.5 seconds, so a restart that the listener posts
        // with a delay up to that long gets to run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertRestarted(activity);
    }
}
