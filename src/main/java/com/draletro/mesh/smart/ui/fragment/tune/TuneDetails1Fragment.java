/*
 * Edits a tune: a timeline (tuneView) has one row per element, an effect marker is placed by
 * touching a row, and the effect's command is then edited through a quick popup or through picker
 * screens whose results come back in onActivityResult. Row index, adapter position and effect
 * elementId all name the same element; row 0 holds scene effects, while later rows hold a device
 * or group target. uniqueKey carries the effect being edited from the click handlers to the
 * changeEffect overloads. The play view drives playback: progress callbacks replay due effects
 * over meshBle. The complete menu item saves the tune through appDb and returns to the tune list.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.adapter.MeshBaseHolder;
import com.draletro.mesh.smart.adapter.tune.AdapterTuneElement;
import com.draletro.mesh.smart.bean.BaseBean;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.bean.MeshShare;
import com.draletro.mesh.smart.bean.rhythm.MusicItem;
import com.draletro.mesh.smart.bean.tune.MeshTune;
import com.draletro.mesh.smart.bean.tune.MeshTuneEffect;
import com.draletro.mesh.smart.bean.tune.MeshTuneElement;
import com.draletro.mesh.smart.dialog.HintDialog;
import com.draletro.mesh.smart.ui.SingleBackActivity;
import com.draletro.mesh.smart.ui.SingleBackFragment;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;
import com.draletro.mesh.smart.ui.SingleBackPage;
import com.draletro.mesh.smart.ui.widgets.BasePopupWindow;
import com.draletro.mesh.smart.ui.widgets.tune.PopTuneElement;
import com.draletro.mesh.smart.ui.widgets.tune.TuneEffectQuickView;
import com.draletro.mesh.smart.ui.widgets.tune.TuneEffectView;
import com.draletro.mesh.smart.ui.widgets.tune.TunePlayView;
import com.draletro.mesh.smart.ui.widgets.tune.ViewTune;
import com.recycler.RecycleViewDivider;

import java.util.List;

/**
 * Tune 制作界面
 *
 */
public class TuneDetails1Fragment extends SingleBackFragmentEx implements MeshBaseHolder.OnItemClick, View.OnClickListener, ViewTune.TuneViewCallback {

	/**
	 * Math.hypot(255, 255) is the length of a vector with both components at 255, about 360.62.
	 */
	private static final float	MAX_FFT = (float) Math.hypot(255.0, 255.0);

	/**
	 * The key under which getInstance stores the tune and initView reads it back.
	 */
	public static final String BUNDLE_TUNE_DETAIL = "bundle_tune_detail";
	/**
	 * This and the next three request codes tag the picker screens, and onActivityResult switches
	 * on them to route each result.
	 */
	private static final int REQ_SELECT_ELEMENT = 35;
	private static final int REQ_SELECT_SCENE = 36;
	private static final int REQ_SELECT_FUNCTION = 37;
	private static final int REQ_SELECT_MUSIC = 38;

	/**
	 * Always create the fragment here, because initView reads the tune from these arguments and
	 * finishes the activity when it is absent.
	 */
	public static TuneDetails1Fragment getInstance(MeshTune meshTune) {
		TuneDetails1Fragment fragment = new TuneDetails1Fragment();
		Bundle args = new Bundle();
		args.putSerializable(BUNDLE_TUNE_DETAIL, meshTune);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * These seven view fields are filled and cleared by the generated view binder, so their names
	 * must match its assignments.
	 */
	ConstraintLayout layoutRoot;
	ViewTune	tuneView;
	TunePlayView  tunePlayView;
	RecyclerView	listElement;
	View			lineCenter;
	TuneEffectQuickView quickView;
	TextView tvSelectMusic;

	/**
	 * Adapter for the element rows and the trailing "add element" footer; getItem(elementId)
	 * resolves an effect's target.
	 */
	private AdapterTuneElement mAdapterElement;

	/**
	 * The tune being edited. It is mutated in place by every edit and is persisted only when the
	 * complete menu item is tapped.
	 */
	private MeshTune meshTune = null;
	/**
	 * The unique key of the effect currently selected or being created. It is cleared whenever
	 * that effect's view is missing or removed.
	 */
	private String uniqueKey = null;
	/**
	 * Ensures the tips dialog appears at most once per fragment instance.
	 */
	private boolean isShowTips = true;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_tune_details1;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.complete, menu);
	}

	/**
	 * Complete: stop playback, normalize the effect list, stamp the owner name and tune type, save
	 * the tune, then reopen the tune list and close this screen with RESULT_OK.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == R.id.menu_complete) {
			if (tunePlayView != null){
				tunePlayView.releasePlay();
			}
			// The user name is copied only when at least one effect exists and a mesh share is
			// available.
			MeshShare meshShare = meshBle.getMeshShare();
			// Called with 0 here; the play and resume handlers call it with the current playback
			// progress instead.
			meshTune.resetEffectlist(0);
			if (meshTune.getEffectList() != null && meshTune.getEffectList().size() > 0 && meshShare != null) {
				meshTune.setUserName(meshShare.getUserName());
			}
			// 设置tune的音乐类型
			if (meshTune.canPlayMusic()) {
				meshTune.setTuneType(1);	// 当Tune具有音乐播放功能时设置Tune为 音乐Tune 类型
			} else {
				meshTune.setTuneType(2);	// 否则设置为无声Tune 类型
			}
			// The save happens before the activity finishes, so the tune list reopened with
			// SINGLE_TOP can show the stored tune.
			appDb.saveMeshTune(meshTune);
			SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_LIST, Intent.FLAG_ACTIVITY_SINGLE_TOP);
			mBaseActivity.setResult(Activity.RESULT_OK, new Intent());
			mBaseActivity.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Opened by the bound music label. The chosen MusicItem returns under REQ_SELECT_MUSIC and
	 * replaces the tune's music.
	 */
	public void tuneSelectMusic() {
		// 跳转选音乐界面
		Bundle bundle = new Bundle();
		// The picker gets a fresh MeshTune built with 4, not the tune being edited.
		bundle.putSerializable("bundle_mesh_tune", new MeshTune(4));
		SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_MUSIC, SingleBackPage.TUNE_SELECT_MUSIC, bundle, Intent.FLAG_ACTIVITY_NO_HISTORY);
	}

	/**
	 * Runs once per view: it reads the tune, sets up the player, the element list and the
	 * timeline, and styles the toolbar when tagActivity is present.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);

		// If the fragment was not created through getInstance, getArguments may be null here.
		Bundle bundle = getArguments();
		meshTune = (MeshTune) bundle.getSerializable(BUNDLE_TUNE_DETAIL);
		if(meshTune == null) {
			mBaseActivity.finish();
			return;
		}

		// The music label is hidden for tune types 2 and 8 but still takes up its layout space,
		// because INVISIBLE is used rather than GONE.
		if (meshTune.getTuneType() == 2 || meshTune.getTuneType() == 8) {
			tvSelectMusic.setVisibility(View.INVISIBLE);
		} else {
			tvSelectMusic.setVisibility(View.VISIBLE);
		}

		//播放类初始化
		tunePlayView.initMediaPlayer();
		tunePlayView.setLoopVisibility(View.GONE);
		tunePlayView.setMeshTune(meshTune);
		tunePlayView.openFft();
        // The playback callbacks toggle whether the timeline can be edited and replay the tune's
        // effects as progress advances.
        tunePlayView.setTunePlayCallback(new TunePlayView.MusicPlayCallback() {
			@Override
			public void musicPlayStart() {
				onTunePlay();
			}

			@Override
			public void musicPlayPause() {
				onTunePause();
			}

			@Override
			public void musicPlayResume() {
				onMusicResume();
			}

			@Override
			public void musicPlayStop() {
				onTuneStop();
			}

			// Each FFT bin takes two bytes, a real part and an imaginary part. For a bin of (3,
			// 4), the magnitude is 5 and the phase is atan2(4, 3), about 0.93 rad.
			@Override
			public void musicPlayDataCapture(byte[] fft, byte[] waveform, int samplingRate) {
				// 计算每个fft分量的幅值和相位
				if (fft != null) {
					// An FFT buffer of 1024 bytes yields 512 bins.
					float[] magnitudes = new float[fft.length / 2];
					float[] phases = new float[fft.length / 2];
					for (int i = 0; i < fft.length / 2; i++) {
						float magnitude = (float) Math.hypot(fft[2 * i], fft[2 * i + 1]);
						float phase = (float) Math.atan2(fft[2 * i + 1], fft[2 * i]);
						magnitudes[i] = magnitude;
						phases[i] = phase;
					}
				}

			}

			// Ignored once the activity is finishing, because the view and Bluetooth calls below
			// would act on a closing screen.
			@Override
			public void musicPlayProgressChanged(int seekMs, boolean fromUser) {
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The timeline follows playback before any effects are sent.
				tuneView.seekToTimes(seekMs);
				int currTime = seekMs;
				List<MeshTuneEffect> effectList = meshTune.getEffectList();
				if (effectList == null || effectList.isEmpty()) {
					return;
				}
				// The loop keeps fetching due effects for this time and ends only when
				// getRunEffect returns null. Each pass sends one effect.
				while (true) {
					MeshTuneEffect runEffect = meshTune.getRunEffect(currTime);
					if (runEffect == null) {
						break;
					}
					byte[] command = runEffect.getCommand();
					int elementId = runEffect.getElementId();
					// elementId 0 is the scene row, so the effect recalls a scene rather than
					// sending a command to a target.
					if (elementId == 0) {
						meshBle.callScene(runEffect.getSceneId());
					} else {
						// This relies on adapter position equalling elementId, which reloadEffect
						// keeps by loading the adapter from the tune's element list. A target that
						// is neither a device nor a group sends nothing.
						MeshTuneElement meshTuneElement = mAdapterElement.getItem(elementId);
						BaseBean target = meshTuneElement.getTarget();
						if (target instanceof MeshDevice) {
							MeshDevice meshDevice = (MeshDevice) target;
							meshBle.callTune(meshDevice.getShortAddr(), command);
						} else if (target instanceof MeshGroup) {
							MeshGroup meshGroup = (MeshGroup) target;
							meshBle.callTune(meshGroup.getGroupId(), command);
						}
					}
				}

            }

			@Override
			public void musicDownLoad() {

            }
        });

		// The fragment receives row clicks through OnItemClick, and receives the footer click
		// through View.OnClickListener in onClick.
		mAdapterElement = new AdapterTuneElement(getContext(), this);
		listElement.setLayoutManager(new LinearLayoutManager(getContext()));
		listElement.setAdapter(mAdapterElement);
		RecycleViewDivider recycleViewDivider = new RecycleViewDivider(getContext(), LinearLayoutManager.HORIZONTAL, R.drawable.sharp_tune_element_div);
		listElement.addItemDecoration(recycleViewDivider);
		View footerView = LayoutInflater.from(getContext()).inflate(R.layout.layout_tune_element_footer, listElement, false);
		footerView.setOnClickListener(this);
		mAdapterElement.addFooterView(footerView);
		// Scrolling the element list scrolls the timeline by the same delta, keeping each label
		// level with its row.
		listElement.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				tuneView.scrollBy(dx,dy);
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}
		});

		// The timeline's length comes from the tune, and its touch, click and scroll events come
		// back to this fragment's TuneViewCallback methods.
		tuneView.setTotalTime(meshTune.getTotalTime());
		tuneView.setTuneViewCallback(this);
		quickView.setOnClickListener(new QuickClick());

		// Builds the rows and effect markers from the tune; it must run after the adapter is
		// attached.
		reloadEffect();

		// Without a host activity of this type, the title and the back-confirmation setup below
		// are skipped.
		if(tagActivity == null){
			return;
		}

		Toolbar toolbar = tagActivity.toolbar;
		toolbar.setBackgroundColor(getResources().getColor(R.color.main_bg));
		toolbar.setNavigationIcon(R.drawable.selector_nav_clear);

		tagActivity.tvTitle.setSupportGradient(true);
		refreshTitle();

		// Toolbar navigation asks for confirmation first; only onSure leaves through
		// onBackPressed, so unsaved edits are not lost by a stray tap.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final HintDialog dialog = new HintDialog(getActivity());
				dialog.show();
				dialog.setTitle(R.string.dialog_title_hint);
				dialog.setMsg(R.string.dialog_hint_content);
				dialog.setCallback(new HintDialog.Callback() {
					@Override
					public void onSure() {
						dialog.dismiss();
						onBackPressed();
					}

					@Override
					public void onCancel() {
						dialog.dismiss();
					}
				});
			}
		});
	}

	/**
	 * Tips are shown only for a tune that isCreate reports as new, only while isShowTips is still
	 * set, and only if no dialog with the tag is already attached (for example, one restored after
	 * recreation).
	 */
	@Override
	public void onStart() {
		super.onStart();
		boolean isCreate = meshTune.isCreate();
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		Fragment tipsFragTag = fragmentManager.findFragmentByTag("tune_tips_tag");
		if (null == tipsFragTag && isShowTips && isCreate) {
			isShowTips = false;
			DialogFragment dialogFragment = TuneTipsFragment.getInstance(meshTune.getTuneType());
			dialogFragment.show(fragmentManager, "tune_tips_tag");
		}
	}

	/**
	 * A blank tune name falls back to the generic tune title. The edit callback changes only the
	 * in-memory tune, which is saved on completion.
	 */
	private void refreshTitle() {
		String editname = meshTune.getTuneName();
		if (TextUtils.isEmpty(editname)) {
			editname = getString(R.string.title_tune);
		}
		modifyTitle(editname, R.drawable.btn_edit_press, true, 9, new SingleBackFragment.ModifyListener() {
			@Override
			public void onModify(String newName, int whichEdit) {
				// Only whichEdit -1 renames the tune; other values are ignored.
				if (whichEdit == -1) {
					meshTune.setTuneName(newName);
				}
			}
		});
	}

	/**
	 * The timeline is locked while playing so effects cannot be added or moved mid-playback, and
	 * the effect list is reset from the current position.
	 */
	private void onTunePlay() {
		tuneView.setEnabled(false);
        meshTune.resetEffectlist(tunePlayView.getProgress());
	}

	private void onMusicResume() {
		tuneView.setEnabled(false);
        meshTune.resetEffectlist(tunePlayView.getProgress());
	}

    /**
     * Pause and stop unlock the timeline again; only pause calls pauseSendMessage.
     */
    private void onTunePause() {
        pauseSendMessage();
		tuneView.setEnabled(true);
    }

	private void onTuneStop() {
		tuneView.setEnabled(true);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}


	/**
	 * Any open popup or unsaved marker is cleared first. Row 0, the scene row, offers no edit
	 * menu; other rows offer delete or replace for that element index.
	 */
	@Override
	public void onItemClick(View v, final int position) {
		tuneView.removeEffect();
		popHide();
		// Position 0 returns after clearing, so the scene row can never be deleted or replaced.
		if (position == 0) {
			return;
		}
		final PopTuneElement pp = new PopTuneElement(getActivity());
		pp.setListener(new BasePopupWindow.PopupViewClickListener() {
			@Override
			public void onPopupClickView(View v) {
				switch (v.getId()) {
					case R.id.layout_pop_tune_element_edit_delete:
						deleteElement(position);
						break;
					case R.id.layout_pop_tune_element_edit_replace:
						gotoSelectElement(position);
						break;
				default:
					break;
				}
				pp.dismiss();
			}
		});
		pp.show(v);
	}

	/**
	 * The footer starts element selection with -1, which onActivityResult treats as "create"
	 * rather than "replace".
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_tune_element_footer) {
			gotoSelectElement(-1);
		}
	}

	/**
	 * Routes picker results back into the tune. Scene and function results apply to the effect
	 * named by uniqueKey.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case REQ_SELECT_ELEMENT:
				if(resultCode == Activity.RESULT_OK) {
					// A missing id defaults to -1, so the element is appended rather than
					// replacing one.
					int replaceId = data.getIntExtra("bundle_replace_element_id", -1);
					BaseBean baseBean = (BaseBean) data.getSerializableExtra("bundle_select_element_type");
					if (replaceId < 0) {
						//新建
						createElement(baseBean);
					} else {
						//替换
						replaceElement(replaceId, baseBean);
					}
				}
			    break;
			// A cancelled scene pick passes null, which makes changeEffect(MeshScene) drop a
			// marker not yet saved in the tune and leave a saved one unchanged.
			case REQ_SELECT_SCENE:
				MeshScene scene = null;
				if(resultCode == Activity.RESULT_OK) {
					scene = (MeshScene) data.getSerializableExtra("bundle_select_scene");
				}
				changeEffect(scene);
				break;
			// The returned agent's settings are copied onto the cached device (tag type 0) or
			// group (any other tag type) before the command is rebuilt from it.
			case REQ_SELECT_FUNCTION:
				if(resultCode == Activity.RESULT_OK) {
					// If the extra is absent, fast speed defaults to true.
					boolean fastSpeed = data.getBooleanExtra("bunlde_tune_speed", true);
					MeshAgent meshAgent = (MeshAgent) data.getSerializableExtra("tag_device");
					// Tag type 0 is the device case, matching the tag type set when a device
					// effect's popup is opened.
					if(meshAgent.getTagType() == 0) {
						MeshDevice meshDevice = meshBle.getMeshDevice(meshAgent.getShortAddr());
						if(meshDevice != null){
							meshDevice.setState(meshAgent.getState());
							meshDevice.setLevel(meshAgent.getLevel());
							meshDevice.setModeId(meshAgent.getModeId());
							meshDevice.setFaddTime(meshAgent.getFaddTime());
							meshDevice.setSwitchTime(meshAgent.getSwitchTime());
							meshDevice.setDelayId(meshAgent.getDelayId());
							meshDevice.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
							meshDevice.setLevel(meshAgent.getLevel());
							meshDevice.setColor(meshAgent.getColor());
							meshDevice.setCct(meshAgent.getCct());
							quickView.update(meshAgent);
							this.changeEffect(meshDevice, fastSpeed);
						}else{
							this.changeEffect();
						}
					} else {
						MeshGroup meshGroup = meshBle.getGroup((meshAgent.getShortAddr()));
						if(meshGroup != null) {
							meshGroup.setState(meshAgent.getState());
							meshGroup.setLevel(meshAgent.getLevel());
							meshGroup.setModeId(meshAgent.getModeId());
							meshGroup.setFaddTime(meshAgent.getFaddTime());
							meshGroup.setSwitchTime(meshAgent.getSwitchTime());
							meshGroup.setColor(meshAgent.getColor());
							meshGroup.setDelayId(meshAgent.getDelayId());
							meshGroup.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
							meshGroup.setLevel(meshAgent.getLevel());
							quickView.update(meshAgent);
							this.changeEffect(meshGroup, fastSpeed);
						}else{
							changeEffect();
						}
					}
				} else {
					// On cancel, or when the device or group is no longer known, changeEffect()
					// removes an empty marker or just deselects it.
					changeEffect();
				}
				break;
			// Changing the music stops the current playback, hands the updated tune to the player
			// and rebuilds the timeline.
			case REQ_SELECT_MUSIC:
				if(resultCode == Activity.RESULT_OK) {
					MusicItem musicItem = (MusicItem) data.getSerializableExtra("bundle_music_item");
					if (musicItem != null) {
						meshTune.setMusicItem(musicItem);
						// Playback is stopped before setMeshTune, so the new music does not start
						// while the old music is still playing.
						tunePlayView.stopPlay();
						tunePlayView.setMeshTune(meshTune);
						reloadEffect();
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}


	///////////////////////////////////////////////////////////////////////////
	//popTag
	///////////////////////////////////////////////////////////////////////////

	private void popShow(MotionEvent event, MeshAgent meshAgent, MeshTuneEffect meshTuneEffect) {
		// Positions the quick popup over the touched row. x centers the popup on the touch; the
		// row decides whether it goes above or below.
		quickView.setVisibility(View.VISIBLE);
		quickView.update(meshAgent, meshTuneEffect);
		float quickHeight = this.quickView.cacleHeight();
		float quickWidth = this.quickView.cacleWidth();
		float differTop = tuneView.getItemHeight();
		int elementId = meshTuneEffect.getElementId();
		float quickTop;
		float quickLeft = event.getX() - quickWidth / 2;
		// Example: item height 100, popup height 150, tuneView top 20. Row 0 goes above tuneView
		// (20 - 150 = -130). Row 1 gives 100 - 150 + 20 = -30 <= 0, so it drops below the row to 2
		// * 100 + 20 = 220. Row 2 gives 200 - 150 + 20 = 70.
		if (elementId * differTop <= 0) {
			quickTop = tuneView.getTop() - quickHeight;
		} else if (elementId * differTop - quickHeight + tuneView.getTop()  + 0 <= 0) {
			// 上方空间不足时显示在该行下方
			quickTop = differTop * (elementId + 1) + tuneView.getTop();
		} else {
			quickTop = elementId * differTop - quickHeight + tuneView.getTop() + 0;
		}

		// A negative left edge is clamped to 0. The next check then clamps the popup inside the
		// timeline width.
		if (quickLeft < 0) {
			quickLeft = 0;
		}

		if (quickLeft + quickWidth > tuneView.getWidth()) {
			quickLeft = tuneView.getWidth() - quickWidth ;
		}

		// Margins decide the position inside the ConstraintLayout, and setLayoutParams requests a
		// new layout with them.
		ConstraintLayout.LayoutParams quickParam = (ConstraintLayout.LayoutParams) this.quickView.getLayoutParams();
		quickParam.leftMargin = (int) quickLeft;
		quickParam.topMargin = (int) quickTop;
		this.quickView.setLayoutParams(quickParam);
	}


	/**
	 * Moves the popup to an explicit position by writing margins into its current params and
	 * setting left and top directly, without requesting a layout pass.
	 */
	private void popShow(float left, float top) {
		quickView.setVisibility(View.VISIBLE);
		ConstraintLayout.LayoutParams tuneViewParam = (ConstraintLayout.LayoutParams)tuneView.getLayoutParams();
		ConstraintLayout.LayoutParams quickViewParam = (ConstraintLayout.LayoutParams)quickView.getLayoutParams();
		quickViewParam.leftMargin = (int) left;
		quickViewParam.topMargin = (int) top;
		quickView.setLeft((int) left);
		quickView.setTop((int)top);
	}

	/**
	 * Hiding is done with GONE, which is what tuneViewTouch checks when it tests whether the popup
	 * is open.
	 */
	private void popHide() {
		quickView.setVisibility(View.GONE);
	}


	///////////////////////////////////////////////////////////////////////////
	// handle screen data or element data
	///////////////////////////////////////////////////////////////////////////

	@Override
	public void clickEffectView(TuneEffectView effectView) {
		// Opens the popup for an existing effect marker. It records the marker's key and syncs its
		// time into the tune's stored effect, then builds a popup for a scene, group or device
		// target.
		final MeshTuneEffect meshTuneEffect = effectView.getMeshTuneEffect();
		if(meshTuneEffect == null) {
			return;
		}
		// Set before any early return, so later scene or function results apply to this marker.
		uniqueKey = meshTuneEffect.getUniqueKey();
		int elementId = meshTuneEffect.getElementId();
		// Only markers already stored in the tune go on; a marker not yet saved returns here
		// without a popup.
		MeshTuneEffect mte = meshTune.findMeshEffect(elementId, uniqueKey);
		if(mte == null) {
			return;
		}
		animateList(false);
		// The stored effect takes the view's current time, so a marker moved on the timeline keeps
		// its new time.
		mte.setEffectTime(meshTuneEffect.getEffectTime());
		effectView.setSelected(true);

		effectView.getLeft();
		effectView.getMeasuredWidth();
		// The popup's x is the marker's center in visible coordinates. For left 400, width 40 and
		// scrollX 100, that is 400 + 20 - 100 = 320.
		float finalLeft = effectView.getLeft() + effectView.getMeasuredWidth() / 2.0F - tuneView.getScrollX();
		float finalTop = effectView.getTop() - quickView.getMeasuredHeight() + tuneView.getTop();
		// The popup flips below the marker when there is not enough room above it; finalTop is not
		// passed on, because popShow computes its own top.
		if (finalTop < quickView.getMeasuredHeight()) {
			finalTop = effectView.getTop() + effectView.getMeasuredHeight();
		}
		// Row 0 markers are scenes. A scene id of -1 stops here with no popup, and a scene missing
		// from the mesh clears the selection.
		if (elementId == 0) {
			int sceneId = meshTuneEffect.getSceneId();
			if(sceneId == -1) {
				return;
			}
			MeshScene scene = meshBle.getScene(sceneId);
			if (scene != null) {
				final MeshAgent meshAgent = new MeshAgent();
				meshAgent.setName(scene.getSceneName());
				meshAgent.setTagType(3);
				// A synthetic event carries only the x coordinate that popShow reads; it is
				// recycled right after use.
				MotionEvent motionEvent = MotionEvent.obtain(0, 0, 0, finalLeft, effectView.getTop(), 0);
				popShow(motionEvent, meshAgent, meshTuneEffect);
				motionEvent.recycle();
			} else {
				animateList(true);
				popHide();
				tuneView.removeEffect();
			}
		} else {
			// Group targets get tag type 2 and device targets tag type 0; any other target
			// deselects the marker and closes the popup.
			final MeshTuneElement meshTuneElement = mAdapterElement.getItem(elementId);
			if (meshTuneElement.getTarget() instanceof MeshGroup) {
				final MeshAgent meshAgent = new MeshAgent(0, 2, (MeshGroup) meshTuneElement.getTarget());
				meshAgent.setTagType(2);
				MotionEvent motionEvent = MotionEvent.obtain(0, 0, 0, finalLeft, effectView.getTop(), 0);
				popShow(motionEvent, meshAgent, meshTuneEffect);
				motionEvent.recycle();
			} else if (meshTuneElement.getTarget() instanceof MeshDevice) {
				final MeshAgent meshAgent = new MeshAgent(0, 0, (MeshDevice) meshTuneElement.getTarget());
				meshAgent.setTagType(0);
				MotionEvent motionEvent = MotionEvent.obtain(0, 0, 0, finalLeft, effectView.getTop(), 0);
				popShow(motionEvent, meshAgent, meshTuneEffect);
				motionEvent.recycle();
			} else {
				effectView.setSelected(false);
				popHide();
				tuneView.removeEffect();
			}
		}
	}

	/**
	 * Left empty on purpose by the shown code; movement end needs no handling here.
	 */
	@Override
	public void stopMoveEffectView(TuneEffectView effectView) {

	}

	@Override
	public void tuneViewTouch(MotionEvent motionEvent) {
		// A touch while the popup is open only closes it and discards any marker not yet saved; a
		// second touch is needed to place a new effect.
		if (quickView.getVisibility() == View.VISIBLE){
			tuneView.removeEffect();
			popHide();
			return;
		}

		// The touch x is converted to timeline content coordinates by adding the scroll offset.
		float x = motionEvent.getX() + tuneView.getScrollX();;
		float y = motionEvent.getY();
		//out index
		int ouLoc = (int) (y / tuneView.getItemHeight());
		// The row is the touch y divided by the item height: y 250 with height 100 gives row 2.
		boolean isValid = true;
		// The adapter count includes the footer, so the footer is left out of the element rows
		// accepted here.
		if (ouLoc >= mAdapterElement.getItemCount() - mAdapterElement.getFooterExtraViewCount()) {
			isValid = false;
		}
		//out screen
		RectF validRect = tuneView.getValidRect();
		// Touches outside the timeline's valid rect are rejected even when they fall on a real
		// row.
		if (!validRect.contains(x, y)) {
			isValid = false;
		}
		if (isValid) {
			// A new marker gets a fresh key and its time from x. With start position 100, scale 10
			// and x 300: (300 - 100) * 20 / 10 = 400.
			String tag = meshTune.generateEffectUniqueKey();
			float time = ((x - tuneView.getStartPosition()) * 20.0F) / tuneView.getScale();
			final MeshTuneEffect meshTuneEffect = new MeshTuneEffect(ouLoc, (int)time, tag);

			TuneEffectView effectView = new TuneEffectView(getContext(), meshTuneEffect);
			tuneView.addView(effectView);
			MeshAgent meshAgent = null;
			// Row 0 creates a scene marker (tag type 3) with an empty agent.
			if(ouLoc == 0) {
				meshAgent = new MeshAgent();
				meshAgent.setTagType(3);
			} else {
				BaseBean obj = mAdapterElement.getItem(ouLoc).getTarget();
				if (obj instanceof MeshGroup) {
					MeshGroup meshGroup = (MeshGroup) obj;
					// A group's type is the smallest main type among its known member devices,
					// starting from 6; a group with no known members stays 6.
					int meshType = 6;
					for (Integer addr : meshGroup.getDeviceArray()) {
						// Entries equal to 0xFF are skipped and are never looked up as device
						// addresses.
						if (addr == 0xFF) {
							continue;
						}
						MeshDevice meshDevice = meshBle.getMeshDevice(addr);
						if (meshDevice != null) {
							meshType = Math.min(meshType, meshDevice.getMainType());
						}
					}
					meshAgent = new MeshAgent(ouLoc, meshType, meshGroup);
					meshAgent.setTagType(2);
				} else if (obj instanceof MeshDevice) {
					meshAgent = new MeshAgent(ouLoc, 0, (MeshDevice) obj);
					meshAgent.setTagType(0);
				} else {
					popHide();
					tuneView.removeEffect();
					return;
				}
			}
			// The new marker is added to the timeline but not to the tune; it is stored only when
			// a command is built for it in changeEffect.
			if(meshAgent != null) {
				popShow(motionEvent, meshAgent, meshTuneEffect);
			}
		} else {
			popHide();
			animateList(true);
			tuneView.removeEffect();
		}
	}

    /**
     * Only user-driven scrolls seek the player, at time scrollX * 20 / scale: scrollX 500 at scale
     * 10 seeks to 1000.
     */
    @Override
    public void tuneViewOnScrollChanged(float l, float t, boolean isTouch) {
        if (isTouch) {
            int time = (int) ((tuneView.getScrollX() * 20.0F) / tuneView.getScale());
            tunePlayView.seekTo(time);
        }
    }

	/**
	 * Empty; all calls to it have no effect.
	 */
	private void animateList(boolean  isShow){
	}

	/**
	 * Handles clicks in the timeline's own quick view; it acts on the same set of ids as
	 * QuickClick.
	 */
	@Override
	public void tuneViewOnClick(View view) {
		// This is the timeline's popup, which shadows the field of the same name; nothing happens
		// when there is none.
		final TuneEffectQuickView quickView = tuneView.getQuickView();
		if (quickView == null) {
			return;
		}
		// uniqueKey is set from the popup's effect before any picker opens, so the result can find
		// its marker.
		tuneView.hidePop();

		boolean fastSpeed = quickView.isFaster();
		final MeshTuneEffect meshTuneEffect = quickView.getEffect();
		uniqueKey = meshTuneEffect.getUniqueKey();
		MeshAgent meshAgent = quickView.getMeshAgent();

		// Unlike QuickClick, the edit case here does not pass the effect's speed, so the function
		// picker's result falls back to fast speed.
		switch (view.getId()) {
			case R.id.effect_pop_tv_create_scene:
				tuneView.hidePop();
				SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
				break;
			case R.id.effect_pop_modify_tv_edit:
				// Scene markers (tag type 3) are edited by choosing a scene again; device and
				// group markers open the function picker with their agent.
				if(meshAgent.getTagType() == 3) {
					SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("tag_device", meshAgent);
					SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_FUNCTION, SingleBackPage.TUNE_SELECT_FUNCTION, bundle);
				}
				break;
			case R.id.effect_pop_modify_tv_delete:
				removeEffect(meshTuneEffect);
				break;
			//close
			case R.id.effect_pop_ibt_effect11:
				// effect11 switches the target off without changing its color.
				meshAgent.setState(0);
				changeEffect(meshAgent, meshTuneEffect, fastSpeed);
				break;
			//open
			case R.id.effect_pop_ibt_effect12:
				// The remaining buttons switch the target on with a fixed color, which also clears
				// its mode (see the color overload of changeEffect).
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFFFF"), fastSpeed);
				break;
			case R.id.effect_pop_ibt_effect13:
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF0000"), fastSpeed);
				break;
			case R.id.effect_pop_ibt_effect14:
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF00FF"), fastSpeed);
				break;
			case R.id.effect_pop_ibt_effect21:
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#0000FF"), fastSpeed);
				break;
			case R.id.effect_pop_ibt_effect22:
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FFFF"), fastSpeed);
				break;
			case R.id.effect_pop_ibt_effect23:
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FF00"), fastSpeed);
				break;
			case R.id.effect_pop_ibt_effect24:
				meshAgent.setState(1);
				changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFF00"), fastSpeed);
				break;
			default:
				break;
		}
	}



	///////////////////////////////////////////////////////////////////////////
	// control element view
	///////////////////////////////////////////////////////////////////////////

	/**
	 * 前往分组/灯/场景选择界面
	 * @param replaceId  Adapter element data in index
	 */
	private void gotoSelectElement(int replaceId) {
		// replaceId is the adapter index to replace, or -1 to add; onActivityResult gets it back
		// under the same key.
		Bundle bundle = new Bundle();
		bundle.putInt("bundle_replace_element_id", replaceId);
		SingleBackActivity.showSimpleBackForResult(this, REQ_SELECT_ELEMENT, SingleBackPage.TUNE_SELECT_ELEMENT, bundle);
	}

	/**
	 * 替换分组、灯
	 */
	private void replaceElement(int index, BaseBean obj) {
		// Element changes always rebuild the rows and markers through reloadEffect, so adapter
		// positions match element ids again.
		meshTune.replaceElement(index, obj);
		reloadEffect();
	}

	/**
	 * Deleting an element shifts later element ids, and reloadEffect redraws every marker from the
	 * tune to match.
	 */
	private void deleteElement(int index) {
		meshTune.deleteElement(index);
        reloadEffect();
	}

	/**
	 * The new element is appended, so it takes the next id and appears above the footer.
	 */
	private void createElement(BaseBean obj) {
		meshTune.appentElement(obj);
		reloadEffect();
	}

	/**
	 * The element count excludes the footer row that the adapter count includes.
	 */
	private void changeElement() {
		int elementSize = mAdapterElement.getItemCount() - mAdapterElement.getFooterExtraViewCount();
		tuneView.setElementCount(elementSize);
	}

///////////////////////////////////////////////////////////////////////////
//
//  control popWindow/TuneEffectView/设备
//
///////////////////////////////////////////////////////////////////////////

	/**
	 * 移除分配的tag
	 */
	private void removeEffect() {
		// Removes only the marker view for the recorded key and forgets the key; the tune's stored
		// effects are left as they are.
		if (!TextUtils.isEmpty(uniqueKey)) {
			tuneView.removeEffect(uniqueKey);
			uniqueKey = null;
		}
	}

	/**
	 * Deletes the effect from the tune by element id and key, then removes its marker, keeping
	 * data and view in step.
	 */
	private void removeEffect(MeshTuneEffect meshTuneEffect) {
		meshTune.deleteMeshEffect(meshTuneEffect.getElementId(), meshTuneEffect.getUniqueKey());
		tuneView.removeEffect(meshTuneEffect.getUniqueKey());
	}

	/**
	 * call effect message.
	 */
	private void calleffect(MeshTuneEffect meshTuneEffect) {
		// Sends one effect's command right away as a live preview. Scene effects (element 0) are
		// not sent here.
		if(meshTuneEffect == null) {
			return;
		}
        int elementId = meshTuneEffect.getElementId();
		if(elementId == 0) {
			return;
		}
		MeshTuneElement meshTuneElement = mAdapterElement.getItem(elementId);
        BaseBean obj = meshTuneElement.getTarget();
		// The destination is the device short address, or otherwise the group id with the target
		// cast as a group.
		int dst = (obj instanceof MeshDevice) ? ((MeshDevice) obj).getShortAddr() :
				((MeshGroup) obj).getGroupId();
		meshBle.callTune(dst, meshTuneEffect.getCommand());
	}

	/**
	 * Used when a picker is cancelled or its target is gone: a marker with no command is removed
	 * along with its popup, and a marker that has one is only deselected.
	 */
	private void changeEffect() {
		TuneEffectView tuneEffectView = tuneView.findEffect(uniqueKey);
		if(tuneEffectView == null) {
			uniqueKey = null;
			return;
		}
		if(tuneEffectView.isEmpty()) {
			tuneView.removeEffect(uniqueKey);
			tuneView.hidePop();
			uniqueKey = null;
			popHide();
		}else{
			tuneEffectView.setSelected(false);
		}
	}

	/**
	 * effect call a device or set a device state/color/cct
	 * @param device
	 * @param fastSpeed
	 */
	private void changeEffect(MeshDevice device, boolean fastSpeed) {
		// Applies the device's current settings to the selected marker, storing the effect in the
		// tune if it is new, then previews it on the device.
		TuneEffectView tuneEffectView = tuneView.findEffect(uniqueKey);
		if(tuneEffectView == null) {
			uniqueKey = null;
			return;
		}
		tuneEffectView.setSelected(false);
		MeshTuneEffect meshTuneEffect = tuneEffectView.getMeshTuneEffect();
		if(meshTuneEffect == null) {
			uniqueKey = null;
			return;
		}
		int elementId = meshTuneEffect.getElementId();
		// A device command cannot apply to the scene row, so such a marker is removed instead.
		if(elementId == 0) {
			tuneView.removeEffect(uniqueKey);
			uniqueKey = null;
			return;
		}
		tuneEffectView.setSelected(false);
		// A new effect is inserted and redrawn; an existing one has both its view copy and its
		// stored copy rebuilt, because they may be separate objects.
		MeshTuneEffect mte = meshTune.findMeshEffect(elementId, uniqueKey);
		if(mte == null) {
			meshTuneEffect.buildCommand(device, fastSpeed);
			meshTune.insertEffect(meshTuneEffect);
			tuneEffectView.invalidate(); //重画背景
		} else {
			meshTuneEffect.buildCommand(device, fastSpeed);
			mte.buildCommand(device, fastSpeed);
		}
		// The command is sent even when it only updated an existing effect, so each edit is heard
		// or seen at once.
		calleffect(meshTuneEffect);
	}

	/**
	 * Copies the agent's on/off, level, mode, fade, switch and delay settings onto the cached
	 * group (tag type 2) or device (other types), then rebuilds the effect from it. Nothing
	 * happens if the mesh does not know the address.
	 */
	private void changeEffect(final MeshAgent meshAgent, final MeshTuneEffect meshTuneEffect, boolean fastSpeed) {
		if (meshAgent.getTagType() == 2) {
			MeshGroup group = meshBle.getGroup(meshAgent.getShortAddr());
			if(group != null) {
				group.setState(meshAgent.getState());
				group.setLevel(meshAgent.getLevel());
				group.setModeId(meshAgent.getModeId());
				group.setFaddTime(meshAgent.getFaddTime());
				group.setSwitchTime(meshAgent.getSwitchTime());
				group.setState(meshAgent.getState());
				group.setDelayId(meshAgent.getDelayId());
				group.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
				group.setLevel(meshAgent.getLevel());
				this.changeEffect(group, fastSpeed);
			}
		} else {
			MeshDevice device = meshBle.getMeshDevice(meshAgent.getShortAddr());
			if(device != null) {
				device.setState(meshAgent.getState());
				device.setLevel(meshAgent.getLevel());
				device.setModeId(meshAgent.getModeId());
				device.setFaddTime(meshAgent.getFaddTime());
				device.setState(meshAgent.getState());
				device.setSwitchTime(meshAgent.getSwitchTime());
				device.setDelayId(meshAgent.getDelayId());
				device.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
				device.setLevel(meshAgent.getLevel());
				this.changeEffect(device, fastSpeed);
			}
		}
	}

	/**
	 * Same as the overload above, but it also sets the given color and sets the mode to -1, so the
	 * command carries a plain color.
	 */
	private void changeEffect(final MeshAgent meshAgent, final MeshTuneEffect meshTuneEffect, int color, boolean fastSpeed) {
		if (meshAgent.getTagType() == 2) {
			MeshGroup group = meshBle.getGroup(meshAgent.getShortAddr());
			if(group != null) {
				group.setState(meshAgent.getState());
				group.setLevel(meshAgent.getLevel());
				group.setModeId(-1);
				group.setFaddTime(meshAgent.getFaddTime());
				group.setSwitchTime(meshAgent.getSwitchTime());
				group.setColor(color);
				group.setState(meshAgent.getState());
				group.setDelayId(meshAgent.getDelayId());
				group.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
				group.setLevel(meshAgent.getLevel());
				this.changeEffect(group, fastSpeed);
			}
		} else {
			MeshDevice device = meshBle.getMeshDevice(meshAgent.getShortAddr());
			if(device != null) {
				device.setState(meshAgent.getState());
				device.setLevel(meshAgent.getLevel());
				device.setModeId(-1);
				device.setColor(color);
				device.setFaddTime(meshAgent.getFaddTime());
				device.setState(meshAgent.getState());
				device.setSwitchTime(meshAgent.getSwitchTime());
				device.setDelayId(meshAgent.getDelayId());
				device.setDelayStartMillisecond(meshAgent.getDelayStartMillisecond());
				device.setLevel(meshAgent.getLevel());
				this.changeEffect(device, fastSpeed);
			}
		}
	}

	/**
	 * The group version of the device overload. The command is built before the element check, and
	 * any elementId of 0 or less removes the marker.
	 */
	private void changeEffect(MeshGroup meshGroup, boolean fastSpeed) {
		TuneEffectView tuneEffectView = tuneView.findEffect(uniqueKey);
		if (tuneEffectView == null) {
			uniqueKey = null;
			return;
		}
		MeshTuneEffect meshTuneEffect = tuneEffectView.getMeshTuneEffect();
		if (meshTuneEffect == null) {
			uniqueKey = null;
			return;
		}
		// The command takes the group's color, which the caller has already updated on the cached
		// group.
		meshTuneEffect.buildCommand(meshGroup, meshGroup.getColor(), fastSpeed);
		int elementId = meshTuneEffect.getElementId();
		if(elementId <= 0) {
			tuneView.removeEffect(uniqueKey);
			uniqueKey = null;
			return;
		}
		tuneEffectView.setSelected(false);
		MeshTuneEffect mte = meshTune.findMeshEffect(elementId, uniqueKey);
		if(mte == null) {
			meshTune.insertEffect(meshTuneEffect);
			tuneEffectView.invalidate(); //重画背景
		} else {
			mte.buildCommand(meshGroup, meshGroup.getColor(), fastSpeed);
		}
		calleffect(meshTuneEffect);
	}

	/**
	 *  scene command
	 * @param meshScene
	 */
	private void changeEffect(MeshScene meshScene) {
		// Scene results apply only to row 0 markers; a marker in any other row is removed. No
		// preview is sent for scenes.
		TuneEffectView tuneEffectView = tuneView.findEffect(uniqueKey);
		if(tuneEffectView == null) {
			uniqueKey = null;
			return;
		}
		MeshTuneEffect meshTuneEffect = tuneEffectView.getMeshTuneEffect();
		if(meshTuneEffect == null) {
			uniqueKey = null;
			return;
		}
        int elementId = meshTuneEffect.getElementId();
		if(elementId != 0) {
			tuneView.removeEffect(uniqueKey);
			uniqueKey = null;
			return;
		}
		// A marker not yet stored is saved only when a scene was chosen; with none chosen, it is
		// discarded.
		MeshTuneEffect mte = meshTune.findMeshEffect(elementId, uniqueKey);
		if(mte == null) {
			if(meshScene == null) {
				tuneView.removeEffect(uniqueKey);
				uniqueKey = null;
			} else {
				meshTuneEffect.buildCommand(meshScene);
				meshTune.insertEffect(meshTuneEffect);
			}
		} else {
			// For an effect already stored, a null scene leaves both copies unchanged.
			if(meshScene != null) {
				meshTuneEffect.buildCommand(meshScene);
				mte.buildCommand(meshScene);
			}
		}
	}



///////////////////////////////////////////////////////////////////////////
//
//  element/effect data
//
///////////////////////////////////////////////////////////////////////////

	/**
	 * data reload
	 */
	private void reloadEffect() {
		// Can run before the tune is read, for example through a result delivered early, so a null
		// tune is ignored.
		if (meshTune == null) {
			return;
		}
		// All markers are cleared first so that repeated reloads never leave duplicate or stale
		// markers.
		tuneView.removeEffectAll();
		tuneView.setElementCount(meshTune.getElementList().size());
        List<MeshTuneElement> elementList = meshTune.getElementList();
		// Loading the adapter from the same list keeps adapter position equal to element id, which
		// getItem(elementId) lookups rely on.
		mAdapterElement.reload(elementList);
		// Every stored effect of every element gets a new marker view; markers added but never
		// stored are not recreated.
		for (MeshTuneElement meshTuneElement : elementList) {
			List<MeshTuneEffect> meshTuneEffectList = meshTuneElement.getEffectList();
			for (MeshTuneEffect meshTuneEffect : meshTuneEffectList) {
				TuneEffectView effectView = new TuneEffectView(getContext(), meshTuneEffect);
				tuneView.addView(effectView);
			}
		}
	}


	/**
	 * Empty; the pause handler's call to it has no effect.
	 */
	private void pauseSendMessage() {
	}


	/**
	 * Empty and not called from the code shown.
	 */
	private void effectCommand(int currTime) {
	}

	/**
	 * Playback is released before leaving, and the tune list is opened again with SINGLE_TOP. The
	 * tune is not saved on this path.
	 */
	@Override
	public void onBackPressed() {
		// The null check covers a back press that arrives before the view has been bound.
		if (tunePlayView != null) tunePlayView.releasePlay();
		super.onBackPressed();
		SingleBackActivity.showSimpleBack(getContext(), SingleBackPage.TUNE_LIST, Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}

	//选中效果信息
	class QuickClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The popup is hidden first; the chosen action then works from the effect and agent
			// that the popup was last updated with.
			popHide();
			boolean fastSpeed = quickView.isFaster();
			final MeshTuneEffect meshTuneEffect = quickView.getEffect();
			// Set here because the scene and function pickers return later and find the marker
			// only through this key.
			uniqueKey = meshTuneEffect.getUniqueKey();
			MeshAgent meshAgent = quickView.getMeshAgent();
			switch (v.getId()) {
				case R.id.effect_pop_tv_create_scene:
					SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
					break;
				case R.id.effect_pop_modify_tv_edit:
					if(meshAgent.getTagType() == 3) {
						SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_SCENE, SingleBackPage.SELECT_SCENE, new Bundle());
					} else {
						final Bundle bundle = new Bundle();
						// The effect's current speed is passed along so the function picker's
						// result can keep it (read back as bunlde_tune_speed).
						bundle.putBoolean("bunlde_tune_speed", meshTuneEffect.isFaster());
						bundle.putSerializable("tag_device", meshAgent);
						SingleBackActivity.showSimpleBackForResult(TuneDetails1Fragment.this, REQ_SELECT_FUNCTION, SingleBackPage.TUNE_SELECT_FUNCTION, bundle);
					}
					break;
				case R.id.effect_pop_modify_tv_delete:
					removeEffect(meshTuneEffect);
					break;
					// close
				case R.id.effect_pop_ibt_effect11:
					meshAgent.setState(0);
					changeEffect(meshAgent, meshTuneEffect, fastSpeed);
					break;
					// open
				case R.id.effect_pop_ibt_effect12:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFFFF"), fastSpeed);
					break;
				case R.id.effect_pop_ibt_effect13:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF0000"), fastSpeed);
					break;
				case R.id.effect_pop_ibt_effect14:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FF00FF"), fastSpeed);
					break;
				case R.id.effect_pop_ibt_effect21:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#0000FF"), fastSpeed);
					break;
				case R.id.effect_pop_ibt_effect22:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FFFF"), fastSpeed);
					break;
				case R.id.effect_pop_ibt_effect23:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#00FF00"), fastSpeed);
					break;
				case R.id.effect_pop_ibt_effect24:
					meshAgent.setState(1);
					changeEffect(meshAgent, meshTuneEffect, Color.parseColor("#FFFF00"), fastSpeed);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Empty and not called from the code shown.
	 */
	private void modifyEffect(TuneEffectView effectView) {
	}

}
