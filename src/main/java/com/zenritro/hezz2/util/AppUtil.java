/*
 * Static helpers: a role test against the ';'-joined roles string, and a tag-based show or hide
 * for child views.
 */
package com.zenritro.hezz2.util;

import android.view.View;
import android.view.ViewGroup;

import com.zenritro.hezz2.base.AppRole;

/**
 * 角色判断与界面控制
 */
public class AppUtil {

    /**
     * roles 为以分号连接的角色编码（如 "HZ;GZRY;"），逐项比较
     */
    public static boolean judgeRole(String roles, AppRole role) {
        if (roles == null || role == null) {
            return false;
        }
        // Any ';' in the role name is stripped, so a name given as "HZ;" still matches the item
        // "HZ".
        String code = role.getName().replace(";", "");
        // split drops trailing empty strings, so "HZ;GZRY;" yields HZ and GZRY. Matching is exact
        // per item, so "ZHZ" does not count as HZ.
        for (String item : roles.split(";")) {
            if (item.trim().equals(code)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 按 tag 找到子控件并显示或隐藏
     */
    public static void showViewByTag(ViewGroup parent, Object tag, boolean show) {
        // findViewWithTag checks the parent itself and then its descendants, and returns the first
        // match.
        View view = parent.findViewWithTag(tag);
        if (view != null) {
            // GONE removes the view from layout as well as hiding it, so neighbouring views close
            // the gap.
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
}
