/*
 * Maps Oracle-only parameter kinds onto generic JexIDOType extension slots; IDO_CURSOR claims
 * EXT1, which the Oracle agent checks to detect cursor out-parameters.
 */
package jex.resource.cci.ido.param.oracle;

import jex.enums.JexIDOType;

public enum JexIDOParameterOracleType {
    IDO_CURSOR {
        @Override
        public boolean equalsType(JexIDOType type){return getJexType() == type;}
        @Override
        public int getJavaType(){return -10;}
        @Override
        public JexIDOType getJexType(){return JexIDOType.EXT1;}
    };
    public boolean equalsType(JexIDOType type){return false;}
    public int getJavaType(){return -1;}
    public JexIDOType getJexType(){return null;}
}
