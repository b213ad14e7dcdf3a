/*
 * Plain data holder for one location entry, with an integer id, a place name, latitude and
 * longitude, a time-zone id, a time-zone time string, and two int fields, isBookmarked and isUSA.
 * Each getter and setter reads or writes its field directly, with no checks or conversion.
 */
package com.cyvator.WeatherForecastPro.model;

public class History {
    public int getHistoryID() {
        return historyID;
    }

    public void setHistoryID(int historyID) {
        this.historyID = historyID;
    }

    private int historyID;
    private String locationName;

    public String getTimeZoneID() {
        return timeZoneID;
    }

    public String getTimeZoneTime(){
        return timeZoneTime;
    }
    public void setTimeZoneID(String timeZoneID) {
        this.timeZoneID = timeZoneID;
    }

    public void setTimeZoneTime(String timeZoneTime){
        this.timeZoneTime=timeZoneTime;
    }

    public String getLocationName() {
        return locationName;
    }

    private String timeZoneID;
    private String timeZoneTime;
    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public int getIsBookmarked() {
        return isBookmarked;
    }

    public void setIsBookmarked(int isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public int getIsUSA() {
        return isUSA;
    }

    public void setIsUSA(int isUSA) {
        this.isUSA = isUSA;
    }

    /**
     * Coordinates are stored as text, so callers must parse them before doing any arithmetic with
     * them.
     */
    private String latitude;
    private String longitude;
    /**
     * These are plain ints, not booleans, and the setters accept any value.
     */
    private int isBookmarked;
    private int isUSA;
}
