package jex.resource.cci.imo.biz;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import jex.IJexContextListener;
import jex.JexContextManager;
import jex.enums.JexResourceType;
import jex.resource.JexResourceSpec;
import jex.sys.JexSystem;
import jex.sys.perform.IJexPerform;
import jex.sys.perform.JexEJBPerfrom;
import jex.sys.perform.JexHTTPPerfrom;
import jex.sys.perform.JexLocalPerfrom;

/**
 * <p>
 * JexBIZConnection 풀링을 위한 클래스 <br>
 * connection spec에 adapter 설정에 따른 Connection Id 별 Connection을 생성한다. <br>
 * (2개 이상의 adapter일 경우 각필드 별로 Connection 생성됨.)
 * </p>
 */
public class JexBIZConnectionPool{
	/** singleton 객체 */
	private static JexBIZConnectionPool _instance = new JexBIZConnectionPool();
	/** key: spec id, value: Connection instance */
	private Map<String, JexBIZPerformImpl[]> _pool = null;
	
	/**
	 * default constructor
	 */
	private JexBIZConnectionPool(){
		super();
		
		// The concurrent map lets getConnectionImpl read without taking the pool lock.
		_pool = new ConcurrentHashMap<String, JexBIZPerformImpl[]>();
		
		// Arrays for every BIZ-type spec are built eagerly when the singleton is created.
		init();
		
		JexContextManager.addJexContextListener(new IJexContextListener() {
			public void contextInitialized() {}

			public void contextDestroyed() {
				destory();
				
				JexContextManager.addJexContextListener(this);
			}
		});
	}

	/**
	 * 환경설정 초기화 
	 */
	private void init(){
		Iterator<String> ite = JexSystem.getJexResourceSpecKeys().iterator();
		String strKey = null;
		JexResourceSpec spec = null;
		
		while(ite != null && ite.hasNext()){
			strKey = ite.next();
			spec = JexSystem.getJexResourceSpec(strKey);
			
			if(spec == null){
				continue;
			}else if(spec.getResourceType() != JexResourceType.BIZ){
				continue;
			}
			
			createConnectionImpl(spec);
		}
	}
	
	/**
	 * 객체를 종료 한다.
	 */
	public void destory(){
		Map<String, JexBIZPerformImpl[]> tmpPool = _pool;
		_pool = new ConcurrentHashMap<String, JexBIZPerformImpl[]>();
		
		Iterator<String> ite = tmpPool.keySet().iterator();
		String strKey = null;
		JexBIZPerformImpl[] conns = null;
		
		while(ite != null && ite.hasNext()){
			strKey = ite.next();
			conns = tmpPool.get(strKey);
			
			if(conns == null){
				continue;
			}
			
			for(JexBIZPerformImpl conn : conns){
				// Each stop is isolated, so one failing entry does not prevent the others from
				// being stopped.
				try{
					conn.stopConnectionChecker();
				}catch (Throwable e) {}
			}			
		}
		
		tmpPool.clear();
		tmpPool = null;
	}

	/**
	 * spec 설정에 대한 Connection 리턴 <br>
	 * 풀에 없을 경우 새로 캐쉬에 적재한다.
	 * @param spec
	 * @return
	 */
	private JexBIZPerformImpl[] getConnectionImpl(JexResourceSpec spec){
		// This is the unlocked fast path. A miss falls through to the synchronized
		// createConnectionImpl.
		JexBIZPerformImpl[] results = _pool.get(spec.getId());
		
		if(results == null){
			results = createConnectionImpl(spec);
		}
		
		return results;
	}
	
	/**
	 * spec 기본 정보에 해당하는 Connection을 생성한다.<br>
	 * BIZ Connection은 2개이상 생성될 수 있다. <br>
	 * (spec 설정 adapter 필드(id,id2 로 adapter가 설정되었다면) Connection이 각각 생성된다.) <br>
	 * @param spec
	 * @return
	 */
	private synchronized JexBIZPerformImpl[] createConnectionImpl(JexResourceSpec spec){
		// The map is checked again under the lock, so concurrent first requests for one spec build
		// a single array.
		JexBIZPerformImpl[] results = _pool.get(spec.getId());
		
		if(results == null){
			// There is one perform per comma-separated adapter id, and array order is the failover
			// order. For example, "a,b" gives 2 entries. Ids are not trimmed, so "a, b" yields "
			// b".
			String[] straIds = spec.getResourceId().split(",");
			
			results = new JexBIZPerformImpl[straIds.length];
			
			for(int i=0;i<straIds.length;i++){
				// All adapters of a spec share one target type and one attribute set. Unsupported
				// targets leave null slots.
				results[i] = createPerformImpl(spec, spec.getResourceTarget(), straIds[i]);
			}
			
			_pool.put(spec.getId(), results);
			
			return results;
		}
	
		return results;
	}

	/**
	 * target 정보(local, http, ejb)에 따른 connection 객체를 생성한다.<br>
	 * socket 및 그 외 target은 null을 리턴한다.
	 * @param spec
	 * @param target
	 * @param id
	 * @return
	 */
	private JexBIZPerformImpl createPerformImpl(JexResourceSpec spec, String target, String id){
		IJexPerform result = null;
		
		// The target name is matched case-insensitively. Any unrecognised value also yields null.
		if("local".equalsIgnoreCase(target)){
			result =  new JexLocalPerfrom();
		}else if("http".equalsIgnoreCase(target)){ 
			result = new JexHTTPPerfrom(); 
		}else if("socket".equalsIgnoreCase(target)){ 
			// socket target은 지원하지 않는다.
		}else if("ejb".equalsIgnoreCase(target)){
			result = new JexEJBPerfrom();
		}
	
		if(result != null){
			result.setAdapter(id);
			result.setInitConfig(spec.getAttribute());
			
			return new JexBIZPerformImpl(result);
		}
		
		return null;
	}
	
	/**
	 * 접속 대상에 대한 Connection을 리턴 한다.
	 * @param spec JexResourceSpec 
	 * @return JexBIZPerformImpl array
	 */
	public static JexBIZPerformImpl[] getConnection(JexResourceSpec spec){
		return _instance.getConnectionImpl(spec);
	}
	
}
