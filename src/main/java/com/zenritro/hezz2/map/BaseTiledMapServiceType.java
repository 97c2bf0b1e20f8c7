/*
 * Builds tile request strings by formatting a URL template with level, column and row, and returns
 * null when no template is set.
 */
package com.zenritro.hezz2.map;

import android.text.TextUtils;

/**
 * 简单地图API
 */
public abstract class BaseTiledMapServiceType {
	private String url;
	BaseTiledMapServiceType(String url)
	{
		this.url=url;
	}
	abstract String getName();
	String generate(int level,int col,int row) {
		if(TextUtils.isEmpty(url))return null;
		return String.format(url, level,col,row);
	}
}
