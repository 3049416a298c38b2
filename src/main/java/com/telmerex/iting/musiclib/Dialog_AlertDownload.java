/*
 * An activity shown as a download dialog: three quality rows act as a single choice by showing
 * only the tapped row's check image, and the download button asks for confirmation before queueing
 * downloads. On confirm, each Ring in pendingRes becomes a DownloadInfo and all are handed to
 * DownloadManager in one batch, while other ResBase types are skipped. The chosen quality row only
 * changes which image is visible and is not read by the download path.
 */
package com.telmerex.iting.musiclib;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmerex.imusic.dialog.DialogManager;
import com.telmerex.imusic.model.DownloadInfo;
import com.telmerex.imusic.model.utils.DataConverter;
import com.telmerex.imusic.service.DownloadManager;
import com.telmerex.imusic.utils.AppUtils;
import com.telmerex.imusic.utils.NetUnits;
import com.telmerex.net.imusic.element.ResBase;
import com.telmerex.net.imusic.element.Ring;
import com.fenberen.xjiting.R;

import java.util.ArrayList;
import java.util.List;

public class Dialog_AlertDownload extends Activity {
 
	 RelativeLayout normalLayout;
	 RelativeLayout highLayout;
	 RelativeLayout caoHighLayout;
	 ImageView normalImage;
	 ImageView highImage;
	 ImageView caoHighImage;
	 Button downloadButton;
	 
	 /**
	  * One listener serves all four views and branches on the view id, so a new row needs both a
	  * case here and a setOnClickListener call in onCreate.
	  */
	 View.OnClickListener clickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relnormal:
				normalImage.setVisibility(View.VISIBLE);
				highImage.setVisibility(View.GONE);
				caoHighImage.setVisibility(View.GONE);
				break;
				
			case R.id.relhigh:
				normalImage.setVisibility(View.GONE);
				highImage.setVisibility(View.VISIBLE);
				caoHighImage.setVisibility(View.GONE);				
				break;
				
				
			case R.id.relcaohigh:
				normalImage.setVisibility(View.GONE);
				highImage.setVisibility(View.GONE);
				caoHighImage.setVisibility(View.VISIBLE);				
				break;								
			case R.id.btndown:
				downloadAllRing();
				break;									
			default:
				break;
			}
		}
	};
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.musiclibrary_ctrl_dialog_download);
		
		normalImage = (ImageView) this.findViewById(R.id.img_normalmusic);
		highImage = (ImageView) this.findViewById(R.id.img_highmusic);
		caoHighImage = (ImageView) this.findViewById(R.id.img_caohighmusic);
		
		normalLayout = (RelativeLayout) this.findViewById(R.id.relnormal);
		highLayout = (RelativeLayout) this.findViewById(R.id.relhigh);
		caoHighLayout = (RelativeLayout) this.findViewById(R.id.relcaohigh);
		downloadButton=(Button) this.findViewById(R.id.btndown);
		
		normalLayout.setOnClickListener(clickListener);
		highLayout.setOnClickListener(clickListener);
		caoHighLayout.setOnClickListener(clickListener);
		downloadButton.setOnClickListener(clickListener);		
	}
	
	/**
	 * Every key is reported as handled, so the default handling, including Back closing the
	 * activity, never runs.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;  
	} 
	
	private List<ResBase> pendingRes = new ArrayList<ResBase>();
	// 下载全部
	public void downloadAllRing() {
		if (NetUnits.checkNetworkState(this, 0)){ 
			DialogManager.showAlertDialog(this, "下载全部", "确定下载歌曲吗?", true, "确定", new DialogManager.IClickListener() {
				@Override
				public boolean click(Dialog dialog, View view) {
					List<DownloadInfo> downLoadInfoList = new ArrayList<DownloadInfo>();
					if (pendingRes != null && pendingRes.size() > 0) {
						for(ResBase ringInfo : pendingRes){
							if(ringInfo instanceof Ring){
								downLoadInfoList.add(DataConverter.ringToDownLoadInfo((Ring)ringInfo));
							}
						}
					}
					if(downLoadInfoList.size()>0){
						DownloadManager.getInstance().downloadAll(Dialog_AlertDownload.this, downLoadInfoList);
						AppUtils.showToastOK(Dialog_AlertDownload.this, "已将所有歌曲加入下载队列");
					}
					return true;
				}
			}, "取消", null);
		}
	}
}
