/*
 * Shows a segmented control that switches between two views, View_MultiScreenMyMusic and
 * View_MultiScreenMyMv. Both views are added to one container and toggled only by visibility.
 * createView builds the views, registers the segment listener, shows the MV view, and subscribes
 * to favourite-manager and province changes; onDestroy removes both subscriptions. Either kind of
 * change reloads both views.
 */
package com.telmerex.imusic.multiscreen;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telmerex.imusic.service.MultiSreenFavoriteManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.view.SegmentedRadioGroup;
import com.fenberen.xjiting.R;

public class MultiScreenMyFragment extends MultiScreenBaseFragment implements RadioGroup.OnCheckedChangeListener,
        MultiSreenFavoriteManager.OnFavoriteChangeListener {

    private RadioButton musicButton,mvButton;
    private SegmentedRadioGroup segmentGroup;
    private LinearLayout container;

    private View_MultiScreenMyMusic myMusicView;
    private View_MultiScreenMyMv myMvView;

    private Activity activity = null;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = getActivity();
        View v=inflater.inflate(R.layout.multi_screen_my_fragment, container, false);
        initViews(v);
        bindListeners();
        showMvView();
        // These registrations are paired with the removals in onDestroy; the favourite manager
        // calls back through change().
        MultiSreenFavoriteManager.getInstance(activity).setOnFavouriteChangeListener(this);
        MultiScreenProvinceManager.getInstance(activity).addOnProvinceChangeListener(provinceChangeListener);
        return v;
    }

    private void bindListeners() {
        segmentGroup.setOnCheckedChangeListener(this);
        // Checking button_one can fire onCheckedChanged, which shows the MV view; createView then
        // calls showMvView anyway, so the MV view is visible either way.
        musicButton.setChecked(true);
    }

    private void initViews(View v) {
        musicButton  = (RadioButton) v.findViewById(R.id.button_one);
        mvButton  = (RadioButton) v.findViewById(R.id.button_two);
        segmentGroup = (SegmentedRadioGroup)v.findViewById(R.id.segment_text);
        container = (LinearLayout)v.findViewById(R.id.mutlisrceen_my_rl);

        myMusicView = new View_MultiScreenMyMusic(activity);
        myMvView = new View_MultiScreenMyMv(activity);
        // Both views stay in the container for the fragment's life, and only their visibility
        // changes after this.
        container.addView(myMusicView);
        container.addView(myMvView);

        updateTabColors(R.id.button_one);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        if (radioGroup == segmentGroup) {
            // button_one shows the MV view and button_two the music view; updateTabColors then
            // colours the buttons by the same id.
            if (i == R.id.button_one) {
                showMvView();
            } else if (i == R.id.button_two) {
                showMusicView();
            }
            updateTabColors(i);
        }
    }

    private void showMvView() {
        myMvView.setVisibility(View.VISIBLE);
        myMusicView.setVisibility(View.GONE);
    }

    private void showMusicView() {
        myMvView.setVisibility(View.GONE);
        myMusicView.setVisibility(View.VISIBLE);
    }

    private void updateTabColors(int id) {
        // The selected button takes the app's main_tab_select colour and the other takes the
        // skin's normal title colour; getResources() throws when the fragment is not attached, and
        // the catch absorbs that.
        try {
        if (id == R.id.button_one) {
            musicButton.setTextColor(getResources().getColor(R.color.main_tab_select));
            mvButton.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
        } else if (id == R.id.button_two) {
            musicButton.setTextColor(SkinManager.getInstance().getColor(R.color.tittle_text_color_normal));
            mvButton.setTextColor(getResources().getColor(R.color.main_tab_select));
        }
    } catch (Exception e) {
        e.printStackTrace();
    }
    }

    private MultiScreenProvinceManager.OnProvinceChangeListener provinceChangeListener = new MultiScreenProvinceManager.OnProvinceChangeListener() {
        @Override
        public void provinceChange(String province) {
            if (myMusicView != null) {
                myMusicView.reLoadPage();
            }
            if (myMvView != null) {
                myMvView.reLoadPage();
            }
        }
    };

    /**
     * Reloads both views without null checks, which works because the listener is registered only
     * after initViews has created them.
     */
    @Override
    public void change() {
        System.out.println("change my");
        reloadPages();
    }

    private void reloadPages() {
        myMvView.reLoadPage();
        myMusicView.reLoadPage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MultiSreenFavoriteManager.getInstance(activity).removeFavoriteChangeListener(this);
        MultiScreenProvinceManager.getInstance(activity).removeOnProvinceChangeListener(provinceChangeListener);
    }
}
