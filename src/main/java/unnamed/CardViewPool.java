/*
 * Builds list rows for ad cards: getView picks a layout from the ad's template number, and
 * inflateCard inflates it when there is no view to reuse, binds the ad, and collapses the row if
 * the ad has expired. Each bound ad is reported to an impression tracker, and onViewRecycled
 * reports the matching disappearance using the CardItem stored in the view's tag. Advertorial
 * items, which are not AdBaseCardView rows, have their own tracker. Both trackers belong to this
 * pool and are emptied by clearTracking.
 */
package unnamed;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.wellatro.ad.R;
import com.wellatro.ad.ui.feed.AdBaseCardView;
import com.wellatro.ad.ui.feed.AdCardTemplate19;
import com.wellatro.ad.ui.feed.AdCardTemplate7;

public class CardViewPool {
    private boolean nightMode = NightModeManager.getInstance().isNightMode();
    private LayoutInflater inflater;
    /**
     * Passed on to each card's setItemData.
     */
    private PlaybackController dataSource;
    private AdImpressionTracker impressionTracker;
    private AdvertorialImpressionTracker advertorialTracker;

    public CardViewPool(PlaybackController dataSource, LayoutInflater inflater) {
        this.inflater = inflater;
        this.dataSource = dataSource;
        impressionTracker = new AdImpressionTracker();
        advertorialTracker = new AdvertorialImpressionTracker();
    }

    /**
     * cardItem.data must be an AdView, because its template is read without a check. Some template
     * numbers share a layout (3 and 33, 43 and 45), and any number without a case gets a blank 1
     * px row.
     */
    public View getView(CardItem cardItem, int position, View convertView, ViewGroup parent, boolean isFirstShowingInView) {
        View view = convertView;

        int type = ((AdView) cardItem.data).getTemplate();

        switch (type) {
            case 3:
            case 33: {

                view = inflateCard(position, view, parent, R.layout.card_ad_template_3, cardItem, isFirstShowingInView);
                return view;
            }
            case 4: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_4, cardItem, isFirstShowingInView);
                return view;
            }
            case 5: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_5, cardItem, isFirstShowingInView);
                return view;
            }
            case 7: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_7, cardItem, isFirstShowingInView);
                return view;
            }
            case 8: {

                view = inflateCard(position, view, parent, R.layout.card_ad_template_8, cardItem, isFirstShowingInView);
                return view;
            }
            case 9: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_9, cardItem, isFirstShowingInView);
                view = inflateCard(position, view, parent, R.layout.card_ad_template_10, cardItem, isFirstShowingInView);
                return view;
            }
            case 10: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_10, cardItem, isFirstShowingInView);
                return view;
            }

            case 11: {

                view = inflateCard(position, view, parent, R.layout.card_ad_template_11, cardItem, isFirstShowingInView);
                view = inflateCard(position, view, parent, R.layout.card_ad_template_13, cardItem, isFirstShowingInView);
                return view;
            }

            case 13: {

                view = inflateCard(position, view, parent, R.layout.card_ad_template_13, cardItem, isFirstShowingInView);
                return view;
            }
            case 15: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_15, cardItem, isFirstShowingInView);
                return view;
            }
            case 19: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_19, cardItem, isFirstShowingInView);
                return view;
            }

            case 20: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_20, cardItem, isFirstShowingInView);
                return view;
            }

            case 21: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_21, cardItem, isFirstShowingInView);
                return view;
            }
            case 23: {

                view = inflateCard(position, view, parent, R.layout.card_ad_template_23, cardItem, isFirstShowingInView);
                return view;
            }
            case 25: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_25, cardItem, isFirstShowingInView);
                return view;
            }
            case 26: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_26, cardItem, isFirstShowingInView);
                return view;
            }
            case 29: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_29, cardItem, isFirstShowingInView);
                return view;
            }
            case 30: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_30, cardItem, isFirstShowingInView);
                return view;
            }
            case 31: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_31, cardItem, isFirstShowingInView);
                return view;
            }

            case 39: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_39, cardItem, isFirstShowingInView);
                return view;
            }
            case 40: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_40, cardItem, isFirstShowingInView);
                return view;
            }

            case 41: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_41, cardItem, isFirstShowingInView);
                return view;
            }

            case 43:
            case 45: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_43, cardItem, isFirstShowingInView);
                return view;
            }
            case 44: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_44, cardItem, isFirstShowingInView);
                return view;
            }
            case 46: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_46, cardItem, isFirstShowingInView);
                return view;
            }
            case 49: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_49, cardItem, isFirstShowingInView);
                return view;
            }
            case 56: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_56, cardItem, isFirstShowingInView);
                return view;
            }
            case 59: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_59, cardItem, isFirstShowingInView);
                return view;
            }
            case 70: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_70, cardItem, isFirstShowingInView);
                return view;
            }
            case 203: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_203, cardItem, isFirstShowingInView);
                return view;
            }
            case 207: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_207, cardItem, isFirstShowingInView);
                return view;
            }

            case 221: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_221, cardItem, isFirstShowingInView);
                return view;
            }
            case 241: {
                view = inflateCard(position, view, parent, R.layout.card_ad_template_241, cardItem, isFirstShowingInView);
                return view;
            }

            default: {
                return createEmptyView(parent);
            }
        }
    }

    /**
     * A transparent row one pixel high with AbsListView params, so a list can show it without
     * taking visible space.
     */
    private View createEmptyView(ViewGroup parent) {
        View view = new View(parent.getContext());
        view.setBackgroundColor(parent.getResources().getColor(R.color.transparent));
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    /**
     * AdBaseCardView rows are released first, then the ad or advertorial that left the screen is
     * reported, found through the CardItem tag set by inflateCard. Views without such a tag are
     * not tracked.
     */
    public void onViewRecycled(View viewToRemove) {
        if (viewToRemove instanceof AdBaseCardView) {
            AdBaseCardView ciitem = (AdBaseCardView) viewToRemove;
            ciitem.release();
            if (viewToRemove instanceof AdCardTemplate7) {
                Configuration orientation = viewToRemove.getResources().getConfiguration();
                if (orientation.orientation == Configuration.ORIENTATION_PORTRAIT
                        && AdActionHelper.active) {
                    AdCardTemplate7 card7 = (AdCardTemplate7) viewToRemove;

                }
            }
            if (viewToRemove instanceof AdCardTemplate19) {
                AdCardTemplate19 card = (AdCardTemplate19) viewToRemove;
                card.release();
            }
            // inflateCard tags only rows of unexpired ads, so a freshly inflated row for an
            // expired ad has no tag and reports nothing.
            Object tag = viewToRemove.getTag();
            if (tag instanceof CardItem) {
                CardItem cardItem = (CardItem) tag;
                if (cardItem.data instanceof AdView) {
                    AdView adView = (AdView) cardItem.data;

                    impressionTracker.trackDisappear(adView);
                    Logger.d("Recycler", "Ad disappear");

                }
            }
        } else {
            Object tag = viewToRemove.getTag();
            if (tag instanceof CardItem) {
                CardItem cardItem = (CardItem) tag;
                // Among the other rows, only advertorials, marked by contentType 1, are tracked.
                if (cardItem.data instanceof ImageInfo) {
                    ImageInfo imageInfo = (ImageInfo) cardItem.data;
                    if (imageInfo.contentType == 1) {

                        advertorialTracker.trackDisappear(imageInfo);
                        Logger.d("Recycler", "Advertioral disappear");
                    }
                }
            }
        }
    }

    /**
     * Null is ignored, as in trackAdShow.
     */
    public void trackAdvertorialShow(NewsItem2 imageInfo) {
        if (imageInfo != null) {
            advertorialTracker.trackShow(imageInfo);
        }
    }

    public void trackAdShow(AdView ad) {
        if (ad != null) {
            impressionTracker.trackShow(ad);
        }
    }

    public void clearTracking() {
        impressionTracker.clear();
        advertorialTracker.clear();
    }

    /**
     * A non-null view is reused as it is, so it must come from the same layout; a view that is not
     * an AdBaseCardView makes the cast fail. An unexpired ad is bound and tagged, and the row is
     * shown again if an earlier bind had collapsed it. An expired ad turns a visible row into a 1
     * px GONE one.
     */
    private View inflateCard(int position, View view, ViewGroup parent, int resource, CardItem item, boolean isFirstShowingInView) {
        if (view == null) {
            view = inflater.inflate(resource, parent, false);
        }
        AdView adView = (AdView) item.data;
        AdBaseCardView cardView = (AdBaseCardView) view;
        if (adView.isNotExpired()) {
            cardView.setItemData(dataSource, position, item, isFirstShowingInView, true);
            cardView.setTag(item);
            ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
            // Only a row collapsed earlier needs its height reset to WRAP_CONTENT; otherwise the
            // layout params are left as they are.
            if (cardView.getVisibility() == View.GONE) {
                cardView.setVisibility(View.VISIBLE);
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardView.setLayoutParams(layoutParams);
            }

            // Counted on every bind, so scrolling back to a row reports it again.
            impressionTracker.trackShow(adView);
        } else {
            if (cardView.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
                // Height 1 rather than 0, as in createEmptyView.
                layoutParams.height = 1;
                cardView.setLayoutParams(layoutParams);
                cardView.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
