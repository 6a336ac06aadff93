package jex.resource.cci.ido;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jex.data.ido.JexIDOData;
import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;
import jex.util.JexDomainUtil;
import jex.util.StringUtil;

/**
 * <p>Title: JexIDOParameterAgent</p>
 * <p>Description:JexIDOParameterAgent abstract class </p>
 */
public abstract class JexIDOParameterAgent {

    /**
     * transform char to string by rule
     * @param item JexIDODataItem
     * @param value string value
     * @return formatted string value
     */
    public String charToString(JexIDODataItem item, String value) {
        // Only fixed-length items are padded; a length of 0 or less returns the value as given.
        if (item.getLength() > 0) {
            // Align 0 masks to the left ('L'); any other align value is treated as right.
            return new String(StringUtil.setMask(value, item.getLength(), item.getPaddingChar(),
                item.getAlign() == 0 ? 'L' : 'R'));
        }
        return value;
    }

    /**
     * transform string to char by rule
     * @param item JexIDODataItem
     * @param value string value
     * @return formatted string value
     */
    public String stringToChar(JexIDODataItem item, String value) {
        String strResult = value;
        char[] chars = strResult.toCharArray();
        int nIndex = -1;
        // Align 0 means the value sits on the left, so padding is trimmed from the right end; this
        // mirrors charToString's 'L' mask.
        if (item.getAlign() == 0) {
            for (int i = chars.length - 1; i >= 0; i--) {
                if (chars[i] != item.getPaddingChar()) {
                    nIndex = i;
                    break;
                }
            }
            // A value made only of padding chars, or an empty value, becomes "" rather than the
            // padding.
            if (nIndex == -1) {
                strResult = "";
                return strResult;
            }
            // Left-aligned values keep everything up to the last non-padding char, e.g. "AB  "
            // with padding ' ' gives "AB".
            strResult = new String(chars, 0, nIndex + 1);
        } else if (item.getAlign() == 1) {
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] != item.getPaddingChar()) {
                    nIndex = i;
                    break;
                }
            }
            if (nIndex == -1) {
                strResult = "";
                return strResult;
            }
            // Right-aligned values drop leading padding, e.g. "00123" with padding '0' gives
            // "123".
            strResult = new String(chars, nIndex, chars.length - nIndex);
        }
        // An align value other than 0 or 1 returns the input unchanged.
        return strResult;
    }

    /**
     * set PreparedStatement data from JexIDOData
     * @param state PreparedStatement
     * @param index parameter index
     * @param data JexIDOData
     * @param item JexIDODataItem
     * @return next index
     * @throws SQLException
     */
    public int setIDOValue(PreparedStatement state, int index, JexIDOData data, JexIDODataItem item) throws SQLException {
        // Encryption is applied before binding, so setValue receives the already encrypted value.
        if (item.isEncrypt()) {
            return setValue(state, index, item, encrypt(item, JexDomainUtil.getValue(data, item)));
        } else {
            return setValue(state, index, item, JexDomainUtil.getValue(data, item));
        }
    }

    /**
     * set CallableStatement data from JexIDOData
     * @param state CallableStatement
     * @param index parameter index
     * @param data JexIDOData
     * @param item JexIDODataItem
     * @return next index
     * @throws SQLException
     */
    public int setIDOValue(CallableStatement state, int index, JexIDOData data, JexIDODataItem item) throws SQLException {
        // Out parameters are only registered, with no value bound, and use one index; the returned
        // index is then the next free position.
        if (item.isCallableResult()) {
            setCallableResultType(state, index, item);
            index++;
        } else {
            if (item.isEncrypt()) {
                // Input parameters return whatever index setValue reports, so an implementation
                // may consume more than one position.
                return setValue(state, index, item, encrypt(item, JexDomainUtil.getValue(data, item)));
            } else {
                return setValue(state, index, item, JexDomainUtil.getValue(data, item));
            }
        }
        return index;
    }

    /**
     * register CallableStatement out parameter type
     * @param state CallableStatement
     * @param index parameter index
     * @param item JexIDODataItem
     * @throws SQLException
     */
    protected void setCallableResultType(CallableStatement state, int index, JexIDODataItem item) throws SQLException {
        // DYNAMIC items register no out type at all, yet the caller still advances the index.
        if (item.getIDODataType() == JexIDOType.DYNAMIC) {
            return;
        } else {
            if (item.getIDODataType().getJavaType() != -1) {
                state.registerOutParameter(index, item.getIDODataType().getJavaType());
            } else {
                // Types with no JDBC type mapping (-1) are registered as VARCHAR.
                state.registerOutParameter(index, Types.VARCHAR);
            }
        }
    }

    /**
     * get data from ResultSet
     * @param item JexIDODataItem
     * @param result JDBC ResultSet
     * @param id data id
     * @return data value
     * @throws SQLException
     */
    public Object getIDOValue(JexIDODataItem item, ResultSet result, String id) throws SQLException {
        if (item.isEncrypt()) {
            // Values read from an encrypted column are decrypted after the raw read, the reverse
            // of the order used when binding.
            return decrypt(item, getValue(item, result, id));
        } else {
            return getValue(item, result, id);
        }
    }

    /**
     * get data from CallableStatement
     * @param item JexIDODataItem
     * @param state JDBC CallableStatement
     * @param index parameter index
     * @return data value
     * @throws SQLException
     */
    public Object getIDOValue(JexIDODataItem item, CallableStatement state, int index) throws SQLException {
        if (item.isEncrypt()) {
            // Out values of encrypted items are decrypted the same way as result set values.
            return decrypt(item, getValue(item, state, index));
        } else {
            return getValue(item, state, index);
        }
    }

    /**
     * set PreparedStatement data
     * @param state PreparedStatement
     * @param index parameter index
     * @param item JexIDODataItem
     * @return next index
     * @throws SQLException
     */
    public abstract int setValue(PreparedStatement state, int index, JexIDODataItem item, Object value) throws SQLException;

    /**
     * set CallableStatement data
     * @param state CallableStatement
     * @param index parameter index
     * @param item JexIDODataItem
     * @return next index
     * @throws SQLException
     */
    public abstract int setValue(CallableStatement state, int index, JexIDODataItem item, Object value) throws SQLException;

    /**
     * get data from ResultSet
     * @param item JexIDODataItem
     * @param result JDBC ResultSet
     * @param id data id
     * @return data value
     * @throws SQLException
     */
    public abstract Object getValue(JexIDODataItem item, ResultSet result, String id) throws SQLException;

    /**
     * get data from CallableStatement
     * @param item JexIDODataItem
     * @param state JDBC CallableStatement
     * @param index parameter index
     * @return data value
     * @throws SQLException
     */
    public abstract Object getValue(JexIDODataItem item, CallableStatement state, int index) throws SQLException;

    /**
     * encrypt data value
     * @param item data item
     * @param value data value
     * @return encrypted data vlaue
     * @throws SQLException
     */
    public abstract Object encrypt(JexIDODataItem item, Object value) throws SQLException;

    /**
     * decrypt data value
     * @param item data item
     * @param value data encrypted value
     * @return data value
     * @throws SQLException
     */
    public abstract Object decrypt(JexIDODataItem item, Object value) throws SQLException;
}
