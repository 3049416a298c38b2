/*
 * Wraps FileOperation to write, read and delete named files in the "file_cache" directory. Each
 * call creates its own FileOperation, runs initFile on the name and performs one operation, and
 * most calls close it afterwards. The two write methods are synchronized on the class, so they
 * never run at the same time. Caught failures are reported through a false or null result.
 */
package com.telmerex.iting.musiclib.model;

import android.os.Handler;

public class FileManager {
	public static final String FILE_DIR = "file_cache";

	/**
	 * Encodes the text with the platform default charset. Returns true only when extraAddLine
	 * reports success, and false on any caught error.
	 */
	public static synchronized boolean addFile(String fileName,String file){
		boolean flag = false;
		FileOperation mFileOperation = null;
		try{
    		mFileOperation = new FileOperation(FILE_DIR, null);
    		mFileOperation.initFile(fileName);
    		byte[] temp = file.getBytes();
    		if(mFileOperation.extraAddLine(temp)){
    			flag = true;
    			System.gc();
    		}else{
    			System.gc();
    		}
    	}catch(OutOfMemoryError E){
    		E.printStackTrace();
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		if(mFileOperation != null){
    			mFileOperation.closeFile();
    		}
    	}
		return flag;
	}

	/**
	 * Same flow as addFile, but the string goes unconverted to extraAddLineToLocal.
	 */
	public static synchronized boolean addFileToLocal(String fileName,String file){
		boolean flag = false;
		FileOperation mFileOperation = null;
		try{
			mFileOperation = new FileOperation(FILE_DIR, null);
			mFileOperation.initFile(fileName);
			if(mFileOperation.extraAddLineToLocal(file)){
				flag = true;
				System.gc();
			}else{
				System.gc();
			}
		}catch(OutOfMemoryError E){
			E.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(mFileOperation != null){
				mFileOperation.closeFile();
			}
		}
		return flag;
	}
	
	public static String getFileData(String fileName){
		String data = null;
		FileOperation mFileOperation = null;
    	try{
    		mFileOperation = new FileOperation(FILE_DIR, null);
    		mFileOperation.initFile(fileName);
    		byte[] temp = mFileOperation.getData();
    		// An empty or null byte array leaves data null, so callers get null both when the file
    		// has no content and after a read error.
    		if (temp != null && (temp.length - 1) >= 0)
						data = new String(temp);
    		mFileOperation.closeFile();
    	}catch(OutOfMemoryError E){
    		E.printStackTrace();
    		if(mFileOperation != null){
    			// After an OutOfMemoryError the cached file is deleted.
    			mFileOperation.deleteFile();
    		}
    	}catch(Exception e){
    		mFileOperation.closeFile();
    		e.printStackTrace();
    	}finally{
    		if(mFileOperation != null){
    			mFileOperation.closeFile();
    		}
    		
    	}
		return data;
	}
	
	public static boolean getFileDataFromLocal(String fileName, Handler handle, int type){
		FileOperation mFileOperation = null;
    	try{
    		mFileOperation = new FileOperation(FILE_DIR, null);
    		mFileOperation.initFile(fileName);
    		boolean ret = mFileOperation.getDataFromLocal(handle,type);
    		mFileOperation.closeFile();
    		// Returns whatever getDataFromLocal reports; any caught error falls through to false.
    		return ret;
    	}catch(OutOfMemoryError E){
    		E.printStackTrace();
    		if(mFileOperation != null){
    			mFileOperation.deleteFile();
    		}
    	}catch(Exception e){
    		mFileOperation.closeFile();
    		e.printStackTrace();
    	}finally{
    		if(mFileOperation != null){
    			mFileOperation.closeFile();
    		}
    		
    	}
		return false;
	}
	
	public static void delFile(String fileName){
		FileOperation mFileOperation = null;
    	mFileOperation = new FileOperation(FILE_DIR, null);
		mFileOperation.initFile(fileName);
    	// Deletes only when a file with that name exists.
    	if(mFileOperation.exist(fileName)){
    		mFileOperation.deleteFile();
    	}
	}
}
