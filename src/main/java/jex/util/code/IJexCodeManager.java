/*
 * Declares the code lookup contract that JexCodeManager forwards its static calls to; each lookup
 * is keyed by a code group, and three of the four kinds of lookup come in pairs, one taking a
 * JexLANG and one without.
 */
package jex.util.code;

import java.util.Iterator;

import jex.enums.JexLANG;

public interface IJexCodeManager {
    public abstract String getCode(JexLANG globalLANG, String codeGroup, String codeId);

    public abstract String getCode(String codeGroup, String codeId);

    public abstract String getCodeKey(JexLANG globalLANG, String codeGroup, String codeId, String subId);

    public abstract String getCodeKey(String codeGroup, String codeId, String subId);

    /**
     * The only lookup keyed by code group alone, with no language overload.
     */
    public abstract Iterator<String> getKeys(String codeGroup);

    public abstract String getSubCode(JexLANG globalLANG, String codeGroup, String codeId);

    public abstract String getSubCode(String codeGroup, String codeId);
}
