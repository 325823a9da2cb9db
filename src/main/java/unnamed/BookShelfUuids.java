/*
 * Reads and rewrites the preference string through UserPreference. addUuid and removeUuids edit
 * the string in place, while saveUuids replaces it from a list and also sets the sync flag. Each
 * stored uuid is followed by a comma, so books a1 and b2 give "a1,b2,".
 */
package unnamed;

import android.text.TextUtils;

import java.util.List;

/**
 * Keeps the bookshelf book uuids as a comma-separated list in the user preference.
 */
public class BookShelfUuids {

    public static void addUuid(String uuid) {
        UserPreference pref = UserPreference.getInstance();
        String fileName = pref.getNovelBookshelf();
        if (!fileName.contains(uuid)) {
            fileName = fileName + uuid + ",";
        }
        pref.setNovelBookshelf(fileName);
    }

    public static void removeUuids(List<BookShelfItem> books) {
        UserPreference pref = UserPreference.getInstance();
        String fileName = pref.getNovelBookshelf();
        for (BookShelfItem item : books) {
            // The match includes the trailing comma, so removing a1 from "a1,b2," leaves "b2,".
            if (!TextUtils.isEmpty(item.uuid) && fileName.contains(item.uuid + ",")) {
                fileName = fileName.replace(item.uuid + ",", "");
                LogUtils.d2(BookShelfUuids.class.getSimpleName(), "current uuids = " + fileName);
            }
        }

        pref.setNovelBookshelf(fileName);
    }

    public static boolean containsUuid(String uuid) {
        UserPreference pref = UserPreference.getInstance();
        String fileName = pref.getNovelBookshelf();
        return fileName.contains(uuid);
    }

    public static void saveUuids(List<BookShelfItem> books) {
        StringBuilder builder = new StringBuilder();

        for (BookShelfItem item : books) {
            // The add button and items without a uuid are never written.
            if (!item.isAddButton && !TextUtils.isEmpty(item.uuid)) {
                builder.append(item.uuid).append(",");
            }
        }

        String fileName = builder.toString();

        LogUtils.d2(BookShelfUuids.class.getSimpleName(), "current uuids = " + fileName);

        UserPreference pref = UserPreference.getInstance();
        pref.setNovelBookshelf(fileName);
        // This flag marks that a full list has been saved. hasStoredUuids checks only this flag,
        // not whether the list has any entries.
        pref.setNovelSyncFlag();
    }

    public static boolean hasStoredUuids() {
        UserPreference pref = UserPreference.getInstance();
        return pref.isNovelSyncFlag();
    }
}
