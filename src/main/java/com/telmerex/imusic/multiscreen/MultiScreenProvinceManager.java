/*
 * A lazily created singleton holds SharedPreferences from the application context, along with the
 * listener list. getProvince reads the stored value on each call instead of keeping a copy.
 * setProvince turns null into "", skips unchanged values, saves with commit and then notifies a
 * copy of the listener list.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the province of the bound set-top box, which decides the content that can be pushed to
 * it. It is stored, so a box bound before is not asked again, and listeners hear of each change.
 */
public class MultiScreenProvinceManager {
	private static final String PREFERENCE_NAME = "imusic";
	private static final String KEY_PROVINCE = "multiscreenprovince";
	private static MultiScreenProvinceManager instance;
	private SharedPreferences preferences;
	private List<OnProvinceChangeListener> listeners = new ArrayList<OnProvinceChangeListener>();

	public interface OnProvinceChangeListener {
		void provinceChange(String province);
	}

	private MultiScreenProvinceManager(Context context) {
		// The application context keeps the singleton from holding on to the first caller's
		// activity.
		preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized MultiScreenProvinceManager getInstance(Context context) {
		if (instance == null) {
			instance = new MultiScreenProvinceManager(context);
		}
		return instance;
	}

	/**
	 * "" when no box is bound.
	 */
	public String getProvince() {
		return preferences.getString(KEY_PROVINCE, "");
	}

	/**
	 * Listeners are told only when the province really changes.
	 */
	public void setProvince(String province) {
		if (province == null) {
			// null and "" are the same unbound state, so clearing twice notifies only once.
			province = "";
		}
		if (TextUtils.equals(province, getProvince())) {
			return;
		}
		// The value is saved before listeners run, so a listener calling getProvince already sees
		// the new one.
		preferences.edit().putString(KEY_PROVINCE, province).commit();
		// Iterating a copy lets a listener add or remove listeners during the call without a
		// ConcurrentModificationException.
		for (OnProvinceChangeListener listener : new ArrayList<OnProvinceChangeListener>(listeners)) {
			listener.provinceChange(province);
		}
	}

	public void addOnProvinceChangeListener(OnProvinceChangeListener listener) {
		// Duplicates are skipped, so each listener is called once per change.
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeOnProvinceChangeListener(OnProvinceChangeListener listener) {
		listeners.remove(listener);
	}
}
