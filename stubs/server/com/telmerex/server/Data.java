package com.telmerex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** The stand-in's data: the JSON files beside this class (name.json), read once from the class path. */
public class Data {

	private final Map<String, JsonElement> files = new HashMap<String, JsonElement>();

	public synchronized JsonElement file(String name) {
		JsonElement element = files.get(name);
		if (element == null) {
			try (Reader reader = new InputStreamReader(Data.class.getResourceAsStream(name + ".json"), StandardCharsets.UTF_8)) {
				element = JsonParser.parseReader(reader);
			} catch (Exception e) {
				throw new IllegalStateException("data file " + name + ".json", e);
			}
			files.put(name, element);
		}
		return element;
	}

	public JsonArray list(String name) {
		return file(name).getAsJsonArray();
	}

	public JsonObject object(String name) {
		return file(name).getAsJsonObject();
	}

	/** The item of a list file with this "id", or null. */
	public JsonObject byId(String name, long id) {
		for (JsonElement item : list(name)) {
			if (item.getAsJsonObject().get("id").getAsLong() == id) {
				return item.getAsJsonObject();
			}
		}
		return null;
	}
}
