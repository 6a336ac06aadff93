package jex.log.impl;

import java.util.Date;
import java.util.Iterator;

import jex.data.JexData;
import jex.data.JexDataLinkedList;
import jex.data.JexDataList;
import jex.data.item.JexDataItem;
import jex.data.item.JexIMODataItem;
import jex.enums.JexIMOType;
import jex.json.JSONObject;
import jex.util.BASE64;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;
import jex.util.crypto.JexMessageDigest;

public class JexSystemLoggerJSONMaker {
	private int _nMaxChar = -1;
	
	StringBuilder  _sbResult = new StringBuilder(); 

	
	public JexSystemLoggerJSONMaker(int maxChar) {
		_nMaxChar = maxChar;
	}
	
	public int getMaxChar() {
		return _nMaxChar;
	}
	
	public StringBuilder getBuffer() {
		return _sbResult;
	}

	public String toJSONString(JexData data) {
		parser(data);
		
		return getBuffer().toString();
	}

	public void parser(JexData data) {
		getBuffer().setLength(0);
		getBuffer().append("{\"").append(data.get_Id()).append("\":");
		int nIndex = getBuffer().length();
		
		parserImpl(data, true);
		
		JSONObject att = null;

		if ( JexDomainUtil.isError(data) ) {
			String strErrorCode = JexDomainUtil.getErrorCode(data);
			String strErrorMsg = JexDomainUtil.getErrorMessage(data);
			Object objErrTrace = JexDomainUtil.getErrorTraceObject(data);
			if ( objErrTrace instanceof Throwable ) {
				objErrTrace = StringUtil.toString((Throwable)objErrTrace);
			}
			
			att = new JSONObject();
			
			att.put("_ERROR_CODE_", strErrorCode);
			att.put("_ERROR_MESSAGE_", strErrorMsg);
			att.put("ERROR_THROWABLE_", objErrTrace != null ? objErrTrace.toString() : null);
		}
		
		
		Iterator<String> ite = data.getAttributes();
		
		String strKey = null;
		Object objValue = null;
		
		if ( ite != null ) {
			while ( ite.hasNext() ) {
				strKey = ite.next();
				
				objValue = data.getAttribute(strKey);
				
				if ( objValue instanceof Throwable  ) {
					
					if ( strKey.equals("ERROR_THROWABLE_") ) {
						continue;
					}
					
					if ( att == null ) {
						att = new JSONObject();
					}
					
					att.put(strKey, StringUtil.toString((Throwable)objValue));
				}
			}
		}
		
		
		if ( isMaxValue() ) {
			if ( att == null ) {
				att = new JSONObject();
			}
			
			JexDataItem[] items = data.get_JexDataItems();
			
			if ( items != null ) {
				for ( JexDataItem item : items ) {
					objValue = JexDomainUtil.getValue(data, item);
					
					if ( objValue instanceof JexDataList ) {
						if ( objValue instanceof JexDataLinkedList ) {
							att.put(item.getId(), ((JexDataLinkedList)objValue).size());
						} else {
							att.put(item.getId(), "?");
						}
					} 
				}
			}
		}
		
		if ( att != null ) {
			StringBuilder sbAtt = new StringBuilder();
			sbAtt.append("\"").append("attribute").append("\":").append(att.toJSONString());
			if ( getBuffer().charAt(nIndex + 1) != '}' ) {
				sbAtt.append(",");
			}
			
			getBuffer().insert(nIndex + 1, sbAtt);
		}
		
		getBuffer().append("}");
	}
	
	private boolean isMaxValue() {
		if ( _nMaxChar > 0 && getBuffer().length() > _nMaxChar ) {
			return true;
		}
		
		return false;
	}
	
	private boolean parserImpl(JexData data, boolean bFirst) {

		if ( data == null ) {
			return false;
		}
		
		if ( !bFirst ) {
			getBuffer().append(",");
		}
		
		getBuffer().append("{");
		
		
		JexDataItem[] items = data.get_JexDataItems();
		
		Object objValue = null;
		
		if ( items != null ) {
			boolean bTmpFirst = true;
			
			for ( JexDataItem item : items ){
				if ( item instanceof JexIMODataItem ) {
					JexIMODataItem imoItem = (JexIMODataItem)item; 
					
					if ( imoItem.getIMODataType() == JexIMOType.MATCH_FIELD ) {
						continue;
						
					} else if ( imoItem.getIMODataType() == JexIMOType.MATCH ) {
						Object obj = JexUtil.getTargetValue(data, imoItem.getTarget(), true);
						
						if (obj != null && !StringUtil.isBlank(imoItem.getMatchFieldId(obj.toString())) && 
								JexDomainUtil.hasField(data, imoItem.getMatchFieldId(obj.toString()), false)) {
							objValue = JexDomainUtil.getValue(data, imoItem.getMatchFieldId(obj.toString()));
						} 
						
						if (objValue == null) {
							objValue = JexDomainUtil.getValue(data, imoItem.getMatchFieldId("DEFAULT"));
						}
					} else {
						objValue = JexDomainUtil.getValue(data, item);
					}
				} else {
					if (!JexDomainUtil.hasField(data, item, false)) {
						continue;
					}
					
					objValue = JexDomainUtil.getValue(data, item);
				}

				if ( objValue != null ) {
					if (bTmpFirst) {
						bTmpFirst = !makeJSONNode(item, objValue, bTmpFirst);
					} else {
						makeJSONNode(item, objValue, bTmpFirst);
					}
					
					objValue = null;
				}
			}
		}
		
		getBuffer().append("}");
		
		return true;
	}
	
	private void parserImpl(JexDataList list) {
		if ( list == null ) {
			return;
		}
		
		if ( list != null ) {
			if ( list.isSupportPrevious() ) {
				list.mark();
				list.beforeFirst();
			}
			
			getBuffer().append("[");
			
			boolean bFirst = true;
			JexData data;
			
			while ( list.next() ) {
				if ( isMaxValue() ) {
					break;
				}
				
				data = list.get();
				
				if ( data == null ) {
					continue;
				}
			
				
				if ( bFirst ) {
					bFirst = !parserImpl(data, bFirst);
				} else {
					parserImpl(data, bFirst);
				}
				
			}
			
			getBuffer().append("]");
			
			if ( list.isSupportPrevious() ) {
				list.reset();
			}
		}
	}
	

	private boolean makeJSONNode(JexDataItem item, Object value, boolean bFirst) {
		return makeJSONNode(item.getId(), value, bFirst, item.isMasking());
	}

	private boolean makeJSONNode(String key, Object value, boolean bFirst, boolean bEncodable) {
		if ( value == null ) {
			return false;
		}
		
		if ( !bFirst ) {
			getBuffer().append(",");
		}
		
		getBuffer().append("\"");
		escape(getBuffer(), key);
		getBuffer().append("\":");
		
		if ( value instanceof JexData ) {
			parserImpl((JexData)value, true);
		} else if ( value instanceof JexDataList ) {
			parserImpl((JexDataList)value);
		} else {
			if ( bEncodable ) {
				String strUserValue = JexMessageDigest.getHashString(JexMessageDigest.Algorithm.MD5, String.valueOf(value));
				
				getBuffer().append("\"MD5:");
				escape(getBuffer(), toJSONValue(strUserValue).toString());
				getBuffer().append("\"");
			} else {
				getBuffer().append("\"");
				escape(getBuffer(), value.toString());
				getBuffer().append("\"");
			}
		}
		
		return true;
	}
	

	public Object toJSONValue(Object value) {
		
		if ( value == null ) {
			return null;
			
		} else if ( value instanceof Date ) {
			return new StringBuilder("DT:").append(((Date)value).getTime()).toString();
			
		} else if ( value instanceof byte[] ) {
			return new StringBuilder("BA:").append(BASE64.encodeBuffer((byte[])value)).toString(); 
			
		} else {
			return value;
		}
	}
	
	public void escape(StringBuilder sb, String s) {
		if ( StringUtil.isBlank(s) ) {
			return;
		}
		
		char ch = 0;
		char prev;

		int nMaxLenght = s.length();
		char[] chars = s.toCharArray();

		for (int i = 0; i < nMaxLenght; i++) {
			prev = ch;
			ch = chars[i];
			switch (ch) {
			case '"':
			case '\\':
				sb.append('\\');
				sb.append(ch);
				break;
			case '/':
				if (prev == '<')
					sb.append('\\');
				sb.append(ch);
				break;
			case '\b':
				sb.append('\\');
				sb.append('b');
				break;
			case '\f':
				sb.append('\\');
				sb.append('f');
				break;
			case '\n':
				sb.append('\\');
				sb.append('n');
				break;
			case '\r':
				sb.append('\\');
				sb.append('r');
				break;
			case '\t':
				sb.append('\\');
				sb.append('t');
				break;
			default:
				if ((ch >= '\u0000' && ch <= '\u001F')
						|| (ch >= '\u0080' && ch <= '\u009F')
						|| (ch >= '\u2000' && ch <= '\u20FF')) {
					String tmp = new StringBuilder("000").append(Integer.toHexString(ch)).toString();
					int nTmp = tmp.length();
					sb.append('\\');
					sb.append('u');
					sb.append(tmp.charAt(nTmp - 4));
					sb.append(tmp.charAt(nTmp - 3));
					sb.append(tmp.charAt(nTmp - 2));
					sb.append(tmp.charAt(nTmp - 1));
				} else {
					sb.append(ch);
				}
			}
		}
	}
}
