/*
 * Lets the user change a mesh device's main type code and second type code through two radio
 * groups. initView reads the device from the "tag_device" argument and closes the hosting activity
 * when it is absent. Otherwise it checks the buttons that match the device's current codes.
 * onClickModify turns the checked buttons back into codes and sends them to the device through
 * meshBle. Each method holds its own pair of switch blocks, so the code-to-id mapping in initView
 * must be kept in step with the id-to-code mapping in onClickModify.
 */
package com.draletro.mesh.smart.ui.fragment;

import android.os.Bundle;
import android.widget.RadioGroup;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.bean.MeshDevice;
import com.draletro.mesh.smart.ui.SingleBackFragmentEx;

public class ModifyDeviceTypeFragment extends SingleBackFragmentEx {

    /**
     * Set by ModifyDeviceTypeFragment$$ViewBinder and set back to null by its unbind.
     */
    RadioGroup modifyDeviceMainType;
    RadioGroup modifyDeviceSecondType;

    /**
     * Filled in initView from the arguments; onClickModify uses its short address.
     */
    private MeshDevice tagDevice = null;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_modify_device_type;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Expects the arguments bundle to carry a MeshDevice under the key "tag_device".
        tagDevice = (MeshDevice) getArguments().getSerializable("tag_device");
        // With no device there is nothing to edit, so the activity is closed and both groups stay
        // unchecked.
        if (tagDevice == null) {
            mBaseActivity.finish();
            return;
        }
        // Main type codes: 2 dimmable, 3 CCT, 4 RGB, 5 RGBW, 6 RGBWC
        switch (tagDevice.getMainType()) {
            // A main type outside 2..6 matches no case, so the group stays unchecked and
            // onClickModify refuses until the user picks one.
            case 2:
                modifyDeviceMainType.check(R.id.modify_device_main_type_dimmable);
                break;
            case 3:
                modifyDeviceMainType.check(R.id.modify_device_main_type_cct);
                break;
            case 4:
                modifyDeviceMainType.check(R.id.modify_device_main_type_rgb);
                break;
            case 5:
                modifyDeviceMainType.check(R.id.modify_device_main_type_rgbw);
                break;
            case 6:
                modifyDeviceMainType.check(R.id.modify_device_main_type_rgbwc);
                break;

        }

        // Second type codes: 1 single, 2 ceiling, 3 strip, 4 flood, 5 ambient
        switch (tagDevice.getSecondType()) {
            // A second type outside 1..5 likewise leaves this group unchecked.
            case 1:
                modifyDeviceSecondType.check(R.id.modify_device_second_type_single);
                break;
            case 2:
                modifyDeviceSecondType.check(R.id.modify_device_second_type_ceiling);
                break;
            case 3:
                modifyDeviceSecondType.check(R.id.modify_device_second_type_strip);
                break;
            case 4:
                modifyDeviceSecondType.check(R.id.modify_device_second_type_flood);
                break;
            case 5:
                modifyDeviceSecondType.check(R.id.modify_device_second_type_ambient);
                break;
        }
    }

    /**
     * Runs from the debounced click listener set up by the binder. For example, if the rgbw and
     * strip buttons are checked, mainType becomes 5 and secondType becomes 3.
     */
    public void onClickModify() {
        // -1 means no known button is checked; an empty group returns -1 from
        // getCheckedRadioButtonId and also leaves it at -1.
        int mainType = -1;
        switch (modifyDeviceMainType.getCheckedRadioButtonId()) {
            case R.id.modify_device_main_type_dimmable:
                mainType = 2;
                break;
            case R.id.modify_device_main_type_cct:
                mainType = 3;
                break;
            case R.id.modify_device_main_type_rgb:
                mainType = 4;
                break;
            case R.id.modify_device_main_type_rgbw:
                mainType = 5;
                break;
            case R.id.modify_device_main_type_rgbwc:
                mainType = 6;
                break;
        }
        int secondType = -1;
        switch (modifyDeviceSecondType.getCheckedRadioButtonId()) {
            case R.id.modify_device_second_type_single:
                secondType = 1;
                break;
            case R.id.modify_device_second_type_ceiling:
                secondType = 2;
                break;
            case R.id.modify_device_second_type_strip:
                secondType = 3;
                break;
            case R.id.modify_device_second_type_flood:
                secondType = 4;
                break;
            case R.id.modify_device_second_type_ambient:
                secondType = 5;
                break;
        }
        // If either group has no known selection, a toast asks the user to choose both types and
        // nothing is sent.
        if (mainType == -1 || secondType == -1) {
            mBaseActivity.showShortToast("请选择主类型/子类型");
            return;
        }

        // Codes 2..6 and 1..5 fit in a byte unchanged. The type update is sent before
        // delDeviceNotKickOut for the same short address.
        meshBle.updateMainType(tagDevice.getShortAddr(), (byte) mainType, (byte) secondType);
        meshBle.delDeviceNotKickOut(tagDevice.getShortAddr());
    }
}
