package jex.resource.cci.imo;

/**
 * IMO 설정 마커 인터페이스
 *
 */
public interface IJexIMOConfig {
}
