/*
 * Holds a list of raw M holders; the constructor seeds it with one M whose field stays null.
 */
package com.draletro.mesh.smart.bean.test;

import java.util.ArrayList;
import java.util.List;

public class Z {
    private List<M> arrayList = new ArrayList<>();

    public Z() {
        M m = new M();
        arrayList.add(m);
    }

    public List<M> getArrayList() {
        return arrayList;
    }

    public void setArrayList(List<M> arrayList) {
        this.arrayList = arrayList;
    }
}
