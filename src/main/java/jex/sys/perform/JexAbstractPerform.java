/*
 * Holds the init config and encryption settings shared by the perform connectors, and wraps
 * JexData into and out of an encrypted form. setInitConfig must run first: it derives the crypt id
 * and the encryption flag that isEncrypt and the one-argument encrypt/decrypt methods read.
 * Encryption serializes the data to simple JSON, encrypts it with the crypt the manager returns
 * for the id, and stores the ciphertext and the id as two attributes. Decryption reads the
 * ciphertext attribute, removes both attributes and loads the decrypted JSON back into the same
 * object. Subclasses supply the id, adapter and transport.
 */
package jex.sys.perform;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import jex.data.JexData;
import jex.data.crypt.IJexDataCrypt;
import jex.data.crypt.JexDataCryptManager;
import jex.data.item.JexDataItem;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public abstract class JexAbstractPerform implements IJexPerform {

    public static final JexLogger LOG                  = JexLogFactory.getLogger(JexAbstractPerform.class);

    /**
     * Attribute keys under which the crypt id and the encrypted JSON travel inside a JexData.
     */
    public static final String    KEY_JEX_DATA_ENC_ID  = "_ENC_ID_";

    public static final String    KEY_JEX_DATA_ENC_DATA = "_ENC_DATA_";

    /**
     * Config keys: a non-blank crypt_id turns encryption on by itself, and "crypt" is consulted
     * only when no id is given.
     */
    public static final String    KEY_CRYPT_ID         = "crypt_id";

    public static final String    KEY_CRYPT_YN         = "crypt";

    private String                _strCryptId          = null;

    private boolean               _bIsCrypt            = false;

    private Map<String, String>   _config              = null;

    public Map<String, String> getConfig() {
        return _config;
    }

    public void setInitConfig(Map<String, String> config) {
        // A new Hashtable is built on every call, so config from an earlier call is dropped.
        // Hashtable rejects null keys and values, so a config holding either makes putAll throw
        // NullPointerException.
        _config = new Hashtable<String, String>();
        if (config != null) {
            _config.putAll(config);

            // Example: crypt_id "K1" gives encryption on with id "K1". A blank crypt_id with
            // "crypt" true gives encryption on, but the id stays as read, and that is what the
            // one-argument methods pass to the crypt manager.
            _strCryptId = config.get(KEY_CRYPT_ID);
            _bIsCrypt = !StringUtil.isBlank(_strCryptId);
            if (!_bIsCrypt) {
                _bIsCrypt = JexUtil.toBoolean(config.get(KEY_CRYPT_YN), false);
            }
        }

        if (LOG.isInfo()) {
            LOG.info(new StringBuilder(50).append("JexPerform : ").append(getId()).append(", ENC :").append(_bIsCrypt).append(", ENC_ID :")
                    .append(_strCryptId).toString());
        }

    }

    public boolean isEncrypt() {
        return _bIsCrypt;
    }

    public String getEncryptId() {
        return _strCryptId;
    }

    /**
     * Uses the configured id in copy mode, so the caller's object keeps its values and the
     * encrypted copy is returned.
     */
    public JexData encryptJexData(JexData jexData) {
        return encryptJexData(getEncryptId(), jexData, false);
    }

    /**
     * An explicit id selects in-place mode: the passed object itself gets the encryption
     * attributes and loses its item values.
     */
    public JexData encryptJexData(String strEncryptId, JexData jexData) {
        return encryptJexData(strEncryptId, jexData, true);
    }

    /**
     * <b>주의> jexData는 변경될 수 있다.. 반드시 결과값을 받아야 함.
     */
    protected JexData encryptJexData(String strEncryptId, JexData jexData, boolean blIsRemoveValue) {

        // Mode true mutates jexData itself. Mode false builds a new JexData of the same class with
        // copied attributes. Any failure is logged and rethrown, so no unencrypted or empty result
        // is returned.
        IJexDataCrypt crypt = JexDataCryptManager.getInstance().getJexDataCrypt(strEncryptId);
        JexData result = jexData;
        try {
            if (blIsRemoveValue) {
                // The JSON is taken before removeAllValue runs; reversing the order would encrypt
                // an emptied object.
                jexData.setAttribute(KEY_JEX_DATA_ENC_DATA, crypt.encrypt(jexData.toSimpleJSONString()));
                jexData.setAttribute(KEY_JEX_DATA_ENC_ID, strEncryptId);
                removeAllValue(jexData);
            } else {
                // The new object gets the original's attributes but none of its item values, which
                // exist only inside the encrypted payload.
                result = JexSystem.createJexData(jexData.getClass());
                copyAttribute(jexData, result);
                result.setAttribute(KEY_JEX_DATA_ENC_DATA, crypt.encrypt(jexData.toSimpleJSONString()));
                result.setAttribute(KEY_JEX_DATA_ENC_ID, strEncryptId);
            }
        } catch (Throwable ex) {
            if (LOG.isError()) {
                LOG.error(ex);
            }
            throw new RuntimeException(ex);
        }

        return result;
    }

    /**
     * Decrypts with the configured id, not the _ENC_ID_ attribute the data carries.
     */
    public JexData decryptJexData(JexData jexData) {
        return decryptJexData(getEncryptId(), jexData);
    }

    /**
     * <b>주의> jexData는 변경될 수 있다.. 반드시 결과값을 받아야 함.
     */
    public JexData decryptJexData(String strEncryptId, JexData jexData) {

        String strEncData = getEncryptData(jexData);
        IJexDataCrypt crypt = JexDataCryptManager.getInstance().getJexDataCrypt(strEncryptId);
        // A payload that fails to decrypt is logged and rethrown, as in encryptJexData. Without a
        // payload (an error or async reply sent plain) the failure is only logged and jexData is
        // returned as it came.
        try {
            // Both attributes are removed before decrypting, so they are gone even when decryption
            // then fails.
            removeEncrypt(jexData);
            jexData.setJSONData(crypt.decrypt(strEncData));
        } catch (Throwable ex) {
            if (LOG.isError()) {
                LOG.error(ex);
            }
            if (strEncData != null) {
                throw new RuntimeException(ex);
            }
        }

        return jexData;
    }

    /**
     * Nulls every data item through JexDomainUtil; attributes are untouched, so the encryption
     * attributes set just before survive.
     */
    protected void removeAllValue(JexData jexData) {
        JexDataItem[] dds = jexData.get_JexDataItems();
        if (dds != null) {
            for (JexDataItem dd : dds) {
                JexDomainUtil.setValue(jexData, dd, null);
            }
        }
    }

    /**
     * Puts every attribute of jd into result under the same name, with the value jd.getAttribute
     * returns.
     */
    protected void copyAttribute(JexData jd, JexData result) {
        Iterator<String> ite = jd.getAttributes();
        if (ite != null) {
            String strId = null;
            while (ite.hasNext()) {
                strId = ite.next();
                result.setAttribute(strId, jd.getAttribute(strId));
            }
        }
    }

    /**
     * Both getters cast to String, so a non-string value under these keys throws
     * ClassCastException.
     */
    public String getEncryptId(JexData jexData) {
        return (String) jexData.getAttribute(KEY_JEX_DATA_ENC_ID);
    }

    public String getEncryptData(JexData jexData) {
        return (String) jexData.getAttribute(KEY_JEX_DATA_ENC_DATA);
    }

    public void removeEncrypt(JexData jexData) {
        jexData.removeAttribute(KEY_JEX_DATA_ENC_DATA);
        jexData.removeAttribute(KEY_JEX_DATA_ENC_ID);
    }

    /**
     * True only when both the id and the payload attributes are present.
     */
    public boolean isEncryptJexData(JexData jexData) {
        if (jexData.getAttribute(KEY_JEX_DATA_ENC_ID) != null && jexData.getAttribute(KEY_JEX_DATA_ENC_DATA) != null) {
            return true;
        }

        return false;
    }

}
