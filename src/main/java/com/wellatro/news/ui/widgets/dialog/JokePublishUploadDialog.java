/*
 * Wraps an upload progress dialog so callers can update and close it through messages to a Handler
 * owned by the inner HandlerDialog. The constructor builds the dialog, ignores outside touches and
 * wires the close icon to a CancelListener, which only notifies and does not dismiss.
 * updateProgress and postDismiss queue messages 1 and 2, handled on the Handler's thread, while
 * show and dismiss act at once.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

public class JokePublishUploadDialog {
 
    private HandlerDialog uploadDialog;
    private Context context;
    private ImageView closeButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private CancelListener cancelListener;
    
    public JokePublishUploadDialog(Context context ) {
    	this.context = context;
    	uploadDialog = new HandlerDialog(this.context, R.style.simpledialog);
        uploadDialog.setContentView(R.layout.dialog_jokepublish_uploadpic);
        uploadDialog.setCanceledOnTouchOutside(false);
        closeButton = (ImageView) uploadDialog.findViewById(R.id.img_dialog_jokepublish_close);
        progressBar = (ProgressBar) uploadDialog.findViewById(R.id.pgbar_dialog_jokepublish_step);
        progressText = (TextView) uploadDialog.findViewById(R.id.txt_dialog_jokepublish_progress);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				if(cancelListener!=null)
					cancelListener.onCancel();
				NBSEventTraceEngine.onClickEventExit();
			}
		});
    }

    public void setCancelListener(CancelListener cancelListener) {
		this.cancelListener = cancelListener;
	}

	/**
	 * Sends what=1 with the percent in arg1; for p = 42 the handler sets the bar to 42 and the
	 * label to "42%".
	 */
	public void updateProgress(int p) {
    	Handler handler = uploadDialog.getHandler();
        handler.sendMessage(handler.obtainMessage(1, p,0));
    }
    
    class HandlerDialog extends Dialog{
    	private Handler handler;
    	
    	public HandlerDialog(Context context, int theme) {
    		super(context, theme);
    		initHandler(); 
		}

		private void initHandler(){
			// A Handler built with no Looper argument binds to the Looper of the thread
			// constructing the dialog, so messages are handled there; build this object on a
			// thread that has a Looper, normally the main thread.
			handler = new Handler() {
	            public void handleMessage(Message msg) {
	            	switch (msg.what) {
	        		case 1:
	        			progressBar.setProgress(msg.arg1);
	        			progressText.setText(msg.arg1 + "%");
	        			break;
	        		case 2:
	        			dismiss();
	        			break;
	        		}
	                super.handleMessage(msg);
	            }
	        };
		}

		public Handler getHandler() {
			return handler;
		}
		
		
    }
    
    /**
     * Queues the dismiss behind any progress messages already sent, so those are handled first.
     */
    public void postDismiss() {
    	Handler handler = uploadDialog.getHandler();
        handler.sendEmptyMessage(2);
    }

    public void show() {
    	uploadDialog.show();
    }

    public void dismiss() {
    	uploadDialog.dismiss();
    }
    
    public interface CancelListener {
    	public void onCancel();
    }
}
