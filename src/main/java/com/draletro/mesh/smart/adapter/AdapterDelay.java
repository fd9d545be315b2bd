/*
 * Lists six delay choices, stored as string resource ids, and highlights one chosen row.
 * setCheckId moves the choice and redraws the list, and getRealView paints each row's check state
 * and background from it.
 */
package com.draletro.mesh.smart.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.recycler.XAdapter;

public class AdapterDelay extends XAdapter<Integer> {
    /**
     * Index into datas of the chosen row, starting at 0 so the first option is chosen until
     * setCheckId changes it.
     */
    private int checkId = 0;

    public AdapterDelay(Context context) {
        datas.add(R.string.lable_delay_close);
        datas.add(R.string.lable_delay_30s);
        datas.add(R.string.lable_delay_1m);
        datas.add(R.string.lable_delay_5m);
        datas.add(R.string.lable_delay_30m);
        datas.add(R.string.lable_delay_60m);
    }

    @Override
    protected View getRealView(int pos, View cvtView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder as the tag, so inflation and view binding
        // only happen for a new row.
        if (cvtView == null) {
            cvtView = getLayoutInflater(parent.getContext()).inflate(R.layout.adapter_delay, parent, false);
            holder = new ViewHolder(cvtView);
            cvtView.setTag(holder);
        } else {
            holder = (ViewHolder) cvtView.getTag();
        }

        int item = getItem(pos);
        holder.sortCheck.setSelected(checkId == pos);
        holder.sortName.setText(item);
        Resources resources = cvtView.getContext().getResources();
        holder.root.setBackgroundColor(resources.getColor(checkId == pos ? R.color.pop_item_bg_select : R.color.pop_item_bg));
        return cvtView;
    }

    public void setCheckId(int checkId) {
        // Out-of-range indices are ignored and leave the choice unchanged: with six options
        // setCheckId(6) or setCheckId(-1) does nothing, while setCheckId(2) selects the third
        // entry and redraws.
        if (checkId >= 0 && checkId < getCount()) {
            this.checkId = checkId;
            notifyDataSetChanged();
        }
    }

    public int getCheckId() {
        return checkId;
    }

    static class ViewHolder {
        TextView sortName;
        ImageButton sortCheck;
        LinearLayout root;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
