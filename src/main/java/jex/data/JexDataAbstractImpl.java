package jex.data;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.data.item.JexDataItem;
import jex.data.rule.JexDataRule;
import jex.enums.JexLANG;
import jex.enums.JexState;
import jex.enums.JexType;
import jex.json.JSONObject;
import jex.json.parser.JexJSONParser;
import jex.util.JexDomainUtil;
import jex.util.JexMethodInfo;

/**
 * {@link JexData} 의 abstract 클래스
 */
abstract public class JexDataAbstractImpl implements JexData {
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_Version()
     */
    abstract public String get_Version();
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_Creator()
     */
    abstract public String get_Creator();
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_Id()
     */
    abstract public String get_Id();
    
    /**
     * 등록된 JexDataItem 배열 반환
     * @return JexDataItem 배열
     */
    abstract public JexDataItem[] get_JexDataItems();
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_MethodInfo(java.lang.String)
     */
    abstract public JexMethodInfo get_MethodInfo(String id);
    abstract public String get_PackgeName();
    abstract public Class<?> get_ReverseClass();
    
    /**
     * Serial UID
     */
    private static final long serialVersionUID = 2471731454431425374L;
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_Name()
     */
    @Override
    public java.lang.String get_Name() {
        return "";
    }
    
    /**
     * Attribute 데이터
     */
    private Map<String, Object> _attribute = null;
    
    /**
     * 시스템 Attribute 데이터
     */
    private Map<String, Object> _systemAttribte = null;
    
    /**
     * {@link JexState#RUNNABLE} 상태로 설정된 시간
     */
    private long _lTime = 0L;
    
    /**
     * {@link JexState} 상태 변수
     */
    private JexState _state = JexState.NEW;

    /**
     * 대상(db, http, ...) 아이디
     */
    private String _strTarget = null;
    
    /**
     * 부모의 데이터<br>
     */
    private JexData _parentData = null;
    
    /**
     * 자신의 데이터에 의해 하위 데이터로 사용되는 데이터<br>
     */
    private List<JexData> _listChildData = null;
    
    /**
     * 생성 시간(ms)
     */
    private long _lCreateTime = System.currentTimeMillis();
    
    /**
     * setter 가 없는 항목의 값 ({@link #put(String, Object)})
     */
    private Map<String, Object> _mapValue = null;
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_ParentData()
     */
    @Override
    public JexData get_ParentData() {
        return _parentData;
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_RootData()
     */
    @Override
    public JexData get_RootData() {
        return (get_ParentData() != null ? get_ParentData().get_RootData() : this);
    }
    
    
    /**
     * 아이디에 해당하는 메소드 정보로 입력값을 처리
     * @param id 아이디
     * @param obj 입력값
     */
    public void processInputValue(String id, Object obj) {
        processInputValue(get_MethodInfo(id), obj);
    }
    
    /**
     * 입력값이 데이터 또는 데이터 리스트인 경우 자신을 부모로 설정
     * @param info 메소드 정보
     * @param obj 입력값
     */
    public void processInputValue(JexMethodInfo info, Object obj) {
        if (obj instanceof JexDataAbstractImpl) {
            ((JexDataAbstractImpl)obj).set_Parent(this);
        } else if (obj instanceof JexDataLinkedList) {
            JexDataLinkedList list = (JexDataLinkedList)obj;
            for (int nLoop = 0; nLoop < list.size(); nLoop++) {
                JexData data = list.get(nLoop);
                if (data instanceof JexDataAbstractImpl) {
                    ((JexDataAbstractImpl)data).set_Parent(this);
                }
            }
        }
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_ChildData()
     */
    @Override
    public JexData[] get_ChildData() {
        if (_listChildData == null) {
            return null;
        }
        return _listChildData.toArray(new JexData[_listChildData.size()]);
    }
    
    /**
     * 부모 데이터 설정<br>
     * @param data 부모 데이터
     */
    public void set_Parent(JexData data) {
        if (_parentData == data) {
            return;
        }
        if (_parentData instanceof JexDataAbstractImpl) {
            ((JexDataAbstractImpl)_parentData).removeChildData(this);
        }
        _parentData = data;
        if (_parentData instanceof JexDataAbstractImpl) {
            ((JexDataAbstractImpl)_parentData).addChildData(this);
        }
    }
    
    /**
     * 자식 데이터 설정<br>
     * @param data 자식 데이터
     */
    protected void addChildData(JexDataAbstractImpl data) {
        if (_listChildData == null) {
            _listChildData = new ArrayList<JexData>();
        }
        _listChildData.add(data);
    }

    /**
     * 자식 데이터 설정 해재<br>
     * @param data 자식 데이터
     */
    protected void removeChildData(JexDataAbstractImpl data) {
        if (_listChildData == null) {
            return;
        }
        _listChildData.remove(data);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#getAttribute(java.lang.String)
     */
    @Override
    public Object getAttribute(String key) {
        if (_attribute == null) {
            return null;
        }
        return _attribute.get(key);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#removeAttribute(java.lang.String)
     */
    @Override
    public Object removeAttribute(String key) {
        if (_attribute == null) {
            return null;
        }
        return _attribute.remove(key);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#setAttribute(java.lang.String, java.lang.Object)
     */
    @Override
    public void setAttribute(String key, Object obj) {
        if (_attribute == null) {
            _attribute = new HashMap<String, Object>();
        }
        _attribute.put(key, obj);
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexData#getAttributes()
     */
    @Override
    public Iterator<String> getAttributes() {
        if (_attribute == null) {
            return null;
        }
        return _attribute.keySet().iterator();
    }

    /**
     * 시스템 Attribute 데이터 설정
     */
    public void setSystemAttribute(Map<String, Object> att) {
        _systemAttribte = att;
    }
    
    /**
     * 시스템 Attribute 데이터 반환
     * @return 시스템 Attribute 데이터
     */
    public Map<String, Object> getSystemAttribute() {
        return _systemAttribte;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_Methods()
     */
    @Override
    public Method[] get_Methods() {
        final Class<?> dataClass = this.getClass();
        synchronized (dataClass) {
            return dataClass.getDeclaredMethods();
        }
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexData#invokeValue(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
     */
    @Override
    public void invokeValue(Object target, Method method, Object...param) throws Exception {
        method.invoke(target, param);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_JexDataType()
     */
    public JexType get_JexDataType() {
        return JexType.TYPE_UNKNOWN;
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toJSONString()
     */
    @Override
    public String toJSONString() {
        return JexJSONParser.toJSONString(this);
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toSimpleJSONString()
     */
    @Override
    public String toSimpleJSONString() {
        return JexJSONParser.toSimpleJSONString(this);
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toJSONJexString()
     */
    @Override
    public String toJSONJexString() {
        return JexJSONParser.toJSONJexString(this);
    }

    /*
     * (non-Javadoc)
     * @see jex.json.ext.JexJSONAware#toJSONMaskString()
     */
    @Override
    public String toJSONMaskString() {
        return JexJSONParser.toJSONMaskString(this);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#toMap()
     */
    @Override
    public Map<Object, Object> toMap() {
        return JexJSONParser.toMap(this);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#toMap(java.util.Map)
     */
    @Override
    public void toMap(Map<?, ?> param) {
        JexJSONParser.toMap(this, param);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#toJSON(jex.json.JSONObject)
     */
    @Override
    public void toJSON(JSONObject param) {
        JexJSONParser.toJSONObject(this, param);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#toJSON()
     */
    @Override
    public JSONObject toJSON() {
        return JexJSONParser.toJSONObject(this);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#setJSONData(java.lang.String)
     */
    @Override
    public void setJSONData(String jsonString) {
        setJSONData(JSONObject.fromObject(jsonString));
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#setJSONData(java.util.Map)
     */
    @Override
    public void setJSONData(Map<?, ?> map) {
        Map<?, ?> src = map;
        Object obj = src.get(get_Id());
        if (obj instanceof Map) {
            src = (Map<?, ?>) obj;
        }
        JexJSONParser.parser(this, src);
    }

    /*
     * (non-Javadoc)
     * @see jex.data.JexData#setJSONData(java.lang.String, boolean)
     */
    @Override
    public void setJSONData(String jsonString, boolean trim) {
        setJSONData(JSONObject.fromObject(jsonString), trim);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#setJSONData(java.util.Map, boolean)
     */
    @Override
    public void setJSONData(Map<?, ?> map, boolean trim) {
        if (map == null) {
            return;
        }
        Map<?, ?> src = map;
        Object obj = src.get(get_Id());
        if (obj instanceof Map) {
            src = (Map<?, ?>) obj;
        }
        JexJSONParser.parser(this, src, trim);
    }
    
    /**
     * setter 가 없는 항목의 값 설정
     * @param id 항목 아이디
     * @param value 값
     * @return 이전 값
     */
    public Object put(String id, Object value) {
        if (_mapValue == null) {
            _mapValue = new HashMap<String, Object>();
        }
        return _mapValue.put(id, value);
    }
    
    /**
     * setter 가 없는 항목의 값 반환
     * @param id 항목 아이디
     * @return 값
     */
    public Object get(String id) {
        if (_mapValue == null) {
            return null;
        }
        return _mapValue.get(id);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#getQueryData(java.lang.String)
     */
    @Override
    public Object getQueryData(String path) {
        return JexDomainUtil.getQueryData(path, this);
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_JexDataItem(java.lang.String)
     */
    @Override
    public JexDataItem get_JexDataItem(String id) {
        JexDataItem[] items = get_JexDataItems();
        if (items == null || id == null) {
            return null;
        }
        for (JexDataItem item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_CreateTime()
     */
    @Override
    public long get_CreateTime() {
        return _lCreateTime;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_CmpType()
     */
    @Override
    public String get_CmpType() {
        switch (get_JexDataType()) {
        case TYPE_SERVICE:
        case TYPE_WEBSERVICE:
            return "SVC";
        case TYPE_IMO:
            return "IMO";
        case TYPE_IDO:
            return "IDO";
        case TYPE_BCS:
            return "BCS";
        case TYPE_CCS:
            return "CCS";
        default:
            return "";
        }
    }
    
    /**
     * 룰(rule) 의 부모 아이디 반환<br>
     * 최상위(Root) 데이터의 아이디, 최상위 데이터이면 자신의 아이디
     * @return 부모 아이디
     */
    public String get_PrntId() {
        return get_RootData().get_Id();
    }
    
    /**
     * 룰(rule) 정보로 항목과 메소드 정보를 설정<br>
     * 항목이 고정된 데이터는 룰을 사용하지 않으므로 하위 클래스(JexIDOOutputData, JexIMOData ...) 에서 구현한다.
     * @param info 룰 정보
     * @param domainClass 메소드 정보를 읽을 클래스
     */
    protected void set_JexDataRule(JexDataRule info, Class<?> domainClass) {
    }
    
    /**
     * {@link JexState#RUNNABLE} 상태로 설정된 시간 반환
     * @return 시작 시간
     */
    public long get_StartTime() {
        return _lTime;
    }
    
    /**
     * 현재 상태 반환
     * @return 작업 상태
     */
    public JexState get_JexState() {
        return _state;
    }
    
    /**
     * 현재 상태 설정<br>
     * {@link JexState#RUNNABLE} 인 경우 시작 시간을 기록한다.
     * @param state 작업 상태
     */
    public void set_JexState(JexState state) {
        this._state = state;
        if (_state == JexState.RUNNABLE) {
            _lTime = System.nanoTime();
        }
    }
    
    /**
     * 대상 아이디 설정
     * @param target 대상 아이디
     */
    public void set_Target(String target) {
        _strTarget = target;
    }
    
    /**
     * 대상 아이디 반환
     * @return 대상 아이디
     */
    public String get_Target() {
        return _strTarget;
    }
    
    /*
     * (non-Javadoc)
     * @see jex.data.JexData#get_Lang()
     */
    public JexLANG get_Lang() {
        return (JexLANG)this.getAttribute(JexContext.KEY_LANG);
    }

    public void set_Lang(JexLANG state) {
        if (state != null) {
            this.setAttribute(JexContext.KEY_LANG, state);
        } else {
            this.removeAttribute(JexContext.KEY_LANG);
        }
    }
}
