/*
 * Turns audio events into key-value bundles and passes them to the reporting layer. Play
 * statistics go through UserActionReporter under the audio playing-time action. Errors and
 * entering the radio channel go to ReportTracker as named events, using the app context from
 * AppContextHolder.
 */
package unnamed;

import android.content.ContentValues;

import com.wellatro.news.report.protoc.ActionMethod;

/**
 * Play and error statistics of tracked audios (AudioItem.TRACKED_TYPE), sent as user actions.
 */
public class AudioStatsReporter {
    /**
     * All times in seconds: the track's length, where listening started and how long it lasted.
     */
    public static void reportPlay(int durationSeconds, int startPosition, int playSeconds, String sourceFrom,
                                  AudioItem.AudioColumn column) {
        ContentValues values = new ContentValues();
        values.put("duration", durationSeconds);
        values.put("start", startPosition);
        values.put("playtime", playSeconds);
        values.put("source", sourceFrom);
        // With a null column, the event is sent without the columnId and columnName keys at all,
        // rather than with empty values.
        if (column != null) {
            values.put("columnId", column.id);
            values.put("columnName", column.name);
        }
        UserActionReporter.reportValues(ActionMethod.AUDIO_PLAYING_TIME, values);
    }

    public static void reportError(String sourceFrom, String errorCode) {
        ContentValues values = new ContentValues();
        values.put("source", sourceFrom);
        // The error code goes as the event's label, and the source goes as its value.
        ReportTracker.reportEventWithValues(AppContextHolder.getContext(), "audioPlayError", errorCode, values);
    }

    /**
     * Entering the radio channel of the home strip.
     */
    public static void reportEnterRadio() {
        ReportTracker.onEvent(AppContextHolder.getContext(), "enterRadio");
    }
}
