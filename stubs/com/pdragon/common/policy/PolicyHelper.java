// Stand-in for the maker's policy pages (not to be had): tells which page was asked for.
package com.pdragon.common.policy;

import android.app.Activity;

import com.pdragon.common.utils.MessageHelper;

public class PolicyHelper {
	public static void gotoTermsServiceStatic(Activity activity) {
		MessageHelper.getInstance().showMessage(activity, "用户协议");
	}

	public static void gotoPrivacyPolicyStatic(Activity activity) {
		MessageHelper.getInstance().showMessage(activity, "隐私政策");
	}
}
