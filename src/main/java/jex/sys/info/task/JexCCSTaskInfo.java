/*
 * Gives CCS tasks their own type, which startCCS and endCCS take; the constructor passes all
 * arguments unchanged to the superclass.
 */
package jex.sys.info.task;

public class JexCCSTaskInfo extends JexTaskClassInfo {
    
    public JexCCSTaskInfo(String id, String name, String packageName, String className, String methodName, Class<?> domainClass) throws SecurityException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        super(id, name, packageName, className, methodName, domainClass);
    }
    
}
