/*
 * Holds a byte position and length within a message, the form in which JexSocketConfigParser
 * reports id and uuid field locations.
 */
package jex.resource.net.socket;

public class JexSocketFieldInfo {
   
    int _nPosition = 0;
    
    int _nLength = 0;
    
    public JexSocketFieldInfo(int position, int length){
        _nPosition = position;
        _nLength = length;
    }
    
    public int getPosition(){
        return _nPosition;
    }
    
    public int getLength(){
        return _nLength;
    }
}
