/*
 * Progress dialog whose message waits in a field until onCreate inflates the layout, so setTitle
 * works both before and after the dialog is shown. showMessage writes the text view, falling back
 * to the loading string when the message is empty.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lanvevan.tracker.R;

/**
 * 等待(进度)对话框, setTitle 的文字显示在进度圈下面
 */
public class WaitingDialog extends Dialog {

    private TextView mMessageTv;
    /**
     * Kept apart from the view because setTitle can run before onCreate creates it.
     */
    private CharSequence mMessage;

    public WaitingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_waiting);
        // Outside taps do not close it; back still cancels unless cancelable is turned off.
        setCanceledOnTouchOutside(false);
        mMessageTv = (TextView) findViewById(R.id.tv_waiting_msg);
        showMessage();
    }

    @Override
    public void setTitle(CharSequence title) {
        mMessage = title;
        showMessage();
    }

    @Override
    public void setTitle(int titleId) {
        // The resource text goes through the same path instead of the window title.
        setTitle(getContext().getText(titleId));
    }

    private void showMessage() {
        // Before onCreate the view is null; the message stays in mMessage and onCreate shows it.
        if (mMessageTv == null) {
            return;
        }
        if (TextUtils.isEmpty(mMessage)) {
            mMessageTv.setText(R.string.loading);
        } else {
            mMessageTv.setText(mMessage);
        }
    }
}
