// Stand-in for the Ximalaya SDK's CommonRequest: answers the content calls (categories, tags,
// albums, tracks, radios, provinces, album and radio search) from its own data file
// ximalaya_data.json beside it, paged by "page" and the default page size, on the main thread.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SearchAlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.live.provinces.ProvinceList;
import com.ximalaya.ting.android.opensdk.model.live.radio.RadioList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonRequest {
	/** onError code for a call the data cannot answer, such as one that lacks a parameter. */
	private static final int ERROR_BAD_REQUEST = 1;
	private static CommonRequest sInstance;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Gson mGson = new Gson();
	private JSONObject mData;
	private Context mContext;
	private String mAppKey = "";
	private int mDefaultPagesize = 20;

	public static synchronized CommonRequest getInstanse() {
		if (sInstance == null) {
			sInstance = new CommonRequest();
		}
		return sInstance;
	}

	public void init(Context context, String appKey) {
		mContext = context.getApplicationContext();
		mAppKey = appKey;
	}

	public void setHttpConfig(Config config) {
		BaseCall.applyConfig(config);
	}

	public void setDefaultPagesize(int pagesize) {
		mDefaultPagesize = pagesize;
	}

	public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
		getInstanse().answer("categories", params, CategoryList.class, callBack);
	}

	public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
		getInstanse().answer("tags", params, TagList.class, callBack);
	}

	public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
		getInstanse().answer("albums", params, AlbumList.class, callBack);
	}

	public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
		getInstanse().answer("tracks", params, TrackList.class, callBack);
	}

	public static void getRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
		getInstanse().answer("radios", params, RadioList.class, callBack);
	}

	public static void getSearchedRadios(Map<String, String> params, IDataCallBack<RadioList> callBack) {
		getInstanse().answer("searched_radios", params, RadioList.class, callBack);
	}

	public static void getSearchedAlbums(Map<String, String> params, IDataCallBack<SearchAlbumList> callBack) {
		getInstanse().answer("searched_albums", params, SearchAlbumList.class, callBack);
	}

	public static void getProvinces(Map<String, String> params, IDataCallBack<ProvinceList> callBack) {
		getInstanse().answer("provinces", params, ProvinceList.class, callBack);
	}

	/** Reads the error_no and error_desc of an open-platform error reply; null when it has none. */
	public DataErrorCategory parseResponseHandler(BaseResponse response) {
		try {
			JSONObject json = new JSONObject(response.getResponseBodyToString());
			return new DataErrorCategory(json.optInt("error_no"), json.optString("error_desc"));
		} catch (Exception e) {
			return null;
		}
	}

	/** The parameters every signed request carries, with the one-time password while it is valid. */
	public Map<String, String> assembleCommonParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app_key", mAppKey);
		params.put("client_os_type", "2");
		if (mContext != null) {
			params.put("pack_id", mContext.getPackageName());
		}
		String otp = OtpManager.getInstanse().getOtp();
		if (otp != null) {
			params.put("otp", otp);
		}
		return params;
	}

	public static Map<String, String> CommonParams(Map<String, String> params) {
		Map<String, String> all = new HashMap<String, String>(params);
		all.putAll(getInstanse().assembleCommonParams());
		return all;
	}

	/** init is given no secret, so requests are signed with an empty one. */
	public String getAppsecret() {
		return "";
	}

	private <T> void answer(String what, Map<String, String> params, Class<T> type, final IDataCallBack<T> callBack) {
		try {
			final T result = mGson.fromJson(query(what, params).toString(), type);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(result);
				}
			});
		} catch (final Exception e) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callBack.onError(ERROR_BAD_REQUEST, e.getMessage());
				}
			});
		}
	}

	private JSONObject query(String what, Map<String, String> params) throws Exception {
		JSONArray categories = data().getJSONArray("categories");
		JSONArray found = new JSONArray();
		if ("categories".equals(what)) {
			return new JSONObject().put("categories", categories);
		} else if ("tags".equals(what)) {
			JSONObject category = find(categories, "id", required(params, "category_id"));
			JSONArray tags = category == null ? new JSONArray() : category.getJSONArray("tags");
			for (int i = 0; i < tags.length(); i++) {
				found.put(new JSONObject().put("tag_name", tags.getString(i)));
			}
			return new JSONObject().put("tags", found);
		} else if ("albums".equals(what)) {
			JSONObject category = find(categories, "id", required(params, "category_id"));
			String tagName = params.get("tag_name");
			JSONArray albums = category == null ? new JSONArray() : category.getJSONArray("albums");
			for (int i = 0; i < albums.length(); i++) {
				JSONObject album = albums.getJSONObject(i);
				if (tagName == null || Arrays.asList(album.getString("album_tags").split(",")).contains(tagName)) {
					found.put(album);
				}
			}
			return new JSONObject().put("albums", page(found, params));
		} else if ("tracks".equals(what)) {
			String albumId = required(params, "album_id");
			for (int i = 0; i < categories.length(); i++) {
				JSONObject album = find(categories.getJSONObject(i).getJSONArray("albums"), "id", albumId);
				if (album != null) {
					JSONArray tracks = album.getJSONArray("tracks");
					boolean descending = "desc".equals(params.get("sort"));
					for (int j = 0; j < tracks.length(); j++) {
						found.put(tracks.get(descending ? tracks.length() - 1 - j : j));
					}
				}
			}
			return new JSONObject().put("tracks", page(found, params));
		} else if ("radios".equals(what)) {
			// type 1 national, 2 provincial (of province_code), 3 internet stations
			String radioType = required(params, "radio_type");
			JSONArray radios = data().getJSONArray("radios");
			for (int i = 0; i < radios.length(); i++) {
				JSONObject radio = radios.getJSONObject(i);
				if (radio.getString("radio_type").equals(radioType)
						&& (!"2".equals(radioType) || radio.getString("province_code").equals(required(params, "province_code")))) {
					found.put(radio);
				}
			}
			return new JSONObject().put("radios", page(found, params));
		} else if ("searched_albums".equals(what)) {
			String keyword = required(params, "q");
			for (int i = 0; i < categories.length(); i++) {
				JSONArray albums = categories.getJSONObject(i).getJSONArray("albums");
				for (int j = 0; j < albums.length(); j++) {
					if (albums.getJSONObject(j).getString("album_title").contains(keyword)) {
						found.put(albums.getJSONObject(j));
					}
				}
			}
			return new JSONObject().put("albums", page(found, params));
		} else if ("searched_radios".equals(what)) {
			String keyword = required(params, "q");
			JSONArray radios = data().getJSONArray("radios");
			for (int i = 0; i < radios.length(); i++) {
				if (radios.getJSONObject(i).getString("radio_name").contains(keyword)) {
					found.put(radios.getJSONObject(i));
				}
			}
			return new JSONObject().put("radios", page(found, params));
		}
		return new JSONObject().put("provinces", data().getJSONArray("provinces"));
	}

	private static String required(Map<String, String> params, String name) {
		String value = params.get(name);
		if (value == null) {
			throw new IllegalArgumentException("缺少参数 " + name);
		}
		return value;
	}

	private static JSONObject find(JSONArray items, String key, String value) throws Exception {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString(key).equals(value)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	/** Page "page" (from 1) of the default page size. */
	private JSONArray page(JSONArray items, Map<String, String> params) throws Exception {
		// Only "page" and the default page size decide the page, and a "count" parameter is
		// ignored, whereas the Ximalaya open platform takes "count" as the page size.
		int page = params.get("page") == null ? 1 : Integer.parseInt(params.get("page"));
		JSONArray result = new JSONArray();
		for (int i = (page - 1) * mDefaultPagesize; i < Math.min(items.length(), page * mDefaultPagesize); i++) {
			result.put(items.get(i));
		}
		return result;
	}

	private synchronized JSONObject data() throws Exception {
		if (mData == null) {
			InputStream in = CommonRequest.class.getResourceAsStream("ximalaya_data.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			in.close();
			mData = new JSONObject(out.toString("UTF-8"));
		}
		return mData;
	}
}
