/*
 * Writes log records to a database through one lazily opened system connection, either one record
 * at a time or, when the fetch size exceeds 1, in batches inside a transaction. In batch mode,
 * process buffers records per record id in _dataMap and flushes every buffered list once the
 * shared count reaches the fetch size or more than 6000 ms have passed since the last execution. A
 * failed batch is rolled back, the connection is dropped, and its records are retried one by one.
 * Records that still fail are marked with error data and handed to the handler's createFileLog.
 */
package jex.log.handler.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.ido.JexCountIDOData;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexSystemConnectionManager;
import jex.util.JexDomainUtil;
import jex.util.executer.IJexWorker;

public class JexASyncDBLogWorker implements IJexWorker {

	private JexLogger LOG = null;

	private JexConnection _con = null;

	/**
	 * Buffered records keyed by get_Id(); the lists stay in the map between flushes and are closed
	 * after each run.
	 */
	private Map<String, JexDataLinkedList> _dataMap = new HashMap<String, JexDataLinkedList>();

	private int _nMaxFetchSize = 1;

	private long _lLastFatchTime = System.currentTimeMillis();

	/**
	 * Records buffered across all ids since the last flush, compared with _nMaxFetchSize.
	 */
	private int _nFetchSize = 0;

	private JexASyncDBHandler _handler = null;
	
	private Thread _currentThread =null;

	public JexASyncDBLogWorker(JexASyncDBHandler handler, JexLogger logger, int fetchSize) {
		// A fetch size of 0 or less is raised to 1, which makes the worker non-batch.
		_nMaxFetchSize = Math.max(fetchSize, 1);
		_lLastFatchTime = System.currentTimeMillis();
		_handler = handler;
		LOG = logger;
		if (LOG == null) {
			LOG = JexLogFactory.getLogger("system", JexSyncDBHandler.class, false);
		}
	}

	public void destroy() {
		close();
	}

	public void initiation() {
		// Opens the connection up front; in batch mode this also begins its transaction.
		getConnectin();
		_currentThread = Thread.currentThread();
	}
	
	protected Thread getCurrentThread(){
		return _currentThread;
	}

	public boolean isBatchMode() {
		// Batch mode holds exactly when the clamped fetch size is 2 or more; e.g. the creator's
		// default of 10 batches.
		if (getMaxFetchSize() > 1) {
			return true;
		}
		return false;
	}

	public int getMaxFetchSize() {
		return _nMaxFetchSize;
	}

	public void close() {
		close(true);
	}

	private void close(boolean execute) {
		// Failure paths call close(false) so a broken connection is not asked to run the pending
		// batch again.
		if (execute) {
			executeIDO();
		}
		if (_con != null) {
			try {
				if (_con.isTransaction()) {
					_con.endTransaction();
				}
			} catch (Exception e) {
			}
			try {
				_con.close();
			} catch (Throwable e) {
			}
		}
		_con = null;
	}

	public void process(Object obj) {
		JexData data = (JexData) obj;
		if (!isBatchMode()) {
			executeIDO(data);
		} else {
			JexDataLinkedList list = getJexDataLinkedList(data.get_Id());
			list.add(data);
			_nFetchSize++;
			// The time limit is checked only when a record arrives, so a quiet worker flushes
			// through processWhiteObject or close. With a fetch size of 10, the tenth buffered
			// record triggers the flush even under 6000 ms.
			if (_nFetchSize >= getMaxFetchSize() || (System.currentTimeMillis() - _lLastFatchTime) > 6000) {
				executeIDO();
			}
		}
	}

	private JexDataLinkedList getJexDataLinkedList(String id) {
		JexDataLinkedList result = _dataMap.get(id);
		if (result == null) {
			result = new JexDataLinkedList();
			_dataMap.put(id, result);
		}
		return result;
	}

	private void executeIDO() {
		Iterator<String> ite = _dataMap.keySet().iterator();
		while (ite.hasNext()) {
			executeIDO(_dataMap.get(ite.next()));
		}
		// Reset after every list ran, including lists that failed.
		_nFetchSize = 0;
	}

	private void executeIDO(JexDataLinkedList list) {
		try {
			if (list == null || list.size() < 1) {
				return;
			}
			if (LOG.isDebug()) {
				LOG.debug(new StringBuilder(" 실행 대상 IDO 실행 size(").append(list.size()).append(")").toString());
			}
			// Test mode skips execution, but finally still closes the list and resets the flush
			// timer.
			if (_handler.isTestMode()) {
				return;
			}
			JexDataList resultList = getConnectin().executeBatch(list);
			// An error carrying a trace fails the whole batch and sends it to the catch for
			// rollback and one-by-one retry.
			if (JexDomainUtil.isError(resultList) && JexDomainUtil.getErrorTrace(resultList) != null) {
				throw JexDomainUtil.getErrorTrace(resultList);
			}
			if (isBatchMode()) {
				getConnectin().commit();
			}
			JexCountIDOData data = null;
			int nIndex = 0;
			while (resultList.next()) {
				data = (JexCountIDOData) resultList.get();
				// Only counts 0 and -1 are failures here; e.g. 1 or -2 pass. The result's position
				// nIndex picks the matching input record.
				if (data.getCount() < 1 && data.getCount() > -2) {
					JexData inputData = list.get(nIndex);
					if (JexDomainUtil.getErrorTrace(data) != null) {
						JexDomainUtil.setErrorData(inputData, null, null, JexDomainUtil.getErrorTrace(data));
					} else {
						JexDomainUtil.setErrorData(inputData, JexDomainUtil.getErrorCode(data),
								JexDomainUtil.getErrorMessage(data), null);
					}
					_handler.createFileLog(inputData);
				}
				nIndex++;
			}
		} catch (Throwable t) {
			if (isBatchMode()) {
				try {
					// Rollback precedes close(false), which ends the transaction and discards the
					// connection; the next getConnectin opens a new one.
					getConnectin().rollback();
				} catch (Exception e) {
				}
			}
			close(false);
			if (LOG.isError()) {
				LOG.error(t);
			}
			processError(list, t);
		} finally {
			_lLastFatchTime = System.currentTimeMillis();
			list.close();
		}
	}

	protected void executeIDO(JexData data) {
		try {
			JexCountIDOData resultData = (JexCountIDOData) getConnectin().execute(data);
			if (this.isError(resultData)) {
				if (JexDomainUtil.getErrorTrace(resultData) != null) {
					throw JexDomainUtil.getErrorTrace(resultData);
				} else {
					JexDomainUtil.setErrorData(data, JexDomainUtil.getErrorCode(resultData),
							JexDomainUtil.getErrorMessage(resultData), null);
					_handler.createFileLog(data);
				}
			}
			// Cleared on success so the catch only file-logs a record whose execution threw.
			data = null;
		} catch (Throwable t) {
			if (LOG.isError()) {
				LOG.error(t);
			}
			close(false);
			if (data != null) {
				JexDomainUtil.setErrorData(data, null, null, t);
				_handler.createFileLog(data);
			}

		}
	}

	private boolean isError(JexCountIDOData data) {
		// True for a domain error or for a count of 0 or -1, the same failure range used for batch
		// results.
		if (!JexDomainUtil.isError(data) && (data.getCount() >= 1 || data.getCount() <= -2)) {
			return false;
		} else {
			return true;
		}
	}

	private void processError(JexDataLinkedList list, Throwable t) {
		if (list == null || list.size() == 0) {
			return;
		}
		// A single record is not retried: it is file-logged with the batch's exception.
		if (list.size() == 1) {
			JexData data = list.get(0);
			JexDomainUtil.setErrorData(data, null, null, t);
			_handler.createFileLog(data);
		} else {
			JexData data = null;
			JexCountIDOData resultData = null;
			List<JexData> errorList = new LinkedList<JexData>();
			try {
				// Each record runs alone; in batch mode each success is committed and each failure
				// rolled back, so one bad record cannot undo the others.
				for (int i = 0; i < list.size(); i++) {
					try {
						data = list.get(i);
						resultData = (JexCountIDOData) getConnectin().execute(data);
						if (this.isError(resultData)) {
							if (JexDomainUtil.getErrorTrace(resultData) != null) {
								throw JexDomainUtil.getErrorTrace(resultData);
							} else {
								JexDomainUtil.setErrorData(data, JexDomainUtil.getErrorCode(resultData),
										JexDomainUtil.getErrorMessage(resultData), null);
								errorList.add(data);
								if (isBatchMode()) {
									try {
										getConnectin().rollback();
									} catch (Exception e) {
									}
								}
							}
						} else {
							if (isBatchMode()) {
								try {
									getConnectin().commit();
								} catch (Exception e) {
								}
							}
						}
						data = null;
					} catch (Throwable e) {
						// A thrown error drops the connection; the next record's getConnectin
						// opens a fresh one and, in batch mode, a new transaction.
						close(false);
						if (data != null) {
							JexDomainUtil.setErrorData(data, null, null, e);
							errorList.add(data);
						}
					}
				}
			} finally {
				// Records are file-logged only after every retry ran, in the order they failed.
				for (JexData jexData : errorList) {
					_handler.createFileLog(jexData);
				}
			}
		}
	}

	private JexConnection getConnectin() {
		if (_con == null) {
			_con = JexSystemConnectionManager.createSystemConnection();
			// Every new connection in batch mode starts a transaction, which commit and rollback
			// in this class rely on.
			if (isBatchMode()) {
				try {
					_con.beginTransaction();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return _con;
	}

	public void processWhiteObject(boolean coreWorker) {
		// Batch mode flushes whatever is buffered; non-batch mode flushes nothing and only
		// releases the connection.
		if (isBatchMode()) {
			executeIDO();
		} else {
			close();
		}
	}

}
