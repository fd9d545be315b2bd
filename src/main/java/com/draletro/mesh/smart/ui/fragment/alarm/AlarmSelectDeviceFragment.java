/*
 * Lets the user pick which online, alarm-capable devices an alarm targets and hands that choice
 * back to the calling activity. The starting selection comes from the arguments under
 * BUNDLE_ALARM_SELECT_DEVICE. A row tap toggles that device in selectDevices, onClickAll adds
 * every listed device, and the adapter's onChecked ticks a row by looking up its short address in
 * the same list. Devices are matched by getShortAddr rather than by object, so copies that came
 * through the bundle still count as selected. The complete menu item returns the list as RESULT_OK
 * under BUNDLE_ALARM_SELECT_DEVICE_RET and finishes the activity.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterCommon;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlarmSelectDeviceFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick,MeshBaseHolder.OnItemLongClick {
   /**
    * Argument key for the starting selection, a serialized List<MeshDevice>.
    */
   public static final String BUNDLE_ALARM_SELECT_DEVICE = "BUNDLE_ALARM_SELECT_DEVICE";
   /**
    * Result extra key under which the final selection is returned.
    */
   public static final String BUNDLE_ALARM_SELECT_DEVICE_RET = "BUNDLE_ALARM_SELECT_DEVICE_RET";
   RecyclerView recyclerView;
   private AdapterCommon<MeshDevice> mAdapter;

   /**
    * initView replaces this with the list from the arguments; that list is then changed in place
    * and returned as it is.
    */
   private List<MeshDevice> selectDevices = new ArrayList<>();


   public AlarmSelectDeviceFragment() {
   }

   @Override
   public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.complete,menu);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Needed so that onCreateOptionsMenu is called and the complete item appears.
      setHasOptionsMenu(true);
   }

   @Override
   public int getLayoutId() {
      return R.layout.fragment_alarm_select_device;
   }

   /**
    * Adds every shown device that is not yet selected to the selection; selected devices that are
    * not shown are kept. The adapter's list itself is never changed.
    */
   public void onClickAll(){
         // Iterates over a copy of the adapter's list. For example, with 3 listed devices of which
         // 1 is already selected by short address, 2 are appended.
         for (MeshDevice shown : new ArrayList<MeshDevice>(mAdapter.getDataList())){
            boolean selected = false;
            for (MeshDevice device : selectDevices){
               if (device.getShortAddr() == shown.getShortAddr()){
                  selected = true;
                  break;
               }
            }
            if (!selected){
               selectDevices.add(shown);
            }
         }
         // Full refresh, since the check state of any row may have changed.
         mAdapter.notifyDataSetChanged();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      int itemId = item.getItemId();
      if (itemId == R.id.menu_complete){
         Intent intent = new Intent();
         // The selection list itself is put into the intent, cast to Serializable.
         intent.putExtra(BUNDLE_ALARM_SELECT_DEVICE_RET, (Serializable) selectDevices);
         mBaseActivity.setResult(Activity.RESULT_OK,intent);
         mBaseActivity.finish();
         return true;
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   public void initView(Bundle savedInstanceState) {
      super.initView(savedInstanceState);
      // The toolbar is restyled only when tagActivity is set.
      if (tagActivity != null){
         Toolbar toolbar = tagActivity.toolbar;
         toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
         toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
      }
      // Unchecked cast that replaces the empty default list with the caller's selection.
      selectDevices = (List<MeshDevice>) getArguments().getSerializable(BUNDLE_ALARM_SELECT_DEVICE);
      // The overrides read mAdapter, which this statement assigns before any row is bound.
      mAdapter = new AdapterCommon<MeshDevice>(getContext(),this,this, 3) {
         @Override
         protected String getMainTitle(int position) {
            return mAdapter.getItem(position).getName();
         }

         @Override
         protected int getIconResId(int position) {
            return mAdapter.getItem(position).getIcon();
         }

         @Override
         protected boolean onChecked(int position) {
            // A row counts as checked when any selected device has the same short address, even if
            // it is a different object.
            MeshDevice device = mAdapter.getItem(position);
            for (MeshDevice meshDevice:selectDevices){
               if (meshDevice.getShortAddr() == device.getShortAddr()){
                  return true;
               }
            }
            return false;
         }
      };
      recyclerView.setAdapter(mAdapter);
      recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
      // Only online, alarm-capable devices are listed; selected devices outside this list stay in
      // selectDevices and are still returned.
      mAdapter.reload(meshBle.getDevicesByOnlineAndSupportAlarm());
   }

   @Override
   public boolean onItemLongClick(View v, int position) {
      // Long clicks are not consumed.
      return false;

   }

   @Override
   public void onItemClick(View v, int position) {
      boolean hasDevice = false;
      MeshDevice meshDevice = mAdapter.getItem(position);
      // toggle: drop every entry with this address, or add the device if none was found
      int loop = selectDevices.size() - 1;
      // Walking backwards lets remove(loop) run without shifting entries not yet visited;
      // duplicates at indexes 1 and 3 are both removed.
      for (;loop >= 0;loop--){
         MeshDevice device = selectDevices.get(loop);
         if (device.getShortAddr() == meshDevice.getShortAddr()){
            selectDevices.remove(loop);
            hasDevice = true;
         }
      }
      if (!hasDevice){
         selectDevices.add(meshDevice);
      }
      // Only the tapped row is redrawn, because the toggle changes only its check state.
      mAdapter.notifyItemChanged(position);

   }
}
