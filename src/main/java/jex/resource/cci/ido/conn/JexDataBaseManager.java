/*
 * Creates and initializes one database connecter per JDBC entry in the system configuration, then
 * hands out connections by entry id. The single instance is built when the class initializes, so
 * all configured entries are read and initialized before the first getConnection call returns.
 * Each getConnection call is bracketed by the current context's interceptor chain, which sees the
 * id at start and either the connection or the failure at end.
 */
package jex.resource.cci.ido.conn;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jex.JexContext;
import jex.enums.JexRunType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.ido.conn.impl.JexDataBaseLookupConnecter;
import jex.resource.cci.ido.conn.impl.JexDataBasePoolConnecter;
import jex.resource.cci.ido.conn.impl.JexDataBaseSingleConnecter;
import jex.sys.JexSystemConfig;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.StringUtil;

public class JexDataBaseManager {
	/** Logger */
	private static final JexLogger LOG = JexLogFactory.getLogger(JexDataBaseManager.class);
	
	/** Instance */
	private static JexDataBaseManager _instace = new JexDataBaseManager();
	
	
	/** Connector Pool */
	private Map<String, JexDataBaseAbstractConnecter> _pool = new HashMap<String, JexDataBaseAbstractConnecter>();
	
	private JexDataBaseManager(){ 
		loadDataBase();
	}
	
	/**
	 * 인스턴스를 조회한다.
	 * @return
	 */
	private static JexDataBaseManager getInstance(){
		return _instace;
	}
	
	/**
	 * Database 자원을 등록한다.
	 */
	private void loadDataBase() {
		// Entry ids are the child keys of resource/database/jdbc, and each entry's settings are
		// read from resource/database/jdbc/<id>.
		List<String> list = JexSystemConfig.keys("resource/database/jdbc");
		
		if(list == null) {
			LOG.warn("등록된 Database resouce 없습니다.");
			return;
		}

		Iterator<String> ite = list.iterator();
		
		JexDataBaseAbstractConnecter connecter = null;
		// The connecter variable is reassigned in every branch that reaches initialization. The
		// blank and unknown type cases continue first, so a previous entry's connecter is never
		// initialized again.
		while(ite.hasNext()){
			String strKey = ite.next();
			// The type value selects the connecter: "0" single, "1" lookup, "2" pool. Any other
			// non-blank value is logged and the entry is skipped.
			String strType = JexSystemConfig.get("resource/database/jdbc/" + strKey, "type");
			
			if(StringUtil.isBlank(strType)){
				LOG.error("Database resouce 타입이 선언되지 않았습니다. [" + strKey + "]");
				continue;
			}
			
			if("0".equals(strType)) {
				connecter = new JexDataBaseSingleConnecter();
				connecter.setId(strKey);
				// setAttribute ignores a null value, so any setting the config getter returns as
				// null is simply left unset on the connecter.
				connecter.setAttribute("url", JexSystemConfig.get("resource/database/jdbc/" + strKey, "url"));
				connecter.setAttribute("user", JexSystemConfig.get("resource/database/jdbc/" + strKey, "user"));
				connecter.setAttribute("password", JexSystemConfig.get("resource/database/jdbc/" + strKey, "password"));
				connecter.setAttribute("dirver", JexSystemConfig.get("resource/database/jdbc/" + strKey, "dirver"));
				
			} else if("1".equals(strType)) {
				JexDataBaseLookupConnecter lookup = new JexDataBaseLookupConnecter();
				lookup.setId(strKey);
				
				lookup.setAttribute("source", JexSystemConfig.get("resource/database/jdbc/" + strKey, "source"));
				lookup.setAttribute("source", JexSystemConfig.get("resource/database/jdbc/" + strKey, "source"));
				
				// Optional sub-context names are the values under the entry's subcontext node.
				// Blank ones are skipped and the rest are added in list order.
				List<String> subContext = JexSystemConfig.keys("resource/database/jdbc/" + strKey + "/" + "subcontext");

				if(subContext != null && subContext.size() > 0) {
					String strSubContext = null;
					for(String string: subContext) {
						strSubContext = JexSystemConfig.get("resource/database/jdbc/" + strKey + "/" + "subcontext", string);
						if(!StringUtil.isBlank(strSubContext)) {
							lookup.addSubContext(strSubContext);
						}
					}
				}
				connecter = lookup;
			} else if("2".equals(strType)) {
				connecter = new JexDataBasePoolConnecter();
				// 공통 속성 설정
				connecter.setId(strKey);
				connecter.setAttribute("url", JexSystemConfig.get("resource/database/jdbc/" + strKey, "url"));
				connecter.setAttribute("user", JexSystemConfig.get("resource/database/jdbc/" + strKey, "user"));
				connecter.setAttribute("password", JexSystemConfig.get("resource/database/jdbc/" + strKey, "password"));
				connecter.setAttribute("dirver", JexSystemConfig.get("resource/database/jdbc/" + strKey, "dirver"));
				
				// 커넥션 풀속성
				connecter.setAttribute("max", JexSystemConfig.get("resource/database/jdbc/" + strKey, "max"));
				connecter.setAttribute("min", JexSystemConfig.get("resource/database/jdbc/" + strKey, "min"));
				connecter.setAttribute("waitTime", JexSystemConfig.get("resource/database/jdbc/" + strKey, "waitTime"));
				connecter.setAttribute("checkSql", JexSystemConfig.get("resource/database/jdbc/" + strKey, "checkSql"));
				connecter.setAttribute("sqlCheckTime", JexSystemConfig.get("resource/database/jdbc/" + strKey, "sqlCheckTime"));
				
				connecter.setAttribute("initSql", JexSystemConfig.get("resource/database/jdbc/" + strKey, "initSql"));
			} else {
				LOG.error("알수없는 Database resouce 타입입니다. [" + strKey + "," + strType + "]");
				continue;
			}
				
			// Only a connecter whose initConnecter succeeds enters the pool, so a failed entry is
			// absent and later getConnection calls for its id fail with JEXS2000001.
			try{
				connecter.initConnecter();
				_pool.put(strKey, connecter);
			}catch(Exception e){
				LOG.error("Database resouce 초기화에 실패 하였습니다.[" + connecter + "]", e);
			}
		}
	}
	
	/**
	 * ID에 맞는 커넥션을 구한다.
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public static Connection getConnection(String id) throws Exception {
		Connection conn = null;
		try{
			// The interceptor chain is optional: without a context or chain, the connection is
			// fetched with no start or end notifications.
			if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null){
				JexContext.getJexContext().getJexInterceptorChain().start(JexRunType.IDO_CONNECTION, id);
			}
			JexDataBaseAbstractConnecter connecter = getInstance()._pool.get(id);
			
			if(connecter == null) {
				if(LOG.isDebug()){
					Iterator<String> ite = getInstance()._pool.keySet().iterator();
					while(ite != null && ite.hasNext())LOG.debug("DB CONNECTION :: " + ite.next());
				}
				// This throw is caught below, so the interceptor chain still receives end with the
				// exception before it propagates.
				throw JexExceptionManager.toJexRuntimeException("JEXS2000001", id); 
			}
			conn = connecter.getConnection();
			if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null){
				JexContext.getJexContext().getJexInterceptorChain().end(JexRunType.IDO_CONNECTION, id, conn);
			}
			return conn;
		}catch(Exception e){
			// Every failure, including a missing id or an error from the connecter, is reported to
			// the chain and then rethrown unchanged.
			if(JexContext.hasJexContext() && JexContext.getJexContext().getJexInterceptorChain() != null){
				JexContext.getJexContext().getJexInterceptorChain().end(JexRunType.IDO_CONNECTION, id, e);
			}	
			throw e;
		}
	}

}
