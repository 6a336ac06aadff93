/*
 * Carries one row for an insert into JEX_LGIN_TRSC_LOG: eleven string values held in fields, a
 * static item list describing them, and the SQL text whose placeholders they fill. At class load
 * the item list is parsed once and then scanned with this class to build a map from name to
 * accessor info. get_MethodInfo serves that map to callers that read or write values by name, and
 * invokeValue runs such an accessor reflectively. A target string, set through the one-argument
 * constructor or set_Target, is kept for callers, and get_ReverseClass names the matching output
 * type.
 */
package jex.log.impl.ido;

import java.lang.reflect.Method;
import java.util.Map;

import jex.data.ido.JexIDOInputData;
import jex.data.item.JexIDODataItem;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

public class DJEX_LGIN_TRSC_LOG_C01In extends JexIDOInputData implements IJEX_IDO_LOG
{
    private static final long serialVersionUID = 1L;
    /**
     * Holds eleven items, each an optional string with length 0, listed in the same order as the
     * columns and ? marks of get_SQL; keep the two in step when adding or removing a column.
     */
    private static JexIDODataItem[] ITEMS = {JexDomainUtil.parseIDODataItem("{\"name\":\"PRJ_ID\",\"id\":\"PRJ_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"UUID\",\"id\":\"UUID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_SEQ_NO\",\"id\":\"TRSC_SEQ_NO\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"TR_DT\",\"id\":\"TR_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"TR_TM\",\"id\":\"TR_TM\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"RSPS_CD\",\"id\":\"RSPS_CD\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"TRSC_NORM_YN\",\"id\":\"TRSC_NORM_YN\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"SVC_ID\",\"id\":\"SVC_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"USR_ID\",\"id\":\"USR_ID\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"USR_IP\",\"id\":\"USR_IP\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}"), JexDomainUtil.parseIDODataItem("{\"name\":\"REG_DT\",\"id\":\"REG_DT\",\"required\":\"false\",\"type_ido\":\"String\",\"length\":0,\"encrypt\":\"false\"}")};
    /**
     * Each value starts as a null reference and stays so until its setter runs; the fields have
     * package access, so other classes in jex.log.impl.ido can also reach them without the
     * getters.
     */
    String PrjId = null;
    String Uuid = null;
    String TrscSeqNo = null;
    String TrDt = null;
    String TrTm = null;
    String RspsCd = null;
    String TrscNormYn = null;
    String SvcId = null;
    String UsrId = null;
    String UsrIp = null;
    String RegDt = null;
    /**
     * Static initializers run in source order, so this line must stay below ITEMS; placed above
     * it, loadMethodInfo would receive a null array.
     */
    private static Map<String, JexMethodInfo> _methodInfoMap = JexDomainUtil.loadMethodInfo(ITEMS, DJEX_LGIN_TRSC_LOG_C01In.class);
    /**
     * Set per instance and null unless given through the one-argument constructor or set_Target.
     */
    private String _strTarget = null;

    public DJEX_LGIN_TRSC_LOG_C01In()
    {
    }

    /**
     * Sets the target through set_Target, so both ways of setting it store the value in the same
     * place.
     */
    public DJEX_LGIN_TRSC_LOG_C01In(String target)
    {
        this.set_Target(target);
    }

    /**
     * Reads the map built once at class load, so every instance shares one lookup table; a name
     * with no entry returns null under the Map contract.
     */
    public JexMethodInfo get_MethodInfo(String name)
    {
        return _methodInfoMap.get(name);
    }

    public String getPrjId()
    {
        return this.PrjId;
    }

    public String getUuid()
    {
        return this.Uuid;
    }

    public String getTrscSeqNo()
    {
        return this.TrscSeqNo;
    }

    public String getTrDt()
    {
        return this.TrDt;
    }

    public String getTrTm()
    {
        return this.TrTm;
    }

    public String getRspsCd()
    {
        return this.RspsCd;
    }

    public String getTrscNormYn()
    {
        return this.TrscNormYn;
    }

    public String getSvcId()
    {
        return this.SvcId;
    }

    public String getUsrId()
    {
        return this.UsrId;
    }

    public String getUsrIp()
    {
        return this.UsrIp;
    }

    public String getRegDt()
    {
        return this.RegDt;
    }

    public void setPrjId(String o)
    {
        this.PrjId = o;

    }

    public void setUuid(String o)
    {
        this.Uuid = o;

    }

    public void setTrscSeqNo(String o)
    {
        this.TrscSeqNo = o;

    }

    public void setTrDt(String o)
    {
        this.TrDt = o;

    }

    public void setTrTm(String o)
    {
        this.TrTm = o;

    }

    public void setRspsCd(String o)
    {
        this.RspsCd = o;

    }

    public void setTrscNormYn(String o)
    {
        this.TrscNormYn = o;

    }

    public void setSvcId(String o)
    {
        this.SvcId = o;

    }

    public void setUsrId(String o)
    {
        this.UsrId = o;

    }

    public void setUsrIp(String o)
    {
        this.UsrIp = o;

    }

    public void setRegDt(String o)
    {
        this.RegDt = o;

    }

    /**
     * Lists eleven columns and eleven ? marks, and the column order matches ITEMS entry for entry.
     */
    public String get_SQL()
    {
        return "Insert into JEX_LGIN_TRSC_LOG\n(PRJ_ID, UUID, TRSC_SEQ_NO, TR_DT, TR_TM, RSPS_CD, TRSC_NORM_YN, SVC_ID, USR_ID, USR_IP, REG_DT)\nvalues (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }

    public void set_SQL(String sql)
    {

    }

    public String get_Creator()
    {
        return "sample_user";
    }

    public String get_Id()
    {
        return "JEX_LGIN_TRSC_LOG_C01";
    }

    public String get_Version()
    {
        return "1";
    }

    /**
     * Returns 1, the same value the insert descriptor for JEX_MASS_DAT_LOG returns.
     */
    public int get_CRUDType()
    {
        return 1;
    }

    public String get_Target()
    {
        return this._strTarget;
    }

    public JexIDODataItem[] get_JexDataItems()
    {
        return ITEMS;
    }

    public String get_PackgeName()
    {
        return "biz.comm";
    }


    /**
     * Calls method on target with value spread as its arguments; a wrong argument count fails in
     * Method.invoke, and an exception thrown inside the accessor comes back wrapped as
     * InvocationTargetException, both passed on to the caller.
     */
    public void invokeValue(Object target, Method method, Object... value) throws Exception
    {
        method.invoke(target, value);
    }

    /**
     * Names the output type paired with this input.
     */
    public Class<?> get_ReverseClass()
    {
        return DJEX_LGIN_TRSC_LOG_C01Out.class;
    }

    public void set_Target(String s)
    {
        this._strTarget = s;
    }

    /**
     * TYPE_DOMAIN_DATA comes from IJEX_IDO_LOG; the mass data input returns the same value.
     */
    public int get_LogType()
    {
        return TYPE_DOMAIN_DATA;
    }
}
