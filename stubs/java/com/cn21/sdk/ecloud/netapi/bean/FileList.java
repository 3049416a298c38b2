// Stand-in for the e-cloud SDK's FileList: one page of a listing; count is the listing's total.
package com.cn21.sdk.ecloud.netapi.bean;

import java.util.ArrayList;
import java.util.List;

public class FileList {
	public long count;
	public List<File> fileList = new ArrayList<File>();
	public List<Folder> folderList = new ArrayList<Folder>();
}
