/*
 * Runs the app's main screen: a five-tab pager of lighting fragments, a side drawer whose items
 * open other pages, and an optional debug list of collected commands. onCreate binds the views,
 * builds the pager and drawer, starts an HTTP version check, registers a Bluetooth state receiver
 * and sets up the command list. onResume rechecks location permission every time. If Bluetooth
 * turns off, the receiver asks the user to enable it; the result either rebuilds the mesh and
 * restarts this activity or just finishes it. The version check stores upgradeBean from a
 * background callback, and the Update drawer item later reads it.
 */
package com.draletro.mesh.smart.ui;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.draletro.ble.lib.mesh.MeshMultScan;
import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.XieYiActivity;
import com.draletro.mesh.smart.adapter.test.AdapterCommand;
import com.draletro.mesh.smart.bean.CheckVer;
import com.draletro.mesh.smart.bean.UpgradeBean;
import com.draletro.mesh.smart.bean.event.EventCommand;
import com.draletro.mesh.smart.dialog.LoadingDialog;
import com.draletro.mesh.smart.ui.base.XFragmentActivity;
import com.draletro.mesh.smart.ui.fragment.GroupsFragment;
import com.draletro.mesh.smart.ui.fragment.LightsFragment;
import com.draletro.mesh.smart.ui.fragment.PeripheralFragment;
import com.draletro.mesh.smart.ui.fragment.SceneFragment;
import com.draletro.mesh.smart.ui.fragment.rhythm.MusicRhythmFragment;
import com.draletro.mesh.smart.ui.widgets.NoScrollViewPager;
import com.draletro.mesh.smart.ui.widgets.PagerSlidingTabStrip;
import com.draletro.mesh.smart.ui.widgets.SortPop;
import com.draletro.mesh.smart.utils.DialogHelp;
import com.draletro.mesh.smart.utils.FileUtils;
import com.draletro.utils.LeLogUtils;
import com.draletro.utils.ToastUtils;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * MainActivityPermissionsDispatcher works from these annotations. It calls needsPermission once
 * coarse location is granted, and otherwise onShowRationale, onPermissionDenied or
 * onNeverAskAgain.
 */
@RuntimePermissions
public class MainActivity extends XFragmentActivity {

	/**
	 * These view fields are set by MainActivity$$ViewBinder during ButterKnife.bind in onCreate.
	 * They stay null before that call and after unbind.
	 */
	NoScrollViewPager acitityMainViewpager;

	PagerSlidingTabStrip acitityMainTabs;

	DrawerLayout drawerLayout;

	LinearLayout navLayout;

	/* 检查更新菜单项，有新版本时显示 New */
	TextView tvwUpdate;

	RecyclerView testList;
	Button testShow;
	Button testClear;
	/**
	 * Created only when command collection is enabled, and null otherwise.
	 */
	private AdapterCommand adapterCommand;

	private CheckVer tagVer = null;
	/**
	 * Written on the OkHttp callback thread in checkUpdate and read by the Update click handler on
	 * the UI thread. It stays null until a successful response parses.
	 */
	private UpgradeBean upgradeBean = null;

	/**
	 * Matches the enable-Bluetooth result in onActivityResult.
	 */
	private static final int REQUESTCODE_OPEN_BLE = 51;

	@Override
	protected boolean hasTitle() {
		// The title gradient is switched on before the base class answers. This relies on tvTitle
		// already existing when hasTitle is called.
		tvTitle.setSupportGradient(true);
		return super.hasTitle();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The dispatcher needs the raw grant results to decide which annotated callback below to
		// run.
		MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}

	@OnShowRationale(android.Manifest.permission.ACCESS_COARSE_LOCATION)
	void onShowRationale(PermissionRequest request) {
		// Proceeds straight to the system prompt again without showing any rationale to the user.
		request.proceed();
	}

	@OnPermissionDenied(android.Manifest.permission.ACCESS_COARSE_LOCATION)
	void onPermissionDenied() {
		showShortToast(R.string.no_permission);
		finish();
	}

	/**
	 * Having the coarse location permission is not enough on its own. The fine-location app-op
	 * must also report MODE_ALLOWED, or the screen shows a toast and closes.
	 */
	@SuppressLint("NewApi")
	@NeedsPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
	void needsPermission() {
		// below KitKat the location op cannot be checked and counts as not granted
		boolean allowed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if (allowed) {
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// checkOpNoThrow returns a mode instead of throwing. Outside a binder call,
			// getCallingUid returns this app's own uid.
			int mode = appOps.checkOpNoThrow(
					AppOpsManager.OPSTR_FINE_LOCATION, Binder.getCallingUid(), this.getPackageName());
			allowed = mode == AppOpsManager.MODE_ALLOWED;
		}
		if (!allowed) {
			showShortToast(R.string.no_permission);
			finish();
		}
	}

	@OnNeverAskAgain(android.Manifest.permission.ACCESS_COARSE_LOCATION)
	void onNeverAskAgain() {
		showShortToast(R.string.no_permission_always);
		finish();
	}


	/******************************** test start **************************************************/
	private void initTest() {
		// The whole debug panel depends on this flag. EventBus is registered only here, which is
		// why onDestroy checks isRegistered before unregistering.
		if (mAppContext.enableCollectCommand()) {
			EventBus.getDefault().register(this);

			testList.setVisibility(View.VISIBLE);
			testShow.setVisibility(View.VISIBLE);
			testClear.setVisibility(View.VISIBLE);

			testShow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selected means the list is hidden. The button text then shows "显", and "隐"
					// while the list is visible.
					v.setSelected(!v.isSelected());
					testShow.setText(v.isSelected() ? "显" : "隐");
					testList.setVisibility(v.isSelected() ? View.GONE : View.VISIBLE);
				}
			});

			testClear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// adapterCommand is assigned a few lines below, before any click can be
					// delivered.
					adapterCommand.clear();
				}
			});

			adapterCommand = new AdapterCommand(this);
			// Animations are turned off so that frequent prepends to the top of the list redraw
			// without animating.
			testList.setAnimation(null);
			testList.setItemAnimator(null);
			testList.setLayoutManager(new LinearLayoutManager(this));
			testList.setAdapter(adapterCommand);
		} else {
			testList.setVisibility(View.GONE);
			testShow.setVisibility(View.GONE);
			testClear.setVisibility(View.GONE);
		}
	}

	/**
	 * Delivered on the main thread, where adapter changes must happen. The flag is rechecked so
	 * nothing touches a null adapter when collection is off.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventCommand(EventCommand event) {
		if (mAppContext.enableCollectCommand()) {
			// The newest command goes first, and the whole list is then redrawn.
			adapterCommand.append2Top(event);
			adapterCommand.notifyDataSetChanged();
		}
	}
	/******************************** test end   **************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ButterKnife.bind(this);
		// The adapter must be set before setViewPager, because the tab strip reads pages and icons
		// from it.
		AdapterMainTab adapter = new AdapterMainTab(getSupportFragmentManager(), MainActivity.this);
		acitityMainViewpager.setAdapter(adapter);
		// An offscreen limit equal to the page count keeps all five fragments alive, so switching
		// tabs does not recreate them. A count of 0 gives a limit that ViewPager raises to its
		// minimum of 1.
		acitityMainViewpager.setOffscreenPageLimit(acitityMainViewpager.getAdapter().getCount());
		acitityMainViewpager.setCanScroll(false);
		acitityMainTabs.setViewPager(acitityMainViewpager);

		toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));

		// The toggle ties the toolbar navigation icon to the drawer. syncState runs after the
		// listener is added so the icon matches the drawer's current state.
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.selector_nav_home, R.string.confirm, R.string.cancel);

		drawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();

		drawerLayout.setFocusableInTouchMode(false);

		// The navigation button only opens the drawer. Closing it is left to back presses and the
		// drawer items.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!drawerLayout.isDrawerOpen(navLayout)) {
					drawerLayout.openDrawer(navLayout);
				}
			}
		});

		// Both callbacks only defer to the default behaviour.
		drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
			}
		});
		StatusBarUtil.setColorForDrawerLayout(this, drawerLayout, getResources().getColor(R.color.white), 105);

		// The check runs asynchronously. The Update item's "New" label appears only if a newer
		// version comes back.
		checkUpdate();

		mainRegisterReceiver();
		initTest();
	}

	/******************************** broadcast start **************************************************/
	private MainBroadcast mainBroadcast;

	/**
	 * Registered in onCreate and released in onDestroy.
	 */
	private void mainRegisterReceiver() {
		mainBroadcast = new MainBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(mainBroadcast, intentFilter);
	}

	private void mainBroadcastRelease() {
		// Setting the field to null makes a second release do nothing instead of unregistering
		// twice.
		if (mainBroadcast != null) {
			unregisterReceiver(mainBroadcast);
			mainBroadcast = null;
		}
	}

	private class MainBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			switch (intent.getAction()) {
				case BluetoothAdapter.ACTION_STATE_CHANGED:
					// A missing extra yields 0, which is not STATE_OFF (10), so the default branch
					// ignores it.
					int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
					switch (state) {
						case BluetoothAdapter.STATE_OFF:
							// Only a switch to off reacts. Turning on and the intermediate states
							// are ignored here.
							requestOpenBle();
							break;

						default:
							break;
					}
					break;
			}
		}
	}
	/******************************** broadcast end   **************************************************/

	private void reopenMain() {
		// The mesh is torn down and recreated, then a fresh MainActivity is started and this one
		// is finished, so only the new instance remains.
		mAppContext.destoryMeshBle();
		mAppContext.createMeshBle();
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Because this runs on every resume, revoking location while the app is in the background
		// closes the screen when the user returns.
		MainActivityPermissionsDispatcher.needsPermissionWithCheck(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK, reopenMain starts a new main screen. In both cases this instance then
		// finishes, so a refusal simply closes the screen.
		switch (requestCode) {
			case REQUESTCODE_OPEN_BLE:
				if (resultCode == RESULT_OK) {
					reopenMain();
				}
				finish();
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer. Otherwise it destroys the mesh and ends the process.
		if (drawerLayout.isDrawerOpen(navLayout)) {
			drawerLayout.closeDrawer(navLayout);
		} else {
			mAppContext.destoryMeshBle();
			super.onBackPressed();
			System.exit(0);
			System.gc();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mainBroadcastRelease();

		// Registration happened only when collection was enabled, so it is checked before
		// unregistering.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}


	/******************************** Click event start **************************************************/
	public void onMainActivityClick(View v) {
		// Each drawer item opens its page and then closes the drawer.
		switch (v.getId()) {
			case R.id.acitity_main_tvw_nav_region: 		// 区域管理
				SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.REGION_LIST);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_tune: // 调光调色
				AdapterMainTab adapter = (AdapterMainTab) acitityMainViewpager.getAdapter();
				// curFragment is the page the ViewPager last made primary. Music is paused only
				// when the rhythm page is the one showing.
				if (adapter.curFragment instanceof MusicRhythmFragment) {
					((MusicRhythmFragment) adapter.curFragment).musicPause();
				}
				SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.TUNE_LIST);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_settings: // 个人设置
				SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.SETTINGS_TEST);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_alarm: // 闹钟管理列表
				// When appMesh exists, alarms are pulled before the alarm list opens.
				if(appMesh != null) {
					appMesh.pullAllAlarm();
				}
				SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.ALARM_LIST);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_illustrate: // 智能控制说明
				SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.ILLUSTRATE);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_about: // 关于
				SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.ABOUT);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_update: // 检查更新
				// Any previously downloaded package is deleted on every tap, even when no version
				// info has arrived.
				FileUtils.deleteFile(FileUtils.getDownloadPath() + "/upgrade.apk");
				// If the check failed or has not finished, nothing is shown apart from the drawer
				// closing. For example, installed code 10 against server version 11 shows the
				// dialog, while 11 against 11 shows the "latest version" toast.
				if (upgradeBean != null) {
					if (getAppVersionCode() < upgradeBean.getVersion()) {
						DialogHelp.getDialog(MainActivity.this, 0, R.string.ask_for_update, 0,
								R.string.update_from_website, R.string.cancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
											// Only BUTTON_NEGATIVE acts. It opens the UPDATE page
											// and passes upgradeBean under "update_tag".
											case DialogInterface.BUTTON_NEGATIVE:
												Bundle bundle3 = new Bundle();
												bundle3.putSerializable("update_tag", upgradeBean);
												SingleBackActivity.showSimpleBack(MainActivity.this, SingleBackPage.UPDATE, bundle3);
												break;
										}
									}
								}).show();
					} else {
						ToastUtils.showShortToast(this, "已是最新版本");
					}
				}
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_cl: // 使用条款
				Intent Intent_cl_8954 = new Intent(this, XieYiActivity.class);
				Intent_cl_8954.putExtra("TAG", 2);
				startActivity(Intent_cl_8954);
				drawerLayout.closeDrawer(navLayout);
				break;

			case R.id.acitity_main_tvw_nav_xieyi: // 软件协议
				Intent Intent_xy_8954 = new Intent(this, XieYiActivity.class);
				Intent_xy_8954.putExtra("TAG", 1);
				startActivity(Intent_xy_8954);
				drawerLayout.closeDrawer(navLayout);
				break;
		}
	}

	public void goToMarket(Context context) {
		// Opens this package's store listing. Without an app that handles market links, the
		// ActivityNotFoundException is only logged.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LeLogUtils.e(e.toString());
		}
	}

	private void checkUpdate() {
		if (httpClient != null) {
			// Failures are ignored, so upgradeBean keeps whatever value it had before.
			httpClient.checkVersion(new Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
				}

				@Override
				public void onResponse(Response response) throws IOException {
					// string() reads the whole body and closes it.
					String body = response.body().string();
					if (response.isSuccessful()) {
						try {
							// fromJson returns null for an empty body, and a parse error also
							// leaves null, so the version comparison is skipped.
							upgradeBean = new Gson().fromJson(body, UpgradeBean.class);
						} catch (JsonParseException e) {
							upgradeBean = null;
						}
						if (upgradeBean != null && getAppVersionCode() < upgradeBean.getVersion()) {
							// This callback is not on the main thread, so the label update is
							// posted to the UI thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									String title = getString(R.string.menu_update);
									// For a six-character title, the text is the title plus "
									// New" (11 characters). The white span covers 0 to 6, and the
									// update colour covers 6 to 11, meaning the two spaces and
									// "New".
									SpannableStringBuilder builder = new SpannableStringBuilder(String.format(Locale.getDefault(), "%s%s", title, "  New"));
									ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.WHITE);
									ForegroundColorSpan foregroundColorGreen = new ForegroundColorSpan(getResources().getColor(R.color.update));
									builder.setSpan(foregroundColorSpan, 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									builder.setSpan(foregroundColorGreen, title.length(), builder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

									tvwUpdate.setText(builder);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * 获取版本号 1.0.0
	 */
	public String getVersionName() {
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo;
		// This fallback text is returned when the package lookup fails.
		String version = "无法获取到版本号";
		try {
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 获得版本号 10，与服务器返回的版本号比较
	 */
	public int getAppVersionCode() {
		// Stays 0 if the lookup fails, so any positive server version then counts as newer.
		int versionCode = 0;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionCode;
	}

	/******************************** Click event end   **************************************************/

	/******************************** Manage public method start ******************************************/
	LoadingDialog loadingDialog;

	public void showLoadDialog(String title) {
		// An existing dialog is reused. The title is applied only when the dialog is first built,
		// so later calls with another title keep the old message.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog.Builder(this).setMessage(title).setCancelable(true).create();
			loadingDialog.show();
		} else if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void dismissLoadDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// The instance is dropped after dismissing, so the next show builds a new dialog with the
		// new message.
		loadingDialog = null;
	}
	/******************************** Manage public method end ******************************************/


	private SortPop mSortPop;

	// 开启蓝牙
	private void requestOpenBle() {
		// The user is asked only if Bluetooth is still disabled when the broadcast is handled.
		boolean enabled = MeshMultScan.getInstance().isEnabled();
		if (!enabled) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUESTCODE_OPEN_BLE);
		}
	}

	@Override
	protected void setStatusBar() {
	}

	@Override
	protected boolean hasToolbar() {
		return true;
	}

	@Override
	protected boolean hasBackButton() {
		return true;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	/******************************** ViewPage start ***********************************************/

	private class AdapterMainTab extends FragmentPagerAdapter implements PagerSlidingTabStrip.IconTabProvider {
		/**
		 * Tab titles come from a resource array, and icons are held in a parallel array indexed by
		 * position.
		 */
		private String[] tabs = null;
		private int[] icons = null;
		public Fragment curFragment = null;
		/**
		 * The fragments are created once, in the constructor, and getItem returns these same
		 * instances.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>();

		AdapterMainTab(FragmentManager fm, Context context) {
			super(fm);
			fragments.add(new LightsFragment());
			fragments.add(new GroupsFragment());
			fragments.add(new SceneFragment());
			fragments.add(new MusicRhythmFragment());
			fragments.add(new PeripheralFragment());
			tabs = context.getResources().getStringArray(R.array.tab_main);
			icons = new int[]{R.drawable.selector_tab_light, R.drawable.selector_tab_group, R.drawable.selector_tab_scene, R.drawable.selector_tab_music, R.drawable.selector_tab_fittin};
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// The primary fragment is recorded before the framework handles it, so the tune
			// handler can pause music on the visible page.
			curFragment = (Fragment) object;
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tabs[position];
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			// If the two arrays differ in length the count is 0 and no page is shown. With five
			// titles and five icons the count is 5.
			return tabs.length != icons.length ? 0 : tabs.length;
		}

		@Override
		public int getPageIconResId(int position) {
			return icons[position];
		}
	}
	/******************************** ViewPage end ***********************************************/
}
