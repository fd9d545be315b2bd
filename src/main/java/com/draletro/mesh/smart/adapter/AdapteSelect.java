/*
 * Generic XAdapter subclass whose getRealView returns null rather than building a row view.
 */
package com.draletro.mesh.smart.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.recycler.XAdapter;

public class AdapteSelect<T> extends XAdapter<T> {

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        return null;
    }
}
