/*
 * Stores date and time ranges in one SQLite table, where each row holds two times, two dates and
 * an integer id. The helper creates the table the first time the database opens. On any version
 * change it drops and recreates the table, so stored rows are lost. Callers add rows with
 * addTimeDate, read them all with getAllRows and delete by id with deleteSingleRow. addTimeDate
 * and deleteSingleRow close the database at the end of each call.
 */
package com.dalrorex.callerflashlight.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalrorex.callerflashlight.model.DateTimeModel;

import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "FlashOnCall";
    private static final String TABLE_TIME_DATE = "time_date";

    private static final String TIME_DATE_ID = "id";
    private static final String TIME_FROM = "timefrom";
    private static final String TIME_TO = "timeto";
    private static final String DATE_FROM = "datefrom";
    private static final String DATE_TO = "dateto";


    private Context mContext;

    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Id is INTEGER PRIMARY KEY, so SQLite assigns it on insert. addTimeDate never puts an id,
        // so the model's own id is not saved.
        String CREATE_TIME__DATE_TABLE = "CREATE TABLE " + TABLE_TIME_DATE + "("
                + TIME_DATE_ID + " INTEGER PRIMARY KEY," + TIME_FROM + " TEXT,"
                + TIME_TO + " TEXT," + DATE_FROM + " TEXT," +
                DATE_TO + " TEXT" + ")";
        db.execSQL(CREATE_TIME__DATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIME_DATE);
        onCreate(db);
    }

    public void addTimeDate(DateTimeModel dateTimeModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(TIME_FROM, dateTimeModel.getTimeFrom());
        values.put(TIME_TO, dateTimeModel.getTimeTo());
        values.put(DATE_FROM, dateTimeModel.getDateFrom());
        values.put(DATE_TO, dateTimeModel.getDateTo());
        System.out.println("DATE: " + dateTimeModel.getDateFrom() + " TIME: " + dateTimeModel.getTimeFrom() + " ID: " + dateTimeModel.getId());
        // Inserting Row
        db.insert(TABLE_TIME_DATE, null, values);
        //2nd argument is String containing nullColumnHack
        db.close(); // Closing database connection
    }

    public List<DateTimeModel> getAllRows() {
        List<DateTimeModel> dateTimeList = new ArrayList<DateTimeModel>();
        // Select All Query
        String selectQuery = "SELECT * FROM " + TABLE_TIME_DATE;

        SQLiteDatabase db = this.getWritableDatabase();
        // On an empty table, moveToLast below returns false, the loop never runs and an empty list
        // is returned. Otherwise rows are walked from the last one back to the first with
        // moveToPrevious.
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Newest rows first
        if (cursor.moveToLast()) {
            do {
                DateTimeModel dateTime = new DateTimeModel();
                // Column indexes follow the CREATE TABLE order that SELECT * returns: id,
                // timefrom, timeto, datefrom, dateto.
                dateTime.setId(Integer.parseInt(cursor.getString(0)));
                dateTime.setTimeFrom(cursor.getString(1));
                dateTime.setTimeTo(cursor.getString(2));
                dateTime.setDateFrom(cursor.getString(3));
                dateTime.setDateTo(cursor.getString(4));
                dateTimeList.add(dateTime);
            } while (cursor.moveToPrevious());
        }
        cursor.close();
        return dateTimeList;
    }

    public void deleteSingleRow(DateTimeModel dateTimeModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the model's id only, and its other fields are ignored. An id with no matching
        // row deletes nothing.
        db.delete(TABLE_TIME_DATE,TIME_DATE_ID + " = ?",new String[] { String.valueOf(dateTimeModel.getId()) });
        System.out.println("Item Deleted: " + String.valueOf(dateTimeModel.getId()));
        db.close(); // Closing database connection
    }

    /**
     * Counts rows by running a full SELECT and reading the cursor's row count.
     */
    public int getCountTimeDateRows() {
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_TIME_DATE;
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        cursor.close();
        return cursor.getCount();
    }
}
