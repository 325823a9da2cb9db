/*
 * Base holder that repaints its root view with a comment or panel background, choosing the night
 * or day colour from ThemeManager each time it is called, so it follows theme switches.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;

import com.wellatro.news.R;

public abstract class BackgroundThemeViewHolder extends BaseVideoViewHolder {
    private View view;
    private int commentBgColor;
    private int panelBgColor;

    public BackgroundThemeViewHolder(View view) {
        super(view);
        this.view = view;
        Resources res = this.view.getResources();
        commentBgColor = res.getColor(R.color.comment_reply_bg);
        panelBgColor = res.getColor(R.color.panel_bg);
    }

    /**
     * The colour is looked up afresh from resources on each call, not from the fields loaded in
     * the constructor.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void applyCommentBackground() {
        if (ThemeManager.getInstance().isNightMode()) {
            view.setBackgroundColor(itemView.getResources().getColor(R.color.comment_reply_bg_nt));
        } else {
            view.setBackgroundColor(itemView.getResources().getColor(R.color.comment_reply_bg));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void applyPanelBackground() {
        if(ThemeManager.getInstance().isNightMode()){
            view.setBackgroundColor(itemView.getResources().getColor(com.wellatro.ad.R.color.panel_bg_nt));
        }else {
            view.setBackgroundColor(itemView.getResources().getColor(R.color.panel_bg));
        }
    }
}
