// Stand-in for the maker's common SDK (not to be had): messages as toasts.
package com.pdragon.common.utils;

import android.content.Context;
import android.widget.Toast;

public class MessageHelper {
	private static final MessageHelper instance = new MessageHelper();

	public static MessageHelper getInstance() {
		return instance;
	}

	public void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
