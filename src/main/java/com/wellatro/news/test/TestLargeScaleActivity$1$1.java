package com.wellatro.news.test;

class TestLargeScaleActivity$1$1 implements Runnable {
    final TestLargeScaleActivity$1 this$1;

    TestLargeScaleActivity$1$1(TestLargeScaleActivity$1 this$1) {
        this.this$1 = this$1;
    }

    @Override // java.lang.Runnable
    public void run() {
        // 130 is View.FOCUS_DOWN, which scrolls to the bottom so the newest log line stays in
        // view.
        this.this$1.this$0.scrollView.fullScroll(130);
    }
}
