/*
 * Shows a movie description card: when setItemData gets a CardItem whose data is
 * MovieDescriptionData, it stores that data and renders the description as HTML into the single
 * text view inflated in initView. Any other data leaves the view unchanged, and the host, dislike
 * flag and position arguments are not used.
 */
package com.wellatro.news.ui.newslist.cardWidgets;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.wellatro.news.R;

import unnamed.CardItem;
import unnamed.NewsListHost;
import unnamed.MovieDescriptionData;

public class MovieDescriptionCardView extends NewsBaseCardView {

    private MovieDescriptionData movieData;
    private TextView descriptionText;

    public MovieDescriptionCardView(Context context) {
        super(context);
        this.initView(context);
    }

    public MovieDescriptionCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.card_movie_description, this);
        descriptionText = (TextView) findViewById(R.id.txt_movie_description);
    }

    @Override
    public void setItemData(NewsListHost host, CardItem cardData, boolean supportDislike, int sourcePosition) {
        // instanceof is false for null data, so a card with no payload is ignored.
        if (cardData.data instanceof MovieDescriptionData) {
            movieData = (MovieDescriptionData) cardData.data;
            bindContent();
        }
    }

    protected void bindContent() {
        // An empty description clears whatever text is already there.
        if (!TextUtils.isEmpty(movieData.description)) {
            // Html.fromHtml turns markup such as "<b>x</b>" into styled text instead of showing
            // the tags.
            descriptionText.setText(Html.fromHtml(movieData.description));
        } else {
            descriptionText.setText("");
        }
    }
}
