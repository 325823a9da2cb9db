/*
 * Shows a list of caller-supplied strings in a dialog, reports the tapped row's index and text to
 * an OnPickListener, then closes. setup builds the dialog and adapter from the options array once,
 * in the constructor. The listener is read at click time, so it can be set before or after show.
 * AccuseDialog also uses the OnPickListener interface declared here.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleListDialog {
	
	private Context context;
	private Dialog dialog;
	private ListView listView;
	private SimpleAdapter adapter;
	private String[] options;
	private OnPickListener listener;
	public SimpleListDialog(Context ctx, String[] options) {
		setup(ctx, options);
	}

	private void setup(final Context ctx, final String[] options) {
		this.context = ctx;
		this.options = options;
		dialog = new Dialog(ctx, R.style.simplelistdialog);
		dialog.setContentView(R.layout.dialog_simplelist);
		listView = (ListView) dialog.findViewById(R.id.listview_dialog);
		adapter = new SimpleAdapter(ctx, toMapList(options), R.layout.item_dialog_simplelist,
				new String[]{"item"}, new int[]{R.id.txt_simplelistdlg_item}
				);
		listView.setAdapter(adapter);
		// The height cap is added only on API 11 and later, where layout change listeners exist;
		// on older versions the list keeps its measured height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
										   int oldLeft, int oldTop, int oldRight, int oldBottom) {
					int height = bottom - top;
					// Example: with a 1600-pixel screen, a list taller than 800 pixels is clamped
					// to 800.
					if (height > HipuApplication.getInstance().mScreenHeight / 2)  {
						ViewGroup.LayoutParams params = v.getLayoutParams();
						params.height = HipuApplication.getInstance().mScreenHeight / 2;
						v.setLayoutParams(params);
					}
				}
			});
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				if (null != listener) {
					// position indexes options directly, because the adapter rows are built from
					// the same array in order.
					listener.onPicked(position, options[position]);
				}
				dialog.dismiss();
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}
	
	public void show() {
		dialog.show();
	}
	
	public void setListener(OnPickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Empty options give an empty list, while a null array throws NullPointerException at the
	 * length read.
	 */
	private ArrayList<HashMap<String, String>> toMapList(String[] options) {
		ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < options.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("item", options[i]);
			mapList.add(i, map);
		}
		return mapList;
	}
	/**
	 * which is the row position, and option is the string at that position.
	 */
	public interface OnPickListener {
		void onPicked(int which, String option);
	}
}
