package com.landarel.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds the string maps sent in install and push reports. Every value is read when the map is
 * built, so each map reflects the device state at that moment.
 */
public class MobleInfoTools {

	private Context context = null;
	private MyMD5 md5 = null;

	public MobleInfoTools(Context context) {
		this.context = context;
		md5 = new MyMD5();
	}

	// 返回 原始包名
	protected String getOriPkgName() {

		return MZService.oriPkgName;
	}

	// 获取 指定包名的app名称
	private String getAppName(String pkgName) {
		PackageInfo pkgInfo = null;
		PackageManager pm = context.getPackageManager();
		try {
			// A package that is not installed throws NameNotFoundException. It is caught here, so
			// pkgInfo stays null.
			pkgInfo = pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}

		// 未安装该包时返回 null
		if (pkgInfo == null) {
			return null;
		}

		// The label is loaded from the installed application's resources, so it is the name the
		// device displays for it.
		return pkgInfo.applicationInfo.loadLabel(pm).toString();

	}

	// 获取 指定包名的app 版本号
	private String getAppVersion(String pkgName) {

		PackageManager pm = context.getPackageManager();
		String appVersion = null;
		try {

			PackageInfo packInfo = pm.getPackageInfo(pkgName,
					0);

			// Stays null when the package is not installed or declares no versionName.
			appVersion = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return appVersion;
	}

	// 获取 两招APP包名
	protected String getHZPkgName() {
		return "com.obnero";
	}

	// 获取 两招APP 的app名称
	protected String getHZAppName() {
		return getAppName(this.getHZPkgName());
	}

	// 获取 两招APP 的版本号
	protected String getHZAppVersion() {
		return getAppVersion(this.getHZPkgName());
	}

	// 获取 广告应用配置 的包名
	protected String getAdsPkgName() {
		return LandaRel.info.getPackageName();
	}

	// 获取 广告应用配置 的app名称
	protected String getAdsAppName() {

		return getAppName(getAdsPkgName());
	}

	// 获取 广告应用配置 的 版本号
	protected String getAdsAppVersion() {

		return getAppVersion(getAdsPkgName());
	}

	//获取广告的渠道号
    protected String getAdsChannel() {

	    return LandaRel.adsChannelId;
	}

	// 获取 广告应用配置 的 游戏类型
	protected String getAdsGameType() {
		return LandaRel.info.getType();
	}
	
	protected String getMobileDisplayCS(){
		return LandaRel.getDisplayCS();
	};
	
	protected String getOriPkgNameCS(){
		return LandaRel.oriPkgName;
	}
	
	protected String getAdsPkgNameCS(){
		return LandaRel.info.getPackageName();
	}
	
	protected String getAdsChannelCS() {

		return LandaRel.adsChannelId;
	}

	// 获取 广告应用配置 的 游戏类型
	protected String getAdsGameTypeCS() {
		return LandaRel.info.getType();
	}
	
	

	// 获取 push api配置 的包名
	protected String getPushPkgName() {
		return MZService.info.getPackageName();
	}

	// 获取 push api配置 的APP名称
	protected String getPushAppName() {
		return getAppName(getPushPkgName());
	}

	// 获取 push api配置 的APP 的版本号
	protected String getPushAppVersion() {

		return getAppVersion(getPushPkgName());
	}

	//获取 push api配置 的 渠道号
	
    protected String getPushChannel() {
		
		return MZService.info.getChannel();
	}

	// 获取 push api配置 的 游戏类型
	protected String getPushGameType() {
		return MZService.info.getType();
	}

	// 获取 WIFI 配置 的WIFI信息
	private WifiInfo getWifiInfo() {
		WifiManager wifi = (WifiManager) context.
				getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo();
	}

	// 获取 WIFI 配置 的MAC地址
	protected String getMacByWifi() {

		return getWifiInfo().getMacAddress();
	}

	// 获取 手机配置 的 手机IMEI
	protected String getMobilIMEI() {
		TelephonyManager telephonyManager = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		// Without the READ_PHONE_STATE permission, this platform call throws a SecurityException.
		return telephonyManager.getDeviceId();
	}

	// 获取 手机配置 的 手机的分辨率
	protected String getMobileDisplay() {
		return MZService.displayMobile;
	}

	// 获取 手机配置 的 手机型号
	protected String getMobileOS() {
		return android.os.Build.MODEL;
	}

	// 获取 手机配置 的 手机品牌
	protected String getMobileUA() {

		return android.os.Build.BRAND;
	}

	// 获取 手机配置 的 手机 SDK API
	protected String getMobileSDK() {

		return String.valueOf(android.os.Build.VERSION.SDK_INT);
	}

	// 获取 手机网络类型
	protected String getNetType() {
		ConnectivityManager cm = (ConnectivityManager) context.
				getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		String result = "none";
		// Wi-Fi is tested first, so a device connected to both Wi-Fi and mobile data reports
		// "wifi". A device without one of the two network types counts that type as unconnected.
		if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
			result = "wifi";
		} else if (gprs != null && gprs.getState() == NetworkInfo.State.CONNECTED) {
			result = "gprs";
		} else {
			result = "none";
		}

		return result;
	}

	// 取得 提交数据时间
	@SuppressLint("SimpleDateFormat")
	protected String getUploadTime() {
		// Uses the device's local time zone at second precision. A new formatter is built on each
		// call, so no formatter instance is shared between threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date(System.currentTimeMillis());
		return sdf.format(date);
	}

	protected String getOurSDKVersion() {
		return "landarel-sdk-v1.0";
	}

	// 取得公共MAP
	private Map<String, String> getCommonMap() {
		// Each call returns a new HashMap, so callers can add keys without affecting other maps.
		// Values such as imei or paddress may be null, and HashMap accepts null values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgPkgName", getOriPkgName());
		map.put("imei", getMobilIMEI());
		map.put("paddress", getMacByWifi());
		map.put("ua", getMobileUA());
		map.put("os", getMobileOS());
		map.put("sdkcode", getMobileSDK());
		map.put("screen", getMobileDisplay());
		map.put("nettype", getNetType());
		map.put("in-date", getUploadTime());

		map.put("v_oursdk", getOurSDKVersion());

		return map;
	}
	
	/**
	 * Has the same keys as getCommonMap. Only orgPkgName and screen come from LandaRel instead of
	 * MZService.
	 */
	private Map<String, String> getCommonMapCS() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("orgPkgName", this.getOriPkgNameCS());
		map.put("imei", getMobilIMEI());
		map.put("paddress", getMacByWifi());
		map.put("ua", getMobileUA());
		map.put("os", getMobileOS());
		map.put("sdkcode", getMobileSDK());
		map.put("screen", this.getMobileDisplayCS());
		map.put("nettype", getNetType());
		map.put("in-date", getUploadTime());

		map.put("v_oursdk", getOurSDKVersion());

		return map;
	}

	// 取得 广告应用 安装时 上传数据Map
	protected Map<String, String> getAdsInstallUploadMap(String posttype) {
		// posttype is stored as given, including null.
		Map<String, String> map = getCommonMap();
		map.put("token",
				md5.MD5(getAdsPkgName() + getOriPkgName() + "155cnsdk"));
		map.put("adsPkgName", getAdsPkgName());
		map.put("v_name", getAdsAppName());
		map.put("v_code", getAdsAppVersion());
		map.put("channel", getAdsChannel());
		map.put("type", getAdsGameType());
		map.put("posttype", posttype);
		return map;
	}

	// 取得 广告应用 配置 上传数据Map
	protected Map<String, String> getAdsUploadMapCS(String posttype) {
		Map<String, String> map = getCommonMapCS();
		map.put("token",
				md5.MD5(getAdsPkgNameCS() + getOriPkgNameCS() + "155cnsdk"));
		map.put("adsPkgName", getAdsPkgNameCS());
		// Unlike the install map, v_name comes from LandaRel's configured name rather than the
		// installed label, and there is no v_code key.
		map.put("v_name", LandaRel.info.getName());
		map.put("channel", getAdsChannelCS());
		map.put("type", getAdsGameTypeCS());
		map.put("posttype", posttype);
		return map;
	}

	// 取得 push api配置的 上传数据Map
	protected Map<String, String> getPushUploadMap() {
		// This map has no posttype key, unlike both ads maps.
		Map<String, String> map = getCommonMap();
		map.put("token", md5.MD5(getPushPkgName() + getOriPkgName() + "155cnsdk"));
		map.put("adsPkgName", getPushPkgName());
		map.put("v_name", getPushAppName());
		map.put("v_code", getPushAppVersion());
		map.put("channel", getPushChannel());
		map.put("type", getPushGameType());
		return map;
	}

	// 取得 两招app的 上传数据Map
	protected Map<String, String> getHandsZoomUploadMap() {
		Map<String, String> map = getCommonMap();
		map.put("token", md5.MD5(getHZPkgName() + getOriPkgName() + "155cnsdk"));
		map.put("adsPkgName", getHZPkgName());
		map.put("v_name", getHZAppName());
		map.put("v_code", getHZAppVersion());
		// The channel is taken from the ads channel, because the "com.obnero" report has no
		// channel of its own.
		map.put("channel", LandaRel.adsChannelId);
		map.put("type", "2");//表示两招APP的类型
		return map;
	}

}
