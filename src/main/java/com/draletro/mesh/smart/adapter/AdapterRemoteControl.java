/*
 * Minimal RecyclerView adapter that shows the name of each MeshDevice in the given list, one
 * TextView row per device. The list is stored by reference, not copied.
 */
package com.draletro.mesh.smart.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;

import java.util.ArrayList;
import java.util.List;

public class AdapterRemoteControl extends RecyclerView.Adapter<AdapterRemoteControl.ViewHolder>
{
    private List<MeshDevice> datas;

    public AdapterRemoteControl(ArrayList<MeshDevice> list)
    {
        datas = list;
    }

    @NonNull @Override public AdapterRemoteControl.ViewHolder onCreateViewHolder(
    @NonNull ViewGroup parent, int viewType)
    {
        View v = LayoutInflater.from(parent.getContext())
                               .inflate(R.layout.adapter_remote_control, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        holder.refresh(position);
    }

    @Override
    public int getItemCount()
    {
        // A null list counts as empty, so no holders are created for it.
        return datas == null ? 0 : datas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {

        private TextView actvName;

        ViewHolder(View itemView)
        {
            super(itemView);
            actvName = (TextView) itemView.findViewById(R.id.adapter_remote_control_tv_name);
        }

        void refresh(int position)
        {
            // Reads the device straight from the shared list at bind time, so the list must still
            // hold that position when the row is bound.
            actvName.setText(datas.get(position).getName());
        }
    }
}
