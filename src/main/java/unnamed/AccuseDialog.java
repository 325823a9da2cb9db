/*
 * Shows a report dialog listing four reason strings from resources, and passes the tapped reason's
 * index and text to a pick listener before closing. The constructor loads the reasons and calls
 * setup, which builds the dialog, picks a night or day layout from the theme manager, sizes the
 * window to 80% of the screen width, and wires the list, the title and the cancel button. Callers
 * register a listener with setListener and then call show. The click handler reads the listener
 * field at click time, so a listener set after show still receives later picks.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.HipuApplication;
import com.wellatro.news.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccuseDialog {

    private Context context;
    private Dialog dialog;
    private TextView titleView;
    private SimpleAdapter adapter;
    private ListView listView;
    private String[] reasons;
    private SimpleListDialog.OnPickListener listener;

    public AccuseDialog(Context ctx) {
        Resources resources = ctx.getResources();
        // The order of this array fixes the position passed to onPicked: index 0 is the first
        // reason listed, through index 3 for the last.
        reasons = new String[]{resources.getString(R.string.accuse_dialog_reason_porn),
                resources.getString(R.string.accuse_dialog_reason_ad),
                resources.getString(R.string.accuse_dialog_reason_assault),
                resources.getString(R.string.accuse_dialog_reason_politics)};
        setup(ctx, reasons);
    }


    private void setup(final Context ctx, final String[] options) {
        this.context = ctx;
        this.reasons = options;
        dialog = new Dialog(ctx, R.style.simplelistdialog);

        // The theme is read once here, so the layout does not follow a night mode change made
        // while this dialog exists.
        boolean nightMode = ThemeManager.getInstance().isNightMode();
        dialog.setContentView(nightMode ? R.layout.dialog_accuse_nt : R.layout.dialog_accuse);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a 1080-pixel-wide screen the dialog window is (int)(1080 * 0.8) = 864 pixels
        // wide.
        lp.width = (int) (HipuApplication.getInstance().mScreenWidth * 0.8);
        window.setAttributes(lp);

        titleView = (TextView) dialog.findViewById(R.id.txt_accuse_dialog_title);
        TextView cancelView = (TextView) dialog.findViewById(R.id.txt_accuse_dialog_cancel);
        listView = (ListView) dialog.findViewById(R.id.listview_dialog);
        // Each option becomes a one-entry map under the key "item", which the adapter binds to the
        // row text view, so list position equals array index.
        adapter = new SimpleAdapter(ctx, toMapList(options), R.layout.item_dialog_simplelist,
                new String[]{"item"}, new int[]{R.id.txt_simplelistdlg_item}
        );
        listView.setAdapter(adapter);
        // Caps the list at half the screen height after each layout. With a 1920-pixel screen, a
        // list laid out 1200 pixels tall is reset to 960; shorter lists keep their measured
        // height.
        listView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = bottom - top;
                if (height > HipuApplication.getInstance().mScreenHeight / 2)  {
                    ViewGroup.LayoutParams params = v.getLayoutParams();
                    params.height = HipuApplication.getInstance().mScreenHeight / 2;
                    v.setLayoutParams(params);
                }
            }
        });


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                NBSEventTraceEngine.onItemClickEnter(view, position, this);
                if (null != listener) {
                    // options is the same array the adapter rows were built from, so position
                    // indexes it directly; the listener runs before the dialog is dismissed.
                    listener.onPicked(position, options[position]);
                }
                dialog.dismiss();
                NBSEventTraceEngine.onItemClickExit();
            }
        });

        // Title and cancel text come from resources and override whatever the layout holds;
        // setTitle can replace the title afterwards.
        titleView.setText(ctx.getResources().getString(R.string.accuse_dialog_title));
        cancelView.setText(ctx.getResources().getString(R.string.accuse_dialog_cancel));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                dismiss();
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Replaces only the title set in setup; the reason list is unchanged.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void setListener(SimpleListDialog.OnPickListener listener) {
        this.listener = listener;
    }

    /**
     * Builds the adapter rows in array order; an empty array yields an empty list and so a dialog
     * with no reasons.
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
}
