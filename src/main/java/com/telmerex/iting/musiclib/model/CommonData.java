/*
 * Holds integer type codes and static navigation helpers. Each helper packs arguments into a
 * Bundle under fixed keys such as "type", "resid" and "parentPath", attaches it to a new
 * Activity_PlayList or SingerListFragment, and pushes it onto the host activity's fragment stack.
 * RunToUserHome starts Activity_UserHome with an Intent instead. The receiving screen reads those
 * keys, so key names and value types must stay in step with it.
 */
package com.telmerex.iting.musiclib.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.controller.base.BaseFragment;
import com.telmerex.imusic.controller.base.FullActivity;
import com.telmerex.imusic.controller.search.singer.SingerListFragment;
import com.telmerex.iting.musiclib.Activity_PlayList;
import com.telmerex.iting.musiclib.Activity_UserHome;
import com.telmerex.net.imusic.element.Album;
import com.telmerex.net.imusic.element.ResBase;

public class CommonData {
	/**
	 * Codes such as Recommend, AlbumType, Catalog and Action are the values stored under the
	 * "type" key.
	 */
	public static final int Recommend = 1;
	/**
	 * 最新
	 */
	public static final int NewSong = 2;
	/**
	 * 专辑
	 */
	public static final int AlbumType= 3;
	public static final int Playlist = 4;
	public static final int SongOrder = 5;
	public static final int MvOrder = 6;
	public static final int indexcatelog = 7;
	public static final int Catalog = 8;
	public static final int RESULT_FAILED = 9;
	public static final int Action = 10;

	public static final int SoundRadioType = 11;


	/**
	 * Player codes start at 100, apart from the 1 to 11 range above.
	 */
	public static final int PLAYER_MAIN = 100;



	public static final int PLAYER_PRIVATE_FM = 110;
	public static final int PLAYER_XIMALAYA = 120;
	public static final int PLAYER_FM = 122;
	
	/**
	 * A null album does nothing. Otherwise context must be an IMusicMainActivity, or the cast
	 * throws ClassCastException.
	 */
	public static void RunToPlayListForAlbum(Context context,Album mAlbum){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		if(mAlbum!=null) {
			b.putInt("type", AlbumType);
			b.putLong("resid", mAlbum.resId);
			b.putString("parentPath", mAlbum.parentPath);
			b.putString("picurl", mAlbum.pic_url);
			b.putString("name", mAlbum.resName);
			b.putString("desc", mAlbum.resDesc);
			b.putString("public_time", mAlbum.publishTime);
			frag.setArguments(b);
			((IMusicMainActivity) context).addFragment(frag);
		}
	}
	/**
	 * Same bundle as RunToPlayListForAlbum, plus "fromMine" set to true.
	 */
	public static void RunToPlayListForAlbumFromMine(Context context,Album mAlbum){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		if(mAlbum!=null) {
			b.putInt("type", AlbumType);
			b.putLong("resid", mAlbum.resId);
			b.putString("parentPath", mAlbum.parentPath);
			b.putString("picurl", mAlbum.pic_url);
			b.putString("name", mAlbum.resName);
			b.putString("desc", mAlbum.resDesc);
			b.putString("public_time", mAlbum.publishTime);
			b.putBoolean("fromMine",true);
			frag.setArguments(b);
			((IMusicMainActivity) context).addFragment(frag);
		}
	}
	/**
	 * Builds the fragment without showing it. A null album returns a fragment with no arguments
	 * set, and unlike the Run methods no parentPath is stored.
	 */
	public static BaseFragment getAlbumFragment(Album mAlbum) {
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		if (mAlbum != null) {
			b.putInt("type", AlbumType);
			b.putLong("resid", mAlbum.resId);
			b.putString("picurl", mAlbum.pic_url);
			b.putString("name", mAlbum.resName);
			b.putString("desc", mAlbum.resDesc);
			b.putString("public_time", mAlbum.publishTime);
			frag.setArguments(b);
		}
		return frag;
	}
	public static void RunToAlbumFromSinger(Context context,Album mAlbum){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		if(mAlbum!=null) {
			b.putInt("type", AlbumType);
			b.putLong("resid", mAlbum.resId);
			b.putString("picurl", mAlbum.pic_url);
			b.putString("name", mAlbum.resName);
			b.putString("desc", mAlbum.resDesc);
			b.putString("public_time", mAlbum.publishTime);
			b.putBoolean("fromsinger", true);
			frag.setArguments(b);
			// Accepts either host type; any other context gets no fragment and no error.
			if(context instanceof IMusicMainActivity){
				((IMusicMainActivity) context).addFragment(frag);
			}else if(context instanceof FullActivity){
				((FullActivity) context).addFragment(frag);
			}
		}
	}
	/**
	 * parentPath may be null, as the three-argument overload passes, and the bundle then holds the
	 * key with a null value.
	 */
	public static  void RunToPlayList(Context context,long ResID,String parentPath,int type){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		b.putInt("type",type);
		b.putLong("resid",ResID);
		b.putString("parentPath", parentPath);
		frag.setArguments(b);
		((IMusicMainActivity) context).addFragment(frag);
	}
	public static void RunToPlayListFromMine(Context context,long ResID,String parentPath,int type){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		b.putInt("type",type);
		b.putLong("resid",ResID);
		b.putString("parentPath", parentPath);
		b.putBoolean("fromMine", true);
		frag.setArguments(b);
		((IMusicMainActivity) context).addFragment(frag);
	}
	public static  void RunToPlayList(Context context,long ResID,int type){
		RunToPlayList(context,ResID,null,type);
	}

	/**
	 * Returns the fragment with only type and resid set, leaving it to the caller to show.
	 */
	public static BaseFragment getPlayList(Context context,long ResID,int type) {
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		b.putInt("type", type);
		b.putLong("resid", ResID);
		frag.setArguments(b);
		return frag;
	}

	public static void RunToCatalog(Context context,long ResID,int resType,String pic_url,String name){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		b.putInt("type",Catalog);
		b.putLong("resid",ResID);
		// The int resType is stored with putLong, so the reader must fetch "restype" with getLong.
		b.putLong("restype",resType);
		b.putString("picurl", pic_url);
		b.putString("name", name);
		frag.setArguments(b);
		((IMusicMainActivity) context).addFragment(frag);
	}

	public static void RunToPlaylistFromAction(Context context,long ResID,int resType,String pic_url,String name){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		// Same keys as RunToCatalog; only the type code differs, here Action.
		b.putInt("type",Action);
		b.putLong("resid",ResID);
		b.putLong("restype",resType);
		b.putString("picurl", pic_url);
		b.putString("name",name);
		frag.setArguments(b);
		((IMusicMainActivity) context).addFragment(frag);
	}
	/**
	 * Unlike the other helpers, this starts a separate Activity and passes both ids as long
	 * extras.
	 */
	public static void RunToUserHome(Context context,long ResID,long account_id){
		Intent intent = new Intent(context,Activity_UserHome.class);
		intent.putExtra("resid", ResID);
		intent.putExtra("accountid", account_id);
		context.startActivity(intent);
	}
	public static void RunToSingerCatalog(Context context,ResBase resBase){
		Bundle bundle=new Bundle();
		// Uses its own key names. resBase must be non-null, or a NullPointerException is thrown.
		bundle.putLong("category_res_id_extra", resBase.resId);
		bundle.putString("category_parent_name_extra", resBase.resName);
		SingerListFragment fragment = new SingerListFragment();
		fragment.setArguments(bundle);
		((IMusicMainActivity) context).addFragment(fragment);
	}
	//首页到资源列表的
	public static  void RunToPlayListForRec(Context context,long ResID,String pic,String desc,String parentPath){
		BaseFragment frag = new Activity_PlayList();
		Bundle b = new Bundle();
		b.putInt("type",Recommend);
		b.putLong("resid",ResID);
		// The picture goes under "pic" here, not under the "picurl" key the other helpers use.
		b.putString("pic",pic);
		b.putString("desc",desc);
		b.putString("parentPath", parentPath);
		frag.setArguments(b);
		((IMusicMainActivity) context).addFragment(frag);
	}
}
