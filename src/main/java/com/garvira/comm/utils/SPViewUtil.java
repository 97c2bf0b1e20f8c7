/*
 * Small view helpers that read the context's display metrics and configuration, plus two EditText
 * settings for the keyboard and for editing.
 */
package com.garvira.comm.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SPViewUtil
{
	public static float dp2px(Context context, float dp)
	{
		// density is the scale against a 160 dpi baseline, so 24 dp is 72 px at density 3.0.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static boolean isLandscape(Context context)
	{
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static Point screenSize(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Width and height follow the current orientation and swap when the screen rotates.
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	/**
	 * Keeps the soft keyboard from popping up for this field when the page opens; it still shows
	 * once the user taps the field.
	 */
	public static void disableAutoKB(Context context, EditText edit)
	{
		edit.clearFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	public static void setTextReadonly(EditText edit, boolean readonly)
	{
		// Turning off both focus modes stops typing, and hiding the cursor and disabling
		// long-click remove selection; passing false restores all four.
		edit.setFocusable(!readonly);
		edit.setFocusableInTouchMode(!readonly);
		edit.setCursorVisible(!readonly);
		edit.setLongClickable(!readonly);
	}
}
