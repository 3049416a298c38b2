/*
 * Keeps the system notification list and unread count in one shared instance, and loads pages of
 * notifications from the server. A fetched first page replaces the list. Any read marks already
 * held locally are carried over, and the unread count drops for each one. Later pages are
 * appended. Every change to the unread count is sent to the More screen's UI handler as message 1,
 * with the count in arg1.
 */
package com.telmerex.imusic.service;

import android.content.Context;

import com.telmerex.imusic.controller.more.MoreMainFragment;
import com.telmerex.net.NetworkManager;
import com.telmerex.net.handler.QuietHandler;
import com.telmerex.net.imusic.CmdGetNotifies;
import com.telmerex.net.imusic.element.Notification;

import java.util.ArrayList;
import java.util.List;

public class SystemMsgManager {
	/**
	 * 每页最大记录数
	 */
	public final static int MAX_ROWS = 20;
	public static boolean isSystemMsgNow = false;

	/**
	 * Time of the last server request. Calls within 2000 ms of it are dropped.
	 */
	private long lastRequestTime;

	private static SystemMsgManager instance;
	private List<Notification> notifies = new ArrayList<Notification>();
	private Notification currentNotify;

	private int unReadCount;

	public static SystemMsgManager getInstance(){
		if(instance == null){
			instance = new SystemMsgManager();
		}
		return instance;
	}

	/**
	 * Before the list is replaced, each old entry already marked read (1) passes that state to the
	 * new entry with the same id. Each carried-over read mark lowers the unread count by one, so a
	 * server count that does not yet include local reads is corrected. Entries are then copied
	 * field by field, so the stored nodes are not the caller's objects.
	 */
	public void setSystemMsg(List<Notification> newNotifies){
		if(newNotifies != null && newNotifies.size() > 0){
			for (Notification notification : notifies) {
				for (Notification notification2 : newNotifies) {
					// 判断是否有已读
					if(notification.id.equals(notification2.id) && !notification.isRead.equals(notification2.isRead)){
						if( notification.isRead == 1){
							notification2.isRead = notification.isRead;
							minusUnReadCount();
							break;
						}
					}
				}
			}

		}

		// Cleared even when newNotifies is null, so a null page empties the list.
		notifies.clear();
		if(newNotifies != null){
			for (Notification notification : newNotifies) {

				Notification node = new Notification();
				node.id = notification.id;
				node.createdDate = notification.createdDate;
				node.expireDate= notification.expireDate;
				node.kind = notification.kind;
				node.message = notification.message;
				node.resId = notification.resId;
				node.resName = notification.resName;
				node.resType = notification.resType;
				node.url= notification.url;
				node.isRead = notification.isRead;
				node.displayType = notification.displayType;
				node.image = notification.image;
				node.canDelete = notification.canDelete;
				node.param = notification.param;

				notifies.add(node);
			}
		}
	}

	/** 向列表中添加系统消息 */
	public void addSystemMsg(List<Notification> addNotifies){
		// Appends copies with no check for duplicate ids. A null list changes nothing.
		if(addNotifies != null ){

			for (Notification notification : addNotifies) {

				Notification node = new Notification();
				node.id = notification.id;
				node.createdDate = notification.createdDate;
				node.expireDate= notification.expireDate;
				node.kind = notification.kind;
				node.message = notification.message;
				node.resId = notification.resId;
				node.resName = notification.resName;
				node.resType = notification.resType;
				node.url= notification.url;
				node.isRead = notification.isRead;
				node.displayType = notification.displayType;
				node.image = notification.image;
				node.canDelete = notification.canDelete;
				node.param = notification.param;

				notifies.add(node);
			}
		}

	}

	/**
	 * Returns the live list, so changes by the caller affect this manager's state.
	 */
	public List<Notification> getNotifies() {
		return notifies;
	}

	public List<Notification> getNotifiesCanDelete(){
		List<Notification> canDeleteNotifies = new ArrayList<Notification>();
		for(Notification n: notifies){
			if(n.canDelete!=null && n.canDelete==1){
				canDeleteNotifies.add(n);
			}
		}
		return canDeleteNotifies;
	}

	public List<Notification> getDayNotifies(){
		List<Notification> mList = new ArrayList<Notification>();
		for(Notification n: notifies){
			if(n.kind == 8){
				mList.add(n);
			}
		}
		return mList;
	}

	/**
	 * Joins unread messages, each followed by ";  ". For example, unread "a" and "b" give "a;  b;
	 * ", and no unread entries give "".
	 */
	public String getUnreadNotify(){
		String str = "";
		for (Notification notification : notifies) {
			if(notification.isRead == 0){
				str += notification.message + ";  ";
			}
		}

		return str;
	}


	public void setCurrentNotify(Notification notification){
		currentNotify = notification;
	}

	public Notification getCurrentNotify(){
		return currentNotify;
	}

	/**
	 * Can go below zero, because nothing clamps it.
	 */
	public void minusUnReadCount(){
		unReadCount -- ;
		if(MoreMainFragment.updateUiHandler != null)
			MoreMainFragment.updateUiHandler.obtainMessage(1, unReadCount, 0).sendToTarget();
	}

	public void setUnReadCount(int count){
		unReadCount = count;
		if(MoreMainFragment.updateUiHandler != null)
			MoreMainFragment.updateUiHandler.obtainMessage(1, unReadCount, 0).sendToTarget();
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	/**
	 * Ids arrive as strings and are parsed to ints. A non-numeric id throws NumberFormatException.
	 * Null or empty input returns the list unchanged.
	 */
	public List<Notification> deleteNotifies(List<String> deleteIds) {
		if(deleteIds == null || deleteIds.size() == 0) return notifies;
		Notification tempNotification;
		for(String id : deleteIds){
			for(Notification n: notifies){
				if(n.id == Integer.parseInt(id)){
					tempNotification = n;
					if(tempNotification.isRead != null && tempNotification.isRead == 0) {
							minusUnReadCount();
					}
					// The break right after remove ends the inner for-each before its iterator
					// advances again, which would otherwise throw ConcurrentModificationException.
					notifies.remove(tempNotification);
					break;
				}
			}
		}
		return notifies;
	}
	
	/**
	 * 从服务端获取消息列表
	 * @param pageNum 请求页数
	 */
	public void getSystemMsgfromService(final Context context, final int pageNum) {
		long currentTime = System.currentTimeMillis();

		if( currentTime - lastRequestTime< 2000) return;

		lastRequestTime = currentTime;

		CmdGetNotifies getNotifiesCmd = new CmdGetNotifies();
		getNotifiesCmd.request.pageNum = pageNum;
		getNotifiesCmd.request.maxRows = MAX_ROWS;
		NetworkManager.getInstance().connector(context, getNotifiesCmd, new QuietHandler(context){

			@Override
			protected void networkEnd(Object getObject) {

				if(getObject instanceof CmdGetNotifies){
					CmdGetNotifies netResultObject = (CmdGetNotifies)getObject;
					if( netResultObject.response.unreadCount != null){
						SystemMsgManager.this.setUnReadCount(netResultObject.response.unreadCount);
					}
						// Pages 1 and below rebuild the list, and higher pages append to it. The
						// unread count is set first, so setSystemMsg's read-mark corrections lower
						// the server's count.
						if( pageNum <= 1){
							// 初始化列表
							SystemMsgManager.getInstance().setSystemMsg(netResultObject.response.notifies);
						}else{
							// 列表中加入新的消息列表
							SystemMsgManager.getInstance().addSystemMsg(netResultObject.response.notifies);
						}
					// 重新将天天推荐模块置入列表中
					MusicPlayManager.getInstance(context).inSertDayModelToPlayList();
				}
			}

			@Override
			public void networkError(Object errorObject, String cmdId, String errorMessage) {
			}

		});
	}
}
