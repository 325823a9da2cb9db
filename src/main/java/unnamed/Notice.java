/*
 * Pairs a Type, resolved from an action name, with the action's parameter text. NoticeBuilder
 * resolves the type in its constructor, and setActionParam followed by build produces the
 * immutable Notice.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Locale;

/**
 * A notice of the message center, as its row was tapped: what it opens (type, from the notice's
 * "action") and with what (text, its "actionParam": a doc id, a channel name or a URL).
 */
public class Notice {
    public enum Type {
        OPENDOC, OPENCHANNEL, DOWNLOADAPK, OPENWEBVIEW, NONE
    }

    public final Type type;
    public final String text;

    private Notice(Type type, String text) {
        this.type = type;
        this.text = text;
    }

    public static class NoticeBuilder {
        private final Type type;
        private String actionParam;

        /** An empty or unknown action gives a notice that opens nothing. */
        public NoticeBuilder(String action) {
            Type t = Type.NONE;
            // Upper-casing with Locale.US maps "openwebview" to OPENWEBVIEW whatever the device
            // locale. A name that is not an enum constant, such as "open_doc", throws and becomes
            // NONE.
            if (!TextUtils.isEmpty(action)) {
                try {
                    t = Type.valueOf(action.toUpperCase(Locale.US));
                } catch (IllegalArgumentException e) {
                    t = Type.NONE;
                }
            }
            type = t;
        }

        public NoticeBuilder setActionParam(String actionParam) {
            this.actionParam = actionParam;
            return this;
        }

        public Notice build() {
            // A builder whose setActionParam was never called gives a notice with null text.
            return new Notice(type, actionParam);
        }
    }
}
