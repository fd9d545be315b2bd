/*
 * Hosts the steps for building a light tune: it reads a MeshTune from the launching intent, opens
 * a music selection or a time selection step depending on the tune type, and moves to a details
 * step when the footer button is pressed. The current step writes its duration, and for music its
 * file path, into the shared MeshTune before the details fragment is built from it. switchFragment
 * puts each step into one container and records it on the back stack under the fragment's class
 * name, and onBackPressed relies on that name to learn which fragment is showing after a pop.
 */
package com.draletro.mesh.smart.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.fragment.tune.TuneDetailsFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectMusicFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectTimeFragment;

public class TuneActivity extends XFragmentActivity{
    /**
     * Intent extra key under which the launcher must put a Serializable MeshTune; init throws
     * IllegalArgumentException when it is absent.
     */
    public static final String BUNDLE_MESH_TUNE ="bundle_mesh_tune";
    private MeshTune meshTune;

    /**
     * Fragment now shown in the container; null until init opens the first step, and kept in step
     * with the back stack by switchFragment and onBackPressed.
     */
    private Fragment currentFragment = null;
    private FragmentManager fragmentManager = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tune;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arrow_left);
        tvTitle.setSupportGradient(true);
        StatusBarUtil.setColor(this,Color.WHITE,105);
        // Must be set before the switch below, because switchFragment begins its transaction
        // through it.
        fragmentManager = getSupportFragmentManager();
        meshTune = (MeshTune) getIntent().getSerializableExtra(BUNDLE_MESH_TUNE);
        if(meshTune == null)
            throw new IllegalArgumentException("MeshTuneFile 参数错误！");

        // Type 1 starts from music selection and type 2 from time selection; any other type opens
        // no fragment and leaves the container empty.
        switch (meshTune.getTuneType()) {
            case 1:
                //跳转灯效音乐选择页面
                switchFragment(new TuneSelectMusicFragment(), TuneSelectMusicFragment.class.getName());
                break;
            case 2:
                //跳转灯效时间选择页面
                switchFragment(new TuneSelectTimeFragment(), TuneSelectTimeFragment.class.getName());
                break;
        }
    }



    @Override
    protected int getToolbarTitle() {
        return R.string.title_tune_add;
    }

    @Override
    protected boolean hasTitle() {
        return true;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    /**
     * Does nothing when asked to show the fragment that is already current. A fragment not yet
     * added replaces the container content and is pushed on the back stack under name, which is
     * also its tag, so onBackPressed can find it again.
     */
    private void switchFragment(Fragment newFragment, String name) {
        if (currentFragment != newFragment) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (!newFragment.isAdded()) {
                // 隐藏当前的fragment，用下一个替换容器中的内容
                if (currentFragment == null) {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.replace(R.id.activity_tune_layout_container, newFragment, name);
                    transaction.addToBackStack(name);
                }else {
                    transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
                    transaction.hide(currentFragment).replace(R.id.activity_tune_layout_container, newFragment, name);
                    transaction.addToBackStack(name);
                }
            }else {
                transaction.hide(currentFragment);
            }
            transaction.show(newFragment);
            currentFragment = newFragment;
            //在activity执行完onSaveInstanceState时执行这段代码会出错
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // 特效详细页面自行处理返回
        if(currentFragment != null) {
            if(currentFragment instanceof TuneDetailsFragment) {
                TuneDetailsFragment fragemnt = (TuneDetailsFragment) currentFragment;
                fragemnt.onBackPressed();
            }else {
                // With only the first step on the stack, popping would leave an empty container,
                // so the activity closes instead.
                if (fragmentManager.getBackStackEntryCount() == 1) {
                    finish();
                } else {
                    fragmentManager.popBackStackImmediate();
                    // After the pop, the top entry's name equals the tag given in switchFragment,
                    // so it recovers the fragment now showing.
                    FragmentManager.BackStackEntry sb = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1);
                    currentFragment = fragmentManager.findFragmentByTag(sb.getName());
                }
            }
        }else {
            finish();
        }
    }

    private void gotoTuneDetailsFragment(){
        switchFragment(TuneDetailsFragment.getInstance(meshTune),TuneDetailsFragment.class.getName());
    }

    @Override
    public void OnFragmentClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_base_select_btn_next:
                break;
            case R.id.step_footer_btn:
                //跳转到下一步特效详细页面
                int minute=0;
                int second=0;
                if(currentFragment instanceof TuneSelectTimeFragment) {
                    minute = ((TuneSelectTimeFragment) currentFragment).getMinute();
                    second = ((TuneSelectTimeFragment) currentFragment).getSecond();
                    // Converts to milliseconds: 2 minutes 30 seconds gives 2*60*1000 + 30*1000 =
                    // 150000.
                    meshTune.setTotalTime(minute*60*1000+second*1000);
                }else if(currentFragment instanceof TuneSelectMusicFragment){
                    MusicItem select = ((TuneSelectMusicFragment) currentFragment).getSelect();
                    meshTune.setMusicFilePath(select.getPath());
                    meshTune.setTotalTime(select.getDuration());
                }
                // The tune is updated before this call, so the details fragment is built with the
                // new total time and music path.
                gotoTuneDetailsFragment();
                break;
            default:
                super.OnFragmentClick(v);
        }
    }
}
