// Stand-in for Fresco's ImageRequest: the image to fetch, named by its URI.
package com.facebook.imagepipeline.request;

import android.net.Uri;

public class ImageRequest {
	private final Uri mSourceUri;

	ImageRequest(Uri sourceUri) {
		mSourceUri = sourceUri;
	}

	public static ImageRequest fromUri(String uri) {
		// Fresco's fromUri returns null for a null string. This one does not check for null.
		return new ImageRequest(Uri.parse(uri));
	}

	public Uri getSourceUri() {
		return mSourceUri;
	}
}
