/*
 * Converts a date and time between a Calendar, a seven-byte payload and display text. The payload
 * holds the year as two bytes, low byte first, then month, day, hour, minute and second as one
 * byte each.
 */
package com.draletro.mesh.smart.bean;

import com.draletro.utils.LeBleUtils;

import java.util.Calendar;
import java.util.Locale;

public class MeshTime implements MeshParse {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public MeshTime() {
    }

    public MeshTime(Calendar calendar) {
        if (calendar == null) {
            return;
        }
        year = calendar.get(Calendar.YEAR);
        // Calendar months start at 0, so one is added to store 1 to 12.
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    /**
     * Null input, or input shorter than 7 bytes, leaves every field 0.
     */
    public MeshTime(byte... params) {
        if (params == null || params.length < 7) {
            return;
        }
        year = (params[0] & 0xff) + ((params[1] & 0xff) << 8);
        year = LeBleUtils.merge(params[0], params[1]);
        month = params[2] & 0xff;
        day = params[3] & 0xff;
        hour = params[4] & 0xff;
        minute = params[5] & 0xff;
        second = params[6] & 0xff;
    }

    @Override
    public void parse(byte... params) {
        if (params == null || params.length < 7) {
            return;
        }
        year = LeBleUtils.merge(params[0], params[1]);
        month = params[2] & 0xff;
        day = params[3] & 0xff;
        hour = params[4] & 0xff;
        minute = params[5] & 0xff;
        second = params[6] & 0xff;
    }

    @Override
    public byte[] toParams() {
        byte[] params = new byte[7];
        params[0] = (byte) (year & 0xff);
        params[1] = (byte) ((year >> 8) & 0xff);
        params[2] = (byte) (month & 0xff);
        params[3] = (byte) (day & 0xff);
        params[4] = (byte) (hour & 0xff);
        params[5] = (byte) (minute & 0xff);
        params[6] = (byte) (second & 0xff);
        return params;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%04d-%02d-%02d %02d:%02d:%02d", year, month, day, hour, minute, second);
    }
}
