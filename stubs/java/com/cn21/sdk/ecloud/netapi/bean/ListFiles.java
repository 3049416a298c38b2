// Stand-in for the e-cloud SDK's ListFiles: the answer to a listing or a search.
package com.cn21.sdk.ecloud.netapi.bean;

public class ListFiles {
	public FileList fileList = new FileList();
}
