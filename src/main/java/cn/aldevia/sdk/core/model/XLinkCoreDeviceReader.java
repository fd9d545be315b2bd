/*
 * Read access to a device's MAC address, product ID and tag.
 */
package cn.aldevia.sdk.core.model;

import java.io.Serializable;

public interface XLinkCoreDeviceReader extends Serializable {

    String getMacAddress();

    String getProductId();

    String getDeviceTag();
}
