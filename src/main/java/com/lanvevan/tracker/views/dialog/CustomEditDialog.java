/*
 * Builds a centered dialog with a title, a message, an extra content area and one text field, and
 * reports which button was pressed through a single listener. Each constructor stores the context
 * and inflates the layout through iniData, so the chainable setters can fill the views before
 * showDialog attaches the inflated view and shows it. A press of done or cancel passes an
 * operation code and text to the listener, then dismisses unless noDismiss is set. A touch outside
 * passes the click-space code.
 */
package com.lanvevan.tracker.views.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

public class CustomEditDialog extends BaseCustomDialog
        implements View.OnClickListener {
    /**
     * Window width in pixels from DipUtil, read once in iniData; showDialog sizes the dialog from
     * it.
     */
    private int mWidth = 0;
    private View dialogView;
    private TextView mDoneTv;
    private EditText mEditTxt;
    private TextView mUnDoneTv;
    private TextView mTitleTv;
    private TextView mContent;
    private LinearLayout mContentView;
    private CustomDialogLisTener mDialogLisTener;
    private Context context;
    /**
     * When true, button presses leave the dialog open, and once it is shown, outside touches no
     * longer cancel it.
     */
    private boolean noDismiss = false;
    /**
     * Gates only the done view: when false, a done press does nothing at all, not even dismiss.
     */
    private boolean canChick = true;

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    public CustomEditDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomEditDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    public CustomEditDialog(Context context,boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected CustomEditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    @SuppressLint("InflateParams")
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context) ;
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_custom_edit, null);

        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mEditTxt = (EditText) dialogView.findViewById(R.id.edit_text);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        mContent = (TextView) dialogView.findViewById(R.id.tv_content);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view) ;

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Width is four fifths of the window width, multiplied before dividing: a 1080 px window
        // gives 1080 * 4 / 5 = 864 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 4 / 5,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
        // This runs after show() and overrides the earlier true, so with noDismiss an outside
        // touch stops cancelling.
        if (noDismiss){
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            // Returning here skips both the callback and the dismiss below.
            if (!canChick){
                return;
            }
            if (mDialogLisTener!=null){
                mDialogLisTener.onClick(Constants.DialogOperationDone,mEditTxt.getText().toString());
            }

        } else if (v.getId() == R.id.tv_undone) {
            if (mDialogLisTener!=null){
                mDialogLisTener.onClick(Constants.DialogOperationCancel,"");
            }
        }
        // Both buttons reach this check, so they share the same dismiss rule.
        if (noDismiss){
            return;
        }
        dismiss();
    }

    /**
     * 点击外面
     */
    @Override
    protected void onTouchOutside() {
        super.onTouchOutside();
        if (mDialogLisTener!=null){
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace,"");
        }
    }

    public CustomEditDialog setTitle(String title) {
        mTitleTv.setText(ItStringUtil.safeToString(title)) ;
        return this ;
    }

    public CustomEditDialog setEditTxt(String editTxt) {
        mEditTxt.setText(ItStringUtil.safeToString(editTxt));
        // Moves the cursor to the end of the new text; after "abc" it sits at position 3.
        mEditTxt.setSelection(mEditTxt.getText().length());
        return this;
    }
    public CustomEditDialog addViewToContentView(View view) {
        mContentView.addView(view) ;
        return this ;
    }

    public CustomEditDialog addTextViewToContentView(String msg) {
        TextView textView = new TextView(context) ;
        textView.setTextColor(context.getResources().getColor(R.color.text_black)); ;
        textView.setText(msg) ;
        // The view is added first because it has layout params only once the LinearLayout parent
        // assigns them; the cast and the 10 dp top margin that follow rely on that.
        mContentView.addView(textView);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = DipUtil.dip2px(context,10) ;
        return this ;
    }

    public CustomEditDialog setContent(String content) {
        mContent.setText(ItStringUtil.safeToString(content)) ;
        return this ;
    }

    public CustomEditDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text)) ;
        return this ;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public CustomEditDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text)) ;
        return this ;
    }

    public CustomEditDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE) ;
        return this ;
    }

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    /**
     * Receives an operation code from Constants, with the entered text for done or an empty string
     * for cancel and outside touch.
     */
    public interface CustomDialogLisTener {
        void onClick(int type,String text) ;
    }

}
