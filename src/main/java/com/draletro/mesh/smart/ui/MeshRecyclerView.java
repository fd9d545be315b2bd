/*
 * Thin subclass of XRecycleView that adds no behavior; its three constructors pass the context,
 * attributes and default style straight to the parent.
 */
package com.draletro.mesh.smart.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.recycler.XRecycleView;

public class MeshRecyclerView extends XRecycleView {
    public MeshRecyclerView(Context context) {
        super(context);
    }

    public MeshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeshRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
