/*
 * Adds nothing to FlowLayout's own layout: both constructors forward unchanged, and
 * FlowLayoutParams passes the horizontal and vertical spacing straight to FlowLayout.LayoutParams.
 */
package com.wellatro.news.favorite.utils;

import android.content.Context;
import android.util.AttributeSet;

import com.wellatro.news.ui.widgets.layout.FlowLayout;

/**
 * The tag chips' FlowLayout (the favourites' tag screens name it so): the chips wrap onto at most
 * two rows, each row's leftover width spread between its chips; a chip's FlowLayoutParams give the
 * gap to its right and below it.
 */
public class TagsFlowLayout extends FlowLayout {

    public TagsFlowLayout(Context context) {
        super(context);
    }

    public TagsFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Built only from the two spacing values; no width or height is given here.
     */
    public static class FlowLayoutParams extends FlowLayout.LayoutParams {
        public FlowLayoutParams(int horizontalSpacing, int verticalSpacing) {
            super(horizontalSpacing, verticalSpacing);
        }
    }
}
