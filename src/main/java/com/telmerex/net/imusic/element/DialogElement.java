/*
 * Models a dialog with a message, title, type, an optional main button, two button lists and an
 * optional mini player, and converts the whole tree to and from JSON. The outer toJSON gets each
 * nested Button and MiniPlayer as JSON through toJSON(null) and nests the results. fromJSON builds
 * fresh nested objects and fills them through their own fromJSON. toJSON leaves out null parts,
 * while a complete fromJSON run leaves every nested part non-null.
 */
package com.telmerex.net.imusic.element;

import com.telmerex.net.JSONAble;
import com.telmerex.net.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogElement implements JSONAble {
	public String message;
	public String title;
	public int type;
	public Button sureButtonString;
	public List<Button> buttons;
	public List<Button> extButtons;
	public MiniPlayer miniPlayer;
	public int displayPlayer;



    /**
     * Player details written as four string keys; fromJSON returns at once on null, so an absent
     * miniPlayer object gives a MiniPlayer whose fields are all null.
     */
    public static class MiniPlayer implements JSONAble{
        public String song;
        public String singer;
        public String url;
        public String message;

		@Override
		public JSONObject toJSON(JSONObject json) {

			if (json == null) {
				json = new JSONObject();
			}

			try {
				json.put("song", song);
				json.put("singer", singer);
				json.put("url", url);
				json.put("message", message);

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {

			if (json == null) {
				return ;
			}

			this.singer = JSONUtil.getString(json,"singer",null);
			this.song = JSONUtil.getString(json,"song",null);
			this.url = JSONUtil.getString(json,"url",null);
			this.message = JSONUtil.getString(json,"message",null);

		}
	}

    /**
     * One dialog button; when their keys are missing, booleans read as false and strings as null,
     * and a null object leaves the button untouched.
     */
    public static class Button implements JSONAble {
        public String text;
        public String color;
        public String url;
        public String icon;
        public String textColor;
        public boolean isDefault;
        public boolean useable;

		@Override
		public JSONObject toJSON(JSONObject json) {
			if (json == null) {
				json = new JSONObject();
			}
			try {
				json.put("url", url);
				json.put("text",text);
				json.put("useable",useable);
				json.put("color",color);
				json.put("icon",icon);
				json.put("textColor",textColor);
				json.put("isDefault",isDefault);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		public void fromJSON(JSONObject json) {
			if (json!=null) {
				this.color = JSONUtil.getString(json, "color", null);
				this.icon = JSONUtil.getString(json, "icon", null);
				this.isDefault = JSONUtil.getBoolean(json, "isDefault", false);
				this.text = JSONUtil.getString(json, "text", null);
				this.textColor = JSONUtil.getString(json, "textColor", null);
				this.url = JSONUtil.getString(json, "url", null);
				this.useable = JSONUtil.getBoolean(json, "useable", false);
			}
		}

	}

	

	@Override
	public JSONObject toJSON(JSONObject json) {
		if (json==null) {
			json = new JSONObject();
		}
		try {
			json.put("displayPlayer", displayPlayer);
			json.put("message",message);
			json.put("title",title);
			json.put("type",type);
			// Null parts are skipped rather than written, so the output then has no
			// sureButtonString, buttons, extButtons or miniPlayer key.
			if (sureButtonString!=null) {
				json.put("sureButtonString", sureButtonString.toJSON(null));
			}
			if (buttons!=null) {
				JSONArray arr = new JSONArray();
				for (Button button : buttons) {
					arr.put(button.toJSON(null));
				}
				json.put("buttons", arr);
			}
			if (extButtons!=null) {
				JSONArray arr = new JSONArray();
				for (Button button : extButtons) {
					arr.put(button.toJSON(null));
				}
				json.put("extButtons", arr);
			}
			if (miniPlayer!=null) {
				json.put("miniPlayer", miniPlayer.toJSON(null));
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return json;
	}

	@Override
	public void fromJSON(JSONObject json) {
		if (json!=null) {
			this.displayPlayer = JSONUtil.getInt(json, "displayPlayer", 0);
			this.message = JSONUtil.getString(json, "message", null);
			this.title = JSONUtil.getString(json, "title", null);
			this.type = JSONUtil.getInt(json, "type", 0);
			// Both lists are replaced by new empty ones before reading, so buttons from an earlier
			// call never survive a call on a non-null object.
			buttons = new ArrayList<>();
			extButtons = new ArrayList<>();
			
			JSONArray arr = JSONUtil.getJSONArray(json, "buttons");
			JSONArray extArr = JSONUtil.getJSONArray(json, "extButtons");
			// Steps run in the order buttons, extButtons, sureButtonString, miniPlayer. A
			// JSONException while reading a button leaves the lists partly filled and the later
			// fields with their previous values, and is only printed.
			try {
				int len = arr.length();
				for (int i = 0; i < len; i++) {
					Button button = new Button();
					button.fromJSON(arr.getJSONObject(i));
					buttons.add(button);
				}
				
				int extLen = extArr.length();
				for (int i = 0; i < extLen; i++) {
					Button button = new Button();
					button.fromJSON(extArr.getJSONObject(i));
					extButtons.add(button);
				}
				
				// A new Button is created even when the key is absent, so sureButtonString is
				// non-null afterwards, holding default contents.
				sureButtonString = new Button();
				sureButtonString.fromJSON(JSONUtil.getJSONObject(json, "sureButtonString"));
				
				miniPlayer = new MiniPlayer();
				miniPlayer.fromJSON(JSONUtil.getJSONObject(json, "miniPlayer"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

}
