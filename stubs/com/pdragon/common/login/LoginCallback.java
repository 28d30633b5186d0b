// Stand-in for the maker's common SDK (not to be had): the game's login callback.
package com.pdragon.common.login;

public interface LoginCallback {
	void onLoginSuccess(UserInfo userInfo);

	void onLoginFailed(int err, String msg);
}
