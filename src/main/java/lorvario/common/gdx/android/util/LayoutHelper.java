/*
 * Places Android views over the activity content and turns Gdx alignment codes into RelativeLayout
 * rules or Gravity values. Sizes given for an 800x480 reference are scaled by setLayoutDimension
 * against getScreenSize, which reports the longer side first, so the same numbers work in either
 * orientation. getLayoutParams and setViewDimension both rely on that scaling. setViewAlignment
 * rewrites the rules of a view that is already attached, and ensureViewSize enlarges a view's
 * layout while a scale animation keeps its old visible size.
 */
package lorvario.common.gdx.android.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * Gdx align values used here: 1 - center, 2 - top, 4 - bottom, 16 - right, anything else - left.
 */
public class LayoutHelper {

    public static RelativeLayout.LayoutParams getLayoutParams(
            Activity activity,
            int width,
            int height,
            int horisontalAlign,
            int verticalAlign) {
        // The raw width and height given here are replaced at once by the scaled values from
        // setLayoutDimension.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        setLayoutDimension(activity, width, height, layoutParams);
        // Both codes go through getAndroidAlign, so a vertical code other than 1, 2 or 4 yields a
        // left-alignment rule.
        layoutParams.addRule(getAndroidAlign(horisontalAlign));
        layoutParams.addRule(getAndroidAlign(verticalAlign));
        return layoutParams;
    }

    public static void addView(View view,
            RelativeLayout.LayoutParams layoutParams, Activity activity) {
        // Each call adds another full-screen RelativeLayout on top of the activity's content and
        // puts only this view in it.
        RelativeLayout contentView2 = new RelativeLayout(activity);
        activity.addContentView(contentView2, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        contentView2.addView(view, layoutParams);
    }

    public static void setViewAlignment(View view, int horisontalAlign, int verticalAlign) {
        // The view must already carry RelativeLayout params, such as those from getLayoutParams,
        // or the cast fails; every entry of the array returned by getRules is zeroed before the
        // two new rules are added.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        int[] rules = layoutParams.getRules();
        for (int i = 0; i < rules.length; i++) {
            rules[i] = 0;
        }
        layoutParams.addRule(getAndroidAlign(horisontalAlign));
        layoutParams.addRule(getAndroidAlign(verticalAlign));
    }

    public static void setViewDimension(Activity activity, View view, int width,
            int height) {
        setLayoutDimension(activity, width, height, view.getLayoutParams());
    }

    // scales dimensions given for a 800x480 reference screen to the actual screen size
    public static void setLayoutDimension(Activity activity, int width,
            int height, ViewGroup.LayoutParams layoutParams) {
        Pair screenSize = getScreenSize(activity);
        // Multiplying before dividing keeps integer precision: on a 1280x720 screen a width of 200
        // becomes 1280*200/800 = 320 and a height of 100 becomes 720*100/480 = 150.
        layoutParams.width = (Integer) screenSize.first * width / 800;
        layoutParams.height = (Integer) screenSize.second * height / 480;
    }

    public static boolean screenSizeFits(
            Activity activity,
            int width,
            int height) {
        Pair screenSize = getScreenSize(activity);
        return (Integer) screenSize.first >= width && (Integer) screenSize.second >= height;
    }

    // returns (longer side, shorter side), i.e. landscape size
    public static Pair<Integer, Integer> getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // Portrait metrics of 480x800 skip the swap, while landscape 800x480 swaps to width 480
        // and height 800; both return (800, 480).
        if (width >= height) {
            int t = width;
            width = height;
            height = t;
        }
        return new Pair<Integer, Integer>(height, width);
    }

    public static Pair<Float, Float> ensureViewSize(
            View view,
            int desiredWidth,
            int desiredHeight,
            int horizontalAlign,
            int verticalAlign) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // When the view is already at least as large in both directions, it is left untouched and
        // null is returned.
        if (params.width >= desiredWidth && params.height >= desiredHeight) {
            return null;
        }
        float xRatio = (float) params.width / desiredWidth;
        float yRatio = (float) params.height / desiredHeight;
        params.width = desiredWidth;
        params.height = desiredHeight;
        // The layout is set to the desired size while the animation scales it by old/desired, so a
        // width of 200 wanting 400 gives xRatio 0.5 and still looks 200 wide. A side that was
        // already larger gets a ratio above 1. The pivot sits on the far edge for right (16) or
        // bottom (4) alignment and at 0 otherwise, so the anchored edge stays in place. fillAfter
        // keeps the scale once the animation ends.
        ScaleAnimation anim = new ScaleAnimation(1, xRatio, 1, yRatio,
                horizontalAlign == 16 ? desiredWidth : 0,
                verticalAlign == 4 ? desiredHeight : 0);
        anim.setFillAfter(true);
        view.clearAnimation();
        view.startAnimation(anim);
        return new Pair<Float, Float>(xRatio, yRatio);
    }

    public static int getAndroidAlign(int gdxAlign) {
        switch (gdxAlign) {
            case 1:
                return RelativeLayout.CENTER_IN_PARENT;
            case 2:
                return RelativeLayout.ALIGN_PARENT_TOP;
            case 4:
                return RelativeLayout.ALIGN_PARENT_BOTTOM;
            case 16:
                return RelativeLayout.ALIGN_PARENT_RIGHT;
        }
        return RelativeLayout.ALIGN_PARENT_LEFT;
    }

    public static int getAndroidGravity(int gdxAlign) {
        switch (gdxAlign) {
            case 1:
                return Gravity.CENTER;
            case 2:
                return Gravity.TOP;
            case 4:
                return Gravity.BOTTOM;
            case 16:
                return Gravity.RIGHT;
        }
        return Gravity.LEFT;
    }

    public static boolean touchMissed(int alignment, int screenPos, float screenPercent, float touchX) {
        boolean order = (alignment & 16) == 0 && (alignment & 4) == 0; //neither right nor bottom aligned
        if (order) {
            // With screenPos 800 and screenPercent 0.25, a left or top aligned control misses when
            // touchX > 200, and a right or bottom aligned one misses when touchX < 600.
            return touchX > screenPos * screenPercent;
        } else {
            return touchX < screenPos - screenPos * screenPercent;
        }
    }

}
