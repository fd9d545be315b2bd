/*
 * Ties each page to a numeric code, a title string resource and the fragment class that renders
 * it, so a caller holding only the code can recover what it needs to show the page. getPageByValue
 * turns a code back into a constant, and the getters then expose its title resource and class.
 * Every code is unique across the entries, so the lookup result does not depend on declaration
 * order. Each field has a setter, and since each constant is one shared instance, a change made
 * through a setter is seen by every later user of that constant, getPageByValue included.
 */
package com.draletro.mesh.smart.ui;

import com.draletro.mesh.smart.R;
import com.draletro.mesh.smart.ui.fragment.AboutFragment;
import com.draletro.mesh.smart.ui.fragment.ChoiceDeviceFragment;
import com.draletro.mesh.smart.ui.fragment.ColorTestFragment;
import com.draletro.mesh.smart.ui.fragment.EditAtmosphereFragment;
import com.draletro.mesh.smart.ui.fragment.GroupEditFragment;
import com.draletro.mesh.smart.ui.fragment.IllustrateDetailsFragment;
import com.draletro.mesh.smart.ui.fragment.IllustrateFragment;
import com.draletro.mesh.smart.ui.fragment.LightDetailFragment;
import com.draletro.mesh.smart.ui.fragment.LightSettingFragment;
import com.draletro.mesh.smart.ui.fragment.ModifyDeviceTypeFragment;
import com.draletro.mesh.smart.ui.fragment.PeripheralDetailFragment;
import com.draletro.mesh.smart.ui.fragment.QrCodeFragment;
import com.draletro.mesh.smart.ui.fragment.QrScanFragment;
import com.draletro.mesh.smart.ui.fragment.RegionListFragment;
import com.draletro.mesh.smart.ui.fragment.ScanFragment;
import com.draletro.mesh.smart.ui.fragment.SceneSettingsFragment;
import com.draletro.mesh.smart.ui.fragment.SelectScanFragment;
import com.draletro.mesh.smart.ui.fragment.SelectSceneFragment;
import com.draletro.mesh.smart.ui.fragment.ShareFragment;
import com.draletro.mesh.smart.ui.fragment.SingleBackListFragment;
import com.draletro.mesh.smart.ui.fragment.TestFragment;
import com.draletro.mesh.smart.ui.fragment.UpdateFragment;
import com.draletro.mesh.smart.ui.fragment.alarm.AlarmDetailFragment;
import com.draletro.mesh.smart.ui.fragment.alarm.AlarmListFragment;
import com.draletro.mesh.smart.ui.fragment.alarm.AlarmSelectDeviceFragment;
import com.draletro.mesh.smart.ui.fragment.alarm.AlarmSelectFunctionFragment;
import com.draletro.mesh.smart.ui.fragment.device.LightBeltDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.device.LightBunchDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.device.LightSelectDynamicFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayBindDeviceFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayDetailFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayNetSettingFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewaySettingFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserCenterFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserForgotPasswordFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserLoginFragment;
import com.draletro.mesh.smart.ui.fragment.device.gateway.GatewayUserRegisterFragment;
import com.draletro.mesh.smart.ui.fragment.device.sensor.SensorFitterFragment;
import com.draletro.mesh.smart.ui.fragment.device.sensor.SensorSelectDelayFragment;
import com.draletro.mesh.smart.ui.fragment.onekey.OneKeyDetailFragment;
import com.draletro.mesh.smart.ui.fragment.rhythm.MusicRhythmSettingFragment;
import com.draletro.mesh.smart.ui.fragment.rhythm.MusicSelectControlFragment;
import com.draletro.mesh.smart.ui.fragment.rhythm.MusicSelectLightsFragment;
import com.draletro.mesh.smart.ui.fragment.test.Test1Fragment;
import com.draletro.mesh.smart.ui.fragment.test.Test2Fragment;
import com.draletro.mesh.smart.ui.fragment.test.Test3Fragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneDetails1Fragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneListFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectElementFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectFunctionFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectMusicFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectTemplateFragment;
import com.draletro.mesh.smart.ui.fragment.tune.TuneSelectTimeFragment;
import com.draletro.mesh.smart.ui.settings.SettingsForTestFragment;

public enum SingleBackPage {
    /**
     * Codes in this first block rise from 66 to 104 in declaration order, but no entry uses 72, so
     * getPageByValue(72) returns null.
     */
    FITTER_SENSOR_DELAY(66, R.string.app_name, SensorSelectDelayFragment.class),
    FITTER_SENSOR(67, R.string.app_name, SensorFitterFragment.class),
    LIGHT_BELT_DYNAMIC(68, R.string.title_mode, LightBeltDynamicFragment.class),
    SELECT_DYNAMIC(69, R.string.title_mode, LightSelectDynamicFragment.class),
    LIGHT_BUNCH_DETAIL(70, R.string.title_tune, LightBunchDynamicFragment.class),
    TUNE_SELECT_TEMPLATE(71, R.string.title_tune, TuneSelectTemplateFragment.class),
    TUNE_DETAILS(73, R.string.title_tune, TuneDetails1Fragment.class),
    TUNE_SELECT_MUSIC(74, R.string.title_tune, TuneSelectMusicFragment.class),
    TUNE_SELECT_TIME(75, R.string.title_tune, TuneSelectTimeFragment.class),
    TUNE_SELECT_FUNCTION(76, R.string.title_tune, TuneSelectFunctionFragment.class),
    SELECT_SCENE(77, R.string.app_name, SelectSceneFragment.class),
    TUNE_SELECT_ELEMENT(78, R.string.title_tune, TuneSelectElementFragment.class),
    TUNE_LIST(79, R.string.title_tune, TuneListFragment.class),
    ALARM_SELECT_FUNCTION(80, R.string.app_name, AlarmSelectFunctionFragment.class),
    ALARM_DETAIL(81, R.string.title_alarm, AlarmDetailFragment.class),
    ALARM_LIST(82, R.string.title_alarm, AlarmListFragment.class),
    MODIFY_DEVICE_TYPE(83, R.string.title_modify_device_type, ModifyDeviceTypeFragment.class),
    /**
     * This entry and five others (PERIPHERAL_DETAIL, SCENE_SETTING, LIGHT_SETTING, GROUP_EDIT,
     * EDIT_ATMOSPHERE) carry 0 instead of a string resource; 0 is never a valid Android resource
     * id, so a getTitle result of 0 cannot be passed straight to a string lookup.
     */
    ONE_KEY_DETAIL(84, 0, OneKeyDetailFragment.class),
    PERIPHERAL_DETAIL(85, 0, PeripheralDetailFragment.class),
    REGION_LIST(86, R.string.title_region, RegionListFragment.class),
    QR_SCAN(87, R.string.title_share, QrScanFragment.class),
    QR_CODE(88, R.string.title_qr_code, QrCodeFragment.class),
    SCENE_SETTING(89, 0, SceneSettingsFragment.class),
    LIGHT_SETTING(90, 0, LightSettingFragment.class),
    GROUP_EDIT(91, 0, GroupEditFragment.class),
    EDIT_ATMOSPHERE(92, 0, EditAtmosphereFragment.class),
    LIGHT_DETAIL(93, R.string.app_name, LightDetailFragment.class),
    ILLUSTRATE_DETAIL(94, R.string.title_illustrate, IllustrateDetailsFragment.class),
    SHARE(95, R.string.title_share, ShareFragment.class),
    UPDATE(96, R.string.title_update, UpdateFragment.class),
    ILLUSTRATE(97, R.string.title_illustrate, IllustrateFragment.class),
    ABOUT(98, R.string.title_about, AboutFragment.class),
    SCAN(99, R.string.title_add_new_device, ScanFragment.class),
    SCAN_SELECT(100, R.string.title_add_new_device, SelectScanFragment.class),
    COLOR_TEST(101, R.string.app_name, ColorTestFragment.class),
    MUSIC_SELECT(102, R.string.title_control_lights, MusicSelectControlFragment.class),
    MUSIC_SELECT_LIGHTS(103, R.string.title_control_lights, MusicSelectLightsFragment.class),
    MUSIC_RHYTHM_SETTIN(104, R.string.title_music_recythm_setting, MusicRhythmSettingFragment.class),

    /**
     * Gateway pages use their own range from 200, apart from the 66 to 104 block.
     */
    GATEWAY_DETAIL(200, R.string.app_name, GatewayDetailFragment.class),
    GATEWAY_SETTING(201, R.string.app_name, GatewaySettingFragment.class),
    GATEWAY_USER_CENTER(202, R.string.title_user_center, GatewayUserCenterFragment.class),
    GATEWAY_USER_LOGIN(203, R.string.title_user_center, GatewayUserLoginFragment.class),
    GATEWAY_USER_REGISTER(204, R.string.title_user_register, GatewayUserRegisterFragment.class),
    GATEWAY_USER_FORGOT_PASSWORD(205, R.string.title_user_forgot_password, GatewayUserForgotPasswordFragment.class),
    GATEWAY_NET_SETTING(206, R.string.title_gateway_setting_network, GatewayNetSettingFragment.class),
    GATEWAY_BIND_DEVICE(207, R.string.title_gateway_bind_device, GatewayBindDeviceFragment.class),

    DEVICE_CHOICE(300, R.string.title_control_lights, ChoiceDeviceFragment.class),


    /**
     * Declared after the 300 entry although its code, 105, follows MUSIC_RHYTHM_SETTIN's 104; the
     * lookup scans every constant, so getPageByValue(105) still finds it.
     */
    AlARM_SELECT_DEVICE(105, R.string.title_list_device, AlarmSelectDeviceFragment.class),
    /**
     * Codes from 998 upward are kept apart from the feature pages above, and every one of them
     * uses the app name as title.
     */
    SINGLE_BACK_LIST(998, R.string.app_name, SingleBackListFragment.class),
    TEST(999, R.string.app_name, TestFragment.class),
    SETTINGS_TEST(1000, R.string.app_name, SettingsForTestFragment.class),
    TEST1(1001, R.string.app_name, Test1Fragment.class),
    TEST2(1002, R.string.app_name, Test2Fragment.class),
    TEST3(1003, R.string.app_name, Test3Fragment.class);


    /**
     * Code matched by getPageByValue; it differs from ordinal(), which follows declaration order,
     * so FITTER_SENSOR_DELAY has ordinal 0 but code 66.
     */
    private int value;
    /**
     * String resource id for the page title, or 0 for the six entries that have none.
     */
    private int title;
    /**
     * Stored and returned with no bound on the type, so setClz accepts any class.
     */
    private Class<?> clz;

    /**
     * Runs once per constant when the enum class is initialised; these values hold until a setter
     * replaces them.
     */
    SingleBackPage(int value, int title, Class<?> clz) {
        this.value = value;
        this.title = title;
        this.clz = clz;
    }

    public int getTitle() {
        return title;
    }

    /**
     * Replaces the title on the shared constant for the rest of the process, since enum constants
     * are created only once per class load.
     */
    public void setTitle(int title) {
        this.title = title;
    }

    public Class<?> getClz() {
        return clz;
    }

    public void setClz(Class<?> clz) {
        this.clz = clz;
    }

    public int getValue() {
        return value;
    }

    /**
     * A new code equal to another constant's code makes getPageByValue return whichever of the two
     * is declared first, and the old code no longer finds this page.
     */
    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Linear scan over values(), which returns a fresh copy of the constant array on each call, so
     * each lookup costs time in proportion to the entry count; getPageByValue(203) walks past the
     * earlier constants and returns GATEWAY_USER_LOGIN.
     */
    public static SingleBackPage getPageByValue(int value) {
        for (SingleBackPage page : SingleBackPage.values()) {
            if (page.getValue() == value)
                return page;
        }
        // Reached for any code no constant holds, such as 72 or a negative number, so callers must
        // check for null before calling a getter.
        return null;
    }

}
