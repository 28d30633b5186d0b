/*
 * Drives the login dialog through each provider channel under Robolectric. A test opens the
 * dialog, ticks the agreement and clicks a channel, builds the activity that the click started,
 * then plays the provider's app by feeding that activity a result. The channels are
 * ProviderLoginChannel stubs, so the answer's "account" extra is the JSON user they pass to
 * DbtLoginManager.doFinish, while RESULT_CANCELED or any other code becomes a failure. Assertions
 * then read the callback lists kept by LoginTestBase and the dialog's result view.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pdragon.common.login.UserInfo;
import com.tallara.dbtlogin.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest extends LoginTestBase {
	/** The provider's app answers the sign-in that the login activity asked for. */
	private Intent answer(Activity loginActivity, int resultCode, Intent data) {
		// The request is read from the login activity's shadow, not the game's, because the login
		// activity is what called startActivityForResult; receiveResult then runs its
		// onActivityResult.
		ShadowActivity.IntentForResult request = shadowOf(loginActivity).getNextStartedActivityForResult();
		shadowOf(loginActivity).receiveResult(request.intent, resultCode, data);
		return request.intent;
	}

	private static Intent account(String userId) {
		// Only userId varies: account("qq1") gives {"userId":"qq1","nickName":"n","userName":"u"},
		// which the stub keeps and passes on as the user.
		return new Intent().putExtra("account", "{\"userId\":\"" + userId + "\",\"nickName\":\"n\",\"userName\":\"u\"}");
	}

	private String resultText() {
		return ((TextView) view("dbtlogin_result_tv")).getText().toString();
	}

	@Test
	public void qqLoginGivesTheProvidersAccount() {
		// Login type "3" shows QQ alone, since each digit names one button, and ui type 1 opens
		// the plain login dialog.
		login(1, "3");
		Intent started = clickChannel("dbtlogin_qq_view");
		// The progress view is shown as soon as the channel is clicked, before the provider has
		// answered.
		assertEquals(View.VISIBLE, view("dbtlogin_progress").getVisibility());
		Activity loginActivity = Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get();
		Intent request = answer(loginActivity, Activity.RESULT_OK, account("qq1"));
		// QQ's params are its SingleKeyConfig as JSON, so the appId "qqAppId" set in LoginTestBase
		// comes through unchanged.
		assertEquals("{\"appId\":\"qqAppId\"}", request.getStringExtra("params"));
		assertTrue(loginActivity.isFinishing());

		assertEquals(UserInfo.UserType.QQ, successes.get(0).type);
		assertEquals("qq1", successes.get(0).userId);
		// The success is also kept as the current user, read back here through the game's
		// activity.
		UserInfo current = DbtLoginManager.getInstance().getCurrentUserInfo(activity);
		assertEquals("qq1", current.userId);
		assertEquals(UserInfo.UserType.QQ, current.type);
		assertEquals(string("dbtlogin_result_success"), resultText());
		// On the success view, confirm is what closes the dialog.
		view("dbtlogin_confirm").performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void weChatSignsInThroughTheGamesEntryActivity() {
		login(1, "4");
		Intent started = clickChannel("dbtlogin_wechat_view");
		// WeChat is started through the wxapi.WXEntryActivity class, which in this test tree only
		// extends DBTLoginActivity, so it must run the same sign-in.
		assertEquals("com.tallara.dbtlogin.wxapi.WXEntryActivity", started.getComponent().getClassName());
		answer(Robolectric.buildActivity(WXEntryActivity.class, started).setup().get(), Activity.RESULT_OK,
				account("wx1"));
		assertEquals(UserInfo.UserType.WECHAT, successes.get(0).type);
		assertEquals("wx1", successes.get(0).userId);
	}

	@Test
	public void cancelAndErrorAnswerTheFailure() {
		login(1, "6");
		Intent started = clickChannel("dbtlogin_facebook_view");
		answer(Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get(), Activity.RESULT_CANCELED, null);
		// A cancel reaches the game as error code 0 with the message "cancel", which the stub
		// passes as both state and message.
		assertEquals("0:cancel", failures.get(0));
		assertEquals(string("dbtlogin_result_fail"), resultText());

		// The manager and the callback lists outlive the first login, so this second failure lands
		// at index 1.
		login(1, "7");
		started = clickChannel("dbtlogin_google_view");
		// RESULT_FIRST_USER is neither OK nor CANCELED, so the stub reports the "error" extra,
		// "network down", as the message.
		answer(Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get(), Activity.RESULT_FIRST_USER,
				new Intent().putExtra("error", "network down"));
		assertEquals("0:network down", failures.get(1));
		assertEquals(string("dbtlogin_result_fail"), resultText());
		assertTrue(successes.isEmpty());
	}

	@Test
	public void withoutResultViewTheDialogCloses() {
		// With the result view turned off, a success must close the dialog without waiting for
		// confirm.
		DbtLoginManager.setShowResultView(false);
		login(1, "5");
		Intent started = clickChannel("dbtlogin_line_view");
		answer(Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get(), Activity.RESULT_OK,
				account("line1"));
		assertEquals(UserInfo.UserType.LINE, successes.get(0).type);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void switchAccountForgetsTheKeptAccount() {
		login(1, "3");
		Intent started = clickChannel("dbtlogin_qq_view");
		answer(Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get(), Activity.RESULT_OK,
				account("qq1"));

		// The QQ stub still holds "qq1" from the first login. The login activity therefore answers
		// at once and finishes without asking the provider, which gives a second success with the
		// same user.
		login(1, "3");
		started = clickChannel("dbtlogin_qq_view");
		assertTrue(Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get().isFinishing());
		assertEquals("qq1", successes.get(1).userId);

		// Ui type 0, switching account, must drop the kept account. The provider is asked again
		// and answers the new user "qq2".
		login(0, "3");
		started = clickChannel("dbtlogin_qq_view");
		answer(Robolectric.buildActivity(DBTLoginActivity.class, started).setup().get(), Activity.RESULT_OK,
				account("qq2"));
		assertEquals("qq2", successes.get(2).userId);
		// Three successes in all: the instant second login answered once, and no login answered
		// twice.
		assertEquals(3, successes.size());
	}
}
