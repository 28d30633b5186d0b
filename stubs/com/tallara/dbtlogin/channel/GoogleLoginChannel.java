// Stand-in for the Google sign-in SDK (not rebuilt): see ProviderLoginChannel.
package com.tallara.dbtlogin.channel;

public class GoogleLoginChannel extends ProviderLoginChannel {
	public GoogleLoginChannel() {
		super("google");
	}
}
