package test;

import java.lang.annotation.Annotation;

/**
 * Bean-style accessor stubs with empty bodies; each getter, and annotationType, returns null.
 */
public class DomainTest
{
	public void setM0204vDefault(Object obj)
	{
		
	}
	
	public void setM0204v01(Object obj)
	{
		
	}
	
	public Object getM0204v01()
	{
		return null;
	}

	public Class<? extends Annotation> annotationType() 
	{
		return null;
	}
	
	public String getDate()
	{
		return null;
	}
}
