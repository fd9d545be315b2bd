package com.draletro.mesh.smart.ui.widgets;

import android.app.Activity;

/**
 * Sort choice popup (single lights or lights by type). It is the same list of two AdapterSort
 * rows as TuneSpeedPop, so it only takes that class over.
 */
public class SortPop extends TuneSpeedPop {

    public SortPop(Activity activity) {
        super(activity);
    }
}
