/*
 * Shared base for the song and lyric result adapters. It gets the play, favorite and download
 * manager singletons and registers itself for play-model and favorite changes, redrawing all rows
 * on either. A click on a row's menu icon opens a MenuItemView built from the Ring tagged on that
 * icon. A row click turns every Ring item into a PlayModel and hands the whole list to the play
 * manager.
 */
package com.telmerex.imusic.controller.search.resultadapters;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.controller.menu.MenuAttribute;
import com.telmerex.imusic.controller.menu.MenuConverter;
import com.telmerex.imusic.controller.menu.MenuItemView;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.service.FavoriteManager;
import com.telmerex.imusic.service.MusicPlayManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.Umeng;
import com.telmerex.iting.musiclib.model.CommonData;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchSongsListAdapter extends SearchResultBaseAdapter implements FavoriteManager.OnFavoriteChangeListener, MusicPlayManager.PlayModelChangeListener {
    protected MusicPlayManager playManager;
    /**
     * This list is cleared and rebuilt on each row click.
     */
    private List<PlayModel> playModels;
    protected FavoriteManager favManager;
    protected DownloadManager dlManager;

    public SearchSongsListAdapter (Context context) {
        super(context);
        playManager = MusicPlayManager.getInstance(context);
        playModels = new ArrayList<PlayModel>();
        favManager = FavoriteManager.getInstance(context);
        dlManager = DownloadManager.getInstance();
        // The adapter registers itself so playModelChange and change redraw the rows.
        MusicPlayManager.getInstance(context).addPlayModelChangeListener(this);
        FavoriteManager.getInstance(context).setOnFavouriteChangeListener(this);
    }

    @Override
    public void onClick(View view) {
        // The tag is cast before the id is checked, so any view sent here must carry a Ring tag or
        // none; subclasses set it in getView.
        final Ring ring = (Ring)view.getTag();
        switch (view.getId()){
            case R.id.show_pop_window_icon:
                Umeng.source = "搜索";
                final ImageView arrow = (ImageView)view;
                // The arrow points up while the menu is open and is set back to down in closeMenu.
                arrow.setImageResource(R.drawable.icon_arrow_up_sign);
                // getContext() must be a BaseActivity, or this cast throws ClassCastException.
                MenuItemView menuItemView = new MenuItemView((BaseActivity) getContext()){
                    @Override
                    protected MenuAttribute initAttribute() {
                        MenuAttribute menuAttribute = MenuConverter.getMenuAttribute(ring);
                        return menuAttribute;
                    }
                    @Override
                    protected void closeMenu() {
                        super.closeMenu();
                        arrow.setImageResource(R.drawable.icon_arrow_down_sign);
                    }
                };
                menuItemView.showMenu(false, null);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Every Ring item is queued in adapter order, and only the tapped index gets online=true.
        // For items [A, B, non-Ring, C] with position 1, the list is A(false), B(true), C(false);
        // the non-Ring item is skipped without shifting which one is flagged.
        playModels.clear();
        for(int i =0 ,size = getCount() ;i<size;i++){
            Object item1 = getItem(i);
            if (item1 instanceof Ring) {
                Ring ring = (Ring)item1;
                int play = 0;
                boolean online = position == i;
                playModels.add(DataConverter.RingToPlayModule(ring, play, online));
            }
        }
        notifyDataSetChanged();
        // With no Ring items the list is empty and nothing is played.
        if(playModels.size() > 0){
            playManager.play(playModels);
            // Records the main player as the last one used.
            AppUtils.setLastPlayer(getContext(),CommonData.PLAYER_MAIN);
        }
    }

    @Override
    public void playModelChange(PlayModel playModel) {
        notifyDataSetChanged();
    }

    @Override
    public void change() {
        notifyDataSetChanged();
    }
}
