package jex.sys;

/**
 * 재배포(JEX_HOME/jex.deploy.xml 변경) 시 JexDeployManager 가 호출하는 Listener.
 */
public interface IDepolyListener {
	public void redepoly();
}
