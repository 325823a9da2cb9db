/*
 * Resets both unread flags held on the application object; the marks stay cleared until new
 * messages set the flags again.
 */
package unnamed;

import android.content.Context;

import com.wellatro.news.HipuApplication;

/**
 * The message center's unread marks (set by MessageListRequest when new messages or notices
 * arrive).
 */
public class MessageCenterUtils {

    public static void clearUnreadCount(Context context) {
        HipuApplication.getInstance().mbHasNewsMessage = false;
        HipuApplication.getInstance().mbHasNewsNotice = false;
    }
}
