/*
 * A card for one H5SpecialActive entry: a constructor inflates either the normal or the
 * gray-background layout and looks up the logo, title and subtitle views, and InitData then fills
 * them from the model. InitData has to follow construction, because it writes straight to those
 * views and needs a non-null model.
 */
package com.telmerex.iting.musiclib;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.H5SpecialActive;
import com.fenberen.xjiting.R;

/**
 * 音乐库中推荐的活动
 * 
 * */
public class Ctrl_RecommendActs  extends FrameLayout {

	SimpleDraweeView  logoImage;
	TextView titleText;
	TextView subtitleText;
	
	public Ctrl_RecommendActs(Context context) {
		super(context);   
		LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_recommandact, this,true);
		logoImage= (SimpleDraweeView)this.findViewById(R.id.img_actlogo);
		titleText= (TextView)this.findViewById(R.id.txt_title);
		subtitleText= (TextView)this.findViewById(R.id.txt_title2); 
	}
  
	/**
	 * isUserDifferent picks the gray-background layout; if inflating it or finding its views
	 * throws, the exception is printed and the normal layout is inflated instead, so the three
	 * view fields still get assigned.
	 */
	public Ctrl_RecommendActs(Context context,boolean isUserDifferent){
		super(context);
		try {
			if (isUserDifferent) {
				LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_recommandact_gray_bg, this,true);
			} else {
				LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_recommandact, this,true);
			}
			
			logoImage= (SimpleDraweeView)this.findViewById(R.id.img_actlogo);
			titleText= (TextView)this.findViewById(R.id.txt_title);
			subtitleText= (TextView)this.findViewById(R.id.txt_title2);
		} catch (Exception e) {
			e.printStackTrace();
			LayoutInflater.from(context).inflate(R.layout.musiclibrary_ctrl_recommandact, this, true);
			logoImage= (SimpleDraweeView)this.findViewById(R.id.img_actlogo);
			titleText= (TextView)this.findViewById(R.id.txt_title);
			subtitleText= (TextView)this.findViewById(R.id.txt_title2);
		}
	}
	
	public void InitData(H5SpecialActive actmodel){
		titleText.setText(actmodel.name);
		if(TextUtils.isEmpty(actmodel.nameremark)){
			subtitleText.setText(actmodel.name);
		}else{
			subtitleText.setText(actmodel.nameremark);
		}
		
		// The logo is loaded only for URLs beginning with http, which also admits https; any other
		// value leaves the image as it was.
		if(!TextUtils.isEmpty(actmodel.pic_url) && actmodel.pic_url.startsWith("http"))
		{
			logoImage.setImageURI(Uri.parse(actmodel.pic_url));
		}
	}
}
