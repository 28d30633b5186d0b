// Stand-in for the maker's common SDK (not to be had): strings in the application's SharedPreferences.
package com.pdragon.common.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

	public static SharedPreferencesUtil getInstance() {
		return instance;
	}

	private SharedPreferences preferences() {
		try {
			Application app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getString(String key, String defValue) {
		return preferences().getString(key, defValue);
	}

	public void setString(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}
}
