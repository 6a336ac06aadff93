/*
 * Wraps a driver PreparedStatement so that code using the JDBC interface goes through this class,
 * and every method forwards to the wrapped statement fetched from the superclass. Result sets that
 * come from queries, generated keys or getResultSet are wrapped in JexSQLResultSet with this
 * wrapper as their statement. Counts, flags, warnings and metadata objects are returned exactly as
 * the driver gives them. The parent connection and the driver statement are handed to
 * JexSQLStatement at construction, and this class keeps no fields of its own.
 */
package jex.resource.cci.ido.conn.jdk15;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * The plain Statement methods are declared here too, so every call, whether from Statement or
 * PreparedStatement, goes through the PreparedStatement-typed accessor to the same driver object.
 */
public class JexSQLPreparedStatement extends JexSQLStatement implements
		PreparedStatement {

	/**
	 * The driver statement is typed as PreparedStatement here because the accessor below casts the
	 * superclass's statement back to that type.
	 */
	public JexSQLPreparedStatement(JexSQLConnection parentConnection,
			PreparedStatement state) {
		super(parentConnection, state);
	}

	/**
	 * Narrows the superclass's return type with a cast, so every forwarding call below can reach
	 * the prepared-statement methods without casting again.
	 */
	protected PreparedStatement getWarppedPerStatement() {
		return (PreparedStatement) super.getWarppedPerStatement();
	}

	/**
	 * The SQL string is passed to the driver unchanged, so whatever the driver does with a string
	 * query on a prepared statement, including throwing, reaches the caller; a returned result is
	 * wrapped with this wrapper as its statement.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		return new JexSQLResultSet(this, getWarppedPerStatement()
				.executeQuery(sql));
	}

	/**
	 * The count is the driver's own value and is not wrapped or checked.
	 */
	public int executeUpdate(String sql) throws SQLException {
		return getWarppedPerStatement().executeUpdate(sql);
	}

	public int getMaxFieldSize() throws SQLException {
		return getWarppedPerStatement().getMaxFieldSize();
	}

	public void setMaxFieldSize(int max) throws SQLException {
		getWarppedPerStatement().setMaxFieldSize(max);
	}

	public int getMaxRows() throws SQLException {
		return getWarppedPerStatement().getMaxRows();
	}

	public void setMaxRows(int max) throws SQLException {
		getWarppedPerStatement().setMaxRows(max);

	}

	public void setEscapeProcessing(boolean enable) throws SQLException {
		getWarppedPerStatement().setEscapeProcessing(enable);
	}

	public int getQueryTimeout() throws SQLException {
		return getWarppedPerStatement().getQueryTimeout();
	}

	public void setQueryTimeout(int seconds) throws SQLException {
		getWarppedPerStatement().setQueryTimeout(seconds);
	}

	public void cancel() throws SQLException {
		getWarppedPerStatement().cancel();

	}

	public SQLWarning getWarnings() throws SQLException {
		return getWarppedPerStatement().getWarnings();
	}

	public void clearWarnings() throws SQLException {
		getWarppedPerStatement().clearWarnings();
	}

	public void setCursorName(String name) throws SQLException {
		getWarppedPerStatement().setCursorName(name);
	}

	/**
	 * A true result means the first result is a result set, which the caller then fetches through
	 * getResultSet to get it wrapped; false means an update count or nothing.
	 */
	public boolean execute(String sql) throws SQLException {
		return getWarppedPerStatement().execute(sql);
	}

	/**
	 * A new wrapper is created on each call, so two calls for the same result give two distinct
	 * wrapper objects. The driver's result may be null when the current result is an update count
	 * or there are no more results, and that null is returned without a wrapper.
	 */
	public ResultSet getResultSet() throws SQLException {
		ResultSet rs = getWarppedPerStatement().getResultSet();
		return rs == null ? null : new JexSQLResultSet(this, rs);
	}

	public int getUpdateCount() throws SQLException {
		return getWarppedPerStatement().getUpdateCount();
	}

	/**
	 * Per JDBC, moving to the next result closes the current driver result set, so a wrapper
	 * obtained earlier from getResultSet then refers to a closed result.
	 */
	public boolean getMoreResults() throws SQLException {
		return getWarppedPerStatement().getMoreResults();
	}

	public void setFetchDirection(int direction) throws SQLException {
		getWarppedPerStatement().setFetchDirection(direction);
	}

	public int getFetchDirection() throws SQLException {
		return getWarppedPerStatement().getFetchDirection();
	}

	public void setFetchSize(int rows) throws SQLException {
		getWarppedPerStatement().setFetchSize(rows);
	}

	public int getFetchSize() throws SQLException {
		return getWarppedPerStatement().getFetchSize();
	}

	public int getResultSetConcurrency() throws SQLException {
		return getWarppedPerStatement().getResultSetConcurrency();
	}

	public int getResultSetType() throws SQLException {
		return getWarppedPerStatement().getResultSetType();
	}

	/**
	 * SQL added here is queued on the driver statement and runs only when executeBatch is called.
	 */
	public void addBatch(String sql) throws SQLException {
		getWarppedPerStatement().addBatch(sql);
	}

	public void clearBatch() throws SQLException {
		getWarppedPerStatement().clearBatch();
	}

	/**
	 * The returned array holds one entry per batched command, in the order they were added, as the
	 * driver reports them.
	 */
	public int[] executeBatch() throws SQLException {
		return getWarppedPerStatement().executeBatch();
	}

	public boolean getMoreResults(int current) throws SQLException {
		return getWarppedPerStatement().getMoreResults(current);
	}

	/**
	 * Unlike getResultSet, this wraps whatever the driver returns, without a null check.
	 */
	public ResultSet getGeneratedKeys() throws SQLException {
		return new JexSQLResultSet(this, getWarppedPerStatement()
				.getGeneratedKeys());
	}

	/**
	 * The flag is expected to be Statement.RETURN_GENERATED_KEYS or Statement.NO_GENERATED_KEYS;
	 * the keys are then read through getGeneratedKeys, which wraps them.
	 */
	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
		return getWarppedPerStatement().executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
		return getWarppedPerStatement().executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException {
		return getWarppedPerStatement().executeUpdate(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
		return getWarppedPerStatement().execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException {
		return getWarppedPerStatement().execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException {
		return getWarppedPerStatement().execute(sql, columnNames);
	}

	public int getResultSetHoldability() throws SQLException {
		return getWarppedPerStatement().getResultSetHoldability();
	}

	/**
	 * Each call gives a new JexSQLResultSet around the driver's result, with this wrapper as its
	 * statement; the driver's result is not checked for null.
	 */
	public ResultSet executeQuery() throws SQLException {
		return new JexSQLResultSet(this, getWarppedPerStatement()
				.executeQuery());
	}

	/**
	 * Runs the prepared SQL with the parameters currently set and returns the driver's count
	 * unchanged.
	 */
	public int executeUpdate() throws SQLException {
		return getWarppedPerStatement().executeUpdate();
	}

	/**
	 * Parameter indexes start at 1, and sqlType is a constant from java.sql.Types; both are
	 * checked only by the driver.
	 */
	public void setNull(int parameterIndex, int sqlType) throws SQLException {
		getWarppedPerStatement().setNull(parameterIndex, sqlType);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException {
		getWarppedPerStatement().setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException {
		getWarppedPerStatement().setByte(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException {
		getWarppedPerStatement().setShort(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException {
		getWarppedPerStatement().setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException {
		getWarppedPerStatement().setLong(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException {
		getWarppedPerStatement().setFloat(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException {
		getWarppedPerStatement().setDouble(parameterIndex, x);
	}

	/**
	 * A null value is forwarded as is, so the driver decides whether it becomes SQL NULL; the same
	 * holds for the other object-typed setters.
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
		getWarppedPerStatement().setBigDecimal(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException {
		getWarppedPerStatement().setString(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException {
		getWarppedPerStatement().setBytes(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException {
		getWarppedPerStatement().setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException {
		getWarppedPerStatement().setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
		getWarppedPerStatement().setTimestamp(parameterIndex, x);
	}

	/**
	 * The stream is handed over without being read, buffered or closed here; the driver decides
	 * when it is consumed and what length means.
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		getWarppedPerStatement().setAsciiStream(parameterIndex, x, length);

	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		getWarppedPerStatement().setUnicodeStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length)
			throws SQLException {
		getWarppedPerStatement().setBinaryStream(parameterIndex, x, length);
	}

	/**
	 * Per JDBC, parameter values stay set across executions until cleared, so a reused statement
	 * keeps its previous values otherwise.
	 */
	public void clearParameters() throws SQLException {
		getWarppedPerStatement().clearParameters();
	}

	/**
	 * The driver converts the object to the given java.sql.Types target type before sending it.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
		getWarppedPerStatement().setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException {
		getWarppedPerStatement().setObject(parameterIndex, x);
	}

	/**
	 * Runs the prepared SQL; on true the result set is fetched through getResultSet so that it is
	 * wrapped.
	 */
	public boolean execute() throws SQLException {
		return getWarppedPerStatement().execute();
	}

	/**
	 * Adds the current parameter values as one entry of the batch, so parameters are set first and
	 * addBatch is called once per row before executeBatch.
	 */
	public void addBatch() throws SQLException {
		getWarppedPerStatement().addBatch();
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length)
			throws SQLException {
		getWarppedPerStatement().setCharacterStream(parameterIndex, reader, length);
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException {
		getWarppedPerStatement().setRef(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException {
		getWarppedPerStatement().setBlob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException {
		getWarppedPerStatement().setClob(parameterIndex, x);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException {
		getWarppedPerStatement().setArray(parameterIndex, x);
	}

	/**
	 * Unlike the result sets, this metadata is returned unwrapped, and per JDBC the driver may
	 * give null when it cannot describe the columns before execution.
	 */
	public ResultSetMetaData getMetaData() throws SQLException {
		return getWarppedPerStatement().getMetaData();
	}

	/**
	 * The calendar tells the driver which time zone to use when turning the date into a database
	 * value.
	 */
	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
		getWarppedPerStatement().setDate(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
		getWarppedPerStatement().setTime(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
			throws SQLException {
		getWarppedPerStatement().setTimestamp(parameterIndex, x, cal);
	}

	/**
	 * The type name is for user-defined and REF parameters; it is passed to the driver without
	 * checking.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
		getWarppedPerStatement().setNull(parameterIndex, sqlType, typeName);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException {
		getWarppedPerStatement().setURL(parameterIndex, x);
	}

	/**
	 * Returned unwrapped, straight from the driver, like the result set metadata.
	 */
	public ParameterMetaData getParameterMetaData() throws SQLException {
		return getWarppedPerStatement().getParameterMetaData();
	}

	/**
	 * For DECIMAL and NUMERIC targets the scale is the number of digits after the decimal point;
	 * the driver applies it, and this wrapper only forwards it.
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int scale)
			throws SQLException {
		getWarppedPerStatement().setObject(parameterIndex, x, targetSqlType, scale);
	}

}
