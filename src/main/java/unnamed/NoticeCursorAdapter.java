/*
 * Shows stored notices in a list. Each cursor row's "notice" column holds a JSON object whose
 * date, nickname, content and optional action fields fill a day or night row layout. newView picks
 * the layout from the night flag read in the constructor and caches the children in a ViewHolder
 * tag. bindView parses the JSON again and fills those children. It also builds a Notice from the
 * action and actionParam fields and stores it on the row, where NoticeFragment reads it back when
 * the row is clicked.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.wellatro.news.R;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class NoticeCursorAdapter extends CursorAdapter{
    boolean nightMode = false;        
    
    public NoticeCursorAdapter(Context context, Cursor c, Boolean autoRequery ) {
        super(context, c, autoRequery);
        nightMode = ThemeManager.getInstance().isNightMode(); 
    }
    
    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();    

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View  itemView = null;
        String noticeString = cursor.getString(cursor.getColumnIndex("notice") );
        JSONObject jsonObj = null;
        try {
        	jsonObj = NBSJSONObjectInstrumentation.init(noticeString);
			} catch (JSONException e) {
				// malformed notice: no view
			}
        
         // When the JSON cannot be parsed, no layout is inflated and newView returns null.
         if(jsonObj == null)
        	 return itemView;
         // Here night mode selects a whole separate layout rather than just a placeholder, and
         // that choice is fixed when the adapter is built.
         if(nightMode){
        	 itemView = LayoutInflater.from(context).inflate(R.layout.message_center_notice_item_night, parent, false);
         }           
         else{
        	 itemView = LayoutInflater.from(context).inflate(R.layout.message_center_notice_item, parent, false);
         }               
        
        ViewHolder holder = new ViewHolder();
        holder.actionView = (TextView) itemView.findViewById(R.id.action);
        holder.nicknameView = (TextView) itemView.findViewById(R.id.usernickname);
        holder.contentView = (TextView) itemView.findViewById(R.id.notice);
        // The time id comes from the ad module's R class, so both layouts need a child with that
        // id.
        holder.timeView = (TextView) itemView.findViewById(com.wellatro.ad.R.id.time);
        holder.actionContainer = (LinearLayout) itemView.findViewById(R.id.action_with_img); 
        itemView.setTag(holder);
        return itemView;
       
    }

    @Override
    public void bindView(View itemView, Context context, Cursor cursor) {
    	if(itemView == null)
    		return;
    	
    	String noticeString = cursor.getString(cursor.getColumnIndex("notice"));
        JSONObject jsonObj = null;
        try {
        	jsonObj = NBSJSONObjectInstrumentation.init(noticeString);
			} catch (JSONException e) {
				// malformed notice: nothing to bind
			}
        if(jsonObj == null)
       	 return;
        
        final ViewHolder holder = (ViewHolder) itemView.getTag();
       
        String date = JsonHelper.getJsonString(jsonObj, "date");
        // The raw date string is replaced by text formatted relative to the global lastSaveTime.
        date = TimeFormatter.format(date, context, GlobalDataCache.getInstance().lastSaveTime);
        final String actionString = JsonHelper.getJsonString(jsonObj, "action");
        final String actionParamString = JsonHelper.getJsonString(jsonObj, "actionParam"); 
        Notice notice = new Notice.NoticeBuilder(actionString)
									.setActionParam(actionParamString)
									.build();
        // The Notice is stored under its own key so the ViewHolder tag survives. Every successful
        // bind overwrites it, so a recycled row never keeps the previous row's Notice.
        itemView.setTag(R.id.notice, notice);
        final String contentString = JsonHelper.getJsonString(jsonObj, "content");
        final String nickname = JsonHelper.getJsonString(jsonObj, "nickname");
		holder.timeView.setText(date);
		holder.nicknameView.setText(nickname);
		// The action button needs both a non-empty action and a non-empty actionName. For example,
		// an action without an actionName hides the container, and so does a row with no action at
		// all.
		if (TextUtils.isEmpty(actionString)){
			holder.actionContainer.setVisibility(View.GONE);
		} else{
			String actionName = JsonHelper.getJsonString(jsonObj, "actionName");
			if (TextUtils.isEmpty(actionName)){
				holder.actionContainer.setVisibility(View.GONE);
			} else{
				holder.actionContainer.setVisibility(View.VISIBLE);
				holder.actionView.setText(actionName);	
			}
		}
		holder.contentView.setText(contentString);
	
        
    }
    
    /**
     * Caches the child views so bindView can skip repeated findViewById calls.
     */
    class ViewHolder {
        TextView nicknameView;
        TextView timeView;
        TextView contentView;
		TextView actionView;
		LinearLayout actionContainer;
    }

}
