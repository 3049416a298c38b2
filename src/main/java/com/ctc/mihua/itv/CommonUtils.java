/*
 * Helper routines for device identification and addressing: ip2int packs a dotted IPv4 string into
 * a number, calcStbId hashes concatenated Build fields, GetMD5Code turns text into a lowercase hex
 * MD5 digest through byteToString and byteToArrayString, and getDomainIP resolves a host to an
 * address literal. All methods are static and keep no state.
 */
package com.ctc.mihua.itv;

import android.os.Build;

import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
	   public static Long ip2int(String ip) {
			Long Long = 0L;
			if(ip != null){
				try{
					ip = ip.replaceAll("[^0-9\\.]", "");
					final String[] ips = ip.split("\\.");
					if (ips.length == 4) {
						Long = (Long.parseLong(ips[0], 10) * 256L * 256L * 256L 
								+ Long.parseLong(ips[1], 10) * 256L * 256L 
								+ Long.parseLong(ips[2], 10) * 256L
								+ Long.parseLong(ips[3], 10));
						Long = (Long >>> 0);
					}
				}catch(NullPointerException e){
					System.out.println(ip);
				}
			}
			return Long;
	   }
	   
	   public static String calcStbId(){
			String deviceId = "";
			
			// Each Build field is read in its own try, so a failing read is skipped and the rest
			// are still collected. A null field is appended as the text "null" by string
			// concatenation.
			try{
				deviceId += Build.BRAND;
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				deviceId += Build.MODEL;
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				deviceId += Build.BOOTLOADER;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				deviceId += Build.DISPLAY;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				deviceId += Build.HARDWARE;
			}catch(Exception e){
				e.printStackTrace();
			}

			try{
				deviceId += Build.ID;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				deviceId += Build.SERIAL;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				deviceId += Build.CPU_ABI;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			try{
				deviceId += Build.PRODUCT;
			}catch(Exception e){
				e.printStackTrace();
			}
			
			
			// Hashing gives a fixed 32-character hex id, so the result is never empty while MD5 is
			// available.
			return GetMD5Code(deviceId);
	   }
	   
	    private static final String[] strDigits = { "0", "1", "2", "3", "4",  
        "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" }; 
	   
		 private static String byteToArrayString(byte bByte) {  
	        int iRet = bByte;  
	        // Java bytes are signed, so adding 256 maps -1 to 255. That splits into 15 and 15 and
	        // yields "ff".
	        if (iRet  <  0) {  
	            iRet  +=  256;  
	        }  
	        int  iD1  = iRet  /  16;  
	        int  iD2  = iRet  %  16;  
	        return  strDigits[iD1]  +  strDigits[iD2];  
	    }  
	 
	    private static  String byteToString(byte[] bByte) {  
	        StringBuffer  sBuffer  =  new  StringBuffer();  
	       for  (int  i  =  0; i < bByte.length; i++) {  
	            sBuffer.append(byteToArrayString(bByte[i]));  
	        }  
	        return  sBuffer.toString();  
	    }
	    
	    /**
	     * generate MD5 code
	     */
	    public static String GetMD5Code(String strObj) {
	    	String resultString = null;  
	        try {  
	            // If MD5 is unavailable, the caught exception leaves this copy of the input as the
	            // result.
	            resultString = new String(strObj);  
	            MessageDigest  md  =  MessageDigest.getInstance("MD5");   
	            // getBytes uses the platform default charset, so non-ASCII input hashes according
	            // to that setting.
	            resultString  =  byteToString(md.digest(strObj.getBytes()));  
	        }  
	        catch  (NoSuchAlgorithmException  ex){  
	            ex.printStackTrace();  
	        }  
	        return  resultString;  
	    }
	    
	    public static String getDomainIP(String host){
	    	try{
	    		InetAddress address = InetAddress.getByName(host);
	    		String ip = address.toString();
	    		if(ip != null){
	    			try{
	    				// InetAddress.toString yields "hostname/address", and keeping the text
	    				// after the last slash leaves only the address literal.
	    				return ip.substring(ip.lastIndexOf("/") + 1);
	    			}catch(Exception e){e.printStackTrace();}
	    		}
	    		return ip;
	    	}catch(Exception e){
	    		e.printStackTrace();
	    	}
	    	// If resolution throws, the caller gets the original host back unchanged.
	    	return host;
	    }
}
