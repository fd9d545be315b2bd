/*
 * A plain fragment that only inflates the fragment_gateway_setting layout into its container,
 * without attaching it, and does nothing else.
 */
package com.draletro.mesh.smart.ui.fragment.device.gateway;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.mesh.smart.R;

public class GatewaySettingFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gateway_setting, container, false);
    }
}
