/*
 * Builds a debug editor over the host mappings held in HttpDnsManager's cache, shown and edited
 * through one DnsAdapter. The add panel collects a source host, port and scheme plus a target
 * host, port, scheme and TTL; AddClickListener turns them into two ServerAddress values wrapped in
 * one DnsCache.DnsCacheEntry. Drops, swipe removals, the clear button and adds all change only the
 * adapter, which is the state every listener shares. Those edits reach the cache only when onPause
 * calls saveRecords.
 */
package com.wellatro.news.test;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.io.IOException;

import unnamed.DnsAdapter;
import unnamed.DnsCache;
import unnamed.HttpDnsManager;
import unnamed.Protocol;
import unnamed.ServerAddress;

/**
 * Debug screen that edits the local host mapping of HttpDnsManager's cache: each entry sends
 * requests for one host and port to another, which is how the app can be pointed at a test server.
 * Entries are dragged to reorder, swiped to remove, and written back when the screen is left.
 */
@NBSInstrumented
public class TestLocalDNSActivity extends HipuBaseAppCompatActivity {
    // The suggestions offered by both host fields; picking the third fills in the test server.
    private static final String[] HOSTS = {"a1.newsapp.example", "a1.log-upload.example", "mptest.example"};

    /**
     * Source side of a new entry: the host, port and scheme that AddClickListener reads when the
     * add button is pressed.
     */
    AutoCompleteTextView hostInput;
    EditText portInput;
    EditText orgProtocolInput;
    /**
     * Target side of a new entry: host, port and scheme, plus the TTL field, which is read as
     * seconds.
     */
    AutoCompleteTextView noSchemeHostInput;
    EditText noSchemePortInput;
    EditText protocolInput;
    EditText ttlInput;
    /**
     * The panel starts GONE in onCreate while isAddPanelShown starts false, so the two agree until
     * the toggle button flips them together.
     */
    View addPanel;
    Button toggleButton;
    boolean isAddPanelShown;
    /**
     * Created in onCreate over the cache's entries and used by every listener and by onPause, so
     * it must exist before any of them runs.
     */
    DnsAdapter dnsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_local_dns);

        hostInput = (AutoCompleteTextView) findViewById(R.id.host);
        portInput = (EditText) findViewById(R.id.port);
        orgProtocolInput = (EditText) findViewById(R.id.org_protocol);
        noSchemeHostInput = (AutoCompleteTextView) findViewById(R.id.no_scheme_host);
        noSchemePortInput = (EditText) findViewById(R.id.no_scheme_port);
        protocolInput = (EditText) findViewById(R.id.protocol);
        ttlInput = (EditText) findViewById(R.id.ttl);
        addPanel = findViewById(R.id.add_panel);
        toggleButton = (Button) findViewById(R.id.toggle_add);

        // One adapter of the three preset hosts feeds both host fields, so both offer the same
        // suggestions.
        ArrayAdapter<String> hosts = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, HOSTS);
        hostInput.setAdapter(hosts);
        hostInput.setThreshold(0);
        // Only the source host field gets the preset click listener; choosing a suggestion in the
        // target field sets just that field's text.
        hostInput.setOnTouchListener(new HostTouchListener());
        hostInput.setOnItemClickListener(new PresetClickListener());
        noSchemeHostInput.setAdapter(hosts);
        noSchemeHostInput.setThreshold(0);
        noSchemeHostInput.setOnTouchListener(new TargetHostTouchListener());

        findViewById(R.id.clear_all).setOnClickListener(new ClearClickListener());
        toggleButton.setOnClickListener(new TogglePanelClickListener());
        findViewById(R.id.add).setOnClickListener(new AddClickListener());

        // The adapter is built over the singleton manager's cache, so this screen edits the same
        // mapping the rest of the app reads once saveRecords writes it back.
        dnsAdapter = new DnsAdapter(this, HttpDnsManager.getInstance().getCache());
        DragSortListView list = (DragSortListView) findViewById(R.id.dns_list);
        list.setAdapter(dnsAdapter);
        list.setDropListener(new DragSortListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // from and to are list positions reported by the drag-sort view, so the adapter
                // reorders its entries to match what the user sees.
                dnsAdapter.moveItem(from, to);
            }
        });
        list.setRemoveListener(new EntryRemoveListener());
        // Hidden at start to match isAddPanelShown being false; the first toggle press then opens
        // it.
        addPanel.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The edited list replaces the cache's entries when the screen is left.
        dnsAdapter.saveRecords();
    }

    class HostTouchListener implements View.OnTouchListener {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent event) {
            // Opens the suggestion list on touch, even with no text typed. Returning false lets normal
            // touch handling, such as focus and cursor placement, continue.
            hostInput.showDropDown();
            return false;
        }
    }

    @NBSInstrumented
    class PresetClickListener implements AdapterView.OnItemClickListener {
        @Override // android.widget.AdapterView.OnItemClickListener
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSEventTraceEngine.onItemClickEnter(view, position, this);
            // Only the entry at index 2 fills in preset values; any other choice leaves the fields
            // unchanged. The TTL "10000" is in seconds, because the add handler multiplies by 1000.
            if (position == 2) {
                orgProtocolInput.setText("http");
                protocolInput.setText("http");
                portInput.setText("80");
                noSchemePortInput.setText("3080");
                noSchemeHostInput.setText("mptest.example");
                ttlInput.setText("10000");
            }
            NBSEventTraceEngine.onItemClickExit();
        }
    }

    class TargetHostTouchListener implements View.OnTouchListener {
        @Override // android.view.View.OnTouchListener
        public boolean onTouch(View view, MotionEvent event) {
            // Opens this field's suggestion list on touch. Returning false keeps the default touch
            // handling.
            noSchemeHostInput.showDropDown();
            return false;
        }
    }

    @NBSInstrumented
    class ClearClickListener implements View.OnClickListener {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // Removes every entry in the list at once, with no confirmation step.
            dnsAdapter.clearItems();
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    class TogglePanelClickListener implements View.OnClickListener {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The flag is flipped first, and its new value then sets visibility, the button label
            // and focus, so all three stay in step.
            isAddPanelShown = !isAddPanelShown;
            // GONE also removes the panel's space from the
            // layout.
            addPanel.setVisibility(isAddPanelShown ? View.VISIBLE : View.GONE);
            // The label offers collapsing while the panel is open and adding while it is closed.
            toggleButton.setText(isAddPanelShown ? "收起" : "添加");
            if (isAddPanelShown) {
                // The host field gets focus only when the panel opens.
                hostInput.requestFocus();
            }
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    @NBSInstrumented
    class AddClickListener implements View.OnClickListener {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            NBSEventTraceEngine.onClickEventEnter(view, this);
            // The host text is used as typed, and an empty host is not rejected.
            String host = hostInput.getText().toString();
            // parseInt throws NumberFormatException on empty or non-numeric text, and nothing here
            // catches it.
            int port = Integer.parseInt(portInput.getText().toString());
            String orgProtocol = orgProtocolInput.getText().toString();
            String noSchemeHost = noSchemeHostInput.getText().toString();
            int noSchemePort = Integer.parseInt(noSchemePortInput.getText().toString());
            String protocol = protocolInput.getText().toString();
            // The TTL is entered in seconds and stored in milliseconds, so 10 becomes 10000. Inputs
            // above 2147483 overflow int and may wrap to a negative value.
            int ttl = Integer.parseInt(ttlInput.getText().toString()) * 1000;
            // Both protocols start as null but are always assigned, either by fromScheme or by the
            // HTTP_1_1 fallback.
            Protocol from = null;
            // An unrecognised scheme falls back to HTTP_1_1. The same fallback applies to the target
            // protocol below.
            try {
                from = Protocol.fromScheme(orgProtocol);
            } catch (IOException e) {
                from = Protocol.HTTP_1_1;
            }
            Protocol to = null;
            try {
                to = Protocol.fromScheme(protocol);
            } catch (IOException e) {
                to = Protocol.HTTP_1_1;
            }
            // The source address always gets -1L in the slot where the target gets its expiry
            // time. Example: the preset TTL 10000 gives ttl = 10,000,000 ms, so the target expires
            // about 2.8 hours after the click.
            ServerAddress from_server = new ServerAddress(host, port, -1L, from, false);
            // A positive TTL becomes an absolute expiry time of now plus ttl. Zero or a negative TTL
            // gives -1L, the same value used for the source host.
            ServerAddress to_server = new ServerAddress(noSchemeHost, noSchemePort, ttl > 0 ? System.currentTimeMillis() + ttl : -1L, to, false);
            // Each click appends one more entry; it stays in the adapter only until onPause writes
            // the list back to the cache.
            dnsAdapter.addItem(new DnsCache.DnsCacheEntry(from_server, to_server));
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    class EntryRemoveListener implements DragSortListView.RemoveListener {
        @Override // com.mobeta.android.dslv.DragSortListView.RemoveListener
        public void remove(int index) {
            // index is the list position the drag-sort view removed, and the adapter entry at that
            // same index is dropped.
            dnsAdapter.removeItem(index);
        }
    }
}
