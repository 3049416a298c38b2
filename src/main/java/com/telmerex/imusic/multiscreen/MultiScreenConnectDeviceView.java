/*
 * Inflates the connect-device layout into itself and routes setOnClickListener to the scan-QR-code
 * child, so a listener set on this view fires only for that child.
 */
package com.telmerex.imusic.multiscreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.fenberen.xjiting.R;

/**
 * 连接设备视图
 */
public class MultiScreenConnectDeviceView extends LinearLayout {

	private Context context = null;
	
	public MultiScreenConnectDeviceView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context) {
		this.context = context;
		inflate(this.context, R.layout.multi_screen_connect_device_view, this);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		this.findViewById(R.id.layout_scan_qrcode).setOnClickListener(l);
	} 

}
