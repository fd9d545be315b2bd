/*
 * Plain data holder for one list row: an icon resource, a main and a secondary title, a view type
 * and an arbitrary tag.
 */
package com.draletro.mesh.smart.adapter;

public class SingleItem {

    public int iconId;
    public String mainTitle;
    public String secondTitle;
    /**
     * No constructor sets this, so it stays 0 unless it is assigned after construction.
     */
    public int viewType;
    public Object tag;
    
    public SingleItem(int iconId, String title) {
        // secondTitle and tag are left null when the shorter constructors are used.
        this(iconId, title, null, null);
    }

    public SingleItem(int iconId, String title, Object tag) {
        this(iconId, title, null, tag);
    }

    public SingleItem(int iconId, String title, String secondTitle) {
        this(iconId, title, secondTitle, null);
    }

    public SingleItem(int iconId, String title, String secondTitle, Object tag) {
        this.iconId = iconId;
        this.mainTitle = title;
        this.secondTitle = secondTitle;
        this.tag = tag;
    }
}
