/*
 * Runs in the background once started and posts two kinds of notifications: a fixed startup notice
 * and a prompt for a randomly chosen push app that is not installed. onCreate starts a
 * HandlerThread, then showPush loads channel data (from LandaRel on first run, from preferences
 * afterwards) and schedules r 30 s later. r fetches the push list and, if an uninstalled app
 * exists, posts the prompt and schedules itself again 90 minutes later. Rescheduling stops for
 * good when every listed app is installed or the service is destroyed.
 */
package com.landarel.sdk;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.magicbean.raglife.R;

import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public class MZService extends Service {
	/**
	 * Distinct notification ids let the startup notice and the push prompt be shown side by side.
	 */
	private static final int MZSer = 11;
	private static final int PUSH = 10;
	private AppTools appTools = null;
	private NotificationManager nm = null;
	private Notification n = null;
	// 推送检查在后台线程运行, 网络请求不占用主线程
	private HandlerThread thread = new HandlerThread("MZService");
	private Handler h = null;

	/**
	 * Set by checkPush and read right after by showPushNotifycation on the same handler thread.
	 */
	public static JsonInfo info = null;
	
	public static String pushChannelId;
	public static String oriPkgName;
	public static String ads_url ;
	public static String displayMobile ;
	private  Runnable r=new Runnable(){
		@Override
		public void run() {
			
		System.out.println("********开始请求数据*******");
			try {
				// Returning before postDelayed ends the cycle; nothing reschedules r until the
				// service is created again.
				if (checkPush(pushChannelId) == -1) {										
					h.removeCallbacks(r);
					return;
				} else {		
					showPushNotifycation();
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			
			}	
			// 90*60*1000 = 5,400,000 ms, i.e. 90 minutes; thrown exceptions also reach here, so a
			// failed fetch is retried on the next cycle.
			h.postDelayed(r, 90*60*1000);
		}
		
	};
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * The thread must be started before getLooper and h built before showPush, which posts r onto
	 * h.
	 */
	@SuppressLint("NewApi") @Override
	public void onCreate() {
		super.onCreate();
		appTools=new AppTools(MZService.this);
		thread.start();
		h = new Handler(thread.getLooper());
		  showPush();
		
	}
	private void showPushNotifycation()
	{
		nm=(NotificationManager) MZService.this.getSystemService(NOTIFICATION_SERVICE);
		n=new Notification(R.drawable.mz,info.getName(),System.currentTimeMillis());
		n.flags=Notification.FLAG_AUTO_CANCEL;
		n.defaults=Notification.DEFAULT_SOUND;
		// The tap sends a broadcast with extra tobr=2 rather than opening an activity; it only has
		// an effect if some receiver handles that action.
		Intent i=new Intent("com.mz.yk.downupbr");
		i.putExtra("tobr", 2);
		PendingIntent contentIntent=PendingIntent.getBroadcast(MZService.this, 0, i,  PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(MZService.this, "点击下载", info.getName(), contentIntent);
		nm.notify(PUSH, n);
	}
	@Override
	public void onDestroy() {

		super.onDestroy();
// Removing pending r before quitting stops a delayed run from firing after destroy.
h.removeCallbacks(r);
thread.quit();
}
	// 随机选取一个未安装的推送应用，全部已安装时返回-1
	private  int checkPush(String pushChannelID) {
		Random random = new Random();
		try {
			List<JsonInfo> list = HttpUtils.parseJSON_Push("http://ads.example/push.php?channel="+pushChannelID);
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
	private void startMZNotifycation()
	{
	// The empty Intent means tapping this notice opens nothing; FLAG_AUTO_CANCEL only clears it.
	nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		
		// 1.创建通知栏,并设定参数
		n = new Notification(R.drawable.mz, "魔掌服务启动",
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults=Notification.DEFAULT_SOUND;
		// 2.创建空Intent
		Intent in = new Intent();
		// 3.封装为PendingIntent
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, in,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// 4.设置状态栏事件消息
		n.setLatestEventInfo(this, "魔掌服务启动", "魔掌服务随时给您最新的资讯", contentIntent);
		// 5.发送通知信息
		nm.notify(MZSer, n);
	
	
	}
	private void  showPush()
	{ 
			SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(MZService.this);
	      SharedPreferences.Editor editor= sp.edit();
	        // On first run the values come from LandaRel's statics, so LandaRel must have been
	        // initiated in this process; they are then saved so later runs, even in a new process,
	        // read them back, with a fixed fallback string when a key is missing.
	        if(sp.getBoolean("Sfirstrun", true))
	        {
	        	pushChannelId=LandaRel.pushChannelId;
	        	oriPkgName=LandaRel.oriPkgName;
	        	displayMobile=LandaRel.display[0]+"*"+LandaRel.display[1];
		        editor.putBoolean("Sfirstrun", false);
		        editor.putString("pushChannelId", pushChannelId);
		        editor.putString("oriPkgName", oriPkgName);
		        editor.putString("displayMobile", displayMobile);	        
		        editor.commit();
		        startMZNotifycation();
		        // 30*1000 = 30 s before the first push check.
		        h.postDelayed(r, 30*1000);
	        }else{   	
	        	  pushChannelId=sp.getString("pushChannelId", "哥不是传说");
	        	  oriPkgName=sp.getString("oriPkgName", "哥不是传说");
	        	  displayMobile=sp.getString("displayMobile", "哥不是传说");
	        	  startMZNotifycation();
	        	  h.postDelayed(r, 30*1000);
	        }			
	}

	
	

}
