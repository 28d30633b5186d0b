// Stand-in for the maker's common SDK (not to be had): the game's login type and its channels' keys.
package com.pdragon.common.login;

import java.util.Map;

public class LoginConfig {
	public static class SingleKeyConfig {
		private final String appId;

		public SingleKeyConfig(String appId) {
			this.appId = appId;
		}

		public String getAppId() {
			return appId;
		}
	}

	public static class KeyPairConfig {
		private final String appId;
		private final String appSecret;

		public KeyPairConfig(String appId, String appSecret) {
			this.appId = appId;
			this.appSecret = appSecret;
		}

		public String getAppId() {
			return appId;
		}

		public String getAppSecret() {
			return appSecret;
		}
	}

	private final String loginType;
	private final SingleKeyConfig singleKeyConfig;
	private final KeyPairConfig keyPairConfig;
	private final Map<String, String> extraConfig;

	/**
	 * @param singleKeyConfig QQ's app id; keyPairConfig WeChat's app id and secret; extraConfig the other
	 *        channels' keys
	 */
	public LoginConfig(String loginType, SingleKeyConfig singleKeyConfig, KeyPairConfig keyPairConfig,
			Map<String, String> extraConfig) {
		this.loginType = loginType;
		this.singleKeyConfig = singleKeyConfig;
		this.keyPairConfig = keyPairConfig;
		this.extraConfig = extraConfig;
	}

	public String getLoginType() {
		return loginType;
	}

	public SingleKeyConfig getSingleKeyConfig() {
		return singleKeyConfig;
	}

	public KeyPairConfig getKeyPairConfig() {
		return keyPairConfig;
	}

	public Map<String, String> getExtraConfig() {
		return extraConfig;
	}

	public Object getChannelParams(String channel) {
		if ("qq".equals(channel)) {
			return singleKeyConfig;
		}
		if ("wx".equals(channel)) {
			return keyPairConfig;
		}
		return extraConfig;
	}
}
