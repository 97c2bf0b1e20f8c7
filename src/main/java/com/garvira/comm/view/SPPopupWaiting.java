/*
 * Builds a modal waiting popup whose three dots cycle through three looks to show progress. create
 * assembles the content in one of two ways: from a named layout resource, or, when inflation
 * fails, from views built in code. It also attaches a main-looper Handler that uses the popup
 * itself as its callback. Showing the dialog starts a tick every 200 ms that rotates the dot
 * levels while the dialog is visible. Closing the popup removes every pending tick, which is the
 * only thing that ends the loop.
 */
package com.garvira.comm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvira.comm.app.SPResourseKit;
import com.garvira.comm.utils.SPDrawableUtil;
import com.garvira.comm.utils.SPViewUtil;

/**
 * Modal popup showing a waiting message with an animated three-dot indicator.
 */
public class SPPopupWaiting extends SPPopup implements Handler.Callback {
	/**
	 * Message code for the animation tick; only handleMessage acts on it.
	 */
	private static final int WHAT_UPDATE_IMGLEVEL = 1234;

	protected Handler mHandler = null;
	private ImageView[] mDotImages = null;
	/**
	 * Current animation phase, kept in 0..2 by the modulo in handleMessage.
	 */
	private int mLevel = 0;

	private SPPopupWaiting(SPPopupClosedListener listener) {
		super(listener);
	}

	/**
	 * Create and show the waiting popup
	 * @param context is Activity context
	 * @param title is the popup title
	 * @param listener is SPPopup closed listener 
	 * @param message show in popup
	 */
	public static SPPopupWaiting popup(Context context, CharSequence title, SPPopupClosedListener listener, CharSequence message) {
		final SPPopupWaiting popup = SPPopupWaiting.create(context, title, listener, message, "", "");
		// A failure to show is swallowed, so callers get the popup back even when it never
		// appeared.
		try { popup.dialog().show();
		} catch (Exception e) {}
		return popup;
	}

	/**
	 * Create the waiting popup without showing it
	 * @param context is Activity context
	 * @param title is the popup title
	 * @param listener is SPPopup closed listener
	 * @param message show in popup
	 * @param okText is string for ok-button
	 * @param cancelText is string for cancel-button
	 */
	public static SPPopupWaiting create(Context context, CharSequence title, SPPopupClosedListener listener, CharSequence message, CharSequence okText, CharSequence cancelText) {
		SPPopupWaiting popup = new SPPopupWaiting(listener);
		View customView = null;
		try {
			// An exception from inflation leaves customView null, so the code-built layout below
			// is used instead.
			customView = SPResourseKit.inflateByName(context, "sportal_waiting_indicator"); 
			popup.mDotImages = new ImageView[] {
				(ImageView)SPResourseKit.findViewByName(customView, "sportal_waiting_image_icon0"),
				(ImageView)SPResourseKit.findViewByName(customView, "sportal_waiting_image_icon1"),
				(ImageView)SPResourseKit.findViewByName(customView, "sportal_waiting_image_icon2")};
		} catch (Exception e) {}
		if (customView == null) customView = popup.createBaseView(context); 

		// onShow only starts the animation when mHandler is set, so it must exist before the
		// dialog is shown. Binding it to the main looper keeps the ImageView updates on the UI
		// thread.
		popup.mHandler = new Handler(Looper.getMainLooper(), popup);
		popup.build(context, title, null, customView, message, okText, cancelText);
		return popup;
	}

	private View createBaseView(Context context) {
		LinearLayout rootV = new LinearLayout(context);
		// 72 dp tall with 24 dp padding above and below, which leaves 24 dp for the 16 dp dots.
		rootV.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)SPViewUtil.dp2px(context, 72)));
		rootV.setGravity(Gravity.CENTER);
		rootV.setOrientation(LinearLayout.HORIZONTAL);
		int nSize = (int)SPViewUtil.dp2px(context, 24);
		rootV.setPadding(0, nSize, 0, nSize);
		
		nSize = (int)SPViewUtil.dp2px(context, 16);
		mDotImages = new ImageView[3];
		// Each dot switches by image level among opaque grey, half-transparent blue and opaque
		// blue; levelList is called once per dot with levels 0, 1 and 2.
		Drawable[] dotDrawables = new Drawable[] {SPDrawableUtil.ovalSolid(0xFFCCCCCC, nSize),
			SPDrawableUtil.ovalSolid(0x8036C0F3, nSize),
			SPDrawableUtil.ovalSolid(0xFF36C0F3, nSize)};

		for (int i=0; i<mDotImages.length; i++) {
			mDotImages[i] = new ImageView(context);
			LinearLayout.LayoutParams imgLP = new LinearLayout.LayoutParams(nSize, nSize);
			// A 16 dp margin on both sides of every dot places neighbouring dots 32 dp apart.
			imgLP.setMargins(nSize, 0, nSize, 0);
			mDotImages[i].setImageDrawable(SPDrawableUtil.levelList(dotDrawables, new int[]{0, 1, 2}, new int[]{0, 1, 2}));
			rootV.addView(mDotImages[i], imgLP);
		}
		return rootV;
	}

	@Override
	public void onShow(DialogInterface dlg) {
		super.onShow(dlg);
		if (mHandler != null) {
			// Clearing first keeps a repeated show from running two tick chains at once.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_IMGLEVEL, 50);
		}
	}

    /* (non-Javadoc)
     * @see android.os.Handler.Callback#handleMessage(android.os.Message)
     */
    @Override
    public boolean handleMessage(Message msg) {
    	switch (msg.what) {
    	case WHAT_UPDATE_IMGLEVEL:
    		// Ticks keep rescheduling while the dialog is hidden, but the phase only advances
    		// while it is showing.
    		if (mDialog != null && mDialog.isShowing()) {
	    		mLevel = ((mLevel + 1) % 3);
	    		updateImageLevel();
    		}
    		mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_IMGLEVEL, 200);
    		break;

    	default:
    		break;
    	}

        // Returning false lets the Handler also run its own handleMessage, which the plain Handler
        // leaves empty.
        return false;
    }

	/**
	 * Each dot is one phase ahead of the previous one: with mLevel 1 the dots get levels 1, 2, 0,
	 * and the next tick gives 2, 0, 1, so the look moves along the row. This needs mDotImages to
	 * hold three views.
	 */
	private void updateImageLevel() {
		mDotImages[0].setImageLevel(mLevel);
		mDotImages[1].setImageLevel((mLevel + 1) % 3);
		mDotImages[2].setImageLevel((mLevel + 2) % 3);
	}

    /* (non-Javadoc)
     * @see com.garvira.comm.view.SPPopup#onClosePopup(int)
     */
    @Override
    protected void onClosePopup(int id) {
    	if (mHandler != null) { 
    		// Removing all messages ends the self-rescheduling in handleMessage; without it the
    		// 200 ms ticks would go on after the popup closes.
    		mHandler.removeCallbacksAndMessages(null);
    	}
    }

}
