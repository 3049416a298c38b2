/*
 * Binds MultiScreenResBase items to music_item rows, keeping a ViewHolder in each row's tag. At
 * bind time the favourite icon is chosen from MultiSreenFavoriteManager. The row button checks the
 * favourite state again when tapped, then removes or adds the favourite online. Results come back
 * through a ServiceResultHandler on the main looper and are only shown as toasts. The icon itself
 * changes when the list rebinds, which MultiScreenMVFragment does on a favourite change.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

/**
 * MV-row adapter: the MV's picture, name and singer. Each row's button toggles the online
 * favourite state of that MV.
 */
public class MultiScreenMVAdapter extends MultiScreenResBaseAdapter {
    Context context;

    public MultiScreenMVAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MultiScreenResBase item = getItem(position);
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.music_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (SimpleDraweeView) convertView.findViewById(R.id.singer_img);
            holder.songName = (TextView) convertView.findViewById(R.id.txtsong);
            holder.singerName = (TextView) convertView.findViewById(R.id.txtsinger);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.imgmore);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse their holder, so every view below has to be set again or a
            // previous item's data stays visible.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.thumbnail.setVisibility(View.VISIBLE);
        if (item != null) {
            // A missing name is written as "" so a recycled row does not keep an old name.
            holder.songName.setText(TextUtils.isEmpty(item.resName) ? "" : item.resName);
            holder.singerName.setText(TextUtils.isEmpty(item.singer) ? "" : item.singer);
            if (!TextUtils.isEmpty(item.image)) {
                holder.thumbnail.setImageURI(Uri.parse(item.image));
            } else {
                // Clearing the image when there is no url stops a recycled row from showing the
                // last item's picture.
                holder.thumbnail.setImageURI(null);
            }
            if (MultiSreenFavoriteManager.getInstance(context).hasOnlineFavouriteMV(item.screenProjectionId)) {
                holder.moreButton.setImageResource(R.drawable.multi_screen_fav);
            } else {
                holder.moreButton.setImageResource(R.drawable.multi_screen_unfav);
            }
            // A new listener on each bind captures this row's item, so a recycled row acts on its
            // current item.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    // Same login rule as the song rows: loginAccountId above 0 or mobileSource 0.
                    if (userInfo != null && (userInfo.loginAccountId > 0 || userInfo.mobileSource == 0)) {
                        // Callbacks run on the main looper, so the toasts are shown from the UI
                        // thread.
                        ServiceResultHandler resultHandler = new ServiceResultHandler(Looper.getMainLooper()) {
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
                        // The state is read again when tapped instead of from the icon, so a
                        // change made since binding is respected.
                        if (MultiSreenFavoriteManager.getInstance(context).hasOnlineFavouriteMV(item.screenProjectionId)) {
                            // Removal takes a list, so the single item is wrapped into one.
                            List<MultiScreenResBase> favs = new ArrayList<MultiScreenResBase>();
                            favs.add(item);
                            MultiSreenFavoriteManager.getInstance(context).delfavoriteOnline(MultiScreenResBase.RESTYPE_MV, favs, resultHandler);
                        } else {
                            MultiSreenFavoriteManager.getInstance(context).favoriteOnline(item, resultHandler);
                        }
                    } else {
                        // When not logged in, the user gets a toast and the login screen; the
                        // favourite action is not retried afterwards.
                        AppUtils.showToast(mContext, "您还未登录，请先登录");
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        SimpleDraweeView thumbnail;
        TextView songName;
        TextView singerName;
        ImageView moreButton;
    }
}
