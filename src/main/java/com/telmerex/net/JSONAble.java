/*
 * Two-way JSON mapping; toJSON takes the object to write into and returns it.
 */
package com.telmerex.net;

import org.json.JSONObject;

/**
 * 可与JSON互相转换的对象
 */
public interface JSONAble {

	JSONObject toJSON(JSONObject json);

	void fromJSON(JSONObject json);
}
