package com.wellatro.news.test;

import android.view.MotionEvent;
import android.view.View;

class TestLocalDNSActivity$2 implements View.OnTouchListener {
    final TestLocalDNSActivity this$0;

    TestLocalDNSActivity$2(TestLocalDNSActivity this$0) {
        this.this$0 = this$0;
    }

    @Override // android.view.View.OnTouchListener
    public boolean onTouch(View view, MotionEvent event) {
        // Opens the suggestion list on touch, even with no text typed. Returning false lets normal
        // touch handling, such as focus and cursor placement, continue.
        this.this$0.hostInput.showDropDown();
        return false;
    }
}
