/*
 * Draws an on/off switch as a rounded track with a white knob and turns taps into state requests.
 * onTouchEvent claims each DOWN and calls performClick only on an UP inside the view, and
 * performClick applies the state itself or hands the decision to the listener. Visible state
 * changes only through setOpened, which toggleSwitch also uses. onMeasure asks for 48x28 dp plus
 * padding, and onDraw reads isOpened and isEnabled on every frame.
 */
package com.lanvevan.tracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lanvevan.tracker.R;

/**
 * 开关控件
 * <p>
 * 点击时不直接改变状态, 而是回调 OnStateChangedListener(关->toggleToOn, 开->toggleToOff),
 * 由调用者决定是否用 toggleSwitch/setOpened 改变状态. 没有设置监听时点击直接切换.
 */
public class SwitchView extends View {

    public interface OnStateChangedListener {
        void toggleToOn(SwitchView view);

        void toggleToOff(SwitchView view);
    }

    private static final int DEFAULT_WIDTH_DP = 48;
    private static final int DEFAULT_HEIGHT_DP = 28;
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");
    /**
     * Alpha for the track and knob while disabled, about half of the full 0xFF.
     */
    private static final int COLOR_DISABLED_ALPHA = 0x80;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Track color when on, read once at construction from the main color resource; COLOR_OFF is
     * used when off.
     */
    private final int mColorOn;

    private boolean isOpened = false;
    private OnStateChangedListener mListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColorOn = ContextCompat.getColor(context, R.color.main_color);
        setClickable(true);
    }

    public boolean isOpened() {
        return isOpened;
    }

    /**
     * 设置状态(不回调监听)
     */
    public void setOpened(boolean isOpened) {
        this.isOpened = isOpened;
        // invalidate schedules onDraw, which reads the new state.
        invalidate();
    }

    /**
     * 切换到指定状态(不回调监听)
     */
    public void toggleSwitch(boolean isOpened) {
        setOpened(isOpened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns false, so the touch is not consumed.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on DOWN is what makes the view receive the later MOVE and UP
                // events of the gesture.
                return true;
            case MotionEvent.ACTION_UP:
                // Coordinates are view-local, so sliding off the view before release cancels the
                // click.
                if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                // MOVE, CANCEL and other actions get View's default handling.
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // super runs any OnClickListener first; its result is only returned when the view is
        // disabled.
        boolean handled = super.performClick();
        // performClick can be called directly, not only from touch, so enabled is checked again
        // here.
        if (!isEnabled()) {
            return handled;
        }
        if (mListener == null) {
            setOpened(!isOpened);
        } else if (isOpened) {
            mListener.toggleToOff(this);
        } else {
            mListener.toggleToOn(this);
        }
        // Reports the click as handled whenever enabled, even with no OnClickListener set.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Default size is rounded to the nearest px: at density 2.0, 48 dp gives 96 and 28 dp
        // gives 56, then padding is added and resolveSize applies the parent's EXACTLY or AT_MOST
        // limit.
        int width = resolveSize((int) (DEFAULT_WIDTH_DP * density + 0.5f) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize((int) (DEFAULT_HEIGHT_DP * density + 0.5f) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // Padding larger than the view leaves no room, so nothing is drawn.
        if (right <= left || height <= 0) {
            return;
        }
        int alpha = isEnabled() ? 0xFF : COLOR_DISABLED_ALPHA;

        // 底
        mPaint.setColor(isOpened ? mColorOn : COLOR_OFF);
        // setColor also replaces the alpha, so the alpha must be set after each setColor, here and
        // for the knob.
        mPaint.setAlpha(alpha);
        mRect.set(left, top, right, bottom);
        // A corner radius of half the height gives fully round ends.
        canvas.drawRoundRect(mRect, height / 2, height / 2, mPaint);

        // 圆钮: 开在右, 关在左
        float radius = height / 2 - height / 14;
        // The knob centre sits half a height in from the active end; with height 56 px the radius
        // is 28 - 4 = 24, leaving a 4 px rim of track.
        float cx = isOpened ? right - height / 2 : left + height / 2;
        mPaint.setColor(Color.WHITE);
        mPaint.setAlpha(alpha);
        canvas.drawCircle(cx, top + height / 2, radius, mPaint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws at once so the disabled alpha shows or goes away.
        invalidate();
    }
}
