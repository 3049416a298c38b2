/*
 * Shows a radio-tag page: a left column with one item per tag group and a right list showing the
 * tags of the chosen group. On its first display (onDisplay), the view shows the progress layout,
 * creates a Handler and asks SongManager for the tag groups under parentPath. When the handler
 * receives a reply, it stores the response's parentPath and passes the groups to initView. Tapping
 * a left item swaps the list data after a short delay and moves the highlight. The displayed flag
 * stops repeat requests until the view is detached from its window.
 */
package com.telmerex.imusic.controller.songForm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.net.imusic.CmdGetRadioTags;
import com.telmerex.net.imusic.element.RadioTags;
import com.fenberen.xjiting.R;

import java.util.List;

public class RadioMusicLib extends RelativeLayout implements IMusicMainActivity.IPagerDisplay{

	private Context context;
	private LinearLayout categoryLayout;	
	private ListView listView;
	private RadioListAdapter adapter;
	private Handler handler;
	/**
	 * Set by onDisplay when it starts a request and cleared in onDetachedFromWindow, so a detach
	 * followed by a new display fetches the tags again.
	 */
	private boolean displayed = false;
	/**
	 * Set again by each onDisplay; only the first reply after that hides the progress layout.
	 */
	private boolean firstLoad = true;
	private RelativeLayout progressLayout;
	/**
	 * Sent with every tag request, then replaced by the parentPath of each reply; initView also
	 * passes it to the adapter.
	 */
	private String parentPath = "200";
	/**
	 * Only the first left item built by each initView call gets the highlight. initView sets the
	 * flag again before it rebuilds the left column.
	 */
	private boolean firstItem = true;

	//左边标签的一行
	private ImageView lineImage;
	/**
	 * Together with lineImage, this remembers the highlighted left item, so setLeftCategorySrc can
	 * restore the previous item's default colours.
	 */
	private TextView lineText;
	
	public RadioMusicLib(Context context) {
		super(context);
		init(context);
	}
	
	public RadioMusicLib(Context context, AttributeSet attrs){
		super(context, attrs);
		init(context);
	}
	
	/**
	 * Inflates radio_fragment with this view as the root, so the children are attached to it
	 * directly. Any exception is printed, which can leave the view fields null.
	 */
	public void init(Context context){
		try {
			this.context = context;
			View view = LayoutInflater.from(this.context).inflate(R.layout.radio_fragment, this);
			categoryLayout = (LinearLayout)view.findViewById(R.id.station_categorys_layout);
			listView = (ListView)view.findViewById(R.id.lv_song_kind);
			progressLayout = (RelativeLayout) view.findViewById(R.id.lin_base_progress);
			
			progressLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the handler only once; later displays reuse it. Only what == 0 is handled, and
	 * msg.obj is expected to be a CmdGetRadioTags.
	 */
	private void createHandler() {
		try {
			if (handler == null) {
				handler = new Handler() {

					@Override
					public void handleMessage(Message msg) {
						try {
							if (msg.what == 0) {
								CmdGetRadioTags cmd = (CmdGetRadioTags) msg.obj;
								// The path is updated before initView, so the new adapter is built
								// with the reply's path.
								parentPath = cmd.response.parentPath;
								List<RadioTags> datas = cmd.response.data;
								initView(datas);
								if (firstLoad) {
									progressLayout.setVisibility(View.GONE);
								}
								firstLoad = false;
							}

							super.handleMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void requestTags(){
		// Needs the handler from createHandler, which is why onDisplay calls createHandler first.
		SongManager.getInstance().getRadioTagsList(this.context, parentPath, handler);
	}
	
	public void initView(List<RadioTags> datas){
		try {
			// An empty or null list returns here and leaves the previous list and left column as
			// they were; the handler still hides the progress layout afterwards.
			if(datas == null || datas.size()<1)return;
			
			// The right list always starts with the first group's tags, matching the first left
			// item, which gets the highlight below.
			final RadioTags radioTags = datas.get(0);
			adapter = new RadioListAdapter(context, radioTags.tag,radioTags.tag_type_name,parentPath);
			listView.setAdapter(adapter);
			
			categoryLayout.removeAllViews();
			firstItem = true;
			for (RadioTags radioTags2 : datas) {
				final RadioLeftItemView view = new RadioLeftItemView(this.context);
				view.setData(radioTags2);
				view.setTag(radioTags2);
				view.setOnClickListener(tagClickListener);
				// Items are appended to categoryLayout, which is cleared before the loop.
				categoryLayout.addView(view);
				if(firstItem){
					view.ivLongLine.setImageResource(R.color.iting_v2_title_color);
					view.tvLongLine.setTextColor(context.getResources().getColor(R.color.iting_v2_title_color));
					lineImage = view.ivLongLine;
					lineText = view.tvLongLine;
					firstItem = false;
				}
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private OnClickListener tagClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			final RadioLeftItemView view = (RadioLeftItemView)v;
			final RadioTags radioTags = (RadioTags)v.getTag();
			// A group with no tags hides the list and shows a toast; the adapter and the highlight
			// stay unchanged.
			if(radioTags == null || radioTags.tag == null || radioTags.tag.size() == 0){
				listView.setVisibility(View.INVISIBLE);
				AppUtils.showToast(context, "暂时没有资源");
			}else{
				// A new main-looper handler is created for each tap; its message runs 200 ms later
				// and only then swaps the data and moves the highlight.
				Handler handler = new Handler(Looper.getMainLooper()){
	
					@Override
					public void handleMessage(Message msg) {
						try{
							listView.setVisibility(View.VISIBLE);
							adapter.setData(radioTags.tag);
							setLeftCategorySrc(view);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				};
				handler.sendEmptyMessageDelayed(0, 200);
			}
			
		}
	};
	

	
	/**
	 * Always colours the tapped item. The previous item is reset and the tapped one recorded only
	 * when they differ, so tapping the highlighted item again only recolours it.
	 */
	private void setLeftCategorySrc(RadioLeftItemView view) {
		try {
			view.ivLongLine.setImageResource(R.color.iting_v2_title_color);
			view.tvLongLine.setTextColor(context.getResources().getColor(R.color.iting_v2_title_color));
			
			if(lineImage != null && lineText != null && lineImage != view.ivLongLine && lineText != view.tvLongLine){
				lineImage.setImageResource(R.color.scaleplate_short_default_line);
				lineText.setTextColor(context.getResources().getColor(R.color.scaleplate_default_text));
				
				lineImage = view.ivLongLine;
				lineText = view.tvLongLine;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	 
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		displayed = false;
	}


	@Override
	public void onDisplay() {
		
		if(!displayed){
			displayed = true;
			firstLoad = true;
			progressLayout.setVisibility(View.VISIBLE);
			createHandler();
			requestTags();
		}
	}
	
}
