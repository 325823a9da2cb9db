/*
 * Shows a list of string choices and reports the tapped one to a listener. The builder collects
 * items across calls and creates the dialog only when it has at least one item and a listener; the
 * private constructor leaves the builder as the only way to create one. In onCreate the inner
 * adapter reads the dialog's items list directly, and that list is the builder's own object. Each
 * row's text color follows the night-mode setting at the moment it is bound.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ThemeManager;

public class SimpleSelectorDialog extends Dialog {
    private List<String> items;
    private SimpleSelectorListener listener;
    private ListView listView;
    /**
     * Created in onCreate; the item click handler uses it to turn a position back into text.
     */
    private SimpleSelectorAdapter adapter;

    private SimpleSelectorDialog(Context context) {
        super(context, R.style.SimpleDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ThemeManager.getInstance().isNightMode()) {
            setContentView(R.layout.simple_selector_dialog_night);
        } else {
            setContentView(R.layout.simple_selector_dialog);
        }


        listView = (ListView) findViewById(R.id.lsv_choices);
        adapter = new SimpleSelectorAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (listener != null) {
                    // The position indexes items directly, giving the string shown in that row;
                    // nothing here dismisses the dialog.
                    listener.onItemSelected(SimpleSelectorDialog.this, adapter.getItemText(position));
                }
                NBSEventTraceEngine.onItemClickExit();
            }
        });
    }

    public interface SimpleSelectorListener {
        void onItemSelected(Dialog dlg, String item);
    }

    /**
     * A non-static inner class, so it can read the enclosing dialog's items and context.
     */
    class SimpleSelectorAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public String getItemText(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItemText(position);

            // Reuses recycled rows; text and color are set on every bind, so a reused row does not
            // keep content from its previous position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext())
                                      .inflate(R.layout.simple_selector_dialog_item,
                                                      parent,
                                                      false);
            }
            TextView txv = (TextView) convertView.findViewById(R.id.txv_choice);
            txv.setText(item);
            // Night mode is read for each row rather than cached, so rows bound after a theme
            // switch get the new color.
            if (ThemeManager.getInstance().isNightMode()) {
                txv.setTextColor(getContext().getResources().getColor(R.color.title_text_nt));
            } else {
                txv.setTextColor(getContext().getResources().getColor(R.color.title_text));
            }

            return convertView;
        }
    }

    public static class SimpleSelectorBuilder {
        private List<String> items;
        private SimpleSelectorListener listener;

        public SimpleSelectorBuilder() {

        }

        /**
         * Appends in order and keeps earlier items, duplicates included; e.g. addItems("A", "B")
         * then addItems("A") gives three rows.
         */
        public SimpleSelectorBuilder addItems(String... items) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            for (String item : items) {
                this.items.add(item);
            }
            return this;
        }

        public SimpleSelectorBuilder setListener(SimpleSelectorListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Returns null when there are no items or no listener; the dialog receives the builder's
         * own list object.
         */
        public SimpleSelectorDialog build(Context context) {
            if (items == null || items.isEmpty()) {
                return null;
            }
            if (listener == null) {
                return null;
            }

            SimpleSelectorDialog dlg = new SimpleSelectorDialog(context);
            dlg.items = this.items;
            dlg.listener = this.listener;

            return dlg;
        }
    }
}
