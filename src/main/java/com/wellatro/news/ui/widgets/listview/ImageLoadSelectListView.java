/*
 * A fixed five-row list for choosing an image loading mode: four mode rows, then a cancel row
 * whose check image is hidden. Each row is inflated fresh from setting_check_item. The row whose
 * position equals the application's mLoadingImage value is marked checked, so positions 0 to 3 map
 * directly onto that value. The divider color is chosen for night or day mode once, in the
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

public class ImageLoadSelectListView extends ListView {

	BaseAdapter adapter = new BaseAdapter() {
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			View item = inflater.inflate(R.layout.setting_check_item, parent, false);
			TextView tv = (TextView) item.findViewById(R.id.text1);
			ImageView check = (ImageView) item.findViewById(R.id.check);
			
			switch (position) {
			case 0:
				tv.setText(R.string.load_image_always);
				break;
			case 1:
				tv.setText(R.string.load_image_smart);
				break;
			case 2:
				tv.setText(R.string.load_no_image);
				break;
			case 3:
				tv.setText(R.string.load_image_wifi);
				break;
			case 4:
                check.setVisibility(View.GONE);
                tv.setText(R.string.cancel);
                break;

			}
			// Example: an mLoadingImage of 3 checks the Wi-Fi row and leaves the other rows
			// unchecked.
			if (position == HipuApplication.getInstance().mLoadingImage) {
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
			// There are no item objects, so callers handling clicks must use the position or id.
			return null;
		}
		
		@Override
		public int getCount() {
			return 5;
		}
	};

	public ImageLoadSelectListView(Context context) {
		super(context);
		
		

		if(ThemeManager.getInstance().isNightMode()){
			setDividerColor(getResources().getColor(R.color.divider_bg_nt));
		}else{
			setDividerColor(getResources().getColor(R.color.divider_bg));
		}

		this.setAdapter(adapter);
	}
	
	/**
	 * The height is set after setDivider so the divider is drawn one pixel thick.
	 */
	public void setDividerColor(int color) {
		setDivider(new ColorDrawable(color));
		setDividerHeight(1);
	}
}
