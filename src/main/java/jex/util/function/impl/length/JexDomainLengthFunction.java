/*
 * Fills a numeric length field: beforeFunction records where the item sits in the message, and
 * afterFunction, given the finished bytes, writes the count of bytes from that offset to the end
 * as zero-padded digits over the field.
 */
package jex.util.function.impl.length;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.item.JexIMODataItem;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.JexUtil;
import jex.util.function.IJexDomainFunction;

public class JexDomainLengthFunction implements IJexDomainFunction {
    protected static JexLogger LOG = JexLogFactory.getLogger(JexDomainLengthFunction.class);
    /**
     * One zero-padding format per field length, shared by all instances; callers get clones
     * because DecimalFormat is not thread-safe.
     */
    private static Map<Integer, DecimalFormat> POOL = new ConcurrentHashMap<Integer, DecimalFormat>();

    /**
     * Stays -1 and the item stays null until beforeFunction runs, so afterFunction must follow it.
     */
    private int            _nOffSet    = -1;
    private boolean        _bLengthPlus = false;
    private JexIMODataItem _item       = null;
    
    public JexDomainLengthFunction() {
    }

    /* (non-Javadoc)
     * @see jex.util.function.IJexDomainFunction#initialize(java.util.Map)
     */
    @Override
    public void initialize(Map<String, String> att) {
        // With a null map, length_plus keeps false.
        if (att != null) _bLengthPlus = JexUtil.toBoolean(att.get("length_plus"), true);
    }

    /**
     * @see #getOffSet()
     */
    protected int getOffSet() {
        return _nOffSet;
    }

    /**
     * @see #getItem()
     */
    protected JexIMODataItem getItem() {
        return _item;
    }

    /**
     * @see #isLengthPlus()
     */
    protected boolean isLengthPlus() {
        return _bLengthPlus;
    }

    @Override
    public Object beforeFunction(int offset, JexIMODataItem item, Object input) {
        this._nOffSet = offset;
        this._item    = item;

        return input;
    }

    /* (non-Javadoc)
     * @see jex.util.function.IJexDomainFunction#afterFunction(byte[])
     */
    @Override
    public byte[] afterFunction(byte[] buff) {
        // Zero-length fields get nothing written.
        if (getItem().getLength() < 1) return buff;

        // Example: 100 bytes, offset 20, field length 4 gives 80, which counts the field itself;
        // without length_plus it is 76, written as "0076".
        int          nLength = buff.length-getOffSet();

        if (!isLengthPlus()) nLength -= getItem().getLength();

        DecimalFormat format = getDecimalFormat(getItem().getLength());
        System.arraycopy(format.format(nLength).getBytes(), 0, buff, getOffSet(), getItem().getLength());
        return buff;
    }

    /**
     * 길이만큼 0 으로 채운 DecimalFormat 조회
     * @param length
     * @see #getDecimalFormat(int)
     */
    protected DecimalFormat getDecimalFormat(int length) {
        DecimalFormat format = POOL.get(length);

        if (format == null) {
            synchronized (this) {
                // A pattern of length zeros, such as "0000" for 4, pads the number to that many
                // digits.
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    sb.append("0");
                }
                format = new DecimalFormat(sb.toString());
                POOL.put(length, format);
            }
        }

        return (DecimalFormat) format.clone();
    }
}
