/*
 * Screen for editing a channel's liked and disliked keywords. It loads them with
 * FetchKeywordsRequest, shows them three per row with a delete button each, and opens
 * ChannelKeywordAddActivity for additions (request code 101 for likes, 102 for dislikes). Every
 * edit is folded into likeChanges or dislikeChanges as a net change (changeType 1 added, -1
 * removed), where an add and a remove of the same word cancel out. onDone sends only those
 * changes. Unbooking goes through a confirm dialog whose listener reaches sendUnbookRequest via
 * forwardUnbook.
 */
package com.wellatro.design.ui.channel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.design.R;
import com.wellatro.news.ui.HipuBaseAppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

import unnamed.Analytics;
import unnamed.BaseRequest;
import unnamed.ChannelEditCallback;
import unnamed.FetchKeywordsRequest;
import unnamed.KeywordData;
import unnamed.KeywordItem;
import unnamed.RequestCallback;
import unnamed.SaveChannelEditRequest;
import unnamed.UnbookCancelListener;
import unnamed.UnbookChannelRequest;
import unnamed.UnbookConfirmListener;

public class ChannelEditActivity extends HipuBaseAppCompatActivity implements
		View.OnClickListener {
	private static final String LOG_TAG = ChannelEditActivity.class
			.getSimpleName();
	LinearLayout likesContainer = null;
	LinearLayout dislikesContainer = null;
	TextView emptyLikesView = null;
	TextView emptyDislikesView = null;
	TextView titleView = null;
	public View progressView = null;
	TextView headerView = null;
	Button doneButton = null;

	/**
	 * Lets the done button switch to its "done" text and blue style only once, on the first edit.
	 */
	boolean hasChanges = false;
	public KeywordData keywordData = null;
	/**
	 * Net changes to send on done. Entries are matched by exact word, and a word appears at most
	 * once in each list.
	 */
	public ArrayList likeChanges = new ArrayList();
	public ArrayList dislikeChanges = new ArrayList();
	public String channelId = null;
	RequestCallback requestCallback = new ChannelEditCallback(this);
	String channelName = null;
	/**
	 * Counts down the early returns refreshViews makes while keywordData has not arrived yet.
	 */
	int pendingRetries = 6;

	/**
	 * Inflates one row layout for every three words. Slot j of the row starting at i shows word
	 * i+j, and unused slots are INVISIBLE so they keep their space. For example, 7 words give rows
	 * at i=0, 3 and 6, and the last row shows word 6 with two hidden slots.
	 */
	private void renderKeywordViews(LinearLayout view, ArrayList words,
			boolean like) {
		LayoutInflater inflater = LayoutInflater.from(this);
		int i = 0;
		while (i < words.size()) {
			View item = null;
			if (like) {
				item = inflater.inflate(R.layout.channel_keyword_item, view,
						false);
			} else {
				item = inflater.inflate(R.layout.channel_keyword_dislike_item,
						view, false);
			}

			LinearLayout[] rows = new LinearLayout[3];
			TextView[] titles = new TextView[3];
			ImageButton[] buttons = new ImageButton[3];

			rows[0] = (LinearLayout) item.findViewById(R.id.keyword1);
			rows[1] = (LinearLayout) item.findViewById(R.id.keyword2);
			rows[2] = (LinearLayout) item.findViewById(R.id.keyword3);

			for (int j = 0; j < rows.length; ++j) {
				titles[j] = (TextView) rows[j].findViewById(R.id.txtTitle);
				buttons[j] = (ImageButton) rows[j].findViewById(R.id.btnDelete);
			}

			for (int j = 0; j < 3; ++j) {
				if (words.size() > i + j) {
					KeywordItem keyword = (KeywordItem) words.get(i + j);
					titles[j].setText(keyword.word);
					buttons[j].setOnClickListener(this);
					// The tag is the position in the whole list and the second tag is the like
					// flag, so onClick can find the item; any removal requires a full re-render to
					// keep positions right.
					buttons[j].setTag(i + j);
					buttons[j].setTag(R.id.btnDelete, like);
				} else {
					rows[j].setVisibility(View.INVISIBLE);
				}
			}
			view.addView(item);
			i += 3;
		}
	}

	/**
	 * Static entry points let helper classes such as ChannelEditCallback reach private methods.
	 */
	public static void refreshViewsFor(ChannelEditActivity activity) {
		activity.refreshViews();
	}

	public static void forwardResult(ChannelEditActivity activity,
			BaseRequest req) {
		activity.handleRequestResult(req);
	}

	/**
	 * For each returned word: mark it added, append it to the target list unless a
	 * case-insensitive match exists, and record the add. Then remove the first case-insensitive
	 * match from the opposite list and record that removal. For example, liking "Foo" while
	 * dislikes hold "foo" adds Foo to likes and removes foo from dislikes.
	 */
	private void applyKeywordResults(ArrayList words, ArrayList a, ArrayList b,
			boolean like) {
		Iterator it = words.iterator();
		while (it.hasNext()) {
			KeywordItem word = (KeywordItem) it.next();
			word.changeType = 1;

			boolean exists = false;
			Iterator it2 = a.iterator();
			while (it2.hasNext()) {
				KeywordItem item = (KeywordItem) it2.next();
				if (item.word.equalsIgnoreCase(word.word)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				a.add(word);
				if (like) {
					recordLikeAdded(word);
				} else {
					recordDislikeAdded(word);
				}
			}

			int index = 0;
			it2 = b.iterator();
			while (it2.hasNext()) {
				KeywordItem item = (KeywordItem) it2.next();
				if (item.word.equalsIgnoreCase(word.word)) {
					// Removing by index while iterating is tolerated only because of the immediate
					// break; the iterator is never advanced after the change.
					b.remove(index);
					// The removal is recorded on a new KeywordItem built from the removed one and
					// marked -1.
					KeywordItem tmp = new KeywordItem(item);
					tmp.changeType = -1;
					if (like) {
						recordDislikeRemoved(tmp);
					} else {
						recordLikeRemoved(tmp);
					}
					break;
				}
				++index;
			}
		}
	}

	/**
	 * An earlier removal (-1) of the same word cancels against this add and is dropped; an earlier
	 * add leaves the list unchanged; otherwise the word is appended as 1. Example: deleting "cats"
	 * and then re-adding "cats" leaves likeChanges empty. Matching here is case-sensitive, unlike
	 * in applyKeywordResults.
	 */
	private void recordLikeAdded(KeywordItem word) {
		boolean exists = false;
		Iterator it = likeChanges.iterator();
		int index = 0;
		while (it.hasNext()) {
			KeywordItem item = (KeywordItem) it.next();
			if (item.word.equals(word.word)) {
				exists = true;
				if (item.changeType == -1) {
					likeChanges.remove(index);
				}
				break;
			}
			++index;
		}
		if (!exists) {
			word.changeType = 1;
			likeChanges.add(word);
		}
	}

	/**
	 * Mirror of recordLikeAdded: an earlier add cancels, otherwise the word is appended as -1.
	 */
	private void recordLikeRemoved(KeywordItem word) {
		boolean exists = false;
		Iterator it = likeChanges.iterator();
		int index = 0;
		while (it.hasNext()) {
			KeywordItem item = (KeywordItem) it.next();
			if (item.word.equals(word.word)) {
				exists = true;
				if (item.changeType == 1) {
					likeChanges.remove(index);
				}
				break;
			}
			++index;
		}
		if (!exists) {
			word.changeType = -1;
			likeChanges.add(word);
		}
	}

	/**
	 * Same net-change rules as the like methods, applied to dislikeChanges.
	 */
	private void recordDislikeAdded(KeywordItem word) {
		boolean exists = false;
		Iterator it = dislikeChanges.iterator();
		int index = 0;
		while (it.hasNext()) {
			KeywordItem item = (KeywordItem) it.next();
			if (item.word.equals(word.word)) {
				exists = true;
				if (item.changeType == -1) {
					dislikeChanges.remove(index);
				}
				break;
			}
			++index;
		}
		if (!exists) {
			word.changeType = 1;
			dislikeChanges.add(word);
		}
	}

	private void recordDislikeRemoved(KeywordItem word) {
		boolean exists = false;
		Iterator it = dislikeChanges.iterator();
		int index = 0;
		while (it.hasNext()) {
			KeywordItem item = (KeywordItem) it.next();
			if (item.word.equals(word.word)) {
				exists = true;
				if (item.changeType == 1) {
					dislikeChanges.remove(index);
				}
				break;
			}
			++index;
		}
		if (!exists) {
			word.changeType = -1;
			dislikeChanges.add(word);
		}
	}

	/**
	 * Rebuilds both containers from keywordData, showing the empty text for a list with no items.
	 */
	private void refreshViews() {
		if (keywordData == null && pendingRetries > 0) {
			--pendingRetries;
			return;
		}
		likesContainer.removeAllViews();
		dislikesContainer.removeAllViews();

		if (keywordData.likes.size() < 1) {
			emptyLikesView.setVisibility(View.VISIBLE);
		} else {
			emptyLikesView.setVisibility(View.GONE);
			renderKeywordViews(likesContainer, keywordData.likes, true);
		}

		if (keywordData.dislikes.size() < 1) {
			emptyDislikesView.setVisibility(View.VISIBLE);
		} else {
			emptyDislikesView.setVisibility(View.GONE);
			renderKeywordViews(dislikesContainer, keywordData.dislikes, false);
		}
	}

	@Override
	protected void onActivityResult(int request, int result, Intent intent) {
		// Created empty when a result arrives before the fetch, so additions can still be applied.
		if (keywordData == null) {
			keywordData = new KeywordData();
		}
		if (result == Activity.RESULT_OK && intent != null) {
			Bundle b = intent.getBundleExtra("result");
			// The bundle comes from ChannelKeywordAddActivity.onFinish, which always supplies
			// "result" with "wordsList".
			ArrayList words = (ArrayList) b.getSerializable("wordsList");
			if (request == 101) { // like
				if (words != null && words.size() > 0) {
					applyKeywordResults(words, keywordData.likes,
							keywordData.dislikes, true);
				}
			} else if (request == 102) { // dislike
				if (words != null && words.size() > 0) {
					applyKeywordResults(words, keywordData.dislikes,
							keywordData.likes, false);
				}
			}

			// Only a non-empty result switches the done button.
			if (words != null && words.size() > 0 && !hasChanges) {
				hasChanges = true;
				doneButton.setText(R.string.done);
				doneButton.setBackgroundResource(R.drawable.corner_btn_blue);
			}

			refreshViews();
		}
	}

	public void onAddDislikes(View view) {
		Intent intent = new Intent(this,
				ChannelKeywordAddActivity.class);
		intent.putExtra("likewords", false);
		intent.putExtra("channelid", channelId);
		// Each launch gets a new uuid, stored in the application and passed to the child screen;
		// the result comes back to onActivityResult under code 102.
		String uid = UUID.randomUUID().toString();
		HipuApplication.getInstance().setUuid(uid);
		intent.putExtra("uuid", uid);
		startActivityForResult(intent, 102);
		Analytics.trackEvent(this,
				"addKeywordUI", "type", "dislike");
	}

	public void onAddLikes(View view) {
		Intent intent = new Intent(this,
				ChannelKeywordAddActivity.class);
		intent.putExtra("likewords", true);
		intent.putExtra("channelid", channelId);
		// Same as onAddDislikes but with likewords true and request code 101.
		String uid = UUID.randomUUID().toString();
		HipuApplication.getInstance().setUuid(uid);
		intent.putExtra("uuid", uid);
		startActivityForResult(intent, 101);
		Analytics.trackEvent(this,
				"addKeywordUI", "type", "like");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(0, R.anim.push_up_out);
	}

	public void onCancel(View view) {
		this.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (!hasChanges) {
			doneButton.setText(R.string.done);
			doneButton.setBackgroundResource(R.drawable.corner_btn_blue);
			hasChanges = true;
		}

		// Position and list kind come from the tags set in renderKeywordViews.
		Integer index = (Integer) view.getTag();
		boolean like = (Boolean) view.getTag(R.id.btnDelete);
		ArrayList list = null;
		if (like) {
			list = keywordData.likes;
			recordLikeRemoved((KeywordItem) list.get(index));
			likesContainer.removeAllViews();
			// intValue() makes this remove(int) by position rather than remove(Object) with the
			// boxed Integer.
			list.remove(index.intValue());
			if (list.size() < 1) {
				emptyLikesView.setVisibility(View.VISIBLE);
			}
			renderKeywordViews(likesContainer, list, true);
		} else {
			list = keywordData.dislikes;
			KeywordItem item = (KeywordItem) list.get(index);
			// The dislike branch removes the item before recording it, while the like branch
			// records first; both pass the same object, so the result is the same.
			list.remove(index.intValue());
			recordDislikeRemoved(item);
			dislikesContainer.removeAllViews();
			if (list.size() < 1) {
				emptyDislikesView.setVisibility(View.VISIBLE);
			}
			renderKeywordViews(dislikesContainer, list, false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_edit_layout);
		likesContainer = (LinearLayout) findViewById(R.id.likes);
		dislikesContainer = (LinearLayout) findViewById(R.id.dislikes);
		progressView = findViewById(R.id.progress);
		titleView = (TextView) findViewById(R.id.title);
		emptyLikesView = (TextView) findViewById(R.id.txtEmptyLikes);
		emptyDislikesView = (TextView) findViewById(R.id.txtEmptyDislikes);
		doneButton = (Button) findViewById(R.id.btnDone);

		channelId = getIntent().getStringExtra("channelid");
		// Without a channel id, the title and fetch are skipped and nothing loads.
		if (channelId == null) {
			return;
		}
		channelName = getIntent().getStringExtra("channelname");
		titleView.setText(channelName);

		fetchKeywords();
		Analytics.trackEvent(this,
				"PageChnListEdit");
	}

	public void onDone(View view) {
		// With no net changes it simply closes. Otherwise it fires the save request with a null
		// callback and closes at once, without waiting for the result.
		if (dislikeChanges.size() < 1 && likeChanges.size() < 1) {
			this.onBackPressed();
		} else {
			SaveChannelEditRequest req = new SaveChannelEditRequest(null);
			req.setData(channelId, likeChanges, dislikeChanges);
			req.execute();
			this.onBackPressed();
		}
	}

	public void onRefresh(View view) {
	}

	private void fetchKeywords() {
		progressView.setVisibility(View.VISIBLE);

		// Results go to ChannelEditCallback through requestCallback.
		FetchKeywordsRequest req = new FetchKeywordsRequest(requestCallback);
		startRequest(req);
		req.setChannelId(this.channelId);
		req.execute();
	}

	public static void forwardUnbook(ChannelEditActivity activity) {
		activity.sendUnbookRequest();
	}

	private void sendUnbookRequest() {
		// Shares requestCallback with the fetch, so results arrive in the same handler.
		UnbookChannelRequest req = new UnbookChannelRequest(requestCallback);
		req.setChannelId(channelId);
		startRequest(req);
		req.execute();
		Analytics.trackEvent(this, "unbookChannel");
	}

	public void onUnbook(View view) {
		// The positive button's listener triggers the unbook via forwardUnbook; cancelling does
		// nothing here.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				this);
		builder.setTitle(R.string.unbook_channel);
		builder.setMessage(getString(R.string.unbook_channel_alert, channelName));
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.cancel, new UnbookCancelListener(
				this));
		builder.setPositiveButton(R.string.ok, new UnbookConfirmListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}
}
