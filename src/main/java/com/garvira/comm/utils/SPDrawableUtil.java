/*
 * Builds drawables in code instead of from resources: a filled circle of one color and pixel size,
 * and a level list that maps level ranges to drawables.
 */
package com.garvira.comm.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;

public class SPDrawableUtil
{
	public static Drawable ovalSolid(int color, int size)
	{
		GradientDrawable oval = new GradientDrawable();
		oval.setShape(GradientDrawable.OVAL);
		oval.setColor(color);
		oval.setSize(size, size);
		return oval;
	}

	/**
	 * drawables[i] shows for levels minLevels[i] to maxLevels[i].
	 */
	public static Drawable levelList(Drawable[] drawables, int[] minLevels, int[] maxLevels)
	{
		LevelListDrawable list = new LevelListDrawable();
		// The loop runs over drawables, so minLevels and maxLevels must be at least as long.
		for (int i = 0; i < drawables.length; i++)
		{
			list.addLevel(minLevels[i], maxLevels[i], drawables[i]);
		}
		return list;
	}
}
