/*
 * Shows a list of EventCommand entries as single-line text rows, all using one view type and
 * layout. Binding passes the position to the holder, which reads the item, colours sent commands
 * black and others gray, and writes the index followed by the hex form of the item's tag.
 */
package com.draletro.mesh.smart.adapter.test;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommand;
import com.draletro.utils.LeBleUtils;
import com.recycler.BaseAdapter;

import java.util.Locale;

public class AdapterCommand extends BaseAdapter<EventCommand, AdapterCommand.VHCommand> {

    public AdapterCommand(Context context) {
        super(context);
    }

    @Override
    public int getRealViewType(int position) {
        // There is only one row type, so every position returns 0.
        return 0;
    }

    @Override
    public VHCommand onCreateRealViewHolder(ViewGroup viewGroup, int viewType) {
        return new VHCommand(viewGroup, R.layout.adapter_command);
    }

    @Override
    public void onBindRealViewHolder(VHCommand viewHolder, int i) {
        // The same position is used as the item index inside onRefresh.
        viewHolder.onRefresh(i);
    }

    class VHCommand extends MeshBaseHolder {
        TextView tvDes;

        VHCommand(ViewGroup parent, int layoutId) {
            super(parent, layoutId);
            tvDes = (TextView) getView(R.id.adapter_command_item_tv_des);
        }

        @Override
        protected void onRefresh(int pos) {
            // Reaches the outer adapter's item list through the enclosing instance, which is why
            // the holder is a non-static inner class.
            EventCommand item = AdapterCommand.this.getItem(pos);
            tvDes.setTextColor(item.event == EventAbs.EVENT.COMMAND_SEND ? getContext().getResources().getColor(R.color.black)
                    : getContext().getResources().getColor(R.color.gray1));
            // For position 3 the text is "[3]-" followed by the tag's hex string. The default
            // locale decides how the digits of the index are written.
            String str = String.format(Locale.getDefault(), "[%d]-%s", pos, LeBleUtils.byte2Hex(item.tag));
            tvDes.setText(str);
        }
    }
}
