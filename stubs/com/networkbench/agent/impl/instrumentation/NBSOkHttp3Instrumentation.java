// Stand-in for the Tingyun (networkbench) APM agent's NBSOkHttp3Instrumentation: a plain OkHttp client builder.
package com.networkbench.agent.impl.instrumentation;

import okhttp3.OkHttpClient;

public class NBSOkHttp3Instrumentation {

    public static OkHttpClient.Builder builderInit() {
        return new OkHttpClient.Builder();
    }
}
