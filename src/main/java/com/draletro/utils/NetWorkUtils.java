/*
 * Sorts the device's current connection into a NetMode: none, Wi-Fi, mobile through a proxy (WAP),
 * or mobile split by radio technology into 2G or 3G. getNetWorkType reads the active NetworkInfo.
 * For a mobile connection it checks the default proxy host, then asks isFastMobileNetwork.
 */
package com.draletro.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetWorkUtils {
	public static enum NetMode {

		/**
		 * CMNET, 2G and 3G all carry value 3, so getModeValue cannot tell them apart, and
		 * mapIntToValue(3) returns NETTYPE_CMNET, the first one declared.
		 */
		NETTYPE_INVALID(0), NETTYPE_WIFI(1), NETTYPE_WAP(2), NETTYPE_CMNET(3), NETTYPE_2G(3), NETTYPE_3G(3);

		/**
		 * 默认值为 0
		 */
		public static NetMode getDefault() {
			return NETTYPE_INVALID;
		}

		private NetMode(int value) {
			this.mIntValue = value;
		}

		public int getModeValue() {
			return mIntValue;
		}

		/**
		 * 获取 IntValue 对应的枚举. 默认值为 0
		 */
		public static NetMode mapIntToValue(final int modeValue) {
			// Searches values() in declaration order; a value with no match, such as 7, gives
			// NETTYPE_INVALID.
			for (NetMode value : NetMode.getAllSearchMode()) {
				if (modeValue == value.getModeValue()) {
					return value;
				}
			}

			return getDefault();
		}

		/**
		 * @return all modes in declaration order.
		 */
		public static NetMode[] getAllSearchMode() {
			return values();
		}

		private int mIntValue;
	}

	public static NetMode getNetWorkType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		NetMode mode = NetMode.NETTYPE_INVALID;

		// There is no active network when netInfo is null; isConnected() also excludes networks
		// that are still connecting.
		if (netInfo != null && netInfo.isConnected()) {
			String type = netInfo.getTypeName();
			// Any type name other than WIFI or MOBILE leaves the mode NETTYPE_INVALID.
			if (type.equalsIgnoreCase("WIFI")) {
				mode = NetMode.NETTYPE_WIFI;
			} else if (type.equalsIgnoreCase("MOBILE")) {
				String proxyHost = Proxy.getDefaultHost();
				// A non-empty proxy host gives WAP whatever the speed; otherwise a fast network
				// gives 3G and a slow one gives 2G.
				mode = TextUtils.isEmpty(proxyHost) ? (isFastMobileNetwork(context) ? NetMode.NETTYPE_3G : NetMode.NETTYPE_2G) : NetMode.NETTYPE_WAP;
			}
		}
		return mode;
	}

	public static boolean isFastMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The listed 3G-or-later types return true; GPRS, EDGE, CDMA, 1xRTT, iDEN, unknown, and
		// any type not named here return false.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;

		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return false;
		default:
			return false;
		}
	}
}
