package com.draletro.mesh.smart.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-wheel time picker: the left wheel of NumberWheel is the hour (or minute) part and the right
 * wheel the minute (or second) part.
 */
public class TimeWheel extends NumberWheel {

    public TimeWheel(Context context) {
        super(context);
    }

    public TimeWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getHour() {
        return getLeftNumber();
    }

    public void setHour(int hour) {
        setLeftNumber(hour);
    }

    public int getMintue() {
        return getRightNumber();
    }

    public void setMintue(int mintue) {
        setRightNumber(mintue);
    }
}
