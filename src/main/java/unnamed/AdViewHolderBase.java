/*
 * Base RecyclerView holder for ad cards. It fills the shared title, source, count and tag views
 * and routes taps to an AdClickHandler. The constructor looks up optional views, and each one may
 * be absent, so every later use checks it for null. bind stores the card, fills the text, calls
 * the subclass's bindImages, and then sets up the tag through the overridable applyTagColor and
 * applyDefaultTag. Subclasses may replace the view fields after super(), and bind then writes into
 * those views.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.wellatro.ad.R;

@NBSInstrumented
public abstract class AdViewHolderBase extends RecyclerView.ViewHolder
        implements View.OnClickListener, AdCardBinder {

    protected TextView titleText;
    protected TextView countText;
    protected View bottomDivider;

    protected TextView sourceText;
    protected TextView tagText;
    protected String cardPosition;
    /**
     * The card of the latest bind. It is null until the first bind, and click handlers read it.
     */
    protected AdView adCard;
    /**
     * Created on first use and kept for later binds (see getAdHelper).
     */
    protected AdClickHandler adHelper;


    /**
     * When false, bind skips applyDefaultTag for cards that have no adsFlag. The tag stays visible
     * unless noFlag is set.
     */
    protected boolean showTag = true;
    /** Cleared by holders that size their row themselves. */
    protected boolean useDefaultLayoutParams = true;

    public AdViewHolderBase(View rootView) {
        super(rootView);

        // The whole row is clickable, and onClick routes the tap to the card's click handler.
        rootView.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.title);
        tagText = (TextView) rootView.findViewById(R.id.tag);
        sourceText = (TextView) rootView.findViewById(R.id.source);
        bottomDivider = rootView.findViewById(R.id.bottomDivider);
        if(sourceText != null){
            sourceText.setTextSize(FontScaleUtil.unscaleFont(10));
        }
        countText = (TextView)rootView.findViewById(R.id.txtCount);
        if (countText != null) {
            countText.setTextSize(FontScaleUtil.unscaleFont(10));
        }

        // If the layout has a toggle button, it stays hidden in ad rows.
        View toggleBtn = rootView.findViewById(R.id.btnToggle);
        if (toggleBtn != null) {
            toggleBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(AdView card, String position) {
        // The card must be non-null because bind writes its fields directly.
        adCard = card;
        adCard.cacheIndex = -1;
        cardPosition = position;
        // The row view's tag holds the card, so code that has only the view can reach it.
        itemView.setTag(adCard);

        if (sourceText != null) {
            // The text is cleared first so a reused row does not keep the old source. A blank
            // source such as "  " leaves it empty.
            sourceText.setText("");
            if (!TextUtils.isEmpty(adCard.source) && !TextUtils.isEmpty(adCard.source.trim())) {
                sourceText.setText(adCard.source);
            }
        }

        if (titleText != null) {
            // The title falls back to the summary. For example, a title of "" with a summary of
            // "abc" shows "abc". If both are empty, the view is hidden.
            if (!TextUtils.isEmpty(adCard.title)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(adCard.title);
            } else if (!TextUtils.isEmpty(adCard.summary)) {
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(adCard.summary);
            } else {
                titleText.setVisibility(View.GONE);
            }
        }

        if (countText != null) {
            // This shows the count, or hides it when actionDesc is empty.
            if (!TextUtils.isEmpty(adCard.actionDesc)) {
                countText.setText(adCard.actionDesc);
                countText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.GONE);
            }
        }

        // Images are bound after adCard is set, so subclasses can read the new card.
        bindImages();

        if (tagText != null) {
            if (adCard.noFlag) {
                tagText.setVisibility(View.GONE);
                if (sourceText != null) {
                    // Without a tag, the source text starts flush left. With a tag, it gets a left
                    // padding of 10 times the screen density, for example 30 px at density 3.
                    sourceText.setPadding(0, sourceText.getPaddingTop(), sourceText.getPaddingRight(), sourceText.getPaddingBottom());
                }
            } else {
                tagText.setVisibility(View.VISIBLE);

                if (sourceText != null) {
                    sourceText.setPadding((int)(ScreenUtil.getDensity() * 10), sourceText.getPaddingTop(), sourceText.getPaddingRight(), sourceText.getPaddingBottom());
                }

                if (!TextUtils.isEmpty(adCard.adsFlag)) {
                    tagText.setTextSize(FontScaleUtil.unscaleFont(8));
                    // applyTagColor also restyles the tag's background and returns the color used
                    // for the text.
                    int color = applyTagColor();
                    tagText.setTextColor(color);
                    tagText.setText(adCard.adsFlag);
                } else if (showTag) {
                    applyDefaultTag();
                }
            }
        }
    }

    /**
     * The color starts at the ad_tag_text resource and switches to flagColor if that parses. For
     * example, "#FF0000" parses. An unparsable value is logged and the resource color is kept.
     * mutate() gives this view its own drawable state, so the 1 px stroke does not recolor other
     * users of the drawable.
     */
    protected int applyTagColor() {
        int tagColor = itemView.getResources().getColor(R.color.ad_tag_text);
        if (!TextUtils.isEmpty(adCard.flagColor)) {
            try {
                tagColor = Color.parseColor(adCard.flagColor);
            } catch (Exception e) {
                LogUtils.e2("AdvertisementLog", "Can't parse color : " + adCard.flagColor + " for AdCard " + adCard.toString());
            }
        }

        GradientDrawable drawable = (GradientDrawable)itemView.getResources().getDrawable(R.drawable.ad_dynamic_tag).mutate();
        drawable.setStroke(1, tagColor);

        // setBackground exists from API 16. Older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tagText.setBackground(drawable);
        } else {
            tagText.setBackgroundDrawable(drawable);
        }
        return tagColor;
    }

    public abstract void bindImages();

    @Override
    public void setDividerVisible(boolean visible) {
        if (bottomDivider != null) {
            bottomDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each holder keeps one handler and points it at the card it is given on later calls instead
     * of creating a new one.
     */
    protected AdClickHandler getAdHelper(AdView card) {
        if (adHelper == null) {
            adHelper = AdClickHandler.create(card);
        } else {
            adHelper.update(card);
        }

        return adHelper;
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        getAdHelper(adCard).handleClick(v.getContext());
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Shows the stock ad badge as the tag background and clears any text left from an earlier
     * adsFlag.
     */
    protected void applyDefaultTag() {
        tagText.setText("");
        Drawable drawable = itemView.getResources().getDrawable(R.drawable.list_tag_ad);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            tagText.setBackground(drawable);
        } else {
            tagText.setBackgroundDrawable(null);
            tagText.setBackgroundDrawable(drawable);
        }
    }
}
