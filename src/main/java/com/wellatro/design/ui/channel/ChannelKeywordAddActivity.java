/*
 * Screen for picking keywords to add to a channel's likes or dislikes, chosen by the "likewords"
 * extra. On create it requests the channel's keyword list into searchResult. forwardKeywordInput
 * sends a given input as an AddKeywordRequest whose reply fills addResults. Both results are shown
 * through KeywordListAdapter. onFinish returns selectedWords to the caller under
 * "result"/"wordsList" with RESULT_OK.
 */
package com.wellatro.design.ui.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.LinkedList;

import unnamed.AddKeywordRequest;
import unnamed.Analytics;
import unnamed.BaseRequest;
import unnamed.InputTextWatcher;
import unnamed.KeywordData;
import unnamed.KeywordListAdapter;
import unnamed.KeywordItemClickListener;
import unnamed.KeywordListRequest;
import unnamed.KeywordRequestCallback;
import unnamed.RequestCallback;

/**
 * 修改频道界面喜欢和不喜欢进行添加
 */
public class ChannelKeywordAddActivity extends HipuBaseAppCompatActivity {

	ListView keywordListView = null;
	Button doneButton = null;
	public ImageView clearButton = null;
	EditText keywordInput = null;
	TextView promptView = null;
	View progressView = null;

	public boolean likeWords = true;
	String channelId = null;

	/**
	 * True after a successful add reply; cleared by onClear.
	 */
	public boolean hasResults = false;
	public KeywordData searchResult = null;
	/**
	 * Replaced wholesale by each successful add reply.
	 */
	public LinkedList addResults = null;
	public BaseAdapter adapter = new KeywordListAdapter(this);
	/**
	 * Returned as-is by onFinish.
	 */
	public ArrayList selectedWords = new ArrayList();

	AdapterView.OnItemClickListener itemClickListener = new KeywordItemClickListener(
			this);
	RequestCallback requestCallback = new KeywordRequestCallback(this);

	private TextWatcher inputWatcher = new InputTextWatcher(this);

	/**
	 * Static entry points let helper classes such as InputTextWatcher and KeywordRequestCallback
	 * reach private methods.
	 */
	public static void forwardKeywordInput(ChannelKeywordAddActivity activity,
			CharSequence input) {
		activity.addKeyword(input);
	}

	public static void forwardSearchResult(ChannelKeywordAddActivity activity,
			KeywordListRequest request) {
		activity.handleSearchResult(request);
	}

	public static void forwardAddResult(ChannelKeywordAddActivity activity,
			AddKeywordRequest request) {
		activity.handleAddResult(request);
	}

	public static void forwardResult(ChannelKeywordAddActivity activity,
			BaseRequest req) {
		activity.handleRequestResult(req);
	}

	private void addKeyword(CharSequence keyword) {
		AddKeywordRequest req = new AddKeywordRequest(requestCallback);
		req.setParams(channelId, keyword.toString());
		startRequest(req);
		req.execute();
	}

	private void handleSearchResult(KeywordListRequest req) {
		// Progress is hidden even when the request failed.
		if (progressView != null) {
			progressView.setVisibility(View.GONE);
		}
		// Both the request status and the data status must succeed; otherwise the previous results
		// stay.
		if (!req.getStatus().isSuccess() || !req.getDataStatus().isSuccess()) {
			return;
		}
		searchResult = req.getKeywordData();
		// The adapter is refreshed only when data came back.
		if (searchResult != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void handleAddResult(AddKeywordRequest req) {
		if (!req.getStatus().isSuccess() || !req.getDataStatus().isSuccess()) {
			return;
		}
		addResults = req.getAddedWords();
		adapter.notifyDataSetChanged();
		hasResults = true;
	}

	private void fetchKeywordList() {
		// No list request is made without a channel id.
		if (TextUtils.isEmpty(channelId)) {
			return;
		}
		KeywordListRequest req = new KeywordListRequest(requestCallback);
		req.setChannelId(channelId);
		startRequest(req);
		req.execute();
	}

	/**
	 * Clears the input, add results and flag, but keeps searchResult.
	 */
	public void onClear(View view) {
		keywordInput.setText(null);
		if (addResults != null) {
			addResults.clear();
		}
		hasResults = false;
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_keyword_add_layout);
		keywordListView = (ListView) findViewById(R.id.listView);
		doneButton = (Button) findViewById(R.id.btnDone);
		clearButton = (ImageView) findViewById(R.id.btnClear);
		keywordInput = (EditText) findViewById(R.id.edtTopic);
		keywordInput.addTextChangedListener(inputWatcher);
		promptView = (TextView) findViewById(R.id.prompt);
		progressView = findViewById(R.id.progress);
		// Defaults to likes when the extra is missing; only the dislike case changes the prompt.
		likeWords = getIntent().getBooleanExtra("likewords", true);
		if (!likeWords) {
			promptView.setText(R.string.add_dislike_words);
		}
		channelId = getIntent().getStringExtra("channelid");
		keywordListView.setAdapter(adapter);
		keywordListView.setOnItemClickListener(itemClickListener);
		fetchKeywordList();
		Analytics.trackEvent(this,
				"PageChnConfig");
	}

	/**
	 * Always reports RESULT_OK, even with nothing selected; ChannelEditActivity ignores an empty
	 * list.
	 */
	public void onFinish(View view) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("wordsList", selectedWords);
		intent.putExtra("result", b);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

}
