package jex.sys.info;

/**
 * Jex 서비스 정보
 */
public interface IJexServiceInfo {
}
