package com.landarel.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts but ignores every one, because onReceive does nothing.
 */
public  class PushBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		}

}
