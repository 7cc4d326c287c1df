/*
 * Static helpers for screen units, view measuring, the soft keyboard, and mapping device values to
 * display resources. Unit conversions read density or scaledDensity from the context's
 * DisplayMetrics and round by adding 0.5 before truncating. Both status-bar methods read a system
 * dimension by reflection. getStatusBarHeight caches its result and falls back to 25dp, while
 * getStatusHeight looks it up on every call and returns -1 on failure.
 */
package com.dralevo.robot.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dralevo.robot.R;

public class UIUtil {
    /**
     * Stays 0 until the first getStatusBarHeight call; after that, the value found through the
     * first caller's context is reused for the rest of the process.
     */
    private static int sStatusBarHeight;

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = getDisplayMetrics(context).scaledDensity;
        // scaledDensity includes the user's font scale, so sp conversions follow the system font
        // size while dp conversions do not. Example: scaledDensity 3.0 and 50px gives 16.67 + 0.5,
        // truncated to 17.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px
     */
    public static int sp2px(Context context, float spValue) {
        final float scale = getDisplayMetrics(context).scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = getDisplayMetrics(context).density;
        // Example: density 3.0 and 16dp gives 48.5, truncated to 48.
        return (int) (dpValue * scale + 0.5);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转换为 dp
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5);
    }

    /**
     * 获取系统状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        if (sStatusBarHeight <= 0) {
            try {
                // The internal R$dimen class exposes status_bar_height as a resource id, which is
                // then resolved to pixels through the context's resources.
                Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                Object object = clazz.newInstance();
                int resId = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
                sStatusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                //未获取到
                //一般默认状态栏高度：25dp
                sStatusBarHeight = dp2px(context, 25);
            }
        }
        return sStatusBarHeight;
    }

    /**
     * 动态修改 viewGroup 里面的所有 TextView 的字体大小
     */
    public static void changeTextSize(ViewGroup viewGroup, int textSize) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View childView = viewGroup.getChildAt(i);
            // TextView.setTextSize(float) takes sp, so textSize is applied in sp; subclasses of
            // TextView such as Button also match here.
            if (childView instanceof TextView) {
                ((TextView) childView).setTextSize(textSize);
            } else if (childView instanceof ViewGroup) {
                // Recursing into nested groups reaches every TextView in the tree, not only the
                // direct children.
                changeTextSize((ViewGroup) childView, textSize);
            }
        }
    }

    /**
     * 计算HeaderView的宽高
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            // A view that has not been added to a parent has no layout params, so it is measured
            // as match-width and wrap-height.
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // A parent spec of 0 means UNSPECIFIED mode with size 0, so the width is not constrained
        // by any parent.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // Only a positive fixed height is enforced exactly. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) are negative, so they get an unconstrained height, and getMeasuredHeight afterwards
        // gives the content's natural height.
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * 获取状态栏高度
     **/
    public static int getStatusHeight(Context context) {
        int statusHeight = -1;
        try {
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }

    public static void showSoftKeyPad(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested before showSoftInput so the view is the one that receives the typed
        // input.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 设置Drawable的宽高
     * @param context
     * @param id
     * @return
     */
    public static Drawable setDrawable(Context context, int id) {
        Drawable drawable = context.getResources().getDrawable(id);
        // A drawable has empty bounds until they are set. Giving it its minimum size lets it be
        // passed to TextView.setCompoundDrawables, which draws with the bounds already present.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        return drawable;
    }

    public static int getEnergyImage(String powerLevelVal) {
        if (powerLevelVal != null && !powerLevelVal.isEmpty()) {
            // A non-numeric string throws NumberFormatException. Levels map as follows: 100 and
            // above to the full image, then 80–99, 60–79, 40–59, and 1–39 to battery_20, with 0 or
            // below going to the low-battery image. Example: "55" gives battery_40.
            int powerLevel = Integer.valueOf(powerLevelVal);
            if (powerLevel >= 100) {
                return R.mipmap.battery_100;
            } else if (powerLevel >= 80 && powerLevel < 100) {
                return R.mipmap.battery_80;
            } else if (powerLevel >= 60 && powerLevel < 80) {
                return R.mipmap.battery_60;
            } else if (powerLevel >= 40 && powerLevel < 60) {
                return R.mipmap.battery_40;
            } else if (0 < powerLevel && powerLevel < 40) {
                return R.mipmap.battery_20;
            } else {
                return R.mipmap.lowbattery;
            }
        } else {
            return R.mipmap.lowbattery;
        }
    }

    public static String getGender(int gender) {
        String gender_s;
        // Code 1 gives the male label and 2 the female label; 0 and every other code give the
        // unknown label.
        switch (gender) {
            case 0:
                gender_s = "未知";
                break;
            case 1:
                gender_s = "男";
                break;
            case 2:
                gender_s = "女";
                break;
            default:
                gender_s = "未知";
                break;
        }
        return gender_s;
    }
}
