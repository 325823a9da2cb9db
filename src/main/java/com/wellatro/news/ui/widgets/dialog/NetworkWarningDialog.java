/*
 * Warns about network use before continuing and shows an agreement text whose links open inside
 * the app's web view activity. It passes the left or right button choice to a SimpleDialog
 * listener. NetworkWarningBuilder builds the dialog only when both button texts and the listener
 * are set. Neither button dismisses and outside touches are ignored, so the dialog stays up until
 * the listener or the back key closes it.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;
import com.wellatro.news.ui.content.HipuWebViewActivity;

public class NetworkWarningDialog extends Dialog{
    private SimpleDialog.SimpleDialogListener listener;

	private String leftText;
	private String rightText;
    private TextView secondaryMessage = null;

    private NetworkWarningDialog(Context context) {
		super(context, R.style.SimpleDialog);
	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_warning_dialog);
        TextView messageView = (TextView) findViewById(R.id.txv_message);
        setLinkedText(messageView, getContext());
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans set
        // by setLinkedText.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        secondaryMessage = (TextView) findViewById(R.id.txv_message2);
        if (TextUtils.equals("design", "xiaomi")) {
            ((TextView) findViewById(R.id.title)).setText(R.string.network_warning_title_xiaomi);
        } else {
            secondaryMessage.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title)).setText(R.string.network_warning_title);
        }

		TextView leftTxv = ((TextView) findViewById(R.id.txv_left_btn));
		leftTxv.setText(leftText);
		leftTxv.setOnClickListener(buttonListener);

		TextView rightTxv = ((TextView) findViewById(R.id.txv_right_btn));
		rightTxv.setText(rightText);
		rightTxv.setOnClickListener(buttonListener);

        // A touch outside the dialog does nothing, leaving the buttons or the back key as the ways
        // to respond.
        setCanceledOnTouchOutside(false);
	}

	private void replaceLinkSpan(SpannableStringBuilder builder, final URLSpan urlSpan) {
        // Start, end and flags must be read before removeSpan, because a removed span has no
        // position left to query. The new ClickableSpan takes the exact range and flags, so the
        // linked text keeps its placement.
        int spanStart = builder.getSpanStart(urlSpan);
        int spanEnd = builder.getSpanEnd(urlSpan);
        int spanFlags = builder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Intent intent = new Intent(getContext(), HipuWebViewActivity.class);
                intent.putExtra("url", urlSpan.getURL());
                getContext().startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        };
        builder.setSpan(clickableSpan, spanStart, spanEnd, spanFlags);
        builder.removeSpan(urlSpan);
    }

    private void setLinkedText(TextView secondaryMessage, Context context) {
        // Parses the agreement string resource as HTML and copies it into an editable builder so
        // its spans can be changed. Every URLSpan is then swapped for an in-app click handler. The
        // array from getSpans is a snapshot, so removing spans inside the loop does not disturb
        // it.
        CharSequence html = Html.fromHtml(context.getString(R.string.agreement));
        SpannableStringBuilder ss = new SpannableStringBuilder(html);
        URLSpan[] urlSpans = ss.getSpans(0, html.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            replaceLinkSpan(ss, urlSpan);
        }
        secondaryMessage.setText(ss);
    }

    private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			if (v.getId() == R.id.txv_left_btn) {
				if (listener != null) {                        
					listener.onLeftClick(NetworkWarningDialog.this);
				}
			} else if (v.getId() == R.id.txv_right_btn) {
				if (listener != null) {
					listener.onRightClick(NetworkWarningDialog.this);
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

    public static class NetworkWarningBuilder {
		private String leftText;
		private String rightText;
		private SimpleDialog.SimpleDialogListener listener;

		public NetworkWarningBuilder setLeftText(String left) {
			leftText = left;
			return this;
		}

		public NetworkWarningBuilder setRightText(String right) {
			rightText = right;
			return this;
		}

		public NetworkWarningBuilder setListener(SimpleDialog.SimpleDialogListener l) {
			listener = l;
			return this;
		}

		public NetworkWarningDialog build(Context context) {
			// Returns null when either button text or the listener is missing.
			if (leftText != null && rightText != null && listener != null) {
				NetworkWarningDialog dialog = new NetworkWarningDialog(context);
				dialog.leftText = leftText;
				dialog.rightText = rightText;
				dialog.listener = listener;
				return dialog;
			}
			return null;
		}
	}
}
