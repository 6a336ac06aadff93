/*
 * Adapts the default IDO parameter agent to the Oracle JDBC driver. Items typed with the EXT1 slot
 * that JexIDOParameterOracleType.IDO_CURSOR claims are registered as OracleTypes.CURSOR
 * out-parameters and read back as a ResultSet through OracleCallableStatement, which the
 * JexContext resource manager takes on when available. BLOB results are copied to a temporary file
 * and CLOB results are read fully into a String. BLOB and CLOB inputs are bound through
 * OraclePreparedStatement, so statements passed in must be Oracle driver objects.
 */
package jex.resource.cci.ido.param.oracle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import jex.JexContext;
import jex.data.item.JexIDODataItem;
import jex.resource.cci.ido.JexIDOParameterAgentForDefault;
import jex.util.FileUtil;
import jex.util.JexUtil;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OraclePreparedStatement;
import oracle.jdbc.OracleTypes;

/**
 * 오라클용 JexIDO Parameter Agent
 */
public class JexIDOParameterAgentForOracle extends JexIDOParameterAgentForDefault {

    /**
     * 생성자
     */
    public JexIDOParameterAgentForOracle() {
        super();
    }

    /**
     * 생성자
     * @param   charsetName
     *              캐릭터셋이름
     */
    public JexIDOParameterAgentForOracle(String charsetName) {
        super(charsetName);
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#setCallableResultType(CallableStatement, int, JexIDODataItem) */
    @Override
    protected void setCallableResultType(CallableStatement state, int reIndex, JexIDODataItem item) throws SQLException {
        // A cursor needs both an extension type and the EXT1 slot; every other item uses the
        // default out-parameter registration.
        if (item.getIDODataType().isExtensionType() && item.getIDODataType() == JexIDOParameterOracleType.IDO_CURSOR.getJexType()) {
            state.registerOutParameter(reIndex, OracleTypes.CURSOR);
        } else {
            super.setCallableResultType(state, reIndex, item);
        }
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#getValue(JexIDODataItem, CallableStatement, int) */
    @Override
    public Object getValue(JexIDODataItem item, CallableStatement state, int reIndex) throws SQLException {
        if (item.getIDODataType() == JexIDOParameterOracleType.IDO_CURSOR.getJexType()) {
            // The cast throws ClassCastException if the statement is not an
            // OracleCallableStatement.
            OracleCallableStatement ocs = (OracleCallableStatement)state;
            ResultSet resultSet = ocs.getCursor(reIndex);
            // The cursor is registered with the resource manager only when one came back and a
            // context and manager exist; otherwise the caller is left to close it.
            if(resultSet != null && JexContext.hasJexContext() && JexContext.getJexContext().getJexResourceManager() != null) JexContext.getJexContext().getJexResourceManager().addExtResource(resultSet);
            return resultSet;
        }
        // Non-cursor out-parameters are fetched generically and converted by changeDBValue.
        return changeDBValue(item, state.getObject(reIndex));
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#getBlob(JexIDODataItem, Blob) */
    @Override
    protected File getBlob(JexIDODataItem item, Blob blob) throws SQLException {
        if (blob == null) return null;

        InputStream input = null;
        FileOutputStream output = null;
        File result = null;
        File tempDir = null;
        try {
            if(JexUtil.isNull(blob)) return null;
            // The input stream is closed together with the output stream in the finally block,
            // whatever the outcome.
            input = blob.getBinaryStream();
            if(JexUtil.isNull(input)) return null;
            // File naming follows the item id, so item DOC ends up as a file named DOC in a
            // directory created from "id_DOC" and "result".
            tempDir = FileUtil.createTempDirectory("id_"+item.getId(), "result", null);
            result = new File(tempDir, item.getId());

            output = new FileOutputStream(result);
            JexUtil.copyStream(input, output, -1);
            // The temp directory is registered only after the copy succeeded; a failed copy leaves
            // it unregistered.
            if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
            return result;
        } catch(IOException e) {
            // Copy failures are rethrown as SQLException with the IOException as cause.
            SQLException se = new SQLException("BLOB Stream load faild!");
            se.initCause(e);
            throw se;
        } finally {
            if(!JexUtil.isNull(input)) {
                try {
                    input.close();
                } catch(Exception e) {}
            }
            if(!JexUtil.isNull(output)) {
                try {
                    output.close();
                } catch(Exception e) {}
            }
        }
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#getClob(JexIDODataItem, Clob) */
    @Override
    protected String getClob(JexIDODataItem item, Clob clob) throws SQLException {
        if (JexUtil.isNull(clob)) return null;
        Reader reader = null;
        try {
            reader = clob.getCharacterStream();
            if(JexUtil.isNull(reader)) return null;
            StringBuilder sb = new StringBuilder();
            // Reads in 1024-character chunks and appends only nRead characters each time; a
            // 2500-character CLOB is read as 1024, 1024 and 452 characters before read returns -1.
            char[] charBuff = new char[1024];
            int nRead = 0;
            while((nRead = reader.read(charBuff)) != -1) sb.append(charBuff, 0, nRead);
            return sb.toString();
        } catch(IOException e) {
            SQLException se = new SQLException("CLOB Stream load faild!");
            se.initCause(e);
            throw se;
        } finally {
            if(!JexUtil.isNull(reader)) {
                try {
                    reader.close();
                } catch(Exception e) {}
            }
        }
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#setBLOBData(JexIDODataItem, CallableStatement, int, Object) */
    @Override
    public void setBLOBData(JexIDODataItem item, CallableStatement cstate, int pos, Object data) throws SQLException {
        // CallableStatement extends PreparedStatement, so the callable overload reuses the
        // prepared one and its Oracle cast.
        setBLOBData(item, (PreparedStatement)cstate, pos, data);
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#setBLOBData(JexIDODataItem, PreparedStatement, int, Object) */
    @Override
    public void setBLOBData(JexIDODataItem item, PreparedStatement state, int pos, Object data) throws SQLException {
        // The inherited toInputStream decides which data objects become streams; when it returns
        // null, SQL NULL of type BLOB is bound instead.
        InputStream in = toInputStream(data);
        if(in != null) {
            // The length given to setBinaryStream is the count available() reports at bind time.
            try{
                ((OraclePreparedStatement)state).setBinaryStream(pos, in, in.available());
            } catch (IOException e) {
                // An IOException from reading the available count is rethrown as SQLException.
                throw new SQLException("BLOB Stream load faild!");
            }
        } else {
            state.setNull(pos, java.sql.Types.BLOB);
        }
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#setCLOBData(JexIDODataItem, CallableStatement, int, Object) */
    @Override
    public void setCLOBData(JexIDODataItem item, CallableStatement cstate, int pos, Object data) throws SQLException {
        setCLOBData(item, (PreparedStatement)cstate, pos, data);
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#setCLOBData(JexIDODataItem, PreparedStatement, int, Object) */
    @Override
    public void setCLOBData(JexIDODataItem item, PreparedStatement state, int pos, Object data) throws SQLException {
        // Strings are bound directly as CLOB text; any other data is first turned into a stream.
        if(data instanceof String) {
            ((OraclePreparedStatement)state).setStringForClob(pos, data.toString());
        } else {
            InputStream in = toInputStream(data);
            if(in != null) {
                try{
                    // The whole stream is loaded into memory and decoded with the platform default
                    // charset before binding.
                    byte[] buff = JexUtil.loadStream(in, -1);
                    ((OraclePreparedStatement)state).setStringForClob(pos, new String(buff));
                } catch (IOException e) {
                    throw new SQLException("CLOB Stream load faild!");
                }
            } else {
                // Data that yields no stream binds SQL NULL of type CLOB.
                state.setNull(pos, java.sql.Types.CLOB);
            }
        }
    }
}
