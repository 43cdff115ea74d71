package com.landarel.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Thin wrappers over ConnectivityManager. Each call queries the current state, and nothing is
 * cached.
 */
public class NetTools {
	private Context context = null;

	public NetTools(Context context) {
		this.context = context;
	}

	protected boolean isWIFIAvailable() {
		ConnectivityManager connMannger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiInfo = connMannger
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo returns null when the device has no Wi-Fi network type. That case counts
		// as unavailable.
		if (wifiInfo != null) {
			return wifiInfo.isAvailable();
		}
		return false;
	}

	protected boolean checkWIFIState() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		if (NetworkInfo.State.CONNECTED == state) {
			return true;
		}
		return false;
	}

	protected boolean checkWIFI() {

		// True only when the Wi-Fi network is available and also connected.
		return isWIFIAvailable() && checkWIFIState();
	}

	protected boolean isMOBILEAvailable() {
		ConnectivityManager connMannger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprsInfo = connMannger
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null result means there is no mobile network type, which counts as unavailable.
		if (gprsInfo != null) {
			return gprsInfo.isAvailable();
		}
		return false;

	}

	protected boolean checkMobileState() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State state = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		if (NetworkInfo.State.CONNECTED == state) {
			return true;
		}
		return false;
	}

	protected boolean checkGPRS() {

		return isMOBILEAvailable() && checkMobileState();
	}

	protected boolean checkNetAvailable() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();

		return netInfo.isAvailable();
	}

	// 判断网络类型, 无可用网络时返回 -1
	protected int getNetType() {
		ConnectivityManager connMannger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo typeInfo = connMannger.getActiveNetworkInfo();

		// There is no active network when typeInfo is null. That case and an unavailable network
		// both give -1.
		if (typeInfo != null && typeInfo.isAvailable()) {
			return typeInfo.getType();
		}

		return -1;
	}

	protected boolean isOpenNet() {

		ConnectivityManager connManger = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 检查当前网络是否可用
		NetworkInfo netInfo = connManger.getActiveNetworkInfo();
		if (netInfo != null) {
			return netInfo.isAvailable();
		}

		return false;
	}

	protected boolean checkNet() {
		// isOpenNet runs first. Because && short-circuits, checkNetAvailable is reached only when
		// an active network exists.
		return isOpenNet() && checkNetAvailable();
	}

}
