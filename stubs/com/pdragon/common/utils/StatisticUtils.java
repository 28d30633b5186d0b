// Stand-in for the maker's analytics service (not rebuilt): logs each event.
package com.pdragon.common.utils;

import android.util.Log;

import java.util.Map;

public class StatisticUtils {
	private static final String TAG = "Statistic";

	public static void onEvent(String eventId, String label) {
		Log.i(TAG, eventId + ": " + label);
	}

	public static void onNewEvent(String name) {
		Log.i(TAG, name);
	}

	public static void onNewEvent(String name, Map<String, Object> params) {
		Log.i(TAG, name + " " + params);
	}
}
