/*
 * Loads XML configuration sources and keeps them in one process-wide cache held by a lazily
 * created singleton. The static getConfig methods delegate to getInstance and the private
 * getJexConfig loaders. The varargs forms wrap each source in a JexConfigGroup without a root tag,
 * in argument order, so the first file takes priority. Loaders read the cache only when caching is
 * set, and the path-based loader falls back to a classpath resource for "className@resource"
 * paths.
 */
package jex.util.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import jex.sys.JexSystemClassManager;
import jex.util.config.impl.JexConfig;
import jex.util.config.impl.JexXMLConfig;

public class JexConfigManager
{
	private static JexConfigManager _confInstance = null;

	private Hashtable<String, JexXMLConfig> _hashConfigs;

	private JexConfigManager()
	{
	}

	private static void createInstance()
	{
		synchronized (JexConfigManager.class)
		{
			// Checked again under the class lock so that concurrent first callers end up sharing
			// one instance.
			if (_confInstance == null)
			{
				_confInstance = new JexConfigManager();
			}
		}
	}

	public static JexConfig getConfig(String path, boolean caching, String... files) throws FileNotFoundException
	{
		JexConfigGroup group = new JexConfigGroup();
		for( String file : files )
		{
			group.addConfig(getConfig(path, file, caching));
		}
		return group;
	}
	
	public static JexConfig getConfig(boolean caching, File... files) throws FileNotFoundException
	{
		JexConfigGroup group = new JexConfigGroup();
		for (File cf : files)
		{
			group.addConfig(getConfig(cf, caching));
		}
		return group;
	}
	
	public static JexConfig getConfig(File file, boolean caching) throws FileNotFoundException
	{
		return getInstance().getJexConfig(file, caching);
	}

	/**
	 * @param path
	 *            base directory
	 * @param file
	 *            file name
	 */
	public static JexConfig getConfig(String path, String file, boolean caching) throws FileNotFoundException
	{
		return getInstance().getJexConfig(path, file, caching);
	}

	public static JexConfigManager getInstance()
	{
		if (_confInstance == null)
		{
			synchronized (JexConfigManager.class)
			{
				createInstance();
			}
		}

		return _confInstance;
	}

	public static Enumeration<String> getFileKeys()
	{
		return getInstance().getConfig().keys();
	}
	
	/**
	 * @param path
	 *            base directory, or "className@resource" to load from the classpath
	 * @param name
	 *            file name
	 */
	private JexXMLConfig getJexConfig(String path, String name, boolean caching) throws FileNotFoundException
	{
		if (name == null) return null;
		// Example: path "conf" and name "app.xml" give "conf/app.xml" on Unix. The key is the raw
		// string, so it differs from the absolute-path key the File overload uses for the same
		// file.
		String strKey = (path == null) ? name : path + File.separator + name;
		JexXMLConfig result = null;

		if (caching)
		{
			result = getConfig().get(strKey);
			if (result != null) return result;
		}

		File configFile = new File(strKey);
		if (configFile.exists())
		{
			// Exceptions from this constructor propagate to the caller, while failures in the
			// classpath branch below are printed and leave the result null.
			result = new JexXMLConfig(configFile, true);
		}
		else if (path != null && path.indexOf('@') != -1)
		{
			String strClassName = path.substring(0, path.indexOf('@'));
			// Split at the first '@': "a.B@/x.xml" gives class "a.B" and resource "/x.xml"; name
			// takes part only in the cache key.
			String strFileName = path.substring(path.indexOf('@') + 1);

			InputStream in = null;
			try
			{
				Class<?> dataClass = JexSystemClassManager.getClass(strClassName);

				in = dataClass.getResourceAsStream(strFileName);

				if (in != null)
					result = new JexXMLConfig(in, true);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception ignoreExp)
					{
					}
				}
			}
		}
		else
		{
			System.err.println("Config load error : " + strKey);
			System.out.println("Config load error : " + strKey);
		}

		// Stored even when caching is false, so a later caching call for the same key gets this
		// newest load.
		if (result != null) getConfig().put(strKey, result);

		return result;
	}

	private JexXMLConfig getJexConfig(File file, boolean caching) throws FileNotFoundException
	{
		if (file == null) return null;

		// Without caching, a fresh instance is returned and the cache is neither read nor written.
		if (!caching) return new JexXMLConfig(file, true);

		JexXMLConfig result = getConfig().get(file.getAbsolutePath());
		if (result != null) return result;
		
		result = new JexXMLConfig(file, true);
		if (result != null)
			getConfig().put(file.getAbsolutePath(), result);
		return result;
	}

	/**
	 * The table is created lazily under the instance lock. Hashtable then synchronizes each call on
	 * its own.
	 */
	protected synchronized Hashtable<String, JexXMLConfig> getConfig()
	{
		if (_hashConfigs == null)
		{
			_hashConfigs = new Hashtable<>();
		}
		return _hashConfigs;
	}
}
