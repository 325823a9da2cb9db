package com.wellatro.news.test;

import android.view.MotionEvent;
import android.view.View;

class TestLocalDNSActivity$4 implements View.OnTouchListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$4(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        // Opens this field's suggestion list on touch. Returning false keeps the default touch
        // handling.
        this.this$0.noSchemeHostInput.showDropDown();
        return false;
    }
}
