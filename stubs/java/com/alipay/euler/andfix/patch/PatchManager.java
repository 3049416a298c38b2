// Stand-in for AndFix's PatchManager: hot patching swaps methods natively on a device, which the
// stand-in cannot do; patches are only listed, never applied.
package com.alipay.euler.andfix.patch;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PatchManager {
	private static final String TAG = "PatchManager";
	private final List<String> mPatches = new ArrayList<String>();

	public PatchManager(Context context) {
	}

	public void init(String appVersion) {
	}

	public void loadPatch() {
		Log.d(TAG, "patches not applied: " + mPatches);
	}

	public void addPatch(String path) {
		mPatches.add(path);
	}

	public void removeAllPatch() {
		mPatches.clear();
	}
}
