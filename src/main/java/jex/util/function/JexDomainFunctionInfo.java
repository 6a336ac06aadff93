/*
 * Keeps a function class with its attribute map and builds a new, initialized instance of that
 * class on each call.
 */
package jex.util.function;

import java.util.Map;

public class JexDomainFunctionInfo {
    private Class<?> 				_functionClass = null;
    private Map<String, String>	 	_att		   = null;

    /**
     * @param functionClass
     * @param att
     */
    public JexDomainFunctionInfo(Class<?> functionClass, Map<String, String> att) {
        _functionClass = functionClass;
        _att		   = att;
    }

    public IJexDomainFunction createFunction() {
        IJexDomainFunction result = null;

        try {
            // Needs an accessible no-argument constructor; any exception here leaves null as the
            // result.
            result = (IJexDomainFunction) _functionClass.newInstance();
            result.initialize(_att);
        } catch (Exception ign) {}

        return result;
    }
}
