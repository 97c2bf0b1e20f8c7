/*
 * Base for the app's alert dialogs. build configures an AlertDialog.Builder whose create() records
 * each new dialog in mDialog, blocks outside-touch cancel and registers this popup as show
 * listener. A button click reaches onClick, which dismisses the dialog and calls close. close
 * informs the optional SPPopupClosedListener by button, dismisses again if still showing, and then
 * hands which to the subclass through onClosePopup.
 */
package com.garvira.comm.view;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

public abstract class SPPopup implements DialogInterface.OnClickListener, DialogInterface.OnShowListener {

	/**
	 * Holds the most recently created dialog; null until build has run.
	 */
	protected AlertDialog mDialog = null;
	protected SPPopupClosedListener mListener = null;

	protected SPPopup(SPPopupClosedListener listener) {
		mListener = listener;
	}

	/**
	 * Wraps the text in an HTML font tag to colour it; any markup inside text is parsed along with
	 * the tag.
	 */
	public static CharSequence tintMessage(CharSequence text) {
		return Html.fromHtml("<font color='#ff7900'>" + text + "</font>");
	}

	public static CharSequence tintButtonText(CharSequence text) {
		return Html.fromHtml("<font color='#13a0d6'>" + text + "</font>");
	}

	/**
	 * Below API 21 this gives the Holo light alert theme, from 21 the Material light alert theme,
	 * which is kept in a separate API 21 method.
	 */
	public static int theme() {
		return Build.VERSION.SDK_INT < 21 ? AlertDialog.THEME_HOLO_LIGHT : themeL();
	}

	public static int themeFS() {
		return Build.VERSION.SDK_INT < 21 ?
				android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen : themeFSL();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static int themeL() {
		return android.R.style.Theme_Material_Light_Dialog_Alert;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static int themeFSL() {
		return android.R.style.Theme_Material_Light_NoActionBar_Fullscreen;
	}
	
	/**
	 * Empty or null texts leave out the matching title, message or button. The dialog is created
	 * here and stored in mDialog; every later create() or show() on the returned builder stores
	 * its new dialog in mDialog as well.
	 */
	protected AlertDialog.Builder build(Context context, CharSequence title, CharSequence msg, View view, 
			CharSequence confirm, CharSequence deny, CharSequence cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context, theme()) {
			@Override
			public AlertDialog create() {
				mDialog = super.create();
				mDialog.setCanceledOnTouchOutside(false);
				mDialog.setOnShowListener(SPPopup.this);
				return mDialog;
			}
		};
		
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		if(!TextUtils.isEmpty(msg)) {
			builder.setMessage(tintMessage(msg));
		}
		// Together with setCanceledOnTouchOutside(false) in create, neither back nor outside
		// touches close the dialog, so it ends only through a button or a list item.
		builder.setCancelable(false);
		
		if(view != null) {
			builder.setView(view);
		}
		
		if(!TextUtils.isEmpty(confirm)){
			builder.setPositiveButton(tintButtonText(confirm), this);
		}
		if(!TextUtils.isEmpty(deny)){
			builder.setNegativeButton(tintButtonText(deny), this);
		}
		if(!TextUtils.isEmpty(cancel)){
			builder.setNeutralButton(tintButtonText(cancel), this);
		}

		builder.create();
		
		return builder;
	}
	
	public AlertDialog dialog() {
		return mDialog;
	}
	
	/**
	 * Positive and negative map to their own listener calls; any other non-zero which, such as
	 * BUTTON_NEUTRAL (-3) or a list index above 0, reaches onDismissNeutral, while 0 notifies
	 * nothing.
	 */
	public void close(int which) {
		if(mListener != null) {
			if(which == AlertDialog.BUTTON_POSITIVE) {
				mListener.onDismissPositive(mDialog);
			} else if(which == AlertDialog.BUTTON_NEGATIVE) {
				mListener.onDismissNegative(mDialog);
			} else if(which != 0) {
				mListener.onDismissNeutral(mDialog);
			}
		}
		
		if(mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		
		onClosePopup(which);
	}

	protected abstract void onClosePopup(int which);

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
		close(which);
	}

	@Override
	public void onShow(DialogInterface dialog) {
		
	}
	
	/**
	 * Changes only an already built dialog; before build it does nothing and still returns this
	 * for chaining.
	 */
	public SPPopup setTitle(CharSequence title) {
		if(mDialog != null) {
			mDialog.setTitle(title);
		}
		return this;
	}
	
	public SPPopup setMessage(CharSequence message) {
		if(mDialog != null) {
			mDialog.setMessage(tintMessage(message));
		}
		return this;
	}
	
}
