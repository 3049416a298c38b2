/*
 * A plain holder for one audio entry's file path, filled by ReadMediaStore.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

/**
 * 媒体库中的一条音频记录
 */
public class Song {

	private String fileUrl;

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}
}
