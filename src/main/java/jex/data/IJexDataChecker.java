/*
 * Contract that reports whether a single data object or a data list is in error, along with its
 * error code and message.
 */
package jex.data;

/**
 * JexData Error Checker
 */
public interface IJexDataChecker {
    public boolean isError(JexData data);
    public String getErrorCode(JexData data);
    public String getErrorMessage(JexData data);
    
    public boolean isError(JexDataList dataList);
    public String getErrorCode(JexDataList dataList);
    public String getErrorMessage(JexDataList dataList);
}
