/*
 * Bootstraps the platform inside a servlet container. On startup it resolves a namespace and a
 * properties file path from init parameters or system properties. It loads the file into JexConst,
 * common section first and then the namespace section so that section's values win. It then fills
 * in defaults for the home paths and names, runs the license check and fires the initialized
 * event; shutdown fires the destroyed event.
 */
package jex;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Iterator;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import jex.sys.license.JexLincenseManager;
import jex.util.JexProperties;
import jex.util.StringUtil;

public class JexWASContextListener implements ServletContextListener
{

	/**
	 * Used both as a servlet init parameter and as a system property naming the properties file.
	 */
	public static final String JEX_INIT_PARAMETER = "JEX.init.parameter.file";

	/**
	 * Init parameter whose value names the system property that holds the namespace.
	 */
	public static final String JEX_SYSTEM_NAME = "JEX.sys.name";
	
	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.ServletContextEvent)
	 */
	public void contextDestroyed(ServletContextEvent event)
	{
		JexContextManager.eventContextDestroyed();
	}

	/* (non-Javadoc)
	 * @see javax.servlet.ServletContextListener#contextInitialized(javax.servlet.ServletContextEvent)
	 */
	public void contextInitialized(ServletContextEvent event)
	{
		System.out.println("JexWASContextListener contextInitialized " + event + "::" + event.getServletContext());
		ServletContext servletContext = event.getServletContext();
		// Without a servlet context nothing is set up and no initialized event fires.
		if(servletContext != null) {
			initContext(servletContext, getNameSpace(servletContext), getParameterFile(servletContext)); 
		}
	}
	
	protected String getParameterFile(ServletContext context)
	{
		String strFileName = null;
		if(context != null)
		{
			strFileName = context.getInitParameter(JEX_INIT_PARAMETER);
		}
		// The init parameter wins; the system property is read only when the init parameter is
		// blank.
		if(StringUtil.isBlank(strFileName))
		{
			strFileName = System.getProperty(JEX_INIT_PARAMETER);
		}
		return strFileName;
	}
	
	protected String getNameSpace(ServletContext context)
	{
		String strSysteNameKey = null;
		if(context!=null)
		{
			strSysteNameKey = context.getInitParameter(JEX_SYSTEM_NAME);
		}
		String strNameSpace = null;
		// Two-level lookup: with init parameter app1 and system property app1=core, the namespace
		// is core; without that property it is app1 itself, and with no init parameter the
		// JEX.sys.name system property is used.
		if(StringUtil.isBlank(strSysteNameKey))
		{
			strNameSpace = System.getProperty(JEX_SYSTEM_NAME);
		}
		else
		{
			strNameSpace = System.getProperty(strSysteNameKey);
		}
		System.out.println("JEX_SYSTEM_NAME_KEY :: " + strSysteNameKey);
		if(StringUtil.isBlank(strNameSpace))
		{
			strNameSpace = strSysteNameKey;
		}
		System.out.println("JEX.sys.name :: " + strSysteNameKey);
		return strNameSpace;
	}

	protected void initContext(ServletContext context, String nameSpace, String propFile)
	{
		System.out.println("Context NameSpace :: " + nameSpace + ":: Property File :: " + propFile);

		// With no file path, loading is skipped, but the defaults, the license check and the event
		// still run.
		if(propFile != null && propFile.trim().length() > 0)
		{
			JexProperties prop = new JexProperties();
			File file = null;
			InputStream in = null;
			try
			{
				// A path starting with a separator is tried on disk first; otherwise, or if that
				// file is absent, it is looked up as a webapp resource and finally under WEB-INF
				// of the real path.
				if(propFile.startsWith("/") || propFile.startsWith(File.separator))
				{
					file = new File(propFile);
				}
				if(file != null && file.exists())
				{
					in = new FileInputStream(file);
					System.out.println("다음 경로에서 찾았습니다. ["+file.getAbsolutePath()+"]["+in+"]");
				}
				else
				{
					in = context.getResourceAsStream(propFile);
					System.out.println("다음 경로에서 파일을 찾습니다. [servletContext.getResourceAsStream("+propFile+")]");
					if(in == null)
					{
						// 컨텍스트 WEB-INF 아래의 설정 파일
						String strRealPath = context.getRealPath("");
						// getRealPath returns null when the webapp cannot be mapped to a
						// directory.
						if(strRealPath != null)
						{
							file = new File(context.getRealPath("")
									, "WEB-INF" + File.separator + propFile);
							System.out.println("다음 경로에서 파일을 찾습니다. ["+file.getAbsolutePath()+"]");
							if(file.exists())
							{
								in = new FileInputStream(file);
							}
							else
							{
								System.out.println("설정 파일을 찾을수 없습니다. ["+propFile+"]");
							}
						}
						else
						{
							System.out.println("servletContext.getRealPath() == null");
						}
						
					}
					else
					{
						System.out.println("다음 경로에서 찾았습니다. [servletContext.getResourceAsStream("+propFile+")["+in+"]");
					}
				}
				if(in != null)
				{
					prop.load(in);
					System.out.println("설정내용 :: " + prop);
	
					// 0. Common
					System.out.println("공통 옵션 설정을 합니다.");
					setProperty(prop, null);
					
					// 1. Id
					if(nameSpace != null && nameSpace.trim().length() > 0)
					{
						System.out.println("개별 옵션 설정을 설정합니다. .["+nameSpace+"]");
						setProperty(prop, nameSpace);
					}
				}
			}
			catch(Throwable t)
			{
				// Any load failure is printed, and startup goes on with whatever values are
				// already set.
				t.printStackTrace();
			}
			finally
			{
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(Exception e)
					{
						;
					}
				}
			}
		}
		else
		{
			System.out.println("JexPropertie Null");
		}
		if(context != null)
		{
			// Defaults apply only while the value is blank, so a value set by the properties file
			// is kept.
			if(JexConst.getProperty("JEX_CONTEXT_HOME") == null
			|| "".equals(JexConst.getProperty("JEX_CONTEXT_HOME").trim()))
			{
				String strContextPath = context.getRealPath("");
				if(strContextPath != null)
				{
					JexConst.setProperty("JEX_CONTEXT_HOME", strContextPath.trim());
				}
			}
			if(JexConst.getProperty("JEX_HOME") == null
			|| "".equals(JexConst.getProperty("JEX_HOME").trim()))
			{
				// For home /srv/app this gives /srv/app/APP-INF/jex when APP-INF is a directory,
				// else /srv/app/WEB-INF/jex; with no context home, the path resolves against the
				// working directory.
				File file = new File(JexConst.getProperty("JEX_CONTEXT_HOME"), "APP-INF");
				if(file.isDirectory() && file.exists())
				{
					file = new File(file, "jex");
				}
				else
				{
					file = new File(JexConst.getProperty("JEX_CONTEXT_HOME")
							, "WEB-INF" + File.separator +"jex");
				}
				JexConst.setProperty("JEX_HOME", file.getAbsolutePath());
			}
		}
		else
		{
			System.out.println("ServletContext Null");
		}
		
		// Agent and context names fall back to the namespace only when they are unset and the
		// namespace is non-blank.
		if(StringUtil.isBlank(JexConst.getProperty("jex.agent.name")) && StringUtil.isBlank(nameSpace) == false)
		{
			JexConst.setProperty("jex.agent.name", nameSpace);
		}

		if(StringUtil.isBlank(JexConst.getProperty("JEX_CONTEXT_NAME")) && StringUtil.isBlank(nameSpace) == false)
		{
			JexConst.setProperty("JEX_CONTEXT_NAME", nameSpace);
		}
		
		System.out.println("JEX_HOME :: " + JexConst.getProperty("JEX_HOME"));
		System.out.println("JEX_CONTEXT_NAME :: " + JexConst.getProperty("JEX_CONTEXT_NAME"));

		// 플렛폼 활성화 코드 체크
		JexLincenseManager.getInstance().checkLicense();

		// Listeners start only after all properties are set and checkLicense has returned.
		JexContextManager.eventContextInitialized();
	}

	protected void setProperty(JexProperties prop, String strSection)
	{
		// A null section reads the common entries and a null iterator means the section is absent;
		// null keys and keys without a value are skipped, and each value replaces any earlier
		// JexConst entry with that key.
		Iterator<String> ite = prop.getItemKey(strSection);
		if(ite == null)
		{
			return;
		}
		String strKey = null;
		String strValue = null;
		while(ite.hasNext())
		{
			strKey = ite.next();
			if(strKey == null)
			{
				continue;
			}
			strValue = prop.getProperty(strSection, strKey, null);
			if(strValue != null)
			{
				JexConst.setProperty(strKey, strValue);
				System.out.println("JEX_CONTEXT_MODE:"+JexConst.isContextMode()+":JexSystem.setProperty(\"" + strKey + "\", \"" + strValue +"\");");
			}
		}
	}
}
