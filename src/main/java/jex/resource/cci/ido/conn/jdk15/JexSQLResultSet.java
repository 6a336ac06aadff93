/*
 * Wraps a driver ResultSet and forwards every JDBC call to it unchanged, except at two points that
 * tie it to the JexSQLStatement wrapper that created it. close() first asks that statement to drop
 * this object from its registry of open results, then closes the driver result set. getStatement()
 * returns the statement wrapper rather than the driver's statement. The statement owns the
 * registry and adds the wrapper right after building it; this class only removes itself.
 * getResultSet() gives direct access to the driver object.
 */
package jex.resource.cci.ido.conn.jdk15;

import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Map;

public class JexSQLResultSet implements java.sql.ResultSet {

	/**
	 * Statement wrapper that produced this result set; it may be null, in which case close() skips
	 * deregistration and getStatement() returns null.
	 */
	private JexSQLStatement parentStatement = null;

	/**
	 * Driver result set that every data, cursor and update call is forwarded to; the constructor
	 * does not check it, so a null here makes each forwarding method fail with a
	 * NullPointerException.
	 */
	private ResultSet wrappedResultSet = null;

	/**
	 * Only stores the two references; registration in the statement's list is done by the caller,
	 * as JexSQLStatement.executeQuery and getResultSet do right after constructing.
	 */
	public JexSQLResultSet(JexSQLStatement state, ResultSet rs) {
		this.parentStatement = state;

		this.wrappedResultSet = rs;
	}

	/**
	 * Advances the driver cursor; the first call moves from before the first row to row one, and
	 * false means no row remains, so for an empty result the first call already returns false.
	 */
	public boolean next() throws SQLException {

		return this.wrappedResultSet.next();
	}

	/**
	 * Deregisters first and closes second, so the wrapper leaves the statement's list even when
	 * the driver close then throws an SQLException.
	 */
	public void close() throws SQLException {

		if (this.parentStatement != null) {
			// Any Throwable from the bookkeeping is swallowed so that a failure there cannot keep
			// the driver result set from being closed.
			try {
				this.parentStatement.remove(this);
			} catch (Throwable ignore) {
			}
		}

		this.wrappedResultSet.close();
	}

	/**
	 * Only meaningful after a getter: it reports whether the column read last was SQL NULL, which
	 * matters for primitive getters that return 0 or false for NULL.
	 */
	public boolean wasNull() throws SQLException {

		return this.wrappedResultSet.wasNull();
	}

	/**
	 * Index-based getters use JDBC's 1-based column numbering, so the first column is 1, not 0;
	 * the value and any type conversion come straight from the driver.
	 */
	public String getString(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getString(columnIndex);
	}

	public boolean getBoolean(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getBoolean(columnIndex);
	}

	public byte getByte(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getByte(columnIndex);
	}

	public short getShort(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getShort(columnIndex);
	}

	public int getInt(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getInt(columnIndex);
	}

	public long getLong(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getLong(columnIndex);
	}

	public float getFloat(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getFloat(columnIndex);
	}

	public double getDouble(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getDouble(columnIndex);
	}

	/**
	 * Deprecated JDBC form that fixes the scale of the returned value; forwarded as is, so any
	 * rounding is done by the driver.
	 */
	public BigDecimal getBigDecimal(int columnIndex, int scale)
			throws SQLException {

		return this.wrappedResultSet.getBigDecimal(columnIndex, scale);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getBytes(columnIndex);
	}

	public java.sql.Date getDate(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getDate(columnIndex);
	}

	public java.sql.Time getTime(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getTime(columnIndex);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getTimestamp(columnIndex);
	}

	public java.io.InputStream getAsciiStream(int columnIndex)
			throws SQLException {

		return this.wrappedResultSet.getAsciiStream(columnIndex);
	}

	/**
	 * Deprecated in JDBC and forwarded unchanged.
	 */
	public java.io.InputStream getUnicodeStream(int columnIndex)
			throws SQLException {

		return this.wrappedResultSet.getUnicodeStream(columnIndex);
	}

	public java.io.InputStream getBinaryStream(int columnIndex)
			throws SQLException {

		return this.wrappedResultSet.getBinaryStream(columnIndex);
	}

	/**
	 * Name-based getters resolve the label in the driver, as findColumn does; when several columns
	 * share a label, JDBC returns the first matching column.
	 */
	public String getString(String columnName) throws SQLException {

		return this.wrappedResultSet.getString(columnName);
	}

	public boolean getBoolean(String columnName) throws SQLException {

		return this.wrappedResultSet.getBoolean(columnName);
	}

	public byte getByte(String columnName) throws SQLException {

		return this.wrappedResultSet.getByte(columnName);
	}

	public short getShort(String columnName) throws SQLException {

		return this.wrappedResultSet.getShort(columnName);
	}

	public int getInt(String columnName) throws SQLException {

		return this.wrappedResultSet.getInt(columnName);
	}

	public long getLong(String columnName) throws SQLException {

		return this.wrappedResultSet.getLong(columnName);
	}

	public float getFloat(String columnName) throws SQLException {

		return this.wrappedResultSet.getFloat(columnName);
	}

	public double getDouble(String columnName) throws SQLException {

		return this.wrappedResultSet.getDouble(columnName);
	}

	public BigDecimal getBigDecimal(String columnName, int scale)
			throws SQLException {

		return this.wrappedResultSet.getBigDecimal(columnName, scale);
	}

	public byte[] getBytes(String columnName) throws SQLException {

		return this.wrappedResultSet.getBytes(columnName);
	}

	public java.sql.Date getDate(String columnName) throws SQLException {

		return this.wrappedResultSet.getDate(columnName);
	}

	public java.sql.Time getTime(String columnName) throws SQLException {

		return this.wrappedResultSet.getTime(columnName);
	}

	public java.sql.Timestamp getTimestamp(String columnName)
			throws SQLException {

		return this.wrappedResultSet.getTimestamp(columnName);
	}

	public java.io.InputStream getAsciiStream(String columnName)
			throws SQLException {

		return this.wrappedResultSet.getAsciiStream(columnName);
	}

	public java.io.InputStream getUnicodeStream(String columnName)
			throws SQLException {

		return this.wrappedResultSet.getUnicodeStream(columnName);
	}

	public java.io.InputStream getBinaryStream(String columnName)
			throws SQLException {

		return this.wrappedResultSet.getBinaryStream(columnName);
	}

	/**
	 * These are the warnings the driver has chained on its own result set; warnings on the
	 * statement are kept separately by the statement.
	 */
	public java.sql.SQLWarning getWarnings() throws SQLException {

		return this.wrappedResultSet.getWarnings();
	}

	public void clearWarnings() throws SQLException {

		this.wrappedResultSet.clearWarnings();
	}

	public String getCursorName() throws SQLException {

		return this.wrappedResultSet.getCursorName();
	}

	/**
	 * The metadata object comes from the driver unwrapped and describes the same columns this
	 * wrapper reads.
	 */
	public java.sql.ResultSetMetaData getMetaData() throws SQLException {

		return this.wrappedResultSet.getMetaData();
	}

	/**
	 * Returns the driver's default Java mapping for the column's SQL type, with no conversion
	 * added here.
	 */
	public Object getObject(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getObject(columnIndex);
	}

	public Object getObject(String columnName) throws SQLException {

		return this.wrappedResultSet.getObject(columnName);
	}

	public int findColumn(String columnName) throws SQLException {

		return this.wrappedResultSet.findColumn(columnName);
	}

	public java.io.Reader getCharacterStream(int columnIndex)
			throws SQLException {

		return this.wrappedResultSet.getCharacterStream(columnIndex);
	}

	public java.io.Reader getCharacterStream(String columnName)
			throws SQLException {

		return this.wrappedResultSet.getCharacterStream(columnName);
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getBigDecimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnName) throws SQLException {

		return this.wrappedResultSet.getBigDecimal(columnName);
	}

	/**
	 * Position queries read the driver cursor; this wrapper keeps no position of its own, so a
	 * move made through getResultSet() shows here too.
	 */
	public boolean isBeforeFirst() throws SQLException {

		return this.wrappedResultSet.isBeforeFirst();
	}

	public boolean isAfterLast() throws SQLException {

		return this.wrappedResultSet.isAfterLast();
	}

	public boolean isFirst() throws SQLException {

		return this.wrappedResultSet.isFirst();
	}

	public boolean isLast() throws SQLException {

		return this.wrappedResultSet.isLast();
	}

	/**
	 * Scrolling moves need a scrollable result set; on TYPE_FORWARD_ONLY the driver throws
	 * SQLException, which reaches the caller unchanged.
	 */
	public void beforeFirst() throws SQLException {

		this.wrappedResultSet.beforeFirst();
	}

	public void afterLast() throws SQLException {

		this.wrappedResultSet.afterLast();
	}

	public boolean first() throws SQLException {

		return this.wrappedResultSet.first();
	}

	public boolean last() throws SQLException {

		return this.wrappedResultSet.last();
	}

	/**
	 * Row numbers are 1-based, and 0 means there is no current row, for example before the first
	 * or after the last row.
	 */
	public int getRow() throws SQLException {

		return this.wrappedResultSet.getRow();
	}

	/**
	 * absolute(1) moves to the first row and absolute(-1) to the last, because negative values
	 * count back from the end; relative moves by the given offset from the current row.
	 */
	public boolean absolute(int row) throws SQLException {

		return this.wrappedResultSet.absolute(row);
	}

	public boolean relative(int rows) throws SQLException {

		return this.wrappedResultSet.relative(rows);
	}

	public boolean previous() throws SQLException {

		return this.wrappedResultSet.previous();
	}

	/**
	 * Fetch direction and size are hints passed to the driver, which may ignore them; they do not
	 * change which rows are returned.
	 */
	public void setFetchDirection(int direction) throws SQLException {

		this.wrappedResultSet.setFetchDirection(direction);
	}

	public int getFetchDirection() throws SQLException {

		return this.wrappedResultSet.getFetchDirection();
	}

	public void setFetchSize(int rows) throws SQLException {

		this.wrappedResultSet.setFetchSize(rows);
	}

	public int getFetchSize() throws SQLException {

		return this.wrappedResultSet.getFetchSize();
	}

	public int getType() throws SQLException {

		return this.wrappedResultSet.getType();
	}

	public int getConcurrency() throws SQLException {

		return this.wrappedResultSet.getConcurrency();
	}

	/**
	 * Whether updated, inserted or deleted rows are detected depends on the driver and the result
	 * set type; this wrapper adds no tracking of its own.
	 */
	public boolean rowUpdated() throws SQLException {

		return this.wrappedResultSet.rowUpdated();
	}

	public boolean rowInserted() throws SQLException {

		return this.wrappedResultSet.rowInserted();
	}

	public boolean rowDeleted() throws SQLException {

		return this.wrappedResultSet.rowDeleted();
	}

	/**
	 * Update methods change only the current row, or the insert row after moveToInsertRow; nothing
	 * reaches the database until updateRow or insertRow, and the result set must be
	 * CONCUR_UPDATABLE.
	 */
	public void updateNull(int columnIndex) throws SQLException {

		this.wrappedResultSet.updateNull(columnIndex);
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {

		this.wrappedResultSet.updateBoolean(columnIndex, x);
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {

		this.wrappedResultSet.updateByte(columnIndex, x);
	}

	public void updateShort(int columnIndex, short x) throws SQLException {

		this.wrappedResultSet.updateShort(columnIndex, x);
	}

	public void updateInt(int columnIndex, int x) throws SQLException {

		this.wrappedResultSet.updateInt(columnIndex, x);
	}

	public void updateLong(int columnIndex, long x) throws SQLException {

		this.wrappedResultSet.updateLong(columnIndex, x);
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {

		this.wrappedResultSet.updateFloat(columnIndex, x);
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {

		this.wrappedResultSet.updateDouble(columnIndex, x);
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x)
			throws SQLException {

		this.wrappedResultSet.updateBigDecimal(columnIndex, x);
	}

	public void updateString(int columnIndex, String x) throws SQLException {

		this.wrappedResultSet.updateString(columnIndex, x);
	}

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {

		this.wrappedResultSet.updateBytes(columnIndex, x);
	}

	public void updateDate(int columnIndex, java.sql.Date x)
			throws SQLException {

		this.wrappedResultSet.updateDate(columnIndex, x);
	}

	public void updateTime(int columnIndex, java.sql.Time x)
			throws SQLException {

		this.wrappedResultSet.updateTime(columnIndex, x);
	}

	public void updateTimestamp(int columnIndex, java.sql.Timestamp x)
			throws SQLException {

		this.wrappedResultSet.updateTimestamp(columnIndex, x);
	}

	/**
	 * The length is the number of bytes or characters the driver reads from the stream; the stream
	 * itself is passed to the driver unchanged.
	 */
	public void updateAsciiStream(int columnIndex, java.io.InputStream x,
			int length) throws SQLException {

		this.wrappedResultSet.updateAsciiStream(columnIndex, x, length);
	}

	public void updateBinaryStream(int columnIndex, java.io.InputStream x,
			int length) throws SQLException {

		this.wrappedResultSet.updateBinaryStream(columnIndex, x, length);
	}

	public void updateCharacterStream(int columnIndex, java.io.Reader x,
			int length) throws SQLException {

		this.wrappedResultSet.updateCharacterStream(columnIndex, x, length);
	}

	public void updateObject(int columnIndex, Object x, int scale)
			throws SQLException {

		this.wrappedResultSet.updateObject(columnIndex, x, scale);
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {

		this.wrappedResultSet.updateObject(columnIndex, x);
	}

	public void updateNull(String columnName) throws SQLException {

		this.wrappedResultSet.updateNull(columnName);
	}

	public void updateBoolean(String columnName, boolean x) throws SQLException {

		this.wrappedResultSet.updateBoolean(columnName, x);
	}

	public void updateByte(String columnName, byte x) throws SQLException {

		this.wrappedResultSet.updateByte(columnName, x);
	}

	public void updateShort(String columnName, short x) throws SQLException {

		this.wrappedResultSet.updateShort(columnName, x);
	}

	public void updateInt(String columnName, int x) throws SQLException {

		this.wrappedResultSet.updateInt(columnName, x);
	}

	public void updateLong(String columnName, long x) throws SQLException {

		this.wrappedResultSet.updateLong(columnName, x);
	}

	public void updateFloat(String columnName, float x) throws SQLException {

		this.wrappedResultSet.updateFloat(columnName, x);
	}

	public void updateDouble(String columnName, double x) throws SQLException {

		this.wrappedResultSet.updateDouble(columnName, x);
	}

	public void updateBigDecimal(String columnName, BigDecimal x)
			throws SQLException {

		this.wrappedResultSet.updateBigDecimal(columnName, x);
	}

	public void updateString(String columnName, String x) throws SQLException {

		this.wrappedResultSet.updateString(columnName, x);
	}

	public void updateBytes(String columnName, byte[] x) throws SQLException {

		this.wrappedResultSet.updateBytes(columnName, x);
	}

	public void updateDate(String columnName, java.sql.Date x)
			throws SQLException {

		this.wrappedResultSet.updateDate(columnName, x);
	}

	public void updateTime(String columnName, java.sql.Time x)
			throws SQLException {

		this.wrappedResultSet.updateTime(columnName, x);
	}

	public void updateTimestamp(String columnName, java.sql.Timestamp x)
			throws SQLException {

		this.wrappedResultSet.updateTimestamp(columnName, x);
	}

	public void updateAsciiStream(String columnName, java.io.InputStream x,
			int length) throws SQLException {

		this.wrappedResultSet.updateAsciiStream(columnName, x, length);
	}

	public void updateBinaryStream(String columnName, java.io.InputStream x,
			int length) throws SQLException {

		this.wrappedResultSet.updateBinaryStream(columnName, x, length);
	}

	public void updateCharacterStream(String columnName, java.io.Reader reader,
			int length) throws SQLException {

		this.wrappedResultSet.updateCharacterStream(columnName, reader, length);
	}

	public void updateObject(String columnName, Object x, int scale)
			throws SQLException {

		this.wrappedResultSet.updateObject(columnName, x, scale);
	}

	public void updateObject(String columnName, Object x) throws SQLException {

		this.wrappedResultSet.updateObject(columnName, x);
	}

	/**
	 * insertRow writes the insert row built with moveToInsertRow and the update calls; updateRow
	 * writes changes to the current row, and cancelRowUpdates discards them if it is called before
	 * updateRow.
	 */
	public void insertRow() throws SQLException {

		this.wrappedResultSet.insertRow();
	}

	public void updateRow() throws SQLException {

		this.wrappedResultSet.updateRow();
	}

	public void deleteRow() throws SQLException {

		this.wrappedResultSet.deleteRow();
	}

	public void refreshRow() throws SQLException {

		this.wrappedResultSet.refreshRow();
	}

	public void cancelRowUpdates() throws SQLException {

		this.wrappedResultSet.cancelRowUpdates();
	}

	/**
	 * Moving to the insert row remembers the current row, and moveToCurrentRow returns to it.
	 */
	public void moveToInsertRow() throws SQLException {

		this.wrappedResultSet.moveToInsertRow();
	}

	public void moveToCurrentRow() throws SQLException {

		this.wrappedResultSet.moveToCurrentRow();
	}

	/**
	 * Returns the wrapper statement, not the driver's, so code that goes from a result set back to
	 * its statement stays within the wrappers.
	 */
	public java.sql.Statement getStatement() throws SQLException {

		return this.parentStatement;
	}

	/**
	 * The map tells the driver which Java class to build for each SQL user-defined type name.
	 */
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {

		return this.wrappedResultSet.getObject(i, map);
	}

	public Ref getRef(int i) throws SQLException {

		return this.wrappedResultSet.getRef(i);
	}

	/**
	 * Blob, Clob, Ref and Array objects come from the driver unwrapped.
	 */
	public Blob getBlob(int i) throws SQLException {

		return this.wrappedResultSet.getBlob(i);
	}

	public Clob getClob(int i) throws SQLException {

		return this.wrappedResultSet.getClob(i);
	}

	public Array getArray(int i) throws SQLException {

		return this.wrappedResultSet.getArray(i);
	}

	public Object getObject(String colName, Map<String, Class<?>> map)
			throws SQLException {

		return this.wrappedResultSet.getObject(colName, map);
	}

	public Ref getRef(String colName) throws SQLException {

		return this.wrappedResultSet.getRef(colName);
	}

	public Blob getBlob(String colName) throws SQLException {

		return this.wrappedResultSet.getBlob(colName);
	}

	public Clob getClob(String colName) throws SQLException {

		return this.wrappedResultSet.getClob(colName);
	}

	public Array getArray(String colName) throws SQLException {

		return this.wrappedResultSet.getArray(colName);
	}

	/**
	 * The Calendar supplies the time zone the driver uses to build the value when the database
	 * does not store one.
	 */
	public java.sql.Date getDate(int columnIndex, Calendar cal)
			throws SQLException {

		return this.wrappedResultSet.getDate(columnIndex, cal);
	}

	public java.sql.Date getDate(String columnName, Calendar cal)
			throws SQLException {

		return this.wrappedResultSet.getDate(columnName, cal);
	}

	public java.sql.Time getTime(int columnIndex, Calendar cal)
			throws SQLException {

		return this.wrappedResultSet.getTime(columnIndex, cal);
	}

	public java.sql.Time getTime(String columnName, Calendar cal)
			throws SQLException {

		return this.wrappedResultSet.getTime(columnName, cal);
	}

	public java.sql.Timestamp getTimestamp(int columnIndex, Calendar cal)
			throws SQLException {

		return this.wrappedResultSet.getTimestamp(columnIndex, cal);
	}

	public java.sql.Timestamp getTimestamp(String columnName, Calendar cal)
			throws SQLException {

		return this.wrappedResultSet.getTimestamp(columnName, cal);
	}

	/**
	 * The URL object is built by the driver; JDBC reports a malformed value as SQLException.
	 */
	public URL getURL(int columnIndex) throws SQLException {

		return this.wrappedResultSet.getURL(columnIndex);
	}

	public URL getURL(String columnName) throws SQLException {

		return this.wrappedResultSet.getURL(columnName);
	}

	/**
	 * Ref, Blob, Clob and Array updates follow the same rule as the other update methods: they are
	 * written only on updateRow or insertRow.
	 */
	public void updateRef(int columnIndex, Ref x) throws SQLException {

		this.wrappedResultSet.updateRef(columnIndex, x);
	}

	public void updateRef(String columnName, Ref x) throws SQLException {

		this.wrappedResultSet.updateRef(columnName, x);
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {

		this.wrappedResultSet.updateBlob(columnIndex, x);
	}

	public void updateBlob(String columnName, Blob x) throws SQLException {

		this.wrappedResultSet.updateBlob(columnName, x);
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {

		this.wrappedResultSet.updateClob(columnIndex, x);
	}

	public void updateClob(String columnName, Clob x) throws SQLException {

		this.wrappedResultSet.updateClob(columnName, x);
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {

		this.wrappedResultSet.updateArray(columnIndex, x);
	}

	public void updateArray(String columnName, Array x) throws SQLException {

		this.wrappedResultSet.updateArray(columnName, x);
	}

	/**
	 * Exposes the driver result set; calls on it bypass the wrapper, so closing it directly leaves
	 * this wrapper registered with its statement.
	 */
	public ResultSet getResultSet() {

		return this.wrappedResultSet;
	}

}
