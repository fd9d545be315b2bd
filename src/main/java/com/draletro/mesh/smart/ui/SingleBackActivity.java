/*
 * Hosts a single fragment picked by a SingleBackPage value carried in the launching intent. The
 * static show helpers put the page value, an optional argument bundle and optional intent flags
 * into the intent, and start the activity plainly or for a result. init resolves the page, builds
 * its fragment class by reflection, passes on the arguments and any title override, and places the
 * fragment in the container. Back presses are handed to the hosted fragment, which decides when to
 * finish.
 */
package com.draletro.mesh.smart.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.base.XFragment;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;

import java.lang.ref.WeakReference;

public class SingleBackActivity extends XFragmentActivity {

    private static final String TAG = "";
    /**
     * Intent extra keys read back in init and initFromIntent.
     */
    public static final String BUNDLE_KEY_PAGE = "BUNDLE_KEY_PAGE";
    public static final String BUNDLE_KEY_ARGS = "BUNDLE_KEY_ARGS";
    //title expand
    public static final String BUNDLE_KEY_TITLE_EXPAND = "bundle_key_title_expand";
    /**
     * Held weakly and set by initFromIntent; the back-key handlers read it.
     */
    protected WeakReference<Fragment> mFragment;
    /**
     * -1 means not yet resolved; init then reads the page extra, defaulting to 0 when the extra is
     * absent.
     */
    protected int mPageValue = -1;

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_back;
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
    protected int getToolbarTitle() {
        return R.string.app_name;
    }

    /**
     * The result goes to the calling fragment's onActivityResult with requestCode.
     */
    public static void showSimpleBackForResult(Fragment from, int requestCode,
                                               SingleBackPage page, Bundle args) {
        Intent i = new Intent(from.getActivity(), SingleBackActivity.class);
        i.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        i.putExtra(BUNDLE_KEY_ARGS, args);
        from.startActivityForResult(i, requestCode);
    }

    public static void showSimpleBack(Context context, SingleBackPage page) {
        Intent i = new Intent(context, SingleBackActivity.class);
        i.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        context.startActivity(i);
    }

    public static void showSimpleBack(Context context, SingleBackPage page, int flag) {
        Intent i = new Intent(context, SingleBackActivity.class);
        i.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        i.addFlags(flag);
        context.startActivity(i);
    }

    public static void showSimpleBack(Context context, SingleBackPage page, Bundle args) {
        Intent i = new Intent(context, SingleBackActivity.class);
        i.putExtra(BUNDLE_KEY_ARGS, args);
        i.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        context.startActivity(i);
    }

    public static void showSimpleBack(Context context, SingleBackPage page, Bundle args, int flag) {
        Intent i = new Intent(context, SingleBackActivity.class);
        i.putExtra(BUNDLE_KEY_ARGS, args);
        i.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        i.addFlags(flag);
        context.startActivity(i);
    }

    public static void showSimpleBackForResult(Fragment from, int requestCode,
                                               SingleBackPage page, Bundle args, int flag) {
        Intent i = new Intent(from.getActivity(), SingleBackActivity.class);
        i.putExtra(BUNDLE_KEY_PAGE, page.getValue());
        i.putExtra(BUNDLE_KEY_ARGS, args);
        i.addFlags(flag);
        from.startActivityForResult(i, requestCode);
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // A value set before init is kept, and only an unset value is taken from the intent.
        if (mPageValue == -1) {
            mPageValue = getIntent().getIntExtra(BUNDLE_KEY_PAGE, 0);
        }
        initFromIntent(mPageValue, getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


    protected void initFromIntent(int fromValue, Intent data) {
        if (data == null) {
            throw new RuntimeException("you must provide a page info to display");
        }
        // An unknown page value stops the activity with an exception rather than showing an empty
        // screen.
        SingleBackPage page = SingleBackPage.getPageByValue(fromValue);
        if (page == null) {
            throw new IllegalArgumentException("can not find page by value:" + fromValue);
        }
        toolbar.setNavigationIcon(R.drawable.selector_menu_back);
        setActionBarTitle(page.getTitle());
        try {
            // newInstance needs a no-argument constructor; any exception in this block is rethrown
            // as IllegalArgumentException naming the page value.
            Fragment fragment = (Fragment) page.getClz().newInstance();
            Bundle args = data.getBundleExtra(BUNDLE_KEY_ARGS);
            if (args != null) {
                fragment.setArguments(args);

                String titleEx = data.getStringExtra(BUNDLE_KEY_TITLE_EXPAND);
                if (!TextUtils.isEmpty(titleEx)) {
                    setActionBarTitle(titleEx);
                }
            }
            //更新fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, TAG);
            // Allowing state loss lets the commit run even after state was saved, at the cost that
            // the transaction may not survive a restore.
            ft.commitAllowingStateLoss();
            mFragment = new WeakReference<>(fragment);
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalArgumentException("generate fragment error. by value:" + fromValue);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * The fragment decides what back means; SingleBackFragment finishes this activity from its own
     * handler.
     */
    @Override
    public void onBackPressed() {
        //通知子类BACK事件了
        ((XFragment) mFragment.get()).onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only when the hosted fragment is an XFragment; any other
        // key, or another fragment type, gets default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && mFragment.get() instanceof XFragment) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
