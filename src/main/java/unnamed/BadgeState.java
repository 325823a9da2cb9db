/*
 * Keeps the app's badge and promotion state in one shared instance: unread counts for activities,
 * messages and feedback, a new-version flag, channel and app-group ids, test-drive,
 * special-selling and the WellaTroHao entry flags with their URLs, and festival-skin timing. The
 * constructor restores every saved field from PrefsStore. Each setter changes fields and then
 * rewrites the whole saved state. Several getters do not read this object's fields at all. They
 * return the last id from MessageDb, NoticeDb or FeedbackMessageDao, or ActivityState's page id,
 * as strings with "-1" as the empty value.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.wellatro.news.HipuApplication;

public class BadgeState {
	/**
	 * These three counts and this flag are restored and saved under keys spelled like the field
	 * names, and hasAnyNewMessage reads all three counts.
	 */
	boolean hasNewVersion = false;
	int newActivityCount = 0;
	int newMessageCount = 0;
	int newFeedbackCount = 0;

	String newActivityName = null;
	String lastUpdatedChannelId = null;
	private String lastAppGroupId = null;
	/**
	 * appGroupChanged is not among the keys saveToPrefs writes, so it starts false in each new
	 * process until setLastAppGroupId sees a different id.
	 */
	private boolean appGroupChanged = false;
	private String testDriveUrl = null;
	private boolean showTestDrive = false;
	private boolean showSpecialSelling = false;
	private String specialSellingUrl = null;
	private boolean showWellaTroHao = false;
	private String yidianhaoUrl = null;

	/**
	 * The festival times are stored in milliseconds, because setFestivalSkin multiplies the
	 * seconds it receives by 1000.
	 */
	private boolean enableFestivalSkin = false;
	private long festivalSkinStartTime = 0;
	private long festivalSkinEndTime = 0;

	/**
	 * Created when the class loads, so loadFromPrefs runs at that moment and PrefsStore must
	 * already be usable.
	 */
	static BadgeState instance = new BadgeState();

	private static String TAG = BadgeState.class.getSimpleName();

	private BadgeState() {
		loadFromPrefs();
	}

	public boolean isHasNewVersion() {
		return hasNewVersion;
	}

	/**
	 * Returns true if either application-wide flag is set or the three counts add up to more than
	 * zero. For example, counts 0, 2 and 0 with both flags false give true, and all zeros with
	 * both flags false give false.
	 */
	public boolean hasAnyNewMessage() {
		boolean result = false;
		int newUnread = this.newActivityCount + this.newMessageCount + this.newFeedbackCount;
		if (HipuApplication.getInstance().mbHasNewsMessage || HipuApplication.getInstance().mbHasNewsNotice || newUnread > 0)
			result = true;
		return result;
	}

	public void setHasNewVersion(boolean hasNewVersion) {
		this.hasNewVersion = hasNewVersion;
		saveToPrefs();
	}

	public void setNewActivityCount(int newActivityCount) {
		this.newActivityCount = newActivityCount;
		saveToPrefs();
	}

	public void setNewMessageCount(int newMessageCount) {
		this.newMessageCount = newMessageCount;
		saveToPrefs();
	}

	public int getNewMessageCount() {
		return this.newMessageCount;
	}

	/**
	 * When the count is positive, ActivityState is asked to fetch before the new state is saved. A
	 * count of zero or less only stores the values.
	 */
	public void setNewActivityInfo(int newActivityCount, String newActivityName) {
		this.newActivityCount = newActivityCount;
		this.newActivityName = newActivityName;
		if (newActivityCount > 0) {
			ActivityState.getInstance().fetchIfNeeded();
		}
		saveToPrefs();
	}

	public int getNewActivityCount() {
		return this.newActivityCount;
	}

	public String getNewActivityName() {
		return this.newActivityName;
	}

	public void setNewFeedbackCount(int newFeedbackCount) {
		this.newFeedbackCount = newFeedbackCount;
		saveToPrefs();
	}

	public int getNewFeedbackCount() {
		return this.newFeedbackCount;
	}

	public static BadgeState getInstance() {
		if (instance == null) {
			instance = new BadgeState();
		}
		return instance;
	}

	/**
	 * Cuts the version name just before the character that comes before "(". For example, "4.0.0
	 * (123)" has "(" at index 6, which gives substring(0, 5) = "4.0.0". If there is no "(", if it
	 * sits at index 0, or if the lookup throws, the hard-coded default is returned.
	 */
	public String getAppVersion() {
		String version = "3.1.3"; // default when the version name has no "(" suffix

		Context context = HipuApplication.getInstanceApplication().getBaseContext();
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = pi.versionName;
			int index = versionName.indexOf("(");
			if (index > 0) {
				version = versionName.substring(0, index - 1);
				LogUtils.e2(TAG, "version = " + version);
			}
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * Returns the last message id from MessageDb, or "-1" when that id is null or empty.
	 */
	public String getDeviceId() {
		String lastMessageId = MessageDb.getLastMessageId();
		if (TextUtils.isEmpty(lastMessageId)) {
			return "-1";
		} else {
			return lastMessageId;
		}
	}

	/**
	 * Returns the last notice id from NoticeDb, with "-1" for a null or empty id.
	 */
	public String getDeviceToken() {
		String lastNoticeId = NoticeDb.getLastNoticeId();
		if (TextUtils.isEmpty(lastNoticeId)) {
			return "-1";
		} else {
			return lastNoticeId;
		}
	}

	/**
	 * Returns ActivityState's current page id as a decimal string.
	 */
	public String getUnreadCount() {
		return String.valueOf(ActivityState.getInstance().getPageId());
	}

	/**
	 * Returns the msgId of the last sent feedback message, or "-1" when there is none or its msgId
	 * is empty.
	 */
	public String getCurrentUserId() {
		String result = "-1";
		FeedbackMessage lastMessage = FeedbackMessageDao.queryLastSent();
		if (lastMessage != null && !TextUtils.isEmpty(lastMessage.msgId)) {
			result = lastMessage.msgId;
		}
		return result;
	}

	/**
	 * The field is loaded as "" when nothing was saved, so callers get "-1" for both the empty and
	 * the null case.
	 */
	public String getLastUpdatedChannelId() {
		return !TextUtils.isEmpty(lastUpdatedChannelId) ? lastUpdatedChannelId : "-1";
	}

	/**
	 * Empty input and an id equal to the stored one (ignoring case) change nothing. A new id
	 * raises the application's updated-channel flag before it is stored and saved.
	 */
	public void setLastUpdatedChannelId(String lastUpdatedChannelId) {
		if (!TextUtils.isEmpty(lastUpdatedChannelId) && !lastUpdatedChannelId.equalsIgnoreCase(this.lastUpdatedChannelId)) {
			HipuApplication.getInstance().mbHasNewUpdatedChannelFlag = true;
			this.lastUpdatedChannelId = lastUpdatedChannelId;
			saveToPrefs();
		}
	}

	public String getLastAppGroupId() {
		return lastAppGroupId;
	}

	/**
	 * Because loadFromPrefs replaces an empty saved id with "-1", the first real id seen always
	 * counts as different.
	 */
	public void setLastAppGroupId(String lastAppGroupId) {
		if (!TextUtils.isEmpty(lastAppGroupId) && !lastAppGroupId.equalsIgnoreCase(this.lastAppGroupId)) {
			// The first run only stores the id, so a fresh install never reports the group as
			// changed.
			if (FtueManager.getInstance().getAppRunTimes() > 1) { // 过滤掉第一次安装
				this.appGroupChanged = true;
			}
			this.lastAppGroupId = lastAppGroupId;
			saveToPrefs();
		}
	}

	public void setTestDrive(boolean showTestDrive, String testDriveUrl) {
		this.showTestDrive = showTestDrive;
		this.testDriveUrl = testDriveUrl;
		saveToPrefs();
	}

	public void setSpecialSelling(boolean showSpecialSelling, String specialSellingUrl) {
		this.showSpecialSelling = showSpecialSelling;
		this.specialSellingUrl = specialSellingUrl;
		saveToPrefs();
	}

	public void setWellaTroHao(boolean showWellaTroHao, String yidianhaoUrl) {
		this.showWellaTroHao = showWellaTroHao;
		this.yidianhaoUrl = yidianhaoUrl;
		saveToPrefs();
	}

	/**
	 * Only enable == 1 turns the skin on. The long multiplier keeps large second counts from
	 * overflowing int: 1500000000 * 1000L gives 1500000000000 ms.
	 */
	public void setFestivalSkin(int enable, int startTime, int endTime) {
		this.enableFestivalSkin = (enable == 1);
		this.festivalSkinStartTime = startTime * 1000L;
		this.festivalSkinEndTime = endTime * 1000L;
		saveToPrefs();
	}

	public boolean isShowTestDrive() {
		return showTestDrive;
	}

	public boolean isShowSpecialSelling() {
		return showSpecialSelling;
	}

	public String getTestDriveUrl() {
		return testDriveUrl;
	}

	public String getSpecialSellingUrl() {
		return specialSellingUrl;
	}

	public boolean isAppGroupChanged() {
		return appGroupChanged;
	}

	public boolean isShowWellaTroHao() {
		return showWellaTroHao;
	}

	public String getWellaTroHaoUrl() {
		return yidianhaoUrl;
	}

	public boolean isEnableFestivalSkin() {
		return enableFestivalSkin;
	}

	public long getFestivalSkinStartTime() {
		return festivalSkinStartTime;
	}

	public long getFestivalSkinEndTime() {
		return festivalSkinEndTime;
	}

	/**
	 * Null strings from the store become "" so later equalsIgnoreCase and length checks need no
	 * null test. lastAppGroupId becomes "-1" even when it was saved as "".
	 */
	private void loadFromPrefs() {
		this.newMessageCount = PrefsStore.getInt("newMessageCount");
		this.newFeedbackCount = PrefsStore.getInt("newFeedbackCount");
		this.hasNewVersion = PrefsStore.getBoolean("hasNewVersion", false);
		this.newActivityCount = PrefsStore.getInt("newActivityCount");

		this.newActivityName = PrefsStore.getString("newActivityName");
		if (this.newActivityName == null)
			this.newActivityName = "";

		this.lastUpdatedChannelId = PrefsStore.getString("lastUpdatedChannelId");
		if (this.lastUpdatedChannelId == null)
			this.lastUpdatedChannelId = "";

		this.lastAppGroupId = PrefsStore.getString("lastAppGroupId");
		if (TextUtils.isEmpty(this.lastAppGroupId))
			this.lastAppGroupId = "-1";

		this.showTestDrive = PrefsStore.getBoolean("showTestDrive", false);
		this.showSpecialSelling = PrefsStore.getBoolean("showSpecialSelling", false);
		this.testDriveUrl = PrefsStore.getString("testDriveUrl");
		if (this.testDriveUrl == null)
			this.testDriveUrl = "";

		this.specialSellingUrl = PrefsStore.getString("specialSellingUrl");
		if (this.specialSellingUrl == null)
			this.specialSellingUrl = "";

		this.showWellaTroHao = PrefsStore.getBoolean("showWellaTroHao", false);
		this.yidianhaoUrl = PrefsStore.getString("yidianhaoUrl");
		if (this.yidianhaoUrl == null)
			this.yidianhaoUrl = "";

		this.enableFestivalSkin = PrefsStore.getBoolean("mEnableFestivalSkin", false);
		this.festivalSkinStartTime = PrefsStore.getLong("festivalSkinStartTime");
		this.festivalSkinEndTime = PrefsStore.getLong("festivalSkinEndTime");
	}

	/**
	 * Writes all 16 keys every time, so any single setter also writes back every other field as it
	 * stands in memory.
	 */
	private void saveToPrefs() {
		PrefsStore.putInt("newMessageCount", this.newMessageCount);
		PrefsStore.putInt("newFeedbackCount", this.newFeedbackCount);
		PrefsStore.putBoolean("hasNewVersion", this.hasNewVersion);
		PrefsStore.putInt("newActivityCount", this.newActivityCount);
		PrefsStore.putString("newActivityName", this.newActivityName);
		PrefsStore.putString("lastUpdatedChannelId", this.lastUpdatedChannelId);
		PrefsStore.putString("lastAppGroupId", this.lastAppGroupId);
		PrefsStore.putBoolean("showTestDrive", this.showTestDrive);
		PrefsStore.putBoolean("showSpecialSelling", this.showSpecialSelling);
		PrefsStore.putString("testDriveUrl", this.testDriveUrl);
		PrefsStore.putString("specialSellingUrl", this.specialSellingUrl);
		PrefsStore.putBoolean("showWellaTroHao", this.showWellaTroHao);
		PrefsStore.putString("yidianhaoUrl", this.yidianhaoUrl);
		PrefsStore.putBoolean("mEnableFestivalSkin", this.enableFestivalSkin);
		PrefsStore.putLong("festivalSkinStartTime", this.festivalSkinStartTime);
		PrefsStore.putLong("festivalSkinEndTime", this.festivalSkinEndTime);
	}

}
