/*
 * Starts screens for favorite items and adds fragments. Text favorites open the context-menu
 * screen; other items open the news screen with their doc id, a source type and their favorite id,
 * while openFavoriteItem opens the news screen with the item's jump info.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.wellatro.news.favorite.perspectives.contextMenuFavorite.ContextMenuFavoriteActivity;
import com.wellatro.news.ui.content.NewsActivity;

public class NavigationHelper {
    public static void addFragment(FragmentManager fragmentManager, Fragment fragment, int id) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(id, fragment);
        // commit schedules the add on the main thread rather than running it now.
        transaction.commit();
    }

    public static void openItem(FavoriteItem item, Activity activity) {
        if (item instanceof TextFavoriteItem) {
            ContextMenuFavoriteActivity.launch(activity, (TextFavoriteItem) item);
        } else {
            // A missing or finishing activity gets no new screen.
            if (null == activity || activity.isFinishing()) {
                return;
            }
            Intent intent = new Intent(activity, NewsActivity.class);
            intent.putExtra("docid", item.docId);
            intent.putExtra("source_type", 10);
            intent.putExtra("favorite_id", item.favoriteId);
            activity.startActivity(intent);
        }
    }


    public static void openFavoriteItem(TextFavoriteItem item, Activity activity) {
        if (null == item || null == activity || activity.isFinishing()) {
            return;
        }
        Intent intentort = new Intent(activity, NewsActivity.class);
        intentort.putExtra("docid", item.docId);
        String contextMenuType = item.buildJumpInfo();
        // The jump-info extra is added only when buildJumpInfo returns a non-empty string.
        if (!TextUtils.isEmpty(contextMenuType)) {
            intentort.putExtra("cmf_jump_info", contextMenuType);
        }
        activity.startActivity(intentort);
    }
}
