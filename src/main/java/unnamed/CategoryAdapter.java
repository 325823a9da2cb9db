/*
 * Supplies a list view with one text row per category string, giving the row at selectedPosition a
 * highlight background and clearing it on every other row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellatro.news.R;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
	private List<String> categories;
	private LayoutInflater inflater;
	/**
	 * setSelectedPosition only stores the index; rows pick it up the next time getView binds them.
	 */
	private int selectedPosition = 0;
	private Context context;
	
	static class CategoryViewHolder {
		public TextView nameView;
	}

	public CategoryAdapter(Context context, List<String> categories) {
		inflater = LayoutInflater.from(context);
		this.categories = categories;
		this.context = context;
	}
	
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getView is never asked for a row.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories == null ? null : categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated once and tagged with its holder, so recycled rows reuse the
		// TextView lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.app_group_category_item, parent, false);
			CategoryViewHolder holder = new CategoryViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		}
		CategoryViewHolder holder = (CategoryViewHolder) convertView.getTag();
		holder.nameView.setText(categories.get(position));
		if (position == selectedPosition) {
			holder.nameView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.app_group_categroy_bg));
		}
		else {
			// The highlight is cleared explicitly because a recycled view may still carry it from
			// an earlier position.
			holder.nameView.setBackgroundDrawable(null);
		}
		holder.nameView.setTextSize(FontScaleUtil.unscaleFont(14));
		return convertView;
	}

}
