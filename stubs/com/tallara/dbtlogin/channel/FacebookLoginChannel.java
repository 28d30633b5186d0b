// Stand-in for the Facebook sign-in SDK (not rebuilt): see ProviderLoginChannel.
package com.tallara.dbtlogin.channel;

public class FacebookLoginChannel extends ProviderLoginChannel {
	public FacebookLoginChannel() {
		super("facebook");
	}
}
