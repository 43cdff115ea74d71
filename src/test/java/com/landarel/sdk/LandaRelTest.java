/*
 * Robolectric tests that launch the app under set network states and installed packages, then
 * check what the SDK shows and sends: the bottom banner, the toast, the report posted to /ad.php
 * and the start of MZService. Each test configures networks and packages before launch(), because
 * launch runs the SDK immediately and waits for its thread.
 */
package com.landarel.sdk;

import static com.landarel.sdk.TestDevice.app;
import static com.landarel.sdk.TestDevice.banner;
import static com.landarel.sdk.TestDevice.install;
import static com.landarel.sdk.TestDevice.launch;
import static com.landarel.sdk.TestDevice.network;
import static com.landarel.sdk.TestDevice.networkOnMainThread;
import static com.landarel.sdk.TestDevice.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.magicbean.raglife.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class LandaRelTest {

	/**
	 * Child 1 is the name view and child 0 the picture; the picture's width and top-left pixel
	 * tell which picture was fetched.
	 */
	private static void assertBanner(MainActivity activity, String name, int pictureSize, int colour) {
		LinearLayout banner = banner(activity);
		assertEquals(name, ((TextView) banner.getChildAt(1)).getText().toString());
		Bitmap picture = ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(pictureSize, picture.getWidth());
		assertEquals(colour, picture.getPixel(0, 0));
	}

	/** The fields of the one report /ad.php got. */
	private static Map<String, String> report() throws Exception {
		// Exactly one POST must have arrived. The body is split on & and at the first =, and each
		// value is URL-decoded, so nettype=wifi becomes the pair nettype, wifi.
		assertEquals(1, AdServer.REPORTS.size());
		Map<String, String> sent = new HashMap<String, String>();
		for (String field : AdServer.REPORTS.get(0).split("&")) {
			sent.put(field.substring(0, field.indexOf('=')),
					URLDecoder.decode(field.substring(field.indexOf('=') + 1), "UTF-8"));
		}
		return sent;
	}

	private static void assertPushStarted() throws InterruptedException {
		assertEquals(MZService.class.getName(), startedService(5000).getComponent().getClassName());
	}

	@Test
	public void startRecordsChannelsPackageNameAndScreen() throws Exception {
		network(false, false);
		MainActivity activity = launch();
		// These static fields must hold the values that MainActivity passed and the app's own
		// package, even with no network at all.
		assertEquals("1001", LandaRel.adsChannelId);
		assertEquals("2001", LandaRel.pushChannelId);
		assertEquals("com.magicbean.raglife", LandaRel.oriPkgName);
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		assertEquals(metrics.widthPixels + "*" + metrics.heightPixels, LandaRel.getDisplayCS());
	}

	@Test
	public void wifiBannerShowsAnAdAppThatIsNotInstalled() throws Exception {
		network(true, false);
		// With com.obnero and one of the two ad packages installed, the banner is expected to show
		// the other ad.
		install("com.obnero", "com.example.xiaochu");
		MainActivity activity = launch();
		assertBanner(activity, "快乐农场", 56, 0xff43a047);
		// CALLERS holds the thread of every connection, so this fails if any fetch ran on the main
		// thread.
		assertFalse(networkOnMainThread());
		assertPushStarted();
	}

	@Test
	public void mobileDataBannerShowsTheAdAndANote() throws Exception {
		network(false, true);
		install("com.obnero", "com.example.nongchang");
		MainActivity activity = launch();
		assertBanner(activity, "天天消除", 60, 0xffe53935);
		assertEquals(3, banner(activity).getChildCount());
		assertPushStarted();
	}

	@Test
	public void shownAdIsReportedToAdPhp() throws Exception {
		network(true, false);
		install("com.obnero", "com.example.xiaochu");
		AdServer.REPORTS.clear();
		MainActivity activity = launch();
		assertFalse(networkOnMainThread());
		Map<String, String> sent = report();
		Map<String, String> expected = new HashMap<String, String>();
		// The expected form is rebuilt with MobleInfoTools for the argument "1", and each value is
		// turned into a string as the form sends it.
		for (Map.Entry<String, String> entry : new MobleInfoTools(activity).getAdsUploadMapCS("1").entrySet()) {
			expected.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
		// Removing in-date from both maps lets its value differ between the report and the rebuilt
		// form without failing.
		sent.remove("in-date");
		expected.remove("in-date");
		assertEquals(expected, sent);
		assertEquals("com.example.nongchang", sent.get("adsPkgName"));
		assertEquals("wifi", sent.get("nettype"));
		// The token is the MD5 of the ad package, the app package and the literal 155cnsdk joined
		// together. Signum 1 with %032x keeps the leading zeros, so the result matches MyMD5's
		// format.
		byte[] md5 = MessageDigest.getInstance("MD5")
				.digest("com.example.nongchangcom.magicbean.raglife155cnsdk".getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), sent.get("token"));
		assertPushStarted();
	}

	@Test
	public void phoneWithoutWifiReportsItsMobileData() throws Exception {
		network(false, true);
		// Dropping the WiFi NetworkInfo entirely, not just disconnecting it, checks that gprs is
		// still reported when the WiFi lookup gives null.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		install("com.obnero", "com.example.nongchang");
		AdServer.REPORTS.clear();
		launch();
		assertEquals("gprs", report().get("nettype"));
		assertPushStarted();
	}

	@Test
	public void withoutHandsZoomItsOwnBannerShowsAndPushStarts() throws Exception {
		network(true, false);
		MainActivity activity = launch();
		assertBanner(activity, "手游乐园", 64, 0xfffb8c00);
		assertPushStarted();
	}

	@Test
	public void withoutNetworkAToastAsksToCheckIt() throws Exception {
		network(false, false);
		install("com.obnero");
		MainActivity activity = launch();
		assertEquals("您的网络不可用，或没有开启网络，请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(banner(activity));
	}

	@Test
	public void withEveryAdAppInstalledNoBannerAndPushStarts() throws Exception {
		// Channel 1001 lists 天天消除 twice.
		network(true, false);
		// With all three installed, every entry, including the duplicate, is present, so no banner
		// is added; push still starts.
		install("com.obnero", "com.example.xiaochu", "com.example.nongchang");
		MainActivity activity = launch();
		assertNull(banner(activity));
		assertPushStarted();
	}

	@Test
	public void netTypeIsTheActiveNetworksType() {
		network(true, false);
		assertEquals(ConnectivityManager.TYPE_WIFI, new NetTools(app()).getNetType());
		network(false, false);
		// With no active network, getNetType gives -1 instead of a ConnectivityManager type.
		assertEquals(-1, new NetTools(app()).getNetType());
	}
}
