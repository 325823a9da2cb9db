/*
 * Test screen whose two buttons each switch the app theme through ThemeManager, so a tester can
 * watch how the translucent status bar layout reacts.
 */
package com.wellatro.news.test;

import android.os.Bundle;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import unnamed.ThemeManager;

@NBSInstrumented
public class TestTranslucentStatusBarActivity extends HipuBaseAppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.translucent_status_bar_test);

        findViewById(R.id.button1).setOnClickListener(this);
        findViewById(R.id.button2).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        // The theme switch runs before the id checks, so either button switches the theme in the
        // same way.
        ThemeManager.getInstance().switchTheme();
        if (v.getId() == R.id.button1) {
        } else if (v.getId() == R.id.button2) {
        }

        NBSEventTraceEngine.onClickEventExit();
    }
}
