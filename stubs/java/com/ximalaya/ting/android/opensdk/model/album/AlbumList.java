// Stand-in for the Ximalaya SDK's AlbumList: one page of albums.
package com.ximalaya.ting.android.opensdk.model.album;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AlbumList {
	@SerializedName("albums")
	private List<Album> albums;

	public List<Album> getAlbums() {
		return albums;
	}
}
