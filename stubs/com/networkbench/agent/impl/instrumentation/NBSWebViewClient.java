// Stand-in for the Tingyun (networkbench) APM agent's NBSWebViewClient: a plain WebViewClient.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebViewClient;

public class NBSWebViewClient extends WebViewClient {
}
