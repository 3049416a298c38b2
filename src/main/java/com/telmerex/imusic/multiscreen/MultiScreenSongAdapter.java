/*
 * Lists projected songs with name, singer and a favourite icon, and turns a tap on that icon into
 * an online add-favourite or remove-favourite request. getView reuses each row's ViewHolder
 * through the view tag and hides the thumbnail. It then picks the icon by asking the favourite
 * manager about the item's screenProjectionId. The click listener asks the manager again when
 * tapped, so it acts on the state at tap time rather than at bind time. Results arrive on the main
 * looper as toasts; a user who is not logged in gets a toast and the login screen instead.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.login.LoginActivity;
import com.telmerex.imusic.multiscreen.cmd.element.MultiScreenResBase;
import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.service.handlers.ServiceResultHandler;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.element.UserInfo;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class MultiScreenSongAdapter extends MultiScreenResBaseAdapter{
    /**
     * Kept alongside the base class's mContext; the click code uses this field for manager
     * lookups, toasts and starting LoginActivity, and mContext only for the not-logged-in toast.
     */
    Context context;
    public MultiScreenSongAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MultiScreenResBase item = getItem(position);
        final ViewHolder holder;
        // A freshly inflated music_item row stores its holder in the view tag, and recycled rows
        // read it back, so every view passed in as convertView must carry a ViewHolder from
        // createViewHolder.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.music_item, null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, so song rows show no image whatever state a reused row was left
        // in.
        holder.thumbnail.setVisibility(View.GONE);

        if (item != null) {
            // Empty or null text is set to "" explicitly so a recycled row never keeps the
            // previous song's name; the singer below follows the same rule.
            if (!TextUtils.isEmpty(item.resName)) {
                holder.songName.setText(item.resName);
            } else {
                holder.songName.setText("");
            }
            if (!TextUtils.isEmpty(item.singer)) {
                holder.singerName.setText(item.singer);
            } else {
                holder.singerName.setText("");
            }

            // The icon shows favourite state only as of this bind; it refreshes when the list is
            // redrawn, for example through the fragment's change callback calling
            // notifyDataSetChanged.
            if (MultiSreenFavoriteManager.getInstance(context).hasOnlineFavouriteMusic(item.screenProjectionId)) {//判断是否已经收藏
                holder.moreButton.setImageResource(R.drawable.multi_screen_fav);
            } else {
                holder.moreButton.setImageResource(R.drawable.multi_screen_unfav);
            }

            // A new listener is attached on every bind, replacing the recycled row's old one, so
            // the final item it captures is always the row's current item.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    // Counts as logged in when user info exists and either loginAccountId is
                    // positive or mobileSource is 0.
                    if (userInfo!=null && (userInfo.loginAccountId > 0 || userInfo.mobileSource==0)) {// 已经登录
                        // Bound to the main looper so the toasts in its callbacks run on the UI
                        // thread; success and error both just show the message they are given.
                        ServiceResultHandler resultHandler =  new ServiceResultHandler(Looper.getMainLooper()) {
                            @Override
                            public void onSuccessed(String action, String msg, Object result) {
                                AppUtils.showToast(context, msg);
                            }

                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onError(String action, String msg, Object result) {
                                AppUtils.showToast(context, msg);
                            }
                        };
                        // Checked again at tap time. Removal takes a list, here holding just this
                        // item, and passes 5, the same value the song screens use as resType.
                        if (MultiSreenFavoriteManager.getInstance(context).hasOnlineFavouriteMusic(item.screenProjectionId)) {// 已经收藏了
                            List<MultiScreenResBase> favs = new ArrayList<MultiScreenResBase>();
                            favs.add(item);
                            MultiSreenFavoriteManager.getInstance(context).delfavoriteOnline(5, favs,resultHandler);
                        } else {
                            MultiSreenFavoriteManager.getInstance(context).favoriteOnline(item,resultHandler);
                        }
                    }else{
                        // Without a login nothing is sent; the user is told and sent to the login
                        // screen.
                        AppUtils.showToast(mContext,"您还未登录，请先登录");
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Looks up the four row widgets once per inflated row so getView can skip findViewById on
     * recycled rows.
     */
    private ViewHolder createViewHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.singer_img);
        holder.songName = (TextView) convertView.findViewById(R.id.txtsong);
        holder.singerName = (TextView) convertView.findViewById(R.id.txtsinger);
        holder.moreButton = (ImageView)convertView.findViewById(R.id.imgmore);
        return holder;
    }

    class ViewHolder {
        SimpleDraweeView thumbnail;
        TextView songName;
        TextView singerName;
        ImageView moreButton;
    }
}
