/*
 * Shows a paged list of radio stations inside a pager page, loading each page through
 * CommonRequest.getRadios and marking the station that is playing. getData starts a load, guarded
 * by the loading flag. For type 2 a background thread first looks up the province with an IP
 * location request and the province list, and then every request is posted to the handler, which
 * builds the parameters and appends results to items. items is shared with the adapter and ends
 * with a String placeholder while more pages may exist; scrolling to that placeholder calls
 * getData again. A player status listener, added in the constructor and removed on detach,
 * refreshes the rows when playback changes.
 */
package com.telmerex.iting.musiclib.radio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telmerex.imusic.controller.IMusicMainActivity;
import com.telmerex.imusic.view.GifView;
import com.fenberen.xjiting.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.provinces.Province;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class RadioView extends FrameLayout implements IMusicMainActivity.IPagerDisplay{
	/**
	 * Set only by the two-argument constructor; the inflaters and the catalog click handler use
	 * it.
	 */
	Context context;
	/**
	 * Rows shown by the adapter, which holds this same list object: Radio entries followed, while
	 * more pages may exist, by one String placeholder that renders as a progress row.
	 */
	private ArrayList<Object> items = new ArrayList<Object>();
	private ListAdapter adapter;
	/**
	 * Only the loaded Radio objects, without the placeholder; it is handed to RadioManager.playFm
	 * as the station list when a row is tapped.
	 */
	private List<Radio> radios = new ArrayList<Radio>();
	TextView categoryView;
	private XmPlayerManager playerManager;
	private int radioType;
	private static final String TAG = RadioView.class.getSimpleName();
	private DisplayMetrics displayMetrics = null;

	/**
	 * True from getData until a getRadios callback arrives, so scrolling can't start overlapping
	 * requests.
	 */
	private boolean loading = false;
	/**
	 * Next page to request; it advances only when a page arrives with a non-null station list.
	 */
	private int page = 1;
	private long provinceId = -1;
	private boolean useProvince = false;

	/**
	 * Only calls super: a view built this way inflates nothing and loads no data, because that
	 * work is done in the two-argument constructor.
	 */
	public RadioView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadioView(Context context,int type) {
		this(context, null);
		// These fields are set before setupViews and getData because both read context and
		// radioType, and the adapter's getView reads playerManager.
		this.context=context;
		radioType=type;
		displayMetrics = context.getResources().getDisplayMetrics();
		playerManager = XmPlayerManager.getInstance(context);
		playerManager.addPlayerStatusListener(playerStatusListener);
		setupViews();
		getData();
	}

	private void setupViews(){
		LayoutInflater.from(context).inflate(R.layout.radio_catalog_fm, this);

		if(radioType==1){
			categoryView=(TextView) findViewById(R.id.bt_category_fm);
			findViewById(R.id.catalog).setVisibility(View.VISIBLE);
			findViewById(R.id.catalog).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The transition call below casts context to Activity, so this view must be
					// created with an Activity context.
					Intent intent = new Intent(context, FmCategoryActivity.class);
					intent.putExtra("tagName", provinceId);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.bottom_to_top_anim, R.anim.alpha_one_to_half_anim);
				}
			});
		}
		// Seed placeholder: it shows a progress row while page one loads and is dropped by the
		// first successful response.
		items.add(new String());
		adapter = new ListAdapter(items);
		ListView listView=(ListView)findViewById(R.id.listview);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i1, int i2) {
				try{
					// Fires when the last or second-to-last item is visible. The loading flag keeps
					// the lone seed placeholder from starting a second load while page one is
					// requested; after a failed first page it loads again.
					if((i+i1==i2-1||i+i1==i2)&&!loading){
						// Loads only when the last row is the placeholder, which is present only
						// after a page of at least 20 stations, so a shorter page ends paging.
						if(items.get(i2-1) instanceof String){
							getData();
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Created with no Looper argument, so it runs on the thread that built the view; loadProvince
	 * posts here from its background thread so that the request is issued from this thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Map<String, String> params = new HashMap<String, String>();
			// province_code is sent with every request: the field's initial value for most types,
			// or whatever loadProvince matched for type 2, unless useProvince replaces both values
			// below.
			params.put("radio_type", radioType+"");
			params.put("province_code", provinceCode);
			params.put("page", page+"");
			if(useProvince){
				params.put("radio_type", "2");
				params.put("province_code", provinceId+"");
			}
			CommonRequest.getRadios(params, new IDataCallBack<RadioList>() {
				@Override
				public void onSuccess(RadioList radioList) {
					try {
						// Cleared first so that an exception later in this block still leaves
						// paging able to retry.
						loading = false;
						if(items!=null&&items.size()>0){
							// Drops the trailing placeholder before appending; it is added back
							// below only for a full page.
							items.remove(items.size()-1);
						}
						if(radioList!=null&& radioList.getRadios()!=null){
							items.addAll(radioList.getRadios());
							radios.addAll(radioList.getRadios());
							page++;
							// A page of 20 or more means more may remain: 20 stations keep the
							// placeholder, so the next scroll requests the next page, while 13
							// stations leave none and loading stops.
							if(radioList.getRadios().size()>=20){
								items.add(new String());
							}
							adapter.notifyDataSetChanged();
						}
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int i, String s) {
					// Only the flag resets; the placeholder stays, so scrolling back to it retries
					// the same page.
					loading = false;
				}
			});
		}
	};

	/**
	 * Starts one load at a time; the flag is cleared only in the getRadios callbacks.
	 */
	private void getData(){
		try{
			if(!loading){
				loading = true;
				if(radioType == 2){
					// Type 2 first needs getProvince's blocking HTTP call, so it runs off the
					// calling thread; other types go straight to the handler.
					new Thread(new Runnable() {
						@Override
						public void run() {
							loadProvince();
						}
					}).start();
				}else{
					handler.sendEmptyMessage(0);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onDisplay() {
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Unregisters the listener added in the constructor so the player manager no longer refers
		// to this view.
		if(playerManager != null){
			playerManager.removePlayerStatusListener(playerStatusListener);
		}
	}

	/**
	 * Only the prepared, switch and pause events refresh the list; rebinding the rows re-checks
	 * which row shows the playing icon.
	 */
	private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
		@Override
		public void onSoundPrepared() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onSoundSwitch(PlayableModel preModel, PlayableModel curModel) {

			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onBufferingStart() {

		}

		@Override
		public void onBufferingStop() {

		}

		@Override
		public void onBufferProgress(int position) {

		}

		@Override
		public void onPlayProgress(int currPos, int duration) {

		}

		@Override
		public boolean onError(XmPlayerException exception) {
			return false;
		}

		@Override
		public void onPlayStart() {

		}

		@Override
		public void onPlayPause() {
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onPlayStop() {

		}

		@Override
		public void onSoundPlayComplete() {

		}
	};

	/**
	 * Province code sent with requests; loadProvince replaces it when the looked-up name matches a
	 * province in the list.
	 */
	String provinceCode="440000";
	private void loadProvince() {

		// Blocking network call; this method runs on the thread started by getData.
		String provinceStr = getProvince();
		if(provinceStr != null){
			CommonRequest.getProvinces(new HashMap<String, String>(), new IDataCallBack<ProvinceList>() {
				@Override
				public void onSuccess(ProvinceList provinceList) {
					try{
						if(provinceList!=null&&provinceList.getProvinceList()!=null){
							for(Province province:provinceList.getProvinceList()){
								// Substring match: the first province whose name contains the
								// looked-up text wins.
								if(province.getProvinceName().contains(provinceStr)){
									provinceCode=province.getProvinceCode()+"";
									break;
								}
							}
						}
						// Sent on success and on error alike, so the radio request goes ahead
						// either way, keeping the default code when nothing matched.
						handler.sendEmptyMessage(0);
					}catch (Exception e){
						e.printStackTrace();
					}
				}

				@Override
				public void onError(int i, String s) {
					try{
						handler.sendEmptyMessage(0);
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}else{
			if(handler != null){
				handler.sendEmptyMessage(0);
			}
		}
	}

	/**
	 * Returns the province text from an IP location lookup, or null on a non-200 reply, a non-"0"
	 * status field or any exception.
	 */
	private String getProvince() {
		String provinceStr = null;
		HttpPost request = null;
		HttpResponse httpResponse = null;
		request = new HttpPost("http://api.map.baidu.com/location/ip?ak=YOUR_BAIDU_AK&coor=bd09ll");
		request.addHeader("Content-Type","application/x-www-form-urlencoded");
		try {
			httpResponse = new DefaultHttpClient().execute(request);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getString("status").equals("0")){
					// the province is the second "|"-separated part of the address
					String addressStr = jsonObject.getString("address");
					// For "aa|bb|cc" the first | is at 2, so firstlineAt is 3; the rest, "bb|cc",
					// has | at 2, so secondlineAt is 5 and substring(3,5) is "bb". With no second
					// |, indexOf gives -1, the end falls before the start, substring throws and
					// null is returned.
					int firstlineAt = addressStr.indexOf("|")+1;
					int secondlineAt = firstlineAt+addressStr.substring(addressStr.indexOf("|")+1).indexOf("|");
					provinceStr = addressStr.substring(firstlineAt,secondlineAt);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return provinceStr;
	}

	/**
	 * Adapter over the list it is given, not a copy, so RadioView's changes to items appear after
	 * notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter{

		private List<Object> items;

		public ListAdapter(List<Object> items){
			this.items = items;
		}

		public void setData(List<Object> items){
			this.items = items;
			notifyDataSetChanged();
		}

		public int getCount() {
			return items == null ? 0 : items.size();
		}

		public Object getItem(int position) {
			return items == null ? null : items.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder{
			TextView nameText;
			TextView listenText;
			SimpleDraweeView coverImage;
			private GifView playingIcon;
		}

		/**
		 * Tags the row with its holder; this is the only tag set here, and getView uses it to tell
		 * reusable radio rows from progress rows.
		 */
		private ViewHolder createViewHolder(View convertView){
			ViewHolder holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.txtfm);
			holder.listenText = (TextView) convertView.findViewById(R.id.fm_listen);
			holder.coverImage = (SimpleDraweeView) convertView.findViewById(R.id.fm_img);
			holder.playingIcon = (GifView)convertView.findViewById(R.id.music_playingicon);
			convertView.setTag(holder);
			return holder;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			final Object data = getItem(position);
			// Placeholder row: a fresh progress view each time, with no tag, so it is never reused
			// as a radio row.
			if(data instanceof String){
				convertView = View.inflate(getContext(), R.layout.song_comment_item_progress, null);
			}else{
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(
							R.layout.radio_item, null);
					holder = createViewHolder(convertView);
				} else {
					Object tag = convertView.getTag();
					// A recycled progress row has no holder tag, so a radio row is inflated
					// instead of reusing it.
					if(tag == null){
						convertView = LayoutInflater.from(context).inflate(
								R.layout.radio_item, null);
						holder = createViewHolder(convertView);
					}else{
						holder = (ViewHolder) tag;
					}
				}

				final Radio radio = (Radio) data;

				if (radio != null) {

					if (!TextUtils.isEmpty(radio.getRadioName())) {
						holder.nameText.setText(radio.getRadioName());
					}

					int listenCounts = radio.getRadioPlayCount();
					// Above 10000 plays the count is shown in whole units of 万, truncated: 123456
					// becomes 12万, while exactly 10000 shows as 10000.
					if(listenCounts > 10000){
						int wan = listenCounts/10000;
						holder.listenText.setText(wan+"万");
					}else{
						holder.listenText.setText(listenCounts + "");
					}

					if (!TextUtils.isEmpty(radio.getCoverUrlSmall())) {
						holder.coverImage.setImageURI(Uri.parse(radio.getCoverUrlSmall()));
					}

					// The icon shows only on the row equal to the player's current sound and only
					// while it plays; the status listener refreshes the rows when this changes.
					PlayableModel curSound = playerManager.getCurrSound();
					if(curSound != null && radio.equals(curSound) && playerManager.isPlaying()){
						holder.playingIcon.setMovieResource(R.drawable.playing_red_gif);
						holder.playingIcon.setVisibility(View.VISIBLE);
					}else{
						holder.playingIcon.setVisibility(View.GONE);
					}
					convertView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Plays this station with the whole loaded list, not just the visible
							// rows.
							RadioManager.getInstance(context).playFm(playerManager, radio, radios);
						}
					});
				}
			}
			return convertView;
		}
	}
}
