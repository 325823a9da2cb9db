/*
 * Drives a repeated pair of remote calls from one background thread and shows their results in a
 * scrolling text view. The worker holds lock while it starts both calls, then waits on it; only
 * the lookup callback notifies, so the fetch of one round may still be pending when the next round
 * starts. keepRunning is the stop signal: the loop reads it, and Stop, onDestroy, a failed lookup
 * and a failed fetch clear it. Every view update is posted to the UI thread through updateLog.
 */
package com.wellatro.news.test;

import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.JsonHelper;

/**
 * Load test screen: Start runs the host lookup and a news fetch again and again on a worker thread,
 * one round at a time, logging each answer, until a call fails or Stop is pressed.
 */
@NBSInstrumented
public class TestLargeScaleActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {
    /**
     * Monitor for the wait/notify handshake between the worker and the lookup callback.
     */
    final Object lock = new Object();
    /**
     * volatile, so a write from the UI thread or from a callback is seen by the worker's loop
     * check.
     */
    volatile boolean keepRunning;
    ScrollView scrollView;
    TextView logText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_large_scale);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        logText = (TextView) findViewById(R.id.log_text);
        findViewById(R.id.start).setOnClickListener(this);
        findViewById(R.id.stop).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        if (v.getId() == R.id.start) {
            // The flag keeps a second press from starting a second worker while one is running.
            if (!keepRunning) {
                keepRunning = true;
                new Thread(new LoadRunner()).start();
            }
        } else if (v.getId() == R.id.stop) {
            // Stop only ends the loop after the current wait returns; the worker still waits for
            // the pending lookup.
            keepRunning = false;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    protected void onDestroy() {
        // As with Stop, a wait already in progress is not interrupted.
        keepRunning = false;
        super.onDestroy();
    }

    /** The worker loop: each round waits until the lookup answers before starting the next. */
    class LoadRunner implements Runnable {
        final CountCallback countCallback = new CountCallback();

        @Override
        public void run() {
            while (keepRunning) {
                synchronized (lock) {
                    // Both calls start while the lock is held, and wait releases it. A callback on
                    // another thread therefore blocks on lock until the worker is waiting, and
                    // cannot notify too early.
                    AccountApi.request("", new FetchCallback());
                    AccountApi.resolveDns(countCallback);
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop instead of starting another round.
                        keepRunning = false;
                    }
                }
            }
        }

        void updateLog(final String message) {
            // The views are touched only on the UI thread; the scroll is posted after setText, so
            // it runs once the new text is laid out.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logText.setText(message);
                    scrollView.post(new ScrollToBottom());
                }
            });
        }

        class ScrollToBottom implements Runnable {
            @Override // java.lang.Runnable
            public void run() {
                // FOCUS_DOWN scrolls to the bottom so the newest log line stays in
                // view.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }

        class CountCallback implements AccountApi.DnsCallback {
            /**
             * Changed only while lock is held, so both callbacks count in one sequence.
             */
            int count = 0;

            @Override // unnamed.AccountApi.DnsCallback
            public void onSuccess(int key, JSONObject json) {
                // notify() must run while holding the same lock, or Java throws
                // IllegalMonitorStateException.
                synchronized (lock) {
                    this.count++;
                    // The new text is built from what the view shows now, so a line posted by
                    // updateLog but not yet applied is not part of it.
                    String message = logText.getText().toString();
                    // Every 100th call drops the earlier text so the log cannot grow without limit. For
                    // example, count 200 starts from an empty log.
                    if (this.count % 100 == 0) {
                        message = "";
                    }
                    updateLog(message + " Times " + String.valueOf(this.count) + " \n");
                    lock.notify();
                }
            }

            @Override // unnamed.AccountApi.DnsCallback
            public void onError(int key) {
                synchronized (lock) {
                    this.count++;
                    String message = logText.getText().toString();
                    if (this.count % 100 == 0) {
                        message = "";
                    }
                    updateLog(message + "*** Fail on Times " + String.valueOf(this.count) + " \n");
                    // keepRunning is cleared before notify(), so the woken thread already sees the stop
                    // request.
                    keepRunning = false;
                    lock.notify();
                }
            }
        }

        class FetchCallback implements AccountApi.DnsCallback {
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
                    // With fresh_count 10 and a ten-item result, the log gains "10 news fetched,
                    // last is " plus the tenth item's docid.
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
                String message = logText.getText().toString();
                if (succ) {
                    // The success line ends with ", " rather than a newline, so the next output continues
                    // on the same line.
                    updateLog(message + String.valueOf(newsFetched) + " news fetched, last is " + lastNewsDocId + ", ");
                    return;
                }
                // A failed fetch stops the loop but does not notify, so the worker leaves only
                // once this round's lookup answers.
                keepRunning = false;
                updateLog(message + "*** Result: fetch nothing! \n");
            }

            @Override // unnamed.AccountApi.DnsCallback
            public void onError(int key) {
                // An error only stops the run. Nothing is logged.
                keepRunning = false;
            }
        }
    }
}
