/*
 * Declares the domain classes the servlet tests exchange. WEB_ECHO is a map-style record whose
 * items IN, OUT and REC come from one static table. WEB_FRAME is a fixed-length frame whose input
 * and Out variants name each other through get_ReverseClass. The data framework reads each class's
 * item list and per-item method info to get and set values.
 */
package jex.biz.web;

import java.util.HashMap;
import java.util.Map;

import jex.data.JexDataAbstractImpl;
import jex.data.imo.JexIMOData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIMODataItem;
import jex.enums.JexType;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * Test domains of the servlet tests: WEB_ECHO (items IN, OUT and the record list REC, kept by
 * JexDataAbstractImpl) and the fixed-length frames of WEB_FRAME (8-digit length, 10-byte id, data).
 */
public class WebData extends JexDataAbstractImpl {
	private static final long serialVersionUID = 1L;
	private static final JexDataItem[] ITEMS = { new JexDataItem("IN", "in", false), new JexDataItem("OUT", "out", false), new JexDataItem("REC", "rec", false) };
	/**
	 * Built once against WebData.class and shared by subclasses such as WEB_ECHO, so lookups go by
	 * item id alone.
	 */
	private static final Map<String, JexMethodInfo> INFO = JexDomainUtil.loadMethodInfo(ITEMS, WebData.class);

	public String get_Version() { return "1"; }
	public String get_Creator() { return "web"; }
	/**
	 * Uses the runtime class name, so WEB_ECHO reports "WEB_ECHO" while the item tables stay
	 * shared.
	 */
	public String get_Id() { return getClass().getSimpleName(); }
	public JexDataItem[] get_JexDataItems() { return ITEMS; }
	public JexMethodInfo get_MethodInfo(String id) { return INFO.get(id); }
	public String get_PackgeName() { return "web"; }
	public Class<?> get_ReverseClass() { return getClass(); }

	public static class WEB_ECHO extends WebData {}

	/** Frame: LEN(8) ID(10) then IN(10) on the way in, OUT(20) on the way out. */
	public static class WEB_FRAME extends JexIMOData {
		private static final long serialVersionUID = 1L;
		private final JexIMODataItem[] _items;
		private final Map<String, JexMethodInfo> _info;

		public WEB_FRAME() { this("IN", 10); }

		protected WEB_FRAME(String data, int length) {
			// Built per instance because the third item differs. The input is LEN 8 + ID 10 + IN
			// 10 = 28 bytes, and Out is 8 + 10 + OUT 20 = 38 bytes; method info is loaded for
			// getClass(), so Out gets its own.
			_items = new JexIMODataItem[] { item("LEN", 8), item("ID", 10), item(data, length) };
			_info = JexDomainUtil.loadMethodInfo(_items, getClass());
		}

		private static JexIMODataItem item(String id, int length) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", id);
			// Attributes go in as strings, the length included.
			map.put("length", String.valueOf(length));
			map.put("type", "String");
			return new JexIMODataItem(map);
		}

		public String get_Version() { return "1"; }
		public String get_Creator() { return "web"; }
		public String get_Id() { return "WEB_FRAME"; }
		public JexIMODataItem[] get_JexDataItems() { return _items; }
		public JexMethodInfo get_MethodInfo(String id) { return _info.get(id); }
		public String get_PackgeName() { return "web"; }
		public Class<?> get_ReverseClass() { return Out.class; }
		public JexType get_IOType() { return JexType.IO_INPUT; }
		public String get_CharSet() { return "UTF-8"; }

		public static class Out extends WEB_FRAME {
			private static final long serialVersionUID = 1L;
			public Out() { super("OUT", 20); }
			public Class<?> get_ReverseClass() { return WEB_FRAME.class; }
			public JexType get_IOType() { return JexType.IO_OUTPUT; }
		}
	}
}
