// Stand-in for the e-cloud SDK's Folder: a folder in the cloud.
package com.cn21.sdk.ecloud.netapi.bean;

public class Folder {
	public long id;
	public String name;
}
