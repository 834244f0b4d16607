package org.pelbevel.grid.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.HashMap;

import org.globus.common.CoGProperties;

/**
 * Static settings shared by the whole process. init must run first, because the map is only
 * created there.
 */
public class SecuritySettings
{
	private static String sConfigFile;
	
	private static HashMap<String, String> mSettingsMap;
	
	
	/**
	 * A missing file keeps the defaults. A failed load resets to defaults, which drops any values
	 * read before the failure.
	 */
	public static void init(String configFilename)
	{
		if(configFilename==null || !new File(configFilename).exists())
		{
			setDefaultValues();
		}
		else
		{
			// defaults provide the known keys that the config file may override
			setDefaultValues();
			if(!loadConfig(configFilename))
				setDefaultValues();
		}
	}

	private static void setDefaultValues()
	{
            CoGProperties properties=CoGProperties.getDefault();
            
            // A new map each time, so a reset discards every earlier override.
            mSettingsMap=new HashMap<String, String>();
            
            mSettingsMap.put("ProxyFile", properties.getProxyFile());
            mSettingsMap.put("UserKey", properties.getUserKeyFile());
            mSettingsMap.put("UserCert", properties.getUserCertFile());
            mSettingsMap.put("MyProxyHost","localhost");
            mSettingsMap.put("MyProxyPort","7512");
        }
	
	/**
	 * Loads config parameters from given config file.
	 * 
	 * @param filename
	 */
	private static boolean loadConfig(String filename)
	{
		try (FileReader configFile = new FileReader(filename);
			BufferedReader inStream = new BufferedReader(configFile))
		{
			String sLine = inStream.readLine();

			while(sLine!=null)
			{
				// A line without '=' makes getKey throw, which ends the load and makes init reset
				// to defaults.
				String sKey=getKey(sLine);
				String sValue=getValue(sLine);
				
				// Only keys already present in the defaults are accepted, and they must match
				// exactly; unknown keys are skipped.
				if(mSettingsMap.containsKey(sKey))
				{
					if(sKey.startsWith("ProxyFile"))
					{				
						// File settings change only if the named file exists; otherwise the
						// previous value stays.
						setProxyFilename(sValue);
					}
					else if(sKey.startsWith("UserCert"))
					{				
						setCertFilename(sValue);
					}
					else if(sKey.startsWith("UserKey"))
					{
						setKeyFilename(sValue);
					}
					else if(sKey.startsWith("MyProxyHost"))
					{
                                                setMyProxyHost(sValue);
					}
					else if(sKey.startsWith("MyProxyPort"))
					{
                                                setMyProxyPort(sValue);
					}
				}
				sLine=inStream.readLine();
			}
			
			return true;
		}
		catch(Exception e)
		{}
                
                return false;
	}
	
	/**
	 * Saves current security settings to given config file.
	 * 
	 * @param filename
	 * @return false if the file could not be written
	 */
	public static boolean saveConfig(String filename)
	{
		try
		{	
			// Writes key=value lines in the form loadConfig reads back.
			FileOutputStream configWriter = new FileOutputStream(filename);
			PrintStream pStream=new PrintStream(configWriter);
		
			pStream.println("ProxyFile="+getProxyFilename());
			pStream.println("UserCert="+getCertFilename());
			pStream.println("UserKey="+getKeyFilename());
			pStream.println("MyProxyHost="+getMyProxyHost());
			pStream.println("MyProxyPort="+getMyProxyPort());
			pStream.close();
			return !pStream.checkError();
		}
		catch(Exception e)
		{}
		return false;
	}
	
	/**
	 * Splits at the first '=': "a=b=c" gives key "a" and value "b=c".
	 */
	private static String getKey(String configLine)
	{
		return configLine.substring(0, configLine.indexOf("="));
	}
	
	private static String getValue(String configLine)
	{
		return configLine.substring(configLine.indexOf("=")+1);
	}

	/**
	 * Returns the filename of the currently selected proxy
	 * certificate file.
	 * 
	 * @return A string representing the filename of the selected proxy
	 * certificate.
	 */
	public static String getProxyFilename()
	{
		return mSettingsMap.get("ProxyFile");
	}
	
	/**
	 * Sets the filename of the proxy cert file
	 * to be used for authentication.
	 * 
	 * @param aSProxyFilename
	 */
	public static void setProxyFilename(String aSProxyFilename)
	{
		// A path that does not exist is ignored; a null path throws NullPointerException from
		// File.
		if(new File(aSProxyFilename).exists())
			mSettingsMap.put("ProxyFile", aSProxyFilename);
	}

	/**
	 * Returns the filename of the currently selected user certificate
	 * file.
	 * 
	 * @return A string representing the filename of the selected user
	 * certificate.
	 */
	
	public static String getCertFilename()
	{
            return mSettingsMap.get("UserCert");
	}
	
	public static void setCertFilename(String aSCertFilename)
	{
            if(new File(aSCertFilename).exists())
		mSettingsMap.put("UserCert", aSCertFilename);
	}
	
	
	public static String getKeyFilename()
	{
            return mSettingsMap.get("UserKey");
	}
	
	public static void setKeyFilename(String aSKeyFilename)
	{
            if(new File(aSKeyFilename).exists())
		mSettingsMap.put("UserKey", aSKeyFilename);
	}
	
        public static String getMyProxyHost()
	{
            return mSettingsMap.get("MyProxyHost");
	}
	
	public static void setMyProxyHost(String myProxyHost)
	{
            // Stored as given, without the existence check the file setters apply.
            mSettingsMap.put("MyProxyHost", myProxyHost);
	}
        
        public static String getMyProxyPort()
	{
            return mSettingsMap.get("MyProxyPort");
	}
	
	public static void setMyProxyPort(String myProxyPort)
	{
            mSettingsMap.put("MyProxyPort",myProxyPort);
	}
        
}
