/*
 * Runs the ring-tone DIY service requests against the server, each static method starting its own
 * Thread that sends one command through NetworkManager and reports back by posting an integer
 * what-code and a payload to the caller's Handler. CrDIYIsOpenforUpload and CrDIYIsOpen first
 * query whether the services are open. When both report open (and, for CrDIYIsOpen, status is
 * true), they chain to CrDIYIsOpenforSet or CrDiyConfig on a further thread with the same Handler.
 * The caller therefore receives the codes of whichever stage ended the chain. Because codes such
 * as 2 can come from either stage, a caller reads them by the entry method it called.
 */
package com.telmerex.imusic.controller.diy.crdiy_0.util;

import android.content.Context;
import android.os.Handler;

import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdCrDiyConfig;
import com.telmerex.net.imusic.CmdCrDiyIsOpen;
import com.telmerex.net.imusic.CmdCrDiyOpenOk;
import com.telmerex.net.imusic.CmdCrDiyQuickOpen;
import com.telmerex.net.imusic.CmdCrDiyUploadAndConfig;

import java.util.HashMap;
import java.util.Map;

public class DIYSetManager {
    private Context context;
	
	/**
	 * 上传文件且配置彩铃
	 * 
	 * @param md5
	 * @param ringName
	 * @param startPos
	 * @param fileSize
	 * @param uploadFile
	 * @param uploadFilePath
	 * @param handler
	 */
	public static void CrDIYIsOpenforSet(final Context context,final String md5,final String ringName,
			final int startPos,final int fileSize,final String uploadFile,final String uploadFilePath,final Handler handler){
		// The request runs on a new thread so the network call does not block the caller. Results
		// come back only through handler messages, which Android delivers on the thread that owns
		// the handler's Looper.
		new Thread(){
			public void run() {
				// All six request fields are copied from the parameters before connector is
				// called, since the command is sent with whatever its request holds at that
				// moment.
				CmdCrDiyUploadAndConfig imusicConfig = new CmdCrDiyUploadAndConfig();
				imusicConfig.request.md5 = md5;
				imusicConfig.request.ringName = ringName;
				imusicConfig.request.startPos = startPos;
				imusicConfig.request.fileSize = fileSize;
				imusicConfig.request.uploadFile = uploadFile;
				imusicConfig.request.uploadFilePath = uploadFilePath;
				NetworkManager.getInstance().connector(context, imusicConfig,new QuietHandler(context){

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdCrDiyUploadAndConfig) {							
							CmdCrDiyUploadAndConfig response = (CmdCrDiyUploadAndConfig) resultObj;
							System.out.println("---------------uploadStatus=="+response.response.uploadStatus);
							System.out.println("---------------configStatus=="+response.response.configStatus);
							System.out.println("---------------uploadFilePath=="+response.response.uploadFilePath);
							// The map always carries the same four keys. String.valueOf turns
							// numeric fields into text, and turns a null reference field into the
							// text "null" rather than leaving it null.
							Map<String,String> map = new HashMap<String,String>();
							map.put("uploadStatus", String.valueOf(response.response.uploadStatus));
							map.put("configStatus", String.valueOf(response.response.configStatus));
							map.put("uploadFilePath", String.valueOf(response.response.uploadFilePath));
							map.put("resInfo", String.valueOf(response.response.resInfo));
							// What 1 carries the map. What 0, with no payload, is posted when the
							// result is not an upload-and-config command.
							handler.obtainMessage(1, map).sendToTarget();
						}else{
							handler.obtainMessage(0, null).sendToTarget();
						}
					}

					@Override
					public void networkError(Object obj, String resCode,
							String resInfo) {
						// Only an error object of the upload command type produces what 2 with
						// resInfo. A null or other object posts nothing, so the handler gets no
						// reply in that case.
						if(obj!=null){
							if (obj instanceof CmdCrDiyUploadAndConfig) {
								CmdCrDiyUploadAndConfig response = (CmdCrDiyUploadAndConfig)obj;
								System.out.println("--------------resInfo----"+resInfo);	
								handler.obtainMessage(2, resInfo).sendToTarget();
							}
						}
						
					}
				});
			}
		}.start();
	}
	

	/***
	 * 检查彩铃及彩铃DIY是否开通,均已开通时上传文件并配置彩铃
	 * @param context
	 * @param md5
	 * @param ringName
	 * @param startPos
	 * @param fileSize
	 * @param uploadFile
	 * @param uploadFilePath
	 * @param handler
	 */
	public static void CrDIYIsOpenforUpload(final Context context,final String md5,final String ringName,
			final int startPos,final int fileSize,
			final String uploadFile,final String uploadFilePath,final Handler handler){
		new Thread(){
			public void run() {
				CmdCrDiyIsOpen imusicConfig = new CmdCrDiyIsOpen();
				NetworkManager.getInstance().connector(context, imusicConfig,new QuietHandler(context){

					@Override
					protected void networkEnd(Object resultObj) {
						// A result of any other type falls through without a message, so the
						// handler hears nothing.
						if (resultObj instanceof CmdCrDiyIsOpen) {							
							CmdCrDiyIsOpen response = (CmdCrDiyIsOpen) resultObj;
							// "0".equals is null-safe, so a null or non-zero resCode takes the
							// else branch and posts what 2.
							if ("0".equals(response.response.resCode)) {
								// Both flags must equal 1 to upload. For example, crOpen=1 and
								// crDiyOpen=0 posts what 3, and crOpen=0 also posts 3 whatever
								// crDiyOpen is.
								if(1 == response.response.crOpen){
									if(1 == response.response.crDiyOpen){
										// this.context is read from the QuietHandler instance, not
										// the method parameter. The chained call starts another
										// thread, and its codes 0, 1 and 2 reach this same
										// handler, so a 2 may come from either the check or the
										// upload.
										CrDIYIsOpenforSet(this.context,md5, ringName, startPos, fileSize, uploadFile, uploadFilePath, handler);
									}else{
										handler.obtainMessage(3, response.response.resInfo).sendToTarget();
									}
								}else{
									handler.obtainMessage(3, response.response.resInfo).sendToTarget();
								}
							}else{
								handler.obtainMessage(2, response.response.resInfo).sendToTarget();
							}
						}
					}

					@Override
					protected void networkError(Object obj, String resCode,
							String resInfo) {
						// A transport failure of the status check uses the same what 2 as a
						// non-zero resCode.
						handler.obtainMessage(2, resInfo).sendToTarget();
					}
					
				});
			}
		}.start();
	}
	
	
	
	/***
	 * 彩铃是否开通
	 * @param context
	 * @param cmdCrDiyConfig
	 * @param status
	 * @param handler
	 */
	public static void CrDIYIsOpen(final Context context,final CmdCrDiyConfig cmdCrDiyConfig,final boolean status,final Handler handler){
		// Codes depend on status. With status true, both services open starts CrDiyConfig, whose
		// codes 0/1/2 follow on this handler; the ring service or DIY closed gives 3. With status
		// false, both open gives 4, DIY closed gives 3 and the ring service closed gives 5. Any
		// server failure is 2.
		new Thread(){
			public void run() {
				CmdCrDiyIsOpen imusicConfig = new CmdCrDiyIsOpen();
				NetworkManager.getInstance().connector(context, imusicConfig,new QuietHandler(context){

					@Override
					protected void networkEnd(Object resultObj) {
						// As in the upload check, a result of another type posts no message.
						if (resultObj instanceof CmdCrDiyIsOpen) {							
							CmdCrDiyIsOpen response = (CmdCrDiyIsOpen) resultObj;
							if ("0".equals(response.response.resCode)) {
								if(1 == response.response.crOpen){//imusic彩铃开通
									if(1 == response.response.crDiyOpen){ //彩铃diy开通
										if(status){
											// The caller's cmdCrDiyConfig is passed on unchanged,
											// so its request must already be filled before
											// CrDIYIsOpen is called.
											CrDiyConfig(this.context,cmdCrDiyConfig, handler);
										}else{
											handler.obtainMessage(4, response.response.resInfo).sendToTarget();
										}
									}else{//CR_DIY未开通
										handler.obtainMessage(3, response.response.resInfo).sendToTarget();
									}
								}else{
									if (status){
										handler.obtainMessage(3, response.response.resInfo).sendToTarget();
									}else{
										handler.obtainMessage(5, response.response.resInfo).sendToTarget();
									}
								}
							}else{
								handler.obtainMessage(2, response.response.resInfo).sendToTarget();
							}
						}
					}

					@Override
					protected void networkError(Object obj, String resCode,
							String resInfo) {
						handler.obtainMessage(2, resInfo).sendToTarget();
					}
					
				});
			}
		}.start();
		
	}
	
	/***
	 * 设置彩铃配置
	 * @param context
	 * @param cmdCrDiyConfig
	 * @param handler
	 */
	public static void CrDiyConfig(final Context context,final CmdCrDiyConfig cmdCrDiyConfig,final Handler handler){
		new Thread(){
			public void run() {
				// The caller-built command is sent as is, and no request field is set here.
				NetworkManager.getInstance().connector(context, cmdCrDiyConfig,new QuietHandler(context){

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdCrDiyConfig) {							
							CmdCrDiyConfig response = (CmdCrDiyConfig) resultObj;
							// What 0 means the server accepted the configuration, and what 1
							// carries the server's refusal text. Transport errors use a separate
							// what 2.
							if ("0".equals(response.response.resCode)) {
								handler.obtainMessage(0, response.response.resInfo).sendToTarget();
							}else{
								handler.obtainMessage(1, response.response.resInfo).sendToTarget();
							}
						}
					}

					@Override
					protected void networkError(Object obj, String resCode,
							String resInfo) {
						handler.obtainMessage(2, resInfo).sendToTarget();
						
					}
						
				});
			}
		}.start();
	}
	
	/***
	 * 快速订购彩铃服务
	 * @param context
	 * @param handler
	 */
	public static void CrDiyQuickOpen(final Context context,final Handler handler){
		new Thread(){
			public void run() {
				CmdCrDiyQuickOpen imusicConfig = new CmdCrDiyQuickOpen();
				NetworkManager.getInstance().connector(context, imusicConfig,new QuietHandler(context){

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdCrDiyQuickOpen) {							
							CmdCrDiyQuickOpen response = (CmdCrDiyQuickOpen) resultObj;
							// What 0 signals a successful order, and what 1 a refusal.
							if ("0".equals(response.response.resCode)) {
								handler.obtainMessage(0, response.response.resInfo).sendToTarget();
							}else{
								handler.obtainMessage(1, response.response.resInfo).sendToTarget();
							}
						}
					}

					@Override
					protected void networkError(Object obj, String resCode,
							String resInfo) {
						// Unlike CrDiyConfig, a network failure here shares what 1 with a server
						// refusal, so the caller can only tell them apart by the resInfo text.
						handler.obtainMessage(1, resInfo).sendToTarget();
					}
					
				});
			}
		}.start();
	}
	
	/***
	 * 开通彩铃DIY
	 * @param context
	 * @param handler
	 */
	public static void CrDiyOpen(final Context context,final Handler handler){
		new Thread(){
			public void run() {
				CmdCrDiyOpenOk imusicConfig = new CmdCrDiyOpenOk();
				NetworkManager.getInstance().connector(context, imusicConfig,new QuietHandler(context){

					@Override
					protected void networkEnd(Object resultObj) {
						if (resultObj instanceof CmdCrDiyOpenOk) {							
							CmdCrDiyOpenOk response = (CmdCrDiyOpenOk) resultObj;
							// Same reply shape as CrDiyQuickOpen: what 0 on resCode "0", otherwise
							// what 1 with resInfo.
							if ("0".equals(response.response.resCode)) {
								handler.obtainMessage(0, response.response.resInfo).sendToTarget();
							}else{
								handler.obtainMessage(1, response.response.resInfo).sendToTarget();
							}
						}
					}

					@Override
					protected void networkError(Object obj, String resCode,
							String resInfo) {
						// A transport failure also posts what 1, matching a refusal from the
						// server.
						handler.obtainMessage(1, resInfo).sendToTarget();
					}

				});
			}
		}.start();
	}
}
