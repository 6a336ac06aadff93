/*
 * Sends HTTP or HTTPS requests described by a JexHttpParameter and returns a JexHttpResult that
 * wraps the open connection. The private three-argument execute opens the connection and applies
 * timeouts, the adapter's default headers, per-request headers and cookies. It then hands the body
 * to either the multipart writer or the form/raw writer, connects and checks the status code. A
 * 302 reply is followed by rebuilding the Location URL and recursing, because the connection's own
 * redirect following is switched off. The string, JexData and JexHttpData entry points all go
 * through that same path, with the adapter's action URL as the fallback target.
 */
package jex.resource.net.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import jex.data.JexData;
import jex.exception.JexRuntimeException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystem;
import jex.sys.JexSystemConfig;
import jex.util.JexDomainUtil;
import jex.util.JexUtil;
import jex.util.StringUtil;

public class JexHttpClientAdapter{
	private static final JexLogger LOG	= JexLogFactory.getLogger(JexHttpClientAdapter.class);
	private String _strId			=null;
	private String _strCharSet		=null;
	/**
	 * Timeouts are in milliseconds. execute applies each one only when it is positive, so zero
	 * keeps the connection's default, unless the parameter carries its own timeout.
	 */
	private int _nConnectTimeout		=0;
	private int _nReadTimeout		=0;
	private String _strAction		=null;
	private String _strMethod		=null;
	/**
	 * Default headers added to every request. _proKeySet is the key view of this same map and is
	 * set only when the map is non-null, so hasProperty and getPropertyKeys stay consistent.
	 */
	private Map<String, String> _property	=null;
	private Set<String> _proKeySet		=null;
	/**
	 * Read through isCheckSSLTrust by execute for HTTPS connections. The no-arg constructor leaves
	 * it true.
	 */
	private boolean _bCheckSSL		=true;

	public JexHttpClientAdapter(String id, String action, String method, String charSet, Map<String, String> property, int connectTimeOut, int readTimeout, boolean checkSSL) {
		this._strId			=id;
		this._strAction			=action;
		this._strMethod			=method;
		this._property			=property;
		this._nConnectTimeout		=connectTimeOut;
		this._nReadTimeout		=readTimeout;
		this._strCharSet		=charSet;

		if(this._property!=null) this._proKeySet=this._property.keySet();

		this._bCheckSSL			=checkSSL;
	}

	/**
	 * Leaves the action and every other field null or zero, so each parameter must carry its own
	 * URL. Otherwise building the URL from a null action fails and is rethrown wrapped in
	 * JexRuntimeException.
	 */
	public JexHttpClientAdapter() {}

	public String getId() {
		return _strId;
	}

	public String getCharSet() {
		// Resolved lazily and cached on first use, so a charset set later in JexSystem is not
		// picked up by this adapter.
		if(this._strCharSet==null) this._strCharSet=JexSystem.getCharSet();

		return this._strCharSet;
	}

	public int getConnectTimeout() {
		return _nConnectTimeout;
	}

	public int getReadTimeout() {
		return _nReadTimeout;
	}

	public String getAction() {
		return _strAction;
	}

	public String getMethod() {
		return _strMethod;
	}

	public String getProperty(String key) {
		// Returns null both when there is no property map and when the key is absent.
		return (hasProperty())?_property.get(key):null;
	}

	public boolean hasProperty() {
		if(this._property!=null) return true;

		return false;
	}

	public Iterator<String> getPropertyKeys() {
		return (this._proKeySet!=null)?this._proKeySet.iterator():null;
	}

	@Deprecated
	public JexData executeTask(JexData input) {
		return execute(input, "task");
	}

	@Deprecated
	public JexData executeService(JexData input) {
		return execute(input, "service");
	}

	/**
	 * Posts param as a raw string body to the action URL and returns the response text. An
	 * IOException raised while reading the result is wrapped as JEXN0000001.
	 */
	public String execute(String param) {
		JexHttpParameter data=new JexHttpParameter();
		data.setURL(getAction());
		data.setStringInput(param);

		try {
			return execute(data).getResultString();
		} catch (IOException ie) {
			throw new JexRuntimeException("JEXN0000001", ie);
		}
	}

	public boolean isCheckSSLTrust() {
		return _bCheckSSL;
	}

	private void removeSSLTrustCheck(HttpsURLConnection conn) throws Throwable {
		// Create a trust manager that does not validate certificate chains
		TrustManager[] trustAllCerts = new TrustManager[] {
			new X509TrustManager() {
				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}

				public void checkClientTrusted(X509Certificate[] certs, String authType) {
				}

				public void checkServerTrusted(X509Certificate[] certs, String authType) {
				}
			}
		};

		// Create all-trusting host name verifier
		HostnameVerifier allHostsValid = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
		};

		// Install the all-trusting trust manager
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, new java.security.SecureRandom());

		conn.setSSLSocketFactory(sc.getSocketFactory());
		conn.setHostnameVerifier(allHostsValid);
	}

	/**
	 * Writes a multipart/form-data body: plain parameters first, then files, each part opened by
	 * the boundary line and closed by CRLF, and finally the end boundary.
	 */
	private void executeMuiltPart(JexHttpParameter data, JexHttpResult result) throws Throwable {
		// Boundary is 27 dashes plus the first 12 digits of the current epoch milliseconds, so it
		// is unique per millisecond window rather than per call.
		final String strBoundary		="---------------------------" + String.valueOf(System.currentTimeMillis()).substring(0, 12);
		final byte[] baParamBound		=(new StringBuilder("--").append(strBoundary).append("\r\n")).toString().getBytes();
		final byte[] baParamBoundEnd	=(new StringBuilder("--").append(strBoundary).append("--\r\n")).toString().getBytes();
		final byte[] baCRLF			="\r\n".getBytes();
		long lContentLength			=0;

		result.getHttpURLConnection().setRequestProperty("Content-Type", new StringBuilder("multipart/form-data; boundary=").append(strBoundary).toString());
		result.getHttpURLConnection().setRequestMethod("POST");

		// The length must be known before the first write, because request headers cannot be
		// changed once the output stream has been obtained. getContextLength mirrors the writes
		// below byte for byte, so the two methods must change together.
		lContentLength=getContextLength(data, baParamBound.length);

		if(lContentLength<1)
			result.getHttpURLConnection().setDoOutput(false); //기다렸다 결과만 받는다.
		else
			result.getHttpURLConnection().setDoOutput(true);

		result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(lContentLength));

		//Parameter
		if(data.getParameterMap()!=null) {
			Iterator<String> ite			=data.getParameterMap().keySet().iterator();
			String strKey				=null;
			String strValue				=null;
			List<String> listParam			=null;

			StringBuilder sbParam=new StringBuilder();

			while(ite.hasNext()) {
				strKey	=ite.next();
				listParam	=data.getParameterMap().get(strKey);

				// A null value list is skipped entirely, whereas a null string inside a list still
				// produces a part with an empty body.
				if(listParam==null) continue;

				for(String s:listParam) {
					strValue=s;

					sbParam.setLength(0);
					sbParam.append("Content-Disposition: form-data; name=\"");
					sbParam.append(strKey);
					sbParam.append("\"\r\n\r\n");

					result.getOutputStream().write(baParamBound);
					result.getOutputStream().write(sbParam.toString().getBytes());

					if(strValue!=null) result.getOutputStream().write(strValue.getBytes());

					result.getOutputStream().write(baCRLF);
				}
			}
		}

		//File Parameter
		if(data.getFileParameterMap()!=null) {
			Iterator<String> ite			=data.getFileParameterMap().keySet().iterator();
			String strKey				=null;
			File fileValue				=null;
			List<File> listParam			=null;
			StringBuilder sbParam			=new StringBuilder();

			FileInputStream fileInput=null;

			while(ite.hasNext()) {
				strKey	=ite.next();
				listParam	=data.getFileParameterMap().get(strKey);

				if(listParam==null) continue;

				for(File f:listParam) {
					fileValue	=f;

					// Null files produce no part and are skipped the same way in getContextLength,
					// keeping Content-Length in step.
					if(fileValue==null) continue;

					sbParam.setLength(0);
					sbParam.append("Content-Disposition: form-data; name=\"");
					sbParam.append(strKey);
					sbParam.append("\"; filename=\"");
					sbParam.append((fileValue!=null)?fileValue.getName():"");
					sbParam.append("\"\r\n");
					sbParam.append("Content-Type: ");
					sbParam.append(getContextType(fileValue));
					sbParam.append("\r\n\r\n");

					result.getOutputStream().write(baParamBound);
					result.getOutputStream().write(sbParam.toString().getBytes());

					// A directory or missing path still gets its part headers but no content
					// bytes, which matches the length calculation that adds file length only when
					// isFile is true.
					if(fileValue!=null && fileValue.isFile()) {
						try {
							fileInput=new FileInputStream(fileValue);

							JexUtil.copyStream(fileInput, result.getOutputStream(), -1);
						} finally {
							JexUtil.close(fileInput);
						}
					}

					result.getOutputStream().write(baCRLF);
				}
			}
		}

		// One extra CRLF precedes the closing boundary; getContextLength counts it in its final
		// return.
		result.getOutputStream().write(baCRLF);
		result.getOutputStream().write(baParamBoundEnd);
		result.getOutputStream().flush();
	}

	/**
	 * Sums the exact bytes executeMuiltPart will write. boundLength is the size of
	 * "--boundary\r\n", and the closing "--boundary--\r\n" is therefore boundLength+2.
	 */
	private long getContextLength(JexHttpParameter data, int boundLength) {
		long lResult			=0;
		final byte[] baCRLF	="\r\n".getBytes();

		//Parameter
		if(data.getParameterMap()!=null) {
			Iterator<String> ite			=data.getParameterMap().keySet().iterator();
			String strKey				=null;
			String strValue				=null;
			List<String> listParam			=null;

			while(ite.hasNext()) {
				strKey	=ite.next();
				listParam	=data.getParameterMap().get(strKey);

				if(listParam==null) continue;

				for(String s:listParam) {
					strValue=s;

					// 38 is the length of the text Content-Disposition: form-data; name=" and 5
					// covers the closing quote plus two CRLFs. For key "id" with value "7", the
					// part adds boundLength+38+2+5+1+2.
					lResult+=boundLength;
					lResult+=38;
					lResult+=strKey.getBytes().length;
					lResult+=5;
					if(strValue!=null) lResult+=strValue.getBytes().length;
					lResult+=baCRLF.length;
				}
			}
		}

		//File Parameter
		if(data.getFileParameterMap()!=null) {
			Iterator<String> ite			=data.getFileParameterMap().keySet().iterator();
			String strKey				=null;
			File fileValue				=null;
			List<File> listParam			=null;

			while(ite.hasNext()) {
				strKey	=ite.next();
				listParam	=data.getFileParameterMap().get(strKey);

				if(listParam==null) continue;

				for(File f:listParam) {
					fileValue=f;

					if(fileValue==null) continue;

					// 13 counts "; filename=" with its two quote marks, 3 counts the closing quote
					// and CRLF, 14 counts "Content-Type: " and 4 counts the two CRLFs before the
					// content.
					lResult+=boundLength;
					lResult+=38;
					lResult+=strKey.getBytes().length;
					lResult+=13;
					lResult+=(fileValue!=null)?fileValue.getName().getBytes().length:0;
					lResult+=3;
					lResult+=14;
					lResult+=getContextType(fileValue).getBytes().length;
					lResult+=4;

					if(fileValue!=null && fileValue.isFile()) {
						lResult+=fileValue.length();
					}

					lResult+=baCRLF.length;
				}
			}
		} else
			return lResult+baCRLF.length+boundLength+2;

		// Adds the trailing CRLF and the closing boundary. Both branches return the same sum, so
		// an empty request still reports a non-zero length.
		return lResult+baCRLF.length+boundLength+2;
	}

	/**
	 * Looks up a MIME type by file extension under config key http/contextType and falls back to
	 * application/octet-stream when the lookup is blank. For example, "report.pdf" looks up "pdf".
	 */
	private String getContextType(File file) {
		String strResult		="application/octet-stream";
		String strFileExt	=null;

		if(file==null || file.getName()==null) return strResult;

		// With no dot, lastIndexOf gives -1, so the whole file name is used as the lookup key.
		strFileExt=file.getName().substring(file.getName().lastIndexOf(".")+1);
		strFileExt=JexSystemConfig.get("http/contextType", strFileExt);

		if(!StringUtil.isBlank(strFileExt))	strResult=strFileExt;

		return strResult;
	}

	/**
	 * Writes a non-multipart body from the first non-null source in the order string input,
	 * parameter map, byte array, input stream, and sets Content-Length to the bytes written.
	 */
	private void executeFormData(JexHttpParameter data, JexHttpResult result) throws Throwable {
		String strCharSet=null;

		// With no body at all, a POST still announces Content-Length 0, while other methods turn
		// output off so no body is sent.
		if(data.getStringInput()==null &&
		       data.getBytesData()==null &&
		       data.getParameterMap()==null &&
		       data.getInputStreamData()==null) {
			if(data.isPOST()) {
				result.getHttpURLConnection().addRequestProperty("Content-Length", "0");
				if(LOG.isDebug()) LOG.debug("Content-Length : 0");
			} else {
				result.getHttpURLConnection().setDoOutput(false); //기다렸다 결과만 받는다.
			}
			return;
		}

		result.getHttpURLConnection().setDoOutput(true);

		strCharSet=getEncoding(data);

		// The charset is sent as a custom "charset" request header, not as part of Content-Type.
		result.getHttpURLConnection().setRequestProperty("charset", strCharSet);

		if(data.getStringInput()!=null) {
			byte[] buff=(byte[])null;

			if (strCharSet != null) {
				try {
					// If the charset name is rejected, the error is logged and the platform
					// default encoding is used instead of failing the request.
					buff = data.getStringInput().getBytes(strCharSet);
				} catch (Exception e) {
					if (LOG.isError()) LOG.error(e);

					buff = data.getStringInput().getBytes();
				}
			} else {
				buff = data.getStringInput().getBytes();
			}

			result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));
			if(LOG.isDebug()) {
				LOG.debug(new StringBuilder("StringInput Content-Length : ").append(String.valueOf(buff.length)).toString());
				LOG.debug(new String(buff));
			}
			result.getOutputStream().write(buff);
		} else if(data.getParameterMap()!=null) {
			StringBuilder sb=new StringBuilder();
			Iterator<String> ite=data.getParameterMap().keySet().iterator();
			String strKey=null;
			String strValue=null;
			byte[] buff=(byte[])null;
			List<String> listParam=null;

			while(ite.hasNext()) {
				strKey=ite.next();
				listParam=data.getParameterMap().get(strKey);

				if(listParam==null) continue;

				for(String s:listParam) {
					strValue=s;

					// Null values are dropped with no key left behind, and "&" is added only
					// between pairs that are actually written.
					if(strValue==null) continue;
					if(sb.length()!=0) sb.append("&");

					// Key and value are URL-encoded in the request charset; for example, key "q"
					// with value "a b" becomes q=a+b.
					sb.append(URLEncoder.encode(strKey, strCharSet)).append("=").append(URLEncoder.encode(strValue, strCharSet));
				}
			}

			if(LOG.isDebug()) {
				LOG.debug(new StringBuilder("HttpParam encode :: ").append(sb.toString()).toString());
				LOG.debug(new StringBuilder("HttpParam :: ").append(URLDecoder.decode(sb.toString(), strCharSet)).toString());
			}

			// The encoded text is plain ASCII, so the default-charset getBytes here gives the same
			// bytes in any common charset.
			buff=sb.toString().getBytes();
			result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(buff.length));

			if(LOG.isDebug()) LOG.debug(new StringBuilder("ParameterMap Content-Length : ").append(String.valueOf(buff.length)).toString());

			result.getOutputStream().write(buff);
		} else if(data.getBytesData()!=null) {
			result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(data.getBytesData().length));

			if(LOG.isDebug()) LOG.debug(new StringBuilder("BytesData Content-Length : ").append(String.valueOf(data.getBytesData().length)).toString());

			result.getOutputStream().write(data.getBytesData());
		} else {
			// Content-Length comes from available() at this moment, and the stream is then copied
			// to the end.
			result.getHttpURLConnection().addRequestProperty("Content-Length", String.valueOf(data.getInputStreamData().available()));

			if(LOG.isDebug()) LOG.debug(new StringBuilder("InputStreamData Content-Length : ").append(String.valueOf(data.getInputStreamData().available())).toString());

			JexUtil.copyStream(data.getInputStreamData(), result.getOutputStream(), -1);
		}

		result.getOutputStream().flush();
	}

	public JexHttpResult execute(JexHttpParameter param) {
		return execute(param, true);
	}

	public JexHttpResult execute(JexHttpParameter param, boolean throwException) {
		return execute(param, throwException, 0);
	}

	/**
	 * redirectCount counts 302 hops already followed. Public callers start it at 0, and each
	 * recursion reuses the same param with its URL replaced.
	 */
	private JexHttpResult execute(JexHttpParameter param, boolean throwException, int redirectCount) {
		URL url						=null;
		HttpURLConnection conn		=null;
		String strKey				=null;
		String strValue				=null;

		try {
			// A per-request URL overrides the adapter's action URL.
			if(param.getURL()!=null) {
				url=new URL(param.getURL());
			} else {
				url=new URL(getAction());
			}

			if(LOG.isDebug()) LOG.debug(new StringBuilder("OPEN URL :: ").append(url).append("::SSL check :: ").append(isCheckSSLTrust()).toString());

			conn=(HttpURLConnection)url.openConnection();

			if(conn instanceof HttpsURLConnection && !isCheckSSLTrust()) {
				removeSSLTrustCheck((HttpsURLConnection)conn);

				if(LOG.isDebug()) LOG.debug(new StringBuilder("Remove SSL Check Cert :: ").append(url).toString());
			}

			// A positive parameter timeout sets both connect and read timeouts; otherwise the
			// adapter's two values are applied separately.
			if(param.getTimeOut()>0) {
				conn.setConnectTimeout(param.getTimeOut());
				conn.setReadTimeout(param.getTimeOut());
			} else {
				if(getConnectTimeout()>0) conn.setConnectTimeout(getConnectTimeout());
				if(getReadTimeout()>0) conn.setReadTimeout(getReadTimeout());
			}

			conn.setRequestMethod((param.isPOST())?"POST":"GET");

			if(LOG.isDebug()) LOG.debug(new StringBuilder("OPEN URL :: ").append(url).append(":: Method :: ").append(conn.getRequestMethod()).toString());

			//Default Header Set
			if(hasProperty()) {

				// Adapter defaults are added before per-request headers, and addRequestProperty
				// appends rather than replaces, so a name present in both is sent with both
				// values.
				Iterator<String> ite=getPropertyKeys();

				while(ite.hasNext()) {
					strKey=ite.next();
					strValue=getProperty(strKey);

					conn.addRequestProperty(strKey, strValue);

					if(LOG.isDebug()) LOG.debug(new StringBuilder("RequestProperty :: ").append(strKey).append("=").append(strValue).toString());
				}
			}

			if(param.getHeaders()!=null) {
				Iterator<String> ite		=param.getHeaders().keySet().iterator();
				List<String> list			=null;

				while(ite.hasNext()) {
					strKey		=ite.next();
					list		=param.getHeaders().get(strKey);

					if(list==null) continue;

					for(String s:list) {
						conn.addRequestProperty(strKey, s);

						if(LOG.isDebug()) LOG.debug(new StringBuilder("RequestProperty :: ").append(strKey).append("=").append(s).toString());
					}
				}
			}

			// Cookies are attached before the body is written, because headers cannot be set once
			// output has started.
			if(param.getCookieManager()!=null) {
				param.getCookieManager().setCookies(conn);

				if(LOG.isDebug()) LOG.debug(new StringBuilder("set COOKIE ::: ").append(param.getCookieManager()).toString());
			}

			// Redirects are handled below so that cookies are stored and the Location is rewritten
			// before the next hop.
			conn.setInstanceFollowRedirects(false);
			conn.setDoInput(true);
			conn.setUseCaches(false);

			// The result is created before the body so both writers can use its output stream.
			JexHttpResult result=new JexHttpResult(conn, param.isResultToMemory());

			if(param.isMultipart()) executeMuiltPart(param, result);
			else executeFormData(param, result);

			// Explicit connect covers the case where no body was written and the output stream was
			// never opened.
			conn.connect();

			if(param.getCookieManager()!=null) {
				param.getCookieManager().storeCookies(conn);

				if(LOG.isDebug()) LOG.debug(new StringBuilder("store COOKIE ::: ").append(param.getCookieManager()).toString());
			}

			if(LOG.isDebug()) LOG.debug(new StringBuilder("HttpResult Code ::: ").append(conn.getResponseCode()).append(" ContentLength :: ").append(conn.getContentLength()).toString());

			// A redirect is followed at most 20 times, as HttpURLConnection itself does.
			if(conn.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP && redirectCount<20) {
				// The Location header is reread as ISO-8859-1 bytes and decoded as KSC5601, then
				// resolved against the current URL by makeLocation. The connection is closed
				// before the next request.
				param.setURL(makeLocation(url, new String(conn.getHeaderField("Location").getBytes("8859_1"), "KSC5601")));
				conn.disconnect();

				return execute(param, throwException, redirectCount+1);
			} else if(conn.getResponseCode()==HttpURLConnection.HTTP_OK) {
				// Only a 200 reply carries the cookie manager back on the result.
				result.setCookieManager(param.getCookieManager());
				return result;
			} else if(throwException) {
				if(LOG.isInfo()) LOG.info(result.getResultErrorString());

				// Any other status, including a 302 after 20 hops, throws JEXN3000001 with the
				// code in brackets when throwException is true. Otherwise the result is returned
				// for the caller to inspect.
				throw new JexRuntimeException("JEXN3000001", new StringBuilder("[").append(conn.getResponseCode()).append("]").toString());
			} else {
				return result;
			}
		} catch(JexRuntimeException e) {
			// JexRuntimeException is rethrown unchanged, while any other failure is wrapped as
			// JEXN0000001. Both paths close the connection.
			if(LOG.isError()) LOG.error(e);
			if(conn!=null) conn.disconnect();
			throw e;
		} catch(Throwable e) {
			if(LOG.isError()) LOG.error(e);
			if(conn!=null) conn.disconnect();
			throw new JexRuntimeException("JEXN0000001", e);
		} finally {
			if(LOG.isDebug() && param!=null && param.getCookieManager()!=null) LOG.debug(new StringBuilder("Cookie ::: ").append(param.getCookieManager().toString()).toString());
		}
	}

	/**
	 * 데이터 처리 타입이다.
	 * @deprecated
	 */
	@Deprecated
	public void execute(JexHttpData data) {
		// Converts the legacy data object, sends it with exceptions enabled and hands the live
		// connection back through data.
		JexHttpParameter param	=toHttpParameter(data);
		JexHttpResult result	=execute(param);

		//Result Set
		data.setHttpURLConnection(result.getHttpURLConnection());
	}

	/**
	 * executeTask  / executeService 호출시 사용된다.
	 */
	private JexData execute(JexData input, String executeType) {
		// Serializes input to JSON and sends it with JEX_ID and JEX_TYPE headers. The JSON reply
		// is parsed into a new JexData of the class named by input's reverse class.
		String strJSON=JexDomainUtil.toJSONString(input);

		JexHttpParameter data=new JexHttpParameter();

		data.setURL(getAction());
		data.setHeader("JEX_ID", input.get_Id());
		data.setHeader("JEX_TYPE", executeType);
		data.setStringInput(strJSON);

		JexHttpResult httpResult=execute(data);

		JexData result=JexSystem.createJexData(input.get_ReverseClass().getName());

		try {
			JexDomainUtil.setJSON2JexData(result, httpResult.getResultString());
		} catch (IOException ie) {
			throw new JexRuntimeException("JEXN0000001", ie);
		}

		return result;
	}

	//Location URL 생성
	private String makeLocation(URL url, String location) {
		// A missing Location falls back to the current URL's protocol and authority.
		if(location==null)
			return new StringBuilder(url.getProtocol()).append("://").append(url.getAuthority()).toString();

		StringBuffer sbLocation=null;
		// Each query pair after "?" is URL-decoded and re-encoded in euc-kr, and a name without
		// "=" becomes name=. For example, "next?q=a+b&flag" becomes "next?q=a+b&flag=".
		int nIndex=location.indexOf("?");

		if(nIndex!=-1) {
			StringTokenizer st=null;
			StringTokenizer st1=new StringTokenizer(location.substring(nIndex+1),"&");

			sbLocation=new StringBuffer(location.substring(0, nIndex)).append("?");

			int i=0;

			while(st1.hasMoreTokens()) {
				st=new StringTokenizer(st1.nextToken(), "=");

				if(i!=0) sbLocation.append("&");

				try {
					if(st.countTokens()>1)
						sbLocation.append(st.nextToken()).append("=").append(URLEncoder.encode(URLDecoder.decode(st.nextToken(), "euc-kr"), "euc-kr"));
					else
						sbLocation.append(st.nextToken()).append("=");
				} catch(UnsupportedEncodingException e) {
					sbLocation.append(st.nextToken()).append("=").append(st.nextToken());
				}

				i++;
			}
		} else {
			sbLocation=new StringBuffer(location);
		}

		if(location.toLowerCase().startsWith("http"))
			return sbLocation.toString();
		else if(location.startsWith("/"))
			return sbLocation.insert(0, url.getProtocol().concat("://").concat(url.getAuthority())).toString();

		String strURL=url.toString();
		nIndex=strURL.lastIndexOf("/")+1;

		return sbLocation.insert(0, strURL.substring(0, nIndex)).toString();
	}

	//Default encoding Setting or Config encoding
	private String getEncoding(JexHttpParameter data) {
		// The request's charset takes precedence over the adapter's charset, which itself defaults
		// to the system charset.
		return (data.getCharSet()!=null)?data.getCharSet():getCharSet();
	}

	/**
	 * Headers from the legacy input map are single-valued, so each becomes one setHeader call. The
	 * charset is copied only when not blank, and an unsupported name is rethrown as
	 * JexRuntimeException.
	 */
	private JexHttpParameter toHttpParameter(JexHttpData data) {
		JexHttpParameter param=new JexHttpParameter();

		param.setCookieManager(data.getCookieManager());
		param.setURL(data.getURL());

		if(data.getInputHeader()!=null) {
			Iterator<String> ite=data.getInputHeader().keySet().iterator();
			String strKey=null;
			String strValue=null;

			while(ite.hasNext()) {
				strKey=ite.next();
				strValue=data.getInputHeader().get(strKey);

				param.setHeader(strKey, strValue);
			}
		}

		param.setParameterMap(data.getMapData());
		param.setParameterFileMap(data.getFileMapData());
		param.setInputStreamData(data.getInputStreamData());
		param.setStringInput(data.getStringInput());

		if(!StringUtil.isBlank(data.getCharSet())) {
			try {
				param.setCharSet(data.getCharSet());
			} catch (UnsupportedEncodingException e) {
				if(LOG.isError()) LOG.error(e);
			
				throw new JexRuntimeException(e);
			}
		}

		return param;
	}

	@Override
	public String toString() {
		StringBuilder sb=new StringBuilder();

		// Renders as the simple class name, "@", and the action URL, which is null for the no-arg
		// constructor.
		sb.append(getClass().getSimpleName()).append("@").append(getAction());

		return sb.toString();
	}
}
