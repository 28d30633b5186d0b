// Stand-in for the Line sign-in SDK (not rebuilt): see ProviderLoginChannel.
package com.tallara.dbtlogin.channel;

public class LineLoginChannel extends ProviderLoginChannel {
	public LineLoginChannel() {
		super("line");
	}
}
