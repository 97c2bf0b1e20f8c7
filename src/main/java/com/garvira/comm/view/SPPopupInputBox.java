/*
 * A dialog with a text field and an optional check box, laid out in code and passed to build as
 * the custom view. Both the positive and the negative button end in onClosePopup. It hands the
 * callback the entered text only for the positive button and null otherwise, together with the
 * check box state. The short inputBox form uses plain text input with no hint and no default text.
 */
package com.garvira.comm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvira.comm.utils.SPViewUtil;

public class SPPopupInputBox extends SPPopup {

	private LinearLayout mRootView = null;
    private EditText mEditText = null;
    private CheckBox mCheckBox = null;
    private SPInputBoxCallback mCallback;

    public interface SPInputBoxCallback {
        public void OnInputBoxText(String text, boolean check);
    }
    
    public static SPPopupInputBox inputBox(Context context, CharSequence title, CharSequence checkBoxText,
                                           SPInputBoxCallback callback) {
        return inputBox(context, title, InputType.TYPE_CLASS_TEXT, checkBoxText, null, null, callback);
    }

    public static SPPopupInputBox inputBox(Context context, CharSequence title, int inputType, CharSequence checkBoxText,
                                           CharSequence hint, CharSequence defaultText, SPInputBoxCallback callback) {
        SPPopupInputBox popup = new SPPopupInputBox(callback);

        popup.mRootView = new LinearLayout(context);
        // Padding and widths are given in dp and converted to pixels; the field and the check box
        // are each 240 dp wide.
        int padding = (int) SPViewUtil.dp2px(context, 16);
        popup.mRootView.setPadding(padding, padding, padding, padding);
        popup.mRootView.setOrientation(LinearLayout.VERTICAL);
        popup.mRootView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        popup.mEditText = new EditText(context);
        popup.mEditText.setInputType(inputType);
        // Without a hint the title doubles as the hint, and a null default text starts the field
        // empty.
        popup.mEditText.setHint(hint != null ? hint : title);
        popup.mEditText.setText(defaultText != null ? defaultText : "");
        popup.mRootView.addView(popup.mEditText, new LinearLayout.LayoutParams(
                (int) SPViewUtil.dp2px(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT));

        // The check box is always created so onClosePopup can read it, but it joins the layout
        // only when checkBoxText is non-empty; otherwise it stays unchecked and the callback gets
        // false.
        popup.mCheckBox = new CheckBox(context);
        if (!TextUtils.isEmpty(checkBoxText)) {
            popup.mCheckBox.setText(checkBoxText);
            popup.mRootView.addView(popup.mCheckBox, new LinearLayout.LayoutParams(
                    (int) SPViewUtil.dp2px(context, 240), LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        popup.build(context, title, null, popup.mRootView, "确定", "取消", null).show();
        return popup;
    }

    protected SPPopupInputBox(SPInputBoxCallback callback) {
        super(null);
        mCallback = callback;
    }

    @Override
    protected void onClosePopup(int which) {
        String input = null;
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Any other which, such as the negative button, leaves input null, which tells the
            // callback the box was not confirmed.
            input = mEditText.getText().toString();
        }

        if (mCallback != null) {
            mCallback.OnInputBoxText(input, mCheckBox.isChecked());
        }
    }

}
