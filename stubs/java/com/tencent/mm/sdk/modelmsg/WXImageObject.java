// Stand-in for the old WeChat SDK's WXImageObject: an image file to share.
package com.tencent.mm.sdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
	private String mImagePath;

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}
}
