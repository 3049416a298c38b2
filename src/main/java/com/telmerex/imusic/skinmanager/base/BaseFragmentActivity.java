/*
 * Base activity for screens that follow skin changes: each instance registers with SkinManager
 * right after creation and unregisters before destruction, so SkinManager never calls back a
 * destroyed activity.
 */
package com.telmerex.imusic.skinmanager.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telmerex.imusic.skinmanager.listener.ISkinUpdate;
import com.telmerex.imusic.skinmanager.loader.SkinManager;

/**
 * 随皮肤切换更新的界面：创建时关联皮肤管理，销毁时解除。子类在onThemeUpdate中重新取颜色和图片。
 */
public class BaseFragmentActivity extends FragmentActivity implements ISkinUpdate {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkinManager.getInstance().attach(this);
	}

	@Override
	protected void onDestroy() {
		SkinManager.getInstance().detach(this);
		super.onDestroy();
	}

	@Override
	public void onThemeUpdate() {
	}
}
