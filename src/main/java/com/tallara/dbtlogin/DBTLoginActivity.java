/*
 * Runs one channel sign-in. On creation it hands the intent's login extra to the channel named by
 * DbtLoginManager.currentChannel. When the started activity answers, it passes the result to the
 * manager and finishes itself.
 */
package com.tallara.dbtlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * 渠道登录的Activity, 微信的 包名.wxapi.WXEntryActivity 可直接继承它
 */
public class DBTLoginActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String params = getIntent().getStringExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN");
		DbtLoginManager.getChannelImpl(DbtLoginManager.currentChannel).login(this, params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DbtLoginManager.getInstance().onActivityResult2(requestCode, resultCode, data);
		finish();
	}
}
