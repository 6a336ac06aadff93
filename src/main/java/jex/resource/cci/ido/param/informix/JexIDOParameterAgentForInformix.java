/*
 * Converts values read from an Informix result into IDO item values before falling back to the
 * default agent. Informix blob objects are opened as binary streams and handed to the inherited
 * makeBlobData, raw byte arrays become blob data or text depending on the item's declared type,
 * and values of any other class go to the superclass changeDBValue.
 */
package jex.resource.cci.ido.param.informix;

import com.informix.jdbc.IfxBblob;
import com.informix.jdbc.IfxBlob;

import java.io.InputStream;
import java.sql.SQLException;

import jex.data.item.JexIDODataItem;
import jex.enums.JexIDOType;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.resource.cci.ido.JexIDOParameterAgentForDefault;
import jex.util.JexUtil;

/**
 * Informix용 JexIDO Parameter Agent
 */
public class JexIDOParameterAgentForInformix extends JexIDOParameterAgentForDefault {
    /** Jex 로거 */
    private static final JexLogger LOG = JexLogFactory.getLogger(JexIDOParameterAgentForInformix.class);

    /**
     * 생성자
     */
    public JexIDOParameterAgentForInformix() {
        super();
    }

    /**
     * 생성자
     * @param   charsetName
     *              캐릭터셋이름
     */
    public JexIDOParameterAgentForInformix(String charsetName) {
        super(charsetName);
    }

    /** @see jex.resource.cci.ido.JexIDOParameterAgentForDefault#changeDBValue(JexIDODataItem, Object) */
    @Override
    protected Object changeDBValue(JexIDODataItem item, Object dbData) throws SQLException {
        // A null column value stays null, with no logging or conversion.
        if (dbData == null) return null;
        if (LOG.isDebug())
            LOG.debug("changeDBValue :: " + item.getId() + ":" + item.getIDODataType() + ":" + dbData.getClass() + ":" + String.valueOf(dbData) + ": byte[] ? : " + (dbData instanceof byte[]));

        if(dbData instanceof IfxBblob) {
            IfxBblob blob = (IfxBblob) dbData;
            InputStream input = null;
            try {
                // IfxBblob exposes its bytes through getBinaryStream, while IfxBlob below uses
                // toBinaryStream; in both branches a null stream yields a null value.
                input = blob.getBinaryStream();
                return (JexUtil.isNull(input)) ? null : makeBlobData(item, input);
            } finally {
                // The stream is closed here in every outcome, after makeBlobData has consumed it,
                // and close errors are ignored so they cannot replace the converted value.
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
            // Byte arrays are treated as blob content only when the item is declared BLOB; for any
            // other declared type they become text.
            if(item.getIDODataType() == JexIDOType.BLOB) {
                if (LOG.isDebug())
                    LOG.debug("BLOB 처리");
                Object result = super.makeBlobData(item, (byte[])dbData);
                if(LOG.isDebug())
                    LOG.debug("BLOB " + dbData + ">" + result);
                return result;
            } else {
                if (LOG.isDebug())
                    LOG.debug("String 타입 처리");
                // The bytes are decoded with the platform default charset.
                return new String((byte[])dbData);
            }
        }

        // Classes not matched above are left to the default conversion.
        return super.changeDBValue(item, dbData);
    }
}
