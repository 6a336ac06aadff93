/*
 * Adds a JexState to the reflective class and method lookup it inherits from JexTaskClassInfo. One
 * constructor has the superclass resolve the class from its name, and the other takes the class
 * already loaded.
 */
package jex.sys.info.task;

import jex.enums.JexState;

public class JexServiceTaskInfo extends JexTaskClassInfo {
    
    /**
     * Every instance starts as NEW, and the state changes only through setJexState.
     */
    private JexState _state = JexState.NEW;
    
    public JexServiceTaskInfo(String id, String name, String packageName, String className, String methodName) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException {
        super(id, name, packageName, className, methodName);
    }
    
    public JexServiceTaskInfo(String id, String name, String packageName, String className, String methodName,
                              Class<?> domainClass) throws SecurityException, NoSuchMethodException,
                                                           InstantiationException,
                                                           IllegalAccessException {
        super(id, name, packageName, className, methodName, domainClass);
    }
    
    public void setJexState(JexState state){
        _state = state;
    }
    
    public JexState getJexState() {
        return _state;
    }
}
