/*
 * Robolectric tests of MZService: start it after a launch, let simulated time pass so that its
 * scheduled fetches run, then check notifications 11 and 10, the values kept in the default
 * SharedPreferences, and the package download on a tap. Time advances on the main looper, and then
 * the MZService looper threads are drained before any assertion.
 */
package com.landarel.sdk;

import static com.landarel.sdk.TestDevice.app;
import static com.landarel.sdk.TestDevice.finish;
import static com.landarel.sdk.TestDevice.install;
import static com.landarel.sdk.TestDevice.launch;
import static com.landarel.sdk.TestDevice.network;
import static com.landarel.sdk.TestDevice.networkOnMainThread;
import static com.landarel.sdk.TestDevice.startedService;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import adserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MZServiceTest {

	private static Notification notification(int id) {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(id);
	}

	private static SharedPreferences preferences() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	/** Lets the given time pass, and waits up to 5 s for the push threads to run what fell due. */
	private static void idleFor(Duration duration) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper.getThread().getName().equals("MZService")) {
				// Posting a latch countdown to each MZService looper and awaiting it acts as a
				// barrier: messages run in order, so once the latch fires, everything queued
				// before it has run.
				CountDownLatch done = new CountDownLatch(1);
				new Handler(looper).post(done::countDown);
				done.await(5, TimeUnit.SECONDS);
			}
		}
	}

	/** Launches the app, where 手游乐园 is not installed, and creates the push service it starts. */
	private static void startPushService() throws Exception {
		network(true, false);
		launch();
		// The service is built with the exact Intent the app started, so it sees whatever that
		// Intent carries.
		Robolectric.buildService(MZService.class, startedService(5000)).create();
	}

	/** Notification 10 after the first fetch, with 泡泡龙 installed. */
	private static Notification pushNotification() throws Exception {
		install("com.example.paopao");
		startPushService();
		// 30 simulated seconds are expected to cover the first push fetch.
		idleFor(Duration.ofSeconds(30));
		return notification(10);
	}

	private static File downloaded() {
		// Where a tap is expected to save the pushed package: a download folder under external
		// storage, with the file named after the package plus .apk.
		return new File(Environment.getExternalStorageDirectory(), "download/com.example.saiche.apk");
	}

	private static void tap(Notification notification) throws Exception {
		// Fires the notification's PendingIntent, runs what it posted on the main looper, then
		// waits for the PushBR thread to end.
		notification.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		finish("PushBR");
	}

	@Test
	public void startShowsNotification11AndKeepsTheChannel() throws Exception {
		startPushService();
		assertEquals("魔掌服务启动", notification(11).tickerText);
		assertEquals("2001", preferences().getString("pushChannelId", null));
		assertEquals("com.magicbean.raglife", preferences().getString("oriPkgName", null));
		assertEquals(LandaRel.getDisplayCS(), preferences().getString("displayMobile", null));
	}

	@Test
	public void pushStartsOnlyOnTheFirstRun() throws Exception {
		// With MZfirstrun already false, the launch must start no service within 4 s.
		preferences().edit().putBoolean("MZfirstrun", false).commit();
		network(true, false);
		launch();
		assertNull(startedService(4000));
	}

	@Test
	public void pushShowsAnAppThatIsNotInstalled() throws Exception {
		Notification notification = pushNotification();
		assertEquals("极速赛车", notification.tickerText);
		assertEquals("点击下载", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("极速赛车", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(networkOnMainThread());
	}

	@Test
	public void pushStopsOnceEveryPushAppIsInstalled() throws Exception {
		// Channel 2001 lists 泡泡龙 twice.
		install("com.example.paopao", "com.example.saiche");
		startPushService();
		idleFor(Duration.ofSeconds(30));
		assertNull(notification(10));
		// Uninstalling one app afterwards and letting 90 minutes pass checks that push does not
		// resume once it has stopped.
		shadowOf(app().getPackageManager()).deletePackage("com.example.saiche");
		idleFor(Duration.ofMinutes(90));
		assertNull(notification(10));
	}

	@Test
	public void laterRunReadsTheChannelBackFromThePreferences() throws Exception {
		AdServer.start();
		// With Sfirstrun false and channel 2002 stored, a service created without an Intent must
		// take its channel from the preferences; that channel lists a different app.
		preferences().edit().putBoolean("Sfirstrun", false).putString("pushChannelId", "2002").commit();
		Robolectric.buildService(MZService.class).create();
		idleFor(Duration.ofSeconds(30));
		assertEquals("天天消除", notification(10).tickerText);
	}

	@Test
	public void tapDownloadsThePushedPackageToTheSdCard() throws Exception {
		tap(pushNotification());
		// The saved file must have exactly the contents that AdServer serves from
		// stubs/saiche.apk.
		assertEquals(Files.readString(new File("stubs/saiche.apk").toPath()), Files.readString(downloaded().toPath()));
		assertFalse(networkOnMainThread());
	}

	@Test
	public void tapKeepsAPackageAlreadyOnTheSdCard() throws Exception {
		Notification notification = pushNotification();
		downloaded().getParentFile().mkdirs();
		// A file already at the target path must survive the tap unchanged.
		Files.writeString(downloaded().toPath(), "kept");
		tap(notification);
		assertEquals("kept", Files.readString(downloaded().toPath()));
	}
}
