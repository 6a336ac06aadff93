package jex.data;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;

import jex.data.item.JexDataItem;
import jex.enums.JexLANG;
import jex.enums.JexType;
import jex.json.JSONObject;
import jex.json.ext.JexJSONAware;
import jex.sys.mon.IJexMonitoringItem;
import jex.util.JexMethodInfo;

/**
 * 데이터 중심 개발 지원을 위한 인터페이스<br>
 * 모든 데이터의 베이스 클래스가 된다.<br>
 */
public interface JexData extends Cloneable, Serializable, IJexMonitoringItem, JexJSONAware {
    public final static String KEY_ATTRIBUTE = "attribute";
    public final static String KEY_VERSION = "version";
    public final static String KEY_RESOURCE = "_resource_";
    public final static String KEY_REVERSE_CLASS = "_reverse_class_";
    public final static String KEY_CLASS = "_class_";
    public final static String KEY_ERROR_CODE = "_ERROR_CODE_";
    public final static String KEY_ERROR_MESSAGE = "_ERROR_MESSAGE_";
    public final static String KEY_ERROR_THROWABLE = "ERROR_THROWABLE_";
    public final static String KEY_RESULT_COUNT = "_RESULT_COUNT_";
    
    /**
     * 데이터의 버전을 반환
     * @return 데이터의 버전
     */
    public String get_Version();
    
    /**
     * 데이터를 생성한 사용자의 아이디 반환
     * @return 사용자의 아이디
     */
    public String get_Creator();
    
    /**
     * 데이터의 아이디 반환
     * @return 데이터의 아이디
     */
    public String get_Id();
    
    /**
     * 데이터의 명칭 반환
     * @return 명칭
     */
    public String get_Name();
    
    /**
     * Attribute 데이터 반환<br>
     * 개발자가 자유롭게 사용할 수 있는 Attribute 데이터 영역<br>
     * @param key 키 
     * @return 키에 해당하는 Attribute 데이터
     */
    public Object getAttribute(String key);
    
    /**
     * Attribute 데이터 설정
     * @param key 키
     * @param obj 값
     */
    public void setAttribute(String key, Object obj);
    
    /**
     * Attribute 데이터 삭제
     * @param key 삭제할 키
     * @return 삭제된 데이터
     */
    public Object removeAttribute(String key);
    
    /**
     * Attribute iterator 데이터 반환<br>
     * @return attribute iterator
     */
    public Iterator<String> getAttributes();
    
    /**
     * 메소드 정보를 반환<br>
     * @param id 아이디
     * @return JexMethodInfo
     */
    public JexMethodInfo get_MethodInfo(String id);
    
    /**
     * 등록된 JexDataItem 배열 반환
     * @return JexDataItem 배열
     */
    public JexDataItem[] get_JexDataItems();
    
    /**
     * 생성되어있는 메소드 배열을 반환<br>
     * @return 생성되어있는 메소드 배열
     */
    public Method[] get_Methods();
    
    /**
     * Data 클래스의 패키지명을 반환<br>
     * @return 패키지명
     */
    public String get_PackgeName();
    
    /**
     * 리버스 클래스 반환<br>
     * @return 리버스 클래스 반환
     */
    public Class<?> get_ReverseClass();
    
    /**
     * method 를 invoke 하는 메소드<br>
     * @param target method invoke 대상 클래스
     * @param method invoke 대상 method
     * @param param invoke 값들
     * @throws Exception invoke 발생 Exception
     */
    public void invokeValue(Object target, Method method, Object...param) throws Exception;

    /**
     * 현재 JexData Type 반환
     * @return 현재 JexData 타입 반환
     */
    public JexType get_JexDataType();
    
    /**
     * map 으로 전환
     * @return map 전환 데이터
     */
    public Map<Object, Object> toMap();
    
    /**
     * map 을 param 에 fill 한다.
     * @param param map 을 채울 변수
     */
    public void toMap(Map<?, ?> param);
    
    /**
     * JSONObject 로 전환된 데이터 반환
     * @return JSONObject
     */
    public JSONObject toJSON();
    
    /**
     * json을 param 에 fill 한다.
     * @param param json 채울 변수
     */
    public void toJSON(JSONObject param);
    
    /**
     * Json 형태의 String 으로 Data 를 설정<br>
     * @param jsonString JSON 데이터
     */
    public void setJSONData(String jsonString);
    
    /**
     * Map 형태의 데이터로 Data 를 설정<br>
     * @param src Map 데이터
     */
    public void setJSONData(Map<?, ?> src); 
    
    /**
     * Json 형태의 String 으로 Data 를 설정<br>
     * @param jsonString JSON 데이터
     * @param trim 문자열 값의 앞뒤 공백 제거 여부
     */
    public void setJSONData(String jsonString, boolean trim);
    
    /**
     * Map 형태의 데이터로 Data 를 설정<br>
     * @param src Map 데이터
     * @param trim 문자열 값의 앞뒤 공백 제거 여부
     */
    public void setJSONData(Map<?, ?> src, boolean trim);
    
    /**
     * 데이터 생성 시간(ms) 반환
     * @return 생성 시간
     */
    public long get_CreateTime();
    
    /**
     * 컴포넌트 타입(SVC, IMO, IDO, BCS, CCS ...) 반환
     * @return 컴포넌트 타입
     */
    public String get_CmpType();
    
    /**
     * 대상(db, http, ...) 아이디 설정
     * @param target 대상 아이디
     */
    public void set_Target(String target);
    
    /**
     * 대상(db, http, ...) 아이디 반환
     * @return 대상 아이디
     */
    public String get_Target();
    
    /**
     * path('/' 구분) 에 해당하는 데이터 반환 ({@link jex.util.JexDomainUtil#getQueryData(String, JexData)})
     * @param path 찾을 path
     * @return 해당 데이터
     */
    public Object getQueryData(String path);
    
    /**
     * 아이디에 해당하는 JexDataItem 반환
     * @param id 아이디
     * @return JexDataItem, 없으면 null
     */
    public JexDataItem get_JexDataItem(String id);
    
    /**
     * 현재 언어 반환
     * @return 언어
     */
    public JexLANG get_Lang();
    
    /**
     * 현재 언어 설정
     * @param state 언어
     */
    public void set_Lang(JexLANG state);
    
    /**
     * ParentData 가 존재할 경우 ParentData 를 반환<br>
     * <br>
     * RootData 의 경우 또는 ParentData 가 존재하지 않는경우 null 이 반환될수 있다.
     * @return ParentData
     */
    public JexData get_ParentData();
    
    /**
     * RootData 를 반환<br>
     * @return RootData
     */
    public JexData get_RootData();
    
    /**
     * ChildData 가 존재할 경우 ChildData 를 반환<br>
     * Root에서 모든 Data 에 대해 재귀적으로 모든 Data 에 접근이 가능<br>
     * @return ChildData 배열<br>
     */
    public JexData[] get_ChildData();
}
