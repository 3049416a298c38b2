/*
 * Hosts one fragment full screen and lets it push more fragments into the same container. A static
 * start method stores the fragment in a static field and, when the fragment is Serializable, also
 * puts it in the launch intent. onCreate takes the intent copy first, falls back to the static
 * field, and adds the fragment under the tag TAG as the base page. The back key removes any
 * fragment stacked above that base before normal key handling runs. onDestroy clears the static
 * field and unregisters the mini player view that onCreate registered.
 */
package com.telmerex.imusic.controller.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.controller.MiniPlayerManager;
import com.telmerex.imusic.view.titleBar.TitleBar;
import com.fenberen.xjiting.R;

import java.io.Serializable;

/**
 * 承载单个Fragment的全屏Activity,通过Fragment切换页面
 *
 */
public class FullActivity extends BaseActivity {

    public static String TAG = "FullActivity";
    /**
     * Hands the fragment from the static start methods to onCreate of the activity they launch; it
     * holds only the most recently passed fragment and is reset to null in onDestroy.
     */
    private static BaseFragment currentFragment;

    private View miniPlayerView;

//fragment 需要一个无参数的构造方法,否则在新启发的时候会不能重新创建
    public static void startFullActivity(Context context, BaseFragment fg, boolean isShowMiniPlayer) {
        if (fg == null) {
            Log.e(TAG, "startFullActivity FAIL! fragment is NULL!");
        } else {
            startFullActivityWithFragment(context, fg, isShowMiniPlayer);
        }
    }


    public static void startFullActivity(Context context, BaseFragment fg) {
        if (fg == null) {
            Log.e(TAG, "startFullActivity FAIL! fragment is NULL!");
        } else {
            startFullActivityWithFragment(context, fg,false);
        }
    }
    /**
     * Always launches without the mini player. The transition is overridden only when the context
     * is an Activity, because overridePendingTransition exists only there, and it is called after
     * startActivity so it applies to this launch.
     */
    public static void startFullActivityAnimation(Context context, BaseFragment fg,boolean isAnimation) {
        if (fg == null) {
            Log.e(TAG, "startFullActivity FAIL! fragment is NULL!");
        } else {
            startFullActivityWithFragment(context, fg,false);
            if(isAnimation ==true && context instanceof Activity){
                ((Activity)context).overridePendingTransition(R.anim.inside_to_outside_anim, 0);
            }
        }
    }

    private static void startFullActivityWithFragment(Context context, BaseFragment fg, boolean isShowMiniPlayer) {
        // Set before startActivity so the field is filled by the time the new activity's onCreate
        // reads it.
        currentFragment = fg;
        Intent intent = new Intent(context, FullActivity.class);
        // Needed because context may not be an Activity, and Android refuses to start an activity
        // from such a context without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isShowMiniPlayer", isShowMiniPlayer);
        // A Serializable fragment also rides in the extras, so onCreate can rebuild it from the
        // intent instead of the static field.
        if (fg instanceof Serializable) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("baseFragment", (Serializable) fg);
            intent.putExtras(bundle);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_activity);

        // Runs after setContentView because it looks up views inside full_activity.
        initMiniPlayer();

        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("baseFragment");
        if (serializable != null) {
            currentFragment = (BaseFragment) serializable;
        }

        if (savedInstanceState != null) {
            // The fragment manager restores the page on recreation, so nothing is added here.
        } else if (currentFragment == null) {
            // Neither the intent nor the static field gave a fragment, so there is nothing to show
            // and the activity closes.
            Log.e(TAG, "create baseFragment is NULL");
            FullActivity.this.finish();
        } else {
            // The tag lets onKeyUp tell this base page apart from fragments added later.
            this.addFragment(currentFragment, TAG);
        }
    }

    //初始化迷你播放器
    private void initMiniPlayer() {
        if (getIntent().getBooleanExtra("isShowMiniPlayer", false)) {
            RelativeLayout miniPlayerLayout = (RelativeLayout) findViewById(R.id.full_mini_player_layout);
            View miniPlayerShadowView = findViewById(R.id.full_mini_player_shadow);
            miniPlayerShadowView.setVisibility(View.VISIBLE);
            miniPlayerView = MiniPlayerManager.getInstance(FullActivity.this).registMiniPlayerView();
            miniPlayerLayout.addView(miniPlayerView);
            ImageView imgPlayBtn = (ImageView) miniPlayerView.findViewById(R.id.mini_player_play_or_pause_btn);
            ImageView imgNextBtn = (ImageView) miniPlayerView.findViewById(R.id.mini_player_next_btn);
            imgPlayBtn.setImageResource(R.drawable.mini_play_unselected);
            imgNextBtn.setImageResource(R.drawable.mini_next_unselected);
        }
    }

    @Override
    protected void onDestroy() {
        currentFragment = null;
        // Null when the mini player was not requested, so only a registered view is unregistered.
        if (miniPlayerView != null) {
            MiniPlayerManager.getInstance(FullActivity.this).unRegistMiniPlayerView(miniPlayerView);
        }
        super.onDestroy();
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initTitleBar(TitleBar titleBar) {

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Example: with base page A and fragment B added on top, back removes B and consumes the
        // key; a second back finds A as the current fragment and passes the key to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager fragmentManager = FullActivity.this.getSupportFragmentManager();
            Fragment fgBase = fragmentManager.findFragmentByTag(TAG);//第一个fragment
            Fragment fgCurrent = fragmentManager.findFragmentById(R.id.full_content_fragment);
            if (fgCurrent != null && fgCurrent != fgBase) {
                // commitAllowingStateLoss lets the removal go ahead even after the activity state
                // has been saved.
                fragmentManager.beginTransaction().remove(fgCurrent).commitAllowingStateLoss();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public FragmentManager getFragmentMgr() {
        return this.getSupportFragmentManager();
    }

    //替换当前的fragment
    @Override
    public void replaceCurrentFragment(Fragment fragment) {
        try {
            // Replace removes every fragment in the container, including the tagged base page,
            // before it adds the new one.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.full_content_fragment, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加一个Fragment
    @Override
    public void addFragment(Fragment fragment) {
        try {
            this.getSupportFragmentManager().beginTransaction().add(R.id.full_content_fragment, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加一个Fragment with TAG
    public void addFragment(Fragment fragment, String tag) {
        try {
            this.getSupportFragmentManager().beginTransaction().add(R.id.full_content_fragment, fragment, tag).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除一个Fragment
    @Override
    public void removeFragment(Fragment fragment) {
        try {
            // Unlike the other methods, this one uses commit, which throws after the state has
            // been saved; the catch only prints the trace.
            this.getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
