/*
 * Watches the marker file jex.deploy.xml under JEX_HOME (default "./"). When the file monitor
 * reports a change, it calls redepoly on each registered listener. The file is registered with the
 * monitor when the first listener arrives and removed when the last one leaves, and the
 * synchronized add and remove keep that flag consistent. The marker file is created empty if it is
 * absent, the first time the target file is requested.
 */
package jex.sys;

import java.io.File;
import java.util.List;
import java.util.Vector;

import jex.JexConst;
import jex.JexFileMonitor;
import jex.JexFileMonitorListener;
import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class JexDeployManager implements JexFileMonitorListener {
	private static final JexLogger LOG = JexLogFactory.getLogger(JexDeployManager.class);
	private static String KEY_CHECK_FILE = "jex.deploy.xml";

	private static JexDeployManager _instance = new JexDeployManager();

	private List<IDepolyListener> _listListener = new Vector<IDepolyListener>();
	private boolean _bCheckFile = false;
	private String _strCheckFile = null;

	private File _fileTarget = null;

	private JexDeployManager() {
		// The absolute path is resolved once, when the singleton is constructed.
		_strCheckFile = new File(JexConst.getProperty("JEX_HOME", "./"), KEY_CHECK_FILE).getAbsolutePath();
	}

	public static File getTargetFile() {
		return _instance.getTargetFileImpl();
	}

	private File getTargetFileImpl() {
		if (_fileTarget == null) {
			_fileTarget = createCheckFile();
		}
		return _fileTarget;
	}

	public static void addDeployListener(IDepolyListener listener) {
		_instance.addDeployListenerImpl(listener);
	}

	public static void removeDeployListener(IDepolyListener listener) {
		_instance.removeDeployListenerImpl(listener);
	}

	private synchronized void addDeployListenerImpl(IDepolyListener listener) {
		// Null and duplicate listeners are ignored.
		if (listener != null && _listListener.indexOf(listener) == -1)
			_listListener.add(listener);
		if (_bCheckFile == false && _listListener.size() > 0) {
			_bCheckFile = true;
			JexFileMonitor.addFile(this, getTargetFile(), 5);
		}
	}

	private File createCheckFile() {
		File file = new File(_strCheckFile);
		if (file.exists() == false) {
			File parent = file.getParentFile();
			parent.mkdirs();
			try {
				// A creation failure is swallowed, and the File is returned even if it does not
				// exist.
				file.createNewFile();
			} catch (Throwable t) {}
		}
		return file;
	}

	private synchronized void removeDeployListenerImpl(IDepolyListener listener) {
		_listListener.remove(listener);
		if (_bCheckFile == true && _listListener.size() < 1) {
			_bCheckFile = false;
			JexFileMonitor.removeFile(this);
		}
	}

	@Override
	public void changeFile(File file) {
		// A snapshot array lets listeners be added or removed while redeploy runs. A listener
		// removed between sizing and copying leaves trailing nulls, which the null check skips.
		IDepolyListener[] listeners = new IDepolyListener[_listListener.size()];
		_listListener.toArray(listeners);
		for (IDepolyListener listener : listeners) {
			if (listener != null) {
				if (LOG.isInfo())
					LOG.info(listener.getClass() + "::redeploy:start");
				try {
					// One listener's failure is swallowed, so the remaining listeners still run.
					listener.redepoly();
				} catch (Throwable t) {}
				if (LOG.isInfo())
					LOG.info(listener.getClass() + "::redeploy:end");
			}
		}

	}

}
