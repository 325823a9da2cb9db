/*
 * Adapts a cursor of city rows into a list with header rows and city rows. Typing in a filter
 * re-queries the city database by name through the filter provider. newView picks a day or night
 * layout when a row is inflated. bindView then resizes and styles each recycled row as either a
 * header or a city. A city's text colour depends on whether a matching local channel is already
 * followed.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.wellatro.news.R;

public class CityListAdapter extends CursorAdapter {

	public CityListAdapter(Context context, Cursor c) {
		super(context, c, false);
		// The filter provider hands the constraint text to CityDatabase.queryByName, and the
		// resulting cursor replaces the adapter's data. A null constraint would throw at
		// cs.toString().
		setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence cs) {
				return CityDatabase.queryByName(cs.toString());
			}
		});
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view;
		// The night-mode check happens only when a row is inflated, so a recycled row keeps the
		// layout it was first created with.
		if (ThemeManager.getInstance().isNightMode()) {
			view = inflater.inflate(R.layout.city_list_item_night, parent, false);
		} else {
			view = inflater.inflate(R.layout.city_list_item, parent, false);
		}
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		CityItem city = CityDatabase.toCityItem(cursor);
		// A row the cursor cannot turn into a CityItem is left exactly as its recycled view last
		// looked.
		if (city == null) {
			return;
		}
		
		View divider = view.findViewById(R.id.divider_top);
		TextView nameView = (TextView) view.findViewById(R.id.txv_city_name);
		// Row heights and paddings are given in dp and multiplied by the screen density. At
		// density 2.0 a header becomes 70 px tall and a city row 80 px.
		float density = ScreenUtil.getDensity();
		// Both branches set the height, divider, colour and padding because rows are recycled
		// between headers and cities. Any attribute left unset would carry over from the previous
		// use.
		if (city.isHeader()){
			ViewGroup.LayoutParams l = view.getLayoutParams();
			l.height = (int) (35*density);
			view.setLayoutParams(l);
			
			// Header
			divider.setVisibility(View.GONE);
			nameView.setText(city.name);
			if (ThemeManager.getInstance().isNightMode()) {
				nameView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_other_text_nt));
			} else {
				nameView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_other_text));
			}
			nameView.setPadding((int) (5*density), 0, 0, 0);
		} else {
			ViewGroup.LayoutParams l = view.getLayoutParams();
			l.height = (int) (40*density);
			view.setLayoutParams(l);
			
			// City
			divider.setVisibility(View.VISIBLE);
			nameView.setText(city.name);
			
			// The channel is built only to ask ChannelManager whether this city is followed. It is
			// keyed by the city name, the city's cid as fromId, and the source "local".
			ChannelInfo2 channel = new ChannelInfo2();
			channel.name = city.name;
			channel.fromId = city.cid;
			channel.source = "local";
			
			boolean nightMode = ThemeManager.getInstance().isNightMode();
			
			// Followed cities use the muted header colour, and unfollowed ones use the normal
			// content colour.
			if (ChannelManager.getInstance().isChannelFollowed(channel)) {
				if (nightMode) {
					nameView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_other_text_nt));
				} else {
					nameView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_other_text));
				}
			} else {
				if (nightMode) {
					nameView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_text_nt));
				} else {
					nameView.setTextColor(context.getResources().getColor(com.wellatro.ad.R.color.content_text));
				}
			}
			
			nameView.setPadding((int) (17*density), 0, 0, 0);
		}
	}

}
