/*
 * Shows the current song's lyrics in a floating window while the app is in the background and
 * playback has started. onCreate inflates the layout, registers play-model and play-status
 * listeners with MusicPlayManager, and adds the view to the WindowManager at a stored height.
 * onStart switches between locked and unlocked window types according to an intent extra or the
 * stored setting, then reloads the lyric. progressHandler then pushes the play position to the
 * lyric view every 700 ms. Dragging moves the window and saves its height, a quick tap reveals the
 * controls, and the controls change font size and gradient colors.
 */
package com.telmerex.imusic.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telmerex.globalLibrary.util.PhoneUtil;
import com.telmerex.imusic.controller.LoadingActivity;
import com.telmerex.imusic.controller.playerpage.lrc.GradientLyricView;
import com.telmerex.imusic.lockScreen.ScreenListener;
import com.telmerex.imusic.model.PlayModel;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.music.Status;
import com.fenberen.xjiting.R;

import java.io.File;
import java.util.UUID;

public class DeskLrcService extends Service implements View.OnClickListener, View.OnTouchListener {
    /**
     * Name of the preferences file that holds the window's "positionY".
     */
    public static final String DeskLrcPosition ="DeskLrcPosition";
    /**
     * Intent extra read in onStart. CLOCK leads to unlockLrc and UNCLOCK to lockLrc, because the
     * notification sends the action that undoes the current state.
     */
    public static final String IS_CLOCK="isClock";
    public static final int UNCLOCK = 2;
    public static final int CLOCK = 1;
    /**
     * The same id is used to post the lock notification and to clear it in onDestroy.
     */
    public static final int mNotificationID = 10001;
    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while the
     * service is alive.
     */
    public static DeskLrcService instance = null;
    
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private LinearLayout contentLayout;
    private LinearLayout setLayout;
    private ImageView setButton;
    private LinearLayout attrLayout;
    private View rootView;
    private GradientLyricView lyricView;
    MusicPlayManager musicPlayManager;
    private ScreenListener screenListener;
    /**
     * Read once at creation. screenHeight turns raw touch Y into a distance from the bottom edge.
     */
    int screenWidth, screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化屏幕信息
        DisplayMetrics outMetrics = new DisplayMetrics();
        // Replaces the freshly built DisplayMetrics with the resources' own instance.
        outMetrics = getResources().getDisplayMetrics();
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        // 加载桌面歌词布局
        rootView = LayoutInflater.from(this).inflate(R.layout.desktop_lrc, null);
        findViews();
        musicPlayManager = MusicPlayManager.getInstance(this);
        musicPlayManager.addPlayModelChangeListener(playModelListener);
        musicPlayManager.addPlayStatusChangeListener(playStatusListener);
        initWindow();
        // defaultTextSize is taken before the 1.25x enlargement and bounds the font buttons (at
        // least 1x, grows only below 1.5x). Example: 40 px default starts the lyrics at 50 px.
        fontStepPx = PhoneUtil.getInstance(this).dp2px(1);
        defaultTextSize = (int) lyricView.getTextSize();
        lyricView.setLrcTextSize((int) (defaultTextSize*1.25));
        // Has effect only if setLayout was inflated visible, since hiding is skipped otherwise.
        setControlsVisible(false);
        screenListener = new ScreenListener(this);
        screenListener.beginListener(screenStateListener);
        // Passes the measured window width to the lyric view once, after the first layout. The
        // listener removes itself so later layouts do not repeat it.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            	int lrcWidth = rootView.getMeasuredWidth();
            	lyricView.setViewWidth(lrcWidth);
            }
        });
        instance = this;
    }

    private void findViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.desktop_layout);
        // 要设置功能的显示
        setLayout = (LinearLayout) rootView.findViewById(R.id.desktop_set_layout);
        // setLayout and lyricView share onTouch for drag and tap; the other views use onClick.
        setLayout.setOnTouchListener(this);
        rootView.findViewById(R.id.desktop_icon).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_lock).setOnClickListener(this);
        setButton = (ImageView) rootView.findViewById(R.id.desktop_set);
        setButton.setOnClickListener(this);
        rootView.findViewById(R.id.desktop_close).setOnClickListener(this);
        // 显示歌词的控件
        lyricView = (GradientLyricView) rootView.findViewById(R.id.desktop_text_lrc);
        lyricView.setOnTouchListener(this);
        // 要设置功能的布局隐藏
        attrLayout = (LinearLayout) rootView.findViewById(R.id.desktop_attr_layout);
        attrLayout.setOnClickListener(this);
        attrLayout.setVisibility(View.GONE);

        rootView.findViewById(R.id.desktop_font_big).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_font_small).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_font_blue).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_font_orange).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_font_write).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_font_green).setOnClickListener(this);
        rootView.findViewById(R.id.desktop_font_pink).setOnClickListener(this);

    }

    private void initWindow() {
        windowManager = (WindowManager) getApplicationContext().getSystemService("window");
        layoutParams = new WindowManager.LayoutParams();
		// Uses the stored lock setting. A TYPE_SYSTEM_OVERLAY window does not take input, which is
		// what keeps locked lyrics from being dragged or tapped; TYPE_PHONE accepts touches.
		if (SettingManager.getInstance().getDesktopLrcLockCheck(this))
			layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		else
			layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // Not focusable, so keys go to the window below; NOT_TOUCH_MODAL lets touches outside the
        // view pass to other windows.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With bottom gravity, y is the offset from the bottom edge of the screen.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.x = 0;
        SharedPreferences preferences = getSharedPreferences(DeskLrcPosition, 0);
        int lrcPosition = preferences.getInt("positionY", 0);
        // A stored 0 counts as unset and falls back to half the screen height, for example 960 on
        // a 1920-pixel screen.
        if (lrcPosition != 0) {
            layoutParams.y = lrcPosition;
            savedPositionY = lrcPosition;
        } else {
            layoutParams.y = screenHeight / 2;
            savedPositionY = screenHeight / 2;
        }
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = 1;
        windowManager.addView(rootView, layoutParams);
    }

    
    /* (non-Javadoc)
     * @see android.app.Service#onStart(android.content.Intent, int)
     */
    @Override 
    public void onStart(Intent intent, int startId) {  
        // A null intent does nothing. An absent extra (-1) applies the stored lock setting;
        // otherwise the extra picks the action.
        if(intent!=null){     
	        	 int clock= intent.getIntExtra(IS_CLOCK, -1);
		         if(clock==-1){
		     		if(SettingManager.getInstance().getDesktopLrcLockCheck(this)){
		        		 lockLrc();
		        	 }
		        	 else{
		        		 unlockLrc();
		        	 }
		         }
                 else if(clock==CLOCK){
		        	unlockLrc();
		         }
		         else if(clock==UNCLOCK){
		        	 lockLrc();
                 }
             updateLyric(musicPlayManager.getPlayModel());
        }
    }

    MusicPlayManager.PlayModelChangeListener playModelListener =  new MusicPlayManager.PlayModelChangeListener() {
        @Override
        public void playModelChange(PlayModel playModel) {
            updateLyric(playModel);
        }
    };

    /**
     * Sets the lyric offset and current position, and loads the lyric from a File or from the
     * object's text. The window is shown only while the app is in the background and playing,
     * otherwise hidden. Each call posts a message that starts the progress loop. Without a lyric
     * the window is hidden.
     */
    private void updateLyric(PlayModel playModel) {
        if (lyricView != null) {
        	if ((musicPlayManager!= null) && (playModel != null) && (playModel.lrc != null)) {
	        	lyricView.getLyricParser().setOffset(musicPlayManager .getPlayModelLrcOffset());
	            lyricView.setMusicTime(musicPlayManager.getCurrentPostion());
	            if(AppUtils.isAppAtBackground&&musicPlayManager.getPlayStatus() == Status.started){
			    	 if(AppUtils.isAppAtBackground) {
			    		 rootView.setVisibility(View.VISIBLE);
			    	 }
		         }
		    	 else{
		    		 rootView.setVisibility(View.GONE);
		    	 }
	            Object lrcObject = playModel.lrc;
	            if (lrcObject instanceof File) {
	                lyricView.setLyric((File)lrcObject);
	            } else {
	                lyricView.setLyric(lrcObject.toString());
	            }
        	 progressHandler.sendEmptyMessage(0);
        	}else{
        		 rootView.setVisibility(View.GONE);
        	}
        }
        
    }
    /**
     * Visible only when playback has started and the app is in the background; any other status
     * hides it.
     */
    MusicPlayManager.PlayStatusChangeListener playStatusListener =  new MusicPlayManager.PlayStatusChangeListener() {

		@Override
        public void playStatusChange(Status currentStatus) {
			 if(currentStatus == Status.started && AppUtils.isAppAtBackground){
				 rootView.setVisibility(View.VISIBLE);
			 }else {
				 rootView.setVisibility(View.GONE);
			 }
		}
	};
    
    /**
     * Pushes the play position every 700 ms by re-posting itself until onDestroy removes its
     * messages. It also hides the window and controls whenever the app is in the foreground.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 更新歌词
            lyricView.setMusicTime(musicPlayManager.getCurrentPostion());
            progressHandler.sendEmptyMessageDelayed(0, 700);
            if(!AppUtils.isAppAtBackground) {
            	setControlsVisible(false);
            	rootView.setVisibility(View.GONE);
            }
        };
    };

    /**
     * Bottom offset last applied to the window. Dragging and toggling the attribute panel change
     * it.
     */
    private int savedPositionY = 0;

    /**
     * Applies the new bottom offset at once and saves it with commit, a synchronous write, so the
     * next onCreate restores it.
     */
    private void updatePositionY(float y) {
        savedPositionY = (int) y;
        layoutParams.y = savedPositionY;
        windowManager.updateViewLayout(rootView, layoutParams);
        SharedPreferences shared = getSharedPreferences(DeskLrcPosition, 0);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt("positionY",savedPositionY);
        editor.commit();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        musicPlayManager.removePlayModelChangeListener(playModelListener);
        musicPlayManager.removePlayStatusChangeListener(playStatusListener);
        // Stops the progress loop before the view is removed, so no updates reach a detached view.
        progressHandler.removeCallbacksAndMessages(null);
        // The window is removed only after the listeners are unregistered, so callbacks cannot
        // reach the removed view.
        windowManager.removeView(rootView);
        AppUtils.clearNotification(mNotificationID);
        if (screenListener != null) {
            screenListener.unregisterListener();
            screenListener = null;
        }
        instance = null;
        super.onDestroy();
    }

    /**
     * Distance of the finger from the bottom of the screen, recomputed on every touch event.
     */
    private float dragOffsetY;

    private long touchDownTime = 0;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Example: on a 1920-pixel screen a finger at rawY 1500 gives 420; with a 200-pixel view
        // the move case sets y = 420 - 100 = 320, centring the view on the finger.
        dragOffsetY = screenHeight - event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves count as a drag only after 120 ms from touch-down; the controls are hidden
                // while dragging.
                if(System.currentTimeMillis() - touchDownTime > 120) {
                    setControlsVisible(false);
                    updatePositionY(dragOffsetY-v.getHeight()/2);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 120 ms counts as a tap and shows the controls. A press of
                // exactly 120 ms does neither.
                if(System.currentTimeMillis() - touchDownTime < 120) {
                    setControlsVisible(true);
                }
                break;
        }
        // Consumes every event so the views do not also handle them.
        return true;
    }

    /**
     * Acts only when visibility actually changes. Showing adds a translucent background; hiding
     * makes setLayout INVISIBLE (it keeps its space) and removes the attribute panel.
     */
    private void setControlsVisible(boolean show) {
        if (show) {
            if (setLayout.getVisibility() != View.VISIBLE) {
                contentLayout.setBackgroundColor(0x60202020);
                setLayout.setVisibility(View.VISIBLE);
                setButton.setImageResource(R.drawable.desk_site_nor);
            }
        } else {
            if (setLayout.getVisibility() == View.VISIBLE) {
                contentLayout.setBackgroundColor(Color.TRANSPARENT);
                setLayout.setVisibility(View.INVISIBLE);
                attrLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the view at once because an attached view cannot be added again. It is re-added with
     * the overlay type, then the setting is saved, the controls hidden and the unlock notification
     * posted.
     */
    private void lockLrc() {
        windowManager.removeViewImmediate(rootView);
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        windowManager.addView(rootView, layoutParams);
        SettingManager.getInstance().setDesktopLrcLockCheck(this, true);
        setControlsVisible(false);
        notification(true);
    }

    /**
     * Same sequence as lockLrc but with the touchable TYPE_PHONE window and the setting cleared.
     */
    private void unlockLrc() {
        windowManager.removeViewImmediate(rootView);
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        windowManager.addView(rootView, layoutParams);
        SettingManager.getInstance().setDesktopLrcLockCheck(this, false);
        setControlsVisible(false);
        notification(false);
    }

    /**
     * Tapping the notification starts this service with the opposite action. A random request code
     * makes each PendingIntent distinct, and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    public void notification(boolean isLocked) {
        int icon = !isLocked ? R.drawable.desk_unlock : R.drawable.desk_lock;
        String ticker = !isLocked ? "点击锁定迷你歌词" : "点击解锁迷你歌词";
        String tips = !isLocked ? "迷你歌词已解锁" : "迷你歌词已锁定";
        Intent intent = new Intent(this, DeskLrcService.class);
        intent.putExtra(IS_CLOCK, isLocked?CLOCK:UNCLOCK);
        PendingIntent pendingIntent = PendingIntent.getService(this, UUID.randomUUID().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AppUtils.showNormalNotification( this, pendingIntent , icon, null, ticker, tips, mNotificationID);
    }

    private int fontStepPx = 0;
    private int defaultTextSize = 0;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the app's loading screen and hides the floating window.
            case R.id.desktop_icon:
                Intent activity = new Intent(this, LoadingActivity.class);
                activity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(activity);
                rootView.setVisibility(View.GONE);
                break;
            case R.id.desktop_lock:
                lockLrc();
                break;
            // Opening the panel lowers the bottom offset by setLayout's height. Closing raises it
            // by attrLayout's height, measured before the panel is hidden.
            case R.id.desktop_set: {
                if (attrLayout.getVisibility() == View.GONE) {
                    attrLayout.setVisibility(View.VISIBLE);
                    updatePositionY(savedPositionY-setLayout.getHeight());
                    setButton.setImageResource(R.drawable.desk_site_sel);
                } else {
                    updatePositionY(savedPositionY+attrLayout.getHeight());
                    attrLayout.setVisibility(View.GONE);
                    setButton.setImageResource(R.drawable.desk_site_nor);
                }
                break;
            }
            // stopService triggers onDestroy, which removes the window. The cleared setting keeps
            // the lyrics off until the user turns them on again.
            case R.id.desktop_close:
                Intent intent = new Intent();
                intent.setClass(this, DeskLrcService.class);
                stopService(intent);
                Toast.makeText(getApplicationContext(), "桌面歌词已关闭, 可在设置中打开", Toast.LENGTH_SHORT).show();
                SettingManager.getInstance().setDesktopLrcOpenCheck(this, false);
                break;
            case R.id.desktop_font_big:
                int big_text_size = (int) lyricView.getTextSize();
                // Grows one dp step at a time while below 1.5x the default. With a 40 px default
                // and 3 px step, 58 becomes 61 and then stops.
                if (big_text_size < defaultTextSize * 1.5) {
                    lyricView.setLrcTextSize(big_text_size + fontStepPx);
                }
                break;
            case R.id.desktop_font_small:
                int small_text_size = (int) lyricView.getTextSize();
                // Shrinks one step but not below the default; a size under default plus one step
                // snaps back to the default.
                if (small_text_size >= defaultTextSize + fontStepPx) {
                    lyricView.setLrcTextSize(small_text_size - fontStepPx);
                } else {
                    lyricView.setLrcTextSize(defaultTextSize);
                }
                break;
            // Each color button sets a fixed pair of gradient colors on the lyric view.
            case R.id.desktop_font_blue:
                lyricView.setGradientColor(0xffab5fdc, 0xff33afe9);
                break;
            case R.id.desktop_font_orange:
                lyricView.setGradientColor(0xfff55010, 0xfffca710);
                break;
            case R.id.desktop_font_write:
                lyricView.setGradientColor(0xff28ba10, 0xffffffff);
                break;
            case R.id.desktop_font_green:
                lyricView.setGradientColor( Color.rgb(0x20, 0xBF, 0x63) , 0xff42dfd1);
                break;
            case R.id.desktop_font_pink:
                lyricView.setGradientColor(0xffd63d8c, 0xffffa0d4);
                break;
        }
    }
    /**
     * Screen-off hides the window. Unlock (user present) re-runs updateLyric, which shows the
     * window again if the app is in the background and playing.
     */
    private ScreenListener.ScreenStateListener screenStateListener = new ScreenListener.ScreenStateListener() {

        @Override
        public void onScreenOn() {

        }

        @Override
        public void onScreenOff() {
            rootView.setVisibility(View.GONE);
        }

        @Override
        public void onUserPresent() {
            updateLyric(musicPlayManager.getPlayModel());
        }

    };
}
