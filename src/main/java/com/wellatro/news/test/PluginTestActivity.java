/*
 * A test screen that reads a package name from a text field. When the uninstall button is tapped,
 * it passes that name to PackageNameMapper.getPackageUid, or shows a toast if the field is empty.
 * Click handling sits between NBSEventTraceEngine enter and exit calls, and launchActivity opens
 * the screen from a given context.
 */
package com.wellatro.news.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;

import unnamed.PackageNameMapper;
import unnamed.PluginDownloadManager;

@NBSInstrumented
public class PluginTestActivity extends AppCompatActivity implements View.OnClickListener {

    EditText pluginNameInput;
    Button uninstallButton;

    PluginDownloadManager pluginManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plugin_test);

        pluginNameInput = (EditText) findViewById(R.id.plugin_name);
        uninstallButton = (Button) findViewById(R.id.uninstallPlugin);
        uninstallButton.setOnClickListener(this);

        pluginManager = PluginDownloadManager.getInstance();
    }

    @Override
    public void onClick(View v) {
        // Enter and exit bracket the whole switch, so the exit call runs for every clicked id,
        // matched or not.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()){
            case R.id.uninstallPlugin :
                uninstallPlugin();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    private void uninstallPlugin(){
        String pluginName = pluginNameInput.getText().toString();
        if(TextUtils.isEmpty(pluginName)) {
            // Toast text says the package name is empty.
            Toast.makeText(this, "包名为空", Toast.LENGTH_SHORT).show();
        }else {
            // Only non-empty input reaches this call, with 0 as the second argument.
            PackageNameMapper.getPackageUid(pluginName,0);
        }
    }

    public static void launchActivity(Context context){
        context.startActivity(new Intent(context, PluginTestActivity.class));
    }

}
