/*
 * Holds the playlist header views that PlaylistBuild.bindTopInfo finds, so a subclass fills the
 * whole header from one object passed to onTopInfo.
 */
package com.telmerex.imusic.controller.playlist;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.view.TagGroup;

public class PlayListHead {
    public ImageView topBackgroundImg;
    public SimpleDraweeView topBg;
    public SimpleDraweeView userPhoto;
    public ImageView userVipImg;
    public TextView userName;
    public TagGroup tagTitle;
    public ImageView favImg;
    public TextView favCount;
    public ImageView listenImg;
    public TextView listenCount;
}
