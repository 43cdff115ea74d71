/*
 * Reports whether a package is installed by asking the package manager for its info and treating a
 * not-found exception as absent.
 */
package com.landarel.sdk;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTools {
	private Context context = null;

	public AppTools(Context context) {
		this.context = context;
	}

	// 判断指定包名的应用是否已安装
	protected boolean checkInstall(String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
