/*
 * Result posted to MihuaHandler: which API ran, its SDK status code and an optional description.
 */
package com.telmerex.imusic.multiscreen.mihua;

public class MihuaResponse {
	public String apiName = null;
	public int responseCode = 0;
	public String	desc = null;
	
	public String toString() {
		return "apiName=" + apiName + "  " + "responseCode=" + responseCode + "  " + "desc=" + desc;
	}
}
