package com.wellatro.news.test;

import android.view.View;
import android.widget.AdapterView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class TestLocalDNSActivity$3 implements AdapterView.OnItemClickListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$3(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // Only the entry at index 2 fills in preset values; any other choice leaves the fields
        // unchanged. The TTL "10000" is in seconds, because the add handler multiplies by 1000.
        if (position == 2) {
            this.this$0.orgProtocolInput.setText("http");
            this.this$0.protocolInput.setText("http");
            this.this$0.portInput.setText("80");
            this.this$0.noSchemePortInput.setText("3080");
            this.this$0.noSchemeHostInput.setText("mptest.example");
            this.this$0.ttlInput.setText("10000");
        }
        NBSEventTraceEngine.onItemClickExit();
    }
}
