/*
 * Concrete resource manager that builds connections by the spec's resource type and caches
 * single-instance resources by spec id so that later lookups reuse them. It releases a
 * JexConnection by committing and ending an open transaction and then closing it. External
 * resources are pooled under one shared spec with id EXT, which is kept out of the id cache.
 * Sub-managers it creates share its transaction type.
 */
package jex.resource;

import java.util.HashMap;
import java.util.Map;

import jex.enums.JexResourceType;
import jex.enums.JexTransactionType;
import jex.resource.cci.JexConnection;
import jex.resource.cci.ido.JexIDOConnection;
import jex.resource.cci.imo.JexIMOConnection;
import jex.resource.cci.imo.biz.JexBIZConnection;

public class JexDefaultResouceManager extends JexResourceManager {  
	/**
	 * One static spec for every instance, so all external resources fall under the same pool key.
	 */
	private static final JexResourceSpec _extspec = new JexResourceSpec("EXT");
	
	private Map<String, Object>     _poolConn                   = new HashMap<String, Object>();
	
	public JexDefaultResouceManager(JexTransactionType trtype) {
	    super(trtype);
	}
	
	public JexDefaultResouceManager(JexResourceManager parent, JexTransactionType trtype) {
		super(parent, trtype);		
	}
	
	@Override
	public void addExtResource(Object resouce) {
		addResouce(_extspec, resouce);
	}

	@Override
	public void removeExtResouce(Object resouce) {
		removeResouceCache(_extspec, resouce);
	}

	/**
	 * A resource of a single-instance spec is also kept by id, so getCacheResourceImpl hands it
	 * out again.
	 */
	@Override
	protected void addResouce(JexResourceSpec spec, Object resouce) {
		super.addResouce(spec, resouce);
		// The EXT spec is single-instance by default, so it is excluded here; otherwise every new
		// external resource would replace the cached one.
		if(spec.isSingleInstance() && spec != _extspec) {
			_poolConn.put(spec.getId(), resouce);
		}
	}

	protected @Override void destroy() {
		try {_poolConn.clear();} catch(Exception e) {}
        _poolConn = null;
	}
	
	protected @Override boolean freeResource(Object obj) throws Throwable {
		if(obj instanceof JexConnection) {
			JexConnection conn = (JexConnection)obj;
			// An open transaction is committed, not rolled back, before closing, and each step's
			// errors are ignored so that close is still tried.
			if(conn.isTransaction()) {
				try {conn.commit();} catch(Throwable e) {}
				try{conn.endTransaction();} catch(Throwable e) {}
			}

			try{conn.close();} catch(Throwable e) {}			
			// True tells the base freeResource loop that this object is done, so its type-based
			// cleanup is skipped.
			return true;
		}
		
		return false;
	}
	
	/**
	 * 캐시된 리소스를 가져온다.
	 * @param spec
	 * @param def
	 * @return
	 */
	protected @Override Object getCacheResourceImpl(JexResourceSpec spec, Object def) {
		// Multi-instance specs always miss the cache, so getResource creates a new object each
		// call.
		if(spec.isSingleInstance() == true) {
			return _poolConn.get(spec.getId());
		}
		
		return null;
	}

	protected @Override Object getResourceImpl(JexResourceSpec spec, Object def) {	
		if(spec == null) {
			return def;
		}		
		if(spec.getResourceType() == JexResourceType.DATABASE){
			// Only database connections take the manager's transaction type; NET and BIZ
			// connections are built from the spec alone.
			return JexIDOConnection.createInstance(spec, this.getTransactionType());
		} else if(spec.getResourceType() == JexResourceType.NET) {			
			return JexIMOConnection.createInstance(spec);
		} else if(spec.getResourceType() == JexResourceType.BIZ) {
			return JexBIZConnection.createInstance(spec);
		} else {
			return def;
		}
	}

	protected JexResourceManager makeSubResourceManager(JexResourceManager manager) {
		return new JexDefaultResouceManager(manager, this.getTransactionType());
	}
}
