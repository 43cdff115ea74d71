/*
 * Sets up the SDK from a host Activity and, on a background thread, picks an ad for an app that is
 * not yet installed, shows it as a banner and later starts MZService. initiates must run first,
 * because it fills the context, helper objects and the static channel ids, package name and screen
 * size that checkAds, uploadAds and MZService read. Toasts are sent back through the Handler
 * created with this object, and ad impressions are reported on separate threads.
 */
package com.landarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class LandaRel {
	/**
	 * These statics are read by MZService on its first run, so they must be set by initiates
	 * before the service starts.
	 */
	public static String pushChannelId;
	public static String oriPkgName;
	public static String adsChannelId;
	public static JsonInfo info = null;
	public static int[] display = new int[2];
	private static LandaRel instance = null;
	private NetTools netTools = null;
	private AppTools appTools = null;
	private BannerSet bannerset = null;
	private MobleInfoTools mTools = null;
	private Context context;
	/**
	 * Bound to the looper of the thread that first calls getInstence, which is where posted Toasts
	 * run.
	 */
	private Handler h = new Handler();
	
	private LandaRel() {
	}

	/**
	 * Creates the single instance on first call; every later call returns that same object.
	 */
	public static LandaRel getInstence() {
		if (instance == null)
			instance = new LandaRel();
		return instance;
	}
private static final String TAG = "LandaRel";
/**
 * Everything the background thread needs is assigned before it starts, since showAds reads
 * context, the helpers and the channel ids.
 */
public void initiates(final Activity context,String adsChannelID, String pushChannelID)
{
Log.v(TAG, "************initiates***********");
	this.context = context;
	adsChannelId=adsChannelID;
	pushChannelId = pushChannelID;
	bannerset = new BannerSet(context);
	netTools = new NetTools(context);
	appTools = new AppTools(context);
	mTools = new MobleInfoTools(context);
	oriPkgName = context.getPackageName();
	getMobilDisplay(context);
	// 广告列表和图片在后台线程下载, 横幅和提示回到主线程显示
	new Thread("LandaRel") {
		public void run() {
			showAds();
		}
	}.start();

}
/**
 * Gives width*height in pixels, for example "1080*1920", after getMobilDisplay has run.
 */
protected static String getDisplayCS()
{
	return display[0]+"*"+display[1];
}
private void getMobilDisplay(Activity act) {
	DisplayMetrics disMetrics = new DisplayMetrics();
	act.getWindowManager().getDefaultDisplay().getMetrics(disMetrics);
	display[0] = disMetrics.widthPixels;
	display[1] = disMetrics.heightPixels;

}

// 随机选取一个未安装的广告应用，全部已安装时返回-1
private int checkAds() {
	// With three listed apps all installed, the loop keeps drawing until all three distinct
	// entries are in the set, then returns -1. An empty list makes nextInt(0) throw, which is
	// caught, so the method still returns 1 and info keeps its old value.
	Random random = new Random();
	try {
		List<JsonInfo> list = HttpUtils.parseJSON_Ads("http://ads.example/?channel="+adsChannelId);
		int len = list.size();
		info = list.get(random.nextInt(len));
		Set<JsonInfo> packages = new HashSet<JsonInfo>();
		while (appTools.checkInstall(info.getPackageName())) {
			if (packages.size() >= len)
				return -1;
			packages.add(info);
			info = list.get(random.nextInt(len));
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	return 1;
}

private void checkHandsZoom() {
	Log.v(TAG, "************checkHandsZoom***********");
	//表示手游乐园已安装
	if (appTools.checkInstall("com.obnero")) {
		if (netTools.checkWIFI()) {
			try {
				// 显示WiFI状态下手游广告
				bannerset.showHandsZoomWiFi(info.getName(), HttpUtils.getBitmapFromHttp(info.getPic()));
				//上传通告
				uploadAds("1");//展示
				// 启动魔掌推送服务
				startPush();
			} catch (Exception e) {
				e.printStackTrace();

			}

		} else if (netTools.checkGPRS()) {
			try {
				// 显示GPRS状态下手游广告
				bannerset.showHandsZoomGPRS(info.getName(),
						HttpUtils.getBitmapFromHttp(info.getPic()));
				//上传通告
				uploadAds("1");
				// 启动魔掌推送服务
				startPush();
			} catch (Exception e) {
				e.printStackTrace();

			}
		} else {

			// Posted to h because this method runs on the background thread started in initiates.
			h.post(new Runnable() {
				public void run() {
					Toast.makeText(context, "您的网络不可用，或没有开启网络，请检查网络",
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}else{								//表示手游乐园未安装
		// When that package is missing, a banner built from the bundled logo.png is shown instead,
		// and push starts only if some network is up.
		bannerset.showHandsZoomWiFi("手游乐园", bannerset.getAssetBitmap(
				context, "logo.png"));
		if(netTools.checkGPRS()||(netTools.checkWIFI()))
		startPush();
	}

}

/**
 * When every listed ad app is installed, no banner is shown and only the push service is started.
 */
private void showAds() {	
	if (checkAds() == -1) 
	startPush();
	else 
	 
	    checkHandsZoom();

}
/**
 * Runs on its own thread so the POST never waits on the caller; errors are only printed.
 */
protected void uploadAds(final String posttype){
	
	new Thread(new Runnable(){

		@Override
		public void run() {
     try {
		HttpUtils.postUpload("http://ads.example/ad.php",mTools.getAdsUploadMapCS(posttype));
	} catch (Exception e) {
		e.printStackTrace();
	}
		
		 }}, "LandaRel").start();
	
}
/**
 * After a 3 s delay, starts MZService only once: the MZfirstrun flag is cleared after the first
 * start, so later calls do nothing.
 */
private void startPush() {
	
	new Thread() {
		public void run() {
			try {
				Thread.sleep(3000);
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				if (sp.getBoolean("MZfirstrun", true)) {
					context.startService(new Intent(context, MZService.class));
					sp.edit().putBoolean("MZfirstrun", false).commit();
				}
			} catch (InterruptedException e) {

				e.printStackTrace();
			}

		}
	}.start();
}
	
}
