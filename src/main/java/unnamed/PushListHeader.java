/*
 * Header for the push list. It inflates its own layout and hides the share button and title with
 * INVISIBLE, so they still take their layout space, and its PUSH_LIST type makes initHeader skip
 * the book controls.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import com.wellatro.news.R;
import com.wellatro.news.ui.lists.ContentListActivity;

public class PushListHeader extends HeaderBase {

    public PushListHeader(ContentListActivity activity) {
        super(activity, HeaderType.PUSH_LIST);
    }

    @Override
    protected View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View headerView = inflater.inflate(R.layout.push_list_header, null, false);
        View shareButton = headerView.findViewById(R.id.btn_header_share);
        if (shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
        }
        View titleView = headerView.findViewById(R.id.txv_header_title);
        if (titleView != null) {
            titleView.setVisibility(View.INVISIBLE);
        }

        return headerView;
    }
}
