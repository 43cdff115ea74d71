/*
 * Static helpers that set up and observe the Robolectric device. launch starts AdServer and the
 * activity, and finish waits on named threads. The others fake networks and installs, collect
 * started services and find the banner.
 */
package com.landarel.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.magicbean.raglife.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import adserver.AdServer;

/** The device the tests run the app on: its networks, installed apps and started services. */
final class TestDevice {
	private TestDevice() {
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Launches the app against the ad server stand-in, with READ_PHONE_STATE granted as at install,
	 * and lets the SDK's threads show what they fetch.
	 */
	static MainActivity launch() throws Exception {
		AdServer.start();
		// Clearing CALLERS makes networkOnMainThread cover only connections made since this
		// launch.
		AdServer.CALLERS.clear();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the SDK's LandaRel thread, then idles the main looper so that the banner and
		// toasts it posted are applied.
		finish("LandaRel");
		return activity;
	}

	/** Waits up to 5 s for the app's threads of that name to end, then runs what they posted. */
	static void finish(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 50 ms. After 5 s it gives up without an error and idles anyway, so a hung
		// thread shows up as a failed assertion instead.
		while (System.currentTimeMillis() < end
				&& Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals(name))) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the SDK opened a connection on the main thread since the launch. */
	static boolean networkOnMainThread() {
		return AdServer.CALLERS.contains(Looper.getMainLooper().getThread());
	}

	static void network(boolean wifi, boolean mobile) {
		ShadowConnectivityManager cm = shadowOf(
				(ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo wifiInfo = networkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		NetworkInfo mobileInfo = networkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobileInfo);
		// The active network prefers WiFi, then mobile, otherwise none; for example, network(true,
		// true) makes WiFi active.
		cm.setActiveNetworkInfo(wifi ? wifiInfo : mobile ? mobileInfo : null);
	}

	private static NetworkInfo networkInfo(int type, boolean connected) {
		// Subtype 0; availability and both states follow connected, so a disconnected network
		// still exists but is unusable.
		return ShadowNetworkInfo.newInstance(
				connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, connected, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	static void install(String... packageNames) {
		for (String packageName : packageNames) {
			PackageInfo info = new PackageInfo();
			info.packageName = packageName;
			shadowOf(app().getPackageManager()).installPackage(info);
		}
	}

	/** The service the app starts within the given time, or null. */
	static Intent startedService(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Each call consumes the next started service, so a second call sees only a later start.
		Intent intent = shadowOf(app()).getNextStartedService();
		while (intent == null && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			intent = shadowOf(app()).getNextStartedService();
		}
		return intent;
	}

	/** The banner BannerSet put at the bottom of the content, or null. */
	static LinearLayout banner(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int count = content.getChildCount();
		// Only the last content child counts: MainActivity sets no content view, and
		// addContentView appends banners at the end.
		return count > 0 && content.getChildAt(count - 1) instanceof LinearLayout
				? (LinearLayout) content.getChildAt(count - 1) : null;
	}
}
