package com.wellatro.news.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The article page: the document's web view above its list of comments.
 */
public class NewsContentView extends FrameLayout {

    public NewsContentView(Context context) {
        super(context);
    }

    public NewsContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
