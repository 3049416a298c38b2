/*
 * Process-wide entry point. onCreate stores the singleton, starts skins, loads the saved user, and
 * starts LockService if the lock-screen setting is on. It also sets up Fresco and the hot-patch
 * PatchManager on demand. It holds the in-progress WXPay, YiPay and trade number, set and read
 * through its accessors.
 */
package com.telmerex.imusic.controller;

import android.app.Application;
import android.content.Intent;

import com.alipay.euler.andfix.patch.PatchManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.telmerex.imusic.controller.app.ImagePipelineConfigFactory;
import com.telmerex.imusic.lockScreen.LockService;
import com.telmerex.imusic.service.SettingManager;
import com.telmerex.imusic.service.UserInfoManager;
import com.telmerex.imusic.skinmanager.loader.SkinManager;
import com.telmerex.pay.WXPay;
import com.telmerex.pay.YiPay;

/**
 * 应用：全局Context，启动时恢复皮肤和保存的用户，按设置开启锁屏服务；
 * 保存进行中的微信、翼支付及其订单号，供支付结果页取用。
 */
public class ImusicApplication extends Application {
	private static ImusicApplication instance;

	private PatchManager patchManager;
	/** 本次启动的来源，如 normal、wx_share_select */
	private String launchFor;
	private WXPay wxPay;
	private YiPay yiPay;
	private String outTradeNo;

	public static ImusicApplication getInstence() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first, so getInstence is already non-null for anything the managers below trigger.
		instance = this;
		SkinManager.getInstance().init(this);
		UserInfoManager.getInstance().getUserInfo(this);
		if (SettingManager.getInstance().getLockScreenCheck(this)) {
			startService(new Intent(this, LockService.class));
		}
	}

	/**
	 * 图片加载只初始化一次
	 */
	public void initFresco() {
		if (Fresco.getImagePipelineFactory() == null) {
			Fresco.initialize(this, ImagePipelineConfigFactory.getImagePipelineConfig(this));
		}
	}

	/**
	 * 热修复补丁管理，第一次取用时按当前版本初始化并加载已有的补丁
	 */
	public PatchManager getPatchManager() {
		if (patchManager == null) {
			patchManager = new PatchManager(this);
			// init with the current version name must come before loadPatch; both run only on the
			// first call.
			patchManager.init(SettingManager.getInstance().getAppVersionName(this));
			patchManager.loadPatch();
		}
		return patchManager;
	}

	public void setLaunchFor(String launchFor) {
		this.launchFor = launchFor;
	}

	public WXPay getWXPay() {
		return wxPay;
	}

	public void setWXPay(WXPay wxPay) {
		this.wxPay = wxPay;
	}

	public void setYiPay(YiPay yiPay) {
		this.yiPay = yiPay;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public void setOutTradeNo(String outTradeNo) {
		this.outTradeNo = outTradeNo;
	}
}
