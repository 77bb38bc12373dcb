/*
 * Reads one row of the weather provider's today-info table into a mutable value object.
 * queryByCode queries WeatherUtils.todayInfoUri for one city code, copies the first matching row
 * into a new instance through the setters, and closes the cursor whether or not a row was found.
 * Only the two icon codes can be read back. closeCursor is the shared close helper that tolerates
 * null, and LiveWeatherFactory also calls it for its city-info cursor.
 */
package com.soltalor.launcher.realweather;

import android.content.ContentResolver;
import android.database.Cursor;

public class Weather {

    public static void closeCursor(Cursor cursor){
        if(cursor != null){
            cursor.close();
        }
    }
    private String city;
    private int code;
    /**
     * Stays -1 until queryByCode copies the row's _id in.
     */
    private long id = -1L;
    private int icon1;
    private int icon2;
    private String weatherDate;
    private String weatherDescription;
    /**
     * Starts at 1000; queryByCode always overwrites it from the current_tempreture column.
     */
    private int currentTemperature = 1000;
    private int tempHigh;
    private int tempLow;
    private String wind;
    private int weatherDateDiff;
    private long updateTime = -1L;

    public static Weather queryByCode(ContentResolver cr, int code){
        // The int code is concatenated into the selection, so code 101 gives the selection "code =
        // 101" with no selection arguments.
        Cursor cursor = cr.query(WeatherUtils.todayInfoUri, WeatherUtils.todayInfoColumns, "code = " + code, null, null);
        // A null cursor or zero rows skips the copy and returns null; a positive count guarantees
        // moveToFirst lands on a row.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            Weather w = new Weather();
            w.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            w.setCode(cursor.getInt(cursor.getColumnIndex("code")));
            w.setCity(cursor.getString(cursor.getColumnIndex("city")));
            w.setWeatherDate(cursor.getString(cursor.getColumnIndex("weather_date")));
            w.setWeatherDateDiff(cursor.getInt(cursor.getColumnIndex("weather_date_diff")));
            w.setWeatherDescription(cursor.getString(cursor.getColumnIndex("weather_description")));
            // Column names such as current_tempreture and temp_hign are read exactly as spelled in
            // WeatherUtils.todayInfoColumns; the two lists must stay in step.
            w.setCurrentTemperature(cursor.getInt(cursor.getColumnIndex("current_tempreture")));
            w.setTempHigh(cursor.getInt(cursor.getColumnIndex("temp_hign")));
            w.setTempLow(cursor.getInt(cursor.getColumnIndex("temp_low")));
            w.setWind(cursor.getString(cursor.getColumnIndex("wind")));
            w.setIcon1(cursor.getInt(cursor.getColumnIndex("icon1")));
            w.setIcon2(cursor.getInt(cursor.getColumnIndex("icon2")));
            // Values are already copied out, so the cursor is closed before the object is
            // returned.
            closeCursor(cursor);
            return w;
        }
        closeCursor(cursor);
        return null;
    }
    public int getIcon1() {
        return this.icon1;
    }

    public int getIcon2() {
        return this.icon2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCurrentTemperature(int currentTemperature) {
        this.currentTemperature = currentTemperature;
    }

    public void setIcon1(int icon1) {
        this.icon1 = icon1;
    }

    public void setIcon2(int icon2) {
        this.icon2 = icon2;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setTempHigh(int tempHigh) {
        this.tempHigh = tempHigh;
    }

    public void setTempLow(int tempLow) {
        this.tempLow = tempLow;
    }

    public void setWeatherDate(String weatherDate) {
        this.weatherDate = weatherDate;
    }

    public void setWeatherDescription(String weatherDescription) {
        this.weatherDescription = weatherDescription;
    }

    public void setWeatherDateDiff(int weatherDateDiff) {
        this.weatherDateDiff = weatherDateDiff;
    }

    public void setWind(String wind) {
        this.wind = wind;
    }

}
