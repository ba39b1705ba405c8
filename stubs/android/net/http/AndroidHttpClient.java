// Stand-in for Android's legacy android.net.http.AndroidHttpClient (not in Robolectric's android-all): it hands the work to Apache HttpClient.
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

	/**
	 * Unlike Android's client, this DefaultHttpClient follows redirects and sets no socket
	 * timeouts.
	 */
	private final DefaultHttpClient delegate = new DefaultHttpClient();

	private AndroidHttpClient(String userAgent) {
		if (userAgent != null) {
			HttpProtocolParams.setUserAgent(delegate.getParams(), userAgent);
		}
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return delegate.execute(request);
	}

	public void close() {
		delegate.getConnectionManager().shutdown();
	}
}
