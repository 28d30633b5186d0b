// Stand-in for the maker's common SDK (not to be had): AppConfig, reading the app's manifest meta-data.
package com.pdragon.common;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppConfig {
	public static int getInt(String key, int defValue) {
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData == null ? defValue : info.metaData.getInt(key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}
}
