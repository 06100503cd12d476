/*
 * Stand-in for the Mato network SDK's HttpInstrumentation (com.mato.sdk.instrumentation), which no
 * registry serves: the SDK wraps network calls to measure them; here they simply run.
 */
package com.mato.sdk.instrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class HttpInstrumentation {

	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public static InputStream openStream(URL url) throws IOException {
		return url.openStream();
	}
}
