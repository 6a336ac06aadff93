/*
 * Default IJexCodeManager that JexCodeManager falls back to when the system class manager offers
 * no code manager. It keeps no state and passes every call, arguments unchanged, to the matching
 * static method of JexSystemCodeManager.
 */
package jex.util.code;

import java.util.Iterator;

import jex.enums.JexLANG;

public class JexDefaultCodeManager implements IJexCodeManager {

    /**
     * Overloads that take globalLANG pass it through; the others leave the language choice to
     * JexSystemCodeManager.
     */
    public String getCode(JexLANG globalLANG, String codeGroup, String codeId) {
        return JexSystemCodeManager.getCode(globalLANG, codeGroup, codeId);
    }

    public String getCode(String codeGroup, String codeId) {
        return JexSystemCodeManager.getCode(codeGroup, codeId);
    }

    public String getCodeKey(String codeGroup, String codeId, String subId) {
        return JexSystemCodeManager.getCodeKey(codeGroup, codeId, subId);
    }

    public String getSubCode(String codeGroup, String codeId) {
        return JexSystemCodeManager.getSubCode(codeGroup, codeId);
    }

    public String getCodeKey(JexLANG globalLANG, String codeGroup, String codeId, String subId) {
        return JexSystemCodeManager.getCodeKey(globalLANG, codeGroup, codeId, subId);
    }

    public Iterator<String> getKeys(String codeGroup) {
        return JexSystemCodeManager.getKeys(codeGroup);
    }

    public String getSubCode(JexLANG globalLANG, String codeGroup, String codeId) {
        return JexSystemCodeManager.getSubCode(globalLANG, codeGroup, codeId);
    }
}
