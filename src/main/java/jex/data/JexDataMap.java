/*
 * Uses a Hashtable as a JexData whose contents are its own key/value entries, with JSON and map
 * conversion handed to JexJSONParser. A parent link and a child list let maps form a tree:
 * set_Parent detaches the map from its old map parent and registers it with the new one. It also
 * carries a lazily created attribute map (which holds the language), a separate system attribute
 * map, a lifecycle state with a timestamp, and a target string. Most descriptive members return
 * fixed values: no items, no method info, empty names and version "1.0".
 */
package jex.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.item.JexDataItem;
import jex.enums.JexLANG;
import jex.enums.JexState;
import jex.enums.JexType;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;
import jex.util.JexMethodInfo;

public class JexDataMap<K, V> extends Hashtable<K, V> implements JexData {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared empty array so get_JexDataItems allocates nothing; get_JexDataItem therefore finds
	 * nothing unless a subclass overrides get_JexDataItems.
	 */
	private final static JexDataItem[] ITEMS = new JexDataItem[0];
	private Map<String, Object> _attribute = null;
	private Map<String, Object> _systemAttribte = null;
	/**
	 * Nanosecond stamp taken when the state becomes RUNNABLE; get_StartTime returns it, and it is
	 * 0 until then.
	 */
	private long _lTime = 0;
	private JexState _state = JexState.NEW;
	private String _strTarget = null;
	private JexData _parentData = null;
	private List<JexData> _listChildData = null;
	/**
	 * Wall-clock milliseconds at construction, returned by get_CreateTime.
	 */
	private long _lStartTime = System.currentTimeMillis();
	private String _strId = null;

	public JexDataMap() {
		super();
	}

	public JexDataMap(String id) {
		_strId = id;
	}

	public JexData get_ParentData() {
		return _parentData;
	}

	public void processInputValue(String id, Object obj) {
		processInputValue(get_MethodInfo(id), obj);
	}

	/**
	 * Only reparents obj, or each JexDataAbstractImpl element of a JexDataLinkedList, to this map;
	 * other values are ignored, info is not read, and nothing is put into the map.
	 */
	public void processInputValue(JexMethodInfo info, Object obj) {
		if (obj instanceof JexDataAbstractImpl) {
			((JexDataAbstractImpl) obj).set_Parent(this);
		} else if (obj instanceof JexDataLinkedList) {
			JexDataLinkedList list = (JexDataLinkedList) obj;
			for (int i = 0; i < list.size(); i++) {
				JexData data = list.get(i);
				if (data instanceof JexDataAbstractImpl) {
					((JexDataAbstractImpl) data).set_Parent(this);
				}
			}
		}
	}

	/**
	 * Returns a new array each call, but null rather than empty if no child was ever added.
	 */
	public JexData[] get_ChildData() {
		if (_listChildData == null) {
			return null;
		}
		return _listChildData.toArray(new JexData[_listChildData
				.size()]);
	}

	/**
	 * The identity check keeps a repeated call with the same parent from adding this map to the
	 * parent's child list twice.
	 */
	public void set_Parent(JexData data) {
		if(_parentData == data){
			return;
		}
		// The old parent drops this object, matched by identity since maps with equal entries
		// are equal.
		if (_parentData instanceof JexDataMap<?, ?> && ((JexDataMap<?, ?>) _parentData)._listChildData != null) {
			((JexDataMap<?, ?>) _parentData)._listChildData.removeIf(child -> child == this);
		}
		
		// A null or non-map parent is stored, but no child list is updated.
		_parentData = data;
		if (_parentData instanceof JexDataMap<?, ?>) {
			((JexDataMap<?, ?>) _parentData).addChildData(this);
		}
	}

	/**
	 * Adds without a duplicate check; set_Parent's early return is what avoids repeats.
	 */
	protected void addChildData(JexDataMap data) {
		if (_listChildData == null) {
			_listChildData = new ArrayList<JexData>();
		}
		_listChildData.add(data);
	}

	/**
	 * List.remove uses equals, so the first child equal to data is removed.
	 */
	protected void removeChildData(JexDataAbstractImpl data) {
		if (_listChildData == null) {
			return;
		}
		_listChildData.remove(data);
	}

	public Object getAttribute(String key) {
		if (_attribute == null) {
			return null;
		}
		return _attribute.get(key);
	}

	public Object removeAttribute(String key) {
		if (_attribute == null) {
			return null;
		}
		return _attribute.remove(key);
	}

	public void setAttribute(String key, Object value) {
		if (_attribute == null) {
			_attribute = new HashMap<String, Object>();
		}
		_attribute.put(key, value);
	}

	public Iterator<String> getAttributes() {
		if (_attribute == null) {
			return null;
		}
		return _attribute.keySet().iterator();
	}

	/**
	 * Stores the given map itself; later changes by the caller are visible here.
	 */
	public void setSystemAttribute(Map<String, Object> att) {
		_systemAttribte = att;
	}

	public Map<String, Object> getSystemAttribute() {
		return _systemAttribte;
	}

	/**
	 * getDeclaredMethods returns only the methods declared by the runtime class, not inherited
	 * ones.
	 */
	public Method[] get_Methods() {
		Class<?> dataClass = this.getClass();
		synchronized (dataClass) {
			return dataClass.getDeclaredMethods();
		}
	}

	/**
	 * The varargs array becomes the argument list; reflection exceptions, including
	 * InvocationTargetException, propagate to the caller.
	 */
	public void invokeValue(Object target, Method method, Object... value)
			throws Exception {
		method.invoke(target, value);
	}

	@Override
	public JexType get_JexDataType() {
		return JexType.TYPE_UNKNOWN;
	}

	@Override
	public String toJSONString() {
		return JexJSONParser.toJSONString(this);
	}

	@Override
	public String toJSONJexString() {
		return JexJSONParser.toJSONJexString(this);
	}

	@Override
	public String toJSONMaskString() {
		return JexJSONParser.toJSONMaskString(this);
	}

	@Override
	public Map<Object, Object> toMap() {
		return JexJSONParser.toMap(this);
	}

	@Override
	public void toMap(Map<?, ?> map) {
		JexJSONParser.toMap(this, map);
	}

	@Override
	public void toJSON(JSONObject json) {
		JexJSONParser.toJSONObject(this, json);
	}

	@Override
	public JSONObject toJSON() {
		return JexJSONParser.toJSONObject(this);
	}

	@Override
	public void setJSONData(String jsonString) {
		JexJSONParser.parser(this, jsonString);
	}

	@Override
	public void setJSONData(Map<?, ?> map) {
		JexJSONParser.parser(this, map);
	}

	@Override
	public long get_StartTime() {
		return _lTime;
	}

	@Override
	public JexState get_JexState() {
		return _state;
	}

	@Override
	public void set_JexState(JexState state) {
		_state = state;
		// Only RUNNABLE restamps the time; other states keep the earlier stamp.
		if (_state == JexState.RUNNABLE) {
			_lTime = System.nanoTime();
		}
	}

	@Override
	public void set_Target(String s) {
		_strTarget = s;
	}

	@Override
	public String get_Target() {
		return _strTarget;
	}

	@Override
	public JexLANG get_Lang() {
		return (JexLANG) getAttribute(JexContext.KEY_LANG);
	}

	/**
	 * Null removes the key, so get_Lang then returns null.
	 */
	@Override
	public void set_Lang(JexLANG lang) {
		if (lang != null) {
			setAttribute(JexContext.KEY_LANG, lang);
		} else {
			removeAttribute(JexContext.KEY_LANG);
		}
	}

	@Override
	public String get_Name() {
		return "";
	}

	@Override
	public String get_Creator() {
		return "";
	}

	@Override
	public String get_Id() {
		return this._strId;
	}

	@Override
	public String get_Version() {
		return "1.0";
	}

	@Override
	public JexDataItem[] get_JexDataItems() {
		return ITEMS;
	}

	@Override
	public JexMethodInfo get_MethodInfo(String name) {
		return null;
	}

	@Override
	public String get_PackgeName() {
		return "";
	}

	@Override
	public Class<?> get_ReverseClass() {
		return this.getClass();
	}

	@Override
	public Object getQueryData(String path) {
		return null;
	}

	@Override
	public JexData get_RootData() {
		return null;
	}

	@Override
	public String toSimpleJSONString() {
		return null;
	}

	/**
	 * Linear scan comparing the name with each item id; a null name returns null before scanning.
	 */
	@Override
	public JexDataItem get_JexDataItem(String name) {
		if (this.get_JexDataItems() == null) {
			return null;
		}

		if (name == null) {
			return null;
		}

		for (JexDataItem item : this.get_JexDataItems()) {
			if (name.equals(item.getId())) {
				return item;
			}
		}
		return null;
	}

	/**
	 * The trim flag goes straight to the parser together with the JSON text.
	 */
	public void setJSONData(String jsonString, boolean trim) {
		JexJSONParser.parser(this, jsonString, trim);
	}

	public void setJSONData(Map<?, ?> map, boolean trim) {
		JexJSONParser.parser(this, map, trim);
	}

	@Override
	public long get_CreateTime() {
		return this._lStartTime;
	}

	@Override
	public String get_CmpType() {
		return "";
	}
}
