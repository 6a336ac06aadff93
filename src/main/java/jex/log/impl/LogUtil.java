/*
 * Builds the extra generic log columns named by the monitoring setting extField, either as data
 * items appended to a given array or as text spliced into an SQL template. Both methods read the
 * same setting and follow the same rule: when it is blank, ten fixed columns COM_ITEM_1 to
 * COM_ITEM_10 are used, otherwise one column per comma-separated token, so the item count and the
 * bind-marker count stay equal.
 */
package jex.log.impl;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;
import jex.json.JSONObject;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

public class LogUtil {
	public static final String KEY_CONF_FIELD_ID = "extField";
	/**
	 * Placeholder in the SQL template replaced by the column list, each entry written as ", name".
	 */
	public static final String KEY_FIELD_ID = "%EXT_FIELD%";
	/**
	 * Placeholder replaced by one ", ?" bind marker per extra column.
	 */
	public static final String KEY_FIELD_VALUE = "%EXT_FIELD_VALUES%";
	public static final String KEY_COM_ITEM = "COM_ITEM_";
	
	public static JexIDODataItem[] loadDataItem(JexIDODataItem[] items) {
		String strValues = JexSystemConfig.get("monitoring", KEY_CONF_FIELD_ID);
		
		List<JexIDODataItem> resultList = new LinkedList<JexIDODataItem>();
		// The given items come first, in order, and the extra VARCHAR items follow them.
		resultList.addAll(Arrays.asList(items));
		
		JSONObject json = null;
		if ( StringUtil.isBlank(strValues) ) {
			for ( int i = 1; i <= 10; i++ ) {
				json = new JSONObject();
				json.put("id",KEY_COM_ITEM + i);
				json.put("type_ido", JexIDOType.VARCHAR.toString());
				resultList.add(new JexIDODataItem(json));
			}
		} else {
			// Example: "A, B" yields COM_ITEM_1 with ido_id A and COM_ITEM_2 with ido_id B; tokens
			// are trimmed, and StringTokenizer skips empty tokens between commas.
			StringTokenizer st = new StringTokenizer(strValues, ",");
			
			int i = 1;
			while( st.hasMoreElements() ){
				json = new JSONObject();
				json.put("id",KEY_COM_ITEM + i);
				json.put("ido_id", st.nextToken().trim());
				json.put("type_ido", JexIDOType.VARCHAR.toString());
				resultList.add(new JexIDODataItem(json));
				i++;
			}
		}
		
		return resultList.toArray(new JexIDODataItem[resultList.size()]);
	}
	
	public static String loadSQL(String sql) {
		String strValues = JexSystemConfig.get("monitoring", KEY_CONF_FIELD_ID);

		if ( StringUtil.isBlank(strValues) ) {
			StringBuilder sbField = new StringBuilder();
			StringBuilder sbFieldValue = new StringBuilder();

			for ( int i = 1; i <= 10; i++ ) {
				sbField.append(", ").append(KEY_COM_ITEM).append(i);
				sbFieldValue.append(", ").append("?");
			}
			
			// Example: "(X %EXT_FIELD%) VALUES (? %EXT_FIELD_VALUES%)" becomes "(X, COM_ITEM_1,
			// ..., COM_ITEM_10) VALUES (?, ?, ..., ?)" with ten extra markers.
			return StringUtil.replace(StringUtil.replace(sql, KEY_FIELD_ID, sbField.toString()), KEY_FIELD_VALUE, sbFieldValue.toString());
		} else {
			StringTokenizer st = new StringTokenizer(strValues, ",");
			StringBuilder sbField = new StringBuilder();
			StringBuilder sbFieldValue = new StringBuilder();
			
			while( st.hasMoreElements() ){
				// Here each token is itself the column name, whereas loadDataItem names its items
				// COM_ITEM_n and keeps the token as ido_id.
				sbField.append(", ").append(st.nextToken().trim());
				sbFieldValue.append(", ").append("?");
			}

			return StringUtil.replace(StringUtil.replace(sql, KEY_FIELD_ID, sbField.toString()), KEY_FIELD_VALUE, sbFieldValue.toString());
		}
	}
}
