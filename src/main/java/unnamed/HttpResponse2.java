/*
 * Carries a response's status code, content length, body stream, cookies and headers, each filled
 * in by a setter. statusCode and contentLength stay -1 until they are set. Static helpers read a
 * stream fully into a String and close a Closeable while swallowing any error.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;

public class HttpResponse2 {

	private static final String TAG = "amp";

	private int statusCode = -1;
	private long contentLength = -1;
	private InputStream content = null;
	private CookieStore cookies = null;
	private Header[] headers = null;

	/**
	 * Reads in 8192-char chunks using the platform default charset, so a 20000-char body arrives
	 * as 8192, 8192 and 3616 chars before read returns -1. Returns null when is is null or when an
	 * exception or OutOfMemoryError stops the read. Closes any non-null stream in the finally
	 * block.
	 */
	private static String readStreamToString(InputStream is, boolean log) {
		String contentString = null;
		if (is != null) {
			try {
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader reader = new BufferedReader(isr, 8192);
				StringBuilder sb = new StringBuilder();
				char[] buffer = new char[8192];
				int count;
				while ((count = reader.read(buffer)) != -1) {
					sb.append(buffer, 0, count);
				}

				contentString = sb.toString();

				if (log) {
					TraceLog.logDebug("Network", TAG, "toString", contentString);
				}
			} catch (OutOfMemoryError e) {
				System.gc();
				TraceLog.logError("Network", TAG, "toString", e);
			} catch (Exception e) {
				TraceLog.logError("Network", TAG, "toString", e);
			} finally {
				try {
					is.close();
				} catch (Exception e) {
					TraceLog.logError("Network", TAG, "toString", e);
				}
			}
		}
		return contentString;
	}

	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
				Log2.logException(TAG, "[close]", e);
			}
		}
	}

	/**
	 * Never logs the body, and the stream is closed afterward, so a content stream read this way
	 * can't be read a second time.
	 */
	public static String readStream(InputStream is) {
		return readStreamToString(is, false);
	}

	public HttpResponse2() {

	}

	public InputStream getContent() {
		return content;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public void setContentLength(long length) {
		this.contentLength = length;
	}

	public void setContent(InputStream is2) {
		this.content = is2;
	}

	public void setCookies(CookieStore store) {
		this.cookies = store;
	}

	public void setHeaders(Header[] allHeaders) {
		this.headers = allHeaders;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	public Header[] getHeaders() {
		return this.headers;
	}

}
