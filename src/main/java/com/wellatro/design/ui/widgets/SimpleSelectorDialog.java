/*
 * Dialog that lists choices from the given items in a ListView, using the day or night layout. The
 * adapter and the item click listener are built with a reference to this dialog when it is
 * created, and the choice listener is kept in a field.
 */
package com.wellatro.design.ui.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import com.wellatro.design.HipuApplication;
import com.wellatro.design.R;

import java.util.List;

import unnamed.SelectorChoiceAdapter;
import unnamed.SelectorChoiceListener;
import unnamed.SelectorItemClickListener;

public class SimpleSelectorDialog extends Dialog {
    private SelectorChoiceListener choiceListener;
    private ListView listView;
    private SelectorChoiceAdapter adapter;
    private List items;

    private SimpleSelectorDialog(Context context, List items, SelectorChoiceListener choiceListener) {
        super(context, R.style.SimpleDialog);
        this.items = items;
        this.choiceListener = choiceListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (HipuApplication.getInstance().nightMode)
            setContentView(R.layout.simple_selector_dialog_night);
        else
            setContentView(R.layout.simple_selector_dialog);

        listView = (ListView) findViewById(R.id.lsv_choices);
        // The adapter gets the same list object the constructor stored, so items set here are the
        // rows shown.
        adapter = new SelectorChoiceAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new SelectorItemClickListener(this));
    }
}
