/*
 * Shows the mesh's scenes in a list and keeps it in step with connection events posted on
 * EventBus. onCreateView binds the views, fills the list once through the same handler that
 * connection events use, and then registers for events; onDestroyView unbinds and unregisters. The
 * buttons in a row trigger a scene, open its settings page for a result under REQUESTCODE_SELECT,
 * or delete it after a confirm dialog. onActivityResult copies a renamed scene back into its row.
 * The add menu item and the empty view both open the scan-select page.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterScene;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.event.EventAbs;
import com.draletro.mesh.smart.bean.event.EventCommon;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.utils.DialogHelp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SceneFragment extends XFragment {
    TextView emptyView;

    RecyclerView xRecyclerView;
    private AdapterScene mAdapter;
    /**
     * Ties the settings page opened from a row to onActivityResult; results with any other code go
     * to the superclass.
     */
    public static final int REQUESTCODE_SELECT = 9;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment, so the add item would never appear.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The more item from the shared menu is always hidden here. The add item is shown only
        // when getMeshShare returns null or isHighGrade is true, and onEventCommon calls
        // invalidateOptionsMenu so this check runs again after each connection update.
        menu.findItem(R.id.menu_more).setVisible(false);
        if (meshBle.getMeshShare() == null || meshBle.isHighGrade())
            menu.findItem(R.id.menu_add).setVisible(true);
        else
            menu.findItem(R.id.menu_add).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add:
                SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }




    public void onClickSceneEmpty() {
        SingleBackActivity.showSimpleBack(getActivity(), SingleBackPage.SCAN_SELECT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scene, container, false);
        // Binding has to come first, because it assigns xRecyclerView and emptyView, which the
        // next lines use.
        ButterKnife.bind(this, view);

        mAdapter = new AdapterScene(getContext(), new SceneItemClick(), new SceneItemLongClick());
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        xRecyclerView.setAdapter(mAdapter);
        // Every touch on the list passes through RecycleTouch first, which resets a long-pressed
        // row when the finger goes down.
        xRecyclerView.setOnTouchListener(new RecycleTouch());


        // Fills the list at once by running the CONNECT_START path directly; this happens before
        // register, so the first fill does not wait for an event.
        onEventCommon(new EventCommon(EventAbs.EVENT.CONNECT_START));
        // Registering here and unregistering in onDestroyView keeps events from reaching the views
        // after they are unbound.
        EventBus.getDefault().register(this);
        return view;
    }

    /**
     * Runs on the main thread because it changes views. EventBus also delivers each EventCommon to
     * onEventScene, since both methods take the same type.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommon(EventCommon eventCommon) {
        switch (eventCommon.event) {
            case CONNECT_START:
            case CONNECT:
                // When meshBle is null, the list and the views are left as they are for these
                // events.
                if (meshBle != null) {
                    mAdapter.reload(meshBle.getSceneList());
                    // Exactly one of emptyView and the list is visible: an empty scene list hides
                    // the list and shows the empty view.
                    if (mAdapter.getItemCount() > 0) {
                        emptyView.setVisibility(View.GONE);
                        xRecyclerView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        xRecyclerView.setVisibility(View.GONE);
                    }
                    // The adapter gets the same isHighGrade value that onPrepareOptionsMenu uses,
                    // and the menu is rebuilt to match it.
                    mAdapter.setHightGrade(meshBle.isHighGrade());
                    getActivity().invalidateOptionsMenu();
                }
                break;
            // CLEAR empties the adapter and shows the empty view without consulting meshBle.
            case CLEAR:
                mAdapter.clear();
                xRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbinding, xRecyclerView and emptyView are null, so no event may reach this object
        // any more; the unregister that follows ensures that.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only REFRESH is handled here; it redraws every row without reloading the scene list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventScene(EventCommon eventCommon) {
        if (eventCommon == null)
            return;
        switch (eventCommon.event) {

            case REFRESH:
                mAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUESTCODE_SELECT) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (mAdapter != null) {
            // The settings page returns the edited scene under TAG_SCENE when it closes.
            MeshScene scene = (MeshScene) data.getSerializableExtra(SceneSettingsFragment.TAG_SCENE);
            if (scene != null) {
                // Every row with the same scene id is checked, and a row is redrawn only when its
                // name differs. For example, a returned scene with id 3 named Evening renames the
                // row for id 3 if that row shows another name, and leaves all other rows alone.
                for (int i = 0; i < mAdapter.getItemCount(); i++) {
                    if (mAdapter.getItem(i).getSceneId() == scene.getSceneId()) {
                        if (!mAdapter.getItem(i).getSceneName().equals(scene.getSceneName())) {
                            mAdapter.getItem(i).setSceneName(scene.getSceneName());
                            mAdapter.notifyItemChanged(i);
                        }
                    }
                }
            }
        }
    }


    /**
     * Handles taps on the three buttons inside a scene row; position is the adapter position of
     * the tapped row.
     */
    private class SceneItemClick implements MeshBaseHolder.OnItemClick {
        @Override
        public void onItemClick(View view, final int position) {

            final MeshScene tempScene = mAdapter.getItem(position);

            switch (view.getId()) {
                case R.id.adapter_scene_ibt_switch:
                    // At most one row is marked open. The row that was open is reset to -1 and
                    // redrawn before the tapped row is marked and redrawn.
                    if (mAdapter.isOpen()) {
                        int index = mAdapter.getOpenIndex();
                        mAdapter.setOpenIndex(-1);
                        mAdapter.notifyItemChanged(index);
                    }
                    mAdapter.setOpenIndex(position);
                    mAdapter.notifyItemChanged(position);
                    // The first two rows send direct commands through callColorAndLevelAndSwitch
                    // and callSwitch instead of a scene call; every later row triggers its scene
                    // by id.
                    switch (position) {
                        case 0:
                            meshBle.callColorAndLevelAndSwitch(-1,-1,255,true);
                            break;
                        case 1:
                            meshBle.callSwitch(-1,false);
                            break;
                        default:
                            meshBle.callScene(tempScene.getSceneId());
                            break;
                    }
                    break;
                case R.id.adapter_scene_ibt_settings:
                    // The long-pressed row is reset before leaving the list, so it is not still in
                    // that state when the page returns.
                    mAdapter.resumeLongItem();
                    Bundle building = new Bundle();
                    building.putSerializable(SceneSettingsFragment.TAG_SCENE, tempScene);
                    // Started for a result, so onActivityResult receives the edited scene with
                    // REQUESTCODE_SELECT.
                    SingleBackActivity.showSimpleBackForResult(SceneFragment.this, REQUESTCODE_SELECT,
                            SingleBackPage.SCENE_SETTING, building);
                    break;
                case R.id.adapter_scene_ibt_del:
                    DialogHelp.getMessageDialog(getContext(), R.string.message_del_device,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button deletes; any other button just
                                    // closes the dialog.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        mAdapter.resumeLongItem();
                                        // The name is cleared and saved through appDb before the
                                        // scene is removed from the mesh.
                                        tempScene.setSceneName("");
                                        appDb.updateSceneName(tempScene);
                                        meshBle.dellScene(tempScene.getSceneId());

                                        // Each device listed in the scene gets addEventForScene
                                        // after dellScene; the list is cleared after that.
                                        for (int temp : tempScene.getDeviceArray()) {
                                            meshBle.addEventForScene(temp);
                                        }
                                        tempScene.clearLight();
                                    }
                                }
                            }).show();
                    break;


            }
        }
    }

    /**
     * A long press opens the settings page only for a scene with no devices; for scenes with
     * devices it does nothing.
     */
    private class SceneItemLongClick implements MeshBaseHolder.OnItemLongClick {
        @Override
        public boolean onItemLongClick(View view, int position) {
            MeshScene tempScene = mAdapter.getItem(position);
            if (tempScene.getDeviceArray().isEmpty()) {
                mAdapter.resumeLongItem();
                Bundle building = new Bundle();
                building.putSerializable(SceneSettingsFragment.TAG_SCENE, tempScene);
                SingleBackActivity.showSimpleBackForResult(SceneFragment.this, REQUESTCODE_SELECT,
                        SingleBackPage.SCENE_SETTING, building);
            }
            // Returns true in both cases, so the long press is always consumed.
            return true;
        }
    }

    private class RecycleTouch implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                mAdapter.resumeLongItem();

            // Returning false lets the RecyclerView still handle the touch for scrolling and
            // clicks.
            return false;
        }
    }
}
