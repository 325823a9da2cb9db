package com.wellatro.news.test;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.JsonHelper;

class TestLargeScaleActivity$1$3 implements AccountApi.DnsCallback {
    final TestLargeScaleActivity$1 this$1;

    TestLargeScaleActivity$1$3(TestLargeScaleActivity$1 this$1) {
        this.this$1 = this$1;
    }

    @Override // unnamed.AccountApi.DnsCallback
    public void onSuccess(int key, JSONObject json) {
        String lastNewsDocId;
        int newsFetched;
        boolean succ = true;
        // A null response counts as a failed fetch.
        if (json == null) {
            newsFetched = 0;
            succ = false;
            lastNewsDocId = "";
        } else {
            newsFetched = JsonHelper.getJsonInt(json, "fresh_count", 0);
            // A fresh_count of 0, or a missing one, which defaults to 0, is a failure even if the
            // result list parses.
            succ = newsFetched != 0;
            try {
                JSONArray resultList = json.getJSONArray("result");
                int size = resultList.length();
                // An empty result gives index -1, and getJSONObject then throws JSONException,
                // which is handled below as a failure.
                JSONObject lastNews = resultList.getJSONObject(size - 1);
                String docId = lastNews.getString("docid");
                lastNewsDocId = docId;
            } catch (JSONException e) {
                newsFetched = 0;
                succ = false;
                lastNewsDocId = "";
            } catch (NullPointerException e) {
                newsFetched = 0;
                succ = false;
                lastNewsDocId = "";
            }
        }
        String message = this.this$1.this$0.logText.getText().toString();
        if (succ) {
            // The success line ends with ", " rather than a newline, so the next output continues
            // on the same line.
            this.this$1.updateLog(message + String.valueOf(newsFetched) + " news fetched, last is " + lastNewsDocId + ", ");
            return;
        }
        this.this$1.this$0.keepRunning = false;
        this.this$1.updateLog(message + "*** Result: fetch nothing! \n");
    }

    @Override // unnamed.AccountApi.DnsCallback
    public void onError(int key) {
        // An error only stops the run. Nothing is logged.
        this.this$1.this$0.keepRunning = false;
    }
}
