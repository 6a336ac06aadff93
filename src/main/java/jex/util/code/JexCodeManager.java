/*
 * Gives static access to code lookups by forwarding each call to a single IJexCodeManager. That
 * delegate is chosen in the static initializer: if the system class manager implements
 * IJexBIZClassManager2, its code manager is used; otherwise a new JexDefaultCodeManager is
 * created. The choice is made only then, so the system class manager must be in place before this
 * class is first used.
 */
package jex.util.code;

import java.util.Iterator;

import jex.enums.JexLANG;
import jex.sys.IJexBIZClassManager2;
import jex.sys.JexSystem;

public class JexCodeManager {

    /**
     * Protected and non-final, so package or subclass code can replace the delegate; getInstance
     * returns whatever it holds at call time.
     */
    protected static IJexCodeManager _instance = null;

    static {
        if (JexSystem.getClassManager() instanceof IJexBIZClassManager2) {
            // If getCodeManager returns null, _instance stays null and every static lookup below
            // throws NullPointerException.
            _instance = ((IJexBIZClassManager2) JexSystem.getClassManager()).getCodeManager();
        } else {
            _instance = new JexDefaultCodeManager();
        }
    }

    protected static IJexCodeManager getInstance() {
        return _instance;
    }

    /**
     * Each static method passes its arguments unchanged to the delegate and returns its result.
     */
    public static String getCode(JexLANG globalLANG, String codeGroup, String codeId) {
        return getInstance().getCode(globalLANG, codeGroup, codeId);
    }

    public static String getCode(String codeGroup, String codeId) {
        return getInstance().getCode(codeGroup, codeId);
    }

    public static String getCodeKey(String codeGroup, String codeId, String subId) {
        return getInstance().getCodeKey(codeGroup, codeId, subId);
    }

    public static String getSubCode(String codeGroup, String codeId) {
        return getInstance().getSubCode(codeGroup, codeId);
    }

    public static String getCodeKey(JexLANG globalLANG, String codeGroup, String codeId, String subId) {
        return getInstance().getCodeKey(globalLANG, codeGroup, codeId, subId);
    }
    
    public static Iterator<String> getKeys(String codeGroup) {
        return getInstance().getKeys(codeGroup);
    }

    public static String getSubCode(JexLANG globalLANG, String codeGroup, String codeId) {
        return getInstance().getSubCode(globalLANG, codeGroup, codeId);
    }
}
