/*
 * Static helpers for push notifications, sharing two static fields: the set of ids shown and the
 * listener told about picture rebuilds. getNotification derives an id from the payload and builds
 * a notification whose tap opens the document and whose dismissal goes to HipuService. It then
 * records the id and, for the picture styles, starts a thread that downloads the image and hands a
 * rebuilt notification to the listener. The type checks and brand code help callers decide how a
 * push is shown.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Builds the notifications of the app's pushes (HipuService, the push receivers): which push
 * types open a document, the notification's id, text and launch intent, and for the picture
 * styles a second build once the picture has loaded (told to the PushImageListener).
 */
public class PushNotificationHelper {

    /**
     * Called on the download thread, not the main thread.
     */
    public interface PushImageListener {
        /** The notification of this id was built again, now with its picture. */
        void onNotificationBuilt(int id, Notification notification);
    }

    /** Style 5: a large picture under the text. */
    private static final int STYLE_LARGE_PICTURE = 5;
    /** Style 6: the kept top-news notification with its own picture. */
    private static final int STYLE_CUSTOM_IMAGE = 6;
    /** HipuService.SERVICE_REMOVE_DISMISSED_NOTIFICATION: the user swiped a notification away. */
    private static final int SERVICE_REMOVE_DISMISSED_NOTIFICATION = 2000;
    /**
     * One week: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long PUSH_GUIDE_INTERVAL_MS = 7L * 24 * 60 * 60 * 1000;

    /** Ids of the notifications shown and not yet dismissed. */
    public static final Set<Integer> notifiedIds = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Read once per picture download; when null, the rebuilt notification is dropped.
     */
    private static PushImageListener imageListener;

    public static void setNotificationListener(PushImageListener listener) {
        imageListener = listener;
    }

    /** Pushes that open a document (or a page) when tapped. */
    public static boolean isNewsPushType(String type) {
        // An exact, case-sensitive match; a null type gives false.
        return "news".equals(type) || "topic".equals(type) || "url".equals(type);
    }

    public static boolean isScreenOnPushType(String type) {
        return "screen_on".equals(type);
    }

    public static boolean isLargePicStyle(int pushType) {
        return pushType == STYLE_LARGE_PICTURE;
    }

    public static boolean isCustomImageStyle(int pushType) {
        return pushType == STYLE_CUSTOM_IMAGE;
    }

    /**
     * True when the push carries a picture.
     */
    public static boolean getPushImagePath(String imageUrl) {
        // Only checks that the url is non-empty; nothing is fetched or resolved.
        return !TextUtils.isEmpty(imageUrl);
    }

    /**
     * The phone maker as the push server counts it: 1 Xiaomi, 2 Huawei, 3 Meizu, 0 any other.
     */
    public static int getBrandCode() {
        // Substring match on the lower-cased maker; a null maker falls through to 0.
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (brand.contains("xiaomi")) {
            return 1;
        } else if (brand.contains("huawei")) {
            return 2;
        } else if (brand.contains("meizu")) {
            return 3;
        }
        return 0;
    }

    /**
     * One id per document (or per text when there is none), so the same push never shows twice.
     */
    public static int getNotifyId(PushPayload payload) {
        if (!TextUtils.isEmpty(payload.docId)) {
            // The same docId always maps to the same id, so a repeated push updates the one
            // notification instead of adding another.
            return payload.docId.hashCode();
        }
        // String.valueOf turns a null title or summary into "null", so a payload with neither
        // still gets a stable id.
        return String.valueOf(payload.title).hashCode() ^ String.valueOf(payload.summary).hashCode();
    }

    /**
     * Opens the pushed document (source type 11, a push) with the push's data.
     */
    public static Intent getLaunchIntent(Context context, PushPayload payload) {
        Intent intent = new Intent();
        // Names the activity by class, so the intent is explicit and needs no intent filter.
        intent.setClassName(context, "com.wellatro.news.ui.content.NewsActivity");
        intent.putExtra("docid", payload.docId);
        intent.putExtra("source_type", 11);
        intent.putExtra("title", payload.title);
        intent.putExtra("from_id", payload.fromId);
        intent.putExtra("title_sn", payload.titleSn);
        intent.putExtra("push_meta", payload.params);
        return intent;
    }

    public static boolean isNotificationEnabled() {
        Context context = CommonBusinessModule.getInstance().getContext();
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Offer to turn notifications on when they are off, at most once a week.
     */
    public static boolean shouldShowPushGuide() {
        // While notifications are on, nothing is offered and the stored time is left untouched.
        if (isNotificationEnabled()) {
            return false;
        }
        // Defaults to 0 when the guide was never shown, so the first check passes.
        long last = PrefsStore.getLong("push_guide_time");
        if (System.currentTimeMillis() - last < PUSH_GUIDE_INTERVAL_MS) {
            return false;
        }
        // Because the time is recorded here, every call that returns true counts as showing the
        // guide; call this only when the guide will be shown.
        PrefsStore.putLong("push_guide_time", System.currentTimeMillis());
        return true;
    }

    /**
     * The push's notification with the given text. For the picture styles the picture is loaded
     * in the background and the listener gets the notification built again with it.
     */
    public static Notification getNotification(final Context context, final PushPayload payload, String text) {
        final int id = getNotifyId(payload);
        final NotificationCompat.Builder builder = newBuilder(context, payload, text, id);
        // The id is recorded before the picture loads, and it travels to HipuService in the delete
        // intent when the user swipes the notification away.
        notifiedIds.add(id);
        if ((isLargePicStyle(payload.pushType) || isCustomImageStyle(payload.pushType))
                && !TextUtils.isEmpty(payload.imageUrl)) {
            // One thread per picture push. The text-only notification returned below comes first,
            // and a listener that posts the rebuilt one under the same id replaces it. If the
            // download fails or no listener is set, the text-only one stays.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap picture = loadPicture(payload.imageUrl);
                    // Copied to a local, so a listener cleared after the null check is never
                    // called as null.
                    PushImageListener listener = imageListener;
                    if (picture != null && listener != null) {
                        // The builder is the one already used for the first build, so text,
                        // intents and id stay the same.
                        builder.setLargeIcon(picture);
                        builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture));
                        listener.onNotificationBuilt(id, builder.build());
                    }
                }
            }, "push-picture").start();
        }
        return builder.build();
    }

    private static NotificationCompat.Builder newBuilder(Context context, PushPayload payload, String text, int id) {
        // An empty title or summary falls back to the given text, so a payload with neither shows
        // that text on both lines.
        String title = TextUtils.isEmpty(payload.title) ? text : payload.title;
        String content = TextUtils.isEmpty(payload.summary) ? text : payload.summary;
        // The notification id serves as the request code, so each notification gets its own
        // PendingIntent. With one shared code, FLAG_UPDATE_CURRENT would overwrite the others'
        // extras, since extras are not part of PendingIntent matching.
        PendingIntent open = PendingIntent.getActivity(context, id, getLaunchIntent(context, payload),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An explicit service intent named by class; service_type tells HipuService which task to
        // run.
        Intent dismissed = new Intent();
        dismissed.setClassName(context, "com.wellatro.news.HipuService");
        dismissed.putExtra("service_type", SERVICE_REMOVE_DISMISSED_NOTIFICATION);
        dismissed.putExtra("delete_id", id);
        PendingIntent delete = PendingIntent.getService(context, id, dismissed,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Uses the app icon as the small icon; auto-cancel removes the notification when tapped.
        return new NotificationCompat.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(content)
                .setTicker(content)
                .setAutoCancel(true)
                .setContentIntent(open)
                .setDeleteIntent(delete);
    }

    private static Bitmap loadPicture(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            // The image url goes through ServerSetting.serverUrl before the request; connecting
            // and reading each time out after 10 seconds.
            connection = (HttpURLConnection) new URL(ServerSetting.serverUrl(imageUrl)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which the caller treats
                // like a failed download.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure is only logged and gives null, so the notification keeps its text-only
            // form.
            LogUtils.w("Push", "push picture not loaded: " + e.getMessage());
            return null;
        } finally {
            // Disconnects on every path, whether the download succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
