package com.wellatro.news.test;

import org.json.JSONObject;

import unnamed.AccountApi;

class TestLargeScaleActivity$1$2 implements AccountApi.DnsCallback {
    int count;
    final TestLargeScaleActivity$1 this$1;

    TestLargeScaleActivity$1$2(TestLargeScaleActivity$1 this$1) {
        this.this$1 = this$1;
        this.count = 0;
    }

    @Override // unnamed.AccountApi.DnsCallback
    public void onSuccess(int key, JSONObject json) {
        // notify() must run while holding the same lock, or Java throws
        // IllegalMonitorStateException.
        synchronized (this.this$1.this$0.lock) {
            this.count++;
            String message = this.this$1.this$0.logText.getText().toString();
            // Every 100th call drops the earlier text so the log cannot grow without limit. For
            // example, count 200 starts from an empty log.
            if (this.count % 100 == 0) {
                message = "";
            }
            this.this$1.updateLog(message + " Times " + String.valueOf(this.count) + " \n");
            this.this$1.this$0.lock.notify();
        }
    }

    @Override // unnamed.AccountApi.DnsCallback
    public void onError(int key) {
        synchronized (this.this$1.this$0.lock) {
            this.count++;
            String message = this.this$1.this$0.logText.getText().toString();
            if (this.count % 100 == 0) {
                message = "";
            }
            this.this$1.updateLog(message + "*** Fail on Times " + String.valueOf(this.count) + " \n");
            // keepRunning is cleared before notify(), so the woken thread already sees the stop
            // request.
            this.this$1.this$0.keepRunning = false;
            this.this$1.this$0.lock.notify();
        }
    }
}
