package com.wellatro.news.test;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class TestLocalDNSActivity$5 implements View.OnClickListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$5(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // Removes every entry in the list at once, with no confirmation step.
        this.this$0.dnsAdapter.clearEntries();
        NBSEventTraceEngine.onClickEventExit();
    }
}
