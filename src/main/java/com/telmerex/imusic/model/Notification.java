/*
 * Stores notifications as database rows and reads them back through DefaultDAO. getAllNotification
 * loads the rows with kind above 0, newest id first, then moves the rows of kind 8 to the front.
 * getDayNotification loads only the kind 8 rows, in the same order.
 */
package com.telmerex.imusic.model;

import android.content.Context;

import com.telmerex.globalLibrary.database.DefaultDAO;
import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Table
public class Notification {
	
	@Column
	public String expireDate;
	
	@Column
	public String message;
	
	@Column
	public String resName;
	
	@Column
	public String url;
	
	@Column
	public boolean isRead;
	
	@Column
	public int kind;
	
	@Column
	public int notificationId;
	
	@Column
	public int type;
	
	@Column
	public long resID;
	
	@Column(autoincrement = true)
	public int id;
	
	public static List<Notification> getAllNotification(Context context) {
		DefaultDAO dao = new DefaultDAO(context);
		List<Notification> notifications = dao.queryToModel(Notification.class, true, "kind>0", null, "id desc");
		List<Notification> dayNotification = new ArrayList<Notification>();
		for (Iterator<Notification> iterator = notifications.iterator(); iterator
				.hasNext();) {
			Notification notification = iterator.next();
			if (notification.kind == 8) { // 每日听歌，移到列表最前
				// Removing through the iterator lets the list shrink while it is walked, and the
				// moved rows keep their id-descending order. Example: ids 5, 4, 3 with kinds 2, 8,
				// 8 come out as 4, 3, 5.
				iterator.remove();
				dayNotification.add(notification);
			}
		}
		if (!dayNotification.isEmpty()) {
			notifications.addAll(0, dayNotification);
		}
		return notifications;
	}
	
	public static List<Notification> getDayNotification(Context context) {
		DefaultDAO dao = new DefaultDAO(context);
		// The kind is bound as a string to the ? placeholder instead of being concatenated into
		// the condition.
		List<Notification> notifications = dao.queryToModel(Notification.class, true, "kind=?", new String[] { 8 + "" }, "id desc");
		return notifications;
	}

	@Override
	public String toString() {
		return "Notification [expireDate=" + expireDate + ", message="
				+ message + ", resName=" + resName + ", url=" + url
				+ ", isRead=" + isRead + ", kind=" + kind + ", notificationId="
				+ notificationId + ", type=" + type + ", resID=" + resID
				+ ", id=" + id + "]";
	}
	
}
