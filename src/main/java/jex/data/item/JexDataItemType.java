/*
 * Enumerates data item kinds: three single-letter kinds, five MDO_ kinds and ten IDO_ kinds.
 */
package jex.data.item;

import java.io.Serializable;

public enum JexDataItemType implements Serializable {
    X,
    R,
    N,
    MDO_FIELD,
    MDO_RECORD,
    MDO_MATCH,
    MDO_COMMON,
    MDO_BYTE,
    
    /**
     * Each IDO_ constant is named after a value type, from String through BLOB, plus Dynamic.
     */
    IDO_String,
    IDO_Boolean,
    IDO_Int,
    IDO_Long,
    IDO_Double,
    IDO_Datetime,
    IDO_Float,
    IDO_CLOB,
    IDO_BLOB,
    IDO_Dynamic;

}
