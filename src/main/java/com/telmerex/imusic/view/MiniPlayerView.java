/*
 * A compact player bar. It inflates its layout into this LinearLayout and keeps references to the
 * cover image, the song and singer texts, a source label, the play/pause and next buttons and a
 * progress bar, which callers update through setters from the playback state. Taps on the whole
 * bar and on its two buttons pass through one internal listener. That listener turns the view id
 * into a BTN_ constant and forwards it to the registered MiniPlayerView.OnClickListener.
 */
package com.telmerex.imusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.music.Status;
import com.fenberen.xjiting.R;

public class MiniPlayerView extends LinearLayout {
	/**
	 * Button codes passed to OnClickListener.onClick; a tap on an unrecognised view passes 0.
	 */
	public static final int BTN_PLAY_OR_PAUSE = 11;
	public static final int BTN_PLAY_NEXT = 12;
	public static final int BTN_OVERALL = 13;
	private Animation loadingAnimation;
	private ProgressBar progressBar;
	private ImageView nextBtn;
	private ImageView playOrPauseBtn;
	private TextView songText;
	private TextView singerText;
	private TextView musicTypeText;
	private SimpleDraweeView singerImg;
	
	/**
	 * Read by initViews to load the progress drawable, so each constructor sets it before calling
	 * init.
	 */
	private Context context;

	public interface OnClickListener {
		public void onClick(int btnID,View view);
	}

	/**
	 * Receives the translated button taps. The setOnClickListener below is an overload taking this
	 * type, so View's own click listener is left untouched.
	 */
	private MiniPlayerView.OnClickListener clickListener;

	public MiniPlayerView(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public MiniPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	public MiniPlayerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		// Inflates with this view as root, so the layout's children are already attached when
		// initViews looks them up.
		inflate(context, R.layout.mini_player_view, this);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.mini_player).setOnClickListener(internalClickListener);

		singerImg = (SimpleDraweeView) findViewById(R.id.mini_player_singer_img);
		songText = (TextView) findViewById(R.id.mini_player_song_textview);
		singerText = (TextView) findViewById(R.id.mini_player_singer_textview);
		
		musicTypeText = (TextView) findViewById(R.id.mini_player_music_type);
		
		playOrPauseBtn = (ImageView) findViewById(R.id.mini_player_play_or_pause_btn);
		nextBtn = (ImageView) findViewById(R.id.mini_player_next_btn);
		progressBar = (ProgressBar) findViewById(R.id.mini_player_progressbar);
		
		playOrPauseBtn.setOnClickListener(internalClickListener);
		nextBtn.setOnClickListener(internalClickListener);
		
		progressBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.mini_player_progress));
		
	}

	public void setSingerImg(Bitmap singerImg) {
		this.singerImg.setImageBitmap(singerImg);
	}
	
	public SimpleDraweeView getSingerImg() {
		return this.singerImg;
	}
	
	public ProgressBar getProgressBar() {
		return this.progressBar;
	}

	public void setMusicInfo(String songStr, String singerStr) {
		songText.setText(songStr);
		singerText.setText(singerStr);
	}

	public void setPlayerStatus(boolean status) {

		if (status) {
			playOrPauseBtn.setImageResource(R.drawable.mini_pause_unselected);
		} else {
			playOrPauseBtn.setImageResource(R.drawable.mini_play_unselected);
		}

	}

	public void setPlayerStatus(Status status) {
		if (status == null) {
			// A null status clears any loading animation and shows the pause icon.
			playOrPauseBtn.clearAnimation();
			playOrPauseBtn.setImageResource(R.drawable.mini_pause_unselected);
			playOrPauseBtn.clearAnimation();
		} else if (status == Status.initialized) {
			// The loading icon keeps animating until a later status call clears the animation.
			playOrPauseBtn.setImageResource(R.drawable.mini_loading);
			startLoadingAnimation(playOrPauseBtn);
		} else if (status == Status.started) {
			playOrPauseBtn.clearAnimation();
			playOrPauseBtn
					.setImageResource(R.drawable.mini_pause_unselected);
		} else if (status == Status.paused || status == Status.stopped || status == Status.end || status == Status.error || status == Status.idle) {
			playOrPauseBtn.clearAnimation();
			playOrPauseBtn.setImageResource(R.drawable.mini_play_unselected);
		} else {
			// Any other status only stops the animation and keeps the current icon.
			playOrPauseBtn.clearAnimation();
		}
	}

	private void startLoadingAnimation(ImageView thumbIMG) {
		// The animation is loaded once and reused; the linear interpolator keeps its speed
		// constant.
		if (loadingAnimation == null) {
			loadingAnimation = AnimationUtils.loadAnimation(getContext(),
					R.anim.play_loading);
			LinearInterpolator lir = new LinearInterpolator();
			loadingAnimation.setInterpolator(lir);
		}
		thumbIMG.startAnimation(loadingAnimation);
	}
	
	public void setProgressBar(int max,int progress) {
		// Max is set before progress because ProgressBar clamps progress to the current max.
		progressBar.setMax(max);
		progressBar.setProgress(progress);
	}
	
	public void setMusicPlayerType(int musicType) {
		if (musicTypeText != null) {
			// Codes 110, 120 and 122 each show a fixed label; 100 and every other code hide the
			// label.
			if (musicType == 110) {
				musicTypeText.setText("私人FM");
				musicTypeText.setVisibility(View.VISIBLE);
			}else if (musicType == 120) {
				musicTypeText.setText("喜马拉雅");
				musicTypeText.setVisibility(View.VISIBLE);
			} else if(musicType == 122){
				musicTypeText.setText("收音机");
				musicTypeText.setVisibility(View.VISIBLE);
			} else if (musicType == 100) {
				musicTypeText.setVisibility(View.GONE);
			}else {
				musicTypeText.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * setter
	 */
	public void setOnClickListener(MiniPlayerView.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * Initialised with the instance, before any constructor body runs init, so it is non-null when
	 * initViews attaches it.
	 */
	private View.OnClickListener internalClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int btnID = 0;
			switch (v.getId()) {
			case R.id.mini_player:
				btnID = BTN_OVERALL;
				break;
			case R.id.mini_player_play_or_pause_btn:
				btnID = BTN_PLAY_OR_PAUSE;
				break;
			case R.id.mini_player_next_btn:
				btnID = BTN_PLAY_NEXT;
				break;
			default:
				break;
			}
			// Taps are dropped when no listener is registered.
			if (clickListener != null) {
				clickListener.onClick(btnID,v);
			}
		}
	};
}
