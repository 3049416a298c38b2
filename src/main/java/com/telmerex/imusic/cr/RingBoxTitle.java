/*
 * Builds a header view for one ring box. The public constructor inflates the title layout into
 * this RelativeLayout, then binds the box's large picture, price and description, sizing the
 * picture from the width passed in.
 */
package com.telmerex.imusic.cr;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.net.imusic.element.RingBox;
import com.fenberen.xjiting.R;

public class RingBoxTitle extends RelativeLayout implements View.OnClickListener{
    private RingBox box;
    private Context context;
    private int width;

    /**
     * Only stores context and width; the public constructor relies on width being set before
     * bindData runs.
     */
    private RingBoxTitle(Context context,int width){
        super(context);
        this.context = context;
        this.width = width;
    }

    public RingBoxTitle(Context context,RingBox ringBox,int width){
        this(context,width);
        this.box = ringBox;
        LayoutInflater.from(context).inflate(R.layout.cr_ringbox_title,this);
        bindData();
    }


    private void bindData(){
        if (box != null) {
            // 按 720:320 的宽高比计算顶部图片高度
            int height = width * 320 / 720;
            // For a width of 1080 the height is 1080 * 320 / 720 = 480; integer division truncates
            // any remainder, and the layout params are changed in place before the view is first
            // laid out.
            SimpleDraweeView icon = (SimpleDraweeView) findViewById(R.id.item_top_icon);
            ViewGroup.LayoutParams layoutParams = icon.getLayoutParams();
            layoutParams.height = height;
            if (!TextUtils.isEmpty(box.getDefaultBigPic())) {
                icon.setImageURI(Uri.parse(box.getDefaultBigPic()));
            }


            TextView price = (TextView) findViewById(R.id.item_price);
            price.setText("\u4ef7\u683c:" + box.price);
            TextView descrip = (TextView) findViewById(R.id.item_descrip);
            // A null or blank description hides its TextView instead of leaving an empty line.
            if (box.resDesc == null || box.resDesc.trim().length() == 0) {
                descrip.setVisibility(View.GONE);
            } else {
                descrip.setText(box.resDesc);
            }
            // A null listener still marks the view clickable, so taps on the header are consumed
            // with no action.
            this.setOnClickListener(null);
        }
    }

    @Override
    public void onClick(View v) {

    }
}
