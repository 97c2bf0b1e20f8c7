/*
 * Renders a list of check items as a vertical form and writes the user's edits back into the same
 * Checkitem objects. setCheckitems stores the list and builds the views: any item with id "0"
 * becomes a label and a multi-line text box, and every other item becomes a label and a FlowLayout
 * of checkboxes built from its remark and its children. Each checkbox carries its item id as a
 * tag, which onCheckedChanged resolves through checkitemMap to update the model. Typed text
 * reaches the remarks only when brush() runs.
 */
package com.zenritro.hezz2.view;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenritro.hezz2.R;
import com.zenritro.hezz2.entity.Checkitem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

public class PatrolCheckitemView extends LinearLayout implements PatrolViewInterface,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "checkitemview_tag";

    private ArrayList<Checkitem> checkitems = null;

    /**
     * Maps each drawn item id to its Checkitem and is filled while drawing. A later item with the
     * same id replaces the earlier entry, so every checkbox tagged with that id then updates the
     * later object.
     */
    private HashMap<String, Checkitem> checkitemMap = new HashMap<String, Checkitem>(32);

    /**
     * Holds the text box for each id "0" item so brush() can copy its text into that item's
     * remark.
     */
    private HashMap<String, EditText> editTextMap = new HashMap<String, EditText>(4);

    /**
     * Read as each checkbox or text box is created, so changing it after drawing does not affect
     * controls that already exist.
     */
    private boolean editable = true;

    public PatrolCheckitemView(Context context) {
        super(context);
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Keeps the first box of a group exclusive with the others and never lets a group end fully
     * unchecked. A setChecked call made here comes back through this listener when the state
     * changes, so each box cleared here also gets its model set to 0. Example: group [R, A, B]
     * with A checked. The user checks B, which clears R while A stays checked. Unchecking A and
     * then B leaves all three clear, so R is checked again and its item is set to 1.
     */
    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        String checkitemId = (String) checkbox.getTag();
        // Assumes every checkbox tag was put into checkitemMap while drawing; an id that was never
        // registered makes get return null here.
        checkitemMap.get(checkitemId).setChecked(isChecked ? 1 : 0);
        if (isChecked) {
            // 去除另一个选项的选中状态
            FlowLayout checkitemGroup = (FlowLayout) checkbox.getParent();
            int childCount = checkitemGroup.getChildCount();
            // Index 0 is the remark box when the item has a remark, otherwise it is the first
            // child box.
            if (checkitemGroup.indexOfChild(checkbox) == 0) {
                for (int i = 1; i < childCount; i++) {
                    ((CheckBox) checkitemGroup.getChildAt(i)).setChecked(false);
                }
            } else {
                ((CheckBox) checkitemGroup.getChildAt(0)).setChecked(false);
            }
        }
        if (!isChecked) {
            FlowLayout checkitemGroup = (FlowLayout) checkbox.getParent();
            int childCount = checkitemGroup.getChildCount();
            int uncheckedCount = 0;
            for (int i = 0; i < childCount; i++) {
                CheckBox cbx = (CheckBox) checkitemGroup.getChildAt(i);
                if (!cbx.isChecked()) {
                    uncheckedCount++;
                }
            }
            // R is re-checked only when every box in the group is clear, and its model is also set
            // to 1 directly.
            if (uncheckedCount == childCount) {
                ((CheckBox) checkitemGroup.getChildAt(0)).setChecked(true);
                checkitemMap.get(checkitemGroup.getChildAt(0).getTag()).setChecked(1);
            }
        }
    }

    private String tempString;

    /**
     * Returns true as soon as one char falls outside the ranges isEmojiCharacter accepts, and an
     * empty string returns false. Surrogate halves (0xD800 to 0xDFFF) lie outside those ranges, so
     * any character above U+FFFF, which Java stores as a surrogate pair, makes this true. Control
     * chars other than NUL, tab, LF and CR do the same.
     */
    public static boolean containsEmoji(String source) {
        for (int i = 0, len = source.length(); i < len; i++) {
            char c = source.charAt(i);
            if (!isEmojiCharacter(c)) {
                return true;
            }
        }
        return false;
    }

    // Returns true for ordinary characters; anything else is treated as emoji
    private static boolean isEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA)
                || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD))
                || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }

    /**
     * Adds the views after any children already present. A null or empty list shows only the
     * centred no-result layout and registers nothing in the maps.
     */
    private void drawCheckitem() {
        if (checkitems == null || checkitems.size() == 0) {
            LayoutInflater temp=LayoutInflater.from(getContext());
            View ll= temp.inflate(R.layout.layout_no_result,null,false);
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            addView(ll, layoutParams);
            return;
        }
        for (Checkitem checkitem : checkitems) {
            checkitemMap.put(checkitem.getId(), checkitem);
            // Id "0" is the item shown as free text: its remark seeds the box, and brush() later
            // writes the edited text back.
            if ("0".equals(checkitem.getId())) {
                LinearLayout damageDesc = new LinearLayout(getContext());
                damageDesc.setLayoutParams(new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                damageDesc.setOrientation(LinearLayout.VERTICAL);
                TextView textView = createCheckitemLabel();
                textView.setText(checkitem.getName());
                damageDesc.addView(textView);
                final EditText et = createEditText();
                editTextMap.put(checkitem.getId(), et);
                et.setText(checkitem.getRemark());
                // Deleting the rejected text fires onTextChanged again with count 0. The substring
                // is then empty and containsEmoji returns false, so the check does not repeat.
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Takes only the newly inserted text. If any of it is rejected, just that
                        // inserted part is removed. Example: "ab" + emoji inserted at 2 gives "ab".
                        tempString = et.getText().toString()
                                .substring(start, start + count);
                        // 验证输入的内容是否是emoji表情
                        if (containsEmoji(tempString)) {
                            //当含有emoji表情时，删除输入的emoji表情
                            et.getText().delete(start, start + count);
                            Editable text = et.getText();
                            // The cursor is placed where the removed text began.
                            Selection.setSelection(text, start);

                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        int selectionEnd = et.getSelectionEnd();
                        tempString = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });

                damageDesc.addView(et);

                addView(damageDesc);
                continue;
            }

            TextView textView = createCheckitemLabel();
            textView.setText(checkitem.getName());
            addView(textView);
            FlowLayout checkitemGroup = createFlowLayout();
            // The remark, when present, becomes the first box in the group. Without it the group
            // holds only the children, so a child sits at index 0 and takes the exclusive role in
            // onCheckedChanged.
            if (!TextUtils.isEmpty(checkitem.getRemark())) {
                CheckBox checkbox = createCheckBox();
                checkbox.setTag(checkitem.getId());
                checkbox.setText(checkitem.getRemark());
                checkbox.setTextSize(20);
                checkbox.setChecked(checkitem.getChecked() != 0);
                checkbox.setOnCheckedChangeListener(this);
                checkitemGroup.addView(checkbox);
            }
            drawSubCheckitems(checkitemGroup, checkitem, false);
            addView(checkitemGroup);
        }
    }

    /**
     * Adds one box per direct child, labelled with its name and checked when its checked value is
     * non-zero. Deeper levels are not visited.
     */
    private void drawSubCheckitems(FlowLayout checkitemGroup, Checkitem parentCheckitem,
            boolean showLabel) {
        ArrayList<Checkitem> checkitems = parentCheckitem.getChildren();
        if (checkitems == null || checkitems.size() == 0) {
            return;
        }
        for (int i = 0; i < checkitems.size(); i++) {
            Checkitem checkitem = checkitems.get(i);
            checkitemMap.put(checkitem.getId(), checkitem);
            CheckBox checkbox = createCheckBox();
            checkbox.setTag(checkitem.getId());
            checkbox.setText(checkitem.getName());
            checkbox.setTextSize(20);
            checkbox.setChecked(checkitem.getChecked() != 0);
            checkbox.setOnCheckedChangeListener(this);
            checkitemGroup.addView(checkbox);
        }
    }

    private CheckBox createCheckBox() {
        CheckBox checkbox = new CheckBox(getContext());
        checkbox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        checkbox.setEnabled(editable);

        checkbox.setTextAppearance(getContext(), R.style.checkitem_cbx);
        checkbox.setButtonDrawable(R.drawable.checkbox);
        return checkbox;
    }

    private EditText createEditText() {
        EditText editText = new EditText(getContext());
        editText.setEnabled(editable);
        editText.setTextAppearance(getContext(), R.style.patrol_edt);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setBackgroundResource(R.drawable.content_box_bg);
        editText.setGravity(Gravity.TOP | Gravity.LEFT);
        editText.setMinLines(2);
        return editText;
    }

    private TextView createCheckitemLabel() {
        TextView label = new TextView(getContext());
        label.setBackgroundResource(R.color.label_color);
        label.setTextAppearance(getContext(), R.style.checkitem_label);
        return label;
    }

    private FlowLayout createFlowLayout() {
        FlowLayout checkitemGroup = new FlowLayout(getContext());
        checkitemGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        checkitemGroup.setOrientation(LinearLayout.VERTICAL);
        checkitemGroup.setDebugDraw(true);
        return checkitemGroup;
    }

    /**
     * Drawing happens here, so setEditable has to be called first for the flag to reach the new
     * controls.
     */
    public void setCheckitems(ArrayList<Checkitem> checkitems) {
        this.checkitems = checkitems;
        drawCheckitem();
    }

    /**
     * Copies each text box's current text into its item's remark. Call it before reading the
     * items, or typed text is missing from them. It does nothing when no id "0" item was drawn.
     */
    public void brush() {
        if (editTextMap.size() > 0) {
            for (Map.Entry<String, EditText> entry : editTextMap.entrySet()) {
                checkitemMap.get(entry.getKey()).setRemark(String.valueOf(entry.getValue().getText()));
            }
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

}
