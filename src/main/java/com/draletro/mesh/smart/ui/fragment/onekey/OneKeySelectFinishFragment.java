/*
 * Shows what a one-key button will do on short and long press, and enables the finish button only
 * when the setup is complete. On every resume it reads the MeshOneKey from the hosting
 * OneKeySettingsActivity. refreshUI picks the target names by mesh type, refreshDes picks the
 * action texts by key type, and both write through show. Clicks on the two rows and on the finish
 * button are passed on as views to the view listener.
 */
package com.draletro.mesh.smart.ui.fragment.onekey;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.Dynamic;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.bean.MeshGroup;
import com.draletro.mesh.smart.bean.MeshOneKey;
import com.draletro.mesh.smart.bean.MeshScene;
import com.draletro.mesh.smart.ui.OneKeySettingsActivity;
import com.draletro.mesh.smart.ui.base.XFragment;

import java.util.Locale;

public class OneKeySelectFinishFragment extends XFragment {
    private static final String BUNDLE_FINISH_ONEKEY = "bundle_finish_onekey";
    private static final int REQ_SELECT_SCENE_BY_SHORT = 0x29;
    private static final int REQ_SELECT_SCENE_BY_LONG = 0x19;
    private static final int REQ_SELECT_DYNAMIC = 0x39;

    TextView tvShortClickObject;
    TextView tvShortClickAction;
    ImageView tvwShortclickPoint;
    TextView tvLongClickObject;
    TextView tvLongClickAction;
    ImageView tvwLongclickPoint;
    Button btnFinish;
    LinearLayout shortclickRoot;
    LinearLayout longclickRoot;

    private View rootView = null;
    private String title = null;

    public static OneKeySelectFinishFragment getInstance(MeshOneKey meshOneKey) {
        OneKeySelectFinishFragment fragmentEx = new OneKeySelectFinishFragment();
        Bundle bundle = new Bundle();
        // refresh reads the one-key object from the host activity, not from these arguments.
        bundle.putSerializable(BUNDLE_FINISH_ONEKEY, meshOneKey);
        fragmentEx.setArguments(bundle);
        return fragmentEx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one_key_select_finish,
                container, false);
        // Binding has to happen here, before onResume calls refresh, because refresh writes into
        // the bound views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onClickRoot(View v) {
        // Without a listener the click is simply dropped.
        if (mViewListener != null) mViewListener.OnFragmentClick(v);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows any changes the activity made to its one-key object
        // while this screen was in the background.
        refresh();
    }

    @Override
    protected void onFirstLaunched() {
        super.onFirstLaunched();
    }


    private void show(boolean complete,
                      String short_object, String short_action,
                      String long_object, String long_action) {
        tvShortClickObject.setText(short_object);
        tvShortClickAction.setText(short_action);
        tvLongClickObject.setText(long_object);
        tvLongClickAction.setText(long_action);
        // The finish button is the only control whose state depends on completeness.
        btnFinish.setEnabled(complete);
    }

    private void refreshDes(MeshOneKey onkey,
                            String short_object,
                            String long_object) {
        // If either name is null, the screen keeps its previous text. This happens, for example,
        // for a device whose getName returns null.
        if (short_object == null || long_object == null) return;
        boolean complete = false;
        String long_action = null;
        String short_action = null;
        String delay = getString(R.string.onekey_delay_close);
        // Types 1 to 3 count as complete and differ only in their long-press text. Type 0 and any
        // unknown type show the same texts as type 1 but keep finish disabled.
        switch (onkey.getType()) {
            case 0:
            default:
                complete = false;
                short_action = getString(R.string.onekey_open_and_close);
                // When a delay is set, the delay label is appended in parentheses, giving the form
                // action(delay).
                if (onkey.getDelayTime() > 0)
                    short_action = String.format(Locale.getDefault(), "%s(%s)",
                            short_action, delay);
                long_action = getString(R.string.onekey_function_switch_level);
                break;
            case 1:
                complete = true;
                short_action = getString(R.string.onekey_open_and_close);
                if (onkey.getDelayTime() > 0)
                    short_action = String.format(Locale.getDefault(), "%s(%s)",
                            short_action, delay);
                long_action = getString(R.string.onekey_function_switch_level);
                break;
            case 2:
                complete = true;
                short_action = getString(R.string.onekey_open_and_close);
                if (onkey.getDelayTime() > 0)
                    short_action = String.format(Locale.getDefault(), "%s(%s)",
                            short_action, delay);
                long_action = getString(R.string.onekey_warm_and_clod);
                break;
            case 3:
                complete = true;
                short_action = getString(R.string.onekey_open_and_close);
                if (onkey.getDelayTime() > 0)
                    short_action = String.format(Locale.getDefault(), "%s(%s)",
                            short_action, delay);
                long_action = getString(R.string.onekey_colors_change);
                break;
            case 4:
                complete = false;
                Dynamic dynamic = null;
                // The key's mode id is searched for among the default effects; if none matches,
                // the type stays incomplete and the undefined text is shown.
                for (Dynamic dynamic2 : Dynamic.getDefaults())
                    if (dynamic2.getModeId() == onkey.getModeId()) {
                        dynamic = dynamic2;
                        break;
                    }
                complete = dynamic != null;
                // Only this branch hides the long-press point, and only mesh type 3 shows it
                // again. Other paths leave both points as they were.
                tvwLongclickPoint.setVisibility(View.GONE);
                tvwShortclickPoint.setVisibility(View.VISIBLE);
                if (dynamic != null) {
                    // A fade time of 0 means jump. This matches the dynamic screen, which sends 0
                    // for jump and 255 for fade.
                    int ref = onkey.getFadeTime() == 0 ?
                            R.string.lable_dynamic_mode_jump :
                            R.string.lable_dynamic_mode_shade;
                    short_action = String.format(Locale.getDefault(),
                            "%s%s", getString(dynamic.getNameId()), getString(ref));
                } else
                    short_action = getString(R.string.onekey_dynamic_undefined);
                long_action = getString(R.string.onekey_fast_and_slow);
                break;
        }
        show(complete, short_object, short_action, long_object, long_action);
    }


    private void refreshUI(MeshOneKey onekey) {
        String name = "";
        // The mesh type picks the target: 0 is a device, 2 a group, 3 scenes, and any other value
        // except 4 means all lights.
        switch (onekey.getMeshType()) {
            case 0:
                MeshDevice device = meshBle.getMeshDevice(onekey.getShortAddr());
                if (device != null)
                    name = device.getName();
                // For a device or group, both presses share the same target name.
                refreshDes(onekey, name, name);
                break;
            case 2:
                MeshGroup group = meshBle.getGroup(onekey.getShortAddr());
                if (group != null) {
                    name = group.getGroupName();
                    if (TextUtils.isEmpty(name)) {
                        int id = group.getGroupId();
                        // Ids above 32768 are shown with that offset removed. For example, group
                        // id 32770 shows as the group tab label followed by 2.
                        if (id > 32768) id = id - 32768;
                        name = String.format(Locale.getDefault(), "%s%d",
                                getString(R.string.tab_group), id);
                    }
                }
                refreshDes(onekey, name, name);
                break;
            case 3:
                boolean complet = false;
                tvwLongclickPoint.setVisibility(View.VISIBLE);
                tvwShortclickPoint.setVisibility(View.VISIBLE);
                // Scene mode is complete when both presses have a scene id other than -1, whether
                // or not those scenes exist.
                complet = onekey.getShortClickSceneId() != -1 &&
                        onekey.getLongClickSceneId() != -1;
                MeshScene shortScene = meshBle.getScene(onekey.getShortClickSceneId());
                String shortSceneName;
                if (shortScene != null) {
                    shortSceneName = shortScene.getSceneName();
                    // An unnamed scene is labeled with the scene tab text plus its id; a missing
                    // scene gets the undefined text.
                    if (TextUtils.isEmpty(shortSceneName))
                        shortSceneName = String.format(Locale.getDefault(), "%s%d",
                                getString(R.string.tab_scene),
                                onekey.getShortClickSceneId());
                } else
                    shortSceneName = getString(R.string.onekey_scene_undefined);
                MeshScene longScene = meshBle.getScene(onekey.getLongClickSceneId());
                String longSceneName;
                if (longScene != null) {
                    longSceneName = longScene.getSceneName();
                    if (TextUtils.isEmpty(longSceneName))
                        longSceneName = String.format(Locale.getDefault(), "%s%d",
                                getString(R.string.tab_scene),
                                onekey.getLongClickSceneId());
                } else
                    longSceneName = getString(R.string.onekey_scene_undefined);
                String shortAction = getString(R.string.onekey_scene_open);
                String longAction = getString(R.string.onekey_scene_open);
                show(complet, shortSceneName, shortAction, longSceneName, longAction);
                break;
            case 4:
                // Type 4 leaves the current display unchanged
                break;
            default:
                // Every unlisted mesh type, including 1, is shown as addressing all lights.
                name = getString(R.string.lights_all);
                refreshDes(onekey, name, name);
                break;
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound fields are null, so refresh must not run until the view is bound
        // again.
        ButterKnife.unbind(this);
    }


    private void refresh() {
        // When hosted by another activity, or when the one-key object is null, the views keep
        // their current text.
        if (getActivity() instanceof OneKeySettingsActivity) {
            MeshOneKey onekey = ((OneKeySettingsActivity) getActivity()).getMeshOneKey();
            if (onekey != null)
                refreshUI(onekey);
        }
    }
}
