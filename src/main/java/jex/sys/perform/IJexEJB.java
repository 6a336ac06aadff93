/*
 * Remote contract taking a JSON string request and returning a JSON string reply.
 */
package jex.sys.perform;

public interface IJexEJB {

    public String performService(String strJSON);
    
    @Deprecated
    public String performTask(String strJSON);
}
