/*
 * Writes the byte length of a block, bounded by a start item and an end item that share a function
 * value, into the start item's field. The end instance parks itself in a static pool during
 * beforeFunction, and the start instance takes it out in afterFunction and uses both offsets.
 */
package jex.util.function.impl.length;

import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.data.item.JexIMODataItem;
import jex.util.JexUtil;

public class JexDomainBlockLengthFunction extends JexDomainLengthFunction {
    private static final String KEY_START         = "start";
    /**
     * Shared by all instances; an entry is removed when its start item pairs with it.
     */
    private static Map<String, JexDomainBlockLengthFunction> POOL = new ConcurrentHashMap<String, JexDomainBlockLengthFunction>();

    private boolean _bStartBlock = true;
    
    public JexDomainBlockLengthFunction() {
    }

    /* (non-Javadoc)
     * @see jex.util.function.impl.length.JexDomainLengthFunction#initialize(java.util.Map)
     */
    @Override
    public void initialize(Map<String, String> att) {
        super.initialize(att);
        if (att != null) {
            this._bStartBlock = JexUtil.toBoolean(att.get(KEY_START));
        }
    }

    /**
     * 시작 Block 여부
     * @see #isStartBlock()
     */
    private boolean isStartBlock() {
        return _bStartBlock;
    }

    /**
     * Pool key of a function value, kept apart for each building thread
     */
    private static String poolKey(Object functionValue) {
        // For thread 12 and value "A" the key is "12:A", so messages built at once on different
        // threads never pair with each other.
        return Thread.currentThread().getId() + ":" + functionValue;
    }

    /**
     * The end item registers itself under its function value, where the start item's afterFunction
     * (run after every beforeFunction of the message) takes it.
     */
    @Override
    public Object beforeFunction(int offset, JexIMODataItem item, Object input) {
        Object result = super.beforeFunction(offset, item, input);
        if (!isStartBlock()) POOL.put(poolKey(item.getFunctionValue()), this);
        return result;
    }

    /* (non-Javadoc)
     * @see jex.util.function.IJexDomainFunction#afterFunction(byte[])
     */
    @Override
    public byte[] afterFunction(byte[] buff) {
        if (isStartBlock() && getItem().getLength() >= 1) {

            JexDomainBlockLengthFunction endFunction = POOL.remove(poolKey(getItem().getFunctionValue()));

            // An unpaired start leaves its field in buff as it was.
            if (endFunction == null) {
                if (LOG.isInfo()) LOG.info("BlockLengthFunction 의 짝이 맞지 않습니다. :: " + getItem().getId() + "::" + getItem().getFunctionValue());
                return buff;
            }

            // Example: start at offset 10 with field length 4, end at 50 with length 3 gives 40;
            // less 4 when the start lacks length_plus, plus 3 when the end has it, so 39 is
            // written as "0039".
            int          nLength = endFunction.getOffSet()-getOffSet();
            if (!isLengthPlus()) nLength -= getItem().getLength();
            if (endFunction.isLengthPlus()) nLength += endFunction.getItem().getLength();

            DecimalFormat format = getDecimalFormat(getItem().getLength());
            System.arraycopy(format.format(nLength).getBytes(), 0, buff, getOffSet(), getItem().getLength());
        }

        return buff;
    }
}
