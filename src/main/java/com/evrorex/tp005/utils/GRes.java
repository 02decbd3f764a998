package com.evrorex.tp005.utils;

import android.content.Context;

/**
 * 按名字查找资源 id
 */
public class GRes {
	private Context context;

	public GRes(Context context) {
		this.context = context;
	}

	private int getId(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public int getLayoutId(String name) {
		return getId(name, "layout");
	}

	public int getViewId(String name) {
		return getId(name, "id");
	}

	public int getDrawableId(String name) {
		return getId(name, "drawable");
	}
}
