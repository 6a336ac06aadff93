/*
 * Runs external commands defined in system configuration and captures their output in memory. At
 * class load, ids under "process" become command templates (the command followed by its "arg"
 * values) in a shared map, and getJexProcess hands each caller its own copy, whose "%name%"
 * placeholders setParameter replaces. execute submits the instance to a shared pool where run
 * starts the process, polls in 10 ms steps, starts two loaders that copy stdout and stderr into
 * buffers, and then turns those buffers into the streams the getters return. Volatile flags and a
 * stored Throwable carry state between the pool thread and the caller.
 */
package jex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.executer.JexRunnableExecuter;

public class JexProcess implements Runnable
{
	private final static JexLogger LOG = JexLogFactory.getLogger(JexProcess.class);
	private final static String KEY_PROCESS = "process";
	private final static String KEY_PROCESS_ARGUMENT = "arg";

	/**
	 * Copies one process pipe into an in-memory buffer on a pool thread; _bEnd is set whether the
	 * copy ends normally or by an exception, so a failed copy cannot hold open the polling loop in
	 * execute, and it is volatile because that loop reads it from the caller's thread.
	 */
	class JexProcessStreamLoad implements Runnable
	{
		private InputStream _in = null;
		private OutputStream _out = null;
		private volatile boolean _bEnd = false;

		JexProcessStreamLoad(InputStream in, OutputStream out)
		{
			_in = in;
			_out = out;
		}

		public void run()
		{
			try
			{
				JexUtil.copyStream(_in, _out, -1);
			}
			catch (Exception e)
			{
			}
			_bEnd = true;
		}
	}

	private static JexRunnableExecuter _threadPool = new JexRunnableExecuter(0, 1, 50, 1);
	/**
	 * Maps a job id to its command template; filled once by load and only read afterwards, because
	 * getJexProcess copies an entry before anything changes it.
	 */
	private static Map<String, List<String>> _mapProcessInfos = null;

	private ProcessBuilder _processBuilder = null;
	private Process _process = null;
	private List<String> _listCommand = null;
	private InputStream _streamOut = null;
	private InputStream _streamError = null;
	private OutputStream _out = null;
	private int _nTimeOut = 0;
	private Map<String, String> _environment = new HashMap<String, String>();
	/**
	 * _bRun stays true from execute until run's finally clears it, _bStartProcess turns true only
	 * after start succeeds, and _throwable holds any failure from run for checkThrowable to
	 * rethrow in the caller's thread.
	 */
	private volatile boolean _bRun = false;
	private volatile boolean _bStartProcess = false;
	private volatile Throwable _throwable = null;

	private List<String> _listResult = null;

	/**
	 * Registers a listener so that context shutdown stops the shared pool, then creates the map
	 * before load fills it.
	 */
	static
	{
		JexContextManager.addJexContextListener(new IJexContextListener()
		{
			public void contextInitialized()
			{
			}

			public void contextDestroyed()
			{
				_threadPool.shutdownNow();
			}
		});
		_mapProcessInfos = new ConcurrentHashMap<String, List<String>>();
		load();
	}

	private static void load()
	{
		if (LOG.isInfo()) LOG.info("프로세스 작업을 로드 합니다.");

		List<String> list = JexSystemConfig.keys(KEY_PROCESS);

		if (list == null)
		{
			if (LOG.isInfo()) LOG.info("정의된 프로세스 작업이 없습니다.");
			return;
		}

		if (LOG.isInfo()) LOG.info(new StringBuilder("정의된 프로세스 작업 [").append(list).append("]").toString());

		Iterator<String> ite = list.iterator();
		String strId = null;
		String strCommand = null;
		List<String> args = null;
		List<String> data = null;

		// Entries with a blank id or a blank command are skipped; arguments come from the
		// "process/<id>" section, so an id with command "c" and args [a, b] becomes [c, a, b].
		while (ite.hasNext())
		{
			strId = ite.next();

			if (StringUtil.isBlank(strId))
			{
				if (LOG.isInfo()) LOG.info("작업 id 가 정의 되지 않았습니다.");
				continue;
			}

			strCommand = JexSystemConfig.get(KEY_PROCESS, strId);

			if (StringUtil.isBlank(strCommand))
			{
				if (LOG.isInfo()) LOG.info(new StringBuilder(strId).append(" 의 실행 명령이 정의되지 않았습니다.").toString());
				continue;
			}

			args = JexSystemConfig.getList(new StringBuilder(KEY_PROCESS).append("/").append(strId).toString(), KEY_PROCESS_ARGUMENT);

			data = new LinkedList<String>();
			data.add(strCommand);

			if (args != null) data.addAll(args);

			if (LOG.isInfo()) LOG.info(new StringBuilder("Process JOB id[").append(strId).append("] arg[").append(data).append("]").toString());
			_mapProcessInfos.put(strId, data);
		}

		// generic jobs JexSystem_0..9 whose command line is built from %PROC0%..%PROCn% parameters
		for (int i = 0; i < 10; i++)
		{
			// For i = 2 the template is [%PROC0%, %PROC1%, %PROC2%]; these entries are put after
			// the configured jobs, so they replace a configured id of the same name.
			data = new LinkedList<String>();

			for (int j = 0; j <= i; j++)
			{
				data.add(new StringBuilder("%PROC").append(j).append("%").toString());
			}

			_mapProcessInfos.put(new StringBuilder("JexSystem_").append(i).toString(), data);
		}
	}

	public static JexProcess getJexProcess(String id)
	{
		// Copying the template lets placeholder replacement on this instance leave the shared
		// entry intact; an unknown id returns null.
		List<String> param = _mapProcessInfos.get(id);

		if (param != null)
		{
			List<String> args = new LinkedList<String>();
			args.addAll(param);
			return new JexProcess(args);
		}

		return null;
	}

	private JexProcess(List<String> args)
	{
		_listCommand = args;
	}

	public void setParameter(String id, String arg)
	{
		// Replaces only the first matching placeholder: on [%PROC0%, %PROC1%],
		// setParameter("PROC1", "x") gives [%PROC0%, x], and an id with no placeholder changes
		// nothing.
		String strId = new StringBuilder("%").append(id).append("%").toString();
		int nIndex = _listCommand.indexOf(strId);

		if (nIndex != -1)
		{
			_listCommand.remove(nIndex);
			_listCommand.add(nIndex, arg);
		}
	}

	public void setEnvironmentAll(Map<String, String> map)
	{
		if (map == null) return;
		_environment.putAll(map);
	}

	public void setEnvironment(String key, String value)
	{
		_environment.put(key, value);
	}

	public String getEnvironment(String key)
	{
		return _environment.get(key);
	}

	public String removeEnvironment(String key)
	{
		return _environment.remove(key);
	}

	public Set<String> environmentSet()
	{
		return _environment.keySet();
	}

	public void clearEnvironment()
	{
		_environment.clear();
	}

	/**
	 * Releases the cached result lines, the streams and the process, and ignores close errors; run
	 * calls this first, so an instance can be executed again and earlier output is discarded.
	 */
	public void destroy()
	{
		if (_listResult != null)
		{
			_listResult.clear();
			_listResult = null;
		}

		if (_streamOut != null)
		{
			try
			{
				_streamOut.close();
			}
			catch (Exception e)
			{
			}
			_streamOut = null;
		}

		if (_streamError != null)
		{
			try
			{
				_streamError.close();
			}
			catch (Exception e)
			{
			}
			_streamError = null;
		}

		if (_out != null)
		{
			try
			{
				_out.close();
			}
			catch (Exception e)
			{
			}
			_out = null;
		}

		if (_process != null)
		{
			try
			{
				_process.destroy();
			}
			catch (Exception e)
			{
			}
			_process = null;
		}

		_processBuilder = null;
	}

	/**
	 * The timeout is counted in 10 ms polling steps, so 1000 allows up to 100 sleeps, about one
	 * second plus scheduling delay; with zero or less the wait loop is skipped and run does not
	 * wait for the process. The result is the exit code, or -1 when the process is missing or any
	 * Throwable escapes.
	 */
	public int execute(int timeout) throws IllegalThreadStateException
	{
		_nTimeOut = timeout;
		_bRun = true;
		_bStartProcess = false;
		_throwable = null;

		_threadPool.execute(this);
		ByteArrayOutputStream inputResult = new ByteArrayOutputStream();
		ByteArrayOutputStream errorResult = new ByteArrayOutputStream();

		try
		{
			synchronized (Thread.currentThread())
			{
				// Waits for run to start the process; if the start fails, checkThrowable rethrows
				// that failure and ends the loop.
				while (_bStartProcess == false)
				{
					checkThrowable();
					try
					{
						Thread.sleep(10);
					}
					catch (Exception e)
					{
						if (LOG.isError()) LOG.error(e);
					}
				}

				// Within the timeout the buffers are snapshotted below only after both stream
				// loaders have read to the end of the process output.
				JexProcessStreamLoad errorLoad = new JexProcessStreamLoad(_process.getErrorStream(), errorResult);
				JexProcessStreamLoad inputLoad = new JexProcessStreamLoad(_process.getInputStream(), inputResult);
				_threadPool.execute(errorLoad);
				_threadPool.execute(inputLoad);

				int nTime = 0;

				// Keeps waiting while the process runs or either loader is still copying, within
				// the timeout.
				while ((isRun() || !errorLoad._bEnd || !inputLoad._bEnd) && nTime < _nTimeOut)
				{
					checkThrowable();
					try
					{
						Thread.sleep(10);
					}
					catch (Exception e)
					{
						if (LOG.isError()) LOG.error(e);
					}
					nTime += 10;
				}
			}

			// From here on the getters return these byte snapshots, not the live pipes.
			_streamOut = new ByteArrayInputStream(inputResult.toByteArray());
			_streamError = new ByteArrayInputStream(errorResult.toByteArray());

			if (_process == null) return -1;

			// A process still running after the timeout is killed; exitValue throws
			// IllegalThreadStateException if it has not yet terminated, which the catch below
			// turns into -1.
			if (isRun())
			{
				try
				{
					_process.destroy();
				}
				catch (Exception e)
				{
				}
			}
			return _process.exitValue();
		}
		catch (Throwable t)
		{
			// Builds any snapshot not yet taken from what was captured, and appends the failure's
			// text after a newline to the error output so that callers can read it there.
			if (_streamOut == null) _streamOut = new ByteArrayInputStream(inputResult.toByteArray());
			if (_streamError == null)
			{
				byte[] buff = errorResult.toByteArray();
				_streamError = new ByteArrayInputStream(ByteUtil.appendByte(buff, new StringBuilder("\n").append(StringUtil.toString(t)).toString().getBytes()));
			}
			return -1;
		}
	}

	protected void checkThrowable() throws Throwable
	{
		if (_throwable != null) throw _throwable;
	}

	public boolean isRun()
	{
		return _bRun;
	}

	@Override
	public void run()
	{
		try
		{
			// Drops any process and streams left from an earlier execute before starting a new
			// one.
			destroy();
			_processBuilder = new ProcessBuilder(_listCommand);

			// ProcessBuilder's environment starts as a copy of this JVM's environment, and the
			// stored entries are added over it.
			if (_environment.size() > 0)
			{
				Map<String, String> env = _processBuilder.environment();
				env.putAll(_environment);
			}

			_process = _processBuilder.start();
			_bStartProcess = true;

			// Waiting only when a timeout is set keeps _bRun true while the process lives, which
			// is what the loop in execute watches.
			if (_nTimeOut > 0)
			{
				_process.waitFor();
			}
		}
		catch (Throwable t)
		{
			_throwable = t;
			if (LOG.isError()) LOG.error(t);
		}
		finally
		{
			// Cleared even on failure, so execute never waits on a run that has already ended.
			_bRun = false;
		}
	}

	/**
	 * Splits standard output into lines in the platform charset and caches the list until destroy;
	 * after execute this reads the in-memory snapshot.
	 */
	public List<String> getListResult()
	{
		if (_listResult == null)
		{
			_listResult = new ArrayList<String>();
			BufferedReader reader = null;

			try
			{
				reader = new BufferedReader(new InputStreamReader(getInputStream()));
				String strTmp = null;

				while ((strTmp = reader.readLine()) != null)
				{
					_listResult.add(strTmp);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return _listResult;
	}

	public OutputStream getOutputStream()
	{
		if (_out == null)
		{
			_out = _process != null ? _process.getOutputStream() : null;
		}
		return _out;
	}

	public InputStream getInputStream()
	{
		// Before execute has taken its snapshot, this falls back to the live pipe of the process,
		// if there is one.
		if (_streamOut == null)
		{
			_streamOut = _process != null ? _process.getInputStream() : null;
		}
		return _streamOut;
	}

	public InputStream getErrorStream()
	{
		if (_streamError == null)
		{
			_streamError = _process != null ? _process.getErrorStream() : null;
		}
		return _streamError;
	}

	/**
	 * Reads whatever remains of the stream and decodes it in the platform charset; a stream
	 * already read by getListResult yields only what is left.
	 */
	public String getOutputString() throws IOException
	{
		InputStream in = getInputStream();
		return in != null ? new String(JexUtil.loadStream(in, -1)) : null;
	}

	public String getErrorString() throws IOException
	{
		InputStream in = getErrorStream();
		return in != null ? new String(JexUtil.loadStream(in, -1)) : null;
	}
}
