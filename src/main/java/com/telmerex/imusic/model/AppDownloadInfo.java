/*
 * Holds one app download as a row of the appdownload_info table. Fields marked @Column are stored
 * by the annotation-driven database layer. downCount has no annotation, so it lives only in
 * memory. state takes one of the STATE_ constants, and equals treats two records as the same
 * download when resID and version both match.
 */
package com.telmerex.imusic.model;

import com.telmerex.globalLibrary.database.annotation.Column;
import com.telmerex.globalLibrary.database.annotation.Table;

@Table(name="appdownload_info")//该注解表明被注解的对象为一个数据库表(实体),可以配置表名称
public class AppDownloadInfo {
	
	@Column(autoincrement = true)
	public int id;
	
	/**下载地址**/
	@Column
	public String appUrl;
	/**软件包路径名**/
	@Column
	public String appPackage;
	/**要打开的activity名**/
	@Column
	public String appEntry;
	
	@Column
	public long resID;
	@Column
	public String resJson;
	@Column
	public int resType;
	/**应用的大小**/
	@Column
	public int fileSize;
	/**应用名**/
	@Column
	public String name;
	@Column
	public String logo;
	
	
	@Column
	public String version;
	
	/**版本更新时间**/
	@Column
	public String updateTime;
	
	/**应用保存在本地的路径名**/
	@Column
	public String savePath;
	@Column
	public int percent;
	
	/**下载的总数量**/
	public long downCount;
	
    /**
     * 下载开始或继续.
     */
    public static final int STATE_START = 1;

    /**
     * 下载暂停.
     */
    public static final int STATE_PAUSE = 2;

    /**
     * 下载已结束.
     */
    public static final int STATE_END = 3;
    
    /**
     * 下载出错.
     */
    public static final int STATE_ERROR = 4;

	/**
	 * Holds one of STATE_START, STATE_PAUSE, STATE_END or STATE_ERROR, that is 1 to 4.
	 */
	@Column
	public int state;
	@Column
	public long downloadSize;
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o instanceof AppDownloadInfo) {
			AppDownloadInfo info = (AppDownloadInfo)o;
			// version.equals is called on the other record's version, so a null version there
			// throws NullPointerException instead of returning false.
			if (info.resID==resID&&info.version.equals(version)) {
				isEqual = true;
			}
		}
		return isEqual;
	}
	
	@Override
	public String toString() {
		return "AppDownloadInfo [appUrl=" + appUrl + ", applicationName="
				+ name + ", version=" + version + ", savePath="
				+ savePath + ", fileSize=" + fileSize + ", downCount=" + downCount
				+ ", percent=" + percent + ", state=" + state + ", downloadSize=" 
				+ downloadSize + ", resID=" + resID + "]";
	}
}
