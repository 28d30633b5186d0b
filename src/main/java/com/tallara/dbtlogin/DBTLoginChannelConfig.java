/*
 * Maps each channel key, such as "qq" or "wx", to the name of the class that implements that
 * channel, so a channel's class can be found from its key.
 */
package com.tallara.dbtlogin;

public enum DBTLoginChannelConfig {
	QQ("qq", "com.tallara.dbtlogin.channel.QQLoginChannel"),
	WX("wx", "com.tallara.dbtlogin.channel.WXLoginChannel"),
	FACEBOOK("facebook", "com.tallara.dbtlogin.channel.FacebookLoginChannel"),
	GOOGLE("google", "com.tallara.dbtlogin.channel.GoogleLoginChannel"),
	LINE("line", "com.tallara.dbtlogin.channel.LineLoginChannel");

	public final String name;
	public final String className;

	DBTLoginChannelConfig(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public static String getClassByKey(String key) {
		for (DBTLoginChannelConfig config : values()) {
			if (config.name.equals(key)) {
				return config.className;
			}
		}
		// Any key not listed, including null or a different case such as "QQ", gives the empty
		// string rather than null.
		return "";
	}
}
