/*
 * Shows and toggles the on/off state of one MeshAgent. getInstance stores the agent in the
 * arguments under "tag_device", and onCreateView reads it back, binds the views, and sets isOpen
 * and the switch image from whether getState() equals 1. Each click flips isOpen, sends the new
 * value through meshBle.callSwitch with the agent's short address and main type, and swaps the
 * image. onDestroyView posts the final isOpen as an EventSwitch on the default EventBus.
 */
package com.draletro.mesh.smart.ui.fragment.tune;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshAgent;
import com.draletro.mesh.smart.bean.event.EventSwitch;
import com.draletro.mesh.smart.ui.base.XFragment;

import org.greenrobot.eventbus.EventBus;

public class SwitchFragment extends XFragment {

  private static final String TAG = "SwitchFragment";
  ImageView ivSwitch;
  private MeshAgent tagAgent;
  private boolean isOpen;

  /**
   * Use this factory instead of the bare constructor: onCreateView reads "tag_device" from the
   * arguments and expects them to be set.
   */
  public static SwitchFragment getInstance(MeshAgent meshAgent){
    SwitchFragment fragment = new SwitchFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("tag_device",meshAgent);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_switch, container, false);
    ButterKnife.bind(this, view);

    tagAgent = (MeshAgent) getArguments().getSerializable("tag_device");
    // A restored instance closes its activity instead of rebuilding the view
    if (savedInstanceState != null) {
      isOpen = tagAgent.getState() == 1;
      getActivity().finish();
      return null;
    }

    if (tagAgent.getState() == 1){
      isOpen = true;
      ivSwitch.setImageResource(R.drawable.switch_open);
    }else {
      isOpen = false;
      ivSwitch.setImageResource(R.drawable.switch_close);
    }
    Log.e(TAG,"------------getState----------:"+tagAgent.getState());
    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
    System.gc();
    // Listeners receive isOpen as last set by onCreateView or by the clicks.
    EventBus.getDefault().post(new EventSwitch(isOpen));
  }

  public void onViewClicked() {
    isOpen = !isOpen;
    // The image follows the local isOpen right after the call; it does not wait for any reply from
    // the device.
    meshBle.callSwitch(tagAgent.getShortAddr(),tagAgent.getMainType(),isOpen);
    if (isOpen){
      ivSwitch.setImageResource(R.drawable.switch_open);
    }else{
      ivSwitch.setImageResource(R.drawable.switch_close);
    }
  }
}
