package jex;

/**
 * Receives notifications when a JexContext is initialized or destroyed.
 */
public interface IJexContextListener {
	/**
	 * JexContext가 해제될 때 호출된다.
	 */
	public void contextDestroyed();

	/**
	 * JexContext가 초기화될 때 호출된다.
	 */
	public void contextInitialized();
}
