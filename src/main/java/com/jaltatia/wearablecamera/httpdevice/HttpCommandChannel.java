/*
 * Sends each command as a JSON body in an HTTP POST to one server URL and returns the response
 * body as the reply. A single pooled HttpClient is built on first use and shared by all calls, and
 * each call resets its timeouts to the caller's value. setServerUrl must run before sendCommand,
 * since that is the only place the URL is set. The stream-style methods of the base channel do no
 * work here: open and write return 0, read returns null, and the rest have empty bodies.
 */
package com.jaltatia.wearablecamera.httpdevice;

import com.jaltatia.wearablecamera.core.ChannelException;
import com.jaltatia.wearablecamera.core.CommandChannel;
import com.jaltatia.wearablecamera.core.TransportType;
import com.jaltatia.wearablecamera.utils.Logger;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * This is an implement of {@link CommandChannel} , work over IP(i.e. internet
 * protocol) .
 * <p>
 */
public class HttpCommandChannel extends CommandChannel {

	private static final String TAG2 = HttpCommandChannel.class.getSimpleName();

	/**
	 * Built on first use by getClient and reused after that; it is created under this channel's
	 * lock.
	 */
	private HttpClient httpClient;

	private String serverUrl;

	public HttpCommandChannel() {
		super(TransportType.WIFI);
	}

	@Override
	public final String sendCommand(String command, int timeout)
			throws ChannelException {
		// A retry count of 1 allows one extra attempt after a connect timeout, so there are at
		// most two tries.
		return post(serverUrl, command, timeout, 1);
	}

	private String post(String url, String command, int timeout,
			int retryCount) throws ChannelException {
		// The loop exists only to retry: every path returns the body or throws, except a connect
		// timeout while retries remain. Example with retryCount 1: the first try times out
		// connecting and the count drops to 0, then a second timeout disconnects and throws.
		do {
			try {
				Logger.flush();

				HttpClient client = getClient(timeout);
				HttpPost post = new HttpPost(url);

				BasicHttpParams requestParams = new BasicHttpParams();
				// These per-request params fix the connect timeout at 5000 ms and use the caller's
				// timeout for reads; they take precedence over the client-wide values.
				HttpConnectionParams.setConnectionTimeout(
						requestParams, 5000);
				HttpConnectionParams.setSoTimeout(requestParams,
						timeout);
				post.setParams(requestParams);
				post.addHeader("Content-type", "application/json");
				post.addHeader("charset", "UTF-8");
				try {
					StringEntity entity = new StringEntity(command, "UTF-8");
					post.setEntity(entity);
				} catch (UnsupportedCharsetException e) {
					e.printStackTrace();
					throw new ChannelException(-1,
							"UnsupportedEncodingException");
				}
				HttpResponse response = client
						.execute(post);
				int statusCode = response.getStatusLine().getStatusCode();
				// Any status other than 200 aborts the request, which releases its connection, and
				// fails with code -1.
				if (statusCode != 200) {
					post.abort();
					throw new ChannelException(-1,
							"HTTP RESPONSE : " + statusCode);
				}
				// Reading the whole entity as UTF-8 also consumes it, which lets the pooled
				// connection be reused.
				String result = EntityUtils.toString(response.getEntity(), "UTF-8");
				Logger.flush();

				return result;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				disconnect();
				throw new ChannelException(1,
						"ClientProtocolException");
			} catch (ParseException e) {
				e.printStackTrace();
				disconnect();
				throw new ChannelException(-1,
						"ParseException");
			} catch (IOException e) {
				e.printStackTrace();
				// Only a connect timeout is retried, while retries remain.
				if ((e instanceof ConnectTimeoutException)
						&& (retryCount > 0)) {
					retryCount--;
				} else {
					disconnect();
					throw new ChannelException(-1,
							"IOException");
				}
			}
		} while (true);
	}

	/**
	 * Synchronized so that concurrent first calls build only one client. The pool allows 20
	 * connections per route and 40 in total, waits up to 1000 ms for a free connection, and does
	 * not follow redirects. The shared params are overwritten with the caller's timeout on every
	 * call, so the 5000 and 15000 ms defaults only hold until the first call.
	 */
	private synchronized HttpClient getClient(int timeout) {
		if (this.httpClient == null) {
			BasicHttpParams params = new BasicHttpParams();
			ConnManagerParams.setTimeout(params, 1000L);
			HttpConnectionParams.setConnectionTimeout(params,
					5000);
			HttpConnectionParams.setSoTimeout(params, 15000);
			ConnManagerParams.setMaxConnectionsPerRoute(params,
					new ConnPerRouteBean(20));
			ConnManagerParams.setMaxTotalConnections(params, 40);
			HttpProtocolParams.setVersion(params,
					HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			HttpClientParams.setRedirecting(params, false);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory
					.getSocketFactory(), 443));
			ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(
					params, registry);
			this.httpClient = new DefaultHttpClient(
					manager, params);
		}
		HttpParams clientParams = this.httpClient
				.getParams();
		HttpConnectionParams.setConnectionTimeout(clientParams,
				timeout);
		HttpConnectionParams.setSoTimeout(clientParams, timeout);
		return this.httpClient;
	}

	/**
	 * Returns 0 without opening anything, since each POST gets its connection through the client
	 * pool.
	 */
	@Override
	protected final int open() {
		return 0;
	}

	@Override
	public final int write(byte[] data) {
		return 0;
	}

	@Override
	public final String read() {
		return null;
	}

	@Override
	protected final void close() {
	}

	@Override
	protected final void startReader() {
	}

	@Override
	protected final void stopReader() {
	}

	public final void setServerUrl(String url) {
		this.serverUrl = url;
	}
}
