/*
 * Reads transaction ids and UUIDs out of fixed-position byte fields of a message, as described by
 * JexSocketFieldInfo arrays, joining fields with optional delimiters. It is created empty and
 * bound to its owning JexSocketConfig through initiation. Its package-private fields are filled by
 * other classes in this package.
 */
package jex.resource.net.socket;

import jex.log.JexLogFactory;
import jex.log.JexLogger;

public class JexSocketConfigFieldManager {

	    /** 로그 객체 */
	protected final static JexLogger LOG = JexLogFactory.getLogger(JexSocketConfigFieldManager.class);

	    /** hexa dump 유무 */
	    boolean _bHexDump = true;
	    boolean _bDataLog = false;

	    /** 길이 필드 위치 */
	    int _nLengthPosition = -1;

		/** Skip byte */
		int _nSkipBytes = -1;

	    /** 거래 ID / UUID 필드 정보 */
	    JexSocketFieldInfo[] _infoIds = null;
		JexSocketFieldInfo[] _infoUUIds = null;
		String _strUUIdDelimit = null;
		String _strIdDelimit = null;
		String _strIdPrefix = null;
		String _strIdSuffix = null;

		JexSocketConfig _config = null;
		
		protected JexSocketConfigFieldManager() {
			
		}
		
		/**
		 * Stores the owning config, reachable through getJexSocketConfig.
		 */
		protected void initiation(JexSocketConfig pConfig) {
			_config = pConfig;
		}
		
		protected JexSocketConfig getJexSocketConfig() {
			return _config;
		}
		
		public int getSkipBytes() {
			return _nSkipBytes;
		}

	    public boolean isHexDump() {
	        return _bHexDump;
	    }

	    public boolean isDataLog() {
	        return _bDataLog;
	    }

	    public int getLengthPosition() {
	        return _nLengthPosition;
	    }

		public JexSocketFieldInfo[] getTxIdInfos() {
			return _infoIds;
		}

		public JexSocketFieldInfo[] getTxUUIdInfos() {
			return _infoUUIds;
		}

		public String getUUIdDelimit() {
			return _strUUIdDelimit;
		}

		public String getIdDelimit() {
			return _strIdDelimit;
		}

		public String getIdPrfix() {
			return _strIdPrefix;
		}

		public String getIdSuffix() {
			return _strIdSuffix;
		}

		/**
		 * Copies each field, trims it and joins the results, then adds the prefix and suffix and
		 * trims once more. For fields "AB  " and "12", delimiter "-" and prefix "X", the result is
		 * "XAB-12". A delimiter is added only once the builder has content, so an empty first
		 * field adds no leading delimiter. A field reaching past pBuffer makes System.arraycopy
		 * throw.
		 */
		public String toTRXId(byte[] pBuffer) {
			if(getTxIdInfos() == null) {
				return null;
			}
			StringBuilder sbServiceId = new StringBuilder();
			byte[] buffId = null;

			if(LOG.isDebug()) {
				LOG.debug("id pos size : "+getTxIdInfos().length);
			}

			for (JexSocketFieldInfo info : getTxIdInfos()) {
				buffId = new byte[info.getLength()];
				if(LOG.isDebug()) {
					LOG.debug("id pos: "+info.getPosition()+","+info.getLength());
				}
				System.arraycopy(pBuffer, info.getPosition(), buffId, 0, buffId.length);
				if (sbServiceId.length() > 0 && getIdDelimit() != null) {
					sbServiceId.append(getIdDelimit());
				}
				sbServiceId.append(new String(buffId).trim());
			}
			if(getIdPrfix() != null) {
				sbServiceId.insert(0, getIdPrfix());
			}
			if(getIdSuffix() != null) {
				sbServiceId.append(getIdSuffix());
			}
			return sbServiceId.toString().trim();
		}

		/**
		 * Returns null when no UUID fields are configured, when the buffer is null, or when any
		 * field runs past the buffer end. Field bytes are joined untrimmed, so padding is kept.
		 */
		public String toTRXUUId(byte[] pBuffer) {
			if (getTxUUIdInfos() != null && pBuffer != null) {
				StringBuilder sbUUid = new StringBuilder();
				byte[] buffId = null;
				for (JexSocketFieldInfo info : getTxUUIdInfos()) {
					if (pBuffer.length < (info.getPosition() + info.getLength()))
						return null;
					buffId = new byte[info.getLength()];
					System.arraycopy(pBuffer, info.getPosition(), buffId, 0, buffId.length);
					if (sbUUid.length() > 0 && getUUIdDelimit() != null) {
						sbUUid.append(getUUIdDelimit());
					}
					sbUUid.append(new String(buffId));
				}
				return sbUUid.toString();
			}
			else {
				return null;
			}
		}
}
