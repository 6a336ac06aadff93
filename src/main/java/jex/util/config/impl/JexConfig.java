/*
 * Base for configuration sources, binding each to a file on disk or, failing that, to a classpath
 * resource under "/config/". The constructors record the location and call checkFile, which reads
 * the whole content once to prove it is readable and reports any failure as FileNotFoundException.
 * Subclasses supply the lookups and reload, and getConfInputStram gives them a new stream over the
 * same location.
 */
package jex.util.config.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * xml로 되여있는 컨피그 파일을 관리한다.
 */
public abstract class JexConfig
{
	public static final String	KEY_EXTEND_PREFIX	= "${";
	public static final String	KEY_EXTEND_SUFFIX	= "}";

	private String		_strPath		= null;
	private String		_strFileName	= null;

	protected File		_file			= null;
	protected String	_strFIleURL		= null;

	/** JexConfig 생성자. */
	protected JexConfig()
	{
	}

	/** JexConfig 생성자. */
	public JexConfig(String path, String file) throws FileNotFoundException
	{
		_strPath = path;
		_strFileName = file;

		// Example: path "/etc/app" and file "a.xml" check "/etc/app/a.xml"; when that file is
		// missing, the source becomes resource "/config/a.xml".
		File conffile = getConfigFile(path, file);

		if (conffile != null)
		{
			_file = conffile;
		}
		else
		{
			_strFIleURL = "/config/" + file;
		}

		checkFile();
	}

	/**
	 * JexConfig 생성자.
	 */
	public JexConfig(File file) throws FileNotFoundException
	{
		// A null file leaves the location unset and skips checkFile, as the protected constructor
		// does.
		if (file != null)
		{
			_file = file;
			checkFile();
		}
	}

	private void checkFile() throws FileNotFoundException
	{
		if (_file != null)
		{
			if (!_file.exists()) throw new FileNotFoundException(_file.getAbsolutePath());
			InputStream in = null;
			try
			{
				in = new FileInputStream(_file);
				byte[] buff = JexUtil.loadStream(in, -1);
				// Content is echoed to standard output only when the system property
				// JEX.config.print reads true; it defaults to "false".
				if (StringUtil.toBoolean(System.getProperty("JEX.config.print", "false")))
				{
					System.out.println(new String(buff));
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// Any read error is rethrown as this one checked type carrying the absolute path,
				// so callers handle a single exception.
				throw new FileNotFoundException(_file.getAbsolutePath());
			}
			finally
			{
				if (in != null)
				{
					try
					{
						in.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		else
		{
			InputStream input = null;
			try
			{
				input = getClass().getResourceAsStream(_strFIleURL);

				if (input == null) throw new FileNotFoundException(_strPath + File.separator + _strFileName);

				byte[] buff = JexUtil.loadStream(input, -1);
				System.out.println(new String(buff));
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new FileNotFoundException(_strPath + File.separator + _strFileName);
			}
			finally
			{
				if (input != null)
				{
					try
					{
						input.close();
					}
					catch (Exception e)
					{
					}
				}
			}
		}

	}

	/**
	 * Returns the config file if it exists, otherwise null.
	 */
	private File getConfigFile(String path, String file)
	{
		File result = null;
		if (path != null)
		{
			result = new File(path, file);
		}
		else
		{
			result = new File(file);
		}

		// Null here sends the two-argument constructor to the classpath fallback.
		if (result.exists()) return result;
		return null;
	}

	public InputStream getConfInputStram()
	{
		InputStream result = null;
		try
		{
			// A new stream is opened on each call, and the caller must close it; the file is used
			// while it still exists.
			if (_file != null && _file.exists())
			{
				result = new FileInputStream(_file);
			}
			else
			{
				result = getClass().getResourceAsStream(_strFIleURL);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 컨피그 파일의 group, id 값을 읽어
	 * 
	 */
	public abstract List<String> getList(String group, String id);

	/**
	 * 컨피그 파일의 group, id 값을 읽어
	 * 
	 */
	public abstract String get(String group, String id);

	/**
	 * 컨피그 파일의 group, id 값을 읽어
	 * 
	 */
	public abstract String get(String group, String id, String def);

	public abstract List<String> keys(String group);

	public abstract Map<String, String> get(String group);
	
	public abstract Map<String, String> getAttributes(String group);
	
	public abstract List<String> getAttributeKeys(String group);

	/**
	 * 컨피그 파일을 다시 읽는다. (재배포시)
	 */
	public abstract void reload();

}
