/*
 * Reads the default display's metrics through WindowManager and shows them in a single TextView
 * that serves as the whole content view. The report gives the pixel size, the pixels per inch
 * along each axis, the scaled density and densityDpi, plus a density bucket name taken from the
 * DisplayMetrics constants.
 */
package com.wellatro.design.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

public class TestScreenActivity extends Activity {

	/** Called when the activity is first created. */
	@Override

	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics dm = new DisplayMetrics();

		// Fills dm in place; every value used below comes from this call.
		wm.getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels; // 宽度
		int densityDpi = dm.densityDpi; // 密度

		int heightPixels = dm.heightPixels; // height, in pixels
		float scaledDensity = dm.scaledDensity;
		float xdpi = dm.xdpi;
		float ydpi = dm.ydpi;

		StringBuilder sb = new StringBuilder();

		sb.append("width:" + dm.widthPixels + " ");
		sb.append("\theight:" + dm.heightPixels + " pixels\n");

		// xdpi and ydpi are the physical pixels per inch along each axis, not the pixel counts
		// printed on the line above.
		sb.append("width:" + dm.xdpi + " ");
		sb.append("\theight" + dm.ydpi + " pixels per inch\n");

		sb.append("scaled density:" + dm.scaledDensity + "\n");
		
		sb.append("Density dpi:" + dm.densityDpi + " dots per inch\n");

		String densitytxt = null;
		// Matched against the DisplayMetrics constants: 120 low, 160 medium, 213 tv, 240 high, 320
		// xhigh. For example, 240 gives "high", while a value like 480 matches no case and prints
		// "density: null".
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			densitytxt = "low";
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			densitytxt = "middle";
			break;
		case DisplayMetrics.DENSITY_HIGH:
			densitytxt = "high";
			break;
		case DisplayMetrics.DENSITY_TV:
			densitytxt = "tv";
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			densitytxt = "extra high";
			break;
		default:
			break;
		}

		sb.append("density: " + densitytxt + "\n");
		
		TextView txt = new TextView(this);
		txt.setText(sb.toString());
		
		setContentView(txt);
	}
}
