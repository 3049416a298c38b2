/*
 * Describes the access-token command: the Request adds only an account to the shared header, and
 * the Response reads the header plus three token values from a JSONObject.
 */
package com.telmerex.net.imusic;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import org.json.JSONObject;

// 获取accessTaken和refreshTaken
public class CmdCloudGetTaken {
    public static final String cmdId = "get_access_token";

    public Request request = new Request();
    public Response response = new Response();

    public static class Request extends RequestHeader {
        public String account; // 云盘account
    }

    public static class Response extends ResponseHeader implements JSONAble {
        public String AccessTaken = "";
        public String ExpiresIn  = "";
        public String RefreshTaken  = "";

        public JSONObject toJSON(JSONObject json) {
            return null;
        }

        /**
         * The wire keys are accessToken, expiresIn and refreshToken, and the fields spell them
         * differently; expiresIn is kept as a string rather than a number.
         */
        public void fromJSON(JSONObject json) {
            if (json != null) {
                super.headerFromJSON(json);
                AccessTaken = JSONUtil.getString(json, "accessToken", "");
                ExpiresIn = JSONUtil.getString(json, "expiresIn", "");
                RefreshTaken = JSONUtil.getString(json, "refreshToken", "");
            }
        }

    }
}
