package cn.aldevia.sdk.v5.module.connection;

import cn.aldevia.sdk.v5.model.XDevice;

import java.util.List;

/**
 * Told of the sub-devices a gateway scan found (XLinkGatewayScanSubDevicesTask); called only with
 * a non-empty list.
 */
public abstract class SearchSubDevicesListener {

    public abstract void onSearchResult(List<XDevice> devices);
}
