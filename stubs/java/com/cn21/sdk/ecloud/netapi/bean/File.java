// Stand-in for the e-cloud SDK's File: a file in the cloud. Dates are "yyyy-MM-dd HH:mm:ss".
package com.cn21.sdk.ecloud.netapi.bean;

public class File {
	public long id;
	public String name;
	public long size;
	public String lastOpTime;
	public String createDate;
}
