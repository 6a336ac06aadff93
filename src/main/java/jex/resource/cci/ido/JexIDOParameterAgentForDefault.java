/*
 * Binds Java values to JDBC statement parameters and turns fetched column values back into Java
 * values, choosing the conversion by each item's IDO data type. setValue switches on that type;
 * BLOB and CLOB inputs go through toInputStream and then the setBLOBData/setCLOBData pair. Reads
 * go through changeDBValue, which turns SQL dates into millisecond strings, CLOBs into text and
 * BLOBs into temp files. The optional charset set at construction is shared state: when present,
 * CLOB reads decode the ASCII stream with it and String inputs are encoded with it, otherwise the
 * character stream and the platform default charset are used. encrypt and decrypt delegate to the
 * SEED helpers of one crypto utility instance.
 */
package jex.resource.cci.ido;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import jex.JexContext;
import jex.data.ido.JexDynamicIDOData;
import jex.data.item.JexIDODataItem;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexCryptoUtil;

/**
 * <pre>
 * Default Parameter Agent of IDO
 * </pre>
 */
@Deprecated
public class JexIDOParameterAgentForDefault extends JexIDOParameterAgent {

	/**
	 * Crypto helper fetched when the agent is created; getJexCryptoUtil hands it to every encrypt
	 * and decrypt helper below.
	 */
	private JexCryptoUtil _cryptoUtil = JexCryptoUtil.getInstance();
	
	/**
	 * Database charset name; stays null when the constructor gets a blank name, which sends
	 * getClob and toInputStream down their charset-free paths.
	 */
	private String _strDBCharSet = null;

	public JexIDOParameterAgentForDefault() {
		// Passing null leaves the charset unset.
		this(null);
	}
	
	public JexIDOParameterAgentForDefault(String charSet) {
		if(!StringUtil.isBlank(charSet)) {
			try {
				// validates the charset name
				"".getBytes(charSet);
				_strDBCharSet = charSet;
				
			} catch (UnsupportedEncodingException e) {
				// An unknown charset name fails here, at construction, wrapped as a runtime
				// exception, instead of on the first CLOB read or String bind.
				throw JexExceptionManager.toJexRuntimeException(e);
			}			
		}
	}

	public String getCharSet() {
		return _strDBCharSet;
	}
	
	/**
	 * Chooses the CLOB decoding path from the charset: with one, the ASCII byte stream is decoded
	 * with it; without one, the driver's character stream is read directly.
	 */
	protected String getClob(JexIDODataItem item, Clob clob) throws SQLException {
		if(this.getCharSet() != null) {
			return getClobStream(item, clob);
		}
		
		return getClobReader(item, clob);		
	}
	
	/**
	 * Reads the whole ASCII stream as raw bytes (loadStream with -1) and decodes them with the
	 * configured charset; getClob calls it only when a charset is set.
	 */
	protected String getClobStream(JexIDODataItem item, Clob clob) throws SQLException {
		if(JexUtil.isNull(clob)) return null;
		
		InputStream input = null;
		try {
			input = clob.getAsciiStream();
			if(JexUtil.isNull(input)) return null;
			
			return new String(JexUtil.loadStream(input, -1), this.getCharSet());
			
		} catch(IOException e) {
			// The IOException becomes an SQLException whose message names the item id.
			throw new SQLException(new StringBuilder("Stream load faild! [")
										.append(item.getId())
										.append("]")
										.toString());
			
		} finally {
			if(!JexUtil.isNull(input)) {
				try { input.close(); } catch(Exception e1) {}
			}
		}		
	}
	
	/**
	 * Copies the character stream in 1024-char chunks, appending only the count each read returns;
	 * a 2500-char CLOB is appended as 1024, 1024 and 452 characters.
	 */
	protected String getClobReader(JexIDODataItem item, Clob clob) throws SQLException {
		if(JexUtil.isNull(clob)) return null;
		
		Reader input = null;
		try {
			input = clob.getCharacterStream();
			if(JexUtil.isNull(input)) return null;
			
			char[] buff = new char[1024];
			
			StringBuilder sbResult = new StringBuilder();
			
			int nIndex = -1;
			
			while((nIndex = input.read(buff)) != -1) {
				sbResult.append(buff, 0, nIndex);
			}	
			
			return sbResult.toString();
			
		} catch(IOException e) {
			throw new SQLException(new StringBuilder("Stream load faild! [")
										.append(item.getId())
										.append("]")
										.toString());
			
		} finally {
			if(!JexUtil.isNull(input)) {
				try { input.close(); } catch(Exception e1) {}
			}
		}
	}
	
	
	/**
	 * Writes the BLOB's bytes to a temp file through makeBlobData; the input stream is closed in
	 * finally whether the copy succeeds or throws.
	 */
	protected File getBlob(JexIDODataItem item, Blob blob) throws SQLException {
		if(blob == null) return null;
		
		InputStream input = null;
		
		try {
			input = blob.getBinaryStream();
			
			if(JexUtil.isNull(input)) return null;
			
			return makeBlobData(item, input);
				
		} finally {
			if(!JexUtil.isNull(input)) {
				try { input.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Creates a temp directory with the prefix "id_" plus the item id, copies the stream into a
	 * file named after the item id inside it, and returns that file; write failures come back as
	 * SQLException carrying the IOException as cause.
	 */
	protected File makeBlobData(JexIDODataItem item, InputStream input) throws SQLException {
		if(input == null) return null;
		
		FileOutputStream output = null;
		
		File result = null;
		File tempDir = null;
		
		try {	
			tempDir = FileUtil.createTempDirectory(new StringBuilder("id_").append(item.getId()).toString(), "result", null);
			
			// getJexContext(false) may return null, and the context may have no resource manager;
			// registration of the directory is skipped in either case.
			if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) {
				JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
			}
			
			result = new File(tempDir, item.getId());
			
			output = new FileOutputStream(result);
			
			JexUtil.copyStream(input, output, -1);
			
			output.flush();
			
			if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) {
				JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
			}
			
			return result;
			
		} catch(IOException e) {
			SQLException se = new SQLException("BLOB Stream load faild!");
			se.initCause(e);
			throw se;
			
		} finally {
			if(!JexUtil.isNull(output)) {
				try { output.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Same directory and file layout as the stream variant, but writes the whole array in one
	 * call.
	 */
	protected File makeBlobData(JexIDODataItem item, byte[] input) throws SQLException {
		if(input == null) return null;
		
		FileOutputStream output = null;
		
		File result = null;
		File tempDir = null;
		
		try {	
			tempDir = FileUtil.createTempDirectory(new StringBuilder("id_").append(item.getId()).toString(), "result", null);
			
			if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) {
				JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
			}
			
			result = new File(tempDir, item.getId());
			
			output = new FileOutputStream(result);
			
			output.write(input);
			
			output.flush();
			
			return result;
			
		} catch(IOException e) {
			SQLException se = new SQLException("BLOB Stream load faild!");
			se.initCause(e);
			throw se;
			
		} finally {
			if(!JexUtil.isNull(output)) {
				try { output.close(); } catch(Exception e) {}
			}
		}
	}
	
	/**
	 * Turns a bind value into a stream: an InputStream is returned as is, a byte array or String
	 * is wrapped in memory, and a File is opened. A null value, or a File that is not an existing
	 * regular file, gives null, which the LOB setters bind as SQL NULL; any other type throws an
	 * SQLException naming its class and value.
	 */
	protected InputStream toInputStream(Object obj) throws SQLException {
		if(obj == null) return null;
		
		if(obj instanceof InputStream) {
			return (InputStream)obj;
			
		} else if(obj instanceof byte[]) {
			return new ByteArrayInputStream((byte[])obj);
			
		} else if(obj instanceof String) {
			// Strings are encoded with the configured charset when one is set, else with the
			// platform default.
			if(this.getCharSet() != null) {
				try {
					return new ByteArrayInputStream(obj.toString().getBytes(this.getCharSet()));					
					
				} catch (UnsupportedEncodingException e) {
					throw JexExceptionManager.toJexRuntimeException(e);
				}
			}
			
			return new ByteArrayInputStream(obj.toString().getBytes());
			
		} else if(obj instanceof File) {
			File file = (File)obj;
			
			try {
				if(!file.isFile() || !file.exists()) return null;
				
				FileInputStream in = new FileInputStream((File)obj);
				
				// The open file stream is registered with the context's resource manager because
				// it is handed to the statement and this class never closes it.
				if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) {
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(in);
				}
				
				return in;
				
			} catch(IOException ie) {
				SQLException se = new SQLException(new StringBuilder("Stream load faild![")
																		.append(file.getAbsolutePath())
																		.append("]")
																		.toString());
				
				se.initCause(ie);
				throw se;
			}
			
		} else {
			throw new SQLException(new StringBuilder("undefaild type ::")
											.append(obj.getClass())
											.append("::")
											.append(obj).toString());
			
		}
	}
	
	/**
	 * Passes in.available() as the length; for the in-memory streams from byte arrays and Strings
	 * that is the full size, so a 3-byte array binds with length 3.
	 */
	public void setBLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				state.setBinaryStream(index ,in, in.available());
				
			} catch(IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
			
		} else {
			// Null or missing input is bound as a typed BLOB null.
			state.setNull(index, Types.BLOB);
		}
	}
	
	public void setBLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				cstate.setBinaryStream(index ,in, in.available());
				
			} catch(IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
			
		} else {
			cstate.setNull(index, Types.BLOB);
		}
	}
	
	
	/**
	 * Binds through setAsciiStream, so the CLOB receives exactly the bytes toInputStream produced,
	 * for a String encoded with the configured charset or the platform default.
	 */
	public void setCLOBData(JexIDODataItem item, PreparedStatement state, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				state.setAsciiStream(index ,in, in.available());
				
			} catch(IOException e) {
				throw new SQLException("CLOB Stream load faild!");
			}
			
		} else {
			state.setNull(index, Types.CLOB);
		}
	}
	
	public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int index, Object obj) throws SQLException {
		InputStream in = toInputStream(obj);
		
		if(in != null) {
			try {
				cstate.setAsciiStream(index ,in, in.available());
				
			} catch(IOException e) {
				throw new SQLException("CLOB Stream load faild!");
			}
			
		} else {
			cstate.setNull(index, Types.CLOB);
		}
	}
	
	protected JexCryptoUtil getJexCryptoUtil() {
		return this._cryptoUtil;
	}
	
	/**
	 * Input goes through toBytes first; unlike the DES and DESede variants, exceptions from the
	 * crypto utility are not rewrapped.
	 */
	protected String encryptForSeed(Object data) throws SQLException {
		return this.getJexCryptoUtil().encryptSEEDString(toBytes(data));
	}
	
	/**
	 * A String is handed to the string-form decryption, any other value is cast to byte[]; the
	 * decrypted bytes become a String in the platform default charset.
	 */
	protected String decryptForSeed(Object data) throws SQLException {
		if(data instanceof String) {
			return new String(this.getJexCryptoUtil().decryptSEEDString((String)data));
		} else {
			return new String(this.getJexCryptoUtil().decryptSEED((byte[])data));
		}
	}
		
	/**
	 * Any Throwable from conversion or encryption is rethrown as an SQLException with it as cause.
	 */
	protected String encryptForDESede(Object data) throws SQLException {
		try {
			return this.getJexCryptoUtil().encryptDESedeString(toBytes(data));
			
		} catch(Throwable t) {
			SQLException se = new SQLException();
			se.initCause(t);
			throw se;
		}
	}
	
	protected String decryptForDESede(Object data) throws SQLException {
		try {
			if(data instanceof String) {
				return new String(this.getJexCryptoUtil().decryptDESedeString((String)data));
			} else {
				return new String(this.getJexCryptoUtil().decryptDESede((byte[])data));
			}
			
		} catch(Throwable t) {
			SQLException se = new SQLException();
			se.initCause(t);
			throw se;
		}
	}
	
	protected String encryptForDES(Object data) throws SQLException {
		try {
			return this.getJexCryptoUtil().encryptDESString(toBytes(data));
			
		} catch(Throwable t) {
			SQLException se = new SQLException();
			se.initCause(t);
			throw se;
		}
	}
	
	protected String decryptForDES(Object data) throws SQLException {
		try {
			if(data instanceof String) {
				return new String(this.getJexCryptoUtil().decryptDESString((String)data));
			} else {
				return new String(this.getJexCryptoUtil().decryptDES((byte[])data));
			}
			
		} catch(Throwable t) {
			SQLException se = new SQLException();
			se.initCause(t);
			throw se;
		}
	}
	
	/**
	 * An InputStream is read to its end, a byte array is returned as is, and anything else becomes
	 * the bytes of its toString in the platform default charset.
	 */
	protected byte[] toBytes(Object obj) throws SQLException {
		try {
			if(obj instanceof InputStream) {
				return JexUtil.loadStream((InputStream)obj, -1);
				
			} else if(obj instanceof byte[]) {
				return (byte[])obj;
				
			} else {
				return obj.toString().getBytes();
			}
			
		} catch (IOException e) {
			SQLException se = new SQLException();
			se.initCause(e);
			throw se;
		}		
	}
	
	
	/**
	 * Returns the next free parameter index: most types use one slot and return index + 1, while
	 * DYNAMIC uses one slot per parameter, so index 3 with two dynamic parameters binds 3 and 4
	 * and returns 5.
	 */
	@Override
	public int setValue(PreparedStatement state, int index, JexIDODataItem item, Object data)
			throws SQLException {
		
		Object obj = data;
		
		switch (item.getIDODataType()) {
		
		case INT :
		case INTEGER :
			state.setInt(index,  JexUtil.toInt(obj));
			break;
		
		case FLOAT :
			state.setFloat(index,  JexUtil.toFloat(obj));
			break;
			
		case DOUBLE :
			state.setDouble(index,  JexUtil.toDouble(obj));
			break;
			
		case LONG :
			state.setLong(index,  JexUtil.toLong(obj));
			break;
		
		case CHAR :
			if(obj == null) {
				state.setNull(index, Types.CHAR);
				
			} else {
				// CHAR values pass through the inherited charToString with the item before
				// binding.
				state.setString(index,  charToString(item, String.valueOf(obj)));
			}
			break;
			
		case STRING :
		case VARCHAR: 
			if(obj == null) {
				state.setNull(index, Types.VARCHAR);
				
			} else {
				state.setString(index,  String.valueOf(obj));
			}
			break;
			
		case DATE :
			if(obj instanceof String) {
				String strObj = (String)obj;
				// 13 characters: epoch milliseconds
				if(strObj.length() == 13) {
					state.setDate(index, new Date(JexUtil.toLong(obj)));
				} else {
					state.setDate(index, new Date(DateTime.getInstance().getCalendar(String.valueOf(obj)).getTimeInMillis()));
				}
				
			} else if(obj instanceof java.util.Date) {
				state.setDate(index, new Date(((java.util.Date)obj).getTime()));
			} else if(obj == null) {
				state.setNull(index, Types.DATE);
			} else {
				state.setObject(index, obj, Types.DATE);
			}
			break;
			
		case BLOB :
			// Dispatches to the CallableStatement overload when possible, so a subclass overriding
			// either overload gets its own version called.
			if(state instanceof CallableStatement) {
				setBLOBData(item, (CallableStatement)state, index, obj);
			} else {
				setBLOBData(item, state, index, obj);
			}
			break;
			
		case CLOB :
			if(state instanceof CallableStatement) {
				setCLOBData(item, (CallableStatement)state, index, obj);
			} else {
				setCLOBData(item, state, index, obj);
			}
			break;
		
		case BOOLEAN :			
			state.setBoolean(index, JexUtil.toBoolean(obj));
			break;
		
		case DYNAMIC :
			// A null dynamic value binds nothing and returns the index unchanged, since it used no
			// slot.
			if(obj == null) return index;
			// binds every dynamic parameter and returns the next free index
			JexDynamicIDOData dynamic = (JexDynamicIDOData)obj;
			for(int i = 0; i < dynamic.size(); i++) {
				state.setString(index++, String.valueOf(dynamic.getParameter(i)));
			}
			return index;
					
		// The data type's getJavaType value is the SQL type code for setNull and setObject.
		default :
			if(obj == null) {
				state.setNull(index,  item.getIDODataType().getJavaType());
				
			} else {
				state.setObject(index,  obj, item.getIDODataType().getJavaType());
			}
		}
		
		return ++index;
	}
	
	
	@Override
	public int setValue(CallableStatement state, int index, JexIDODataItem item, Object data)
			throws SQLException {
		
		// The cast always holds because CallableStatement extends PreparedStatement, so callable
		// binding shares one switch.
		return setValue((PreparedStatement)state, index, item, data);
	}

	@Override
	public Object getValue(JexIDODataItem item, ResultSet result, String id)
			throws SQLException {
		
		return changeDBValue(item, result.getObject(id));
	}
	
	@Override
	public Object getValue(JexIDODataItem item, CallableStatement state, int index)
			throws SQLException {
		
		return changeDBValue(item, state.getObject(index));
	}
	
	/**
	 * A java.sql.Date becomes its milliseconds as a String, a CLOB becomes text, a BLOB becomes a
	 * temp File, and anything else becomes its toString; an Integer 42 is returned as "42". A
	 * Timestamp is not a java.sql.Date and so takes the toString branch.
	 */
	protected Object changeDBValue(JexIDODataItem item, Object obj) throws SQLException {
		if(obj == null) return null;
		
		if(obj instanceof Date) {
			Date dateResult = (Date)obj;
			return String.valueOf(dateResult.getTime());
			
		} else if(obj instanceof Clob) {
			return getClob(item, (Clob)obj);
			
		} else if(obj instanceof Blob) {
			return getBlob(item, (Blob)obj);
		}
		
		return obj.toString();
	}

	@Override
	public Object encrypt(JexIDODataItem item, Object data) throws SQLException {
		// Always uses SEED, whatever the item.
		return encryptForSeed(data);
	}

	@Override
	public Object decrypt(JexIDODataItem item, Object data) throws SQLException {
		return decryptForSeed(data);
	}
	
}
