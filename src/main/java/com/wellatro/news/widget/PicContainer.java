/*
 * Lays out up to maxSize network images in one of three ways: a single 16:9 picture, a grid, or,
 * in style 2 with three images, one large tile beside two stacked small ones. setImagesData fixes
 * the row and column counts and grows or shrinks the child list, reusing image views cached by
 * index. onMeasure then sizes the tiles from the available width, onLayout places each child, and
 * a posted task asks the adapter to load each image. The adapter must be set before setImagesData,
 * because new views come from it.
 */
package com.wellatro.news.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.image.YdNetworkImageView;
import com.wellatro.nightmode.widget.YdViewGroup;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageAdapter;

public class PicContainer<T> extends YdViewGroup {
	/**
	 * Creates image views, loads each image and handles taps; without it no new child can be
	 * created.
	 */
	private ImageAdapter<T> adapter;

	private List<T> data;
	/**
	 * Cache indexed by position; views stay here after removeViews and are reused when the count
	 * grows back.
	 */
	private List<YdNetworkImageView> imageViews = new ArrayList<YdNetworkImageView>();
	/**
	 * Set by setImagesData from calculateGrid; the defaults of 1 apply only before any data
	 * arrives.
	 */
	private int columnCount = 1;
	private int rowCount = 1;

	private int smallItemWidth;
	private int smallItemHeight;
	private int bigItemWidth;
	private int bigItemHeight;

	/**
	 * Overwritten in onMeasure with the full content width whenever exactly one image is shown.
	 */
	private int singleImgWidth;
	private int singleImgHeight;

	private int gap;

	/**
	 * Cap on the number of displayed images; zero or less means no cap (see getDisplayCount).
	 */
	private int maxSize;

	/**
	 * Values 1, 2 and 0 select layouts in calculateGrid; any other value gives a 1x1 grid.
	 */
	private int showStyle;

	public PicContainer(Context context) {
		this(context, null);
	}

	public PicContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PicContainer);
		// Gap defaults to 0, style to 1 and the cap to 9 images.
		gap = (int) a.getDimension(R.styleable.PicContainer_picGap, 0);
		singleImgWidth = a.getDimensionPixelSize(R.styleable.PicContainer_picSingleImageWidth, -1);
		showStyle = a.getInt(R.styleable.PicContainer_picShowStyle, 1);
		maxSize = a.getInt(R.styleable.PicContainer_picMaxSize, 9);
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// Tiles are sized from the width inside the padding; the height is derived from it, not
		// taken from the height spec.
		int actualWidth = width - getPaddingLeft() - getPaddingRight();

		int height = 0;
		// With no data or ten or more displayed items, height stays 0 and nothing is sized.
		if (data != null && data.size() > 0 && getDisplayCount(data.size()) < 10) {
			if (data.size() == 1) {
				singleImgWidth = actualWidth;
				// With 720 px of content width, the single image becomes 720 x 405.
				singleImgHeight = singleImgWidth * 9 / 16;
				height = singleImgHeight + getPaddingTop() + getPaddingBottom();
			} else {
				if (showStyle == 2 && getDisplayCount(data.size()) == 3) {
					// The big tile is 11/18 wide and 10/18 tall. With 720 px and a gap of 10 that
					// gives 440 x 400, and small tiles 270 wide and (400-10)/2 = 195 tall, so two
					// small tiles plus the gap match the big tile's height.
					bigItemWidth = actualWidth * 11 / 18;
					bigItemHeight = actualWidth * 10 / 18;
					smallItemWidth = actualWidth - bigItemWidth - gap;
					smallItemHeight = (bigItemHeight - gap) / 2;
					height = bigItemHeight + getPaddingTop() + getPaddingBottom();
				} else {
					// Cells are square. With 720 px, gap 10 and three columns, each cell is
					// (720-20)/3 = 233; two rows give 233*2+10 = 476 plus padding.
					smallItemWidth = (actualWidth - gap * (columnCount - 1)) / columnCount;
					height = smallItemWidth * rowCount + gap * (rowCount - 1) + getPaddingTop() + getPaddingBottom();
				}
			}
		}
		setMeasuredDimension(width, height);

		// Children get exact specs the size of the whole container; their real bounds are set in
		// onLayout.
		this.measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	private void layoutChildren() {
		if (data != null) {
			// Only the first n children are laid out, matching the count setImagesData keeps
			// attached.
			final int n = getDisplayCount(data.size());
			for (int i = 0; i < n; i++) {
				final YdNetworkImageView child = (YdNetworkImageView) getChildAt(i);
				final int final_i = i;
				int left, right, top, bottom;
				// Index 0 is the big left tile, index 1 the top-right tile, and index 2 sits one
				// gap below index 1.
				if (showStyle == 2 && n == 3) {
					left = 0;
					top = 0;
					right = 0;
					bottom = 0;
					switch (final_i) {
					case 0:
						left = getPaddingLeft();
						top = getPaddingTop();
						right = left + bigItemWidth;
						bottom = top + bigItemHeight;
						break;
					case 1:
						left = bigItemWidth + getPaddingLeft() + gap;
						top = getPaddingTop();
						right = left + smallItemWidth;
						bottom = top + smallItemHeight;
						break;
					default:
						left = bigItemWidth + getPaddingLeft() + gap;
						top = smallItemHeight + getPaddingTop() + gap;
						right = left + smallItemWidth;
						bottom = top + smallItemHeight;
						break;
					}
				} else {
					if (n == 1) {
						left = getPaddingLeft();
						top = getPaddingTop();
						right = left + singleImgWidth;
						bottom = top + singleImgHeight;
					} else {
						int row = final_i / columnCount;
						int column = final_i % columnCount;

						left = column * (smallItemWidth + gap) + getPaddingLeft();
						// Rows advance by the cell width because grid cells are square.
						top = row * (smallItemWidth + gap) + getPaddingTop();
						right = left + smallItemWidth;
						bottom = top + smallItemWidth;
					}
				}

				child.layout(left, top, right, bottom);
				// Loading is deferred until after layout so the view has its bounds; the index
				// check skips items if data has shrunk in the meantime.
				post(new Runnable() {
					@Override
					public void run() {
						if (final_i < data.size()) {
							adapter.displayImage(getContext(), child, data.get(final_i));
						}
					}
				});
			}
		}
	}

	public void setImagesData(List<T> images) {
		// Null or empty input hides the container and keeps the old children and data.
		if (images != null && !images.isEmpty()) {
			// 重用ImageView
			setVisibility(VISIBLE);
			int size = images.size();
			final int displayCount = getDisplayCount(size);
			int[] rectLines = calculateGrid(displayCount, showStyle);
			rowCount = rectLines[0];
			columnCount = rectLines[1];

			if (data == null) {
				for (int i = 0; i < displayCount; i++) {
					YdNetworkImageView itemImageView = createItemView(i);
					if (itemImageView != null) {
						LayoutParams itemLP = generateDefaultLayoutParams();
						addView(itemImageView, itemLP);
					} else {
						// With no cached view and no adapter, it returns early without storing
						// data or requesting layout, and leaves any views already added in place.
						return;
					}
				}
			} else {
				// The current child count is derived from the previous list using the current
				// maxSize.
				int existingViewCount = getDisplayCount(data.size());
				if (existingViewCount > displayCount) {
					// Extra children are removed from the tail; their views stay in imageViews for
					// reuse.
					removeViews(displayCount, existingViewCount - displayCount);
				} else if (existingViewCount < displayCount) {
					for (int i = existingViewCount; i < displayCount; i++) {
						YdNetworkImageView itemImageView = createItemView(i);
						if (itemImageView != null) {
							LayoutParams itemLP = generateDefaultLayoutParams();
							addView(itemImageView, itemLP);
						} else {
							return;
						}
					}
				}
			}
			// Stored only after the child count matches, since layoutChildren and the click
			// handlers read this field.
			data = images;
			requestLayout();
		} else {
			this.setVisibility(View.GONE);
		}

	}

	private int getDisplayCount(int size) {
		int displayCount = size;
		// Example: 12 images with maxSize 9 show 9.
		if (maxSize > 0 && size > maxSize) {
			displayCount = maxSize;
		}
		return displayCount;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private YdNetworkImageView createItemView(final int i) {
		YdNetworkImageView itemImageView = null;
		// Reuses the cached view for this index; its click listener was bound when it was first
		// created.
		if (i < imageViews.size()) {
			itemImageView = imageViews.get(i);
		} else if (adapter != null) {
			itemImageView = adapter.createImageView(getContext());
			imageViews.add(itemImageView);
			final int position = i;
			itemImageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					NBSEventTraceEngine.onClickEventEnter(view, this);
					// Reads data at click time, so a tap reports the current list together with
					// this fixed position.
					adapter.onImageClick(getContext(), (YdNetworkImageView) view, position, data);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
		}
		return itemImageView;
	}

	/**
	 * Returns {rows, columns}.
	 */
	private int[] calculateGrid(int childCount, int style) {
		int[] lines = new int[2];
		switch (style) {
		case 1:
			if (childCount < 3) {
				lines[0] = 1;
				lines[1] = childCount;
			} else {
				if (childCount == 4) {
					lines[0] = 2;
					lines[1] = 2;
				} else {
					// Rows are ceil(n/3): five images give 2 rows of 3 columns, while four images
					// get a 2x2 grid instead.
					lines[0] = childCount / 3 + (childCount % 3 == 0 ? 0 : 1);
					lines[1] = 3;
				}
			}
			break;
		case 2:
			if (childCount == 3) {
				// Three images in style 2 use the big-plus-two layout, so these counts are not
				// used for sizing in that case.
				lines[0] = 2;
				lines[1] = 3;
			} else if (childCount < 3) {
				lines[0] = 1;
				lines[1] = childCount;
			} else {
				if (childCount == 4) {
					lines[0] = 2;
					lines[1] = 2;
				} else {
					lines[0] = childCount / 3 + (childCount % 3 == 0 ? 0 : 1);
					lines[1] = 3;
				}
			}
			break;
		case 0:
			// Style 0 always uses three columns, even for two images.
			lines[0] = childCount / 3 + (childCount % 3 == 0 ? 0 : 1);
			lines[1] = 3;
			break;
		default:
			lines[0] = 1;
			lines[1] = 1;
			break;
		}
		return lines;
	}

	@SuppressWarnings("rawtypes")
	public void setAdapter(ImageAdapter adapter) {
		this.adapter = adapter;
	}

	/**
	 * These setters only store their value and none requests a new layout; set the style before
	 * setImagesData, which computes the grid from showStyle.
	 */
	public void setGap(int gap) {
		this.gap = gap;
	}

	public void setShowStyle(int newStyle) {
		this.showStyle = newStyle;
	}

	public void setSingleImgSize(int singleImgSize) {
		this.singleImgWidth = singleImgSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}
}
