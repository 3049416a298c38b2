// Stand-in for the Mihua push SDK's ChannelAllocator.
package com.ctc.mihua.push;

public interface ChannelAllocator {

	Channel allocate();
}
