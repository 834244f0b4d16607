/*
 * Builds XML element strings by concatenation, inserting tags, values and attributes verbatim.
 */
package org.pelbevel.grid.util;

import java.util.HashMap;
import java.util.Iterator;

public class XMLTools
{
	public static String getXMLElement(String tag, String value)
	{
		String element="<"+tag;
		
		// A null or empty value gives a self-closing tag with no newline, e.g. "<a/>". Otherwise
		// it gives "<a>x</a>" followed by a newline.
		if(value!=null && value.length()>=1)
		{
			element+=">"+value+"</"+tag+">\n";
		}
		else
			element+="/>";
		
		return element;
	}
	
	
	public static String getXMLElement(String tag, String value, HashMap<String, String> attributes)
	{
		String element="<"+tag;

		// Attributes appear in HashMap iteration order, which is unspecified.
		Iterator<String> keys=attributes.keySet().iterator();
		while(keys.hasNext())
		{
			String key=keys.next();
			String val=attributes.get(key);

			element+=" "+key+"="+"\""+val+"\"";
		}
		
		if(value!=null && value.length()>=1)
		{
			element+=">"+value+"</"+tag+">\n";
		}
		else
			element+="/>";
		
		return element;
	}
}
