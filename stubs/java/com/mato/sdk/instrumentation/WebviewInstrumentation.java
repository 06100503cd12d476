/*
 * Stand-in for the Mato network SDK's WebviewInstrumentation (com.mato.sdk.instrumentation): the
 * SDK wraps WebView loads to measure them; here the page simply loads.
 */
package com.mato.sdk.instrumentation;

import android.webkit.WebView;

public class WebviewInstrumentation {

	public static void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}
