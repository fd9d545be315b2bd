/*
 * Provides a two-row list of sort choices, single and by type, each showing a string resource and
 * a check button. checkId holds the chosen row index, which matches SORT_SINGLE or SORT_TYPE
 * because the rows are added in that order. setCheckId accepts only valid indexes and then
 * refreshes the list.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.recycler.XAdapter;

public class AdapterSort extends XAdapter<Integer> {

    public static final int SORT_SINGLE = 0;
    public static final int SORT_TYPE = 1;

    private int checkId = SORT_SINGLE;

    public AdapterSort(Context context) {
        // The row order must match the SORT_ constants, because checkId is compared both with row
        // positions and with those constants.
        datas.add(R.string.menu_sort_light_single);
        datas.add(R.string.menu_sort_light_type);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A holder is inflated and tagged only for a new row; a recycled view reuses its tagged
        // holder.
        if (convertView == null) {
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_sort, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        int res = getItem(position);
        holder.sortCheck.setSelected(checkId == position);
        holder.sortName.setText(res);

        return convertView;
    }

    static class ViewHolder {
        TextView sortName;
        ImageButton sortCheck;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public void setCheckId(int checkId) {
        // Out-of-range values are ignored and the current choice is kept.
        if (checkId >=0 && checkId < getCount()) {
            this.checkId = checkId;
            notifyDataSetChanged();
        }
    }

    public int getCheckId() {
        return checkId;
    }

    public boolean isSingle(){
        return checkId == SORT_SINGLE;
    }

}
