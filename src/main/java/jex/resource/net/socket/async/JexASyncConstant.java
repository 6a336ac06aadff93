/*
 * Holds the key strings looked up in an adapter's configuration map, matching the element names of
 * the adapter config layout such as send_type, listener and polling.
 */
package jex.resource.net.socket.async;

public class JexASyncConstant
{
	public static final String KEY_ADAPTER = "adapter";
	public static final String KEY_TYPE = "send_type";
	public static final String KEY_DATA_LISTENER = "listener";

	// Polling Class
	public static final String KEY_POLLING_CLASS = "polling";
	public static final String KEY_POLLING_SEND_VALUE = "polling_send_data";
	public static final String KEY_POLLING_RECEIVE_VALUE = "polling_receive_data";
	public static final String KEY_SEND_POLLING_TIME = "send_polling_time";
	public static final String KEY_RECEIVE_POLLING_TIME = "receive_polling_time";

	// Hand shaker value
	public static final String KEY_HANDSHAKE_SEND_VALUE = "handshake_send";
	/**
	 * JexASyncSocketDefaultDataListener reads both handshake keys as strings and turns them into
	 * bytes for its handshake.
	 */
	public static final String KEY_HANDSHAKE_RECEIVE_VALUE = "handshake_receive";
}
