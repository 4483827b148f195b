/*
 * Turns the update server's JSON reply into an UpdateEntity by copying six string fields. A
 * missing key or malformed text makes it return null rather than a partly filled object, so
 * callers must check for null.
 */
package com.obtetor.util;

import com.obtetor.bean.UpdateEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务端返回的数据
 *
 */
public class UpdateParser {

	public static UpdateEntity parseUpdate(String json) {
		UpdateEntity update = new UpdateEntity();
		try {
			JSONObject object = new JSONObject(json);
			// getString also accepts numbers and booleans and returns them as text, so none of
			// these fields needs to be a JSON string.
			update.code = object.getString("code");
			update.msg = object.getString("msg");
			update.new_code = object.getString("new_code");
			update.desc = object.getString("desc");
			update.up_url = object.getString("up_url");
			update.is_force_update = object.getString("is_force_update");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return update;
	}
}
