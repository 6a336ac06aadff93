/*
 * Supplies a data object for the sample tests by extending JexDataAbstractImpl with every accessor
 * returning null and an empty rule setter, so only the behaviour inherited from the base class
 * takes effect.
 */
package test.sample;

import jex.data.JexDataAbstractImpl;
import jex.data.item.JexDataItem;
import jex.data.rule.JexDataRule;
import jex.util.JexMethodInfo;

public class JexDataTest extends JexDataAbstractImpl
{

	public JexMethodInfo get_MethodInfo(String methodName)
	{
		return null;
	}

	public String get_PackgeName()
	{
		return null;
	}

	public Class<?> get_ReverseClass()
	{
		return null;
	}

	public String get_Target()
	{
		return null;
	}

	public String get_Creator()
	{
		return null;
	}

	public String get_Id()
	{
		return null;
	}

	public String get_Version()
	{
		return null;
	}

	public JexDataItem[] get_JexDataItems()
	{
		return null;
	}

	@Override
	protected void set_JexDataRule(JexDataRule info, Class<?> domainClass)
	{
		
	}

}
