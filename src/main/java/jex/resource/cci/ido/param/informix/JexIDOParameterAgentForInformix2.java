/*
 * Converts Informix column values into IDO item values, with the same type dispatch as the first
 * Informix agent but built on JexDefaultIDOParameterAgent2 and with its own makeBlobData
 * overloads. Blob content, whether it comes from an Informix blob stream or from a byte array on a
 * BLOB item, is written to a file named after the item id inside a temporary directory, and that
 * File is returned as the value. The directory is registered as an external resource of the
 * current JexContext's resource manager when both exist. I/O failures surface as SQLException
 * carrying the IOException as cause.
 */
package jex.resource.cci.ido.param.informix;

import com.informix.jdbc.IfxBblob;
import com.informix.jdbc.IfxBlob;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import jex.JexContext;
import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.ido.param.JexDefaultIDOParameterAgent2;
import jex.util.FileUtil;
import jex.util.JexUtil;

/**
 * Informix용 JexIDO Parameter Agent
 */
public class JexIDOParameterAgentForInformix2 extends JexDefaultIDOParameterAgent2 {
    /** Jex 로거 */
    private static final JexLogger LOG = JexLogFactory.getLogger(JexIDOParameterAgentForInformix2.class);

    /**
     * 생성자
     */
    public JexIDOParameterAgentForInformix2() {
        super();
    }

    /**
     * 생성자
     * @param   charsetName
     *              캐릭터셋이름
     */
    public JexIDOParameterAgentForInformix2(String charsetName) {
        super(charsetName);
    }

    /** @see jex.resource.cci.ido.param.JexDefaultIDOParameterAgent2#changeDBValue(JexIDODataItem, Object) */
    @Override
    protected Object changeDBValue(JexIDODataItem item, Object dbData) throws SQLException {
        // Null column values map to null before any type checks.
        if (dbData == null) return null;
        if (LOG.isDebug())
            LOG.debug("changeDBValue :: " + item.getId() + ":" + item.getIDODataType() + ":" + dbData.getClass() + ":" + String.valueOf(dbData) + ": byte[] ? : " + (dbData instanceof byte[]));

        if(dbData instanceof IfxBblob) {
            IfxBblob blob = (IfxBblob) dbData;
            InputStream input = null;
            try {
                input = blob.getBinaryStream();
                // The stream goes to the stream overload of makeBlobData below, which copies it
                // into a temp file; a null stream gives a null value.
                return (JexUtil.isNull(input)) ? null : makeBlobData(item, input);
            } finally {
                // Closing waits until makeBlobData has finished copying, and close errors are
                // swallowed so the returned File is kept.
                if (!JexUtil.isNull(input))
                    try{input.close();}catch(Exception e){}
            }
        } else if(dbData instanceof IfxBlob) {
            IfxBlob blob = (IfxBlob) dbData;
            InputStream input = null;
            try {
                input = blob.toBinaryStream();
                return (JexUtil.isNull(input)) ? null : makeBlobData(item, input);
            } finally {
                if (!JexUtil.isNull(input))
                    try{input.close();}catch(Exception e){}
            }
        } else if(dbData instanceof byte[]) {
            if(item.getIDODataType() == JexIDOType.BLOB) {
                if (LOG.isDebug())
                    LOG.debug("BLOB 처리");
                // This resolves to the byte array overload in this class, so the value is a File
                // on disk.
                Object result = makeBlobData(item, (byte[])dbData);
                if(LOG.isDebug())
                    LOG.debug("BLOB " + dbData + ">" + result);
                return result;
            } else {
                if (LOG.isDebug())
                    LOG.debug("String 타입 처리");
                // Non-BLOB byte arrays are decoded with the platform default charset.
                return new String((byte[])dbData);
            }
        }

        return super.changeDBValue(item, dbData);
    }

    /** 스트림 내용을 임시 디렉토리의 파일로 저장한다. */
    protected File makeBlobData(JexIDODataItem item, InputStream input) throws SQLException {
        if(input == null) return null;
        FileOutputStream output = null;
        File result = null;
        File tempDir = null;
        try {
            // The directory is created from "id_" plus the item id and "result"; the file inside
            // it is named by the item id alone, so item PHOTO is written to a file called PHOTO in
            // that directory.
            tempDir = FileUtil.createTempDirectory("id_"+item.getId(), "result", null);
            // Registration is skipped when there is no context or no resource manager.
            if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
            result = new File(tempDir, item.getId());

            output = new FileOutputStream(result);
            // Copies the whole stream into the file; the caller keeps ownership of the input
            // stream and closes it.
            JexUtil.copyStream(input, output, -1);
            output.flush();
            if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
            return result;
        } catch(IOException e) {
            // An IOException from directory creation, file opening or copying is rethrown as
            // SQLException with the original as cause.
            SQLException se = new SQLException("BLOB Stream load faild!");
            se.initCause(e);
            throw se;
        } finally {
            // The output stream is closed on success and on failure, and close errors are ignored.
            if(!JexUtil.isNull(output)) try { output.close(); } catch(Exception e) {}
        }
    }

    /** 바이트 배열을 임시 디렉토리의 파일로 저장한다. */
    protected File makeBlobData(JexIDODataItem item, byte[] input) throws SQLException {
        // Same layout as the stream overload, but the array is written in one call and the
        // directory is registered before writing, so it stays registered even if the write fails.
        if(input == null) return null;
        FileOutputStream output = null;
        File result = null;
        File tempDir = null;
        try {
            tempDir = FileUtil.createTempDirectory("id_"+item.getId(), "result", null);
            if(JexContext.getJexContext(false) != null && JexContext.getJexContext(false).getJexResourceManager() != null) JexContext.getJexContext(false).getJexResourceManager().addExtResource(tempDir);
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
            if(!JexUtil.isNull(output)) try { output.close(); } catch(Exception e) {}
        }
    }
}
