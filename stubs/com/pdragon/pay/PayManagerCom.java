// Stand-in for the store SDK (not rebuilt): market type 0 and no store account signed in, unless a test's
// own call sets them.
package com.pdragon.pay;

import com.pdragon.common.login.LoginCallback;
import com.pdragon.common.login.UserInfo;

public class PayManagerCom {
	private static final PayManagerCom instance = new PayManagerCom();
	private int marketType = 0;
	private UserInfo account;

	public static PayManagerCom getInstance() {
		return instance;
	}

	public int getMarketType() {
		return marketType;
	}

	public void thirdUserLogin(LoginCallback callback) {
		if (account != null) {
			callback.onLoginSuccess(account);
		} else {
			callback.onLoginFailed(-1, "no store account signed in");
		}
	}

	/** For tests only. */
	public void setMarketType(int marketType) {
		this.marketType = marketType;
	}

	/** For tests only: the store account, or null for none. */
	public void setAccount(UserInfo account) {
		this.account = account;
	}
}
