package jex.resource.net.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Cookie store of one HTTP client session (kept as a session attribute by the HTTP IMO
 * connections). setCookies adds the stored cookies to a request before it connects; storeCookies
 * keeps the Set-Cookie headers of the response.
 */
public class HttpCookieManager {

	private CookieManager _manager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);

	protected HttpCookieManager() {
	}

	public static HttpCookieManager createCookieManager() {
		return new HttpCookieManager();
	}

	/**
	 * Must be called before the connection connects. The matching cookies go out as one Cookie
	 * header.
	 */
	public void setCookies(URLConnection conn) throws IOException {
		Map<String, List<String>> headers = _manager.get(toURI(conn), Collections.<String, List<String>>emptyMap());
		for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
			if (entry.getValue() != null && !entry.getValue().isEmpty()) {
				conn.addRequestProperty(entry.getKey(), String.join("; ", entry.getValue()));
			}
		}
	}

	/**
	 * Called after connect; reading the header fields waits for the response.
	 */
	public void storeCookies(URLConnection conn) throws IOException {
		_manager.put(toURI(conn), conn.getHeaderFields());
	}

	private static URI toURI(URLConnection conn) throws IOException {
		try {
			return conn.getURL().toURI();
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}

	@Override
	public String toString() {
		return _manager.getCookieStore().getCookies().toString();
	}
}
