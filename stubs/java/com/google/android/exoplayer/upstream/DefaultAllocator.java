// Stand-in for ExoPlayer's DefaultAllocator. MediaPlayer allocates its own buffers.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {

	public DefaultAllocator(int individualAllocationSize) {
	}
}
