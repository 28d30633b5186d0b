// Stand-in for the maker's common SDK (not to be had): the logged-in user, stored as JSON.
package com.pdragon.common.login;

public class UserInfo {
	public enum UserType {
		TOURIST, WECHAT, QQ, FACEBOOK, GOOGLE, LINE, SDK
	}

	public String userId;
	public String nickName;
	public String userName;
	public UserType type;
}
