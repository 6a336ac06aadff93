/*
 * Wraps a driver Statement, forwards each JDBC call to it and keeps a registry of the
 * JexSQLResultSet wrappers it hands out. executeQuery and getResultSet wrap the driver result and
 * add the wrapper to the registry, and each wrapper removes itself when closed. close() asks the
 * owning JexSQLConnection wrapper to drop this statement before closing the driver statement.
 * getConnection returns that connection wrapper, while getStatement and getWarppedPerStatement
 * expose the driver object.
 */
package jex.resource.cci.ido.conn.jdk15;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.List;
import java.util.Vector;

public class JexSQLStatement implements Statement {

	/**
	 * Driver statement that every call is forwarded to; the constructor does not check it for
	 * null.
	 */
	private Statement _state = null;

	/**
	 * Connection wrapper that created this statement; close() tells it to drop this statement, and
	 * getConnection returns it.
	 */
	private JexSQLConnection _connection = null;

	/**
	 * Registry of the result set wrappers handed out; it stays null until the first add.
	 */
	private List<ResultSet> _list = null;

	/**
	 * Package-private, so only classes in this package, such as the connection wrapper, can create
	 * instances.
	 */
	JexSQLStatement(JexSQLConnection connection, Statement state) {

		this._connection = connection;

		this._state = state;
	}

	protected Statement getWarppedPerStatement() {

		return (this._state);
	}

	/**
	 * Creates the Vector lazily; synchronized so that two threads adding at the same moment cannot
	 * both create a list and lose one entry.
	 */
	public synchronized void add(ResultSet result) {

		if (this._list == null) {
			this._list = new Vector<ResultSet>();
		}
		this._list.add(result);
	}

	/**
	 * With no list yet there is nothing to remove; otherwise the first entry equal to the argument
	 * is dropped, and because JexSQLResultSet does not override equals, that means the same
	 * object.
	 */
	public void remove(ResultSet result) {

		if (this._list == null) {
			return;
		}
		this._list.remove(result);
	}

	@Override
	public ResultSet executeQuery(String sql) throws SQLException {
		ResultSet result = new JexSQLResultSet(this, this
				.getWarppedPerStatement().executeQuery(sql));

		// Registered only after the driver query has succeeded; if the query throws, no wrapper is
		// made or added.
		this.add(result);

		return (result);
	}

	@Override
	public int executeUpdate(String sql) throws SQLException {

		return (this.getWarppedPerStatement().executeUpdate(sql));
	}

	@Override
	public void close() throws SQLException {

		// Deregistration comes first and its failures are swallowed, so the driver statement is
		// closed even if the connection bookkeeping fails.
		if (this._connection != null) {
			try {
				this._connection.remove(this);
			} catch (Throwable ignore) {
			}
		}

		// Under JDBC, closing the driver statement also closes its current driver result set; the
		// wrappers in _list are neither closed nor removed here.
		this.getWarppedPerStatement().close();
	}

	@Override
	public int getMaxFieldSize() throws SQLException {

		return (this.getWarppedPerStatement().getMaxFieldSize());
	}

	@Override
	public void setMaxFieldSize(int max) throws SQLException {

		this.getWarppedPerStatement().setMaxFieldSize(max);
	}

	@Override
	public int getMaxRows() throws SQLException {

		return (this.getWarppedPerStatement().getMaxRows());
	}

	@Override
	public void setMaxRows(int max) throws SQLException {

		this.getWarppedPerStatement().setMaxRows(max);
	}

	@Override
	public void setEscapeProcessing(boolean enable) throws SQLException {

		this.getWarppedPerStatement().setEscapeProcessing(enable);
	}

	@Override
	public int getQueryTimeout() throws SQLException {

		return (this.getWarppedPerStatement().getQueryTimeout());
	}

	@Override
	public void setQueryTimeout(int seconds) throws SQLException {

		this.getWarppedPerStatement().setQueryTimeout(seconds);
	}

	@Override
	public void cancel() throws SQLException {

		this.getWarppedPerStatement().cancel();
	}

	@Override
	public SQLWarning getWarnings() throws SQLException {

		return (this.getWarppedPerStatement().getWarnings());
	}

	@Override
	public void clearWarnings() throws SQLException {

		this.getWarppedPerStatement().clearWarnings();
	}

	@Override
	public void setCursorName(String name) throws SQLException {

		this.getWarppedPerStatement().setCursorName(name);
	}

	@Override
	public boolean execute(String sql) throws SQLException {

		return (this.getWarppedPerStatement().execute(sql));
	}

	@Override
	public ResultSet getResultSet() throws SQLException {

		ResultSet wrapped = this.getWarppedPerStatement().getResultSet();

		// no current result set: keep the JDBC null contract
		if (wrapped == null) {
			return (null);
		}

		// Each call makes and registers a new wrapper, so two calls give two registered wrappers
		// over the same driver result set.
		ResultSet result = new JexSQLResultSet(this, wrapped);

		this.add(result);

		return (result);
	}

	@Override
	public int getUpdateCount() throws SQLException {

		return (this.getWarppedPerStatement().getUpdateCount());
	}

	@Override
	public boolean getMoreResults() throws SQLException {

		return (this.getWarppedPerStatement().getMoreResults());
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {

		this.getWarppedPerStatement().setFetchDirection(direction);
	}

	@Override
	public int getFetchDirection() throws SQLException {

		return (this.getWarppedPerStatement().getFetchDirection());
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {

		this.getWarppedPerStatement().setFetchSize(rows);
	}

	@Override
	public int getFetchSize() throws SQLException {

		return (this.getWarppedPerStatement().getFetchSize());
	}

	@Override
	public int getResultSetConcurrency() throws SQLException {

		return (this.getWarppedPerStatement().getResultSetConcurrency());
	}

	@Override
	public int getResultSetType() throws SQLException {

		return (this.getWarppedPerStatement().getResultSetType());
	}

	@Override
	public void addBatch(String sql) throws SQLException {

		this.getWarppedPerStatement().addBatch(sql);
	}

	@Override
	public void clearBatch() throws SQLException {

		this.getWarppedPerStatement().clearBatch();
	}

	@Override
	public int[] executeBatch() throws SQLException {

		return (this.getWarppedPerStatement().executeBatch());
	}

	@Override
	public Connection getConnection() throws SQLException {

		return this._connection;
	}

	@Override
	public boolean getMoreResults(int current) throws SQLException {

		return (this.getWarppedPerStatement().getMoreResults(current));
	}

	/**
	 * Generated keys come back as the driver result set, not wrapped and not added to the
	 * registry.
	 */
	@Override
	public ResultSet getGeneratedKeys() throws SQLException {

		return (this.getWarppedPerStatement().getGeneratedKeys());
	}

	@Override
	public int executeUpdate(String sql, int autoGeneratedKeys)
			throws SQLException {

		return (this.getWarppedPerStatement().executeUpdate(sql,
				autoGeneratedKeys));
	}

	@Override
	public int executeUpdate(String sql, int[] columnIndexes)
			throws SQLException {

		return this.getWarppedPerStatement().executeUpdate(sql, columnIndexes);
	}

	@Override
	public int executeUpdate(String sql, String[] columnNames)
			throws SQLException {

		return this.getWarppedPerStatement().executeUpdate(sql, columnNames);
	}

	@Override
	public boolean execute(String sql, int autoGeneratedKeys)
			throws SQLException {

		return (this.getWarppedPerStatement().execute(sql, autoGeneratedKeys));
	}

	@Override
	public boolean execute(String sql, int[] columnIndexes)
			throws SQLException {

		return this.getWarppedPerStatement().execute(sql, columnIndexes);
	}

	@Override
	public boolean execute(String sql, String[] columnNames)
			throws SQLException {

		return this.getWarppedPerStatement().execute(sql, columnNames);
	}

	@Override
	public int getResultSetHoldability() throws SQLException {

		return (this.getWarppedPerStatement().getResultSetHoldability());
	}

	/**
	 * Exposes the driver statement; calls made on it skip this wrapper and its registry.
	 */
	public Statement getStatement() {

		return (this.getWarppedPerStatement());
	}

}
