/*
 * Shared setup for the login tests. Each test gets a fresh game activity and a callback that
 * records successes and failures, the latter as "err:msg". The manager, the channel stubs'
 * accounts and PayManagerCom are all held statically, so @Before resets them to keep state from
 * leaking between tests, and @After dismisses dialogs and removes the touch blocker. The helpers
 * open a dialog with fixed keys, find its views and strings by resource name, and click a channel.
 */
package com.tallara.dbtlogin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.pdragon.common.login.AppInfoBean;
import com.pdragon.common.login.LoginCallback;
import com.pdragon.common.login.LoginConfig;
import com.pdragon.common.login.UserInfo;
import com.pdragon.pay.PayManagerCom;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A game's Activity and callback, and the dialog's views by name. */
public abstract class LoginTestBase {
	protected Activity activity;
	protected final List<UserInfo> successes = new ArrayList<>();
	protected final List<String> failures = new ArrayList<>();
	protected final LoginCallback callback = new LoginCallback() {
		@Override
		public void onLoginSuccess(UserInfo userInfo) {
			successes.add(userInfo);
		}

		@Override
		public void onLoginFailed(int err, String msg) {
			failures.add(err + ":" + msg);
		}
	};

	@Before
	public void resetLogin() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty currentChannel means each test starts with no channel chosen.
		DbtLoginManager.currentChannel = "";
		DbtLoginManager.setShowResultView(true);
		for (DBTLoginChannelConfig channel : DBTLoginChannelConfig.values()) {
			// Logout clears the accounts that the provider stubs keep in a static map. Without it,
			// a test could be answered at once with an earlier test's user.
			DbtLoginManager.getChannelImpl(channel.name).logout(activity);
		}
		// Market type 0 and no store account are the store stub's starting state.
		PayManagerCom.getInstance().setMarketType(0);
		PayManagerCom.getInstance().setAccount(null);
	}

	/** The manager outlives each test's activity: leave nothing of it showing. */
	@After
	public void closeLogin() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			dialog.dismiss();
		}
		DbtLoginManager.getInstance().removeTouchBlocker();
	}

	protected void login(int uiType, String loginType) {
		// The keys are fixed: QQ "qqAppId", WeChat "wxAppId"/"wxSecret", and no extra config. Ui
		// type 1 opens the login dialog and 0 the switch-account one.
		LoginConfig config = new LoginConfig(loginType, new LoginConfig.SingleKeyConfig("qqAppId"),
				new LoginConfig.KeyPairConfig("wxAppId", "wxSecret"), null);
		DbtLoginManager.getInstance().login(activity, uiType, new AppInfoBean("dbt1"), config, callback);
	}

	protected View view(String id) {
		// Only the most recently shown dialog is searched, so this works only after a login has
		// opened one.
		return ShadowDialog.getLatestDialog().findViewById(
				activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
	}

	protected String string(String name) {
		return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
	}

	/** Ticks the agreement, clicks the channel's button and gives the activity that it starts. */
	protected Intent clickChannel(String channelView) {
		view("dbtlogin_agree_view").performClick();
		view(channelView).performClick();
		// getNextStartedActivity removes the intent it returns, so each started activity is seen
		// once, and it gives null if the click started nothing.
		return shadowOf(activity).getNextStartedActivity();
	}
}
