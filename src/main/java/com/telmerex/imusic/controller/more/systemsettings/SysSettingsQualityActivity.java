/*
 * Lists the selectable sound bit rates for either online playback or downloads, and saves the one
 * the user taps. onCreate builds the list adapter and calls getSettings, which first reads the
 * current choices from SettingManager into q2g3g and q4gwifi. It then requests bit-rate configs
 * from the network. When the device is offline or the request fails, it rebuilds the list from the
 * JSON cached by QualitySettingsModel.Manager; each successful response overwrites that cache.
 * Subclasses pick the mode through qualityType(), and the adapter's click handler blocks VIP-only
 * rates for non-members and writes the chosen rate back.
 */
package com.telmerex.imusic.controller.more.systemsettings;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmerex.globalLibrary.gwidget.IconView;
import com.telmerex.imusic.controller.base.BaseActivity;
import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.SizeUtils;
import com.telmerex.net.NetConfig;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetUserListenDownloadBitConfig;
import com.telmerex.net.imusic.element.BitConfig;
import com.telmerex.net.imusic.element.UserInfo;
import com.telmerex.net.util.JSONUtil;
import com.telmerex.globalLibrary.util.NetworkUtil;
import com.fenberen.xjiting.R;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统设置/音质设置相关
 * 
 */
public abstract class SysSettingsQualityActivity extends BaseActivity {

	/** 标准 */
	public static final int Q_STANDARD = 0;
	/** 高品质 */
	public static final int Q_HIGH = 1;
	/** 超品质 */
	public static final int Q_SUPER = 2;
	/** 流畅 */
	public static final int Q_FLUENT = 3;

	/** 无损品质 */
	public static final int Q_LOSSLESS = 5;

	/**
	 * Values for qualityType(); every branch in this class compares against these two, so any
	 * other value leaves the list empty and saves nothing.
	 */
	protected static final int QUALITY_TYPE_ONLINE_PLAY = 1;
	protected static final int QUALITY_TYPE_DOWNLOAD = 2;

	/**
	 * Currently selected bit rate for the 2G/3G group (netType 0) and the 4G/Wi-Fi group (netType
	 * 1); getView checks a row when its bitRate equals the value for its netType.
	 */
	private int q2g3g = 0;
	private int q4gwifi = 0;

	private QualityAdapter adapter;

	protected SettingManager sm;

	private View loadingProgress;

	/**
	 * Holds the JSON list built from the last successful response and supplies it when the device
	 * is offline.
	 */
	private QualitySettingsModel.Manager qsmManager;
	
	protected void hideIconChecked(View v) {
		setIconCheckedVis(v, View.GONE);
	}

	protected void showIconChecked(View v) {
		setIconCheckedVis(v, View.VISIBLE);
	}

	/**
	 * Toggles the check mark inside a list row; callers pass the row view built by getView.
	 */
	protected void setIconCheckedVis(View v, int vis) {
		v.findViewById(R.id.icon_checked).setVisibility(vis);
	}

	/**
	 * Shows a one-button dialog with desc as its body, using the default VIP title and text when
	 * either argument is null; the button listener only returns true.
	 */
	protected void toOpenVip(String title, String desc) {

		TextView tv = new TextView(this);
		tv.setTextColor(SkinManager.getInstance().getColor(
				R.color.v6_deep_color));
		{
			if (title == null) {
				title = "爱听新疆VIP";
			}
		}
		{
			if (desc == null) {
				desc = "对不起，您还不是爱听新疆VIP用户。";
			}
		}
		tv.setText(desc);
		// 12dp converted to pixels for the device density.
		int padding = SizeUtils.getInstance(this).getDip2Int(12);
		tv.setPadding(padding, padding, padding, padding);
		DialogManager.showDialog(this, title, tv, "确定",
				new DialogManager.IClickListener() {
					@Override
					public boolean click(Dialog dialog, View which) {
						return true;
					}
				}, null, null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_settings_online_quality_n);

		// The adapter and the loading view must exist before getSettings runs, because both the
		// network callback and the offline path use them.
		adapter = new QualityAdapter(this);
		ListView listView = (ListView) findViewById(R.id.list_view_just);
		loadingProgress = findViewById(R.id.list_loading_progress);
		listView.setAdapter(adapter);

		// sm must be set before getSettings, which reads the saved rates from it.
		sm = SettingManager.getInstance();
		qsmManager = QualitySettingsModel.Manager.getInstance(this);
		getSettings();
	}

	/**
	 * Loads the saved selections before any rows arrive, so getView can mark the checked row as
	 * soon as items are added.
	 */
	protected void getSettings() {
		if (qualityType() == QUALITY_TYPE_DOWNLOAD) {
			q2g3g = sm.getDownloadMobSoundQuality(this);
			q4gwifi = sm.getDownloadSoundQuality(this);
		} else if (qualityType() == QUALITY_TYPE_ONLINE_PLAY) {
			q2g3g = sm.getMobListenSoundQuality(this);
			q4gwifi = sm.getWifiListenSoundQuality(this);
		}

		// Offline: hide the spinner at once and show the cached list.
		if(!NetworkUtil.isNetworkConnectivity(this)){
			loadingProgress.setVisibility(View.GONE);
			getSettingsFromLocal();
		}else{
			CmdGetUserListenDownloadBitConfig cmd = new CmdGetUserListenDownloadBitConfig();
			NetworkManager.getInstance().connector(this, cmd, new QuietHandler(this) {
				// Collects one JSON array per response key across the addBitConfigs calls; the
				// whole object becomes the new cache.
				private JSONObject jobj = new JSONObject();
				
				@Override
				protected void networkEnd(Object obj) {
					CmdGetUserListenDownloadBitConfig cmd = (CmdGetUserListenDownloadBitConfig) obj;
					// With notification off, the series of add calls leads to a single
					// notifyDataSetChanged at the end.
					adapter.setNotifyOnChange(false);
					if (qualityType() == QUALITY_TYPE_DOWNLOAD) {
		
						// Download rows carry netType 1 and no header, so they are checked
						// against, and saved to, the non-mobile download setting.
						addBitConfigs(cmd.response.downloadConfigWithALL, 1, false, "downloadConfigWithALL");
					} else if(qualityType() == QUALITY_TYPE_ONLINE_PLAY){
						// Online play gets two sections, mobile then Wi-Fi, and each starts with a
						// header row.
						addBitConfigs(cmd.response.listenConfig, 0, true, "listenConfig");
						addBitConfigs(cmd.response.listenConfigWithWifi, 1, true, "listenConfigWithWifi");
					}
					adapter.notifyDataSetChanged();
					
					// The cache is replaced with exactly the rows just shown, headers included, in
					// display order.
					QualitySettingsModel model = new QualitySettingsModel();
					model.setJsonStr(jobj.toString());
					qsmManager.updateJsonString(model);
					loadingProgress.setVisibility(View.GONE);
				}
		
				// Appends an optional header row, then only the entries with display == 1, to both
				// the adapter and a JSON array stored under key. Example: a header plus three
				// configs, one of them with display 0, gives three rows. The stored entries keep
				// itemType and netType, so getListFromJson restores them unchanged.
				private void addBitConfigs(List<BitConfig> list, int netType, boolean hasTitle, String key) {
					JSONArray jsonArray = new JSONArray();
					if (hasTitle) {
						BitConfigE bce = new BitConfigE();
						bce.itemType = 1;
						bce.netType = netType;
						JSONObject obj = bce.toJSON(null);
						jsonArray.put(obj);
						adapter.add(bce);
					}
					for (BitConfig c : list) {
						BitConfigE bce = new BitConfigE(c);
						bce.netType = netType;
						bce.itemType = 0;
						if(bce.display==1){
							adapter.add(bce);
							JSONObject obj = bce.toJSON(null);
							jsonArray.put(obj);
						}
					}
					try {
						jobj.put(key, jsonArray);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void networkError(Object objRequest, String originsCode,
						String errorCode) {
					// On failure, fall back to the list from the last successful response.
					getSettingsFromLocal();
					loadingProgress.setVisibility(View.GONE);
				}
			});
		}
	}
	
	/**
	 * Clears the adapter and rebuilds it from the cached JSON, using the same keys and order as
	 * the network path. A JSONException, for example from a missing key, stops the rebuild before
	 * notifyDataSetChanged.
	 */
	private void getSettingsFromLocal(){
		if(adapter!=null){
			adapter.clear();
			adapter.setNotifyOnChange(false);
			String str = qsmManager.getJsonString();
			JSONObject obj;
			try {
				obj = new JSONObject(str);
				if (qualityType() == QUALITY_TYPE_DOWNLOAD) {
					getListFromJson(obj, "downloadConfigWithALL");
				} else if(qualityType() == QUALITY_TYPE_ONLINE_PLAY){
					getListFromJson(obj, "listenConfig");
					getListFromJson(obj, "listenConfigWithWifi");
				}
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Throws if key is absent; each stored object gets its itemType and netType back through
	 * BitConfigE.fromJSON.
	 */
	private void getListFromJson(JSONObject obj, String key) throws JSONException{
		JSONArray jsonArray = obj.getJSONArray(key);
		int size = jsonArray.length();
		for (int i=0; i<size; i++) {
			BitConfigE bce = new BitConfigE();
			bce.fromJSON(jsonArray.getJSONObject(i));
			adapter.add(bce);
		}
	}
	
	protected abstract int qualityType();

	/**
	 * BitConfig with two list-only fields: netType picks the selection group (0 for 2G/3G, 1 for
	 * 4G/Wi-Fi), and itemType tells header rows (1) from selectable rows (0).
	 */
	class BitConfigE extends BitConfig{
		Integer netType;
		Integer itemType = 0;//1-title, 0-item
		
		public BitConfigE(){}
		
		public BitConfigE(BitConfig clone){
			copy(clone);
		}
		
		/**
		 * Header text for the row's group. When the manufacturer string contains "samsung"
		 * (case-sensitive), the Wi-Fi label reads WLAN instead.
		 */
		String getTitle(){
			boolean isSamsung = false;
			if(Build.MANUFACTURER.contains("samsung")){ 
				isSamsung = true;
			}
			return isSamsung ? (netType==0?"2G/3G网络下":"4G/WLAN网络下") : (netType==0?"2G/3G网络下":"4G/Wi-Fi网络下");
		}
		
		/**
		 * Adds the two list fields to the base serialization so cached rows round-trip through
		 * fromJSON, which defaults both to 0 when they are absent.
		 */
		@Override
		public JSONObject toJSON(JSONObject obj) {
			JSONObject json = super.toJSON(obj);
			try {
				json.put("itemType", itemType);
				json.put("netType", netType);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return json;
		}
		
		@Override
		public void fromJSON(JSONObject json) {
			super.fromJSON(json);
			itemType = JSONUtil.getInt(json, "itemType", 0);
			netType = JSONUtil.getInt(json, "netType", 0);
		}
	}

	/**
	 * Child views of a selectable row, stored in the row's view_tag so that a recycled row skips
	 * findViewById.
	 */
	class ViewHolders {
		WeakReference<TextView> title;
		WeakReference<TextView> desc;
		WeakReference<IconView> checked;

		ViewHolders(View v) {
			title = new WeakReference<TextView>((TextView) v
					.findViewById(R.id.quality_title));
			desc = new WeakReference<TextView>((TextView) v
					.findViewById(R.id.quality_desc));
			checked = new WeakReference<IconView>((IconView) v
					.findViewById(R.id.icon_checked));
		}
	}

	/**
	 * Holder for a header row's single text view, stored the same way under view_tag.
	 */
	class ViewHolderTitle {
		WeakReference<TextView> itemTitle;
		
		ViewHolderTitle(View v) {
			itemTitle = new WeakReference<TextView>((TextView) v
					.findViewById(R.id.quality_item_title));
		}
	}
	
	/**
	 * Serves both row kinds from one list of BitConfigE, and is itself the click listener for
	 * every selectable row.
	 */
	class QualityAdapter extends ArrayAdapter<BitConfigE> implements
			View.OnClickListener {
		public QualityAdapter(Context context) {
			// Resource 0 is passed because getView inflates its own layouts.
			super(context, 0);
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolders vh = null;
			ViewHolderTitle vht = null;
			BitConfigE bitConfig = getItem(position);
			View v = null;
			if(bitConfig.itemType == 1){
				if(convertView==null){
					v = initVht();
					vht = (ViewHolderTitle) v.getTag(R.id.view_tag);
				}else{
					Object obj = convertView.getTag(R.id.view_tag);
					if(obj==null){
						v = initVht();
						vht = (ViewHolderTitle) v.getTag(R.id.view_tag);
					}
					if(obj instanceof ViewHolderTitle){
						vht = (ViewHolderTitle) obj;
						v = convertView;
					}else{
						v = initVht();
						vht = (ViewHolderTitle) v.getTag(R.id.view_tag);
					}
				}
				
				vht.itemTitle.get().setText(bitConfig.getTitle());
			}else{
				if(convertView==null){
					v = initVh();
					vh = (ViewHolders) v.getTag(R.id.view_tag);
				}else{
					Object obj = convertView.getTag(R.id.view_tag);
					if(obj==null){
						v = initVh();
						vh = (ViewHolders) v.getTag(R.id.view_tag);
					}
					if(obj instanceof ViewHolders){
						vh = (ViewHolders) obj;
						v = convertView;
					}else{
						v = initVh();
						vh = (ViewHolders) v.getTag(R.id.view_tag);
					}
				}
				
				// The position tag lets onClick look up the item for the tapped row.
				v.setTag(R.id.position_tag, position);
				//品质会员专享标记
				if(bitConfig.isVIPSpecial()){
					Drawable v6_home_vip = getResources().getDrawable(R.drawable.home_vip01);
					v6_home_vip.setBounds(0, 0, v6_home_vip.getMinimumWidth(), v6_home_vip.getMinimumHeight());
					vh.title.get().setCompoundDrawables(null, null, v6_home_vip, null);
				} else {
					vh.title.get().setCompoundDrawables(null, null, null, null);
				}
				vh.title.get().setText(bitConfig.getDisplayBitRateName());
				vh.desc.get().setText(bitConfig.bitRateDesc);
				// Example: a netType 1 row whose bitRate equals q4gwifi is checked, while a
				// netType 0 row with the same bitRate is checked only if q2g3g matches it too.
				if ((bitConfig.netType == 1 && q4gwifi == bitConfig.bitRate)
						|| (bitConfig.netType == 0 && q2g3g == bitConfig.bitRate)) {
					showIconChecked(v);
				} else {
					hideIconChecked(v);
				}
				
				// Only selectable rows get the listener; header rows are never given one.
				v.setOnClickListener(this);
			}
			
			

			return v;
		}

		@SuppressLint("InflateParams")
		private View initVh() {
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.more_settings_online_quality_item, null);
			v.setTag(R.id.view_tag, new ViewHolders(v));
			return v;
		}
		
		@SuppressLint("InflateParams")
		private View initVht() {
			View v = LayoutInflater.from(getContext()).inflate(
					R.layout.more_settings_online_quality_item_title, null);
			v.setTag(R.id.view_tag, new ViewHolderTitle(v));
			return v;
		}

		/**
		 * Needs network access first; a blocked VIP rate returns early, and otherwise the rate
		 * goes to the field and SettingManager entry that match the screen type and netType.
		 */
		@Override
		public void onClick(View v) {
			try{
				if(!NetworkUtil.isNetworkConnectivity(getContext())){
					AppUtils.showToast(getContext(), "无法访问网络，不能操作");
					return;
				}
				UserInfo userInfo = UserInfoManager.getInstance().getUserInfo(); 
				if (v.getTag(R.id.position_tag) != null) {	
					BitConfigE bitConfig;
					bitConfig = getItem((Integer) v.getTag(R.id.position_tag));
					if(bitConfig == null){
						
						return;
					}
					// 购买vip
					if(bitConfig.needSubscribe == 1 || bitConfig.isVIPSpecial()) {
						// The rate is allowed when the itingVip config equals 1 or the member type
						// is 1 or 2; any other case shows the VIP dialog and stops.
						int valid = NetConfig.getIntConfig("itingVip", 0);
						int type = UserInfoManager.getInstance().getMemberType();
						if(valid!=1&&type!=2 && type!=1){
							boolean isLogin = userInfo != null && (userInfo.loginAccountId > 0 ||
									(!TextUtils.isEmpty(userInfo.mobile) && userInfo.mobileSource == 0));
							if (isLogin) {
								if(bitConfig.dialog!=null)
									toOpenVip(null, null);
								else
									toOpenVip(null, null);
							} else {
								toOpenVip(null, null);
							}
							return;
						}
					}
					
					if(qualityType() == QUALITY_TYPE_DOWNLOAD){
						if(bitConfig.netType == 0) {
							q2g3g = bitConfig.bitRate;
							sm.setDownloadModSoundQuality(getContext(),bitConfig.bitRate);
						}else{
							sm.setDownloadSoundQuality(getContext(),bitConfig.bitRate);
							q4gwifi = bitConfig.bitRate;
						}
					}else if(qualityType() == QUALITY_TYPE_ONLINE_PLAY){
						if(bitConfig.netType == 0) {
							q2g3g = bitConfig.bitRate;
							sm.setMobListenSoundQuality(getContext(),bitConfig.bitRate);
						}else{
							q4gwifi = bitConfig.bitRate;
							sm.setWifiListenSoundQuality(getContext(),bitConfig.bitRate);
						}
					}
					// Redraws so that getView checks each row against the updated q2g3g and
					// q4gwifi and the mark moves to the tapped row.
					notifyDataSetChanged();
				}
				
			}catch(NullPointerException e){
				e.printStackTrace();
			}catch(Exception e){
				e.printStackTrace();
			}
		}

	}

}
