// Stand-in for the Mihua push SDK's Channel: the channel a client listens on.
package com.ctc.mihua.push;

public class Channel {
	public String cname;
	public String token;
	public int seq;
}
