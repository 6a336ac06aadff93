/*
 * Converts between JexData objects and JSON text bytes in both directions. makeBytes walks the
 * data's items recursively: nested lists become arrays of objects under the item id, and plain
 * values are put under their id. makeJexData decodes the bytes, parses them as JSON and copies
 * only the keys that name fields of the target data. Both directions read the parser config, so
 * setJexPaserConfig must be called first.
 */
package jex.resource.cci.imo;

import java.io.IOException;
import java.util.Iterator;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.item.JexDataItem;
import jex.enums.JexType;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.resource.cci.IJexParser;
import jex.resource.cci.JexParserConfig;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class JexIMOEchoParser implements IJexParser {

	JexParserConfig _config = null;
			
	@Override
	public byte[] makeBytes(JexData data) throws IOException {
		JSONObject json = new JSONObject();
		// A nested JexData value is written into this same object beside its parent's fields, not
		// under its own key.
		toJSON(json, data);

		// Uses the client charset when one is set, otherwise the platform default charset.
		if (getJexParserConfig().getClientCharset() != null)
			return json.toString().getBytes(getJexParserConfig().getClientCharset());
		else
			return json.toString().getBytes();
	}

	@Override
	public JexData makeJexData(String id, byte[] buff) throws IOException {
		JexData result = JexSystem.createJexData(id, JexType.TYPE_IMO, JexType.IO_OUTPUT);
		makeJexData(result, buff);
		return result;
	}

	@Override
	public void makeJexData(JexData data, byte[] buff) throws IOException {
		// Echoes the raw input decoded with the platform default charset, whatever the server
		// charset is.
		System.out.println("INPUT :::::::::: " + new String(buff));		
		JSONObject json = null;
		// Decodes with the server charset when one is set, otherwise the platform default.
		if (getJexParserConfig().getServerCharset() != null)
			json = JSONObject.fromObject(new String(buff, getJexParserConfig().getServerCharset()));
		else
			json = JSONObject.fromObject(new String(buff));
		toJex(data, json);
	}
	
	/**
	 * Empty body: the list passed in is left unchanged.
	 */
	@Override
	public void makeJexDataList(JexDataList reault, Class<?> sourceClass, byte[] buff) throws IOException {
		
	}
		

	/**
	 * A JSON object becomes a new JexData named by the field's resource name, filled recursively
	 * and then set. An array becomes a record list. Any other non-null value is set as it is, and
	 * null is ignored.
	 */
	private void toJex(final JexData data, final JexMethodInfo info, final Object value){
		if(value instanceof JSONObject){
			final JexData common = JexSystem.createJexData(info.getResouceName());
			toJex(common, (JSONObject)value);
			JexDomainUtil.setValue(data, info, common);
		}else if(value instanceof JSONArray){
			toJex(data, info, (JSONArray)value);
		}else if(value != null){
			JexDomainUtil.setValue(data, info, value);
		}
	}
	
	private void toJex(final JexData data, final JSONObject json){

		final Iterator<Object> ite = json.keySet().iterator();
		if(ite != null){
			String strKey = null;
			while(ite.hasNext()){
				strKey = ite.next().toString();
				// Null values and keys that are not fields of the data are skipped, so unknown
				// JSON keys are dropped without error.
				if(json.get(strKey) == null  || !JexDomainUtil.hasField(data, strKey, true)) continue;
				toJex(data, data.get_MethodInfo(strKey), json.get(strKey));
			}
		}
	}
	
	/**
	 * Only object elements become records, so [{"a":1}, 5] yields a one-record list. The field is
	 * set even when the list ends up empty.
	 */
	private void toJex(final JexData data, final JexMethodInfo info, final JSONArray list){
		JSONObject json = null;
		JexData record = null;
		final JexRecordDataList<JexData> records = new JexRecordDataList<JexData>();
		for(int i = 0; i < list.size(); i++){
			if(list.get(i) instanceof JSONObject){
				json = (JSONObject)list.get(i);
				record = JexSystem.createJexData(info.getResouceName());
				toJex(record, json);
				records.add(record);
			}
		}
		JexDomainUtil.setValue(data, info, records);
	}
	
	/**
	 * Dispatches on the runtime type: JexData is merged into this object, a list becomes an array
	 * under id, and null is left out.
	 */
	private void toJSON(final JSONObject json, final String id, final Object value){
		if(value instanceof JexData){
			toJSON(json, (JexData)value);
		}else if(value instanceof JexDataList){
			toJSON(json, id, (JexDataList)value);
		}else if(value != null){			
			json.put(id, value);
		}
	}
	
	private void toJSON(final JSONObject json, final JexData data){
		for(JexDataItem item : data.get_JexDataItems()){
			toJSON(json, item.getId(), JexDomainUtil.getValue(data, item));
		}
	}
	
	private void toJSON(final JSONObject json, final String id, final JexDataList list){
		// Rewinds when the list allows it so that records already read are included; otherwise
		// output starts at the current position.
		if(list.isSupportPrevious()) list.beforeFirst();
		JexData rec = null;
		JSONArray records = new JSONArray();
		JSONObject record = null;
		while(list.next()){
			rec = list.get();		
			record = new JSONObject();
			toJSON(record, rec );
			records.add(record);			
		}
		// An empty list is still written, as an empty array.
		json.put(id, records);
	}
	
	public void setJexPaserConfig(final JexParserConfig config){
		_config = config;
	}
	
	public JexParserConfig getJexParserConfig(){
		return _config;
	}
}
