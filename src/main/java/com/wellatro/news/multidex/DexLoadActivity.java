/*
 * Runs the dex installation off the main thread, then posts an empty Message to the Messenger
 * passed in the starting Intent and finishes. The answer is sent only after install returns, so
 * the waiting side resumes once installation is done.
 */
package com.wellatro.news.multidex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import unnamed.DexInstaller;

/**
 * Runs in the ":loaddex" process while the main process waits in MultidexErector.erectDex:
 * installs the secondary dex files, then answers through the MESSENGER extra and closes.
 */
public class DexLoadActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DexInstaller.install(getApplicationContext());
                Messenger messenger = getIntent().getParcelableExtra("MESSENGER");
                if (messenger != null) {
                    try {
                        messenger.send(Message.obtain());
                    } catch (RemoteException e) {
                        // the waiting process is gone; nothing to answer
                    }
                }
                // finish runs whether or not an answer could be sent.
                finish();
            }
        }, "dex-load").start();
    }
}
