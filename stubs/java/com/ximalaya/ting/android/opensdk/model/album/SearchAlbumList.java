// Stand-in for the Ximalaya SDK's SearchAlbumList: one page of albums found by a keyword.
package com.ximalaya.ting.android.opensdk.model.album;

public class SearchAlbumList extends AlbumList {
}
