// Stand-in for the Mihua push SDK's client settings.
package com.ctc.mihua.push;

/**
 * Holds only these fields; the Mihua SDK's settings class is not public, so nothing here is known
 * to match it.
 */
public class IMihuaConf {
	public String host;
	public String port;
	public String url;
	public IConnCallback iConnCallback;
	public IMihuaCallback iCometCallback;
	public ChannelAllocator channelAllocator;
}
