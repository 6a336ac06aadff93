/*
 * Serves as the output side of the JEX_MASS_DAT_LOG insert: it extends JexCountIDOData and
 * declares no items of its own, so its name-to-accessor map is built from an empty list. Its
 * target is fixed as BIZ_DB rather than settable, and get_ReverseClass returns the input class,
 * which names this one in turn.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexCountIDOData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_MASS_DAT_LOG_C01Out extends JexCountIDOData
{

    private static final long serialVersionUID = 1L;
    /**
     * No columns are described, so get_JexDataItems and get_JexDataItemsST both return a
     * zero-length array.
     */
    private static JexIDODataItem[] ITEMS = {};
    private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_MASS_DAT_LOG_C01Out.class);

    
	public static JexMethodInfo get_MethodInfoST( String name ) {
		return _methodInfoMap.get(name);
	}
	public static JexDataItem [ ] get_JexDataItemsST( ) {
		return ITEMS;
	}
	public JexMethodInfo get_MethodInfo( String name ) {
		return _methodInfoMap.get(name);
	}
	public DJEX_MASS_DAT_LOG_C01Out() {
		super();

	}

	public String get_Creator() {
		return "test1";
	}

	public String get_Id() {
		return "JEX_MASS_DAT_LOG_C01";
	}

	public String get_Version() {
		return "20120723_140456";
	}

	public String get_PackgeName() {
		return "";
	}

	public JexIDODataItem [] get_JexDataItems() {
		return ITEMS;
	}

	public String get_Name() {
		return "대량 데이터로그";
	}

	/**
	 * Returns a constant, so this output always reports the same target, unlike the input, whose
	 * target is set per instance.
	 */
	public String get_Target() {
		return "BIZ_DB";
	}

	 public void invokeValue( Object target, Method method, Object... value ) throws Exception {
        method.invoke(target, value);
    }

    public Class<?> get_ReverseClass() {
        return DJEX_MASS_DAT_LOG_C01In.class;
    }

}
