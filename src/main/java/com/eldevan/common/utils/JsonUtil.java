/*
 * Parses JSON text into a HashMap of its top-level keys, or a JSON array of objects into a list of
 * such maps. Nested objects and arrays stay as org.json values and are not turned into maps.
 */
package com.eldevan.common.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the server's JSON text into maps and lists of maps.
 */
public class JsonUtil {

	public static Map<String, Object> getMap(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, jsonObject.get(key));
		}
		return map;
	}

	public static List<Map<String, Object>> getList(String jsonString) throws JSONException {
		JSONArray jsonArray = new JSONArray(jsonString);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element must be an object, or getJSONObject throws JSONException. Each object
			// is written back to text and parsed again by getMap.
			list.add(getMap(jsonArray.getJSONObject(i).toString()));
		}
		return list;
	}
}
