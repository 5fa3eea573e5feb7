/*
 * A modal confirm dialog with a message, a confirm button and an optional cancel button. Each
 * button closes the dialog and then notifies the listener given at construction. The constructor
 * only stores the texts; views are looked up by name and filled in onCreate, which runs on first
 * show, so steTitleText must be called before then. Back, menu and search keys are swallowed and
 * outside touches are ignored, so a button press is the only way out.
 */
package brasaria.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Tip extends Dialog {
	private Activity mActivity = null;
	private boolean mHideCancel;
	private Button confirm;
	private Button cancel;
	private String mConfirmText;
	private String mCancelText;
	private String mTipText;
	private String mTipTitle = null;
	private OnTipClickListener mOnTipClickListener;

	public Brasaria_Tip(Activity activity, boolean hideCancel, String confirmText, String cancelText, String tipText, final OnTipClickListener mOnTipClickListener) {
		super(activity, Brasaria_GetResId.GetId(activity, "brasaria_dialog_style_notitle", "style"));
		this.mActivity = activity;
		this.mHideCancel = hideCancel;
		this.mConfirmText = confirmText;
		this.mCancelText = cancelText;
		this.mTipText = tipText;
		this.mOnTipClickListener = mOnTipClickListener;
		this.setCanceledOnTouchOutside(false);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(Brasaria_GetResId.GetId(mActivity, "brasaria_tip", "layout"));
		
		TextView title = (TextView) this.findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_account_ui_tip", "id"));
		// Without a title, the layout's own title text stays.
		if (!Brasaria_Statics.IsNull(mTipTitle)) {
			title.setText(mTipTitle);
		}

		confirm = (Button) findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_tip_confirm_btn", "id"));
		// A null label keeps the layout's default text; the same holds for the cancel button
		// below.
		if (mConfirmText != null) {
			confirm.setText(mConfirmText);
		}
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is already closing when the listener runs; a null listener makes the
				// click throw NullPointerException.
				dismiss();
				mOnTipClickListener.onClickConfirm();
			}
		});

		cancel = (Button) findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_tip_cancel_btn", "id"));
		if (mCancelText != null) {
			cancel.setText(mCancelText);
		}
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				mOnTipClickListener.onClickCancel();
			}
		});

		// GONE removes the button from both view and layout; its listener stays attached but can
		// no longer be clicked.
		if (mHideCancel) {
			cancel.setVisibility(View.GONE);
		}

		TextView tip = (TextView) this.findViewById(Brasaria_GetResId.GetId(mActivity, "brasaria_tip_msg", "id"));
		tip.setText(mTipText);

	}
	
	public void steTitleText(String title) {
		this.mTipTitle = title;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Logs.i("info", "dispatchKeyEvent, KEYCODE == " + event.getKeyCode());
		// Returning true consumes the key, so Dialog's default cancel-on-back never runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
			return true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
			return true;
		return super.dispatchKeyEvent(event);
	}

	public interface OnTipClickListener {
		public void onClickConfirm();

		public void onClickCancel();
	}
	
	public void setTitleIconVisibility(boolean visiableOrNot) {
	}

}
