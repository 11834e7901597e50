/*
 * Plain holder for one date/time range. It keeps the start and end times and the start and end
 * dates as strings, plus an integer id, all read and written through getters and setters.
 */
package com.dalrorex.callerflashlight.model;

/**
 * One saved date/time range, a row of DBHandler's table.
 */
public class DateTimeModel extends Base {
    private int id;
    private String timeFrom;
    private String timeTo;
    private String dateFrom;
    private String dateTo;

    public DateTimeModel() {
    }

    /**
     * Sets the four range strings and leaves id at its default 0.
     */
    public DateTimeModel(String timeFrom, String timeTo, String dateFrom, String dateTo) {
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.dateFrom = dateFrom;
        this.dateTo = dateTo;
    }

    /**
     * Sets only the id; the four range strings stay null.
     */
    public DateTimeModel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public void setTimeFrom(String timeFrom) {
        this.timeFrom = timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public void setTimeTo(String timeTo) {
        this.timeTo = timeTo;
    }

    public String getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(String dateFrom) {
        this.dateFrom = dateFrom;
    }

    public String getDateTo() {
        return dateTo;
    }

    public void setDateTo(String dateTo) {
        this.dateTo = dateTo;
    }
}
