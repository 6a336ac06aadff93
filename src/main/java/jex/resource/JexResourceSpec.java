/*
 * Describes one resource: its id, whether one instance is shared, its resource and manager type,
 * its vendor, its attributes and an optional encryptor. The constructor splits the resource string
 * at its first slash into a target and an id. When the target is user, in any case, the id is
 * loaded as a class through JexSystemClassManager, and a failure aborts construction with a
 * JexRuntimeException. An encryptor, if given, receives this spec and is initialised before the
 * constructor returns. There is no equals or hashCode, so specs compare by identity.
 */
package jex.resource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jex.enums.JexResourceManagerType;
import jex.enums.JexResourceType;
import jex.exception.JexRuntimeException;
import jex.resource.cci.IJexConnectionEncrypt;
import jex.sys.JexSystemClassManager;

/**
 * 리소스 스펙 정보를 가진다.
 * 
 */
public class JexResourceSpec {
	private JexResourceManagerType _type                       = JexResourceManagerType.ROOT;
	private String                 _strId                      = "";
	private boolean                _bSingleInstance            = false;
	private JexResourceType        _specType                   = null;
	private String                 _strResource                = null;
	private String                 _strResourceTarget          = null;
	private String                 _strResourceId              = null;
	private Map<String, String>    _mapAttribute               = null;
	private String                 _strVander                  = null;
	
	private Class<?>               _userClass                  = null;
	private IJexConnectionEncrypt  _encrypt                    = null;
	
	public JexResourceSpec() {
		// A random long becomes the id, so two specs made this way are very unlikely to share one.
		this(String.valueOf(new SecureRandom().nextLong()));
	}
	
	public JexResourceSpec(String id) {
		// Defaults are single instance, empty resource and vendor, ETC type, ROOT manager and no
		// attributes or encryptor; the empty resource has no slash, so target and id stay null.
		this(id, true, "", "", JexResourceType.ETC, null, JexResourceManagerType.ROOT, null);
	}

	public JexResourceSpec(String id, boolean single, String resource, String vander, JexResourceType specType, IJexConnectionEncrypt encrypt, JexResourceManagerType mtype, Map<String, String> attribute) {
		super();
		_strId                      = id;
		_bSingleInstance            = single;
		_strResource                = resource;
		_specType                   = specType;
		_mapAttribute               = attribute;
		_type                       = mtype;
		_encrypt                    = encrypt;
		_strVander                  = vander;
		
		// For example, db/main gives target db and id main, and a/b/c gives target a and id b/c;
		// the resource must not be null.
		int nIndex = _strResource.indexOf("/");
		if(nIndex != -1) {
			_strResourceTarget = _strResource.substring(0, nIndex);
			_strResourceId = _strResource.substring(nIndex+1);
			
			if("user".equalsIgnoreCase(_strResourceTarget)) {
				try {
					_userClass = JexSystemClassManager.getClass(_strResourceId);
				} catch (Exception e) {
					throw new JexRuntimeException(e);
				}
			}
		}
		if(_encrypt != null) {
		    // The encryptor sees this spec while it is still being constructed, after all fields
		    // are set.
		    _encrypt.setJexResourceSpec(this);
		    _encrypt.initiation();
		}
	}
	
	public String getVander() {
	    return _strVander;
	}
	
	public IJexConnectionEncrypt getJexConnectionEncrypt() {
	    return _encrypt;
	}
	public String getResourceTarget() {
		return _strResourceTarget;
	}
	
	public String getResourceId() {
	    return _strResourceId;
	}
	
	public JexResourceManagerType getManagerType() {
		return _type;
	}
	
	public String getId() {
		return _strId;
	}
	
	public boolean isSingleInstance() {
		return _bSingleInstance;
	}
	
	public JexResourceType getResourceType() {
		return _specType;
	}
	
	public String getResource() {
		return _strResource;
	}
	
	public Class<?> getUserClass() {
		return _userClass;
	}

	public Map<String, String> getAttribute() {
		// Returns a fresh HashMap copy, which is empty when no attributes were given, so callers
		// may change it freely.
		Map<String, String> result = new HashMap<String, String>();
				
		if(_mapAttribute != null) {
			result.putAll(_mapAttribute);
		}
		
		return result;
	}
	
	public String getAttribute(String key) {
		// Unlike getAttribute(), this and getAttributeKeys read the stored map directly and need
		// attributes to be non-null; the key set is the map's live view.
		return _mapAttribute.get(key);
	}
	
	public Set<String> getAttributeKeys() {
		return _mapAttribute.keySet();
	}
	
	@Override
	public String toString() {
		// Format is id::type::target::attributes, and a missing target or attribute map prints as
		// null.
		return new StringBuilder().append(getId()).append("::").append(getResourceType()).append("::").append(getResourceTarget()).append("::").append(_mapAttribute).toString();
	}
}
