/*
 * A plain message dialog with up to three buttons; the result reaches only the optional
 * SPPopupClosedListener, since onClosePopup does nothing. The short popup forms show a single
 * positive button with a fixed label.
 */
package com.garvira.comm.view;

import android.content.Context;

public class SPPopupMsgBox extends SPPopup {

	public static SPPopupMsgBox popup(Context context, CharSequence title,
			CharSequence msg) {
		return msgbox(context, title, msg, null, "确定", null, null);
	}

	public static SPPopupMsgBox popup(Context context, CharSequence title,
			CharSequence msg, SPPopupClosedListener listener, CharSequence confirm) {
		return msgbox(context, title, msg, listener, confirm,
				null, null);
	}

	/**
	 * A null or empty button text leaves that button out of the dialog.
	 */
	public static SPPopupMsgBox msgbox(Context context, CharSequence title,
			CharSequence msg, SPPopupClosedListener listener, CharSequence confirm,
			CharSequence deny, CharSequence cancel) {
		SPPopupMsgBox popup = new SPPopupMsgBox(listener);
		popup.build(context, title, msg, null, confirm, deny, cancel).show();
		return popup;
	}

	private SPPopupMsgBox(SPPopupClosedListener listener) {
		super(listener);
	}

	@Override
	protected void onClosePopup(int which) {

	}

}
