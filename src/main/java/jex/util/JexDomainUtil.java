/*
 * Static helpers around JexData beans: conversion to and from JSON and maps, reflective field
 * access, domain copying, error attributes and path queries. loadMethodInfo indexes a class's get
 * and set methods per data item, and getValue and setValue use such method info, falling back to
 * JexDataAbstractImpl's keyed storage when no accessor exists. copyDomain either matches item ids
 * recursively or follows an alias tree from JexAliasManager whose slash paths walk nested data and
 * record lists. Error state lives in the _ERROR_CODE_, _ERROR_MESSAGE_, ERROR_THROWABLE_ and
 * _ERROR_SUB_ attributes, with the system data checker consulted when they are blank. getQueryData
 * resolves slash paths through common, record and match items.
 */
package jex.util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataAbstractImpl;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.JexRecordDataList;
import jex.data.ido.JexCountIDOData;
import jex.data.ido.JexIDOData;
import jex.data.imo.JexIMOData;
import jex.data.item.JexDataItem;
import jex.data.item.JexIDODataItem;
import jex.data.item.JexIMODataItem;
import jex.enums.JexIMOType;
import jex.exception.JexBIZException;
import jex.exception.JexRuntimeException;
import jex.exception.JexSubException;
import jex.json.JSONArray;
import jex.json.JSONObject;
import jex.json.JSONUtil;
import jex.json.parser.JexJSONParser;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.sys.JexErrorManager;
import jex.sys.JexSystem;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.alias.JexAliasInfo;
import jex.util.alias.JexAliasManager;

/**
 * Every member except toJexServiceJSONString is static, so the class is used without an instance;
 * that one method needs an instance only to delegate to JSONUtil.
 */
public class JexDomainUtil {
    /**
     * ALIAS의 기본 KEY
     */
    public static final String		KEY_ALIAS_ROOT		= "/";
    
    /**
     * 값을 설정할 DOMAIN의 ID를 SPECIFY하는 KEY
     */
    public static final String		KEY_ALIAS_VALUE_ID	= "id";
    
    /**
     * 해당 값을 가진 필드의 ID SPECIFY 하는 KEY
     */
    public static final String		KEY_ALIAS_SRC_ID	= "src_id";
    
    /**
     * 해당 값을 설정해야하는 일반 필드를 SPECIFY 하는 KEY
     */
    public static final String		KEY_ALIAS_DEST_ID	= "dest_id";
    
    /**
     * 값을 가공 처리할 METHOD를 SPECIFY 하는 KEY
     */
    public static final String		KEY_ALIAS_FUNCTION	= "func";
    
    /**
     * 필드의 값을 SPECIFY 하는 KEY( 주로 판단 METHOD에서 사용됨. )
     */
    public static final String		KEY_ALIAS_VALUE		= "value";
    
    
    /**
     * Attribute key under which setForceTarget stores, and getForceTarget reads, a target string
     * on a JexData.
     */
    private static final String KEY_FORCE_TARGET		= "__FORCE_TARGET__";
    /**
     * Name of a public static method that getAliasDataItem looks for on a domain class. When
     * found, it is invoked with a null receiver and an item id and must return a JexMethodInfo,
     * which lets the item be resolved without creating an instance.
     */
    private static final String KEY_ALLIAS_METHOD_NAME	= "get_MethodInfoST";
	
	/**
	 * @param data
	 * @return
	 */
	public static String getReversClassName( JexData data ){
	    // Returns the _reverse_class_ attribute as stored; a value of any type other than String
	    // raises ClassCastException here.
	    return (String)data.getAttribute( "_reverse_class_" );
	}
	
	/**
	 * JSON STRING을 읽어 MAP 객체로 구성
	 * @param strJSON
	 */
	public static Map<String, Object> toMap( String strJSON ) {
	    return JSONUtil.toMap( strJSON );
	}
	
	/**
	 * JSON STRING을 읽어 LIST 객체로 구성 
	 * @param strJSON
	 */
	public static java.util.List<Object> toList( String strJSON ){
	    return JSONUtil.toList( strJSON );
	}
	
	/**
	 * JexData를 XML String으로 변환한다.
	 * 
	 * @param data
	 * @return
	 */
	public static String toXMLString( JexData data ){
	    return null;
	}
	
	/**
	 * XML String을 JexData 객체로 변환한다.
	 * 
	 * @param xml
	 * @return
	 */
	public static JexData xmlToJexData( String xml ){
	    return null;
	}
	
	/**
	 * JEXDATA를 JSON STRING으로 변환
	 * @param data
	 * @return
	 */
	public static String toJSONString( JexData data ){
	    // Null data yields null rather than an exception; other data serialises itself in its Jex
	    // JSON form, which is a different call from the toJSONString used by toScriptJSONString.
	    if( data == null ){return null;}
	    return data.toJSONJexString();
	}
	
	/**
     * MAP객체를 JSON STRING으로 변환
     * @param map
     * @return
     */
	public static String toJSONString( Map<?, ?> map ){
	    return JSONUtil.toJSONString(map);
	}
	
	/**
	 * LIST객체를 JSON STRING으로 변환
	 * @param list
	 * @return
	 */
	public static  String toJSONString( List<?> list ){
	    return JSONUtil.toJSONString(list);
	}
	
	public String toJexServiceJSONString( String jsonRootName ,  Map<?, ?> map ){
	    return JSONUtil.toJexServiceJSONString(jsonRootName, map);
	}
	
	/**
     * JEXDATA를 JSON STRING으로 변환
     * @param data
     * @return
     */
    public static  String toJSONString( JexData rule  , JexData data ){
        if( data == null ){return null;}
        return data.toJSONJexString();
    }
    
    /**
     * JEXDATA를 SYSTEM LOG용 JSON STRING으로 변환
     * @param data
     * @return
     */
    public static  String toJSONSystemLogString( JexData data ) {
    	// Delegates to JSONUtil's system-log form instead of the data's own serialiser.
    	if( data == null ){return null;}
    	return JSONUtil.toJexSystemLogJSONString( data );
    }
	
	/**
	 * JEXDATA를 SCRIPT 교환용 JSON STRING으로 변환
	 * @param data
	 * @return
	 */
	public static String toScriptJSONString( JexData data ){
	    // Uses the data's plain toJSONString, the script-exchange form, not toJSONJexString.
	    if( data == null ){return null;}
	    return data.toJSONString();
	}
	
	/**
	 * This wrapper and the three after it delegate straight to the JexData, so data must be
	 * non-null.
	 */
	public static void setJSON2JexData( JexData data , String strJSON ){
	    data.setJSONData( strJSON );
	}
	public static void setJSON2JexData( JexData data , Map<?, ?> map ){
	    data.setJSONData( map );
	}
	public static void setJexData2Map( Map<?, ?> map, JexData data){
	    data.toMap( map );
	}
	public static void setJexData2JSON( JSONObject json, JexData data ){
	    data.toJSON( json );
	}
	
	/**
	 * Returns the text between the first and second double quote, which for an object such as
	 * {"Q01":{...}} is its first key Q01; null input or fewer than two quotes give null.
	 */
	public static String getJSON2Id( String strJSON ){
	    if( strJSON == null ){return null;}
	    int nIndex = strJSON.indexOf( "\"" );
	    if( nIndex == -1 ){return null;}
	    nIndex++;
	    int nIndex2 = strJSON.indexOf( "\"" , nIndex );
	    if( nIndex2 == -1 ){return null;}
	    return strJSON.substring( nIndex , nIndex2 );
	}
	
	/**
	 * 
	 * @param arrDataItem
	 * @param cls
	 * @return
	 */
	public static Map<String, JexMethodInfo> loadMethodInfo( JexDataItem[] arrDataItem , Class<?> cls ){
	    // A null class yields null, while a null item array yields an empty map, so callers must
	    // tell the two apart.
	    if( cls == null ){return null;}
    	Map<String, JexMethodInfo> map = new HashMap<String, JexMethodInfo>();
        if( arrDataItem == null ){return map;}
        Method[]			arrMethod	= null;
        String				strCamel	= null;
        String				strName		= null;
        String				strFullName	= null;
        JexMethodInfo       info		= null;
        boolean             bSetter     = false;
        
        synchronized( cls ){
        	// getDeclaredMethods covers only methods declared on cls itself, so getters and
        	// setters inherited from a superclass are never matched.
        	arrMethod = cls.getDeclaredMethods();
        }
        
        for( JexDataItem item : arrDataItem ){
            // Items marked unused get no entry, so lookups for them in the returned map give null.
            if( item.isUse() == false ){continue;}
            // The camel id must equal the method name minus its three-letter get or set prefix
            // exactly, case included.
            strCamel = StringUtil.makeCamel( item.getId() );
            info = new JexMethodInfo();
            info._strMetaId = item.getId(); // also the key of JexDataAbstractImpl.put/get for items without accessors
            // MATCH items never get accessors assigned here, so both method slots of their info
            // stay null.
            if( item instanceof JexIMODataItem && ((JexIMODataItem)item).getIMODataType() == JexIMOType.MATCH ){
                //getter, setter가 없다.
            }else{
	            for( int i=0; i < arrMethod.length; i ++ ){
	                strFullName = arrMethod[ i ].getName();
	                bSetter = strFullName.startsWith( "set" );
	                if( strFullName.startsWith( "get" ) == false && bSetter == false ){
	                    continue;
	                }
	                
	                // For example getCustNm and setCustNm both reduce to CustNm here and fill the
	                // two slots of the same info.
	                strName = strFullName.substring( 3 );
	                if( strName.equals( strCamel ) ){
	                	if( bSetter ){
	                		info._methodSET = arrMethod[ i ];
	                	}else{
	                		info._methodGET = arrMethod[ i ];
	                	}
	                	info._strMetaId = item.getId();
	                	info._strCamelCaseId = strCamel;
	                }
	                // The scan stops once both accessors are found; otherwise it runs over every
	                // method, and when a name is declared more than once the last one seen keeps
	                // the slot.
	                if( info._methodGET != null && info._methodSET != null ){
	                	break;
	                }
	            }
            }
            // The item is attached even when no accessor was found, leaving both method slots
            // null.
            info._dataItem = item;
            if( strFullName != null ){
            	map.put( strFullName, info );
            }
            if( strCamel != null ){
            	map.put( strCamel, info );
            }
            // Up to three keys point at the same info; the item id is put last, so if it equals a
            // key already added for another item it replaces that entry.
            map.put( item.getId(), info );
        }
        
        return map;
	}
	
	/**
	 * METHOD명칭을 이용해서 METHOD를 읽어 온다.
	 * 
	 * @param cls
	 * @param methodName
	 * @return
	 * @throws NoSuchMethodException
	 */
	public static Method get_MethodInfo(Class<?> cls, String methodName) throws NoSuchMethodException {
		// A null class yields null. Otherwise the first declared method with that exact name is
		// returned; with overloads, which one comes first depends on the order getDeclaredMethods
		// yields, which the platform does not specify. No match raises NoSuchMethodException
		// naming class and method.
		if( cls == null ){return null;}
		Method[]			arrMethod	= null;
        String				strFullName	= null;	        
        
        synchronized( cls ){
        	arrMethod = cls.getDeclaredMethods();
        }
        
        for( int i=0; i < arrMethod.length; i ++ ){
        	strFullName = arrMethod[ i ].getName();
            
            if(strFullName.equals(methodName)){
            	return arrMethod[i];
            }
        }
        throw new NoSuchMethodException(cls+":"+methodName);
	}
	/**
	 * 
	 * @param id
	 * @param cls
	 * @param methodName
	 * @return
	 * @throws NoSuchMethodException
	 */
	public static Method get_ServiceMethodInfo( String id, Class<?> cls, String methodName) throws NoSuchMethodException {
		// Among declared methods named methodName, returns the first having a parameter type whose
		// simple name contains id; for example id Q01 picks a method taking Q01In over one taking
		// Object. A null id returns the first name match at once, and if no parameter matches, the
		// first name match is the fallback. Only a missing name raises NoSuchMethodException; a
		// null class returns null.
		if( cls == null ){return null;}
		Method[]			arrMethod	= null;
        String				strFullName	= null;	     
        Class<?>[]			arrClass	= null;
        
        synchronized( cls ){
            arrMethod = cls.getDeclaredMethods();
        }
        
        if( arrMethod != null ){
            //일반 METHOD중에서 SERVICE METHOD사용을 위한 METHOD를 읽어 온다.
            Method defaultMethod = null;
            for( Method method : arrMethod ){
                strFullName = method.getName();
                
                if(strFullName.equals(methodName)){
                    if( defaultMethod == null ) {
                        defaultMethod = method;
                    }
                    if( id == null ){
                        return method;
                    }
                    try {
		                arrClass = method.getParameterTypes();
		                if( arrClass == null ){
		                	continue;
		                }
		                for( Class<?> param : arrClass ){
		                	if( param.getSimpleName().indexOf( id ) != -1 ){
		                		return method;
		                	}
		                }
                    }catch( Throwable t ){
                    	// A reflection failure on one candidate is printed and the scan moves on
                    	// to the next method.
                    	t.printStackTrace();
                    }
                }
            }
            if( defaultMethod != null ){
                return defaultMethod;
            }
        }
        throw new NoSuchMethodException(cls+":"+methodName+":"+id);
	}
	
	/**
	 * Picks the parameter type of method whose simple name contains id, falling back to the first
	 * parameter when id is null or nothing matches; for example parameters (Ctx, Q01In) with id
	 * Q01 give Q01In. A null method returns null, and a method with no parameters raises
	 * NoSuchMethodException.
	 */
	public static Class<?> get_ServiceDomainClass(String id, Method method) throws NoSuchMethodException {
		if( method == null ){return null;}
		Class<?>[] cs = method.getParameterTypes();
		if( cs != null && cs.length > 0 ){
            if( id == null ){
                return cs[0];
            }
            for( Class<?> param : cs ){
            	if( param.getSimpleName().indexOf( id ) != -1 ){
            		return param;
            	}
            }
            return cs[0];
		}
		throw new NoSuchMethodException(id+":"+method);
	}
	/**
	 * 01. 해당 자동화 bean에서 지정된 field가 있는지 check한다.
	 * 02. set 여부에 따라 set method와 get method를 상세 check한다.
	 * 
	 * @param bean
	 * @param fieldName
	 * @param set
	 */
	public static boolean hasField( JexData bean , String fieldName , boolean set ){
	    // True only when the bean has method info for the field and the accessor needed for the
	    // direction exists; fields served by keyed storage without accessors count as absent,
	    // which makes copyDomainAliasImpl skip them.
	    JexMethodInfo method = bean.get_MethodInfo( fieldName );
        if( method != null ){
            if( set ){
                if( method.getSetMethod() == null ){
                    return false;
                }
            }else{
                if( method.getGetMethod() == null ){
                    return false;
                }
            }
            return true;
        }
        return false;
	}
	
	public static boolean hasField(JexData bean , JexDataItem item , boolean set ){
	    return hasField( bean , item.getId() , set );
	}
	
	public static void setValue( JexData bean, String name, Object value ){
	    // These three overloads only resolve the JexMethodInfo from the bean and differ in where
	    // the name comes from; setValue(bean, value) uses the nested data's own id as the field
	    // name.
	    setValue( bean, bean.get_MethodInfo( name ) , value );
	}
	public static void setValue( JexData bean, JexData value ){
		setValue( bean, bean.get_MethodInfo( value.get_Id() ) , value );
	}
	public static void setValue( JexData bean, JexDataItem data, Object value ){
	    setValue( bean, bean.get_MethodInfo( data.getId() ) , value );
	}
	public static void setValue( JexData bean, JexMethodInfo info, Object value ){
		// A setter is invoked through the bean's invokeValue, and processInputValue then sees the
		// same value. A bean without a setter but extending JexDataAbstractImpl stores the value
		// under the meta id instead. A null info fails with NullPointerException, which the
		// general catch below wraps.
		try{
			
			if( info.getSetMethod() != null ){
				bean.invokeValue( bean, info.getSetMethod(), value );
				
				if( bean instanceof JexDataAbstractImpl ){
					((JexDataAbstractImpl)bean).processInputValue( info, value );
				}
			}else if( bean instanceof JexDataAbstractImpl ){
				// Without a setter only keyed storage can hold the value; any other bean type is
				// reported and rejected.
				JexDataAbstractImpl abean = ((JexDataAbstractImpl)bean);
				abean.put( info.getMetaId(), value );
				
				abean.processInputValue( info, value );
			}else{
				System.err.println( "ERROR :: id : "+bean.get_Id()+", class : "+bean.getClass() +", method id :"+info.getMetaId()
						+" method parameter type : null, value :"+value+", value class:"+( value != null ? value.getClass() : null ));
			    throw JexExceptionManager.toJexRuntimeException( "JEXS3000004" );
			}
		}catch( JexRuntimeException je ){
		    // Rethrowing JexRuntimeException unchanged keeps the code raised above from being
		    // wrapped a second time by the general catch.
		    throw je;
		}catch( Throwable e ){
			e.printStackTrace();
			System.err.println( "ERROR :: id : "+bean.get_Id()+", class : "+bean.getClass() +", method id :"+( info != null ? info.getMetaId() : null )
	  				+" method parameter type : "+( info != null && info.getSetMethod() != null ? info.getSetMethod().getParameterTypes()[0] : null )
	  				+", value :"+value+", value class:"+( value != null ? value.getClass() : null ));
			// The diagnostic dump lists every item id and resource id of the bean beside the
			// failing value and parameter type.
			JexDataItem[] arr = bean.get_JexDataItems();
			if( arr != null ){
				for( JexDataItem item : arr ){
					System.err.println( bean.get_Id() + "::" + item.getId() + ":" + item.getResourceId() );
				}
			}
			// Every other failure, including reflective invocation errors and a null info, becomes
			// a JexRuntimeException with the original as cause.
			throw JexExceptionManager.toJexRuntimeException( "JEXS3000004", e );
		}
	}
	
	public static  Object getValue( JexData bean, String name ){
		// Catches Throwable, so a JexRuntimeException from the JexMethodInfo overload is wrapped
		// again here, unlike in that overload, where it passes through.
		try{
			return getValue( bean, bean.get_MethodInfo( name ) );
		}catch( Throwable e ){
			System.err.println( "Exception :: getValue("+bean+","+name+")" );
			throw JexExceptionManager.toJexRuntimeException( "JEXS3000004", e );
		}
	}
	public static Object getValue( JexData bean, JexDataItem item ){
		return getValue( bean, bean.get_MethodInfo( item.getId() ) );
	}
	public static Object getValue( JexData bean, JexMethodInfo info ){
		// A getter is called with no arguments. Without one, only a JexDataAbstractImpl can
		// answer, from its keyed storage under the meta id, and that may be null.
		try{
			if(info.getGetMethod() != null )
				return info.getGetMethod().invoke( bean );
			if( bean instanceof JexDataAbstractImpl == false ){
				System.err.println( "Exception :: getValue("+bean+","+(( info != null )? info.getCamelCaseId():"null")+")" );
				throw JexExceptionManager.toJexRuntimeException( "JEXS3000004" );
			}
			return ((JexDataAbstractImpl)bean).get( info.getMetaId() );
		}catch ( JexRuntimeException e ){
		    throw e;
		}catch ( Exception e ) {
			System.err.println( "Exception :: getValue("+bean+","+(( info != null )? info.getCamelCaseId():"null")+")" );
			throw JexExceptionManager.toJexRuntimeException( "JEXS3000004", e );
		}
	}
	
	/**
	 * 기본 copy method
	 * @param src
	 * @param dest
	 */
	public static void copyDomain( JexData src, JexData dest ){
	    // Same as copyDomain with no alias name, which selects the id-matching copy.
	    copyDomain( src, dest, null );
	}
	/**
	 * src의 값을 dest로 복사한다.
	 * aliasName이 지정되면 ALIAS 정보에 따라 복사한다.
	 * 
	 * @param src
	 * @param dest
	 * @param aliasName
	 */
	public static void copyDomain( JexData src , JexData dest, String aliasName ){
	    // Null source or target makes the copy a no-op; a named alias whose lookup yields null
	    // also falls back to the id-matching copy in copyDomainImpl.
	    if( src == null || dest == null ){return;}
	    if( aliasName != null ){
	        copyDomainImpl( src , dest,  getAliasInfo( aliasName ));
	    }else{
	        copyDomainImpl( src , dest, null );
	    }
	}
	
	private static void copyDomainImpl( JexData src , JexData dest,  List<JexAliasInfo> alias ){
	    if( src == null || dest == null ){return;}
        if( alias != null ){
        	copyDomainAlias( src , dest, alias );
        }else{
            copyDoaminNormal( src , dest );
        }
	}
	
	/**
	 * 
	 * @param id
	 * @return
	 * @throws JexRuntimeException
	 */
	private static Object getAliasValue( int recNo, JexData data, String id ){
		// Resolves a slash path against data for source row recNo. "/" gives data itself, a single
		// segment is a getValue, and otherwise the first segment is read and the rest resolved in
		// it. Nested JexData is entered directly, and a JexDataLinkedList is entered at element
		// recNo, while recNo -1 returns the whole list. For example "A/B", with A a list of three
		// and recNo 1, gives B of the second element, while recNo 3 gives null.
		if( id == null ){return null;}
		if( KEY_ALIAS_ROOT.equals( id ) ){
			return data;
		}
		int nIndex = id.indexOf( '/');
		if( nIndex == -1 ){
			return getValue( data , id );
		}
		String strSubId = id.substring( 0 , nIndex );
		Object obj = getValue( data , strSubId );
		JexData nextData = null;
		if( obj instanceof JexData ){
			nextData = (JexData) obj;
		}else if( obj instanceof JexDataLinkedList ){
			if( recNo == -1 ){
				return obj;
			}
			JexDataLinkedList<JexData> dataList = (JexDataLinkedList<JexData>)obj;
			if( dataList.size() <= recNo ){
				return null;
			}
			nextData = dataList.get( recNo );
		}else{
			// Any other value, including null, ends the walk with null rather than an error.
			return null;
		}
		return getAliasValue( recNo, nextData, id.substring( nIndex + 1 ));
	}
	
	/**
	 * 
	 * @param data
	 * @param cls
	 * @param id
	 * @return
	 */
	private static JexIMODataItem getAliasDataItem( JexData data, Class<?> cls, String id ){
		// Finds the JexIMODataItem describing a destination path from class metadata rather than
		// values, so it works when the target data is still empty. "/" and null have no item and
		// return null. Each nested segment maps to a class through its method info's resource
		// name, and the walk continues with no instance, so deeper levels use the static lookup
		// method or a freshly constructed instance.
		if( id == null || KEY_ALIAS_ROOT.equals( id ) ){
			return null;
		}
		int nIndex;
		try{
			nIndex = id.indexOf( '/');
			if( nIndex == -1 ){
				// getMethod sees public methods, inherited ones included; without the static
				// lookup, a no-arg instance is created when no data was passed.
				Method method = getMethod( cls, KEY_ALLIAS_METHOD_NAME );
				if( method == null ){
					if( data == null ){
						data = (JexData)cls.newInstance();
					}
					return (JexIMODataItem)data.get_MethodInfo( id ).getJexDataItem();
				}else{
					return (JexIMODataItem)((JexMethodInfo)method.invoke( null, id )).getJexDataItem();
				}
			}else{
				String strSubId = id.substring( 0 , nIndex );
				
				Method method = getMethod( cls, KEY_ALLIAS_METHOD_NAME );
				
				JexMethodInfo methodInfo = null;
				if( method == null ){
					if( data == null ){
						data = (JexData)cls.newInstance();
					}
					methodInfo = data.get_MethodInfo( strSubId );
				}else{
					methodInfo = ((JexMethodInfo)method.invoke( null, strSubId ));
				}
				Class<?> subClass = JexSystemClassManager.getClass( methodInfo.getResourceName() );
				return getAliasDataItem( null, subClass, id.substring( nIndex + 1 ));
			}
		}catch( Throwable t ){
			// Any failure, including the cast of a non-IMO item or a missing field, is rethrown as
			// JexRuntimeException.
			throw JexExceptionManager.toJexRuntimeException( t );
		}
	}

	/**
	 * 
	 * @param cls
	 * @param methodName
	 * @return
	 * @throws Exception
	 */
	private static Method getMethod( Class<?> cls, String methodName ) throws Exception {
		// Returns the first public method, inherited ones included, whose name matches; null when
		// none does.
		Method[] arr = cls.getMethods();
		if( arr == null ){return null;}
		for( Method method : arr ){
			if( methodName.equals( method.getName() )){
				return method;
			}
		}
		return null;
	}
	/**
	 * @param src
	 * @param dest
	 * @param aliasList
	 */
	private static void copyDomainAlias( JexData src, JexData dest, List<JexAliasInfo> aliasList ){
	    // Each top-level alias entry names a destination path in dest, and its children name
	    // source groups; copying starts at row index 0.
	    if( aliasList == null ){return;}
	    for( JexAliasInfo alias : aliasList  ){
	    	copyDomainAlias( 0, src, dest, alias, alias.getId() );
	    }
	}
	
	private static void copyDomainAlias(  int index , JexData src, JexData dest, JexAliasInfo alias, String destId ){
	    if( alias == null || destId == null ){return;}
	    // destId is split at its first slash; a leaf or "/" is filled here, while a longer path
	    // descends one level into dest and recurses on the rest.
	    int                 nIndex          = destId.indexOf('/');
	    if( KEY_ALIAS_ROOT.equals( destId ) || nIndex == -1){
	    	// For "/" the item is null, so the else branch runs and getAliasValue returns dest
	    	// itself, copying the groups straight into the root.
	    	JexIMODataItem item = getAliasDataItem(dest, dest.getClass(), destId);
        	// A RECORD destination receives one record per source row.
        	if( item != null && item.getIMODataType() == JexIMOType.RECORD ) {
        		@SuppressWarnings("unchecked")
                JexRecordDataList<JexData> subList = (JexRecordDataList<JexData>)getValue( dest, item );
        		// A missing list is created, sized to the longest source list and attached; an
        		// existing list keeps its size, and no rows are added to it.
        		if( subList == null ){
        			subList = new JexRecordDataList<JexData>();
        			makeRecordSize( index, src, subList, item, alias );
        			setValue( dest, item, subList );
        		}
        		copyDomainAlias( index, src, subList, item, alias );
        	}else{
    		    // A non-record destination is looked up by value and, when absent, created from
    		    // the item's resource id and attached with setValue, which finds the field by the
    		    // new data's id.
    		    JexData       subData         = (JexData)getAliasValue( 0, dest, destId );
    		    if( subData == null ){
    		        subData = JexSystem.createJexData( item.getResourceId() );
    		        setValue( dest , subData );
    		    }
    		    copyDomainAlias(src, subData , alias);
    		    return;
        	}
	    }else{
		    String              strParentId     = destId.substring( 0 , nIndex );
		    JexIMODataItem      parentItem      = getAliasDataItem(dest, dest.getClass(), strParentId);
		    // Through a RECORD parent, the remaining path is applied to every existing record,
		    // passing its position so source lists are read at the same row; with no list, nothing
		    // is copied.
		    if( parentItem.getIMODataType() == JexIMOType.RECORD ) {
		    	//만약 RECORD DATA라면 RECORD의 쌍에 맞게 copy해 주자.
		    	JexRecordDataList<JexData> subList = (JexRecordDataList<JexData>)getValue( dest, parentItem );
		    	if( subList == null ){return;}
		    	for( int i = 0; i < subList.size(); i ++ ){
		    	    copyDomainAlias(  i, src, subList.get( i ), alias  , destId.substring( nIndex + 1 ) );
		    	}
	    	}else{	
			    // Through a plain parent, the copy proceeds only when that sub data already
			    // exists; it is not created here.
			    JexData       subData         = (JexData)getValue( dest, parentItem );
			    if( subData == null ){return;}
			    copyDomainAlias( 0, src, subData, alias  , destId.substring( nIndex + 1 ));
	    	}
	    }//if end
	}
	
	/**
	 * 
	 * @param src
	 * @param records
	 * @param item
	 * @param alias
	 */
	private static void makeRecordSize( int index, JexData src,  JexRecordDataList<JexData> records, JexIMODataItem item, JexAliasInfo alias ){
		// Counts the records to create as the largest size among source group values that are
		// JexDataLinkedList, read at the given index. For example groups resolving to lists of 3
		// and 5 rows give 5 records; if no group is a list, the records stay empty and the fill
		// step then copies nothing.
		if( alias.getItems() == null ){
			return;
		}
		int nMaxSize = 0;
		Object objValue = null;
		for( JexAliasInfo srcAlias : alias.getItems() ){
			objValue = getAliasValue( index, src, srcAlias.getId() );
			if( objValue instanceof JexDataLinkedList ){
				nMaxSize = Math.max( nMaxSize, ((JexDataLinkedList<?>)objValue).size() );
			}
		}
		for( int i=0; i < nMaxSize; i ++ ){
			records.add( JexSystem.createJexData( item.getResourceId() ));
		}
	}
	
	private static void copyDomainAlias(  JexData src, JexData dest, JexAliasInfo alias  ){
		copyDomainAlias( 0, src, dest, alias  );
	}
	private static void copyDomainAlias( int recordNo, JexData src, JexData dest, JexAliasInfo alias  ){
		// Each source group id is resolved against src at recordNo; groups whose value is absent
		// are skipped, and the rest copy their fields into dest.
		if( alias.getItems() == null ){return;}
	    JexData                 dataSrc         = null;
        for( JexAliasInfo groupInfo : alias.getItems() ){
        	dataSrc = (JexData)getAliasValue( recordNo, src , groupInfo.getId() );
        	if( dataSrc == null ){continue;}
        	copyDomainAliasImpl( dataSrc, dest, groupInfo.getItems() );
        }
	}
	/**
	 * 
	 * @param src
	 * @param recList
	 * @param item
	 * @param alias
	 */
	@SuppressWarnings("unchecked")
	private static void copyDomainAlias( int recordNo, JexData src, JexRecordDataList<JexData> recList, JexIMODataItem item, JexAliasInfo alias  ){
		//복사대상이 없거나 rec가 없으면 수행할 필요가 없다.
		if( alias.getItems() == null || recList == null || recList.size() == 0){
			return;
		}
		
	    Object					objSrcData     	= null;
	    JexData					destData		= null;
	    // For each source group, a list source pairs row i with record i up to the shorter of the
	    // two, so 2 rows into 3 records leave the third untouched, while a single source value is
	    // copied into every record.
	    for( JexAliasInfo srcGroupInfo : alias.getItems() ){
	    	objSrcData = getAliasValue( recordNo, src , srcGroupInfo.getId() );
	    	if( objSrcData instanceof JexDataLinkedList ){
	    		JexDataLinkedList<JexData> listData = (JexDataLinkedList<JexData>)objSrcData;
	    		for( int i=0; i < recList.size(); i ++ ){
	    			if( listData.size() > i ){
	    				destData = recList.get( i );
	    				copyDomainAliasImpl( listData.get(i), destData, srcGroupInfo.getItems() );
	    			}
	    		}
	    	}else{
	    		for(int i=0; i < recList.size(); i ++ ){
	    			destData = recList.get( i );
	    			copyDomainAliasImpl( (JexData)objSrcData, destData, srcGroupInfo.getItems() );
	    		}
	    	}
	    }//for end
	}
	
	/**
	 * For each destination field with a setter, its source ids are read in order. String values
	 * are concatenated, and the first non-null non-String value stops the scan and is used only if
	 * no string came before it. For example sources "12" and "34" give "1234", "12" then Integer 5
	 * gives "12", and Integer 5 first gives 5. When every source is null, the field is set to
	 * null, overwriting any earlier value.
	 */
	private static void copyDomainAliasImpl( JexData src, JexData dest, List<JexAliasInfo> infos ){
		Object objValue = null;
		StringBuilder sb = new StringBuilder();
		for( JexAliasInfo destInfo : infos ){
		    // Fields without a setter, including ones held only in keyed storage, are skipped and
		    // keep their value.
		    if( hasField( dest, destInfo.getId(), true ) == false ){continue;}
		    // The buffer is shared across destination fields, so it is emptied for each one.
		    sb.setLength( 0 );
		    for( JexAliasInfo srcInfo : destInfo.getItems() ){
		        String strId = srcInfo.getId();
		        objValue = getValue( src, strId );
		        if( objValue == null ){continue;}
		        if( objValue instanceof String ){
		            sb.append( objValue.toString() );
		            objValue = null;
		            continue;
		        }
		        if( objValue != null ){
		            break;
		        }
		    }
		    if( sb.length() == 0 && objValue != null ){
		    	setValue( dest, destInfo.getId(), objValue );
		    }else if( sb.length() == 0 ){
		        setValue( dest, destInfo.getId(), null );
		    }else{
		        setValue( dest, destInfo.getId(), sb.toString() );
		    }
		}
	}
	
	/**
	 * 일반 복사
	 * 
	 * @param source
	 * @param dest
	 * @return
	 */
	private static JexData copyDoaminNormal( JexData source, JexData dest ){
	    //01. LOOP를 돌면서 DATA를 설정하자.
	    JexDataItem[] items = source.get_JexDataItems();
	    // Copies field by field on matching item ids: the source needs a getter, and the
	    // destination needs a setter and an item still in use; every other item is skipped
	    // silently.
	    if( items == null ){
	        return dest;
	    } 
	    JexMethodInfo               infoSrc 		= null;
	    JexMethodInfo 				infoDest 		= null;
	    JexData                     destData        = null;
	    Object						objValue		= null;
	    for( JexDataItem item : items ){
	        if( item.isUse() == false ){continue;}
	        String strId = item.getId();
	        //getter가 있는 field만 대상이 된다.
	        infoSrc = source.get_MethodInfo( strId );
	        if( infoSrc == null ){
	            continue;
	        }
	        if( infoSrc.getGetMethod() == null ){
	            continue;
	        }
	        
	        //setter가 있는 field만 대상이 된다.
	        infoDest = dest.get_MethodInfo( strId );
	        if( infoDest == null ){
	            continue;
	        }
	        if( infoDest.getSetMethod() == null ){
	            continue;
	        }
	        if( infoDest.getJexDataItem().isUse() == false ){
	        	continue;
	        }
	        
	        objValue = getValue( source , infoSrc );
	        // A list value is deep-copied: each element goes into a new instance of the
	        // destination's resource class, and the copies are gathered into a JexRecordDataList.
	        if( objValue instanceof JexDataList ){
	            JexDataList             listRec = (JexDataList)objValue;
	            JexRecordDataList<JexData>       recList         = new JexRecordDataList<JexData>();
	            // Rewinding before and after leaves a rewindable source list positioned before its
	            // first element; a list that cannot rewind is read from its current position and
	            // stays consumed.
	            if( listRec.isSupportPrevious() ){
	                listRec.beforeFirst();
	            }
	            while( listRec.next()){
	                JexData 			tmpData = listRec.get();
	                destData                    	= copyDoaminNormal( tmpData, createJexData( infoDest ));
	                recList.add( destData );
	            }
	            objValue = recList;
	            if( listRec.isSupportPrevious() ){
	                listRec.beforeFirst();
	            }
	        }else if( objValue instanceof JexData ){
	            // Nested JexData is copied recursively into a new destination instance; any other
	            // value is handed on as the same reference.
	            objValue= copyDoaminNormal( (JexData)objValue, createJexData( infoDest ));
	        }
	        
	        setValue( dest , infoDest , objValue );
	    }//for end
	    return dest;
	}
	
	/**
	 * 
	 * @param id
	 * @return
	 * @throws JexRuntimeException
	 */
	private static List<JexAliasInfo> getAliasInfo( String id ) throws JexRuntimeException {
	    return JexAliasManager.getInstance().getAliasInfo(id);
	}
	/**
	 * JEXDATA CREATE
	 * @param info
	 * @return
	 */
	private static JexData createJexData( JexMethodInfo info ){
	    // Instantiates the class named by the info's resource name through its no-arg constructor;
	    // a null info or any reflection failure becomes a JexRuntimeException.
	    if( info == null ){
			throw new JexRuntimeException( "JEXS3000004" );
	    }
	    try{
	        return (JexData)JexSystemClassManager.getClass( info.getResourceName() ).newInstance();
	    }catch( Exception e ){
			throw JexExceptionManager.toJexRuntimeException( "JEXS3000004", e );
	    }
	}
	
	/**
	 * SRC의 각 DATA를 cls 타입의 DATA로 복사하여 DEST에 추가한다.
	 * @param src
	 * @param dest
	 * @param cls
	 */
	public static void changeList( JexDataList src, JexDataList dest, Class<?> cls ){
	   changeListImpl( src, dest, cls );
	}
	
	private static void changeListImpl( JexDataList src, JexDataList dest, Class<?> cls ){
		JexData                     fromData        = null;
        JexData                     toData          = null;
        // Each source element is copied by matching ids into a new instance of the class named by
        // cls and appended; dest is not cleared first, and a rewindable source is rewound before
        // reading but left after its last element.
        String strClassName = cls.getName();
        if( src.isSupportPrevious() ){
            src.beforeFirst();
        }
        
        while( src.next() ){
            toData = JexSystem.createJexData( strClassName );
            fromData = src.get();
            copyDomain( fromData, toData );
            dest.add( toData );
        }
	}
	
	/**
	 * JSON STRING 을 FORMAT과 DATA를 구성한 후 JexIDODataItem 객체로 반환
	 * @param json
	 * @return
	 */
	public static JexIDODataItem parseIDODataItem( String json ){
	    // The parsed value is cast to Map, so input whose parse result is not a Map fails with
	    // ClassCastException.
	    return new JexIDODataItem((Map)JexJSONParser.parser( json ));
	}
	/**
	 * MAP로 설정된 데이터를 핸들링하여 정보를 구성
	 * @param map
	 * @return
	 */
	public static JexIDODataItem parseIDODataItem( Map map ){
	    return new JexIDODataItem( map );
	}
	
	/**
	 * JSON STRING 을 FORMAT과 DATA를 구성한 후 JexIMODataItem 객체로 반환
	 * @param json
	 * @return
	 */
	public static JexIMODataItem parseIMODataItem( String json ){
	    return new JexIMODataItem((Map)JexJSONParser.parser( json ));
	}
	/**
	 * MAP로 설정된 데이터를 핸들링하여 정보를 구성
	 * @param map
	 * @return
	 */
	public static JexIMODataItem parseIMODataItem( Map map ){
	    return new JexIMODataItem( map );
	}
	
	/**
	 * ERROR 정보가 설정되었거나 data가 null이면 true
	 * 그렇지 않으면 false
	 * @param data
	 * @return
	 */
    public static boolean isError( JexData data ){
        // Data counts as failed when it is null, carries a non-blank error code or carries a
        // stored throwable; a message alone does not count. Only when none of these holds is the
        // configured data checker asked, and its verdict is returned.
        boolean res = ( data == null 
                ||
                (!StringUtil.isBlank( data.getAttribute( "_ERROR_CODE_" )))
                ||
                data.getAttribute( "ERROR_THROWABLE_" ) != null );
        
        if( !res && JexSystem.getClassManager() != null 
        		&& JexSystem.getClassManager().getJexDataChecker() != null ){
        	res = JexSystem.getClassManager().getJexDataChecker().isError( data );
        }
        return res;
    }
    public static boolean isError( JexDataList data ){
        // Same tests for a JexDataList, reading the same attribute keys.
        boolean res = ( data == null 
                ||
                (!StringUtil.isBlank( data.getAttribute( "_ERROR_CODE_" )))
                ||
                data.getAttribute( "ERROR_THROWABLE_" ) != null );
        
        if( !res && JexSystem.getClassManager() != null 
        		&& JexSystem.getClassManager().getJexDataChecker() != null ){
        	res = JexSystem.getClassManager().getJexDataChecker().isError( data );
        }
        return res;
    }
    public static String getErrorCode( JexData data ){
    	return getErrorCode( data , false );
    }
    public static String getErrorCode( JexData data , boolean bForce ){
    	// bForce skips the isError test, so a code can be read from data not flagged as failed. A
    	// blank stored code is filled from the data checker and cached with setErrorData only
    	// while isError holds, so a forced read never marks healthy data; once cached, the code
    	// makes later isError calls true. Null data gives null.
    	if( data!= null && ( bForce || isError( data ) ) ){    		
    		String strResult = (String)data.getAttribute( "_ERROR_CODE_" );
    		if( StringUtil.isBlank( strResult ) ){
    			if( JexSystem.getClassManager() != null 
    	        		&& JexSystem.getClassManager().getJexDataChecker() != null ){
    				strResult = JexSystem.getClassManager().getJexDataChecker().getErrorCode( data );
    				if( isError( data )){
    					setErrorData( data, strResult, null, null );
    				}
    			}
    		}
    		return strResult;
    	}
    	return null;
    }
    
    /**
     * SITE전용 ERROR CODE로 변환한다.
     * @return
     */
    public static String getSiteErrorCode( JexData data ){
    	String strResult = getErrorCode( data );
    	// Only codes starting with JEX are translated by JexErrorManager; blank codes and other
    	// prefixes are returned unchanged.
    	if( !StringUtil.isBlank( strResult ) && strResult.startsWith( "JEX" ) ){
    		strResult = JexErrorManager.toSiteErrorCode( strResult );
    	}
    	return strResult;
    }
    
    public static String getErrorCode( JexDataList data ){
    	return getErrorCode( data , false );
    }
    public static int getSubErrorSize( JexData data ){
    	// _ERROR_SUB_ holds one entry per non-null sub exception, as written by the setErrorData
    	// overloads taking JexBIZException; any value that is not a List counts as zero.
    	if( data != null && data.getAttribute( "_ERROR_SUB_" ) instanceof List<?> ){
    		return ((List<?>)data.getAttribute( "_ERROR_SUB_" )).size();
    	}
    	return 0;
    }
    public static String getSubErrorMessage( JexData data ,int index ){
    	@SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)((List<?>)data.getAttribute( "_ERROR_SUB_" )).get( index );
    	return map.get( "_M_" );
    }
    public static String getSubErrorCode( JexData data ,int index ){
    	@SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)((List<?>)data.getAttribute( "_ERROR_SUB_" )).get( index );
    	return map.get( "_C_" );
    }
    
    //for JexDataList
    public static int getSubErrorSize( JexDataList data ){
    	// Same rules as the JexData overloads, reading the list's attributes.
    	if( data != null && data.getAttribute( "_ERROR_SUB_" ) instanceof List<?> ){
    		return ((List<?>)data.getAttribute( "_ERROR_SUB_" )).size();
    	}
    	return 0;
    }
    public static String getSubErrorMessage( JexDataList data ,int index ){
    	@SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)((List<?>)data.getAttribute( "_ERROR_SUB_" )).get( index );
    	return map.get( "_M_" );
    }
    public static String getSubErrorCode( JexDataList data ,int index ){
    	@SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)((List<?>)data.getAttribute( "_ERROR_SUB_" )).get( index );
    	return map.get( "_C_" );
    }
    
    
    public static int getSubErrorSize( Map<String, Object> data ){
    	// Same readers for a map filled by setErrorData(Map, JexBIZException), using map keys
    	// instead of attributes.
    	if( data != null && data.get( "_ERROR_SUB_" ) instanceof List<?> ){
    		return ((List<?>)data.get( "_ERROR_SUB_" )).size();
    	}
    	return 0;
    }
    public static String getSubErrorMessage( Map<String, Object> data ,int index ){
    	@SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)((List<?>)data.get( "_ERROR_SUB_" )).get( index );
    	return map.get( "_M_" );
    }
    public static String getSubErrorCode( Map<String, Object> data ,int index ){
    	@SuppressWarnings("unchecked")
        Map<String, String> map = (Map<String, String>)((List<?>)data.get( "_ERROR_SUB_" )).get( index );
    	return map.get( "_C_" );
    }
    
    
    public static String getErrorCode( JexDataList data , boolean bForce ){
    	// Mirrors getErrorCode(JexData, boolean) for lists, including caching a checker-supplied
    	// code only while the list counts as failed.
    	if( bForce || isError( data ) ){    		
    		String strResult = (String)data.getAttribute( "_ERROR_CODE_" );
    		if( StringUtil.isBlank( strResult ) ){
    			if( JexSystem.getClassManager() != null 
    	        		&& JexSystem.getClassManager().getJexDataChecker() != null ){
    				strResult = JexSystem.getClassManager().getJexDataChecker().getErrorCode( data );
    				if( isError( data )){
    					setErrorData( data, strResult, null, null );
    				}
    			}
    		}
    		return strResult;
    	}
    	return null;
    }
    
    public static int getResultCount( JexData data ){
    	// Reads _RESULT_COUNT_ through StringUtil.toInt, with 0 as the fallback.
    	return StringUtil.toInt(data.getAttribute("_RESULT_COUNT_"), 0);
    }
    public static int getResultCount( JexDataList data ){
    	// Lists that cannot rewind are rejected; a JexDataLinkedList answers with its size, and
    	// other lists with the _RESULT_COUNT_ attribute, defaulting to 0.
    	if( data.isSupportPrevious() == false ){
    		throw new JexRuntimeException( "JEXU3000003" );
    	}
    	if( data instanceof JexDataLinkedList ){
    		return ((JexDataLinkedList<?>)data).size();
    	}
    	return StringUtil.toInt(data.getAttribute("_RESULT_COUNT_"), 0);
    }
    
    /**
     * 
     * @param data
     * @return
     */
    public static JexData getMatchData( JexData data, String field ){
    	// Returns the nested data a MATCH field currently points at: the item's target path is
    	// resolved strictly, its value chooses the match field id, and that field's value is
    	// returned. Data that is not JexIMOData gives null.
    	if( !(data instanceof JexIMOData) ){
    		//DATA가 입력되어야 한다.
    		return null;
    	}
    	JexMethodInfo info = data.get_MethodInfo( field );
    	JexIMODataItem item = (JexIMODataItem)info.getJexDataItem();
    	String strTarget = item.getTarget();
    	
    	Object objTarget   = null;
    	try{
	    	// checkField true turns a missing target into JexRuntimeException, which sends control
	    	// to the fallback below.
	    	objTarget = getQueryData( strTarget, data, true );
	      	//TARGET FIELD로 부터 READ한다.
	      	String strMatchField = item.getMatchFieldId( (String)objTarget );
	      	return (JexData)getValue( data, strMatchField );
    	}catch( JexRuntimeException e ){
    		//해당 field가 입력 안 되었을 경우에 대한 예외대처
    		Iterator<String> ite = item.getMatchItems();
    		// In the fallback, the first match field holding non-null data wins, in iterator
    		// order; if none does, the result is null.
    		JexData result = null;
    		while( ite != null && ite.hasNext() ){
    			strTarget = ite.next();
    			result = (JexData)getValue( data, strTarget );
    			if( result != null ){
    				return result;
    			}
    		}
    		return null;
    	}
    }

    /**
     * SITE전용 ERROR CODE로 변환한다.
     * @return
     */
    public static String getSiteErrorCode( JexDataList data ){
    	String strResult = getErrorCode( data );
    	if( !StringUtil.isBlank( strResult ) && strResult.startsWith( "JEX" ) ){
    		strResult = JexErrorManager.toSiteErrorCode( strResult );
    	}
    	return strResult;
    }
    
    
    public static String getErrorMessage( JexData data ){
    	if( data == null ){return null;}
    	// Only failed data has a message. A blank stored message is taken from the data checker,
    	// or else looked up by error code in JexErrorManager, and a non-null result is stored so
    	// later calls read it directly; the code lookup may itself cache a code.
    	if( isError( data ) ){    		
    		String strResult = (String)data.getAttribute( "_ERROR_MESSAGE_" );
        	if( StringUtil.isBlank( strResult ) ){
        		if( JexSystem.getClassManager() != null 
        				&& JexSystem.getClassManager().getJexDataChecker() != null ){
        			strResult = JexSystem.getClassManager().getJexDataChecker().getErrorMessage( data );
        		}
        		if(StringUtil.isBlank( strResult )){
        			strResult = JexErrorManager.getErrorMessage( getErrorCode( data ) );
        		}
        		//위의 처리의 결과를 저장한다.
        		if( strResult != null ){
        			setErrorData( data, null, strResult, null );
        		}
            }
        	return strResult;
    	}
    	return null;
    }
    
    public static String getErrorMessage( JexDataList data ){
    	// Same resolution and caching for a JexDataList.
    	if( isError( data ) ){    		
    		String strResult = (String)data.getAttribute( "_ERROR_MESSAGE_" );
        	if( StringUtil.isBlank( strResult ) ){
        		if( JexSystem.getClassManager() != null 
        				&& JexSystem.getClassManager().getJexDataChecker() != null ){
        			strResult = JexSystem.getClassManager().getJexDataChecker().getErrorMessage( data );
        		}
        		if(StringUtil.isBlank( strResult )){
        			strResult = JexErrorManager.getErrorMessage( getErrorCode( data ) );
        		}
        		//위의 처리의 결과를 저장한다.
        		if( strResult != null ){
        			setErrorData( data, null, strResult, null );
        		}
            }
        	return strResult;
    	}
    	return null;
    }
    
    public static void setErrorData( Map<String, Object> data , String code, String message , Throwable t ){
    	// Null arguments leave the existing entry untouched, so these setters can add or replace a
    	// value but never clear one.
    	if( data == null ){return;}
    	if( code != null ){
    		data.put("_ERROR_CODE_", code);
    	}
    	if( message != null ){
    		data.put("_ERROR_MESSAGE_", message);
    	}
    	if( t != null ){
    	    data.put( "ERROR_THROWABLE_", t );
    	}
    }
    
    public static void setErrorData( Map<String, Object> data , JexBIZException be ){
    	// Code, message and exception are always overwritten. Sub exceptions become JSON entries
    	// with _C_ and _M_ keys, null ones skipped, and _ERROR_SUB_ is written only when at least
    	// one entry exists, so otherwise an earlier list is kept.
    	if( data ==  null  || be == null){return;}
		data.put("_ERROR_CODE_", be.getCode());
		data.put("_ERROR_MESSAGE_", be.getMessage());
		data.put( "ERROR_THROWABLE_", be );
		if( be.getSubExceptionSize() > 0 ){
			JSONArray arraySub	= new JSONArray();
			JSONObject sub		= null;
			JexSubException subE = null;
			for( int i=0; i < be.getSubExceptionSize(); i ++ ){
				subE = be.getSubException( i );
				if( subE == null ){continue;}
				sub = new JSONObject();
				sub.put("_C_", subE.getCode() );
				sub.put("_M_", subE.getMessage()  );
				arraySub.add( sub );
			}
			
			if( arraySub.size() > 0 ){
			    data.put( "_ERROR_SUB_", arraySub );
			}
		}
    }
    
    public static void setErrorData( JexDataList data, JexBIZException be ){
    	// Same layout as the map overload, stored as list attributes.
    	if( data ==  null  || be == null){return;}
		data.setAttribute("_ERROR_CODE_", be.getCode());
		data.setAttribute("_ERROR_MESSAGE_", be.getMessage());
		data.setAttribute( "ERROR_THROWABLE_", be );
		if( be.getSubExceptionSize() > 0 ){
			JSONArray arraySub	= new JSONArray();
			JSONObject sub		= null;
			JexSubException subE = null;
			for( int i=0; i < be.getSubExceptionSize(); i ++ ){
				subE = be.getSubException( i );
				if( subE == null ){continue;}
				sub = new JSONObject();
				sub.put("_C_", subE.getCode() );
				sub.put("_M_", subE.getMessage()  );
				arraySub.add( sub );
			}
			if( arraySub.size() > 0 ){
			    data.setAttribute( "_ERROR_SUB_", arraySub );
			}
		}
    }
    
    public static void setErrorData( JexData data, JexBIZException be ){
    	// Same layout stored as data attributes, which isError and the getSubError readers
    	// consult.
    	if( data == null  || be == null){return;}
		data.setAttribute("_ERROR_CODE_", be.getCode());
		data.setAttribute("_ERROR_MESSAGE_", be.getMessage());
		data.setAttribute( "ERROR_THROWABLE_", be );
		if( be.getSubExceptionSize() > 0 ){
			JSONArray arraySub	= new JSONArray();
			JSONObject sub		= null;
			JexSubException subE = null;
			for( int i=0; i < be.getSubExceptionSize(); i ++ ){
				subE = be.getSubException( i );
				if( subE == null ){continue;}
				sub = new JSONObject();
				sub.put("_C_", subE.getCode() );
				sub.put("_M_", subE.getMessage()  );
				arraySub.add( sub );
			}
			if( arraySub.size() > 0 ){
			    data.setAttribute( "_ERROR_SUB_", arraySub );
			}
		}
    }
    
    public static void setErrorData( JexData data , String code, String message , Throwable t ){
    	// Setting a code or a throwable is enough for isError to report the data as failed.
    	if( data == null ){return;}
    	if( code != null ){
    		data.setAttribute("_ERROR_CODE_", code);
    	}
    	if( message != null ){
    		data.setAttribute("_ERROR_MESSAGE_", message);
    	}
    	if( t != null ){
    	    data.setAttribute( "ERROR_THROWABLE_", t );
    	}
    }
    public static void setErrorData( JexDataList data , String code, String message , Throwable t ){
    	if( data == null ){return;}
    	if( code != null ){
    		data.setAttribute("_ERROR_CODE_", code);
    	}
    	if( message != null ){
    		data.setAttribute("_ERROR_MESSAGE_", message);
    	}
    	if( t != null ){
    	    data.setAttribute( "ERROR_THROWABLE_", t );
    	}
    }
    public static Throwable getErrorTrace( JexData data ){
    	if( data == null ){return null;}
    	// The stored object is cast to Throwable; getErrorTraceObject reads it without the cast.
    	return (Throwable)data.getAttribute( "ERROR_THROWABLE_" );
    }
    public static Throwable getErrorTrace( JexDataList data ){
    	if( data == null ){return null;}
    	return (Throwable)data.getAttribute( "ERROR_THROWABLE_" );
    }
    
    public static Object getErrorTraceObject( JexData data ){
    	if( data == null ){return null;}
    	return data.getAttribute( "ERROR_THROWABLE_" );
    }
    
    public static Object getErrorTraceObject( JexDataList data ){
    	if( data == null ){return null;}
    	return data.getAttribute( "ERROR_THROWABLE_" );
    }
    
    public static void setIDOPageInfo( JexIDOData data , int pageNumber , int pageSize ){
    	// Stores the page size and page number as attributes on the query data.
    	data.setAttribute( "_IDO_PAGE_SIZE_" , pageSize );
    	data.setAttribute( "_IDO_PAGE_NUM_" , pageNumber );
    }
    
    public static int getIDOTotalCount( JexIDOData data ){
    	// Counts rows for query data by running a count variant through a system connection. The
    	// count class name inserts _CNT after the data id inside the simple class name, in the
    	// same package: class p.T_Q01 with id Q01 gives p.T_Q01_CNT. When the id is absent from
    	// the class name, or the variant cannot be created, the exception is swallowed and the
    	// original data runs instead.
    	JexIDOData			countData		= null;
    	JexCountIDOData 	resultData 		= null;
    	try{
    		Class<?> dClass = data.getClass();
	    	String strPackage = dClass.getPackage().getName();
	    	String strClassName = dClass.getSimpleName();
	    	String strPreFix = null;
	    	String strSufFix = null;
	    	String strId = data.get_Id();
	    	int nIndex = 0;
	    	if( (nIndex = strClassName.indexOf( strId )) == -1 ){
	    		//COUNT용 DATA 없이 원래 DATA로 수행한다.
	    	}else{
	    		strPreFix = strClassName.substring( 0 , nIndex );
	    		strSufFix = strClassName.substring( nIndex + strId.length() );
	    		
	    		countData = (JexIDOData)JexSystem.createJexData( strPackage + "." + strPreFix + strId + "_CNT" + strSufFix );
	    	}
    	}catch( Exception e ){
    	}
    	
    	JexConnection con = null;
    	try{
    		con = JexSystemConnectionManager.createSystemConnection();
    		if( countData == null ){
    			resultData = (JexCountIDOData)con.execute( data );
    		}else{
    			// The count variant gets the original's values through the id-matching copy before
    			// it is executed.
    			JexDomainUtil.copyDoaminNormal( data , countData );
    			resultData = (JexCountIDOData)con.execute( countData );
    		}
    		
    	}catch( Exception e ){
    		throw JexExceptionManager.toJexRuntimeException( e );
    	}finally{
    		// The connection is closed whatever happens, and a close failure is ignored, so it
    		// does not replace the result or the original error.
    		if( con != null ){
    			try{
    				con.close();
    			}catch( Exception ee ){
    			}
    		}
    	}
    	
    	// The executed result must be a JexCountIDOData, whose count is returned.
    	return resultData.getCount();
    }
    
    public static String getForceTarget( JexData data ){
    	return (String)data.getAttribute( KEY_FORCE_TARGET );
    }
    
    public static void setForceTarget( JexData data , String target ){
    	data.setAttribute( KEY_FORCE_TARGET , target );
    }
    
    /**
     * data must be a JexIMOData; unlike isPushTransaction there is no type check, so other types
     * raise ClassCastException.
     */
    public static void setPushTransaction( JexData data , boolean b ){
    	((JexIMOData)data).setPushTransaction(b);
    }
    
    public static boolean isPushTransaction( JexData data ){
    	// Non-IMO data is never reported as a push transaction.
    	if( data instanceof JexIMOData ){
    		return ((JexIMOData)data).isPushTransaction();
    	}
    	return false;
    }
    
    /**
    *
    * get : 요청된 path의 JexData를 찾아서 반환한다.
    *
    * @param xpath : 찾을 요청 path. '/'문자로 각 item의 ID를 구분한다.
    *				EX : /Bicnfo/agencyInfo/customerInfo
    * @param data : 찾을 기준 JexData
    * @return
    */
    public static Object getQueryData( String xpath , JexData data ){
    	// Lenient form: missing data or fields along the path give null.
    	return getQueryData( xpath , data , data , 0 , false );
    }
    
    public static Object getQueryData( String xpath , JexData data , boolean checkField ){
    	// With checkField true, missing data or fields raise JexRuntimeException instead of giving
    	// null.
    	return getQueryData( xpath , data , data , 0 , checkField );
    }
    
    private static Object getQueryData( String xpath , JexData data , JexData currentData, int loopCount , boolean checkField ){
    	// xpath must be non-empty. A leading slash restarts from the root data, or from data
    	// itself when it has no root, so /A/B runs A/B from the root. A leading .. moves to the
    	// parent and drops three characters, so ../A/B continues with A/B. Anything else is split
    	// on slashes and walked from data.
    	if( xpath.charAt( 0 ) == '/' ){
    		return getQueryData( xpath.substring( 1 ) , data.get_RootData() == null?data:data.get_RootData() , currentData , loopCount + 1 , checkField );
    	}else if( xpath.startsWith( ".." )){
    		return getQueryData( xpath.substring( 3 ) , data.get_ParentData() , currentData , loopCount + 1 , checkField );
    	}else{
    		return getQueryData( xpath.split( "/" ) , data , currentData , 0 , loopCount + 1 , checkField );
    	}
    }
    
    private static Object getQueryData( String[] xpath , JexData currentData , JexData inputData , int dataCount , int loopCount, boolean checkField ){
		// Every recursive step adds one to loopCount, and this limit stops paths, such as MATCH
		// targets leading back into each other, that would otherwise recurse without end.
		if( loopCount > 1000 ){
			throw new JexRuntimeException("JEXS0000003" ); // xpath 구분 loop 횟수를 1000회로 제한합니다.
		}
		
		if( currentData == null ){
			if( checkField ){
				throw new JexRuntimeException("JEXS0000004" ); // 입력 값이 누락되었습니다.
			}else{
				return null;
			}
		}
		
		// All segments are consumed, so the data reached so far is the answer.
		if( dataCount >= xpath.length ){
			return currentData;
		}
		
    	JexIMODataItem item = null;
    	// The segment is matched against the item ids of the current data, and each item found is
    	// treated as a JexIMODataItem.
    	for( JexDataItem dataItem : currentData.get_JexDataItems() ){
    		if( xpath[ dataCount ].equals( dataItem.getId() )){
    			item = (JexIMODataItem)dataItem;
    			break;
    		}
    	}
    	
    	if( item == null ){
			if( checkField ){
				throw new JexRuntimeException("JEXS0000004" ); // 입력 값이 누락되었습니다.
			}else{
				return null;
			}
    	}
    	
    	if( item.getIMODataType() == JexIMOType.COMMON ){
    		// A COMMON item holds one nested data, which is entered for the next segment.
    		JexData common = (JexData)getValue( currentData, xpath[ dataCount ] );
    		
    		return getQueryData( xpath , common , inputData , dataCount + 1 , loopCount + 1 , checkField );
    	}else if( item.getIMODataType() == JexIMOType.RECORD ){
    		JexData parent = inputData.get_ParentData();
    		JexData parent2 = null;
    		while( parent != null && currentData != parent ){
    			parent2 = parent;
    			parent = parent.get_ParentData();
    		}
    		
    		if( parent2 == null ){
				if( checkField ){
					throw new JexRuntimeException("JEXS0000004" ); // 입력 값이 누락되었습니다.
				}else{
					return null;
				}
    		}
    		
    		return getQueryData( xpath , parent2 , inputData , dataCount + 1 , loopCount + 1 , checkField );
    	}else if( item.getIMODataType() == JexIMOType.MATCH ){
    		// A MATCH item first resolves its target path relative to the current data. A blank
    		// target value gives null even in strict mode; otherwise the value picks the match
    		// field whose data is entered.
    		String strTargetValue = (String)getQueryData( item.getTarget() , currentData , currentData , loopCount + 1 , checkField );
    		
    		if( StringUtil.isBlank( strTargetValue )){
    			return null;
    		}
    		
    		String strMatchId = item.getMatchFieldId( strTargetValue );
    		
    		JexData matchData = (JexData)getValue( currentData, strMatchId );
    		
    		return getQueryData( xpath , matchData , inputData , dataCount + 1 , loopCount + 1 , checkField );
    	}
    	
    	// Any other item type is a leaf: its value is returned, and any remaining segments are
    	// ignored.
    	return getValue( currentData, item );
    }
    

}
