/*
 * Edits a group of alarms that share one time, weekday set and enable flag, with one alarm per
 * target device. The hour and minute wheels, weekday buttons and switch write into alarmGroup.
 * Results from the device picker add or drop alarms, and results from the function picker copy
 * settings onto one device's alarm. The Complete menu item runs AddTask, which deletes the alarms
 * loaded at open time when editing, then sends every listed alarm with the group's schedule.
 * Dismissing the loading dialog finishes the activity with RESULT_OK.
 */
package com.draletro.mesh.smart.ui.fragment.alarm;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.AdapterAlarmDetail;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.alarm.MeshAlarm;
import com.draletro.mesh.smart.bean.alarm.MeshAlarmGroup;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.LoadingDialog;
import com.draletro.utils.LeColorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.WheelViewAdapter;

public class AlarmDetailFragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick {

	/**
	 * Request codes that onActivityResult uses to tell the device picker's result from the
	 * function picker's result.
	 */
	private static final int REQ_SELECT_DEVICE = 32;
	private static final int REQ_SELECT_FUNCTION = 33;
	public static final String BUNDLE_ALARM_GROUP = "bundle_alarm_group";

	@Bind(R.id.fragment_alarm_detail_sct_alarm_enable)
	SwitchCompat alarmEnable;
	@Bind(R.id.fragment_alarm_detail_wvw_hour)
	WheelView wvwHour;
	@Bind(R.id.fragment_alarm_detail_wvw_minute)
	WheelView wvwMinute;
	@Bind(R.id.fragment_alarm_detail_btn_sun)
	Button btnSun;
	@Bind(R.id.fragment_alarm_detail_btn_mon)
	Button btnMon;
	@Bind(R.id.fragment_alarm_detail_btn_tue)
	Button btnTue;
	@Bind(R.id.fragment_alarm_detail_btn_wed)
	Button btnWed;
	@Bind(R.id.fragment_alarm_detail_btn_thu)
	Button btnThu;
	@Bind(R.id.fragment_alarm_detail_btn_fri)
	Button btnFri;
	@Bind(R.id.fragment_alarm_detail_btn_sat)
	Button btnSat;

	@Bind(R.id.fragment_alarm_detail_alarm_list)
	RecyclerView rvwAlarmList;

	/**
	 * The listeners registered in initView read this field each time they fire, so they write into
	 * the group loaded from the arguments, not into this initial instance.
	 */
	private MeshAlarmGroup alarmGroup = new MeshAlarmGroup();
	private AdapterAlarmDetail mAdapter;
	private LoadingDialog mLoadingDialog;
	/**
	 * Copy of the alarm list taken when the screen opens; in edit mode AddTask deletes these
	 * alarms before sending the current ones.
	 */
	private List<MeshAlarm> cacheAlarmList;
	/**
	 * True when no group was passed in; it picks the toolbar title and skips the delete pass in
	 * AddTask.
	 */
	private boolean isAdd;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_alarm_detail;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
		// The hour wheel has 24 entries and wraps around, while the minute wheel has 60 entries
		// and stops at its ends.
		wvwHour.setViewAdapter(new HourAdapter(true));
		wvwHour.setVisibleItems(3);
		wvwHour.setCyclic(true);
		wvwHour.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				alarmGroup.setHour((byte) newValue);
			}
		});
		wvwMinute.setViewAdapter(new MinuteAdapter());
		wvwMinute.setVisibleItems(3);
		wvwMinute.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				alarmGroup.setMinute((byte) newValue);
			}
		});
		mAdapter = new AdapterAlarmDetail(getContext(), this, null);
		rvwAlarmList.setAdapter(mAdapter);
		rvwAlarmList.setLayoutManager(new LinearLayoutManager(getContext()));
		rvwAlarmList.setNestedScrollingEnabled(false);
		alarmEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				alarmGroup.changeEnable(b);
			}
		});

		isAdd = false;
		// getArguments must return a bundle here; a missing BUNDLE_ALARM_GROUP entry means a new
		// group is created.
		alarmGroup = (MeshAlarmGroup) getArguments().getSerializable(BUNDLE_ALARM_GROUP);
		if (alarmGroup == null) {
			alarmGroup = new MeshAlarmGroup();
			// A new group starts at the current local hour and minute, for example 14 and 5 at
			// 14:05.
			Time now = new Time();
			now.setToNow();
			alarmGroup.setHour((byte) now.hour);
			alarmGroup.setMinute((byte) now.minute);
			isAdd = true;
		} else {
			isAdd = false;
			// In edit mode the list shows the passed group's alarms; in add mode it stays empty
			// until devices are picked.
			mAdapter.reload(alarmGroup.getAlarmList());
		}
		// Syncs the weekday buttons and the switch with the group before the wheels are moved to
		// its stored time.
		refresh();
		wvwHour.setCurrentItem(alarmGroup.getHour());
		wvwMinute.setCurrentItem(alarmGroup.getMinute());

		// Taken after the branch, so in add mode the copy holds whatever list the new group starts
		// with.
		cacheAlarmList = new ArrayList<>(alarmGroup.getAlarmList());

		// tagActivity can be null, in which case the toolbar keeps its default look and title.
		if (tagActivity != null) {
			tagActivity.toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
			tagActivity.toolbar.setNavigationIcon(R.drawable.selector_nav_clear);
			tagActivity.tvTitle.setText(isAdd ? R.string.lable_alarm_add : R.string.lable_alarm_detail);
		}

		mLoadingDialog = new LoadingDialog(getContext());
		// AddTask stops this dialog when it finishes, and the page closes through this listener
		// with RESULT_OK.
		mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				getActivity().setResult(Activity.RESULT_OK);
				mBaseActivity.finish();
			}
		});
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Complete is shown only when at least one alarm is listed; onActivityResult calls
		// invalidateOptionsMenu so this check runs again.
		boolean res = mAdapter.getItemCount() > 0;
		menu.findItem(R.id.menu_complete).setVisible(res);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.complete, menu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_complete) {
			return super.onOptionsItemSelected(item);
		}
		// With no alarms listed, Complete just closes the page; nothing is sent, and in edit mode
		// the cached alarms are not deleted.
		if (mAdapter.getItemCount() == 0) {
			mBaseActivity.finish();
			return true;
		}
		new AddTask().execute();
		return true;
	}

	@OnClick({R.id.fragment_alarm_detail_btn_sun, R.id.fragment_alarm_detail_btn_mon, R.id.fragment_alarm_detail_btn_tue
			, R.id.fragment_alarm_detail_btn_wed, R.id.fragment_alarm_detail_btn_thu, R.id.fragment_alarm_detail_btn_fri
			, R.id.fragment_alarm_detail_btn_sat, R.id.fragment_alarm_detail_tvw_add})
	void onAlarmDetailClick(View v) {
		switch (v.getId()) {
			case R.id.fragment_alarm_detail_tvw_add:
				Bundle bundle = new Bundle();
				// Passes the devices already in the group so the picker can show them as chosen.
				bundle.putSerializable("BUNDLE_ALARM_SELECT_DEVICE", (Serializable) alarmGroup.getAlarmDeviceList());
				SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_DEVICE,
						SingleBackPage.AlARM_SELECT_DEVICE, bundle);
				break;
			// Each weekday button hands its day to changeWeek and then redraws every button from
			// the group, so the selected states always follow the group's week value.
			case R.id.fragment_alarm_detail_btn_sun:
				alarmGroup.changeWeek(MeshAlarm.WEEK.SUN);
				refresh();
				break;
			case R.id.fragment_alarm_detail_btn_mon:
				alarmGroup.changeWeek(MeshAlarm.WEEK.MON);
				refresh();
				break;
			case R.id.fragment_alarm_detail_btn_tue:
				alarmGroup.changeWeek(MeshAlarm.WEEK.TUE);
				refresh();
				break;
			case R.id.fragment_alarm_detail_btn_wed:
				alarmGroup.changeWeek(MeshAlarm.WEEK.WED);
				refresh();
				break;
			case R.id.fragment_alarm_detail_btn_thu:
				alarmGroup.changeWeek(MeshAlarm.WEEK.THU);
				refresh();
				break;
			case R.id.fragment_alarm_detail_btn_fri:
				alarmGroup.changeWeek(MeshAlarm.WEEK.FRI);
				refresh();
				break;
			case R.id.fragment_alarm_detail_btn_sat:
				alarmGroup.changeWeek(MeshAlarm.WEEK.SAT);
				refresh();
				break;
		}
	}

	/**
	 * Draws the seven weekday buttons as selected from the group's week value and sets the switch
	 * from its enable flag.
	 */
	private void refresh() {
		btnSun.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.SUN));
		btnMon.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.MON));
		btnTue.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.TUE));
		btnWed.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.WED));
		btnThu.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.THU));
		btnFri.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.FRI));
		btnSat.setSelected(alarmGroup.checkWeek(MeshAlarm.WEEK.SAT));

		alarmEnable.setChecked(alarmGroup.isEnable());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_SELECT_DEVICE:
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				// On RESULT_OK the intent is read without a null check; a null list leaves the
				// group as it was.
				List<MeshDevice> devices = (List<MeshDevice>) data.getSerializableExtra("BUNDLE_ALARM_SELECT_DEVICE_RET");
				if (devices != null) {
					// An empty selection clears both the group and the list on screen.
					if (devices.size() == 0) {
						alarmGroup.cleanAlarmList();
						mAdapter.clear();
						mAdapter.notifyDataSetChanged();
					} else {
						// Adds an alarm only for devices whose short address is not yet in the
						// group. Example: group has A and B, picker returns B and C, so C is added
						// here and A is removed in the next loop, leaving B and C.
						for (MeshDevice device : devices) {
							if (alarmGroup.findDevice(device.getShortAddr()) == null) {
								MeshAlarm alarm = new MeshAlarm();
								alarm.setTagDevice(device);
								alarmGroup.addAlarm(alarm);
							}
						}
						// drop alarms whose device is no longer selected
						List<MeshAlarm> alarmList = alarmGroup.getAlarmList();
						// Walking backwards keeps remove(i) from shifting entries that have not
						// been checked yet.
						for (int i = alarmList.size() - 1; i >= 0; --i) {
							MeshDevice device = alarmList.get(i).getTagDevice();
							boolean res = false;
							for (MeshDevice d : devices) {
								if (device.getShortAddr() == d.getShortAddr()) {
									res = true;
									break;
								}
							}
							if (!res) {
								// Removes from the list returned by getAlarmList, and the adapter
								// is reloaded from that same list below.
								alarmList.remove(i);
							}
						}
						mAdapter.reload(alarmGroup.getAlarmList());
					}
				}
				// Runs whatever the result was, so Complete's visibility follows the new item
				// count.
				getActivity().invalidateOptionsMenu();
				break;
			case REQ_SELECT_FUNCTION:
				if (resultCode != Activity.RESULT_OK) {
					break;
				}
				MeshAlarm alarm = (MeshAlarm) data.getSerializableExtra("bundle_alarm");
				// Finds the listed alarm for the same device by short address and updates only
				// that first match.
				for (int i = 0; i < mAdapter.getItemCount(); ++i) {
					MeshAlarm a = mAdapter.getItem(i);
					if (alarm.getTagDevice().getShortAddr() == a.getTagDevice().getShortAddr()) {
						// Command 1 copies the open flag and enable value; commands 2 to 5 copy
						// color, level and timing fields; any other command leaves the item
						// unchanged but still ends the search.
						switch (alarm.getCmd()) {
							case 1:
								a.setCmd((byte) 1);
								a.setOpen(alarm.isOpen());
								a.setEnable(alarm.getEnable());
								mAdapter.notifyItemChanged(i);
								break;
							case 2:
							case 3:
							case 4:
							case 5:
								a.setCmd(alarm.getCmd());
								a.setColor(alarm.getColor());
								// COLOR2HSL fills the array from the color; only indices 0 and 1
								// are kept, as hue and saturation cast to byte.
								int[] hsl = new int[3];
								LeColorUtils.COLOR2HSL(alarm.getColor(), hsl);
								a.setHue((byte) hsl[0]);
								a.setSat((byte) hsl[1]);
								a.setLevel(alarm.getLevel());
								a.setDynamicId(alarm.getDynamicId());
								a.setFadeTime(alarm.getFadeTime());
								a.setSwitchTime(alarm.getSwitchTime());
								a.setCct(alarm.getCct());
								mAdapter.notifyItemChanged(i);
								break;
						}
						break;
					}
				}
				break;
		}
	}

	@Override
	public void onItemClick(View v, int position) {
		Bundle args = new Bundle();
		// The tapped alarm is sent to the function picker, and its edited copy returns through
		// REQ_SELECT_FUNCTION.
		MeshAlarm alarm = mAdapter.getItem(position);
		args.putSerializable("bundle_alarm", alarm);
		SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_FUNCTION,
				SingleBackPage.ALARM_SELECT_FUNCTION, args);
	}

	/**
	 * Sends the alarms off the UI thread while the loading dialog is shown, then stops the dialog.
	 */
	private class AddTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mLoadingDialog.start();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// In edit mode every alarm present at open time is deleted first, with a 350 ms pause
			// after each command; for example 3 old and 2 new alarms take at least 5 × 350 = 1750
			// ms.
			if (!isAdd) {
				for (MeshAlarm alarm : cacheAlarmList) {
					meshBle.delAlarm(alarm, true);
				try {
					Thread.sleep(350);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				}
			}

			// Each listed alarm is given event 0, alarm id 0 and the group's enable, time, type
			// and week before it is sent, and these items are changed in place from the background
			// thread.
			List<MeshAlarm> alarmList = mAdapter.getDataList();
			for (MeshAlarm alarm : alarmList) {
				alarm.setEvent((byte) 0x00);
				alarm.setAlarmId((byte) 0);
				alarm.setEnable(alarmGroup.getEnable());
				alarm.setHour(alarmGroup.getHour());
				alarm.setMinute(alarmGroup.getMinute());
				alarm.setType(alarmGroup.getType());
				alarm.setWeek(alarmGroup.getWeek());

				meshBle.addAlarm(alarm);
				try {
					Thread.sleep(350);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// After the pause, an event is added for the alarm's device by its short address.
				meshBle.addEventForAlarm(alarm.getTagDevice().getShortAddr());
			}
			// Always reports success; doInBackground never returns false.
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// Waits 200 ms before stopping the dialog; if the fragment has been detached by then,
			// getActivity returns null and the dialog is not stopped.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Activity activity = getActivity();
					if (activity != null) activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mLoadingDialog.stop();
						}
					});
				}
			}, 200L);
		}

		@Override
		protected void onCancelled() {
		}
	}

	/**
	 * Supplies the fixed 60 minute labels, "00" to "59", so it has no data changes to report to
	 * observers.
	 */
	class MinuteAdapter implements WheelViewAdapter {
		public MinuteAdapter() {
		}

		@Override
		public int getItemsCount() {
			return 60;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are reused: a new row keeps its holder in the view tag, and a reused row gets
			// its holder back from the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adapter_alarm_minute, parent, false);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.name.setText(String.format(Locale.getDefault(), "%02d", index));
			return convertView;
		}

		/**
		 * Returns null for the empty item, so the wheel has no placeholder row.
		 */
		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		class ViewHolder {
			@Bind(R.id.adapter_alarm_minute_text)
			TextView name;

			public ViewHolder(View v) {
				ButterKnife.bind(this, v);
			}
		}
	}

	class HourAdapter implements WheelViewAdapter {
		/**
		 * When false the wheel offers 13 unpadded labels, 0 to 12; initView only builds it in
		 * 24-hour mode.
		 */
		private boolean isHOUR24;

		HourAdapter(boolean hour24) {
			isHOUR24 = hour24;
		}

		@Override
		public int getItemsCount() {
			return isHOUR24 ? 24 : 13;
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) parent.getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.adapter_alarm_hour, parent, false);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Index 7 gives "07" in 24-hour mode and "7" otherwise.
			vh.name.setText(String.format(Locale.getDefault(), isHOUR24 ? "%02d" : "%d", index));
			return convertView;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			return null;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
		}

		class ViewHolder {
			@Bind(R.id.adapter_alarm_hour_text)
			TextView name;

			public ViewHolder(View v) {
				ButterKnife.bind(this, v);
			}
		}
	}

}
