/*
 * Binds IDO data items to JDBC statement parameters according to each item's IDO data type, and
 * converts column values read back from the database. setValue picks a JDBC setter for the type.
 * For CLOB and BLOB values it calls the setCLOBData/setBLOBData overloads, which turn the input
 * into a stream through toInputStream. On the read side, getValue hands the raw object to
 * changeDBValue. That method turns java.sql.Date values into millisecond strings and CLOBs into
 * strings, and writes BLOBs to temp files. The optional charset is fixed at construction and
 * shared by CLOB reading, string-to-stream encoding and subclasses. encrypt and decrypt delegate
 * to the crypt manager using the item's encrypt id.
 */
package jex.resource.cci.ido.param;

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
import jex.data.crypt.JexDataCryptManager;
import jex.data.ido.JexDynamicIDOData;
import jex.data.item.JexIDODataItem;
import jex.resource.cci.ido.JexIDOParameterAgent;
import jex.sys.excepiton.JexExceptionManager;
import jex.util.DateTime;
import jex.util.FileUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * 기본적인 JexIDOParameterAgent 구현체
 *  데이타 타입에 따라  기본적 Parameter가 어떤 함수에 매핑되어 어떤 데이타가 매핑되는 지를 정의하여 사용하므로써,
 *  사용자가 Parameter 문자열을 생성하지 않고, 다양한 데이타 타입을 쉽게 사용할 수 있도록 도움을 줍니다.
 *  예를들어 Date, Blob, Clob, 등과 같은 특정 경우에 따른 처리를 단순화시킵니다.
 *  Character set을 지정하는 것으로 Character set 처리를 하도록 지원합니다.
 * 구현제 설명 :
 * 	Date 값은 DB날자 타입을 사용합니다. 즉, 응답값은  String 형식의 Timestamp 값을 가집니다.
 *   CLOB 값은 스트림 처리를 위해 InputStream 을 이용합니다.
 *      설정값을 전달하는 경우 String, File, InputStream, byte[] 등을 처리 가능합니다.
 *      DB 값을 전달하는 경우 String 형식의 값으로 전달합니다.
 *   BLOB 값은 스트림처리를 위해 File 값을 이용합니다.
 *      설정값을 전달하는 경우 String, File, InputStream, byte[] 등을 처리 가능합니다.
 *      DB 값을 전달하는 경우 File 형식의 값으로 전달합니다. 이때 수신된 모든 값은 시스템 내부의 임시 저장 디렉토리로 임시 생성되어
 *      리소스 관리자에 등록됩니다.
 *      임시 디렉토리 이름은 항상 id_[IDID] 형태로 조한 하므로, 함부로 삭제하거나 파일을 이동시키는 등행위로 사용하지 않도록 해야 합니다.
 * 
 * </pre>
 */
public class JexDefaultIDOParameterAgent extends JexIDOParameterAgent {
	/**
	 * Null means no charset is configured. It is set only after the constructor has checked that
	 * the JVM supports the name.
	 */
	private String _strDBCharSet = null;

	public JexDefaultIDOParameterAgent() {
		// Delegating with null leaves the agent without a charset, so CLOBs are read through a
		// character reader and strings are encoded with the platform default.
		this(null);
	}

	public JexDefaultIDOParameterAgent(String charSet) {
		if (!StringUtil.isBlank(charSet)) {
			try {
				// 지원되지 않는 Character set 인지 확인
				"".getBytes(charSet);
				// Reached only when getBytes succeeded. A blank name leaves the field null, and an
				// unsupported name is rethrown as a runtime exception.
				_strDBCharSet = charSet;
			} catch (UnsupportedEncodingException e) {
				throw JexExceptionManager.toJexRuntimeException(e);
			}
		}
	}

	public String getCharSet() {
		return _strDBCharSet;
	}

	protected String getClob(JexIDODataItem item, Clob clob)
			throws SQLException {
		// With a charset, the CLOB's ASCII byte stream is decoded with that charset. Without one,
		// the driver's character stream is read as is.
		if (getCharSet() != null) {
			return getClobStream(item, clob);
		}
		return getClobReader(item, clob);
	}

	protected String getClobStream(JexIDODataItem item, Clob clob)
			throws SQLException {
		if (JexUtil.isNull(clob)) {
			return null;
		}

		InputStream input = null;
		try {
			input = clob.getAsciiStream();
			if (JexUtil.isNull(input)) {
				return null;
			}
			// Loads the ASCII stream's bytes and decodes them with the configured charset, so the
			// result depends on the charset matching the stored bytes.
			return new String(JexUtil.loadStream(input, -1), getCharSet());
		} catch (IOException e) {
			throw new SQLException(new StringBuilder(
					"Stream load faild! [").append(item.getId()).append(
					"]").toString());
		} finally {
			// Close failures are swallowed so that the returned string or the SQLException already
			// thrown is what the caller sees.
			if (!JexUtil.isNull(input)) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	protected String getClobReader(JexIDODataItem item, Clob clob)
			throws SQLException {
		if (JexUtil.isNull(clob)) {
			return null;
		}

		Reader input = null;
		try {
			input = clob.getCharacterStream();
			if (JexUtil.isNull(input)) {
				return null;
			}

			// Reads in 1024-char chunks and appends only the count actually read. For example, a
			// 2500-char CLOB takes reads of 1024, 1024 and 452.
			char[] buff = new char[1024];
			StringBuilder sbResult = new StringBuilder();
			int nIndex = -1;
			while ((nIndex = input.read(buff)) != -1) {
				sbResult.append(buff, 0, nIndex);
			}
			return sbResult.toString();
		} catch (IOException e) {
			throw new SQLException(new StringBuilder(
					"Stream load faild! [").append(item.getId()).append(
					"]").toString());
		} finally {
			if (!JexUtil.isNull(input)) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Blob 처리
	 * 
	 * @param item
	 * @param blob
	 * @return
	 * @throws SQLException
	 */
	protected File getBlob(JexIDODataItem item, Blob blob)
			throws SQLException {
		if (blob == null) {
			return null;
		}
		InputStream input = null;
		FileOutputStream output = null;
		File result = null;
		File tempDir = null;
		try {
			if (JexUtil.isNull(blob)) {
				return null;
			}
			input = blob.getBinaryStream();
			if (JexUtil.isNull(input)) {
				return null;
			}
			// The directory is named "id_" plus the item id, and the file inside it is named after
			// the item id. For example, item PHOTO gives id_PHOTO/PHOTO.
			tempDir = FileUtil.createTempDirectory(new StringBuilder(
					"id_").append(item.getId()).toString(), "result", null);
			result = new File(tempDir, item.getId());
			output = new FileOutputStream(result);

			JexUtil.copyStream(input, output, -1);
			// The directory is registered for cleanup only when a current context and resource
			// manager exist. Otherwise the temp files stay on disk.
			if (JexContext.getJexContext(false) != null) {
				if (JexContext.getJexContext(false).getJexResourceManager() != null) 
					JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
			}
			// The output stream is closed in the finally block after this value is computed, so
			// the file's contents are complete once the caller receives it.
			return result;
		} catch (IOException e) {
			throw new SQLException("BLOB Stream load faild!");
		} finally {
			if (!JexUtil.isNull(input)) {
				try {
					input.close();
				} catch (Exception e) {
				}
			}
			if (!JexUtil.isNull(output)) {
				try {
					output.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * <pre>
	 * 입력값에 대해 InputStream 값으로 반환합니다.
	 * 지원값 유형은 다음과 같습니다.
	 * 1. null
	 * 2. InputStream
	 * 3. byte[]
	 * 4. String
	 * 5. File
	 * </pre>
	 * 
	 * @param obj
	 * @return
	 * @throws SQLException
	 */
	protected InputStream toInputStream(Object obj)
			throws SQLException {

		// Checks run in order: null, InputStream (returned as is), byte[], String, File. Any other
		// type ends in an SQLException.
		if (obj == null) {
			return null;
		}
		if (obj instanceof InputStream) {
			return (InputStream) obj;
		}
		if (obj instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) obj);
		}
		if (obj instanceof String) {
			// Strings are encoded with the configured charset when one is set, otherwise with the
			// platform default encoding.
			if (getCharSet() != null) {
				try {
					return new ByteArrayInputStream(obj.toString().getBytes(
							getCharSet()));
				} catch (UnsupportedEncodingException e) {
					throw JexExceptionManager.toJexRuntimeException(e);
				}
			}
			return new ByteArrayInputStream(obj.toString().getBytes());
		}
		if (obj instanceof File) {
			File file = (File) obj;
			try {
				// A missing path or a path that is not a regular file is treated like null, so the
				// setters bind SQL NULL.
				if(!file.isFile() || !file.exists()) {
					return null;
				}
				FileInputStream in = new FileInputStream((File) obj);
				// The opened stream is handed to the driver and not closed here. It is registered
				// with the resource manager only when a context and manager exist.
				if (JexContext.getJexContext(false) != null) {
					if (JexContext.getJexContext(false).getJexResourceManager() != null) 
						JexContext.getJexContext(false).getJexResourceManager().addExtResource(in);
				}
				return in;
			}                        
			catch (IOException ie) {
				SQLException se = new SQLException(
						new StringBuilder("Stream load faild![").append(
								file.getAbsolutePath()).append("]").toString());
				se.initCause(ie);
				throw se;
			}
		}
		// The message names the value's class and its toString.
		throw new SQLException(new StringBuilder(
				"undefaild type ::").append(obj.getClass())
				.append("::").append(obj).toString());
	}

	public void setBLOBData(JexIDODataItem item,
			PreparedStatement state, int index, Object obj)
			throws SQLException {
		InputStream in = toInputStream(obj);
		if (in != null) {
			try {
				// The length comes from available(). For the byte-array streams built in
				// toInputStream, that is the full byte count.
				state.setBinaryStream(index, in, in.available());
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else {
			// A null stream, from null input or an unusable file, binds NULL using the item type's
			// Java SQL type code.
			state.setNull(index, item.getIDODataType().getJavaType());
		}
	}

	public void setBLOBData(JexIDODataItem item,
			CallableStatement cstate, int index, Object obj)
			throws SQLException {
		InputStream in = toInputStream(obj);
		if (in != null) {
			try {
				// Same binding as the PreparedStatement overload, for CallableStatement
				// parameters.
				cstate.setBinaryStream(index, in, in.available());
			} catch (IOException e) {
				throw new SQLException("BLOB Stream load faild!");
			}
		} else {
			cstate.setNull(index, item.getIDODataType().getJavaType());
		}
	}

	public void setCLOBData(JexIDODataItem item,
			PreparedStatement state, int index, Object obj)
			throws SQLException {
		InputStream in = toInputStream(obj);
		if (in != null) {
			try {
				// The CLOB is sent as a byte stream, encoded as toInputStream chose (configured
				// charset or platform default).
				state.setAsciiStream(index, in, in.available());
			} catch (IOException e) {
				throw new SQLException("CLOB Stream load faild!");
			}
		} else {
			state.setNull(index, item.getIDODataType().getJavaType());
		}
	}

	public void setCLOBData(JexIDODataItem item,
			CallableStatement cstate, int index, Object obj)
			throws SQLException {
		InputStream in = toInputStream(obj);
		if (in != null) {
			try {
				cstate.setAsciiStream(index, in, in.available());
			} catch (IOException e) {
				throw new SQLException("CLOB Stream load faild!");
			}
		} else {
			cstate.setNull(index, item.getIDODataType().getJavaType());
		}
	}

	/**
	 * 테이블 당 다른 형태를 가지게 되면 Override하도록 합니다.
	 * 
	 * @param obj
	 * @return
	 */
	protected String toDBInputString(Object obj) {
		// Used for CHAR, VARCHAR/STRING and each DYNAMIC parameter. A null DYNAMIC parameter
		// becomes the text "null".
		return String.valueOf(obj);
	}

	@Override
	public int setValue(PreparedStatement state, int index,
			JexIDODataItem item, Object data) throws SQLException {
		Object obj = data;
		switch (item.getIDODataType()) {
		case INTEGER:
		case INT:
			state.setInt(index, JexUtil.toInt(obj));
			break;

		case FLOAT:
			state.setFloat(index, JexUtil.toFloat(obj));
			break;

		case DOUBLE:
			state.setDouble(index, JexUtil.toDouble(obj));
			break;

		case LONG:
			state.setLong(index, JexUtil.toLong(obj));
			break;

		case CHAR:
			if (obj == null) {
				state.setNull(index, Types.CHAR);
			} else {
				// The CHAR string first passes through charToString with the item, which is
				// inherited from the parent agent.
				state.setString(index, charToString(item,
						toDBInputString(obj)));
			}
			break;

		case VARCHAR:
		case STRING:
			if (obj == null) {
				state.setNull(index, Types.VARCHAR);
			} else {
				state.setString(index, toDBInputString(obj));
			}
			break;

		case LONGVARCHAR:
		case CLOB:
			// Callable statements are routed to the CallableStatement overloads so the LOB stream
			// is set through that interface.
			if (state instanceof CallableStatement) {
				setCLOBData(item, (CallableStatement) state, index, obj);
			} else {
				setCLOBData(item, state, index, obj);
			}
			break;

		case DATE:
			if (obj instanceof String) {
				String strObj = (String)obj;
				// Timestamp 형식값인 경우 
				if(strObj.length() == 13)
					state.setDate(index, new Date(JexUtil.toLong(obj)));
				else
					state.setDate(index, new Date(DateTime.getInstance()
							.getCalendar(String.valueOf(obj)).getTimeInMillis()));
			} else if (obj instanceof java.util.Date) {
				state.setDate(index, new Date(((java.util.Date) obj).getTime()));
			} else if (obj == null) {
				state.setNull(index, Types.DATE);
			} else {
				// Values of any other type are passed to the driver to convert, with Types.DATE.
				state.setObject(index, obj, Types.DATE);
			}
			break;

		case LONGVARBINARY:
		case BLOB:
			if (state instanceof CallableStatement) {
				setBLOBData(item, (CallableStatement) state, index, obj);
			} else {
				setBLOBData(item, state, index, obj);
			}
			break;

		case BOOLEAN:
			state.setBoolean(index, JexUtil.toBoolean(obj));
			break;

		case DYNAMIC:
			// DYNAMIC binds each parameter as a string at consecutive indexes and returns the next
			// free index. For example, starting at 3 with two parameters binds 3 and 4 and returns
			// 5. Null binds nothing and returns the index unchanged.
			if (obj == null) {
				return index;
			} else {
				JexDynamicIDOData dynamic = (JexDynamicIDOData) obj;
				for (int i = 0; i < dynamic.size(); i++) {
					state.setString(index++, toDBInputString(dynamic
							.getParameter(i)));
				}
				return index;
			}

		default:
			if (obj == null) {
				state.setNull(index, item.getIDODataType().getJavaType());
			} else {
				state.setObject(index, obj, item.getIDODataType()
						.getJavaType());
			}
		}
		// Every non-DYNAMIC type uses exactly one placeholder, so the next index is index + 1.
		return ++index;
	}

	@Override
	public int setValue(CallableStatement state, int index,
			JexIDODataItem item, Object data) throws SQLException {
		// A CallableStatement is a PreparedStatement, so the same switch applies. Its instanceof
		// checks still send LOBs to the callable overloads.
		return setValue((PreparedStatement) state, index, item, data);
	}

	@Override
	public Object getValue(JexIDODataItem item, ResultSet result,
			String id) throws SQLException {
		// Reads the column by label, then normalizes the value through changeDBValue.
		return changeDBValue(item, result.getObject(id));
	}

	@Override
	public Object getValue(JexIDODataItem item, CallableStatement state,
			int index) throws SQLException {
		return changeDBValue(item, state.getObject(index));
	}

	protected Object changeDBValue(JexIDODataItem item, Object obj)
			throws SQLException {
		if (obj == null)
			return null;
		// A java.sql.Date becomes its millisecond value as a string, which setValue's 13-character
		// DATE branch accepts again. Timestamps are not java.sql.Date and fall through to
		// toString.
		if (obj instanceof Date) {
			Date dateResult = (Date) obj;
			return String.valueOf(dateResult.getTime());
		}
		if (obj instanceof Clob) {
			return getClob(item, (Clob) obj);
		}
		if (obj instanceof Blob) {
			return getBlob(item, (Blob) obj);
		}
		// Every other non-null value, numbers included, comes back as its toString text.
		return obj.toString();
	}

	/**
	 * 데이타를 암호화 합니다.
	 * 
	 * @param item
	 * @param data
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Object encrypt(JexIDODataItem item, Object data)
			throws SQLException {
		try {
			// The crypt object is looked up by the item's encrypt id on each call. Any Throwable
			// is wrapped as the cause of an SQLException.
			return JexDataCryptManager.getInstance().getJexDataCrypt(
					item.getEncryptId()).encrypt(data);
		} catch (Throwable t) {
			SQLException se = new SQLException();
			se.initCause(t);
			throw se;
		}
	}

	/**
	 * 데이타를 복호화 합니다.
	 * 
	 * @param item
	 * @param data
	 * @return
	 * @throws SQLException
	 */
	@Override
	public Object decrypt(JexIDODataItem item, Object data)
			throws SQLException {
		try {
			// Same lookup as encrypt. Any failure is rethrown as an SQLException with the original
			// as its cause.
			return JexDataCryptManager.getInstance().getJexDataCrypt(
					item.getEncryptId()).decrypt(data);
		} catch (Throwable t) {
			SQLException se = new SQLException();
			se.initCause(t);
			throw se;
		}
	}
}
