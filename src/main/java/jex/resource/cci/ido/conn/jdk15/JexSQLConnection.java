/*
 * Wraps a driver Connection so that every statement it creates is also wrapped, as a
 * JexSQLStatement, JexSQLPreparedStatement or JexSQLCallableStatement, and tracked until the
 * connection closes. Each statement factory asks the driver first, wraps the result with a
 * reference to this connection and records it through add. close then closes each recorded
 * statement before the driver connection. Transaction, savepoint, metadata and setting calls pass
 * straight to the driver connection.
 */
package jex.resource.cci.ido.conn.jdk15;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class JexSQLConnection implements Connection{

	/**
	 * The driver connection that every call forwards to; it is set once, in the constructor.
	 */
	private Connection _conn = null;
	
	/**
	 * Holds the statements created here and not yet removed. It is created lazily as a Vector, so
	 * each single add or remove is synchronized by the list itself, and close resets it to null.
	 */
	private List<Statement> _list = null;
	
	public JexSQLConnection(Connection con) {
		_conn = con;
	}

	/**
	 * Synchronized with close, so the lazy creation and a concurrent close cannot interleave. An
	 * add after close starts a fresh list, which only a later close will handle.
	 */
	protected synchronized void add(Statement state){
		if(_list == null){
			_list = new Vector<Statement>();
		}
		_list.add(state);
	}
	
	protected void remove(Statement state){
		// Reads the field once into a local, so a concurrent close that sets _list to null cannot
		// cause a NullPointerException between the check and the remove. A statement that is not
		// in the list is ignored.
		List<Statement> list = _list;
		if(list == null){
			return;
		}
		list.remove(state);
	}
	
	public Statement createStatement() throws SQLException {
		// The driver statement is created first; if that call throws, nothing is wrapped or
		// recorded.
		Statement result = new JexSQLStatement(this, _conn.createStatement()); 
		add(result);
		return result;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		PreparedStatement result = new JexSQLPreparedStatement(this, _conn.prepareStatement(sql)); 
		add(result);
		return result;
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		CallableStatement result = new JexSQLCallableStatement(this, _conn.prepareCall(sql)); 
		add(result);
		return result;
	}

	public String nativeSQL(String sql) throws SQLException {
		return _conn.nativeSQL(sql);
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		_conn.setAutoCommit(autoCommit);
		
	}

	public boolean getAutoCommit() throws SQLException {
		return _conn.getAutoCommit();
	}

	public void commit() throws SQLException {
		_conn.commit();
		
	}

	public void rollback() throws SQLException {
		_conn.rollback();
		
	}

	/**
	 * Closes every statement created through this connection, then the wrapped connection.
	 */
	public synchronized void close() throws SQLException {
		if(_list != null){
			// The list is detached before the loop, so any remove call during the loop sees null
			// and leaves listTmp unchanged, and the for-each iterator is not disturbed.
			List<Statement> listTmp = _list;
			_list = null;
			for(Statement statement : listTmp){
				// Failures, including Errors, are swallowed so that every statement gets a close
				// attempt and the driver connection still closes.
				try{statement.close();}catch(Throwable e){}
			}
		}
		// Exceptions from the driver's close reach the caller.
		_conn.close();
	}

	public boolean isClosed() throws SQLException {
		// A null wrapped connection counts as closed.
		if(_conn == null || _conn.isClosed()){
			return true;
		}
		return false;
	}

	/**
	 * Returns the driver's metadata object without wrapping it.
	 */
	public DatabaseMetaData getMetaData() throws SQLException {
		return _conn.getMetaData();
	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		_conn.setReadOnly(readOnly);
	}

	public boolean isReadOnly() throws SQLException {
		return _conn.isReadOnly();
	}

	public void setCatalog(String catalog) throws SQLException {
		_conn.setCatalog(catalog);
		
	}

	public String getCatalog() throws SQLException {
		return _conn.getCatalog();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		_conn.setTransactionIsolation(level);
		
	}

	public int getTransactionIsolation() throws SQLException {
		return _conn.getTransactionIsolation();
	}

	public SQLWarning getWarnings() throws SQLException {
		return _conn.getWarnings();
	}

	public void clearWarnings() throws SQLException {
		_conn.clearWarnings();
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		JexSQLStatement result = new JexSQLStatement(this, _conn.createStatement(resultSetType, resultSetConcurrency)); 
		add(result);
		return result;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		PreparedStatement result = new JexSQLPreparedStatement(this, _conn.prepareStatement(sql, resultSetType, resultSetConcurrency)); 
		add(result);
		return result;
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		CallableStatement result = new JexSQLCallableStatement(this, _conn.prepareCall(sql, resultSetType, resultSetConcurrency)); 
		add(result);
		return result;
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return _conn.getTypeMap();
	}

	public void setTypeMap(Map<String, Class<?>> map) throws SQLException {
		_conn.setTypeMap(map);
	}

	public void setHoldability(int holdability) throws SQLException {
		_conn.setHoldability(holdability);
		
	}

	public int getHoldability() throws SQLException {
		return _conn.getHoldability();
	}

	public Savepoint setSavepoint() throws SQLException {
		// Savepoints are the driver's own objects; they are handed back unchanged to rollback and
		// releaseSavepoint.
		return _conn.setSavepoint();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
		return _conn.setSavepoint(name);
	}

	public void rollback(Savepoint savepoint) throws SQLException {
		_conn.rollback(savepoint);
		
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
		_conn.releaseSavepoint(savepoint);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		JexSQLStatement result = new JexSQLStatement(this, _conn.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability)); 
		add(result);
		return result;
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		PreparedStatement result = new JexSQLPreparedStatement(this, _conn.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability)); 
		add(result);
		return result;
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		CallableStatement result = new JexSQLCallableStatement(this, _conn.prepareCall(sql, resultSetType, resultSetConcurrency, resultSetHoldability)); 
		add(result);
		return result;
	}

	/**
	 * The key-generation overloads are wrapped and tracked like every other statement factory.
	 */
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		PreparedStatement result = new JexSQLPreparedStatement(this, _conn.prepareStatement(sql, autoGeneratedKeys)); 
		add(result);
		return result;
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
		PreparedStatement result = new JexSQLPreparedStatement(this, _conn.prepareStatement(sql, columnIndexes)); 
		add(result);
		return result;
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
		PreparedStatement result = new JexSQLPreparedStatement(this, _conn.prepareStatement(sql, columnNames)); 
		add(result);
		return result;
	}
}
