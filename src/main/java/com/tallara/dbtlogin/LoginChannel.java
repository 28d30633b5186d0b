/*
 * Each sign-in channel starts a login, forgets its account on logout and takes back the activity
 * results its login asked for.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;

/**
 * 登录渠道: 由 DbtLoginManager.getChannelImpl 创建, 结果交给 DbtLoginManager.doFinish
 */
public interface LoginChannel {
	/** 开始登录, params 为渠道参数的JSON */
	void login(Activity activity, String params);

	void logout(Activity activity);

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
