/*
 * Stores a package name, a class name and a Class object given at construction and returns each
 * unchanged; nothing checks that the three agree.
 */
package jex.sys.info;

public class JexDomainInfo {

	private String _strClassName = null;
	private String _strPakageName = null;
	private Class<?> _class = null;
	/**
	 * There are no setters, so values are fixed here, nulls included.
	 */
	public JexDomainInfo(String strPackageName, String strClassName, Class<?> classData){
		_strClassName = strClassName;
		_strPakageName = strPackageName;
		_class = classData;
	}
	
	public Class<?> getDomainClass(){
		return _class;
	}
	
	public String getClassName(){
		return _strClassName;
	}
	
	public String getPakageName(){
		return _strPakageName;
	}
}
