/*
 * Shows a user card with avatar, nickname and intro, plus edit controls when editMode is on.
 * setData chooses between the real intro, an edit prompt or a hidden intro line. setEditMode
 * switches the nickname's click listener and its edit icon on or off. Taps on the name or intro go
 * to the host's onUserAvatarClick along with the portrait view.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.news.R;
import com.wellatro.news.image.YdRoundedImageView;

@NBSInstrumented
public class UserCardViewHolder extends BaseFeedViewHolder<ProfileFeedActions, UserProfile> implements View.OnClickListener {
    private YdRoundedImageView portraitView;
    private TextView infoView;
    private TextView usernameView;

    /**
     * setData reads this flag, so setEditMode has to run before setData for the empty-intro prompt
     * to reflect it.
     */
    private boolean editMode = false;

    public UserCardViewHolder(ProfileFeedActions uiHost, ViewGroup root) {
        super(uiHost, R.layout.profile_feed_item_card_user, root);

        portraitView = (YdRoundedImageView) findView(R.id.portrait);
        portraitView.setOval(true);
        portraitView.setAnimationDuration(0);
        portraitView.setDisposeImageOnDetach(false);

        usernameView = (TextView) findView(R.id.username);
        usernameView.setOnClickListener(this);
        infoView = (TextView) findView(com.wellatro.ad.R.id.info);
    }

    @Override
    public void setData(UserProfile data) {
        super.setData(data);

        // An empty avatar URL leaves the previous image in place.
        if (!TextUtils.isEmpty(data.avatarUrl)) {
            portraitView.setImageUrl(data.avatarUrl, 3, true);
        }
        usernameView.setText(data.nickname);

        if (!TextUtils.isEmpty(data.intro)) {
            infoView.setText(data.intro);
            // A filled intro is plain text, so its listener is removed and only the edit prompt
            // can be tapped.
            infoView.setOnClickListener(null);
            int textColor = ThemeManager.getInstance().isNightMode()
                    ? view.getResources().getColor(com.wellatro.ad.R.color.title_text_nt)
                    : view.getResources().getColor(com.wellatro.ad.R.color.title_text);
            infoView.setTextColor(textColor);
            infoView.setVisibility(View.VISIBLE);

        } else {
            // An empty intro stays hidden outside edit mode. In edit mode it becomes a tappable
            // prompt in the secondary text color, with the night or day shade picked through
            // ThemeManager.
            infoView.setVisibility(View.GONE);

            if (editMode) {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(view.getResources().getString(R.string.edit_introduction));
                infoView.setOnClickListener(this);
                int textColor = ThemeManager.getInstance().isNightMode()
                        ? view.getResources().getColor(com.wellatro.ad.R.color.content_other_text_nt)
                        : view.getResources().getColor(com.wellatro.ad.R.color.content_other_text);
                infoView.setTextColor(textColor);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        int id = v.getId();
        // Taps on the name and on the intro prompt both go to the same host handler, which also
        // receives the portrait view.
        if (id == R.id.username || id == com.wellatro.ad.R.id.info) {
            host.onUserAvatarClick(portraitView, data);
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;

        if (editMode) {
            usernameView.setOnClickListener(this);
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.profile_nickname_edit, 0);

        } else {
            usernameView.setOnClickListener(null);
            usernameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
