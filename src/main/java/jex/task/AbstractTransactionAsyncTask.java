package jex.task;

/**
 * 일반 비지니스 작업을 트랜잭션으로 수행하기 위한 추상클래스.
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractTransactionAsyncTask extends AbstractAsyncTask {

}
