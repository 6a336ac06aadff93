/*
 * Keeps the resources a task opens, grouped per spec, and drives their commit, rollback and
 * release. getResource tries the subclass cache, then has the subclass create the object and
 * records it in the pool. Specs marked SUB on a root manager go to a lazily built child manager
 * whose parent is this one. commit and rollback walk every pooled JexConnection with an open
 * transaction, and freeResource detaches from the parent, frees the child first, releases every
 * pooled object and then calls destroy. A stack of transaction states records task progress.
 */
package jex.resource;

import java.io.Closeable;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexResourceManagerType;
import jex.enums.JexTransactionState;
import jex.enums.JexTransactionType;
import jex.exception.JexResourceNotFoundException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.JexConnection;
import jex.resource.cci.JexConnectionImpl;
import jex.sys.JexSystem;
import jex.util.FileUtil;

/**
 * JexResourceManager 추상 클래스 
 */
public abstract class JexResourceManager {
	protected static final JexLogger               LOG                         = JexLogFactory.getLogger("system", JexResourceManager.class);
	private long                  _lCreateTime                = System.currentTimeMillis();
	
	protected JexResourceManager _parentManager               = null;
	protected JexResourceManager _childManager                = null;
	
	/**
	 * Stack of transaction states; only the parent-taking constructor pushes NEW, so on a root
	 * manager the list starts empty and getTransactionState throws NoSuchElementException until a
	 * state is added.
	 */
	private LinkedList<JexTransactionState> _listTaskState      = new LinkedList<JexTransactionState>();
	private JexTransactionType	_transactionType          = null;
	
	/**
	 * These three are created lazily by the getIDOConnection methods and are never put in the
	 * pool, so commit, rollback and freeResource do not reach them.
	 */
	private JexConnection		_idoConnection              = null;
	private JexConnection		_idoBCSConnection           = null;
	private JexConnection		_idoCCSConnection			= null;
	/**
	 * Keyed by spec; JexResourceSpec does not override equals or hashCode, so two specs with the
	 * same id are separate keys.
	 */
	private Map<JexResourceSpec, List<Object>> _mapResourcePool            = new Hashtable<JexResourceSpec, List<Object>>();

	/**
	 * The context is not used, and the transaction type stays null until setTransactionType is
	 * called.
	 */
	public JexResourceManager(JexContext context) {
		super();
	}
	
	public JexResourceManager(JexTransactionType type) {
	    _transactionType = type;
	}
	
	public JexResourceManager(JexResourceManager parent, JexTransactionType type) {
		_parentManager = parent;
		_transactionType = type;
		
		this.addTaskState(JexTransactionState.NEW, "");
	}
	
	public JexTransactionType getTransactionType() {
	    return _transactionType;
	}
	
	/**
	 * 이후 생성되는 자원(connection)에 적용된다.
	 */
	public void setTransactionType(JexTransactionType type) {
	    _transactionType = type;
	}
	
	
	/**
	 * 현재 리소스 관리자가 생성된 시간을 밀리초 단위로 반환한다.
	 * @return
	 */
	public long getCreateTime() {
		return _lCreateTime;
	}

	/**
	 * 리소스 아이디를 통해 리소스를 가져온다.
	 * 
	 * @param spec
	 *            리소스 아이디
	 * @return
	 */
	public final Object getResource(String spec) throws JexResourceNotFoundException {
		return getResource(this.getResourceSpec(spec));
	}
	
	/**
	 * A null default is passed, so null here means neither cache nor creation gave an object.
	 */
	public final Object getResource(JexResourceSpec spec) throws JexResourceNotFoundException {
		Object obj = null;
		obj = this.getResource(spec, null);
		if(obj == null) {
			throw new JexResourceNotFoundException(spec.toString());
		} else {
			return obj;
		}
	}
	
	public Object getResource(JexResourceSpec spec, Object def) {
		// On a root manager a SUB spec is handed to the child, creating it if needed; the child
		// has a parent, so it resolves the spec through the else branch itself.
		if(spec.getManagerType() == JexResourceManagerType.SUB && _parentManager == null) {
			return this.getChildResourceManager().getResource(spec, def);
		} else {
			// A cache hit is returned as is and is not added to the pool again.
			Object obj = this.getCacheResourceImpl(spec, null);

			if(obj != null) {
				return obj;
			}
			
			obj = getResourceImpl(spec, null);
			if(obj != null) {
				// Only newly created objects are pooled; a caller's default is returned but never
				// pooled, so this manager never frees it.
				this.addResouce(spec, obj);
			} else {
				obj = def;
			}
			
			return obj;
		}
	}
	
	/**
	 * 리소스 목록에 리소스를 추가한다.
	 */
	protected void addResouce(JexResourceSpec spec, Object resouce) {
		List<Object> list = getResourcePool().get(spec);
		
		if(list == null) {
			synchronized(JexResourceManager.class) {
				list = new ArrayList<Object>();
				this.getResourcePool().put(spec, list);
			}
		}
		
		// indexOf compares with equals, so an object equal to one already listed is not added
		// twice.
		if(list.indexOf(resouce) == -1) {
			list.add(resouce);
		}
	}

	/**
	 * 리소스 목록에서 리소스를 제거한다. 실제 리소스가 close되지는 않는다.
	 */
	public boolean removeResouceCache(JexResourceSpec spec, Object resouce) {
		// The pool is null after freeResource, and then nothing can be removed.
		if(this.getResourcePool() == null) {
			return false;
		}
		
		List<Object> list = this.getResourcePool().get(spec);				
		if(list != null) {
			// Removes the first equal element and reports whether one was found; the object itself
			// stays open.
			return list.remove(resouce);
		}
	
		return false;
	}
	

	/**
	 * 리소스 총 수를 반환한다.
	 * 
	 * @return
	 */
	public int getResourceCount() {
		// Sums list sizes over all specs, for example two connections under one spec and one file
		// under another give 3.
		int nSize = 0;
		Iterator<JexResourceSpec> ite = getResourcePool().keySet().iterator();
		
		while(ite.hasNext()) {
			nSize += getResourcePool().get(ite.next()).size();
		}

		return nSize;
	}

	public int getResourceCount(String spec) {
		try {
			return getResourceCount(this.getResourceSpec(spec));
		} catch (JexResourceNotFoundException e) {
			// An unknown id counts as 0 rather than propagating the exception.
			return 0;
		}
	}
	
	public int getResourceCount(JexResourceSpec spec) {
		List<Object> list = null;
		list = getResourcePool().get(spec);
		return list != null ? list.size() : 0;
	}
	

	public void rollback() {
		this.processTransaction(true);
	}
	
	public void commit() {
		this.processTransaction(false);
	}
	
	public void childRollback() {
		if(_childManager != null) {
			_childManager.processTransaction(true);
		}
	}
	
	public void childCommit() {
		if(_childManager != null) {
			_childManager.processTransaction(false);
		}
	}
		
	/**
	 * Shared by commit (false) and rollback (true). Connections without an open transaction are
	 * skipped, and a failure on one is logged while the walk goes on to the rest.
	 */
	private void processTransaction(boolean rollback) {
		Iterator<JexResourceSpec> ite = getResourcePool().keySet().iterator();
		Iterator<Object> ite2 = null;
		
		if(ite == null) {
			return;
		}
		
		List<Object> list = null;
		JexResourceSpec spec = null;
		JexConnection conn = null;
		while(ite.hasNext()) {
			spec = ite.next();			
			list = getResourcePool().get(spec);
			ite2 = list.iterator();
			
			if(ite2 == null) {
				continue;
			}
			
			while(ite2.hasNext()) {
				Object resource = ite2.next();	
				if(resource instanceof JexConnection) {
					conn = (JexConnection) resource;
					try {
						if(!conn.isTransaction()) {
							continue;
						}
						if(rollback){
							conn.rollback();
						} else {
							conn.commit();
						}
					} catch (Throwable t) {
						LOG.error("rollback exception",t);
					}
				}
			}
		}
	}
	
	
	public int getChildResourceCount() {
		// Zero until a child manager has been created by a SUB lookup.
		return _childManager == null ? 0 : _childManager.getResourceCount();
	}
	
	public int getChildResourceCount(String spec) {
		try {
			return getChildResourceCount(this.getResourceSpec(spec));
		} catch (JexResourceNotFoundException e) {
			return 0;
		}
	}
	
	public int getChildResourceCount(JexResourceSpec spec) {
		return _childManager == null ? 0 : _childManager.getResourceCount(spec);
	}
	
	protected final JexResourceManager getParentResourceManager() {
		return _parentManager;
	}
	
	/**
	 * Sub Manager 구하기
	 * 
	 * @return
	 */
	protected final JexResourceManager getChildResourceManager() {
		// Only a manager without a parent builds a child, so the tree has at most two levels and a
		// child gets null here.
		if(_childManager == null && _parentManager == null) {
			_childManager = this.makeSubResourceManager(this);
		}
		
		return _childManager;
	}
	
	private final Map<JexResourceSpec, List<Object>> getResourcePool() {
		return _mapResourcePool;
	}

	public void freeSubResource() {
		if(_childManager != null) {
			_childManager.freeResource();
		}
	}
	
	/**
	 * 캐쉬된 모든 리소스를 닫는다.
	 */
	public void freeResource() {
		// Unlinking from the parent first lets the parent build a fresh child on its next SUB
		// lookup.
		if(_parentManager != null) {
			_parentManager._childManager = null;
			_parentManager = null;
		}
		
		// The child's resources are released before this manager's own.
		this.freeSubResource();

		if(getResourcePool() == null) {
			return;
		}
		
		Map<JexResourceSpec, List<Object>> mapTmp = getResourcePool();
		// With the field nulled, a second freeResource call returns early at the check above.
		_mapResourcePool   = null;

		synchronized (this) {
			Object[] objResouces = null;
			List<Object> list = null;
			Object obj = null;
			int nCount = 0;

			// Up to three passes; a pass that throws outside the per-object handler is retried,
			// and because each list is cleared as it is copied, a retry only sees lists not yet
			// reached.
			while(nCount < 3) {
				++ nCount;
				
				try{
					Iterator<JexResourceSpec> ite = mapTmp.keySet().iterator();
					
					while(ite.hasNext()) {
						JexResourceSpec specInfo = ite.next();
						list = mapTmp.get(specInfo);
						
						// Copy first, then clear, so the pool no longer holds objects while they
						// are released.
						objResouces = new Object[list.size()];
						list.toArray(objResouces);
						list.clear();
						
						for(int i=0;i<objResouces.length;i++) {
							try{
								obj = objResouces[i];
								
								// The subclass gets the first chance; if it returns false the
								// object is handled by type: files deleted, Closeables and JDBC
								// objects closed, maps and lists cleared, anything else left
								// alone. Errors for one object do not stop the rest.
								if(obj == null || freeResource(obj)) {
		                        	// nothing left to release
		                        } else if(obj instanceof File) {
		                        	FileUtil.delete((File)obj);
		                        } else if(obj instanceof Closeable) {
		                        	((Closeable)obj).close();
		                        } else if(obj instanceof Map) {
		                        	((Map<?, ?>)obj).clear();
		                        } else if(obj instanceof List) {
		                        	((List<?>)obj).clear();
		                        } else if(obj instanceof Connection) {
		                        	((Connection)obj).close();
		                        } else if(obj instanceof ResultSet) {
		                        	((ResultSet)obj).close();
		                        } else if(obj instanceof Statement){
		                        	((Statement)obj).close();
		                        }
							} catch(Throwable e) {			
							} finally {
								obj = null;
							}
						}
					}
					
					mapTmp.clear();
					break;
				} catch(Throwable e) {
				}				
			}
		}
		
		mapTmp = null;
		
		_listTaskState.clear();
		// After this the state methods cannot be used on a freed manager.
		_listTaskState = null;
		
		this.destroy();
	}	

	public JexTransactionState getTransactionState() {
		return _listTaskState.getLast();
	}
	
	public void endLastState() {
		// Pops the most recent state and does nothing when the stack is empty.
		if(_listTaskState.size() > 0 ) {
			_listTaskState.removeLast();
		}
	}

	public void addTaskState(JexTransactionState state, String msg) {
		// A null state is ignored, and the stored entry is built by createState from the state and
		// the message.
		if(state != null) {
			_listTaskState.add(JexTransactionState.createState(state, msg));
		}
	}
	
	public JexResourceSpec getResourceSpec(String id) throws JexResourceNotFoundException {
		return JexSystem.getJexResourceSpec(id);
	}
	
	/**
	 * JEX IDO Connection 얻기
	 * @return
	 */
	public JexConnection getIDOConnection() {
		// Each variant is made once per manager and reused; the second constructor argument (none,
		// _BCS or _CCS) is the only thing that tells the three apart.
		if(_idoConnection == null) {
			_idoConnection = new JexConnectionImpl(null, null);
		}
		return _idoConnection;
	}
	
	public JexConnection getBCSIDOConnection() {
		if(_idoBCSConnection == null) {
			_idoBCSConnection = new JexConnectionImpl(null, "_BCS");
		}

		return _idoBCSConnection;
	}
	
	public JexConnection getCCSIDOConnection() {
		if(_idoCCSConnection == null) {
			_idoCCSConnection = new JexConnectionImpl(null, "_CCS");
		}

		return _idoCCSConnection;
	}
	
	/**
	 * Called only from getChildResourceManager, with this manager as the parent.
	 */
	protected abstract JexResourceManager makeSubResourceManager(JexResourceManager parent);
	
	/**
	 * 리소스 아이디에 따른 구현
	 */
	protected abstract Object getResourceImpl(JexResourceSpec spec, Object def);
	
	/**
	 * 리소스 아이디에 따른 구현
	 */
	protected abstract Object getCacheResourceImpl(JexResourceSpec spec, Object def);

	/**
	 * 리소스 아이디에 따른 구현
	 */
	protected abstract boolean freeResource(Object obj) throws Throwable;
	
	public abstract void addExtResource(Object resouce);
	public abstract void removeExtResouce(Object resouce);

	protected abstract void destroy();
}
