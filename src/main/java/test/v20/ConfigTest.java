/*
 * Builds an in-memory table as a JSON object: TITLE holds 100 column names and DATA holds 90 rows
 * of 100 cells each.
 */
package test.v20;

import jex.json.JSONArray;
import jex.json.JSONObject;

public class ConfigTest {

	public static void main(String[] args) {
		JSONObject result = new JSONObject();
		JSONArray title = new JSONArray();
		for(int i=0;i<100;i++) {
			title.add("Col#1");
		}
		result.put("TITLE", title);
		JSONArray rows = new JSONArray();
		JSONArray cols = null;
		for(int i=0;i<90;i++) {
			cols = new JSONArray();
			rows.add(cols);
			for(int j=0;j<100;j++) {
				cols.add("Data");
			}
		}
		result.put("DATA", rows);
	}

}
