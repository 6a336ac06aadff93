package jex.resource.cci;

import java.io.Closeable;
import java.io.IOException;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.exception.JexBIZException;
import jex.exception.JexException;

/**
 * <p>Description: JEX->Jex架构实现</p>
 *
 */
public interface JexConnection extends Closeable {
    /**
     * Error code kept on the interface so callers can compare a returned code against it by name.
     * The interface extends Closeable, so an implementation can be used in try-with-resources. In
     * JexConnectionImpl the transaction calls are fanned out to every pooled connection, and
     * failures in the execute methods come back as error data rather than being thrown.
     * getSoTimeout returns -1 there until a timeout has been set.
     */
    public final static String VALUE_TIMEOUT_CODE = "JEXS3000008";

    /**
     * <b>Title:</b>获取ResouceID<br>
     * <b>描述:</b>String<br>
     * 
     * @return 资源ID
     */
    public String getId();

    /**
     * <b>Title:</b>执行<br>
     * <b>描述:</b>JexData<br>
     * 
     * @param serviceVO
     * @return JexData
     * @throws JexException
     *             Jex异常
     */
    public JexData execute(JexData serviceVO) throws JexException;

    /**
     * <b>Title:</b>执行<br>
     * <b>描述:</b>JexData<br>
     * 
     * @param serviceVO
     * @param bThorwError
     * @return JexData
     * @throws JexException
     *             JEX异常
     * @throws JexBIZException
     *             业务VO
     */
    public JexData execute(JexData serviceVO, boolean bThorwError)
            throws JexException, JexBIZException;

    /**
     * <b>Title:</b>执行<br>
     * <b>描述:</b>JexDataList<br>
     * 
     * @param serviceVO
     * @return JexDataList
     * @throws JexException
     *             Jex异常
     */
    public JexDataList executeList(JexData serviceVO) throws JexException;

    /**
     * <b>Title:</b>执行<br>
     * <b>描述:</b>JexDataList<br>
     * 
     * @param serviceVO
     * @param throwErr
     * @return JexDataList
     * @throws JexBIZException
     *             catch when throwErr = true
     * @throws JexException
     *             Jex异常
     */
    public JexDataList executeList(JexData serviceVO, boolean throwErr)
            throws JexException, JexBIZException;

    /**
     * <b>Title:</b>批量执行<br>
     * <b>描述:</b>JexDataList<br>
     * 
     * @param list
     * @return JexDataList
     * @throws JexException
     *             Jex异常
     */
    public JexDataList executeBatch(JexDataList list) throws JexException;

    /**
     * <b>Title:</b>开始一个事物<br>
     * <b>描述:</b>void<br>
     * 
     * @throws JexException
     *             Jex异常
     */
    public void beginTransaction() throws JexException;

    /**
     * <b>Title:</b>提交事物<br>
     * <b>描述:</b>void<br>
     * 
     * @throws JexException
     *             Jex异常
     */
    public void commit() throws JexException;

    /**
     * <b>Title:</b>回滚事物<br>
     * <b>描述:</b>void<br>
     * 
     * @throws JexException
     *             Jex异常
     */
    public void rollback() throws JexException;

    /**
     * <b>Title:</b> 是否事物<br>
     * <b>描述:</b>boolean<br>
     * 
     * @return boolean 是否开启事务
     * @throws JexException
     *             Jex异常
     */
    public boolean isTransaction() throws JexException;

    /**
     * <b>Title:</b> 结束事物<br>
     * <b>描述:</b>void<br>
     * 
     * @throws JexException
     *             Jex异常
     */
    public void endTransaction() throws JexException;

    /**
     * <b>Title:</b>关闭连接<br>
     * <b>描述:</b>void<br>
     * 
     * @throws IOException
     *             IO异常
     */
    public void close() throws IOException;

    /**
     * <b>Title:</b>设置系统模式<br>
     * <b>描述:</b>void<br>
     * 
     */
    public void setSystemMode();

    /**
     * <b>Title:</b>设置请求超时<br>
     * <b>描述:</b>void<br>
     * 
     * @param nTimeout
     *            请求超时时间
     */
    public void setSoTimeout(int nTimeout);

    /**
     * <b>Title:</b>获取请求超时<br>
     * <b>描述:</b>int<br>
     * 
     * @return int 请求超时时间
     */
    public int getSoTimeout();
}
