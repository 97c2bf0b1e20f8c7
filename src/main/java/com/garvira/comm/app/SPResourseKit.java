/*
 * Resolves resources by name at run time. getResId asks the app's Resources for an identifier in
 * the app's own package, and every other helper builds on it for ids, drawables and layouts. A
 * result of 0 marks a missing resource, and the view and layout helpers turn that 0 into null
 * instead of passing it on.
 */
package com.garvira.comm.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

/**
 * Looks the SDK's resources up by name in the app's own package, so the SDK needs no R class.
 */
public class SPResourseKit {

    /**
     * Returns 0 when the app has no resource of that type and name.
     */
    public static int getResId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResId(context, "id", name);
    }

    /**
     * Null when the id is unknown or no such view is under root.
     */
    public static View findViewByName(View root, String name) {
        int id = getId(root.getContext(), name);
        return id == 0 ? null : root.findViewById(id);
    }

    /**
     * Like findViewByName, but also searches the window the root is attached to.
     */
    public static View findViewByNameEx(View root, String name) {
        View view = findViewByName(root, name);
        // getRootView returns the view itself when nothing sits above it, so the second search
        // only runs when there is a larger tree to look in.
        if (view == null && root.getRootView() != root) {
            view = findViewByName(root.getRootView(), name);
        }
        return view;
    }

    public static Bitmap getBitmap(Context context, String name) {
        return BitmapFactory.decodeResource(context.getResources(), getResId(context, "drawable", name));
    }

    /**
     * Null when the layout does not exist, so callers can fall back to a view built in code.
     */
    public static View inflateByName(Context context, String name) {
        int layout = getResId(context, "layout", name);
        return layout == 0 ? null : View.inflate(context, layout, null);
    }
}
