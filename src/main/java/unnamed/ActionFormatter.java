/*
 * Renders a queued UserAction as one text line: the action name and number, then page and card,
 * the document id, and each context pair.
 */
package unnamed;

import com.wellatro.news.report.protoc.EnumNames;
import com.wellatro.news.report.protoc.UserAction;

/**
 * A short readable line of a queued action for the offline log's debug print.
 */
public class ActionFormatter {

    public static String format(UserAction action) {
        StringBuilder sb = new StringBuilder();
        sb.append(EnumNames.fromActionMethod(action.actionMethod))
                .append(" (").append(action.actionMethod).append(")");
        if (action.actionSource != null) {
            sb.append(" page=").append(EnumNames.fromPage(action.actionSource.page))
                    .append(" card=").append(action.actionSource.card);
        }
        // An empty docId is left out just like a missing one, so a line never ends in a bare doc=.
        if (action.entity != null && action.entity.docId != null && !action.entity.docId.isEmpty()) {
            sb.append(" doc=").append(action.entity.docId);
        }
        if (action.context != null) {
            for (UserAction.ContextEntry entry : action.context) {
                // Null entries are skipped; for example, entries a=1 and b=2 add " a=1 b=2" in
                // list order.
                if (entry != null) {
                    sb.append(' ').append(entry.key).append('=').append(entry.value);
                }
            }
        }
        return sb.toString();
    }
}
