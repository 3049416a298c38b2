/*
 * Binds a list of Album objects to list rows and reuses row views through a ViewHolder kept in
 * each row's tag. Each row shows the listen count, name and singer, and loads the cover when
 * pic_url is set. Tapping the cover logs an analytics event, stamps the adapter's parentPath onto
 * the album and opens the album's play list. That happens only when the context is
 * IMusicMainActivity; anywhere else a warning toast is shown.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.element.Album;
import com.fenberen.xjiting.R;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class Adapter_Ablum extends BaseAdapter {
	Context context;
	List<Album> albums;

	//参考值
	String parentPath="";

	public Adapter_Ablum(Context context, List<Album> albums,String parentPath){
		this.context=context;
		this.albums=albums;
		this.parentPath=parentPath;
	}

	/**
	 * Swaps in a new list reference and redraws; a null list simply gives zero rows.
	 */
	public void setData(List<Album> albums){
		this.albums=albums;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getView index the list directly, so they depend
		// on being called only for positions below this count.
		return albums==null?0:albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Album album = albums.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.musiclibrary_ctrl_ablums, null);
			holder = new ViewHolder();
			initViewHolder(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 将数据显示到视图里
		holder.listenCountText.setText(String.valueOf(album.listenCount));
		holder.descText.setText(album.resName);
		holder.singerNameText.setText(album.singer);

		if (!TextUtils.isEmpty(album.pic_url)) {
			holder.logoImage.setImageURI(Uri.parse(album.pic_url));
		}
		// The album travels in the image's tag, and the click handler reads it back from the
		// clicked view instead of from the captured variable.
		holder.logoImage.setTag(album);
		holder.logoImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (context instanceof IMusicMainActivity) {			
					MobclickAgent.onEvent(context,"page_featured_re" + position+"_"+album.resName);
					Album album = (Album) v.getTag();
					// Changes the shared Album object itself, so its parentPath stays set after
					// the play list is opened.
					album.parentPath=parentPath;
					CommonData.RunToPlayListForAlbum(context, album);
				}else {
					AppUtils.showToastWarn(context, "抱歉，无法跳转！");
				}
			}
		});
		//作用： 解决item中有button 无法使listview的item click事件失效的问题。
		convertView.setFocusable(false);
		return convertView;
	}

	void initViewHolder(View convertView, ViewHolder holder) {
		holder.descText = (TextView) convertView.findViewById(R.id.txt_desc);
		holder.singerNameText = (TextView) convertView
				.findViewById(R.id.txt_singername);
		holder.listenCountText = (TextView) convertView
				.findViewById(R.id.txtlistencount);
		holder.logoImage = (SimpleDraweeView) convertView.findViewById(R.id.imglogo);
	}

	class ViewHolder {
		TextView descText;
		TextView singerNameText;
		TextView listenCountText;
		SimpleDraweeView logoImage;
	}

}
