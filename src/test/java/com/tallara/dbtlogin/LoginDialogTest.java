/*
 * Exercises the login dialog's own views: which buttons the login type shows, the agreement needed
 * before a channel, close and confirm, the switch-account look, the AppLocation meta-data and the
 * policy links. Views and strings are looked up by resource name in the latest dialog through
 * LoginTestBase. The toasts and started activities checked are read from Robolectric shadows.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pdragon.common.login.AppInfoBean;
import com.pdragon.common.login.LoginConfig;
import com.pdragon.common.login.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest extends LoginTestBase {
	private void dialogLoginWithoutKeys(String loginType) {
		// Empty QQ app id, empty WeChat id and secret, and no extra config.
		LoginConfig config = new LoginConfig(loginType, new LoginConfig.SingleKeyConfig(""),
				new LoginConfig.KeyPairConfig("", ""), null);
		DbtLoginManager.getInstance().login(activity, 1, new AppInfoBean("dbt1"), config, callback);
	}

	@Test
	public void missingKeysAreToldAndTheDialogStillOpens() {
		// "346" names QQ and WeChat, and it must toast the configuration error yet still open the
		// dialog.
		dialogLoginWithoutKeys("346");
		assertEquals("登录参数配置错误", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
		// "347" has the same empty QQ id but no WeChat, and it gives no toast. The test therefore
		// ties the toast to WeChat's empty pair.
		dialogLoginWithoutKeys("347");
		assertNull(ShadowToast.getLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void dialogShowsJustTheNamedButtons() {
		// Each digit names one button (0 tourist, 3 QQ, 5 Line). Those not named are GONE and take
		// no space.
		login(1, "035");
		for (String shown : new String[] {"dbtlogin_tourist", "dbtlogin_qq_view", "dbtlogin_line_view"}) {
			assertEquals(shown, View.VISIBLE, view(shown).getVisibility());
		}
		for (String hidden : new String[] {"dbtlogin_wechat_view", "dbtlogin_facebook_view", "dbtlogin_google_view"}) {
			assertEquals(hidden, View.GONE, view(hidden).getVisibility());
		}
	}

	@Test
	public void aChannelNeedsTheAgreement() {
		login(1, "3");
		// Before the agreement is ticked, a channel click only toasts and starts nothing.
		view("dbtlogin_qq_view").performClick();
		assertEquals(string("com_login_agree"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		CheckBox checkBox = (CheckBox) view("dbtlogin_checkbox_iv");
		// Clicking the agree view ticks the box, and the box toggles on its own clicks, so after
		// the next two clicks it is ticked again.
		view("dbtlogin_agree_view").performClick();
		assertTrue(checkBox.isChecked());
		checkBox.performClick();
		assertFalse(checkBox.isChecked());
		checkBox.performClick();
		// Once ticked, the QQ click starts DBTLoginActivity from the game's activity.
		view("dbtlogin_qq_view").performClick();
		assertEquals(DBTLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closeAnswersCancelAndShowsTheFailure() {
		login(1, "3");
		// Close reports code 0 with the com_login_cancel text. It then shows the fail result
		// rather than closing, and only confirm closes the dialog.
		view("dbtlogin_close").performClick();
		assertEquals("0:" + string("com_login_cancel"), failures.get(0));
		assertEquals(View.VISIBLE, view("dbtlogin_result_ll").getVisibility());
		assertEquals(string("dbtlogin_result_fail"), ((TextView) view("dbtlogin_result_tv")).getText().toString());
		view("dbtlogin_confirm").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchAccountHasItsTitleAndNoTourist() {
		login(0, "03");
		// Ui type 0 uses the exchange-account title and makes the tourist button INVISIBLE,
		// keeping its space, even though type "03" names it.
		assertEquals(string("dtblogin_exchange_account"), ((TextView) view("dbtlogin_title")).getText().toString());
		assertEquals(View.INVISIBLE, view("dbtlogin_tourist").getVisibility());
	}

	@Test
	public void appLocationHidesTheAgreementAndCountsItGiven() {
		// AppLocation set to 1 in the app's meta-data, which AppConfig.getInt reads, must hide the
		// agreement and let a channel start unticked.
		Bundle metaData = new Bundle();
		metaData.putInt("AppLocation", 1);
		// This edits the package info that getApplicationInfo returns, so it has to happen before
		// login reads the value.
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
				.applicationInfo.metaData = metaData;
		login(1, "3");
		assertEquals(View.GONE, view("dbtlogin_agreement").getVisibility());
		view("dbtlogin_qq_view").performClick();
		assertEquals(DBTLoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void termsAndPrivacyOpenThePages() {
		login(1, "3");
		// Both links go through PolicyHelper, whose stub toasts the page's name.
		view("dbtlogin_yhxy_tv").performClick();
		assertEquals("用户协议", ShadowToast.getTextOfLatestToast());
		view("dbtlogin_yszc_tv").performClick();
		assertEquals("隐私政策", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void touristButtonLogsInTheTouristAndCloses() {
		login(1, "03");
		view("dbtlogin_agree_view").performClick();
		// After ticking, the tourist button answers the stored tourist and closes the dialog with
		// no result view.
		view("dbtlogin_tourist").performClick();
		assertEquals(UserInfo.UserType.TOURIST, successes.get(0).type);
		assertEquals(DbtLoginManager.getInstance().getUserInfo(activity).userId, successes.get(0).userId);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// the next login (here one without a callback) is answered to its own callback only
		DbtLoginManager.getInstance().login(activity, 1, new AppInfoBean("dbt1"), new LoginConfig("3", null, null, null), null);
		// The new login's callback is null, so closing must not throw and must not reach the
		// earlier callback.
		view("dbtlogin_close").performClick();
		assertTrue(failures.isEmpty());
	}
}
