package com.wellatro.news.test;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
class TestLocalDNSActivity$6 implements View.OnClickListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$6(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        this.this$0.isAddPanelShown = !this.this$0.isAddPanelShown;
        // 0 and 8 are View.VISIBLE and View.GONE. GONE also removes the panel's space from the
        // layout.
        this.this$0.addPanel.setVisibility(this.this$0.isAddPanelShown ? 0 : 8);
        this.this$0.toggleButton.setText(this.this$0.isAddPanelShown ? "收起" : "添加");
        if (this.this$0.isAddPanelShown) {
            // The host field gets focus only when the panel opens.
            this.this$0.hostInput.requestFocus();
        }
        NBSEventTraceEngine.onClickEventExit();
    }
}
