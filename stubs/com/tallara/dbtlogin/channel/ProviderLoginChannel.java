// Stand-in for the sign-in providers' SDKs (not rebuilt), shared by the five channels: asks the provider's
// app with startActivityForResult and keeps the account it answers, as the SDKs do, until logout.
package com.tallara.dbtlogin.channel;

import android.app.Activity;
import android.content.Intent;

import com.tallara.dbtlogin.DbtLoginManager;
import com.tallara.dbtlogin.LoginChannel;

import java.util.HashMap;
import java.util.Map;

public class ProviderLoginChannel implements LoginChannel {
	public static final String ACTION_SIGN_IN = "com.tallara.dbtlogin.channel.SIGN_IN";
	public static final int REQUEST_SIGN_IN = 1020;
	private static final Map<String, String> accounts = new HashMap<>();
	private final String channel;

	protected ProviderLoginChannel(String channel) {
		this.channel = channel;
	}

	@Override
	public void login(Activity activity, String params) {
		String account = accounts.get(channel);
		if (account != null) {
			DbtLoginManager.getInstance().doFinish("success", account);
			activity.finish();
			return;
		}
		Intent intent = new Intent(ACTION_SIGN_IN).putExtra("channel", channel).putExtra("params", params);
		activity.startActivityForResult(intent, REQUEST_SIGN_IN);
	}

	@Override
	public void logout(Activity activity) {
		accounts.remove(channel);
	}

	/** The provider answers RESULT_OK with the extra "account" (JSON of the user), or an "error" text. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_SIGN_IN) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			String account = data.getStringExtra("account");
			accounts.put(channel, account);
			DbtLoginManager.getInstance().doFinish("success", account);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			DbtLoginManager.getInstance().doFinish("cancel", "cancel");
		} else {
			DbtLoginManager.getInstance().doFinish("fail", data == null ? "" : data.getStringExtra("error"));
		}
	}
}
