/*
 * A fixed five-row list for choosing a font size: four size rows, each drawn in its own text size
 * as a preview, then a cancel row. Every row is inflated fresh from setting_check_item. The check
 * mark goes on the row whose position equals the application's stored font size, so positions 0 to
 * 3 map directly onto that value. The divider color is set for night or day mode once, in the
 * constructor.
 */
package com.wellatro.news.ui.widgets.listview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import unnamed.ThemeManager;

public class FontSizeSelectListView extends ListView {

	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View item = inflater.inflate(R.layout.setting_check_item, parent, false);
			TextView tv = (TextView) item.findViewById(R.id.text1);
			ImageView check = (ImageView) item.findViewById(R.id.check);
			
			switch (position) {
			case 0:
				tv.setText(R.string.font_size_small);
				// The float overload of setTextSize uses scaled pixels, so each label previews its
				// size under the user's text scaling.
				tv.setTextSize(14.4f);
				break;
			case 1:
				tv.setText(R.string.font_size_middle);
				tv.setTextSize(16.0f);
				break;
			case 2:
				tv.setText(R.string.font_size_large);
				tv.setTextSize(20.8f);
				break;
			case 3:
				tv.setText(R.string.font_size_super_large);
				tv.setTextSize(24f);
				break;
				
			// The cancel row hides its check image, so the checked or unchecked image set below
			// has no visible effect there.
			case 4:
				tv.setText(R.string.cancel);
				check.setVisibility(View.GONE);
				break;

			}
			
			
			int fontSize = HipuApplication.getInstance().getFontSize();
			// Example: a stored font size of 2 puts the checked image on the large row, and every
			// other row shows the unchecked image.
			if (position == fontSize) {
				check.setImageResource(R.drawable.checked);
			} else {
				check.setImageResource(R.drawable.check);
			}
			
			return item;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public Object getItem(int position) {
			// There are no item objects, so click handlers must work from the position or id.
			return null;
		}
		
		@Override
		public int getCount() {
			return 5;
		}
	};

	public FontSizeSelectListView(Context context) {
		super(context);
		
		

		if(ThemeManager.getInstance().isNightMode()){
			setDividerColor(getResources().getColor(R.color.divider_bg_nt));
		}else{
			setDividerColor(getResources().getColor(R.color.divider_bg));
		}

		this.setAdapter(adapter);
	}
	
	/**
	 * The height is set after setDivider so the line is drawn one pixel thick.
	 */
	public void setDividerColor(int color) {
		setDivider(new ColorDrawable(color));
		setDividerHeight(1);
	}
}
