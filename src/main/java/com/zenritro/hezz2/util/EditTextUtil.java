/*
 * Detects code points that fall in a fixed set of ranges treated as emoji. isEmoji reports whether
 * a string contains one. addTextChangedListener strips them from an EditText after every edit and,
 * if anything was removed, shows one toast. Both walk the text by code point, so a surrogate pair
 * is handled as a single character.
 */
package com.zenritro.hezz2.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 输入框工具：禁止输入表情符号
 */
public class EditTextUtil {

    /**
     * 输入的表情符号被删除并提示
     */
    public static void addTextChangedListener(EditText editText, final Context context) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean removed = false;
                // Walks backwards from the end, so deleting a code point does not shift the
                // positions still to be visited.
                for (int i = s.length(); i > 0; ) {
                    // codePointBefore joins a surrogate pair, so len is 2 for supplementary
                    // characters and 1 otherwise.
                    int cp = Character.codePointBefore(s, i);
                    int len = Character.charCount(cp);
                    if (isEmojiCodePoint(cp)) {
                        // Editing inside afterTextChanged re-enters this watcher; the second pass
                        // finds nothing left to remove and ends without another toast.
                        s.delete(i - len, i);
                        removed = true;
                    }
                    i -= len;
                }
                if (removed) {
                    ToastUtils.show(context, "不支持输入表情符号");
                }
            }
        });
    }

    public static boolean isEmoji(String text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmojiCodePoint(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    private static boolean isEmojiCodePoint(int cp) {
        return (cp >= 0x1F000 && cp <= 0x1FAFF)
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3;
    }
}
