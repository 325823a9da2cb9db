/*
 * Test menu that maps each display label to an action key, which is either an activity name or one
 * of the commands "log", "api" and "maa". The static initializer builds the labels once, from the
 * logger level, API and MaaManager state at that moment. onCreate copies the labels into itemKeys
 * in map order so that list positions match array indices. MainTestItemClickListener receives this
 * activity and can read those keys back through getKeys.
 */
package com.wellatro.design.test;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.ApiConfig;
import unnamed.Logger;
import unnamed.MaaManager;
import unnamed.MainTestItemClickListener;

public class MainTestActivity extends ListActivity {

	/**
	 * Insertion order is kept, so a list row's position maps directly to the entry added at that
	 * position.
	 */
	private static Map<String, String> entries = new LinkedHashMap<String, String>();

	static {

		entries.put("Internal Version Info", "InternalVersionInfoActivity");
		entries.put("Test Screen Resolution", "TestScreenActivity");
		entries.put("Sign Out", "com.wellatro.news.ui.settings.LoginActivity");

        // This block runs once, when the class is initialised, so these labels are not recomputed
        // on later onCreate calls.
        if (Logger.getLevel() == Log.VERBOSE) {
			entries.put("Log Level VERBOSE (switch to DEBUG)", "log");
		} else {
			entries.put("Log Level DEBUG (switch to VERBOSE)", "log");
		}

		// Only an API that starts with the a3 prefix gets the a3 label; any other value is
		// labelled a1.
		if (ApiConfig.getCurrentApi().startsWith("http://a3.service.example")) {
			entries.put("a3 (click to switch a1)", "api");
		} else {
			entries.put("a1 (click to swith a3)", "api");
		}
		

		if (!MaaManager.getInstance().isDisabled()) {
			entries.put("maa enabled (click to disable)", "maa");
		} else {
			entries.put("maa disabled (click to enbale)", "maa");
		}

	}

	public static Map getEntries() {
		return entries;
	}

	/**
	 * Returns the labels in list order, or null if onCreate has not run yet.
	 */
	public static String[] getKeys(MainTestActivity activity) {
		return activity.itemKeys;
	}

	private String[] itemKeys;
	
	AdapterView.OnItemClickListener itemClickListener = new MainTestItemClickListener(this);
	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The array is sized to the map and then filled in the map's iteration order.
		itemKeys = new String[entries.size()];
		entries.keySet().toArray(itemKeys);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(MainTestActivity.this,
				android.R.layout.simple_list_item_1, itemKeys);
		getListView().setAdapter(adapter);
		getListView().setOnItemClickListener(itemClickListener);
	}
}
