package com.gallero.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.gallero.util.XuResUtil;

/**
 * One entry of XuMenu: a centred label of the given string, exactly width x height pixels.
 */
public class XuMenuItem {
	private TextView mView;

	public XuMenuItem(Context context, float scale, int textResId, int width, int height) {
		mView = new TextView(context);
		mView.setWidth(width);
		mView.setHeight(height);
		mView.setGravity(Gravity.CENTER);
		mView.setTextColor(Color.BLACK);
		mView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (scale * context.getResources().getDimension(XuResUtil.getDimID(context, "xu_menu_dialog_text_size"))));
		mView.setTypeface(Typeface.SERIF);
		mView.setText(textResId);
	}

	public View getView() {
		return mView;
	}
}
