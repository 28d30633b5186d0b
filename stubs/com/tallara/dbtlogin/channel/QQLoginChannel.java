// Stand-in for the QQ sign-in SDK (not rebuilt): see ProviderLoginChannel.
package com.tallara.dbtlogin.channel;

public class QQLoginChannel extends ProviderLoginChannel {
	public QQLoginChannel() {
		super("qq");
	}
}
