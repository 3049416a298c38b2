// Stand-in for the telecom account SDK's listener.
package cn.com.chinatelecom.account.lib.ct;

import org.json.JSONObject;

public interface CtListener {

	void callBack(JSONObject result);
}
