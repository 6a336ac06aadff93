package jex.util.executer;

/**
 * <pre>
 *      객체 생성자 인터페이스
 * </pre>
 * 
 * @deprecated {@link jex.util.executer.IJexWorkerCreator} 사용
 * 
 */
@Deprecated
public interface JexWorkerCreator extends IJexWorkerCreator {
}
