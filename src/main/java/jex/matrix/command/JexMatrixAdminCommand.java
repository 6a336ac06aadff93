/*
 * Base for matrix admin commands that write framed text to a JexMatrixAdminRunner and can repeat
 * work on a background thread. Output methods wrap a body in a header and footer, chosen by
 * whether the current JexMatrixContext user is ADMIN; those texts are loaded from JexSystemConfig
 * when the command is constructed. For async work, a thread is passed to startASync and started
 * there. run, this Runnable's body, then calls runASync repeatedly, waiting getASyncSleepTime
 * milliseconds between passes, until endCommnad or stopASync clears the flag.
 */
package jex.matrix.command;

import java.io.IOException;

import jex.matrix.JexMatrix;
import jex.matrix.JexMatrixAdminRunner;
import jex.matrix.JexMatrixContext;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.StringUtil;

/**
 * 	주요내용 : 매트릭스 옵션의 개별프로세스의 인터페이스
 */
public abstract class JexMatrixAdminCommand implements Runnable
{
	private JexMatrix _matirx = null;
	private JexMatrixAdminRunner _runner;
	/**
	 * Falls back to CRLF when no line.separator property is found; the four frame texts below are
	 * also passed through StringUtil.toCRLF.
	 */
	private String _separator = JexSystem.getProperty("line.separator", "\r\n");
	private String _strUserHeader = StringUtil.toCRLF(JexSystemConfig.get("matrix/message/user_header", null, ""));
	private String _strAdminHeader = StringUtil.toCRLF(JexSystemConfig.get("matrix/message/admin_header", null, ""));
	private String _strUserFooter = StringUtil.toCRLF(JexSystemConfig.get("matrix/message/user_footer", null, ""));
	private String _strAdminFooter = StringUtil.toCRLF(JexSystemConfig.get("matrix/message/admin_footer", null, ""));

	private boolean _bRunASync = true;
	private Thread _thread = null;

	public JexMatrixAdminCommand(JexMatrix matrix, JexMatrixAdminRunner runner)
	{
		_matirx = matrix;
		_runner = runner;
	}

	public JexMatrix getJexMatrix()
	{
		return _matirx;
	}

	/**
	 * Reads a per-command message: a caller of class ListCommand is looked up under
	 * matrix/message/ListCommand with the given key and default.
	 */
	public String getProperty(Object caller, String key, String def)
	{
		String result = JexSystemConfig.get("matrix/message/" + caller.getClass().getSimpleName(), key, def);
		return StringUtil.toCRLF(result);
	}

	public String getLineSeparator()
	{
		return _separator;
	}

	public String getUserHeader()
	{
		return _strUserHeader;
	}

	public String getAdminHeader()
	{
		return _strAdminHeader;
	}

	public String getUserFooter()
	{
		return _strUserFooter;
	}

	public String getAdminFooter()
	{
		return _strAdminFooter;
	}

	public JexMatrixAdminRunner getJexMatrixAdminRunner()
	{
		return _runner;
	}


	public void print(String text) throws IOException
	{
		print(text, true);
	}

	public void printHeader(boolean bClear) throws IOException
	{
		if(JexMatrixContext.getJexMatrixContext().getUserInfo() == JexMatrixContext.USER.ADMIN)
		{
			// The ANSI escape clears the screen and moves the cursor to the top-left before the
			// header is sent.
			if(bClear) getJexMatrixAdminRunner().sendMessageImpl("\u001B[2J\u001B[1;1f");
			getJexMatrixAdminRunner().sendMessageImpl(getAdminHeader());
		}
		else 
		{
			if(bClear) getJexMatrixAdminRunner().sendMessageImpl("\u001B[2J\u001B[1;1f");
			getJexMatrixAdminRunner().sendMessageImpl(getUserHeader());
		}
	}

	public void printFooter() throws IOException
	{
		if(JexMatrixContext.getJexMatrixContext().getUserInfo() == JexMatrixContext.USER.ADMIN) getJexMatrixAdminRunner().sendMessageImpl(getAdminFooter());
		else getJexMatrixAdminRunner().sendMessageImpl(getUserFooter());
	}

	/**
	 * The order is header (optionally clearing), then the body with one separator and no clearing,
	 * then the footer; clearing in the body would erase the header just sent.
	 */
	public void print(String text, boolean bClear) throws IOException
	{
		printHeader(bClear);
		printBodyln(text, false);
		printFooter();
	}

	public void println(String text) throws IOException
	{
		println(text, true);
	}

	public void println(String text, boolean bClear) throws IOException
	{
		// The separator is added here and again by printBodyln, so println("OK") sends the header,
		// OK followed by two separators, and then the footer.
		print(text + _separator, bClear);
	}

	public void printBody(String text) throws IOException
	{
		printBody(text, true);
	}

	public void printBody(String text, boolean bClear) throws IOException
	{
		if(bClear) getJexMatrixAdminRunner().sendMessageImpl("\u001B[2J\u001B[1;1f");
		getJexMatrixAdminRunner().sendMessageImpl(text);
	}

	public void printBodyln(String text) throws IOException
	{
		printBodyln(text, true);
	}

	public void printBodyln(String text, boolean bClear) throws IOException
	{
		printBody(text + _separator, bClear);
	}


	public void endCommnad()
	{
		_bRunASync = false;
	}

	public boolean isRunAsync()
	{
		// Checks the stored thread's interrupt flag rather than the calling thread's, and returns
		// false before startASync has run.
		if(_thread != null && !_thread.isInterrupted() && _bRunASync) return true;
		else return false;
	}

	public void startASync(Thread thread)
	{
		// Any earlier thread is interrupted but not joined, so it may still finish its current
		// pass.
		if(_thread != null) try { _thread.interrupt(); } catch(Throwable ignored){}
		_bRunASync = true;
		_thread = thread;
		_thread.start();
	}

	public void stopASync()
	{
		// Clearing the flag matters as much as the interrupt: when the wait in run ends with
		// InterruptedException, the interrupt status is cleared, so only the flag stops the loop.
		// If no thread was ever started, the resulting exception is swallowed.
		_bRunASync = false;
		try { _thread.interrupt(); } catch(Throwable ignored){}
	}

	public final void run()
	{
		while(this.isRunAsync())
		{
			try
			{
				runASync();
			}
			catch(Throwable t)
			{
				// A failing pass is printed, and the loop keeps going.
				t.printStackTrace();
			}

			try
			{
				// A zero or negative sleep time loops again at once; the wait holds this object's
				// monitor, so a notify on this command ends the pause early.
				if(getASyncSleepTime() > 0) synchronized(this){ wait(getASyncSleepTime()); }
			}
			catch(Throwable ignored){}
		}
	}

	public abstract long getASyncSleepTime();
	public abstract void runASync();

	public abstract Object getCommandResult();
	public abstract void complitSubCommandResult(JexMatrixAdminCommand subCommand);

	public abstract boolean isAsyncCommand();
	public abstract boolean isEndCommand();
	public abstract JexMatrixAdminCommand processCommand(String content) throws IOException;
}
