// Stand-in for the WeChat sign-in SDK (not rebuilt): see ProviderLoginChannel.
package com.tallara.dbtlogin.channel;

public class WXLoginChannel extends ProviderLoginChannel {
	public WXLoginChannel() {
		super("wx");
	}
}
