/*
 * Fixes the three log record type codes and the target accessors that every IDO log record
 * provides.
 */
package jex.log.impl.ido;

public interface IJEX_IDO_LOG
{
	public static final int TYPE_DOMAIN_START = 0;
	public static final int TYPE_DOMAIN_DATA = 1;
	public static final int TYPE_DOMAIN_END = 2;

	public void set_Target(String strTarget);
	public String get_Target();
	public int get_LogType();
}
