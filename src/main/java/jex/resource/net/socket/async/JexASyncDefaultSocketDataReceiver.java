/*
 * Runs a background thread that keeps reading framed transactions from the adapter's receiver
 * reader and hands each one either to the polling object, when it recognises polling data, or to
 * the adapter's setReceiveData. The reader is fetched lazily from the adapter and dropped by
 * close, so after a failure the next loop pass asks the adapter for a fresh reader. While paused,
 * or after an error, the loop sleeps on this object's monitor before trying again. The loop ends
 * when destory clears the run flag, drops the adapter or interrupts the thread, and destory also
 * runs when run exits.
 */
package jex.resource.net.socket.async;

import java.io.IOException;

import jex.exception.IJexExceptionInfo;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.net.socket.JexSocketReader;
import jex.sys.excepiton.JexExceptionManager;

/**
 * 비동기 Receiver 스레드 클래스<br>
 * 
 */
public class JexASyncDefaultSocketDataReceiver implements Runnable
{
	private static final JexLogger LOG = JexLogFactory.getLogger(JexASyncDefaultSocketDataReceiver.class);

	private IJexASyncSocketAdapter _adapter = null;
	private JexSocketReader _reader = null;
	private boolean _bRun = true;
	private boolean _bPause = false;
	private Thread _thread = null;
	private int _nSocketState = IJexASyncSocketAdapter.SOCKET_STATE_INIT;

	public JexASyncDefaultSocketDataReceiver(IJexASyncSocketAdapter adapter)
	{
		super();
		_adapter = adapter;
	}

	/**
	 * Creates the thread only once, so repeated calls neither start a second reader nor restart a
	 * destroyed one; run expects _thread to be set here first.
	 */
	public synchronized void start()
	{
		if (_thread == null)
		{
			_thread = new Thread(this);
			_thread.start();
		}
	}

	public void run()
	{
		_thread.setName(new StringBuilder().append("JexASyncReceiver::").append(_adapter.getReceiveHostInfo())
				.toString());
		if (LOG.isDebug())
		{
			LOG.debug(new StringBuilder().append("JexASyncReceiver::").append(_adapter.getReceiveHostInfo())
					.append(":: Start").toString());
		}
		boolean bWait = false;
		byte[] buffRead = null;
		try
		{
			while (isRun())
			{
				try
				{
					// Stays true unless a read completes, so a paused loop or a failed read pauses
					// before the next attempt instead of spinning.
					bWait = true;
					if (!isPause())
					{
						buffRead = getJexSocketReader().getTransactionData(true);

						// Polling data is answered on the same reader and never reaches the
						// adapter; with no polling object every frame goes to setReceiveData.
						if (getJexASyncSocketAdapter().getJexASyncSocketPolling() != null && getJexASyncSocketAdapter().getJexASyncSocketPolling().isPollingData(buffRead))
						{
							getJexASyncSocketAdapter().getJexASyncSocketPolling().sendRecivePollingResult(getJexSocketReader(), buffRead);
						} else
						{
							getJexASyncSocketAdapter().setReceiveData(buffRead);
						}
						bWait = false;
					}
				} catch (Throwable t)
				{
					if (!isRun())
					{
						break;
					}
					Throwable orgT = JexExceptionManager.getOriginalException(t);

					/**
					 * Receive 후처리 <br>
					 * Receive Timeout 이 난경우 Poling 체크를 한다. <br>
					 * 이때 관련된 소켓에 대해서는 처리를 하지 않는다.<br>
					 * Connection Timeout 이 나면 Server일 경우는 원본 Socket 이 String
					 * Framming 에 의해서 Socket 이 끊어져서 정상적으로 연결된다. <br>
					 * 하지만 Client 경우는 Socket 이 끊어지면 Send 쪽에서 Exception 발생하면서
					 * Polling 쓰레드가 종료되면 Receive 쓰레드에서 Socket Channel 이 사용되지
					 * 않은경우 Socket 접속이 유지 되는 경우가 있으므로 <br>
					 * 이 경우에는 Socket 을 강제 종료시켜 준다. <br>
					 * Send 쪽 Socket 을 연결되었을 경우 서로 상관관계가 있기 때문에 Async Poling 이 아닌경우까지
					 * 적용되므로 Receive 쓰레드 쪽만 종료시켜 준다.
					 */
					if (orgT instanceof IJexExceptionInfo)
					{
						IJexExceptionInfo info = (IJexExceptionInfo) orgT;
						// The code matched here is the one JexASyncSocket attaches to its read
						// timeout.
						if ("JEXS3000008".equals(info.getCode()))
							try
							{
								if (getJexASyncSocketAdapter().getJexASyncSocketPolling() != null)
									if (getJexASyncSocketAdapter().getJexASyncSocketPolling().checkReceivePolling())
									{
										// A timeout that the polling check accepts keeps the
										// current reader and skips the logging and close below.
										continue;
									} else
									{
										if (LOG.isDebug())
										{
											LOG.debug(new StringBuilder().append("Close Socket ::").append(getJexASyncSocketAdapter().getReceiverJexSocketReader().getSocket()).toString());
										}
										// Runs only when a polling object exists and its check
										// fails; the reader is then also dropped by close below.
										getJexASyncSocketAdapter().closeReceiverJexSocketReader();
									}
							} catch (Throwable e)
							{
							}
					}
					if (LOG.isError())
					{
						try
						{
							LOG.error(getJexSocketReader().toString(), t);
						} catch (IOException ie)
						{
							LOG.error(t);
						}
					}
					// Clears the cached reader so the next getJexSocketReader call fetches a new
					// one from the adapter.
					close();
				}
				if (!isRun())
				{
					return;
				}
				if (bWait)
				{
					try
					{
						synchronized (this)
						{
							try
							{
								// Calling getJexSocketReader here reopens the reader after close;
								// if that throws, the longer wait below spaces out retries.
								if (getJexSocketReader() != null)
								{
									try
									{
										wait(999L);
									} catch (Throwable e2)
									{
									}
								}
							} catch (IOException ie)
							{
								// Reached when the adapter cannot supply a reader, giving a ten
								// second wait instead of about one second.
								try
								{
									wait(10000L);
								} catch (Throwable e2)
								{
								}
							}
						}
					} catch (Throwable e)
					{
					}
				}
			}
			return;
		} finally
		{
			// Runs however the loop exits, including the break on shutdown, so the reader is
			// released and the thread reference cleared.
			destory();
			if (LOG.isDebug())
				LOG.debug(
						new StringBuilder().append("ASyncReceiver::")
								.append(_adapter != null ? _adapter.getReceiveHostInfo() : "null").append(":: End")
								.toString());
		}
	}

	/**
	 * Synchronized so only one reader is fetched even if callers race; each new reader marks the
	 * state as connected and receives the adapter's socket config.
	 */
	public synchronized JexSocketReader getJexSocketReader() throws IOException
	{
		if (_reader == null)
		{
			_reader = getJexASyncSocketAdapter().getReceiverJexSocketReader();
			setSocketState(IJexASyncSocketAdapter.SOCKET_STATE_CONNECTION);
			_reader.setJexSocketConfig(getJexASyncSocketAdapter().getJexSocketConfig());
		}
		return _reader;
	}

	public IJexASyncSocketAdapter getJexASyncSocketAdapter()
	{
		return _adapter;
	}

	public boolean isRun()
	{
		// All four conditions must hold; destory breaks three of them at once.
		if (_adapter != null && _bRun && (_thread != null) && (!_thread.isInterrupted()))
		{
			return true;
		}
		return false;
	}

	public int getSocketState()
	{
		return _nSocketState;
	}

	private void setSocketState(int state)
	{
		_nSocketState = state;
	}

	public void setPause(boolean pause)
	{
		_bPause = pause;
	}

	public boolean isPause()
	{
		return _bPause;
	}

	/**
	 * Sets the disconnected state only when a reader was held, then asks the adapter to close its
	 * receiver reader whatever the local state, ignoring any error.
	 */
	public void close()
	{
		if (_reader != null)
		{
			setSocketState(IJexASyncSocketAdapter.SOCKET_STATE_DISCONNECTION);
			_reader = null;
		}
		if (getJexASyncSocketAdapter() != null)
			try
			{
				getJexASyncSocketAdapter().closeReceiverJexSocketReader();
			} catch (Throwable e)
			{
			}
	}

	/**
	 * After this isRun is false for good, and close runs before the adapter reference is dropped
	 * because it needs the adapter.
	 */
	public void destory()
	{
		_bRun = false;
		close();
		_adapter = null;
		if (_thread != null)
		{
			_thread.interrupt();
			_thread = null;
		}
	}
}
