// Stand-in for the maker's common SDK (not to be had): the game's app info handed to login.
package com.pdragon.common.login;

public class AppInfoBean {
	private final String dbtId;

	public AppInfoBean(String dbtId) {
		this.dbtId = dbtId;
	}

	public String getDbtId() {
		return dbtId;
	}

	@Override
	public String toString() {
		return "AppInfoBean{dbtId=" + dbtId + "}";
	}
}
