package com.gallero.util;

import android.content.Context;

/**
 * Finds resources by name in the app's own package, so the layer needs no generated R class.
 * 0 means not found.
 */
public class XuResUtil {
	private static int getResID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutID(Context context, String name) {
		return getResID(context, name, "layout");
	}

	public static int getID(Context context, String name) {
		return getResID(context, name, "id");
	}

	public static int getDimID(Context context, String name) {
		return getResID(context, name, "dimen");
	}

	public static int getDrawableID(Context context, String name) {
		return getResID(context, name, "drawable");
	}

	public static int getAnimID(Context context, String name) {
		return getResID(context, name, "anim");
	}

	public static int getStringID(Context context, String name) {
		return getResID(context, name, "string");
	}
}
