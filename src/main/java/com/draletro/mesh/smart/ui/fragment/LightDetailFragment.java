/*
 * Shows the detail screen for one mesh device passed in under "tag_device". It builds a tab pager
 * whose pages depend on the device's main type, styles and titles the toolbar, and offers a delay
 * popup whose choice is sent through meshBle and saved on the agent. A Handler reposts a runnable
 * every 999 ms to invalidate the options menu, so the delay icon follows checkDelay, which works
 * out the time left from the stored delay id and start time. Back returns the agent as the
 * activity result unless it came from EDIT, while the complete item always returns it.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterDelay;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.fragment.device.LightBeltDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.device.LightBunchDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.tune.SwitchFragment;
import com.draletro.mesh.smart.ui.widgets.DelayPop;
import com.draletro.mesh.smart.ui.widgets.NoScrollViewPager;
import com.draletro.mesh.smart.ui.widgets.PagerSlidingTabStrip;
import com.draletro.mesh.smart.ui.widgets.PopMenu;

import java.util.ArrayList;
import java.util.List;

public class LightDetailFragment extends SingleBackFragment{
    private static final String TAG ="LightDetailFragment" ;
    /**
     * Device being shown, read from the "tag_device" argument; the pages, menu and delay state
     * read and write it, and it is handed back as the activity result.
     */
    private MeshAgent tagAgent;

    private DelayPop mDelayPop;
    private Handler mHandler;
    /**
     * Menu refresh loop: while attached, it invalidates the options menu so onPrepareOptionsMenu
     * recomputes the delay icon, then reposts itself after 999 ms. It stops once getActivity() is
     * null or onDestroyView removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null){
                getActivity().invalidateOptionsMenu();
                mHandler.postDelayed(this,999);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mHandler = new Handler();
        mDelayPop = new DelayPop(getActivity());
        mDelayPop.setOnItemSelectedListener(new PopMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View view, Object o, int position) {
                // The choice and the current time are saved first, so checkDelay measures the time
                // left from this moment. The value sent is ten times the seconds in each case
                // comment (300 for 30 s), which matches checkDelay's 30000 ms for id 1.
                tagAgent.setDelayId(position);
                tagAgent.setDelayStartMillisecond(System.currentTimeMillis());
                switch (position){
                    case 0://off
                        mDelayPop.reset();
                        meshBle.closeDelay(tagAgent.getShortAddr());
                        break;
                    case 1://30 seconds
                        meshBle.callSwitchAndDelay(tagAgent.getShortAddr(),300);
                        break;
                    case 2://1min
                        meshBle.callSwitchAndDelay(tagAgent.getShortAddr(),600);
                        break;
                    case 3://5min
                        meshBle.callSwitchAndDelay(tagAgent.getShortAddr(),3000);
                        break;
                    case 4://30min
                        meshBle.callSwitchAndDelay(tagAgent.getShortAddr(),18000);
                        break;
                    case 5://1h
                        meshBle.callSwitchAndDelay(tagAgent.getShortAddr(),36000);
                        break;
                }
            }

            @Override
            public void onDismiss() {
                // Dismissing the popup stops its countdown; it restarts from checkDelay the next
                // time the delay item is chosen.
                mDelayPop.stop();
            }
        });
        // A missing argument finishes the activity and returns before the pager, title or refresh
        // loop are set up.
        tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
        if(tagAgent == null){
            mBaseActivity.finish();
            return;
        }
        if (tagActivity != null){
            Toolbar toolbar = tagActivity.toolbar;
            toolbar.setBackgroundResource(R.drawable.sharp_title);
            tagActivity.tvTitle.setSupportGradient(false);
            tagActivity.tvTitle.setTextColor(getResources().getColor(R.color.white));
            // Devices opened for editing get a white clear icon as the navigation icon.
            if (tagAgent.getFrom() == MeshAgent.From.EDIT){
                toolbar.setNavigationIcon(R.drawable.selector_nav_white_clear);
            }
        }

        // Built only after tagAgent is set, because the adapter's constructor reads its main type
        // to choose the pages.
        LightDetailTab tab = new LightDetailTab(getChildFragmentManager(),getContext());
        viewPager.setCanScroll(false);
        viewPager.setAdapter(tab);
        tabStrip.setViewPager(viewPager);
        // Allowing as many offscreen pages as there are pages keeps every page alive, so no page
        // fragment is torn down and rebuilt when tabs are switched.
        viewPager.setOffscreenPageLimit(tab.getCount());

        int tagType = tagAgent.getTagType();
        // tag type 1 has no editable title; Integer.MAX_VALUE stands for all lights
        if (tagType != 1){
            // The title cannot be edited for the all-lights agent.
            tagActivity.tvTitle.setEnabled(tagType != Integer.MAX_VALUE);
            // Style 12 is used for tag type 2 and style 9 otherwise; both are passed straight to
            // modifyTitle.
            int titleStyle = tagAgent.getTagType() == 2 ? 12 : 9;
            String title = tagAgent.getName();
            int icon = R.drawable.btn_edit;
            if (tagType == Integer.MAX_VALUE){
                icon = 0;
                title = getString(R.string.lights_all);
            }
            modifyTitle(title, icon, true,
                    titleStyle, new SingleBackFragment.ModifyListener() {
                        @Override
                        public void onModify(String newLabel, int type) {
                            if (type == -1) {
                                tagAgent.setName(newLabel);
                            }
                        }
                    });
        }
        // Starts the refresh loop at once, so the delay icon is set without waiting 999 ms.
        mHandler.post(runnable);
    }

    /**
     * Package-private so the generated LightDetailFragment$$ViewBinder can assign and clear them.
     */
    PagerSlidingTabStrip tabStrip;
    NoScrollViewPager viewPager;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_light_detail;
    }

    @Override
    public void onBackPressed() {
        // Back from an EDIT session finishes without a result; in every other case the possibly
        // changed agent is returned under "tag_device".
        if (tagAgent.getFrom() != MeshAgent.From.EDIT){
            Intent intent = new Intent();
            intent.putExtra("tag_device",tagAgent);
            mBaseActivity.setResult(Activity.RESULT_OK,intent);
        }
        mBaseActivity.finish();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // EDIT sessions only recolor the complete item; otherwise the delay icon shows the running
        // state whenever checkDelay reports time left.
        if (tagAgent.getFrom() == MeshAgent.From.EDIT){
            menu.findItem(R.id.menu_complete).setIcon(R.drawable.selector_menu_complete_white);
        }else {
            MenuItem delayMenuItem = menu.findItem(R.id.menu_delay);
            if (delayMenuItem != null){
                delayMenuItem.setIcon(checkDelay() > 0 ? R.drawable.selector_menu_delaying : R.drawable.selector_menu_delay);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Choosing the menu by the same EDIT test as onPrepareOptionsMenu ensures menu_complete
        // exists whenever that method sets its icon.
        if (tagAgent.getFrom() == MeshAgent.From.EDIT){
            inflater.inflate(R.menu.complete,menu);
        }else{
            inflater.inflate(R.menu.delay,menu);
        }
    }

    /**
     *
     * @return remaining delay in milliseconds, 0 or less when no delay is running
     */
    private long checkDelay(){
        // Example: delay id 2 started 20000 ms ago gives 60000 - 20000 = 40000 ms left; after
        // 70000 ms it gives -10000, so the delay counts as finished. Id 0 and any unknown id
        // return 0 at once. Math.abs treats a start time in the future the same as one equally far
        // in the past.
        int delayId = tagAgent.getDelayId();
        long time = Math.abs(tagAgent.getDelayStartMillisecond() - System.currentTimeMillis());
        long temp = 0;
        switch (delayId){
            case 1:
                temp = 30000L;
                break;
            case 2:
                temp = 60000L;
                break;
            case 3:
                temp = 300000L;
                break;
            case 4:
                temp = 1800000L;
                break;
            case 5:
                temp = 3600000L;
                break;
            default:
                return temp;
        }
        temp = temp - time;
        return temp;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.menu_complete:{
                    // Completing always returns the agent, whatever its origin.
                    Intent intent = new Intent();
                    intent.putExtra("tag_device",tagAgent);
                    mBaseActivity.setResult(Activity.RESULT_OK,intent);
                    mBaseActivity.finish();
                }
                return true;
            case R.id.menu_delay:{
                    int xOff;
                    // Offsets are relative to the toolbar's left edge. By default the popup's
                    // right edge lines up with the toolbar's right edge; when the menu item's view
                    // is found, the popup's right edge lands on the item's horizontal centre
                    // instead.
                    int screenWidth = ((XFragmentActivity) getActivity()).toolbar.getWidth();
                    xOff = screenWidth - mDelayPop.popWidth();
                    View v = getActivity().findViewById(item.getItemId());
                    if (v != null){
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        xOff = location[0] + v.getMeasuredWidth()/2 - mDelayPop.popWidth();
                    }
                    mDelayPop.showAsDropDown(((XFragmentActivity) getActivity()).toolbar,xOff,0);
                    // An expired or unset delay preselects entry 0 (off) and starts no countdown;
                    // a running one preselects its stored id and counts down the remaining
                    // milliseconds.
                    long temp = checkDelay();
                    boolean turnOff = temp <= 0;
                    int index = tagAgent.getDelayId();
                    if (turnOff){
                        index = 0;
                    }
                    mDelayPop.reset();
                    ((AdapterDelay)mDelayPop.getAdapter()).setCheckId(index);
                    if (!turnOff){
                        mDelayPop.start(temp);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Restarts the refresh loop after 999 ms; before initView has created the handler, this does
     * nothing.
     */
    public void start(){
        if (mHandler != null){
            mHandler.postDelayed(runnable,999);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null){
            // Stops the refresh loop and any other pending work on the handler, so nothing touches
            // the menu after the view is gone.
            mHandler.removeCallbacks(runnable);
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Non-static inner class: it reads tagAgent and getString from the fragment, so it must be
     * created while the fragment is attached and after tagAgent is set.
     */
    private class LightDetailTab extends FragmentPagerAdapter{
        private List<String> tabs = null;
        private List<Fragment> fragments = null;
        private String tabAtmosphere = getString(R.string.tab_detail_atmosphere);
        private String tabswitch = getString(R.string.tab_detail_switch);
        private String tabCl = getString(R.string.tab_detail_cl);
        private String tabColor = getString(R.string.tab_detail_colors);
        private String tabDynamic = getString(R.string.tab_detail_dynamic);

        LightDetailTab(FragmentManager fm, Context context) {
            super(fm);
            fragments = new ArrayList<>();
            tabs = new ArrayList<>();
            int mainType = tagAgent.getMainType();
            Log.e(TAG, "--------getMainType------："+mainType);
            // Each case adds pages in display order. For example, main type 6 gives Atmosphere,
            // Colors (LightColors2Fragment) and Dynamic, while any unlisted type falls back to
            // Atmosphere, Colors (LightColorsFragment) and Dynamic.
            switch (mainType){
                case 2: // dimmable light
                    Log.e(TAG, "--------LIGHT_DIMMABLE------");
                    addPage(LightDynamicFragment.getInstance(tagAgent),tabDynamic);
                    break;
                case 3: // CCT light
                    Log.e(TAG, "--------LIGHT_CCT------");
                    addPage(LightColorsFragment.getInstance(tagAgent),tabColor);
                    addPage(LightDynamicFragment.getInstance(tagAgent),tabDynamic);
                    break;
                case 6: // RGB light
                    addPage(AtmosphereFragment.getInstance(tagAgent),tabAtmosphere);
                    addPage(LightColors2Fragment.getInstance(tagAgent),tabColor);
                    addPage(LightDynamicFragment.getInstance(tagAgent),tabDynamic);
                    break;
                case 8: // light bunch
                    Log.e(TAG, "--------LIGHT_BUNCH------");
                    addPage(LightBunchDynamicFragment.getInstance(tagAgent),tabDynamic);
                    break;
                case 9: // light belt
                    Log.e(TAG, "--------LIGHT_BELT------");
                    addPage(LightColorsFragment.getInstance(tagAgent),tabColor);
                    addPage(LightBeltDynamicFragment.getInstance(tagAgent),tabDynamic);
                    break;
                case 49: // switch
                    addPage(SwitchFragment.getInstance(tagAgent),tabswitch);
                     break;
                case 48: // motor
                    Log.e(TAG, "----getSecondType----:"+tagAgent.getSecondType());
                    // Motors with second type 2 get MotorClFragmentTwo and every other second type
                    // gets MotorClFragment; both sit under the same tab title.
                    if(tagAgent.getSecondType() == 2){
                        addPage(MotorClFragmentTwo.getInstance(tagAgent),tabCl);
                    }else{
                        addPage(MotorClFragment.getInstance(tagAgent),tabCl);
                    }
                    break;
                default:
                    Log.e(TAG, "--------default------" );
                    addPage(AtmosphereFragment.getInstance(tagAgent),tabAtmosphere);
                    addPage(LightColorsFragment.getInstance(tagAgent),tabColor);
                    addPage(LightDynamicFragment.getInstance(tagAgent),tabDynamic);
                    break;
            }
        }

        /**
         * Adds to both lists together so index i of tabs titles index i of fragments, which
         * getPageTitle and getItem rely on.
         */
        private void addPage(Fragment fragment,String title){
            fragments.add(fragment);
            tabs.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // The count comes from the titles list, which matches fragments in size because
            // addPage is the only place either list grows.
            return tabs.size();
        }
    }
}
