/*
 * Presents a title, a message and confirm and cancel buttons, reports the choice to a
 * ConfirmListener and then dismisses. Constructors and setters store the texts in fields, and
 * onCreate copies them into the views once, so they must be set before the dialog is first shown.
 * Every constructor except the single-argument one fills in the default title from resources; the
 * constructor taking only a theme and a listener also uses the default button labels.
 */
package com.welretor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.welretor.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private ConfirmListener listener;
	private String title;
	private String message;
	private String confirmText;
	private String cancelText;
	/**
	 * When this is non-null in onCreate, it is shown in place of message.
	 */
	private SpannableString spannedMessage;

	public ConfirmDialog(Context context) {
		super(context);
	}

	public ConfirmDialog(Context context, int theme, ConfirmListener listener) {
		super(context, theme);
		this.listener = listener;

		this.title = context.getString(R.string.dialog_tip_title);
		this.confirmText = context.getString(R.string.confirm);
		this.cancelText = context.getString(R.string.cancel);
	}

	/**
	 * Button labels are used exactly as given; the title comes from resources.
	 */
	public ConfirmDialog(Context context, int theme, ConfirmListener listener, String confirmText, String cancelText) {
		super(context, theme);
		this.listener = listener;

		this.confirmText = confirmText;
		this.cancelText = cancelText;
		this.title = context.getString(R.string.dialog_tip_title);
	}

	/**
	 * Both label arguments are string resource IDs, resolved right away.
	 */
	public ConfirmDialog(Context context, int theme, ConfirmListener listener, int confirmText, int cancelText) {
		super(context, theme);
		this.listener = listener;
		this.confirmText = context.getString(confirmText);
		this.cancelText = context.getString(cancelText);

		this.title = context.getString(R.string.dialog_tip_title);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_confim);

		TextView titleView = this.findViewById(R.id.tv_dialog_title);
		TextView messageView = this.findViewById(R.id.tv_dialog_content);
		TextView doneView = this.findViewById(R.id.tv_done);
		TextView cancelView = this.findViewById(R.id.tv_cancel);

		doneView.setOnClickListener(this);
		cancelView.setOnClickListener(this);

		titleView.setText(this.title);
		if(this.spannedMessage != null){
			messageView.setText(this.spannedMessage);
		}else {
			messageView.setText(this.message);
		}

		doneView.setText(this.confirmText);
		cancelView.setText(this.cancelText);
	}

	@Override
	public void onClick(View view) {
		// The listener is called before dismiss, so it runs while the dialog is still showing;
		// clicks on other IDs are ignored.
		switch (view.getId()) {
			case R.id.tv_done:
				// Confirm always passes null as the data.
				listener.onConfirm(null);
				this.dismiss();
				break;

			case R.id.tv_cancel:
				listener.onCancel();
				this.dismiss();

				break;
		}
	}


	public String getTitle() {
		return title;
	}

	/**
	 * Only stores the value for onCreate; this String overload does not update a title view that
	 * has already been built.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Read once in onCreate, and shown only when spannedMessage is null.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Receives the button result; this dialog passes null to onConfirm.
	 */
	public interface ConfirmListener {

		void onCancel();

		void onConfirm(Object data);
	}
}
