/*
 * Builds a Commons DBCP BasicDataSource pool from string attributes in initConnecter and serves
 * getConnection from it, so initConnecter must run first. Validation and per-connection init SQL
 * are turned on only when their attributes are non-blank. A trial connection at the end makes bad
 * settings fail initialization.
 */
package jex.resource.cci.ido.conn.impl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.ido.conn.JexDataBaseAbstractConnecter;
import jex.util.JexUtil;
import jex.util.StringUtil;

import org.apache.commons.dbcp.BasicDataSource;

public class JexDataBasePoolConnecter extends JexDataBaseAbstractConnecter {
	public final static JexLogger LOG = JexLogFactory.getLogger(JexDataBasePoolConnecter.class);
	
	public final static String            NAME_URL = "url";
	
	public final static String           NAME_USER = "user";
	
	public final static String         NAME_PASSWD = "password";
	
	public final static String         NAME_DRIVER = "dirver";
	
	public final static String            NAME_MAX = "max";
	
	public final static String            NAME_MIN = "min";
	
	public final static String      NAME_WAIT_TIME = "waitTime";
	/**
	 * 拉去链接后检测有效性通过sql,如果为空就不检测
	 */
	public final static String      NAME_CHECK_SQL = "checkSql";
	/**
	 * 检测sql执行时间
	 */
	public final static String NAME_SQL_CHECK_TIME = "sqlCheckTime";
	/**
	 * 在创建连接后，执行的sql。用来初始化连接
	 */
	public final static String         NAME_INIT_SQL = "initSql"; 
	
	BasicDataSource _dataSource = null;
	
	@Override
	public Connection getConnection() throws Exception {
		return _dataSource.getConnection();
	}

	@Override
	public void initConnecter() throws Exception {
		_dataSource = new BasicDataSource();
		// trim() on these four attributes throws NullPointerException if getAttribute returns
		// null, so driver, url, user and password must be set.
		_dataSource.setDriverClassName(getAttribute(NAME_DRIVER).trim());
		_dataSource.setUrl(getAttribute(NAME_URL).trim());
		_dataSource.setUsername(getAttribute(NAME_USER).trim());
		_dataSource.setPassword(getAttribute(NAME_PASSWD).trim());
		_dataSource.setMaxActive(intAttribute(NAME_MAX,10));
		_dataSource.setMaxIdle(intAttribute(NAME_MIN,1));
		// A blank waitTime gives DBCP a maxWait of 1 millisecond.
		_dataSource.setMaxWait(intAttribute(NAME_WAIT_TIME, 1));
		
		if(!StringUtil.isBlank(getAttribute(NAME_CHECK_SQL))){
			_dataSource.setValidationQuery(getAttribute(NAME_CHECK_SQL).trim());
			// The validation timeout reuses waitTime converted from milliseconds to seconds with a
			// floor of 60, so waitTime 5000 gives 60 and waitTime 90000 gives 90.
			_dataSource.setValidationQueryTimeout(Math.max(intAttribute(NAME_WAIT_TIME, 60) / 1000, 60));
		}
		if(!StringUtil.isBlank(getAttribute(NAME_INIT_SQL))){
			List<String> list = new ArrayList<String>();
			// DBCP takes a list of init statements; only the single initSql value is added.
			list.add(getAttribute(NAME_INIT_SQL).trim());
			_dataSource.setConnectionInitSqls(list);
		}
		
		// 测试获取连接
		Connection con = null;
		// Nothing catches here, so a failed probe makes initConnecter throw; the finally returns a
		// successful probe to the pool and ignores close failures.
		try{
			con = _dataSource.getConnection();
		}finally{
			if(con != null){
				try{con.close();}catch(Exception e){}
			}
		}
	}

	/**
	 * A blank or null value gives def without parsing; otherwise the trimmed text goes to
	 * JexUtil.toInt with def as its fallback.
	 */
	private int intAttribute(String name, int def) {
		String value = getAttribute(name);
		return StringUtil.isBlank(value) ? def : JexUtil.toInt(value.trim(), def);
	}
}
