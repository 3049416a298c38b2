/*
 * Keeps one process-wide skin state: the Resources and package name of a loaded skin APK, or null
 * for the built-in look. init restores the saved path through load, which parses the archive on a
 * worker thread and then switches state, saves the path and notifies observers on the main thread.
 * getColor and getDrawable map an app resource id to its entry name and look up the same name in
 * the skin package, falling back to the app's own resource. restoreDefaultTheme clears the state
 * and path and notifies observers in the same way.
 */
package com.telmerex.imusic.skinmanager.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.telmerex.imusic.skinmanager.config.SkinConfig;
import com.telmerex.imusic.skinmanager.listener.ILoaderListener;
import com.telmerex.imusic.skinmanager.listener.ISkinUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤管理：从皮肤包（apk）加载资源，按资源名取皮肤包中的颜色和图片，取不到时用应用自己的资源。
 * 切换皮肤后通知已关联的界面。
 */
public class SkinManager {
	/**
	 * Created lazily on first getInstance and kept for the life of the process.
	 */
	private static SkinManager instance;

	/**
	 * Application context, null until init runs; load and the resource getters use it, so init
	 * must come first.
	 */
	private Context context;
	/** 皮肤包的资源，使用默认皮肤时为null */
	private Resources skinResources;
	private String skinPackageName;
	/**
	 * Screens to notify on a skin change; attach ignores a screen that is already registered.
	 */
	private List<ISkinUpdate> skinObservers = new ArrayList<ISkinUpdate>();
	/**
	 * Used to move load results from the worker thread onto the main thread, where all skin state
	 * changes are made.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static SkinManager getInstance() {
		if (instance == null) {
			instance = new SkinManager();
		}
		return instance;
	}

	/**
	 * 应用启动时调用，恢复上次使用的皮肤包
	 */
	public void init(Context context) {
		// Only the application context is kept, so the singleton never holds on to an activity.
		this.context = context.getApplicationContext();
		String skinPath = SkinConfig.getCustomSkinPath(this.context);
		if (skinPath != null) {
			// No callback here: a failure at startup only resets the saved path back to the
			// default skin.
			load(skinPath, null);
		}
	}

	public boolean isInit() {
		return context != null;
	}

	public void attach(ISkinUpdate observer) {
		if (!skinObservers.contains(observer)) {
			skinObservers.add(observer);
		}
	}

	public void detach(ISkinUpdate observer) {
		skinObservers.remove(observer);
	}

	private void notifySkinUpdate() {
		// A copy is iterated, so an observer may attach or detach inside onThemeUpdate without
		// disturbing the loop.
		for (ISkinUpdate observer : new ArrayList<ISkinUpdate>(skinObservers)) {
			observer.onThemeUpdate();
		}
	}

	public boolean isExternalSkin() {
		return skinResources != null;
	}

	/**
	 * 在后台读取皮肤包，成功后保存路径并通知界面；文件不存在或不是皮肤包时失败
	 */
	public void load(final String skinPath, final ILoaderListener callback) {
		if (callback != null) {
			callback.onStart();
		}
		// The archive is parsed off the main thread; onStart has already run on the caller's
		// thread by now.
		new Thread() {
			@Override
			public void run() {
				Resources resources = null;
				String packageName = null;
				if (new File(skinPath).isFile()) {
					PackageManager pm = context.getPackageManager();
					PackageInfo info = pm.getPackageArchiveInfo(skinPath, 0);
					if (info != null) {
						// The archive's own path is set as the source, so the Resources built next
						// read from the skin APK.
						info.applicationInfo.sourceDir = skinPath;
						info.applicationInfo.publicSourceDir = skinPath;
						try {
							resources = pm.getResourcesForApplication(info.applicationInfo);
							packageName = info.packageName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				final Resources loaded = resources;
				final String loadedPackage = packageName;
				// Results are applied on the main thread, so skinResources and skinPackageName
				// change on the same thread as getColor and getDrawable read them.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (loaded == null) {
							// 上次保存的皮肤包已不可用时回到默认皮肤
							if (skinResources == null) {
								// When a skin is already active, the saved path is left pointing
								// at that skin.
								SkinConfig.saveSkinPath(context, null);
							}
							if (callback != null) {
								callback.onFailed();
							}
							return;
						}
						skinResources = loaded;
						skinPackageName = loadedPackage;
						SkinConfig.saveSkinPath(context, skinPath);
						notifySkinUpdate();
						if (callback != null) {
							callback.onSuccess();
						}
					}
				});
			}
		}.start();
	}

	public void restoreDefaultTheme() {
		SkinConfig.saveSkinPath(context, null);
		skinResources = null;
		skinPackageName = null;
		notifySkinUpdate();
	}

	public int getColor(int resId) {
		int id = getSkinId(resId, "color");
		// Example: if resId is the app color named "title_bg" and the skin package has a color of
		// that name, its skin value is returned; otherwise the app's own "title_bg".
		return id == 0 ? context.getResources().getColor(resId) : skinResources.getColor(id);
	}

	public Drawable getDrawable(int resId) {
		int id = getSkinId(resId, "drawable");
		return id == 0 ? context.getResources().getDrawable(resId) : skinResources.getDrawable(id);
	}

	/**
	 * 皮肤包中同名资源的id，没有时为0
	 */
	private int getSkinId(int resId, String type) {
		if (skinResources == null) {
			return 0;
		}
		String name = context.getResources().getResourceEntryName(resId);
		// getIdentifier returns 0 when the skin package has no resource of this name and type,
		// which sends the caller to the app resource.
		return skinResources.getIdentifier(name, type, skinPackageName);
	}
}
