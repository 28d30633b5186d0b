package com.tallara.dbtlogin.wxapi;

import com.tallara.dbtlogin.DBTLoginActivity;

/** The game's own WeChat entry, as README tells a game to write it. */
public class WXEntryActivity extends DBTLoginActivity {
}
