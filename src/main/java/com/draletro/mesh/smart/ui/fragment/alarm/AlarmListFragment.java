/*
 * Shows the mesh's alarm groups in a list and lets the user open a group for editing, add a new
 * one from the menu, or delete one. The list is filled from meshBle's alarm groups in initView. It
 * is filled again when a child page returns RESULT_OK, or when an EventAlarm arrives on the main
 * thread through EventBus. The fragment registers with EventBus in initView and unregisters in
 * onDestroyView. A delete removes the row from the adapter at once. DelTask then sends a delete
 * for each alarm of that group off the main thread and removes the group from meshBle, with the
 * loading dialog shown for the whole run.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterAlarm;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.draletro.mesh.smart.bean.alarm.MeshAlarmGroup;
import com.draletro.mesh.smart.bean.event.EventAlarm;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AlarmListFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick,MeshBaseHolder.OnItemLongClick{


    /**
     * Package-private because the view binder assigns it directly; it is null again after unbind.
     */
    RecyclerView xRecyclerView;
    /**
     * Created in initView and used afterwards by the touch listener, both click callbacks and the
     * event handler.
     */
    private AdapterAlarm mAdapter;

    /**
     * Started in DelTask.onPreExecute and stopped shortly after onPostExecute.
     */
    private LoadingDialog mLoadingDialog;

    public AlarmListFragment() {
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_alarm);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_list;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.alarm_list,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens the detail page with no bundle, unlike an item click, which passes the chosen
        // group.
        if (item.getItemId() == R.id.menu_add){
            SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.ALARM_DETAIL);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EventBus.getDefault().register(this);
        mAdapter = new AdapterAlarm(getContext(),this,this);
        // Turning off the view and item animations makes reloads and row removals redraw without
        // animation.
        xRecyclerView.setAnimation(null);
        xRecyclerView.setItemAnimator(null);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.performClick();
        xRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // any new touch resets the item left in long-press state
                if (action == MotionEvent.ACTION_DOWN){
                    mAdapter.resumeLongItem();
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and its rows still get clicks.
                return false;
            }
        });
        xRecyclerView.setAdapter(mAdapter);
        // Initial fill from the mesh's current alarm groups.
        mAdapter.reload(meshBle.getAlarmGroupList());
        mLoadingDialog = new LoadingDialog(getContext());
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked, so any child page that returns RESULT_OK triggers a
        // reload.
        if (resultCode == Activity.RESULT_OK){
            mAdapter.reload(meshBle.getAlarmGroupList());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onItemLongClick(View v, int position) {
        // Consumes the long click without doing anything else in this fragment.
        return true;

    }

    @Override
    public void onItemClick(View v, int position) {
        int id = v.getId();
        if (id == R.id.adapter_alarm_ibt_del){
                // The group is read before removeItem, which shifts later positions; the row
                // disappears before any mesh command has been sent.
                MeshAlarmGroup abstractAlarm = mAdapter.getItem(position);
                mAdapter.removeItem(position);
                new DelTask().execute(abstractAlarm);

        }else {
            // The group goes to the detail page as a Serializable under "bundle_alarm_group".
            MeshAlarmGroup abstractAlarm = mAdapter.getItem(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("bundle_alarm_group",abstractAlarm);
            SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.ALARM_DETAIL,bundle);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventAlarm(EventAlarm eventAlarm){
        // Skips the reload while the hosting activity is finishing.
        if (!getActivity().isFinishing()) {
            mAdapter.reload(meshBle.getAlarmGroupList());
        }
    }
    /**
     * Deletes groups from the mesh off the main thread while the loading dialog covers the screen.
     */
    class DelTask extends AsyncTask<MeshAlarmGroup,Void,Boolean>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingDialog.start();
        }

        @Override
        protected Boolean doInBackground(MeshAlarmGroup... alarmGroups) {
            // Groups are walked from last to first; onItemClick passes one group, so the loop runs
            // once. With the 300 ms pause after each alarm, a group of 4 alarms takes about 1.2 s
            // before the group itself is removed.
            for (int j = alarmGroups.length - 1;j >= 0 ;j--){
                MeshAlarmGroup alarmGroup = alarmGroups[j];
               for (MeshAlarm meshAlarm:alarmGroup.getAlarmList()){
                   meshBle.delAlarm(meshAlarm,false);
                   // give the mesh time to handle each delete command
                   try {
                       Thread.sleep(300);
                   } catch (InterruptedException e) {
                       // An interrupt is only logged, and the loop carries on with the next alarm.
                       e.printStackTrace();
                   }
               }
               // The group leaves meshBle only after a delete has been sent for each of its
               // alarms.
               meshBle.removeAlarmGroup(alarmGroup);
            }
            // Always true; onPostExecute does not read the value.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // The Handler is created on the main thread in onPostExecute, so the stop runs there
            // 10 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the fragment has been detached during the delay, the dialog is not
                    // stopped here.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingDialog.stop();
                        }
                    });
                }
            },10);
        }

        @Override
        protected void onCancelled() {

        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in initView; after this, EventAlarm no longer reaches this
        // fragment.
        EventBus.getDefault().unregister(this);
    }
}
