/*
 * Checks DbtLoginManager apart from the dialog's channel buttons. It covers tourist login, the
 * argument checks login makes before showing anything, and how the kept and current users are
 * stored in SharedPreferences and recovered when the stored text cannot be read.
 */
package com.tallara.dbtlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pdragon.common.login.AppInfoBean;
import com.pdragon.common.login.LoginConfig;
import com.pdragon.common.login.UserInfo;
import com.pdragon.common.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DbtLoginManagerTest extends LoginTestBase {
	@Test
	public void touristLoginAnswersTheStoredTourist() {
		// Tourist-only type "0" answers straight away. Two logins must give the same tourist, the
		// one getUserInfo then reads back.
		login(1, "0");
		login(1, "0");
		String storedId = DbtLoginManager.getInstance().getUserInfo(activity).userId;
		assertEquals(2, successes.size());
		assertEquals(UserInfo.UserType.TOURIST, successes.get(0).type);
		assertEquals(storedId, successes.get(0).userId);
		assertEquals(storedId, successes.get(1).userId);
	}

	@Test
	public void loginChecksItsArguments() {
		DbtLoginManager manager = DbtLoginManager.getInstance();
		LoginConfig config = new LoginConfig("0", null, null, null);
		// With a null context nothing can be toasted, so the only sign expected is a log line
		// under the tag "DBTLogin".
		manager.login(null, 1, new AppInfoBean("dbt1"), config, callback);
		assertNull(ShadowToast.getLatestToast());
		assertTrue(ShadowLog.getLogsForTag("DBTLogin").stream().anyMatch(log -> log.msg.equals("login context is null")));

		// With a context, a null app info or a null config gets one toast, and an empty dbtId gets
		// a different one.
		manager.login(activity, 1, null, config, callback);
		assertEquals("参数为null,请找开发检查", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts keeps the next assertion from passing on the previous toast.
		ShadowToast.reset();
		manager.login(activity, 1, new AppInfoBean("dbt1"), null, callback);
		assertEquals("参数为null,请找开发检查", ShadowToast.getTextOfLatestToast());
		manager.login(activity, 1, new AppInfoBean(""), config, callback);
		assertEquals("dbtId为空,请找开发检查", ShadowToast.getTextOfLatestToast());
		// Failed argument checks reach neither callback method.
		assertTrue(successes.isEmpty());
		assertTrue(failures.isEmpty());
	}

	@Test
	public void storedUsersAreReadBackThroughAes() {
		DbtLoginManager manager = DbtLoginManager.getInstance();
		SharedPreferencesUtil preferences = SharedPreferencesUtil.getInstance();
		UserInfo tourist = manager.getUserInfo(activity);
		assertEquals(UserInfo.UserType.TOURIST, tourist.type);
		// The stored text must not contain the plain user id, which is how the test sees that the
		// user is not kept as plain JSON.
		assertFalse(preferences.getString("login_user_info", "").contains(tourist.userId));
		assertEquals(tourist.userId, manager.getUserInfo(activity).userId);

		// Text that cannot be decrypted is stored, then coverUserInfo runs with "02". A new
		// tourist must result, differ from the old one and then stay the same on later reads.
		preferences.setString("login_user_info", "not aes");
		manager.coverUserInfo(activity, "02");
		UserInfo fresh = manager.getUserInfo(activity);
		assertNotEquals(tourist.userId, fresh.userId);
		assertEquals(fresh.userId, manager.getUserInfo(activity).userId);
		preferences.setString("login_user_info", "not aes");
		// The same unreadable text with "01" must leave the tourist made above unchanged.
		manager.coverUserInfo(activity, "01");
		assertEquals(fresh.userId, manager.getUserInfo(activity).userId);
		// with no current user, or none readable, the stored tourist is the current user and stays
		assertEquals(fresh.userId, manager.getCurrentUserInfo(activity).userId);

		// An unreadable current-user entry also falls back to the stored tourist, and reading it
		// must not change the stored user.
		preferences.setString("login_user_info_current", "not aes");
		assertEquals(fresh.userId, manager.getCurrentUserInfo(activity).userId);
		assertEquals(fresh.userId, manager.getUserInfo(activity).userId);
	}
}
