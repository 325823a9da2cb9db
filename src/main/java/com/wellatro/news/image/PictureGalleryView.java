/*
 * Holds a ViewPager that fills the view. setNewsData creates it on first use through init and
 * fills it with a PicturesAdapter over the gallery's pictures. Each page is an image view made
 * when the pager asks for that position and removed when the pager lets it go. onDestroy detaches
 * the adapter so the pager drops its pages.
 */
package com.wellatro.news.image;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.wellatro.news.ui.content.NewsActivity;

import unnamed.GalleryItem;
import unnamed.ToolbarDataProvider;

/**
 * Pages through the pictures of a gallery document, one picture a page.
 */
public class PictureGalleryView extends FrameLayout {

    /** Told when the recommended items shown after the last picture come into view or go. */
    public interface RecommendViewListener {
        void onShow();

        void onHide();
    }

    private ViewPager pager;
    private GalleryItem gallery;
    private ToolbarDataProvider topBar;
    private View bottomBar;
    private RecommendViewListener recommendViewListener;

    public PictureGalleryView(Context context) {
        super(context);
    }

    public PictureGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setNewsData calls this only while pager is null, so that path adds a single pager.
     */
    public void init() {
        pager = new ViewPager(getContext());
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setNewsData(GalleryItem gallery, String channelId, NewsActivity activity, int enterType) {
        this.gallery = gallery;
        if (pager == null) {
            init();
        }
        // A fresh adapter on each call replaces the pages of any earlier gallery. gallery must not
        // be null here, while a null pictures array gives zero pages.
        pager.setAdapter(new PicturesAdapter(gallery.pictures));
    }

    public void setTopBar(ToolbarDataProvider topBar) {
        this.topBar = topBar;
    }

    public void setBottomBar(View bottomBar) {
        this.bottomBar = bottomBar;
    }

    public void setOnRecommendView(RecommendViewListener listener) {
        recommendViewListener = listener;
    }

    public int getCurrentIndex() {
        // Reports 0 until a pager exists.
        return pager == null ? 0 : pager.getCurrentItem();
    }

    public void onDestroy() {
        if (pager != null) {
            pager.setAdapter(null);
        }
    }

    private static class PicturesAdapter extends PagerAdapter {
        private final GalleryItem.Picture[] pictures;

        PicturesAdapter(GalleryItem.Picture[] pictures) {
            // A missing array becomes an empty one, so getCount can always read its length.
            this.pictures = pictures == null ? new GalleryItem.Picture[0] : pictures;
        }

        @Override
        public int getCount() {
            return pictures.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by the view itself, which is what instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            YdNetworkImageView image = new YdNetworkImageView(container.getContext());
            image.setImageUrl(pictures[position].imageUrl, 0, true);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
