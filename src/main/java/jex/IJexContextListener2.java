/*
 * Adds to the context listener an init call taking a string map.
 */
package jex;

import java.util.Map;

public abstract interface IJexContextListener2
    extends IJexContextListener
{
    
    public void init(Map<String, String> map);
}
