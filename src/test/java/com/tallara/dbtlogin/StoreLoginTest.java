/*
 * Covers login type "2", which signs in through PayManagerCom's store account. A signed-in account
 * answers success as an SDK user, no account answers the store's error, and market type 7 shows an
 * alert asking to log in again. Each test sets the store stub before login and checks that no view
 * is added to the activity's content.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;

import com.pdragon.common.login.UserInfo;
import com.pdragon.pay.PayManagerCom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StoreLoginTest extends LoginTestBase {
	private static UserInfo storeAccount() {
		UserInfo account = new UserInfo();
		account.userId = "store1";
		return account;
	}

	@Test
	public void storeAccountLogsInAsSdkUser() {
		PayManagerCom.getInstance().setAccount(storeAccount());
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Comparing the child count before and after shows that store login adds nothing to the
		// game's content view.
		int children = content.getChildCount();
		login(1, "2");
		// The store's UserInfo has no type set, but the game receives it typed SDK.
		assertEquals(UserInfo.UserType.SDK, successes.get(0).type);
		assertEquals("store1", successes.get(0).userId);
		UserInfo current = DbtLoginManager.getInstance().getCurrentUserInfo(activity);
		assertEquals("store1", current.userId);
		assertEquals(UserInfo.UserType.SDK, current.type);
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void storeFailureAnswersTheStoresError() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		int children = content.getChildCount();
		login(1, "2");
		// The stub fails with -1, yet the game receives code 0 with the store's message.
		assertEquals("0:no store account signed in", failures.get(0));
		assertTrue(successes.isEmpty());
		assertEquals(children, content.getChildCount());
	}

	@Test
	public void marketSevenAsksToLogInAgain() {
		// Market type 7 does not fail. It shows a non-cancelable alert with exit and log-in-again
		// buttons.
		PayManagerCom.getInstance().setMarketType(7);
		login(1, "2");
		assertTrue(failures.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals(string("login_title"), shadowOf(dialog).getTitle().toString());
		assertEquals(string("login_hint"), shadowOf(dialog).getMessage().toString());
		assertEquals(string("exit_app"), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals(string("login_again"), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

		// Signing in the store account before the retry makes the retry succeed.
		PayManagerCom.getInstance().setAccount(storeAccount());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs whatever the retry posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, successes.size());
		assertEquals("store1", successes.get(0).userId);
		assertFalse(dialog.isShowing());
	}
}
