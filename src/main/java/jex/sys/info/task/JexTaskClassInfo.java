/*
 * Holds one task's identity together with the class, Method and input domain class resolved when
 * the object is built, and runs that method reflectively. Either constructor resolves the method
 * through JexDomainUtil. When JexSystemClassManager reports the class as caching, the constructor
 * also creates one instance up front. createJexService then hands out that shared instance, or a
 * fresh one per call otherwise. invokeTask loads transaction attributes into the current
 * JexContext before invoking the method on that instance.
 */
package jex.sys.info.task;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import jex.JexContext;
import jex.data.JexData;
import jex.sys.JexSystemClassManager;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.JexDomainUtil;

public abstract class JexTaskClassInfo {
    public static final String KEY_NAME = "name";
    public static final String KEY_CLASS = "class";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_METHOD = "method";
    public static final String KEY_TRANSACTION = "transaction";
    
    protected String _strId = null;
    protected String _strName = null;
    protected String _strClassName = null;
    private String _strPakageName = null;
    private Class<?> _class = null;
    protected String _strMethodName = null;
    protected Method _methodService = null;
    protected boolean _bCachinInstance = false;
    protected Object _objCachinInstance = null;
    /** input data class of the service method */
    protected Class<?> _classDomain = null;
    
    public JexTaskClassInfo(String id, String name, String packageName, String className, String methodName) throws ClassNotFoundException,
                                                                                                                    NoSuchMethodException,
                                                                                                                    InstantiationException,
                                                                                                                    IllegalAccessException {
        this._strId = id;
        this._strName = name;
        this._strClassName = className;
        this._strPakageName = packageName;
        // The class is looked up by className alone; packageName is only stored and returned by
        // getPakageName.
        this._class = JexSystemClassManager.getClass(className);
        this._strMethodName = methodName;
        this._methodService = JexDomainUtil.get_MethodInfo(_class, methodName);
        // Derived from the resolved Method together with id, so it has to follow the method
        // lookup.
        this._classDomain = JexDomainUtil.get_ServiceDomainClass(id, _methodService);
        
        // Because the cached instance is created here, InstantiationException or
        // IllegalAccessException from the no-argument constructor escapes this constructor instead
        // of createJexService.
        if (JexSystemClassManager.isCashingTask(this._class)) {
            this._objCachinInstance = this._class.newInstance();
            this._bCachinInstance = true;
        }
    }
    
    public JexTaskClassInfo(String id, String name, String packageName, String className, String methodName,
                            Class<?> taskClass) throws SecurityException, NoSuchMethodException,
                                                       InstantiationException,
                                                       IllegalAccessException {
        this._strId = id;
        this._strName = name;
        this._strClassName = className;
        this._strPakageName = packageName;
        this._class = taskClass;
        this._strMethodName = methodName;

        this._methodService = JexDomainUtil.get_MethodInfo(taskClass, methodName);
        this._classDomain = JexDomainUtil.get_ServiceDomainClass(id, _methodService);
        
        if (JexSystemClassManager.isCashingTask(this._class)) {
            this._objCachinInstance = this._class.newInstance();
            this._bCachinInstance = true;
        }

    }
    
    public boolean isCachinInstance() {
        return _bCachinInstance;
    }
    
    /**
     * With caching, every caller gets the same object, so any fields it holds are shared across
     * invocations. Without caching, each call builds a new instance, and any failure is wrapped as
     * a runtime exception through JexExceptionManager.
     */
    public Object createJexService() {
        if (isCachinInstance())
            return _objCachinInstance;
        
        try {
            return this.getJexClass().newInstance();
        } catch (Exception e) {
            throw JexExceptionManager.toJexRuntimeException("JEXS3000002", e);
        }
    }
    
    public String getId() {
        return _strId;
    }
    
    public String getName() {
        return _strName;
    }
    
    public Method getServiceMethod() {
        return _methodService;
    }
    
    public String getMethodName() {
        return _strMethodName;
    }
    
    public Class<?> getJexClass() {
        return _class;
    }
    
    public String getClassName() {
        return _strClassName;
    }
    
    public String getPakageName() {
        return _strPakageName;
    }
    
    public Class<?> getDomainClass() {
        return _classDomain;
    }
    
    public JexData invokeTask(JexData input) throws IllegalArgumentException, IllegalAccessException,
                                                     InvocationTargetException {
        // The context may be null; transaction attributes are loaded only when both it and input
        // exist, and always before the service method runs.
        JexContext context = JexContext.getJexContext(false);
        
        if (context != null && input != null) {
            context.loadTrasactionAttribute(input);
        }
        
        // input is passed as the only argument. The result is cast to JexData, so a method
        // returning another type fails with ClassCastException. Exceptions thrown inside the
        // method arrive wrapped in InvocationTargetException.
        return (JexData) this.getServiceMethod().invoke(createJexService(), new Object[] { input });
    }
    
}
