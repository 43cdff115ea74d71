package com.landarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tap on the push notification (tobr 2) and downloads the pushed app's package to the
 * SD card, on a thread of its own.
 */
public  class PushBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("tobr", 0) == 2)
				new Thread("PushBR") {
					public void run() {
						HttpUtils.downloadFile(MZService.info.getUrl(), "download/", MZService.info.getPackageName() + ".apk");
					}
				}.start();
		}

}
