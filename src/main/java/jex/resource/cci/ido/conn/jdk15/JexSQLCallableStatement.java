/*
 * Wraps a driver CallableStatement so stored-procedure calls pass through the same wrapper layer
 * as plain prepared statements. The constructor hands the driver statement and its owning
 * JexSQLConnection to JexSQLPreparedStatement. Every CallableStatement method here gets that
 * statement back through getWarppedPerStatement and forwards its arguments and result unchanged.
 * Nothing is checked or converted in this class, so every error comes straight from the driver.
 */
package jex.resource.cci.ido.conn.jdk15;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.Ref;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

public class JexSQLCallableStatement extends JexSQLPreparedStatement implements CallableStatement{
	
	/**
	 * JexSQLConnection's prepareCall overloads create these from the driver's own prepareCall
	 * result.
	 */
	public JexSQLCallableStatement(JexSQLConnection conn, CallableStatement state) {
		super(conn,state);
	}
	
	@Override
	protected CallableStatement getWarppedPerStatement(){
		return (CallableStatement)super.getWarppedPerStatement();
	}
	
	/**
	 * OUT parameters must be registered before the statement executes. Indexes are 1-based, and
	 * sqlType is a java.sql.Types constant.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException {
		getWarppedPerStatement().registerOutParameter(parameterIndex,sqlType);
		
	}

	/**
	 * scale gives the number of digits right of the decimal point, which matters for NUMERIC and
	 * DECIMAL OUT parameters.
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException {
		getWarppedPerStatement().registerOutParameter(parameterIndex,sqlType,scale);
		
	}

	/**
	 * Refers only to the most recent getter call, so call it right after the read whose null-ness
	 * it should report.
	 */
	public boolean wasNull() throws SQLException {
		return getWarppedPerStatement().wasNull();
	}

	public String getString(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getString(parameterIndex);
	}

	/**
	 * Returns false for SQL NULL; only wasNull can tell that case apart from a stored false.
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getBoolean(parameterIndex);
	}

	public byte getByte(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getByte(parameterIndex);
	}

	public short getShort(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getShort(parameterIndex);
	}

	/**
	 * Numeric primitive getters return 0 for SQL NULL, so wasNull is the only way to tell a stored
	 * zero from a null.
	 */
	public int getInt(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getInt(parameterIndex);
	}

	public long getLong(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getLong(parameterIndex);
	}

	public float getFloat(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getFloat(parameterIndex);
	}

	public double getDouble(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getDouble(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException {
		return getWarppedPerStatement().getBigDecimal(parameterIndex);
	}

	public byte[] getBytes(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getBytes(parameterIndex);
	}

	public Date getDate(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getDate(parameterIndex);
	}

	public Time getTime(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getTime(parameterIndex);
	}

	public Timestamp getTimestamp(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getTimestamp(parameterIndex);
	}

	/**
	 * The Java type of the result follows the driver's default mapping for the SQL type registered
	 * for this parameter.
	 */
	public Object getObject(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getObject(parameterIndex);
	}

	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getBigDecimal(parameterIndex);
	}

	/**
	 * map overrides that default mapping for user-defined SQL types, keyed by SQL type name.
	 */
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
		return getWarppedPerStatement().getObject(i, map);
	}

	/**
	 * Ref, Blob, Clob and Array results are the driver's own objects and come back without any
	 * wrapping.
	 */
	public Ref getRef(int i) throws SQLException {
		return getWarppedPerStatement().getRef(i);
	}

	public Blob getBlob(int i) throws SQLException {
		return getWarppedPerStatement().getBlob(i);
	}

	public Clob getClob(int i) throws SQLException {
		return getWarppedPerStatement().getClob(i);
	}

	public Array getArray(int i) throws SQLException {
		return getWarppedPerStatement().getArray(i);
	}

	/**
	 * The Calendar supplies the time zone used to build the value when the database stores none.
	 * The same rule holds for the getTime and getTimestamp overloads that take a Calendar.
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException {
		return getWarppedPerStatement().getDate(parameterIndex, cal);
	}

	public Time getTime(int parameterIndex, Calendar cal) throws SQLException {
		return getWarppedPerStatement().getTime(parameterIndex, cal);
	}

	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException {
		return getWarppedPerStatement().getTimestamp(parameterIndex, cal);
	}

	/**
	 * typeName is the fully qualified SQL type name, which user-defined and REF OUT parameters
	 * need.
	 */
	public void registerOutParameter(int paramIndex, int sqlType, String typeName) throws SQLException {
		getWarppedPerStatement().registerOutParameter(paramIndex, sqlType, typeName);
		
	}

	/**
	 * The name-based overloads address a parameter by its declared name instead of its 1-based
	 * index.
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException {
		getWarppedPerStatement().registerOutParameter(parameterName, sqlType);
	}

	/**
	 * Name-based scale variant, again meant for NUMERIC and DECIMAL OUT parameters.
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException {
		getWarppedPerStatement().registerOutParameter(parameterName, sqlType, scale);
	}

	/**
	 * type is the SQL type name for user-defined and REF parameters.
	 */
	public void registerOutParameter(String parameterName, int sqlType, String type) throws SQLException {
		getWarppedPerStatement().registerOutParameter(parameterName, sqlType, type);
		
	}

	/**
	 * Reads a DATALINK OUT parameter as a java.net.URL.
	 */
	public URL getURL(int parameterIndex) throws SQLException {
		return getWarppedPerStatement().getURL(parameterIndex);
	}

	/**
	 * The name-based setters bind IN values before execution, passing each argument through
	 * exactly as given.
	 */
	public void setURL(String parameterName, URL val) throws SQLException {
		getWarppedPerStatement().setURL(parameterName, val);
		
	}

	/**
	 * sqlType must be given even for a null, so that the driver knows the parameter's type.
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException {
		getWarppedPerStatement().setNull(parameterName, sqlType);
		
	}

	public void setBoolean(String parameterName, boolean x) throws SQLException {
		getWarppedPerStatement().setBoolean(parameterName, x);
		
	}

	public void setByte(String parameterName, byte x) throws SQLException {
		getWarppedPerStatement().setByte(parameterName, x);
		
	}

	public void setShort(String parameterName, short x) throws SQLException {
		getWarppedPerStatement().setShort(parameterName, x);
	}

	/**
	 * Name-based setters may be called in any order before execution; a later call for the same
	 * name replaces the earlier value.
	 */
	public void setInt(String parameterName, int x) throws SQLException {
		getWarppedPerStatement().setInt(parameterName, x);
	}

	public void setLong(String parameterName, long x) throws SQLException {
		getWarppedPerStatement().setLong(parameterName, x);
		
	}

	public void setFloat(String parameterName, float x) throws SQLException {
		getWarppedPerStatement().setFloat(parameterName, x);
	}

	public void setDouble(String parameterName, double x) throws SQLException {
		getWarppedPerStatement().setDouble(parameterName, x);
	}

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException {
		getWarppedPerStatement().setBigDecimal(parameterName, x);
	}

	public void setString(String parameterName, String x) throws SQLException {
		getWarppedPerStatement().setString(parameterName, x);
	}

	public void setBytes(String parameterName, byte[] x) throws SQLException {
		getWarppedPerStatement().setBytes(parameterName, x);
	}

	public void setDate(String parameterName, Date x) throws SQLException {
		getWarppedPerStatement().setDate(parameterName, x);
	}

	public void setTime(String parameterName, Time x) throws SQLException {
		getWarppedPerStatement().setTime(parameterName, x);
	}

	public void setTimestamp(String parameterName, Timestamp x) throws SQLException {
		getWarppedPerStatement().setTimestamp(parameterName, x);
	}

	/**
	 * length is the number of bytes the driver reads from the stream; for setCharacterStream below
	 * it counts characters instead.
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException {
		getWarppedPerStatement().setAsciiStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException {
		getWarppedPerStatement().setBinaryStream(parameterName, x, length);
		
	}

	/**
	 * scale applies to DECIMAL and NUMERIC targets; the driver converts x to targetSqlType before
	 * sending it.
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException {
		getWarppedPerStatement().setObject(parameterName, x, targetSqlType, scale);
		
	}

	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException {
		getWarppedPerStatement().setObject(parameterName, x, targetSqlType);
		
	}

	/**
	 * With no target type given, the driver picks the SQL type from the Java class of x.
	 */
	public void setObject(String parameterName, Object x) throws SQLException {
		getWarppedPerStatement().setObject(parameterName, x);
		
	}

	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException {
		getWarppedPerStatement().setCharacterStream(parameterName, reader, length);
		
	}

	/**
	 * cal supplies the time zone the driver uses when it converts the value.
	 */
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException {
		getWarppedPerStatement().setDate(parameterName, x, cal);
	}

	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException {
		getWarppedPerStatement().setTime(parameterName, x, cal);
		
	}

	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException {
		getWarppedPerStatement().setTimestamp(parameterName, x, cal);
		
	}

	/**
	 * typeName names the SQL type when a user-defined or REF parameter is set to null.
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException {
		getWarppedPerStatement().setNull(parameterName, sqlType, typeName);
		
	}

	/**
	 * The name-based getters read OUT values after execution and follow the same SQL NULL rules as
	 * the index-based getters.
	 */
	public String getString(String parameterName) throws SQLException {
		return getWarppedPerStatement().getString(parameterName);
	}

	public boolean getBoolean(String parameterName) throws SQLException {
		return getWarppedPerStatement().getBoolean(parameterName);
	}

	public byte getByte(String parameterName) throws SQLException {
		return getWarppedPerStatement().getByte(parameterName);
	}

	public short getShort(String parameterName) throws SQLException {
		return getWarppedPerStatement().getShort(parameterName);
	}

	/**
	 * Returns 0 for SQL NULL, as getInt(int) does.
	 */
	public int getInt(String parameterName) throws SQLException {
		return getWarppedPerStatement().getInt(parameterName);
	}

	public long getLong(String parameterName) throws SQLException {
		return getWarppedPerStatement().getLong(parameterName);
	}

	public float getFloat(String parameterName) throws SQLException {
		return getWarppedPerStatement().getFloat(parameterName);
	}

	public double getDouble(String parameterName) throws SQLException {
		return getWarppedPerStatement().getDouble(parameterName);
	}

	public byte[] getBytes(String parameterName) throws SQLException {
		return getWarppedPerStatement().getBytes(parameterName);
	}

	public Date getDate(String parameterName) throws SQLException {
		return getWarppedPerStatement().getDate(parameterName);
	}

	public Time getTime(String parameterName) throws SQLException {
		return getWarppedPerStatement().getTime(parameterName);
	}

	public Timestamp getTimestamp(String parameterName) throws SQLException {
		return getWarppedPerStatement().getTimestamp(parameterName);
	}

	public Object getObject(String parameterName) throws SQLException {
		return getWarppedPerStatement().getObject(parameterName);
	}

	public BigDecimal getBigDecimal(String parameterName) throws SQLException {
		return getWarppedPerStatement().getBigDecimal(parameterName);
	}

	/**
	 * map overrides the type mapping in the same way as getObject(int, Map).
	 */
	public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException {
		return getWarppedPerStatement().getObject(parameterName, map);
	}

	public Ref getRef(String parameterName) throws SQLException {
		return getWarppedPerStatement().getRef(parameterName);
	}

	public Blob getBlob(String parameterName) throws SQLException {
		return getWarppedPerStatement().getBlob(parameterName);
	}

	public Clob getClob(String parameterName) throws SQLException {
		return getWarppedPerStatement().getClob(parameterName);
	}

	public Array getArray(String parameterName) throws SQLException {
		return getWarppedPerStatement().getArray(parameterName);
	}

	/**
	 * The name-based Calendar variants read with the given time zone, like their index-based
	 * counterparts.
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException {
		return getWarppedPerStatement().getDate(parameterName, cal);
	}

	public Time getTime(String parameterName, Calendar cal) throws SQLException {
		return getWarppedPerStatement().getTime(parameterName, cal);
	}

	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException {
		return getWarppedPerStatement().getTimestamp(parameterName, cal);
	}

	public URL getURL(String parameterName) throws SQLException {
		return getWarppedPerStatement().getURL(parameterName);
	}
}
