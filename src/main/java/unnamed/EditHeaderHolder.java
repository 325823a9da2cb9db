/*
 * Looks up the edit button, add button, divider and progress bar of a header row once, so an
 * adapter can bind them without searching the view again.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellatro.news.R;

public class EditHeaderHolder extends RecyclerView.ViewHolder {
    public TextView editButton;
    public TextView addButton;
    public View addDivider;
    public ProgressBar progressView;

    public EditHeaderHolder(View view) {
        super(view);
        editButton = (TextView)view.findViewById(R.id.edit_button);
        addButton = (TextView)view.findViewById(R.id.add_stock);
        addDivider = view.findViewById(R.id.divider);
        // The progress bar id comes from another package's R class, unlike the other ids here; an
        // id absent from this layout leaves the field null.
        progressView = (ProgressBar) view.findViewById(com.wellatro.ad.R.id.progress);
    }
}
