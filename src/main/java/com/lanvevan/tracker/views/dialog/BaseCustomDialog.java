/*
 * Dialog base that reports taps outside its window through the onTouchOutside hook before Dialog's
 * own touch handling runs. A touch counts as outside when the window delivers ACTION_OUTSIDE, or
 * when a DOWN lands beyond the decor view's bounds widened by the window touch slop.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 自定义对话框的基类: 点击对话框外面时回调 onTouchOutside()
 */
public class BaseCustomDialog extends Dialog {

    public BaseCustomDialog(Context context) {
        super(context);
    }

    public BaseCustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected BaseCustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Nothing is reported unless the dialog is showing.
        if (isShowing() && (event.getAction() == MotionEvent.ACTION_OUTSIDE
                || (event.getAction() == MotionEvent.ACTION_DOWN && isOutOfBounds(event)))) {
            onTouchOutside();
        }
        return super.onTouchEvent(event);
    }

    private boolean isOutOfBounds(MotionEvent event) {
        // With no window there are no bounds to check, so the touch is treated as inside.
        if (getWindow() == null) {
            return false;
        }
        View decorView = getWindow().getDecorView();
        int x = (int) event.getX();
        int y = (int) event.getY();
        int slop = ViewConfiguration.get(getContext()).getScaledWindowTouchSlop();
        // Coordinates are relative to the decor view: with a slop of 24 px and a 600 px wide view,
        // x must be below -24 or above 624 to count.
        return x < -slop || y < -slop || x > decorView.getWidth() + slop || y > decorView.getHeight() + slop;
    }

    /**
     * 点击了对话框外面(之后若setCanceledOnTouchOutside(true)则对话框取消)
     */
    protected void onTouchOutside() {
    }
}
