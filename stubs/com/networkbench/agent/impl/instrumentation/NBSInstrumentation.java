// Stand-in for the Tingyun (networkbench) APM agent's NBSInstrumentation: openConnection returns the connection as is.
package com.networkbench.agent.impl.instrumentation;

import java.net.URLConnection;

public class NBSInstrumentation {

    public static URLConnection openConnection(URLConnection connection) {
        return connection;
    }
}
