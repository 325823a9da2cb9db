/*
 * View holder for a comment row that finds its avatar, name, time, comment text and action pad
 * once at creation, so binding code can fill them without searching the view tree. The time view's
 * id comes from a different resource package than the others.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;

public class CommentHolder extends RecyclerView.ViewHolder {
    public View actionPad;
    public YdRoundedImageView avatar;
    public TextView nameView;
    public TextView timeView;
    public TextView commentView;

    public CommentHolder(View v) {
        super(v);
        actionPad = v.findViewById(R.id.actionButtonPad);
        avatar = (YdRoundedImageView) v.findViewById(R.id.imgIcon);
        nameView = (TextView) v.findViewById(R.id.name);
        timeView = (TextView) v.findViewById(com.wellatro.ad.R.id.time);
        commentView = (TextView) v.findViewById(R.id.comment);
    }
}
