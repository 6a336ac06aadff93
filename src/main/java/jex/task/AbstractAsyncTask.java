package jex.task;

/**
 * JexAyncTask를 구현하기 위한 추상클래스.
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractAsyncTask extends AbstractTask {

}
