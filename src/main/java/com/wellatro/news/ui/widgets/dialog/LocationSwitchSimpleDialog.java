/*
 * Shows a themed two-message prompt with left and right buttons and reports the user's choice to a
 * ButtonListener. LocationSwitchBuilder collects the texts and listener and builds the dialog only
 * when all of them are set. onCreate fills the views. A dismiss listener turns any close that did
 * not come from a button, such as back or an outside touch, into a left or right choice picked by
 * rightOnDismiss.
 */
package com.wellatro.news.ui.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.wellatro.news.R;

import unnamed.ThemeManager;

public class LocationSwitchSimpleDialog extends Dialog {

	private ButtonListener listener;
	private boolean rightOnDismiss = false;

	private String leftText;
	private String rightText;

	/**
	 * -1 means no override: the left button keeps the color from its layout.
	 */
	private int textColor = -1;

	protected String message1;
	protected String message2;

	protected LocationSwitchSimpleDialog(Context context) {
		super(context, R.style.SimpleDialog);
	}

	/**
	 * Never cleared once set, so after a button click any later dismissal of this dialog reports
	 * nothing more.
	 */
	private boolean buttonClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (ThemeManager.getInstance().isNightMode()) {
			setContentView(R.layout.location_switch_simple_dialog_nt);
		} else {
			setContentView(R.layout.location_switch_simple_dialog);
		}

		((TextView) findViewById(R.id.txv_message1)).setText(message1);
		((TextView) findViewById(R.id.txv_message2)).setText(message2);
		TextView leftTxv = ((TextView) findViewById(R.id.txv_left_btn));
		leftTxv.setText(leftText);
		leftTxv.setOnClickListener(buttonListener);
		if (textColor != -1) {
			leftTxv.setTextColor(textColor);
		}
		TextView rightTxv = ((TextView) findViewById(R.id.txv_right_btn));
		rightTxv.setText(rightText);
		rightTxv.setOnClickListener(buttonListener);
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!buttonClicked && listener != null) {
					if (rightOnDismiss) {
						listener.onRightClick(LocationSwitchSimpleDialog.this);
					} else {
						listener.onLeftClick(LocationSwitchSimpleDialog.this);
					}
				}
			}
		});
	}

	private View.OnClickListener buttonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			// Set before the dismiss below, because dismiss runs the dismiss listener, which would
			// otherwise report the same choice a second time.
			buttonClicked = true;
			if (v.getId() == R.id.txv_left_btn) {
				if (listener != null) {
					listener.onLeftClick(LocationSwitchSimpleDialog.this);
					dismiss();
				}
			} else if (v.getId() == R.id.txv_right_btn) {
				if (listener != null) {
					listener.onRightClick(LocationSwitchSimpleDialog.this);
					dismiss();
				}
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	public static interface ButtonListener {
		void onLeftClick(Dialog dialog);

		void onRightClick(Dialog dialog);
	}

	public static class LocationSwitchBuilder {
		private String message1;
		private String message2;
		private String leftText;
		private String rightText;
		private int textColor = -1;
		private ButtonListener listener;
		private boolean rightOnDismiss = false;

		public LocationSwitchBuilder setMessages(String m1, String m2) {
			message1 = m1;
			message2 = m2;
			return this;
		}

		public LocationSwitchBuilder setLeftText(String left) {
			leftText = left;
			return this;
		}

		public LocationSwitchBuilder setRightText(String right) {
			rightText = right;
			return this;
		}

		public LocationSwitchBuilder setListener(ButtonListener l) {
			listener = l;
			return this;
		}

		public LocationSwitchSimpleDialog build(Context c) {
			// Returns null unless both messages, both button texts and the listener are set, so
			// callers must check for null before calling show.
			if (message1 != null && message2 != null && leftText != null && rightText != null && listener != null) {
				LocationSwitchSimpleDialog dialog = new LocationSwitchSimpleDialog(c);
				dialog.message1 = message1;
				dialog.message2 = message2;
				dialog.leftText = leftText;
				dialog.rightText = rightText;
				dialog.textColor = textColor;
				dialog.listener = listener;
				dialog.rightOnDismiss = rightOnDismiss;
				return dialog;
			}
			return null;
		}
	}
}
