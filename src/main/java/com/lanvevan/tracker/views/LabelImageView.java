/*
 * An ImageView that draws its contentDescription as a centered label on top of the image. The
 * label is shrunk to fit the view's width when it is too wide, and nothing is drawn when there is
 * no label or no drawable. The paint is configured once in the constructor and only its text size
 * changes on each draw.
 */
package com.lanvevan.tracker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.lanvevan.tracker.R;

/**
 * 只有图片的按钮
 * <p>
 * 在图片上居中写出按钮的文字(contentDescription), 太长时缩小到按钮的宽度; 没有图片时不写.
 */
public class LabelImageView extends ImageView {

    private static final int TEXT_SIZE_SP = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public LabelImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts 10 sp to pixels for this display. For example, a scale factor of 2 gives 20 px.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, getResources().getDisplayMetrics());
        mPaint.setColor(ContextCompat.getColor(context, R.color.text_black));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // 白色描边, 在任何底色上都能看清
        mPaint.setShadowLayer(mTextSize / 4, 0, 0, Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence label = getContentDescription();
        if (label == null || getDrawable() == null) {
            return;
        }
        String text = label.toString();
        // Reset on every draw, because the previous draw may have shrunk it.
        mPaint.setTextSize(mTextSize);
        float width = mPaint.measureText(text);
        if (width > getWidth()) {
            // Scales the size by view width over text width. For example, a 200 px label in a 100
            // px view is drawn at half size, about 100 px wide.
            mPaint.setTextSize(mTextSize * getWidth() / width);
        }
        // ascent is negative, so this baseline puts the middle of the text box at half the view's
        // height.
        float baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
        canvas.drawText(text, getWidth() / 2f, baseline, mPaint);
    }
}
