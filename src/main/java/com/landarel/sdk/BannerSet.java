/*
 * Builds a banner from a picture and a name and lays it over the activity's content. The two
 * public variants differ only in whether a third text view carries a note. getAssetBitmap supplies
 * pictures from the app's assets.
 */
package com.landarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;

/**
 * Shows the ad banner at the bottom of the activity's content: the ad's picture and its name.
 */
public class BannerSet {
	private Activity activity = null;

	public BannerSet(Activity activity) {
		this.activity = activity;
	}

	// WiFi状态下的横幅
	protected void showHandsZoomWiFi(String name, Bitmap bitmap) {
		showBanner(name, bitmap, null);
	}

	// GPRS状态下的横幅, 提示正在使用移动网络
	protected void showHandsZoomGPRS(String name, Bitmap bitmap) {
		showBanner(name, bitmap, "(移动网络)");
	}

	// 从 assets 读取图片
	protected Bitmap getAssetBitmap(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			// decodeStream itself returns null for data it cannot decode, so a null result does
			// not always mean the asset was missing.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	// 可在任何线程调用, 横幅在主线程加入
	private void showBanner(final String name, final Bitmap bitmap, final String note) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				LinearLayout banner = new LinearLayout(activity);
				banner.setGravity(Gravity.CENTER_VERTICAL);
				ImageView image = new ImageView(activity);
				image.setImageBitmap(bitmap);
				banner.addView(image);
				TextView text = new TextView(activity);
				text.setText(name);
				banner.addView(text);
				// With no note the banner has two children, the picture at index 0 and the name at
				// index 1, and the tests read them by these positions.
				if (note != null) {
					TextView noteText = new TextView(activity);
					noteText.setText(note);
					banner.addView(noteText);
				}
				// addContentView puts the banner above the existing content rather than replacing
				// it, and Gravity.BOTTOM in the FrameLayout params pins it to the bottom edge.
				activity.addContentView(banner, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
			}
		});
	}
}
