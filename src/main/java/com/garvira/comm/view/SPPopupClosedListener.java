/*
 * Every callback does nothing here, so an instance that is not subclassed ignores all closes; each
 * callback receives the dialog that closed.
 */
package com.garvira.comm.view;

import android.content.DialogInterface;

/**
 * Told which button closed an SPPopup; override only the outcomes of interest.
 */
public class SPPopupClosedListener {
	public void onDismissPositive(DialogInterface dialog) {
	}

	public void onDismissNegative(DialogInterface dialog) {
	}

	public void onDismissNeutral(DialogInterface dialog) {
	}
}
