/*
 * A title row variant whose bind only sets the text and uses iconRes as the title's background,
 * leaving the icon and dividers untouched.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.wellatro.news.R;

public class TitleBackgroundViewHolder extends CardTitleViewHolder {
	public TitleBackgroundViewHolder(View itemView) {
		super(itemView);
		titleView = (TextView) itemView.findViewById(R.id.title);
	}

	@Override
	public void bind(TitleItem item) {
		titleView.setText(item.title);
		titleView.setBackgroundResource(item.iconRes);
	}
}
