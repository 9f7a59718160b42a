package com.eldevan.common.downloadmgr.tool;

import android.content.Context;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * One HTTP request at a time; abort() stops the one in flight. The market server is reached over
 * plain http, so the client registers no TLS socket factory (the platform's own org.apache.http
 * classes lack what HttpClient's TLS factory needs).
 */
public class HttpHead {
	private static final String TAG = "HttpHead";
	/**
	 * Ten seconds, both to connect and for each wait on the socket.
	 */
	private static final int TIMEOUT = 10000;
	/**
	 * Only the latest request; after a new call, abort() stops that one.
	 */
	private HttpGet mRequest;

	private HttpResponse execute(String url, long startPos) throws Exception {
		mRequest = new HttpGet(url);
		mRequest.setConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT)
				.setSocketTimeout(TIMEOUT).build());
		// Range only when resuming; a server that ignores it answers 200 with the whole file from
		// byte 0.
		if (startPos > 0) {
			mRequest.addHeader("Range", "bytes=" + startPos + "-");
		}
		// A new client for each call, with only the http scheme registered, so an https url fails
		// with an exception.
		CloseableHttpClient client = HttpClients.custom().setConnectionManager(
				new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory> create()
						.register("http", PlainConnectionSocketFactory.getSocketFactory()).build()))
				.build();
		return client.execute(mRequest);
	}

	/**
	 * The body of a GET, or null when the request fails or the answer is not 200.
	 */
	public String getResultByUrl(Context context, String url) {
		try {
			HttpResponse response = execute(url, 0);
			// The body is read whatever the status.
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			// Any other status, 206 included, gives null.
			return response.getStatusLine().getStatusCode() == 200 ? body : null;
		} catch (Exception e) {
			Log.e(TAG, "getResultByUrl " + url + " e=" + e);
			return null;
		}
	}

	/**
	 * The response of a GET for the bytes from startPos on; its entity is left open for reading.
	 */
	public HttpResponse getDownloadResponce(Context context, String url, long startPos) throws Exception {
		// The caller reads and closes the entity content; abort() stops it midway.
		return execute(url, startPos);
	}

	public void abort() {
		if (mRequest != null) {
			mRequest.abort();
		}
	}
}
