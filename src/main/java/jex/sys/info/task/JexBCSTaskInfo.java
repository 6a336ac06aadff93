/*
 * Gives BCS tasks their own type, which startBCS and endBCS take; the constructor passes all
 * arguments unchanged to the superclass.
 */
package jex.sys.info.task;

public class JexBCSTaskInfo extends JexTaskClassInfo {
    
    public JexBCSTaskInfo(String id, String name, String packageName, String className, String methodName, Class<?> domainClass) throws SecurityException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        super(id, name, packageName, className, methodName, domainClass);
    }
    
}
