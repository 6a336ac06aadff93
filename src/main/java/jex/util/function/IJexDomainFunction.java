package jex.util.function;

import java.util.Map;

import jex.data.item.JexIMODataItem;

public interface IJexDomainFunction {
    /**
     * 초기화
     * @param att
     * @see #initialize(Map<String,String>)
     */
    public void initialize(Map<String, String> att);
    /**
     * 변환처리
     * @param offset
     * @param item
     * @param input
     * @see #beforeFunction(int, JexIMODataItem, Object)
     */
    public Object beforeFunction(int offset, JexIMODataItem item, Object input);
    /**
     * 변환처리
     * @param buff
     * @see #afterFunction(byte[])
     */
    public byte[] afterFunction(byte[] buff);
}
