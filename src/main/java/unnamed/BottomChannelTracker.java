/*
 * Collects the channel ids seen during one session and reports them together as one user action. A
 * single shared instance holds the session id, at most one top channel and an ordered list of
 * other channels with no duplicates. resetSession starts a new collection, addChannel fills it,
 * and submitChannels sends action 3002 and then clears the state.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserActionReporter.ActionSender;

public class BottomChannelTracker {
	private List<String> bottomChannels = new ArrayList<String>();
	private String sessionId;
	private String topChannelId;

	private BottomChannelTracker() {
	}

	private static volatile BottomChannelTracker instance = null;

	/**
	 * Double-checked locking: the volatile field lets callers skip the lock once the instance
	 * exists.
	 */
	public static BottomChannelTracker getInstance() {
		if (instance == null) {
			synchronized (BottomChannelTracker.class) {
				if (instance == null) {
					instance = new BottomChannelTracker();
				}
			}
		}
		return instance;
	}

	public void resetSession(String newSessionId) {
		sessionId = newSessionId;
		bottomChannels.clear();
		topChannelId = null;
	}

	public void addChannel(String channelId, boolean topChannel) {
		if (topChannel) {
			topChannelId = channelId;
		} else if (!bottomChannels.contains(channelId)) {
			bottomChannels.add(channelId);
		}
	}

	public void submitChannels() {
		if (TextUtils.isEmpty(sessionId)) {
			return;
		}
		if (TextUtils.isEmpty(topChannelId) && (bottomChannels == null || bottomChannels.size() == 0)) {
			return;
		}
		ContentValues extras = new ContentValues();
		if (bottomChannels != null && bottomChannels.size() != 0) {
			// For example, channels "a" and "b" are sent as "[a,b]".
			extras.put("bottomChannel", "[" + TextUtils.join(",", bottomChannels) + "]");
		}
		new ActionSender(3002).setChannelFromId(topChannelId).setExtras(extras).setDocId(sessionId).send();
		// Clearing the session id makes any further submit return at the first check until
		// resetSession supplies a new id.
		resetSession(null);
	}

}
