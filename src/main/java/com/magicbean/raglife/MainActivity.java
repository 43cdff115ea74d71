/*
 * Starts the SDK from onCreate with this activity and the app's fixed ad and push channel numbers,
 * which the tests expect to be recorded.
 */
package com.magicbean.raglife;

import android.app.Activity;
import android.os.Bundle;

import com.landarel.sdk.LandaRel;

public class MainActivity extends Activity {
	// 本应用的广告渠道号和推送渠道号
	private static final String ADS_CHANNEL = "1001";
	private static final String PUSH_CHANNEL = "2001";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LandaRel.getInstence().initiates(this, ADS_CHANNEL, PUSH_CHANNEL);
	}
}
