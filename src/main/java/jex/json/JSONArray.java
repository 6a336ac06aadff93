package jex.json;

import java.util.ArrayList;

/**
 * JSON array: a raw List whose toString() is its JSON text.
 */
@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList {
	private static final long serialVersionUID = -6425409215233581612L;

	public JSONObject getJSONObject(int index) {
		return (JSONObject) get(index);
	}

	public String toJSONString() {
		return JSONUtil.toJSONString(this);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
