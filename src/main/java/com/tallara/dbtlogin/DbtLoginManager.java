/*
 * Manages login for an Android app: a stored, AES-encrypted guest identity, a separately stored
 * current user, and three login paths chosen by the config's login-type string. Type "0" returns
 * the stored guest at once. Type "2" uses PayManagerCom's third-party login behind a
 * touch-blocking overlay. Any other value opens a channel-selection dialog whose buttons launch a
 * login activity. Channel results arrive through doFinish, which, like the third-party success
 * path, ends in getLoginFromServer: the user is typed by currentChannel, persisted and handed to
 * every queued callback. login must run first, since it sets the activity, config and callback
 * that later steps read.
 */
package com.tallara.dbtlogin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pdragon.common.AppConfig;
import com.pdragon.common.login.AppInfoBean;
import com.pdragon.common.login.LoginCallback;
import com.pdragon.common.login.LoginConfig;
import com.pdragon.common.login.UserInfo;
import com.pdragon.common.policy.PolicyHelper;
import com.pdragon.common.utils.AesUtil;
import com.pdragon.common.utils.DeviceUtil;
import com.pdragon.common.utils.MessageHelper;
import com.pdragon.common.utils.SharedPreferencesUtil;
import com.pdragon.common.utils.StatisticUtils;
import com.pdragon.pay.PayManagerCom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Process-wide singleton reached through getInstance. Its instance fields hold the state of one
 * login flow, so a second login call replaces the activity, config and callback of the first,
 * while pendingCallbacks keeps accumulating until notifyCallbacks empties it.
 */
public class DbtLoginManager {
	/**
	 * Created lazily by getInstance; volatile so a write made inside the synchronized block is
	 * visible to threads reading it outside.
	 */
	private static volatile DbtLoginManager instance = null;
	/**
	 * Both stored user records are encrypted and decrypted with this key, so it has to stay the
	 * same between the writes and the later reads.
	 */
	private final String aesKey = "YOUR_AES_KEY_16B";
	/**
	 * Activity from the latest login call; getLocalUserId and showResult use it as their Context,
	 * so both depend on login having run first.
	 */
	private Activity loginActivity;
	private LoginCallback loginCallback;
	private static int requestCode = 1020;
	private static String logTag = "DBTLogin";
	/**
	 * Key of the channel picked in the dialog (qq, wx, facebook, google, line). It is static and
	 * shared by doLogin, doFinish, onActivityResult2 and getLoginFromServer. It stays empty on the
	 * third-party SDK path until a channel is picked, which makes getLoginFromServer type that
	 * user as SDK.
	 */
	static String currentChannel = "";
	/**
	 * Selection dialog from showLoginDialog; showProgress, showResult and dismissDialog later swap
	 * panels inside this same window.
	 */
	private Dialog loginDialog;
	private LoginConfig loginConfig;
	private AppInfoBean appInfo;
	
	/**
	 * Last guest built by generateTourist; saveLocalUserInfo serializes this field rather than a
	 * parameter, so it must be set before a save.
	 */
	private static UserInfo cachedUserInfo;
	
	/**
	 * Gates both logDebug and logError.
	 */
	public static boolean debugEnabled = true;
	/**
	 * When false, showResult dismisses the dialog instead of showing the success or failure panel;
	 * set through setShowResultView.
	 */
	private static boolean showResultView = true;

	/**
	 * Callbacks waiting for the outcome of the current flow; addLoginCallback skips duplicates and
	 * notifyCallbacks empties the list after reporting.
	 */
	private List<LoginCallback> pendingCallbacks;
	/**
	 * Retry/exit dialog shown when a forced third-party login fails; it is dismissed before each
	 * new attempt so only one is on screen.
	 */
	private AlertDialog errorDialog;
	/**
	 * Full-screen view that swallows touches during third-party login; null means no overlay is
	 * attached.
	 */
	private View touchBlocker = null;

	private DbtLoginManager() {

	}

	/**
	 * Lazily creates the shared instance on the first call.
	 */
	public static DbtLoginManager getInstance() {
		if (instance == null) {
			synchronized (DbtLoginManager.class) {
				instance = new DbtLoginManager();
			}
		}
		return instance;
	}

	/**
	 * Returns the stored user's id, generating and saving a guest when nothing usable is stored;
	 * it uses loginActivity, so login must have set it.
	 */
	private String getLocalUserId() {
		logDebug("getLocalUserId");
		UserInfo userInfo = getUserInfo(loginActivity);
		return userInfo.userId;
	}

	/**
	 * Reads the record under login_user_info, decrypts it with aesKey and parses it with Gson. An
	 * empty value, or any exception while decrypting or parsing, falls back to generateTourist,
	 * which also saves the new guest so that later calls return the same id.
	 */
	public UserInfo getUserInfo(Context context) {
		logDebug("getUserInfo");
		UserInfo userInfo;
		String infoStr = SharedPreferencesUtil.getInstance().getString("login_user_info", "");
		if (!infoStr.equals("")) {
			try {
				infoStr = AesUtil.decrypt(infoStr, aesKey, "0000000000000000");
				userInfo = new Gson().fromJson(infoStr, UserInfo.class);
			} catch (Exception e) {
				userInfo = generateTourist(context);
			}
		} else {
			userInfo = generateTourist(context);
		}
		return userInfo;
	}

	/**
	 * Builds and persists a new guest whose id is the device id, a dash and a random number in
	 * [100000, 1000000). For example, Math.random() returning 0.5 gives (0.5*9+1)*100000 =
	 * 550000.0; because the value is a double, the id ends in "-550000.0".
	 */
	private UserInfo generateTourist(Context context) {
		logDebug("generateTourist");
		UserInfo userInfo = new UserInfo();
		userInfo.userId = DeviceUtil.getDeviceId(false) + "-" + (Math.random() * 9 + 1) * 100000;
		userInfo.nickName = "游客";
		userInfo.userName = "游客";
		userInfo.type = UserInfo.UserType.TOURIST;
		// saveLocalUserInfo reads cachedUserInfo, so it has to be assigned before the save below.
		cachedUserInfo = userInfo;
		saveLocalUserInfo(context);
		return userInfo;
	}

	/**
	 * Serializes cachedUserInfo to JSON, encrypts it and stores it under login_user_info; when
	 * cachedUserInfo is null, the encrypted form of an empty string is stored instead.
	 */
	private void saveLocalUserInfo(Context context) {
		logDebug("setLocalUserInfo");
		String userInfo = "";
		if (cachedUserInfo != null) {
			userInfo = new Gson().toJson(cachedUserInfo);
		}
		userInfo = AesUtil.encrypt(userInfo, aesKey, "0000000000000000");
		SharedPreferencesUtil.getInstance().setString("login_user_info", userInfo);
	}

	/**
	 * Rewrites the stored guest record from cachedUserInfo only when userId is exactly "01"; any
	 * other id leaves storage unchanged.
	 */
	public void coverUserInfo(Activity activity, String userId) {
		logDebug("coverUserInfo");
		if (userId.equals("01")) {
			saveLocalUserInfo(activity);
		}
	}

	/**
	 * Entry point: checks the activity and parameters, stores them in fields, then picks a path
	 * from config.getLoginType(). "0" hands the stored guest straight to callback without queuing
	 * it; "2" runs the third-party SDK login. Any other string is read as a set of channel digits
	 * for the dialog, e.g. "034" shows the guest, QQ and WeChat buttons. A null activity only
	 * logs. Null info or config, or an empty dbt id, shows a message and returns before any field
	 * except loginActivity changes.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void login(final Activity activity, int loginType, AppInfoBean info,
			final LoginConfig config, LoginCallback callback) {
		logDebug("login");
		if (activity == null) {
			logError("login context is null");
			return;
		}
		// Stored before the parameter checks, so it is updated even when the call then returns on
		// bad input.
		loginActivity = activity;
		if (info == null || config == null) {
			MessageHelper.getInstance().showMessage(activity, "参数为null,请找开发检查");
			return;
		}
		if (info.getDbtId().equals("")) {
			MessageHelper.getInstance().showMessage(activity, "dbtId为空,请找开发检查");
			return;
		}
		// Must be non-null, since the comparisons below call methods on it.
		final String appLoginType = config.getLoginType();
		if (!(appLoginType.equals("2") || appLoginType.equals("0"))) {
			// 游客登录(0)和第三方SDK登录(2)不做参数检测
			try {
				String fb_appId = "";
				String fb_appScheme = "";
				// Facebook values are read only when the type contains "6". A missing resource
				// makes getIdentifier return 0 and getString throw, which lands in the catch below
				// and shows the configuration message.
				if (appLoginType.contains("6")) {
					fb_appId = activity.getString(activity.getResources().getIdentifier("facebook_app_id", "string",
							activity.getPackageName()));
					fb_appScheme = activity.getString(activity.getResources().getIdentifier(
							"fb_login_protocol_scheme", "string", activity.getPackageName()));
				}

				// The message appears only when every option lacks usable settings at once: an
				// empty single-key app id, an incomplete key pair, Facebook values empty or "1",
				// no "5" or "7" in the type, and no extra config. If either config object is null,
				// the whole test is false. The message is informational only, and login continues
				// either way.
				if (config.getSingleKeyConfig() != null && config.getSingleKeyConfig().getAppId().equals("")
						&& config.getKeyPairConfig() != null
						&& (config.getKeyPairConfig().getAppId().equals("")
								|| config.getKeyPairConfig().getAppSecret().equals(""))
						&& (TextUtils.isEmpty(fb_appId) || "1".equals(fb_appId)
								|| TextUtils.isEmpty(fb_appScheme) || "1".equals(fb_appScheme))
						&& !appLoginType.contains("5") && !appLoginType.contains("7")
						&& config.getExtraConfig() == null) {
					MessageHelper.getInstance().showMessage(activity, "登录参数配置错误");
				}
			} catch (Exception e) {
				MessageHelper.getInstance().showMessage(activity, "登录参数配置错误");
			}
		}
		logDebug("uiType:" + loginType);
		logDebug("appInfoBean:" + info.toString());
		// 0 游客登录 2 第三方SDK登录 其他显示登录选择框
		logDebug("appLoginType:" + appLoginType);

		loginConfig = config;
		loginCallback = callback;
		appInfo = info;
		if ("0".equals(appLoginType)) {
			final UserInfo uInfo = new UserInfo();
			// getLocalUserId uses loginActivity, set above, and returns the persisted guest id
			// rather than a fresh one on each call.
			uInfo.userId = getLocalUserId();
			uInfo.nickName = "游客";
			uInfo.userName = "游客";
			uInfo.type = UserInfo.UserType.TOURIST;
			// 回调 返回结果
			if (callback != null)
				callback.onLoginSuccess(uInfo);
		} else if ("2".equals(appLoginType)) {
			// Market type 7 turns on forced login, so a failure shows the retry/exit dialog
			// instead of reporting failure to the callbacks.
			int marketType = PayManagerCom.getInstance().getMarketType();
			boolean forceLogin = marketType == 7;
			logDebug("marketType:" + marketType + ",forceLogin:" + forceLogin);
			reLoginThirdSDK(activity, forceLogin, callback);
		} else {
			// The callback is queued by showLoginDialog and fired later from notifyCallbacks or
			// from the guest button.
			showLoginDialog(activity, loginType, appLoginType, callback);
		}
	}

	/**
	 * Runs the third-party SDK login. It queues the callback, adds a touch-swallowing overlay over
	 * the activity content once, and closes any earlier error dialog before calling
	 * PayManagerCom.thirdUserLogin. On success, the overlay is removed and the user goes to
	 * getLoginFromServer as JSON. On failure without reLogin, the overlay is removed and queued
	 * callbacks get onLoginFailed; with reLogin, a non-cancelable dialog offers to retry or exit.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public void reLoginThirdSDK(final Activity activity, final boolean reLogin, final LoginCallback callback) {
		logDebug("reLoginThirdSDK");
		addLoginCallback(callback);

		// Created only when absent, so a retry reuses the overlay still attached after a failed
		// forced attempt instead of stacking a second one.
		if (touchBlocker == null) {
			touchBlocker = new View(activity);
			touchBlocker.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every touch, so the views beneath can't be used
					// while the login runs.
					return true;
				}
			});
			activity.addContentView(touchBlocker, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		if (errorDialog != null) {
			if (errorDialog.isShowing())
				errorDialog.dismiss();
		}

		PayManagerCom.getInstance().thirdUserLogin(new LoginCallback() {
			@Override
			public void onLoginSuccess(UserInfo userInfo) {
				logDebug("onLoginSuccess");
				removeTouchBlocker();
				// getLoginFromServer takes JSON, so the SDK's user object is round-tripped through
				// Gson; currentChannel then decides the resulting user type.
				String resPack = new Gson().toJson(userInfo);
				getLoginFromServer(resPack);
			}

			@Override
			public void onLoginFailed(int err, String ex) {
				logDebug("onLoginFailed");
				if (errorDialog != null) {
					if (errorDialog.isShowing())
						errorDialog.dismiss();
				}
				// Without reLogin the flow ends here: the overlay is removed and queued callbacks
				// receive the SDK's message with error code 0.
				if (!reLogin) {
					removeTouchBlocker();
					notifyCallbacks(false, 0, ex, null);
				} else {
					// Dialog texts come from string resources looked up by name, so the app must
					// define login_title, login_hint, login_again, exit_app and login_failed_hint.
					int loginTitle = activity.getResources().getIdentifier("login_title", "string",
							activity.getPackageName());
					final String title = activity.getString(loginTitle);
					int loginHint = activity.getResources().getIdentifier("login_hint", "string",
							activity.getPackageName());
					final String hint = activity.getString(loginHint);
					int loginAgain = activity.getResources().getIdentifier("login_again", "string",
							activity.getPackageName());
					final String again = activity.getString(loginAgain);
					int exitApp = activity.getResources().getIdentifier("exit_app", "string", activity.getPackageName());
					final String exit = activity.getString(exitApp);
					int loginFailedHint = activity.getResources().getIdentifier("login_failed_hint", "string",
							activity.getPackageName());
					final String exitHint = activity.getString(loginFailedHint);

					AlertDialog.Builder builder;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						builder = new AlertDialog.Builder(activity, android.R.style.Theme_Material_Light_Dialog_Alert);
					} else {
						builder = new AlertDialog.Builder(activity);
					}
					builder.setTitle(title).setMessage(hint)
							.setPositiveButton(again, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The retry passes the same callback; addLoginCallback ignores
									// it when it is already queued, so it is not notified twice.
									reLoginThirdSDK(activity, true, callback);
								}
							}).setNegativeButton(exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MessageHelper.getInstance().showMessage(activity, exitHint);
							// Posted to the current thread's looper so it runs after the click
							// handler returns: it finishes the activity, then ends the process.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									activity.finish();
									android.os.Process.killProcess(android.os.Process.myPid());
									System.exit(0);
								}
							}, 0);
						}
					});
					// Not cancelable, so back presses and outside taps can't close it; the user
					// has to retry or exit.
					builder.setCancelable(false);
					errorDialog = builder.create();
					errorDialog.show();
				}
			}
		});

	}

	/**
	 * Detaches the overlay from whatever parent holds it and clears the field, so the next
	 * third-party attempt creates a new one; it does nothing when no overlay exists.
	 */
	public void removeTouchBlocker() {
		if (touchBlocker != null) {
			ViewGroup parent = (ViewGroup) touchBlocker.getParent();
			if (parent != null) {
				parent.removeView(touchBlocker);
			}
			touchBlocker = null;
		}
	}

	/**
	 * Creates the list on first use; null callbacks and callbacks already queued are skipped, so
	 * each is notified at most once per notifyCallbacks.
	 */
	private void addLoginCallback(LoginCallback callback) {
		if (pendingCallbacks == null)
			pendingCallbacks = new ArrayList<>();
		if (callback != null && !pendingCallbacks.contains(callback))
			pendingCallbacks.add(callback);
	}

	/**
	 * Reports one outcome to every queued callback, then clears the queue. A success with null
	 * info calls nothing but still clears the queue, so those callbacks get no result. Every
	 * caller here passes 0 as the error code.
	 */
	private void notifyCallbacks(boolean success, int err, String errMsg, UserInfo info) {
		if (pendingCallbacks != null && pendingCallbacks.size() > 0) {
			for (LoginCallback callback : pendingCallbacks) {
				if (success && info != null) {
					callback.onLoginSuccess(info);
					continue;
				}
				if (!success) {
					callback.onLoginFailed(err, errMsg);
				}
			}
			pendingCallbacks.clear();
		}
	}

	/**
	 * 登录UI
	 */
	private void showLoginDialog(final Context context, final int uiType, final String appLoginType, final LoginCallback callback) {
		// Builds the selection dialog from layout_dbtlogin_selector, replacing any open one. Every
		// view, string and style is looked up by name, so the layout must contain each id used
		// here. Each digit in appLoginType shows one button: 0 guest, 3 QQ, 4 WeChat, 5 LINE, 6
		// Facebook, 7 Google. uiType 0 turns it into a switch-account dialog. Channel buttons stay
		// blocked until the agreement box is checked, then call doLogin with the channel key.
		logDebug("showLoginDialog");
		addLoginCallback(callback);
		// Single-element array so the anonymous listeners below can read and change the agreement
		// state; it starts unchecked for each new dialog.
		final boolean[] agreed = {false};
		// Dismissing the old dialog first keeps a repeated login call from leaving two selection
		// dialogs on screen.
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		int dialogStyle = context.getResources().getIdentifier("dbtlogin_dialog_style", "style",
				context.getPackageName());
		loginDialog = new Dialog(context, dialogStyle);
		loginDialog.setCancelable(false);
		loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int layoutSelector = context.getResources().getIdentifier("layout_dbtlogin_selector", "layout",
				context.getPackageName());
		loginDialog.setContentView(layoutSelector);
		Window logWindow = loginDialog.getWindow();
		logWindow.setGravity(Gravity.CENTER);
		View decorView = logWindow.getDecorView();
		decorView.setSystemUiVisibility(0);
		// Hides the status and navigation bars for the dialog window; sticky immersive mode lets
		// them reappear briefly on a swipe.
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		final int tourist = context.getResources().getIdentifier("dbtlogin_tourist", "id", context.getPackageName());
		final int qq = context.getResources().getIdentifier("dbtlogin_qq", "id", context.getPackageName());
		final int wechat = context.getResources().getIdentifier("dbtlogin_wechat", "id", context.getPackageName());
		final int facebook = context.getResources().getIdentifier("dbtlogin_facebook", "id", context.getPackageName());
		final int google = context.getResources().getIdentifier("dbtlogin_google", "id", context.getPackageName());
		final int line = context.getResources().getIdentifier("dbtlogin_line", "id", context.getPackageName());

		final int gapQq = context.getResources().getIdentifier("gap_qq", "id", context.getPackageName());
		final int gapWechat = context.getResources().getIdentifier("gap_wechat", "id", context.getPackageName());
		final int gapFacebook = context.getResources().getIdentifier("gap_facebook", "id", context.getPackageName());
		final int gapGoogle = context.getResources().getIdentifier("gap_google", "id", context.getPackageName());
		final int gapLine = context.getResources().getIdentifier("gap_line", "id", context.getPackageName());

		final int qqView = context.getResources().getIdentifier("dbtlogin_qq_view", "id", context.getPackageName());
		final int wechatView = context.getResources().getIdentifier("dbtlogin_wechat_view", "id",
				context.getPackageName());
		final int facebookView = context.getResources().getIdentifier("dbtlogin_facebook_view", "id",
				context.getPackageName());
		final int googleView = context.getResources().getIdentifier("dbtlogin_google_view", "id",
				context.getPackageName());
		final int lineView = context.getResources().getIdentifier("dbtlogin_line_view", "id", context.getPackageName());
		int title = context.getResources().getIdentifier("dbtlogin_title", "id", context.getPackageName());
		int close = context.getResources().getIdentifier("dbtlogin_close", "id", context.getPackageName());

		// 隐私政策同意框和协议内容
		final int checkBox = context.getResources().getIdentifier("dbtlogin_checkbox_iv", "id", context.getPackageName());
		final int yszcTv = context.getResources().getIdentifier("dbtlogin_yszc_tv", "id", context.getPackageName());
		final int yhxyTv = context.getResources().getIdentifier("dbtlogin_yhxy_tv", "id", context.getPackageName());
		final int agreementLl = context.getResources().getIdentifier("dbtlogin_agreement", "id", context.getPackageName());
		final int agreeViewId = context.getResources().getIdentifier("dbtlogin_agree_view", "id", context.getPackageName());
		final int exchangeAccount = context.getResources().getIdentifier("dtblogin_exchange_account", "string", context.getPackageName());
		final int cancel = context.getResources().getIdentifier("com_login_cancel", "string", context.getPackageName());
		final int confirm = context.getResources().getIdentifier("com_login_agree", "string", context.getPackageName());

		// contains checks single characters, so the type string works as a set of digits and their
		// order doesn't matter.
		if (appLoginType.contains("0")) {
			loginDialog.findViewById(tourist).setVisibility(View.VISIBLE);
		} else {
			loginDialog.findViewById(tourist).setVisibility(View.GONE);
		}
		// Each channel has a button, a gap spacer and a clickable view; all three share one
		// visibility so hidden channels leave no extra spacing.
		if (appLoginType.contains("3")) {
			loginDialog.findViewById(qq).setVisibility(View.VISIBLE);
			loginDialog.findViewById(gapQq).setVisibility(View.VISIBLE);
			loginDialog.findViewById(qqView).setVisibility(View.VISIBLE);
		} else {
			loginDialog.findViewById(qq).setVisibility(View.GONE);
			loginDialog.findViewById(gapQq).setVisibility(View.GONE);
			loginDialog.findViewById(qqView).setVisibility(View.GONE);
		}
		if (appLoginType.contains("4")) {
			loginDialog.findViewById(wechat).setVisibility(View.VISIBLE);
			loginDialog.findViewById(gapWechat).setVisibility(View.VISIBLE);
			loginDialog.findViewById(wechatView).setVisibility(View.VISIBLE);
		} else {
			loginDialog.findViewById(wechat).setVisibility(View.GONE);
			loginDialog.findViewById(gapWechat).setVisibility(View.GONE);
			loginDialog.findViewById(wechatView).setVisibility(View.GONE);
		}
		if (appLoginType.contains("6")) {
			loginDialog.findViewById(facebook).setVisibility(View.VISIBLE);
			loginDialog.findViewById(gapFacebook).setVisibility(View.VISIBLE);
			loginDialog.findViewById(facebookView).setVisibility(View.VISIBLE);
		} else {
			loginDialog.findViewById(facebook).setVisibility(View.GONE);
			loginDialog.findViewById(gapFacebook).setVisibility(View.GONE);
			loginDialog.findViewById(facebookView).setVisibility(View.GONE);
		}
		if (appLoginType.contains("5")) {
			loginDialog.findViewById(line).setVisibility(View.VISIBLE);
			loginDialog.findViewById(gapLine).setVisibility(View.VISIBLE);
			loginDialog.findViewById(lineView).setVisibility(View.VISIBLE);
		} else {
			loginDialog.findViewById(line).setVisibility(View.GONE);
			loginDialog.findViewById(gapLine).setVisibility(View.GONE);
			loginDialog.findViewById(lineView).setVisibility(View.GONE);
		}
		if (appLoginType.contains("7")) {
			loginDialog.findViewById(google).setVisibility(View.VISIBLE);
			loginDialog.findViewById(gapGoogle).setVisibility(View.VISIBLE);
			loginDialog.findViewById(googleView).setVisibility(View.VISIBLE);
		} else {
			loginDialog.findViewById(google).setVisibility(View.GONE);
			loginDialog.findViewById(gapGoogle).setVisibility(View.GONE);
			loginDialog.findViewById(googleView).setVisibility(View.GONE);
		}
		// Switch-account mode: the guest button becomes INVISIBLE rather than GONE, so its space
		// is kept. The previous channel is logged out through a new instance from getChannelImpl,
		// and any exception, including one from a null instance, is ignored.
		if (uiType == 0) {
			((TextView) loginDialog.findViewById(title)).setText(context.getString(exchangeAccount));
			loginDialog.findViewById(tourist).setVisibility(View.INVISIBLE);

			try {
				// 切换账号
				if (!currentChannel.equals("")) {
					getChannelImpl(currentChannel).logout((Activity) context);
				}
			} catch (Exception e) {

			}
		}
		// AppLocation 1 hides the agreement row and treats it as accepted, so buttons work without
		// a tick; any other value shows the row unchecked.
		boolean isLocation = AppConfig.getInt("AppLocation", 0) == 1;
		if (isLocation) {
			loginDialog.findViewById(agreementLl).setVisibility(View.GONE);
		} else {
			loginDialog.findViewById(agreementLl).setVisibility(View.VISIBLE);

		}

		final CheckBox agreementCheckBox = (CheckBox) loginDialog.findViewById(checkBox);
		if (isLocation) {
			agreementCheckBox.setChecked(true);
			agreed[0] = true;
		} else {
			agreementCheckBox.setChecked(agreed[0]);
		}

		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				agreed[0] = isChecked;

			}
		});
		// Tapping the agreement label toggles the box; the listener above then updates agreed[0].
		loginDialog.findViewById(agreeViewId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logDebug("onClick");
				agreementCheckBox.setChecked(!agreed[0]);
			}
		});

		// Close reports the localized cancel text as a failure to all queued callbacks, then shows
		// the failure panel, or simply dismisses when result views are off.
		loginDialog.findViewById(close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatisticUtils.onEvent("DBTJHLogin", "dlg_cancel");
				StatisticUtils.onNewEvent("dbt_jh_login_dlg_cancle");
				notifyCallbacks(false, 0, context.getString(cancel), null);
				showLoginFailure();
			}
		});
		// After agreement, the agreement row becomes INVISIBLE and the guest button GONE before
		// doLogin, so neither can be used while the channel login runs; context must be an
		// Activity for the cast.
		loginDialog.findViewById(qqView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed[0]) {
					loginDialog.findViewById(agreementLl).setVisibility(View.INVISIBLE);
					loginDialog.findViewById(tourist).setVisibility(View.GONE);
					doLogin((Activity) context, "qq");
				} else {
					MessageHelper.getInstance().showMessage(context, context.getString(confirm));
				}
			}
		});

		loginDialog.findViewById(wechatView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed[0]) {
					loginDialog.findViewById(agreementLl).setVisibility(View.INVISIBLE);
					loginDialog.findViewById(tourist).setVisibility(View.GONE);
					doLogin((Activity) context, "wx");
				} else {
					MessageHelper.getInstance().showMessage(context, context.getString(confirm));
				}
			}
		});

		loginDialog.findViewById(facebookView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed[0]) {
					loginDialog.findViewById(agreementLl).setVisibility(View.INVISIBLE);
					loginDialog.findViewById(tourist).setVisibility(View.GONE);
					doLogin((Activity) context, "facebook");
				} else {
					MessageHelper.getInstance().showMessage(context, context.getString(confirm));
				}
			}
		});

		loginDialog.findViewById(googleView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed[0]) {
					loginDialog.findViewById(agreementLl).setVisibility(View.INVISIBLE);
					loginDialog.findViewById(tourist).setVisibility(View.GONE);
					doLogin((Activity) context, "google");
				} else {
					MessageHelper.getInstance().showMessage(context, context.getString(confirm));
				}
			}
		});

		loginDialog.findViewById(lineView).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed[0]) {
					loginDialog.findViewById(agreementLl).setVisibility(View.INVISIBLE);
					loginDialog.findViewById(tourist).setVisibility(View.GONE);
					doLogin((Activity) context, "line");
				} else {
					MessageHelper.getInstance().showMessage(context, context.getString(confirm));
				}
			}
		});
		// Guest login finishes inside the dialog without doLogin: it dismisses the dialog, then
		// gives this callback the persisted guest id.
		loginDialog.findViewById(tourist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (agreed[0]) {
					loginDialog.findViewById(agreementLl).setVisibility(View.INVISIBLE);
					loginDialog.findViewById(tourist).setVisibility(View.GONE);
					StatisticUtils.onEvent("DBTJHLogin", "tourist_start");
					HashMap<String, Object> map = new HashMap<>();
					map.put("name", "tourist");
					StatisticUtils.onNewEvent("dbt_jh_login_start", map);
					loginDialog.dismiss();
					final UserInfo uInfo = new UserInfo();
					uInfo.userId = getLocalUserId();
					uInfo.nickName = "游客";
					uInfo.userName = "游客";
					uInfo.type = UserInfo.UserType.TOURIST;
					// 回调 返回结果
					pendingCallbacks.remove(callback);
					if (callback != null)
						callback.onLoginSuccess(uInfo);
					StatisticUtils.onEvent("DBTJHLogin", "tourist_success");
					HashMap<String, Object> map2 = new HashMap<>();
					map2.put("name", "tourist");
					StatisticUtils.onNewEvent("dbt_jh_login_success", map2);
				} else {
					MessageHelper.getInstance().showMessage(context, context.getString(confirm));
				}
			}
		});

		// Terms-of-service label; the privacy-policy label below works the same way through
		// PolicyHelper.
		loginDialog.findViewById(yhxyTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PolicyHelper.gotoTermsServiceStatic((Activity) context);
			}
		});
		loginDialog.findViewById(yszcTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PolicyHelper.gotoPrivacyPolicyStatic((Activity) context);
			}
		});
		loginDialog.show();
		StatisticUtils.onEvent("DBTJHLogin", "dlg_show");
		StatisticUtils.onNewEvent("dbt_jh_login_dlg_show");
	}

	/**
	 * Puts the dialog in its loading state: the close button is hidden so the flow can't be
	 * cancelled mid-login, and the progress row is shown with its animation started. It needs
	 * loginDialog, which exists only after showLoginDialog.
	 */
	private void showProgress(Context context) {
		int progressLLID = context.getResources().getIdentifier("dbtlogin_progress_ll", "id", context.getPackageName());
		int progressID = context.getResources().getIdentifier("dbtlogin_progress", "id", context.getPackageName());
		int closeId = context.getResources().getIdentifier("dbtlogin_close", "id", context.getPackageName());
		loginDialog.findViewById(closeId).setVisibility(View.GONE);
		loginDialog.findViewById(progressLLID).setVisibility(View.VISIBLE);
		DBTLoginProgressView progressView = (DBTLoginProgressView) loginDialog.findViewById(progressID);
		progressView.startLoading();
	}

	/**
	 * Stops the progress animation when the dialog and its view exist; the progress row itself
	 * stays visible.
	 */
	private void hideProgress(Context context) {
		int progressID = context.getResources().getIdentifier("dbtlogin_progress", "id", context.getPackageName());
		if (loginDialog == null) {
			return;
		}
		DBTLoginProgressView progressView = (DBTLoginProgressView) loginDialog.findViewById(progressID);
		if (progressView != null)
			progressView.stopLoading();
	}

	private void showLoginSuccess() {
		showResult(true);
	}

	private void showLoginFailure() {
		showResult(false);
	}

	/**
	 * Static, so the setting applies to every later login result.
	 */
	public static void setShowResultView(boolean showResultView) {
		DbtLoginManager.showResultView = showResultView;
	}

	/**
	 * Ends the dialog flow: it stops the progress, then either dismisses the dialog or shows the
	 * result panel with the success or failure image and text, dismissing when confirm is tapped.
	 * It returns early when login never set an activity or no dialog was ever built, as on the
	 * third-party path.
	 */
	private void showResult(boolean bSuccess) {
		final Context context = loginActivity;
		if (context == null) {
			return;
		}
		if (loginDialog == null) {
			return;
		}
		hideProgress(context);
		if (!showResultView) {
			dismissDialog();
			return;
		}
		int resultLLID = context.getResources().getIdentifier("dbtlogin_result_ll", "id", context.getPackageName());
		int resultIvID = context.getResources().getIdentifier("dbtlogin_result_iv", "id", context.getPackageName());
		int resultTvID = context.getResources().getIdentifier("dbtlogin_result_tv", "id", context.getPackageName());
		int confirm = context.getResources().getIdentifier("dbtlogin_confirm", "id", context.getPackageName());
		int success_d = context.getResources().getIdentifier("dbtlogin_result_success", "drawable",
				context.getPackageName());
		int fail_d = context.getResources().getIdentifier("dbtlogin_result_fail", "drawable", context.getPackageName());
		int success_s = context.getResources().getIdentifier("dbtlogin_result_success", "string",
				context.getPackageName());
		int fail_s = context.getResources().getIdentifier("dbtlogin_result_fail", "string", context.getPackageName());
		loginDialog.findViewById(resultLLID).setVisibility(View.VISIBLE);
		if (bSuccess) {
			((ImageView) loginDialog.findViewById(resultIvID)).setImageResource(success_d);
			((TextView) loginDialog.findViewById(resultTvID)).setText(success_s);
		} else {
			((ImageView) loginDialog.findViewById(resultIvID)).setImageResource(fail_d);
			((TextView) loginDialog.findViewById(resultTvID)).setText(fail_s);
		}
		loginDialog.findViewById(resultIvID).setVisibility(View.VISIBLE);
		loginDialog.findViewById(resultTvID).setVisibility(View.VISIBLE);
		loginDialog.findViewById(confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog();
			}
		});
	}

	/**
	 * Dismisses only a dialog that is showing; the field keeps its reference.
	 */
	private void dismissDialog() {
		logDebug("dismissDialog");
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	/**
	 * Records the channel, shows progress, logs a start event and launches the activity that
	 * performs the login, passing the channel's parameters from loginConfig as JSON in one extra.
	 * WeChat goes to the app's own package + ".wxapi.WXEntryActivity" class, which must be
	 * declared in the manifest; other channels go to DBTLoginActivity. A missing activity is only
	 * logged.
	 */
	private void doLogin(Activity context, String channel) {
		logDebug("doLogin");
		// Set first so the stats below, onActivityResult2 and getLoginFromServer all see this
		// channel.
		currentChannel = channel;
		showProgress(context);
		try {
			logDebug("解析登录渠道:" + currentChannel);
			StatisticUtils.onEvent("DBTJHLogin", currentChannel + "_start");
			HashMap<String, Object> map = new HashMap<>();
			map.put("name", currentChannel);
			StatisticUtils.onNewEvent("dbt_jh_login_start", map);
			if (DBTLoginChannelConfig.WX.name.equals(channel)) {
				String package_name = context.getPackageName();
				Intent intent = new Intent();
				ComponentName cn = new ComponentName(context, package_name + ".wxapi.WXEntryActivity"); // 微信登录的activity包名
				intent.setComponent(cn);
				intent.putExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN",
						new Gson().toJson(loginConfig.getChannelParams(channel)));
				context.startActivity(intent);
			} else {
				Intent intent = new Intent(context, DBTLoginActivity.class);
				intent.putExtra("com.tallara.dbtlogin.DBTLoginActivity.LOGIN",
						new Gson().toJson(loginConfig.getChannelParams(channel)));
				context.startActivity(intent);
			}
		} catch (ActivityNotFoundException e1) {
			e1.printStackTrace();
			logError("请检查AndroidManifest.xml中是否注册了 包名.wxapi.WXEntryActivity的类");
		}
	}

	/**
	 * Public so other classes can log under the same tag; both log methods are silent when
	 * debugEnabled is false.
	 */
	public static void logDebug(String log) {
		if (debugEnabled) {
			Log.d(logTag, log);
		}
	}

	static void logError(String log) {
		if (debugEnabled) {
			Log.e(logTag, log);
		}
	}

	/**
	 * Receives a channel login outcome; status must be non-null. "success" means info is the user
	 * as JSON and goes to getLoginFromServer. "cancel" and "fail" log their own events. Any
	 * non-success status, including unknown ones, reports info as the failure message to queued
	 * callbacks and shows the failure panel.
	 */
	public void doFinish(String status, String info) {
		logDebug("doFinish");
		if (status.equals("success")) {
			getLoginFromServer(info);
		} else {
			if ("cancel".equals(status)) {
				StatisticUtils.onEvent("DBTJHLogin", currentChannel + "_cancel");
				HashMap<String, Object> map = new HashMap<>();
				map.put("name", currentChannel);
				StatisticUtils.onNewEvent("dbt_jh_login_cancle", map);
			} else if ("fail".equals(status)) {
				StatisticUtils.onEvent("DBTJHLogin", currentChannel + "_failed");
				HashMap<String, Object> map = new HashMap<>();
				map.put("name", currentChannel);
				map.put("error_msg", info);
				StatisticUtils.onNewEvent("dbt_jh_login_failed", map);
			}
			notifyCallbacks(false, 0, info, null);
			showLoginFailure();
		}
	}

	/**
	 * Forwards activity results to the selected channel. Each call builds a new channel instance
	 * through reflection, so instance fields set during an earlier call don't carry over. Nothing
	 * happens before a channel is chosen.
	 */
	public void onActivityResult2(int requestCode, int resultCode, Intent data) {
		logDebug("DBTLoginUtil---onActivityResult---requestCode:" + requestCode + ",resultCode:" + resultCode);
		if (!currentChannel.equals("")) {
			getChannelImpl(currentChannel).onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * Makes no network request: it parses the JSON user, sets its type from currentChannel, logs a
	 * success event when a channel is set, stores the user as current, notifies the queued
	 * callbacks and shows the success panel. For example, on the third-party path with
	 * currentChannel empty, the type becomes SDK and no event is sent.
	 */
	private void getLoginFromServer(String info) {
		logDebug("getLoginFromServer---userInfo:" + info);
		UserInfo uInfo = new Gson().fromJson(info, UserInfo.class);
		switch (currentChannel) {
			case "wx":
				uInfo.type = UserInfo.UserType.WECHAT;
				break;
			case "qq":
				uInfo.type = UserInfo.UserType.QQ;
				break;
			case "facebook":
				uInfo.type = UserInfo.UserType.FACEBOOK;
				break;
			case "google":
				uInfo.type = UserInfo.UserType.GOOGLE;
				break;
			case "line":
				uInfo.type = UserInfo.UserType.LINE;
				break;
			default:
				uInfo.type = UserInfo.UserType.SDK;
				break;
		}
		if (!currentChannel.isEmpty()) {
			StatisticUtils.onEvent("DBTJHLogin", currentChannel + "_success");
			HashMap<String, Object> map = new HashMap<>();
			map.put("name", currentChannel);
			StatisticUtils.onNewEvent("dbt_jh_login_success", map);
		}
		logDebug("getLoginFromServer---beforeSuccess---uInfo.type:" + uInfo.type);

		// 保存当前登录用户
		setCurrentUserInfo(uInfo);
		// 回调 返回结果
		notifyCallbacks(true, 0, "", uInfo);
		// Runs after the callbacks, so they already have the user when the panel appears; it
		// returns early if no dialog exists.
		showLoginSuccess();
	}

	/**
	 * Maps the key to a class name through DBTLoginChannelConfig and instantiates that class
	 * reflectively; it returns null when newInstance fails, so callers have to handle null.
	 */
	public static LoginChannel getChannelImpl(String key) {
		logDebug("getCurChannelImp---channelKey:" + key);
		return (LoginChannel) newInstance(DBTLoginChannelConfig.getClassByKey(key));
	}

	/**
	 * The class needs a public no-argument constructor; any failure is logged and yields null.
	 */
	private static Object newInstance(String strClassName) {

		try {
			Class<?> clazz = Class.forName(strClassName);
			return clazz.getConstructor().newInstance();
		} catch (Exception e) {
			logError("newInstance error:" + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the user saved by the last successful channel or SDK login under
	 * login_user_info_current. If nothing is stored, or it can't be decrypted and parsed, it falls
	 * back to getUserInfo, which may create and save a guest.
	 */
	public UserInfo getCurrentUserInfo(Context context) {
		logDebug("getCurrentUserInfo");
		UserInfo userInfo;
		String infoStr = SharedPreferencesUtil.getInstance().getString("login_user_info_current", "");
		if (!infoStr.equals("")) {
			try {
				infoStr = AesUtil.decrypt(infoStr, aesKey, "0000000000000000");
				userInfo = new Gson().fromJson(infoStr, UserInfo.class);
			} catch (Exception e) {
				userInfo = getUserInfo(context);
			}
		} else {
			userInfo = getUserInfo(context);
		}
		return userInfo;
	}

	/**
	 * Encrypts the JSON of uInfo and stores it under login_user_info_current; a null user stores
	 * the encrypted form of an empty string.
	 */
	private void setCurrentUserInfo(UserInfo uInfo) {
		logDebug("setCurrentUserInfo");
		String userInfo = "";
		if (uInfo != null) {
			userInfo = new Gson().toJson(uInfo);
		}
		userInfo = AesUtil.encrypt(userInfo, aesKey, "0000000000000000");
		SharedPreferencesUtil.getInstance().setString("login_user_info_current", userInfo);
	}

}
