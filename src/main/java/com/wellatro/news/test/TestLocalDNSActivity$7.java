package com.wellatro.news.test;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.IOException;

import unnamed.DnsHost;
import unnamed.HttpProtocol;
import unnamed.LocalDnsCache;

@NBSInstrumented
class TestLocalDNSActivity$7 implements View.OnClickListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$7(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        String host = this.this$0.hostInput.getText().toString();
        // parseInt throws NumberFormatException on empty or non-numeric text, and nothing here
        // catches it.
        int port = Integer.parseInt(this.this$0.portInput.getText().toString());
        String orgProtocol = this.this$0.orgProtocolInput.getText().toString();
        String noSchemeHost = this.this$0.noSchemeHostInput.getText().toString();
        int noSchemePort = Integer.parseInt(this.this$0.noSchemePortInput.getText().toString());
        String protocol = this.this$0.protocolInput.getText().toString();
        // The TTL is entered in seconds and stored in milliseconds, so 10 becomes 10000. Inputs
        // above 2147483 overflow int and may wrap to a negative value.
        int ttl = Integer.parseInt(this.this$0.ttlInput.getText().toString()) * 1000;
        HttpProtocol from = null;
        // An unrecognised scheme falls back to HTTP_1_1. The same fallback applies to the target
        // protocol below.
        try {
            from = HttpProtocol.fromScheme(orgProtocol);
        } catch (IOException e) {
            from = HttpProtocol.HTTP_1_1;
        }
        HttpProtocol to = null;
        try {
            to = HttpProtocol.fromScheme(protocol);
        } catch (IOException e) {
            to = HttpProtocol.HTTP_1_1;
        }
        DnsHost from_server = new DnsHost(host, port, -1L, from, false);
        // A positive TTL becomes an absolute expiry time of now plus ttl. Zero or a negative TTL
        // gives -1L, the same value used for the source host.
        DnsHost to_server = new DnsHost(noSchemeHost, noSchemePort, ttl > 0 ? System.currentTimeMillis() + ttl : -1L, to, false);
        this.this$0.dnsAdapter.addEntry(new LocalDnsCache.DnsCacheEntry(from_server, to_server));
        NBSEventTraceEngine.onClickEventExit();
    }
}
