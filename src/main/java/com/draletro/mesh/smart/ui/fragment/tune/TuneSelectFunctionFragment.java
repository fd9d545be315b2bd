/*
 * Screen in a tune flow that lets the user either switch a device off or open its light details
 * page to turn it on with a chosen look. It also picks a fast or slow effect speed from a toolbar
 * popup. The device arrives as a serialized MeshAgent in the arguments. Both choices end in
 * close(), which returns that agent and the speed flag to the caller. The toolbar shows only the
 * item for the current speed, and tapping it opens the popup with that speed checked.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.widgets.MenuPop;
import com.draletro.mesh.smart.ui.widgets.PopMenu;

/**
 * 选择不同的操作功能fragment, 设置灯为开或者关
 */
public class TuneSelectFunctionFragment extends SingleBackFragmentEx {
    /**
     * Request code for the light details page; onActivityResult copies the edited values back only
     * for this code.
     */
    public static final int REQ_CODE_LIGHTS_DETAILS_FROM_TUNE_SELECT_FUNCTION = 0x145;
    public static final String BUNLDE_TUNE_SPEED = "bunlde_tune_speed";

    private MeshAgent meshAgent = null;
    /**
     * True for fast, false for slow. It defaults to fast, is overwritten from the arguments and is
     * sent back in the result.
     */
    private boolean isFaster = true;
    private MenuPop menuPop;

    @Override
    public String getTitle() {
        return getString(R.string.title_tune);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.tune_speed, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only one of the two items is visible, so the toolbar icon mirrors the current speed.
        menu.findItem(R.id.menu_effect_fast).setVisible(isFaster);
        menu.findItem(R.id.menu_effect_slow).setVisible(!isFaster);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (menuPop != null) {
            MenuPop.AdapterMenuPop adapter = (MenuPop.AdapterMenuPop) menuPop.getAdapter();
            // initView appends the popup rows fast then slow, so row 0 is fast and row 1 is slow.
            adapter.setCheckId(isFaster ? 0 : 1);
            menuPop.showAtToolbarDown(((XFragmentActivity) getActivity()).toolbar, getActivity().findViewById(item.getItemId()));
        }
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        menuPop = new MenuPop(getActivity());
        menuPop.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onItemSelected(View v, Object item, int position) {
                // Row 0 means fast. Rebuilding the menu runs onPrepareOptionsMenu, so the toolbar
                // item follows the new speed.
                isFaster = position == 0;
                getActivity().invalidateOptionsMenu();
            }
        });

        MenuPop.AdapterMenuPop adapter = (MenuPop.AdapterMenuPop) menuPop.getAdapter();
        adapter.append2Bottom(new MenuPop.MenuPopBean(R.drawable.icon_tune_effect_fast, R.string.effect_fast));
        adapter.append2Bottom(new MenuPop.MenuPopBean(R.drawable.icon_tune_effect_slow, R.string.effect_slow));

        meshAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        // Without a device there is nothing to edit, so the screen closes and the rest of setup is
        // skipped.
        if (meshAgent == null) {
            mBaseActivity.finish();
            return;
        }
        isFaster = getArguments().getBoolean(BUNLDE_TUNE_SPEED, true);

        //新建tunfile时，此操作用于打开灯的色厕详情页，编辑lightagent
        meshAgent.setFrom(MeshAgent.From.EDIT);
    }

    /**
     * The view binder binds this to both labels. The open label waits for the details page result,
     * while the close label returns at once.
     */
    public void onClickEnable(View v) {
        switch (v.getId()) {
            case R.id.fragment_tune_select_function_tv_open:
                if (meshAgent != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("tag_device", meshAgent);
                    SingleBackActivity.showSimpleBackForResult(TuneSelectFunctionFragment.this
                            , REQ_CODE_LIGHTS_DETAILS_FROM_TUNE_SELECT_FUNCTION
                            , SingleBackPage.LIGHT_DETAIL
                            , bundle);
                }
                break;
            case R.id.fragment_tune_select_function_tv_close:
                if (meshAgent != null) {
                    // State 0 marks the device off; the result path sets 1 instead.
                    meshAgent.setState(0);
                    close();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_CODE_LIGHTS_DETAILS_FROM_TUNE_SELECT_FUNCTION:
                // A cancelled or empty result leaves the agent untouched and keeps this screen
                // open.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    MeshAgent value = (MeshAgent) data.getSerializableExtra("tag_device");
                    // Only these fields are copied onto the agent held here, and the state is
                    // forced to on.
                    if (meshAgent != null) {
                        meshAgent.setColor(value.getColor());
                        meshAgent.setState(1);
                        meshAgent.setLevel(value.getLevel());
                        meshAgent.setModeId(value.getModeId());
                        meshAgent.setFaddTime(value.getFaddTime());
                        meshAgent.setSwitchTime(value.getSwitchTime());
                        meshAgent.setCct(value.getCct());
                    }
                    close();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Hands the speed flag and the possibly edited agent back to the activity that started this
     * screen, then finishes. It uses the same keys the arguments used.
     */
    private void close() {
        Intent intent = new Intent();
        intent.putExtra(BUNLDE_TUNE_SPEED, isFaster);
        intent.putExtra("tag_device", meshAgent);
        mBaseActivity.setResult(Activity.RESULT_OK, intent);
        mBaseActivity.finish();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tune_select_function;
    }
}
