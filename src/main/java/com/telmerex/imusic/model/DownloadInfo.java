/*
 * Tracks one song download, stored in the myself_downloadInfo table and passed between Android
 * components as a Parcelable. state takes one of the STATE_ constants, with STATE_WAIT as 0, and
 * visible takes VISIBLE or INVISIBLE. parentPath has no @Column and is not parcelled, so it
 * survives neither storage nor a parcel round trip. equals matches two downloads by resID and by
 * the path part of their download URLs.
 */
package com.telmerex.imusic.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

@Table(name="myself_downloadInfo")
public class DownloadInfo implements Parcelable{
	
	
    /**
     * 下载开始或继续.
     */
    public static final int STATE_START = 1;

    /**
     * 下载暂停.
     */
    public static final int STATE_PAUSE = 2;
    
    public static final int VISIBLE = 1;//显示
    
    public static final int INVISIBLE = 0;//不显示

    /**
     * 下载已结束.
     */
    public static final int STATE_END = 3;
    
    /**
     * 下载出错.
     */
    public static final int STATE_ERROR = 4;
    /**
     * 下载等待
     */
    public static final int STATE_WAIT = 0;
    
	@Column(autoincrement = true)
	public int id;
	
	@Column
	public String artist;//歌手
	
	@Column
	public String downloadUrl;//歌曲的下载地址
	
	@Column
	public String musicName;//歌名
	
	@Column
	public String savePath;//保存在本地的路径
	
	public String parentPath;//parentResid现在保存的本地的路径
	
	@Column
	public long parentId; //父资源id
	/**
	 * Only the int is kept here; its values are set by callers.
	 */
	@Column
	public int bit;//用于记录下载的声音品质

	@Column
	public int visible;//0,不显示该资源，1,显示该资源
	
	@Column
	public int fileSize;
	
	@Column
	public int percent;
	
	@Column
	public int resType;	
	
	@Column
	public int state;
	
	@Column
	public long downloadSize;
	
	@Column
	public long resID;
	
	@Column
	public String resJson;

	
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Every field except parentPath is written. createFromParcel must read them in exactly this
	 * order and with the same types, or the values shift into the wrong fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		 dest.writeString(resJson);
		 dest.writeInt(bit);
		 dest.writeInt(visible);
		 dest.writeString(this.artist);
		 dest.writeString(this.downloadUrl);
		 dest.writeString(this.musicName);
		 dest.writeString(this.savePath);
		 
		 dest.writeInt(this.fileSize);
		 dest.writeInt(this.percent);
		 dest.writeLong(this.resID);
		 dest.writeInt(this.resType);
		 dest.writeInt(this.state);
		 dest.writeLong(this.downloadSize);
		 dest.writeInt(id);
         dest.writeLong(this.parentId);
	}
	 
	 
	public static final Parcelable.Creator<DownloadInfo> CREATOR = new Parcelable.Creator<DownloadInfo>() {
        public DownloadInfo createFromParcel(Parcel in) {
        	DownloadInfo info = new DownloadInfo();
            info.resJson = in.readString();
            info.bit = in.readInt();
            info.visible = in.readInt();
        	info.artist = in.readString();
            info.downloadUrl = in.readString();
            info.musicName = in.readString();
            info.savePath = in.readString();
            
            info.fileSize = in.readInt();
            info.percent = in.readInt();
            info.resID = in.readLong();
            info.resType = in.readInt();
            info.state = in.readInt();
            info.downloadSize = in.readLong();
            info.id = in.readInt();
            info.parentId = in.readLong(); 
        	return info;
        }

        public DownloadInfo[] newArray(int size) {
            return new DownloadInfo[size];
        }
    };
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o instanceof DownloadInfo) {
			DownloadInfo info = (DownloadInfo)o;
			// Only the Uri path is compared, so two URLs that differ only in host or query string
			// count as equal when resID also matches. A null downloadUrl on either side makes the
			// result false.
			if (info.resID==resID&&this.downloadUrl != null&&info.downloadUrl 
					!= null&&Uri.parse(info.downloadUrl).getPath().equals(Uri.parse(this.downloadUrl).getPath())) {
				isEqual = true;
			}
		}
		return isEqual;
	}
	
    @Override
	public String toString() {
		return "DownloadInfo [artist=" + artist + ", downloadUrl="
				+ downloadUrl + ", musicName=" + musicName + ", savePath="
				+ savePath + ", visible=" + visible + ", fileSize=" + fileSize 
				+ ", percent=" + percent + ", resType=" + resType + ", state=" + state 
				+ ", downloadSize=" + downloadSize + ", resID=" + resID + ",parentId=" + parentId
				+ ",bit="+bit+ ", id=" + id + "]";
	}
}
