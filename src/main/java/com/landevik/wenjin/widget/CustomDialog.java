/*
 * A Dialog built through its nested Builder, which collects a title, a message and up to two
 * button labels with listeners. create() inflates custom_dialog_layout, fills it and applies the
 * custom_dialog_style theme, so each call yields a new dialog from the Builder's current values. A
 * button whose label is null is hidden, and a labelled button without a listener simply dismisses
 * the dialog on click.
 */
package com.landevik.wenjin.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevik.qqhr.R;

/**
 * 自定义对话框: 标题、内容、确定与取消按钮 (custom_dialog_layout)
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id; Builder.create passes custom_dialog_style.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Each setter returns the Builder so calls can be chained before create().
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.custom_dialog_style);
			// Inflated without a parent, so the layout_ attributes of the XML root are not
			// applied.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);
			((TextView) layout.findViewById(R.id.dialog_title)).setText(title);
			((TextView) layout.findViewById(R.id.dialog_message)).setText(message);
			// which is handed to the listener as BUTTON_POSITIVE or BUTTON_NEGATIVE, so one
			// listener can serve both buttons.
			setButton((Button) layout.findViewById(R.id.dialog_positiveButton), dialog,
					positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton((Button) layout.findViewById(R.id.dialog_negativeButton), dialog,
					negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/** 没有文字的按钮隐藏; 点击交给监听, 没有监听时关闭对话框 */
		private void setButton(Button button, final CustomDialog dialog, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// Only null hides the button; an empty string still shows it.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, closing is left to it: the dialog stays open unless the
					// listener dismisses it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
