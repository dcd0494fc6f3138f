/*
 * Builds the on-screen pairing prompt from four white serif TextViews added to a caller-supplied
 * RelativeLayout, sized and placed by dimension resources scaled by a factor. The title shows the
 * device text passed in and sits centred at the bottom. A general prompt is centred near the top,
 * and the left- and right-thumb prompts start hidden. leftThumb, rightThumb and clear then switch
 * which thumb prompt is visible, keeping at most one shown, while the title and general prompt
 * stay as added. All views are created and added in the constructor.
 */
package com.gallero.gamepad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallero.util.XuResUtil;

public class XuPairPrompt {

    private final String TAG = "XuPairPrompt";

    private TextView mTxvTitle;
    private TextView mTxvPrompt;

    private Context mContext;
    private RelativeLayout mRelativeLayout;

    private TextView mTxvLthumbPrompt;
    private TextView mTxvRthumbPrompt;

    /**
     * Multiplier that getSize applies to every resource dimension; for example, 1.5 turns a 20 px
     * dimension into 30 px.
     */
    private float mScale;

    public XuPairPrompt(Context context, RelativeLayout rl, float xscale, String dev) {
        mContext = context;
        mRelativeLayout = rl;

        mScale = xscale;
        init(dev);
    }

    private void init(String dev) {
        RelativeLayout.LayoutParams lp = null;

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // With ALIGN_PARENT_BOTTOM, this margin is the gap above the parent's bottom edge.
        lp.bottomMargin = getSize(XuResUtil.getDimID(mContext, "xu_pair_prompt_title_y"));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTxvTitle = new TextView(mContext);
        // None of the prompt views takes focus, so they stay out of focus navigation.
        mTxvTitle.setFocusable(false);
        mTxvTitle.setFocusableInTouchMode(false);
        mTxvTitle.setGravity(Gravity.CENTER);
        mTxvTitle.setTextColor(Color.WHITE);
        // Pixel units are used because getSize already returns scaled pixels; a scaled unit such
        // as sp would scale the size a second time.
        mTxvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_text_size")));
        mTxvTitle.setTypeface(Typeface.SERIF);
        mTxvTitle.setText(dev);
        mRelativeLayout.addView(mTxvTitle, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Without a vertical alignment rule, the top margin alone sets how far below the parent's
        // top edge the prompt sits.
        lp.topMargin = getSize(XuResUtil.getDimID(mContext, "xu_pair_prompt_y"));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mTxvPrompt = new TextView(mContext);
        mTxvPrompt.setFocusable(false);
        mTxvPrompt.setFocusableInTouchMode(false);
        mTxvPrompt.setGravity(Gravity.CENTER);
        mTxvPrompt.setTextColor(Color.WHITE);
        mTxvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_text_size")));
        mTxvPrompt.setTypeface(Typeface.SERIF);
        mTxvPrompt.setText(XuResUtil.getStringID(mContext, "xu_pair_prompt"));
        mRelativeLayout.addView(mTxvPrompt, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // With no alignment rules, these two margins place the view from the parent's top-left
        // corner.
        lp.leftMargin = getSize(XuResUtil.getDimID(mContext, "xu_pair_lthumb_prompt_x"));
        lp.topMargin = getSize(XuResUtil.getDimID(mContext, "xu_pair_lthumb_prompt_y"));
        mTxvLthumbPrompt = new TextView(mContext);
        mTxvLthumbPrompt.setFocusable(false);
        mTxvLthumbPrompt.setFocusableInTouchMode(false);
        // Hidden until leftThumb is called.
        mTxvLthumbPrompt.setVisibility(View.INVISIBLE);
        mTxvLthumbPrompt.setGravity(Gravity.CENTER);
        mTxvLthumbPrompt.setTextColor(Color.WHITE);
        mTxvLthumbPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_text_size")));
        mTxvLthumbPrompt.setTypeface(Typeface.SERIF);
        mTxvLthumbPrompt.setText(XuResUtil.getStringID(mContext, "xu_pair_lthumb_prompt"));
        mRelativeLayout.addView(mTxvLthumbPrompt, lp);

        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // With ALIGN_PARENT_RIGHT, this margin is the distance from the right edge, mirroring the
        // left-thumb prompt's left margin.
        lp.rightMargin = getSize(XuResUtil.getDimID(mContext, "xu_pair_rthumb_prompt_x"));
        lp.topMargin = getSize(XuResUtil.getDimID(mContext, "xu_pair_rthumb_prompt_y"));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mTxvRthumbPrompt = new TextView(mContext);
        mTxvRthumbPrompt.setFocusable(false);
        mTxvRthumbPrompt.setFocusableInTouchMode(false);
        mTxvRthumbPrompt.setVisibility(View.INVISIBLE);
        mTxvRthumbPrompt.setGravity(Gravity.CENTER);
        mTxvRthumbPrompt.setTextColor(Color.WHITE);
        mTxvRthumbPrompt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getSize(XuResUtil.getDimID(mContext, "xu_menu_dialog_text_size")));
        mTxvRthumbPrompt.setTypeface(Typeface.SERIF);
        mTxvRthumbPrompt.setText(XuResUtil.getStringID(mContext, "xu_pair_rthumb_prompt"));
        mRelativeLayout.addView(mTxvRthumbPrompt, lp);

    }

    /**
     * getDimension returns pixels for the current display density, and the product is truncated
     * toward zero; for example, 0.75 × 25 = 18.75 becomes 18.
     */
    private int getSize(int id) {
        return (int) (mScale * mContext.getResources().getDimension(id));
    }

    /**
     * Hides the right prompt before showing the left, so the two thumb prompts are never visible
     * together.
     */
    public void leftThumb() {
        mTxvRthumbPrompt.setVisibility(View.INVISIBLE);
        mTxvLthumbPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of leftThumb: hides the left prompt and shows only the right one.
     */
    public void rightThumb() {
        mTxvLthumbPrompt.setVisibility(View.INVISIBLE);
        mTxvRthumbPrompt.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both thumb prompts, the same state init leaves them in.
     */
    public void clear() {
        mTxvLthumbPrompt.setVisibility(View.INVISIBLE);
        mTxvRthumbPrompt.setVisibility(View.INVISIBLE);
    }

}
