package jex.data.formatter;

import jex.data.item.JexDataItem;

/**
 * Both methods receive the item definition, its type name, the value and the owning domain object.
 */
public interface IJexDataFormatter {
	/**
	 * Converts a field value of a data class into its JSON form.
	 */
	public Object toJSONFormat(JexDataItem data, String type, Object obj, Object domainObj);
	
	/**
	 * Converts a stored value into its Jex data form.
	 */
	public Object toJexDataFormat(JexDataItem data, String type, Object obj, Object domainObj);
}
