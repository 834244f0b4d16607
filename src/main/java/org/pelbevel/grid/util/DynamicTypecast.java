/*
 * Casts an object to a given class, yielding null on null or mismatch.
 */
package org.pelbevel.grid.util;

public class DynamicTypecast
{	
	public DynamicTypecast()
	{}
	
	public <C> C as(Class theClass, Object o)
	{
		if(o==null)
			return null;
		
		if(theClass.isInstance(o))
			return (C)o;
		else
			return null;
	}
	
}
