/*
 * Builds a centered dialog from the dialog_version layout. It shows a title, a list of detail
 * lines and two buttons, and tells a listener which one was pressed. Every constructor stores the
 * context and calls iniData, which inflates the view and wires both buttons to onClick. Callers
 * then chain setTitle, setContent and the button-text setters, set a listener and call showDialog,
 * which attaches the view and shows it. The noDismiss flag is read by both showDialog and onClick,
 * so it affects touches outside the dialog as well as button presses.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.List;

public class VersionDialog extends BaseCustomDialog implements View.OnClickListener {

    // 处理结果
    public interface CustomDialogLisTener {
        /**
         * Receives Constants.DialogOperationDone for the right button, DialogOperationCancel for
         * the left button and DialogOperationClickSpace for a touch outside the dialog.
         */
        void onClick(int result);
    }

    private CustomDialogLisTener mDialogLisTener;
    private LinearLayout mContentView;
    private TextView mTitleTv;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    /**
     * Window width in pixels, read once in iniData; showDialog sizes the dialog from it.
     */
    private int mWidth = 0;
    private boolean noDismiss = false;
    private View dialogView;
    /**
     * When false, the right button does nothing at all: the listener is not called and the dialog
     * is not dismissed.
     */
    private boolean canChick = true;
    /**
     * Used to inflate rows and create text views; setContext only affects views created after the
     * call, because iniData has already inflated the main layout with the earlier context.
     */
    private Context context;
    private boolean forceudpate= false;

    public VersionDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public VersionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        iniData();

    }

    public VersionDialog(Context context, boolean nodissmiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        noDismiss = nodissmiss;
        iniData();
    }

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    protected VersionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    /**
     * Runs from every constructor after the context field is set, since both the width lookup and
     * inflation need it. The view is only inflated here and attached later in showDialog, so
     * builder calls made before showDialog fill the views that will be shown.
     */
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_version, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view);

        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);

        getWindow().setGravity(Gravity.CENTER);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Width is four fifths of the window width, e.g. a 1080-pixel window gives 864 pixels;
        // height wraps the content.
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(mWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, p);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        this.show();
        // Cancel on outside touch is enabled first and turned off after show only when noDismiss
        // is set; the back key can cancel either way.
        if (noDismiss) {
            this.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // The right button is ignored while canChick is false. Otherwise the listener, if set,
        // hears the result before the dialog closes, and with noDismiss set the dialog stays open
        // so the caller decides when to close it.
        if (v.getId() == R.id.tv_done) {
            if (!canChick) {
                return;
            }
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone);
            }
        } else if (v.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationCancel);
            }
        }
        if (noDismiss) {
            return;
        }
        dismiss();
    }

    @Override
    protected void onTouchOutside() {
        // The listener is told about the outside touch after the base class has handled it.
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace);
        }
    }

    /**
     * 增加一个View到内容区
     *
     * @param view
     * @return
     */
    public VersionDialog addViewToContentView(View view) {
        mContentView.addView(view);
        return this;
    }

    /**
     * 增加一个字符串到内容区
     *
     * @param msg
     * @return
     */
    public VersionDialog addTextViewToContentView(String msg) {
        // The top margin can only be changed after addView, because the LinearLayout supplies the
        // LinearLayout.LayoutParams while adding the child; 10 dp is converted to pixels for the
        // current screen.
        TextView item = new TextView(context);
        item.setTextColor(context.getResources().getColor(R.color.text_black));
        item.setText(msg);
        mContentView.addView(item);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) item.getLayoutParams();
        llp.topMargin = DipUtil.dip2px(context, 10);
        return this;
    }

    /**
     * 设置标题
     *
     * @param msg
     * @return
     */
    public VersionDialog setTitle(String msg) {
        msg = ItStringUtil.safeToString(msg);
        mTitleTv.setText(msg);
        return this;
    }

    /**
     * Appends rather than replaces: each call adds rows after any already in the content area.
     */
    public VersionDialog setContent(List<String> msgs) {
        addDetailViews(msgs);
        return this;
    }

    /**
     * 设置右边按钮文字
     *
     * @param msg
     * @return
     */
    public VersionDialog setRightBtnText(String msg) {
        msg = ItStringUtil.safeToString(msg);
        mDoneTv.setText(msg);
        return this;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    /**
     * 设置左边按钮文字
     *
     * @param msg
     * @return
     */
    public VersionDialog setLeftBtn(String msg) {
        msg = ItStringUtil.safeToString(msg);
        mUnDoneTv.setText(msg);
        return this;
    }

    /**
     * GONE also removes the button's space from the layout, not just its drawing.
     */
    public VersionDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE);
        return this;
    }

    /**
     * 设置对话框的监听
     *
     * @param lis
     */
    public void setmDialogLisTener(CustomDialogLisTener lis) {
        this.mDialogLisTener = lis;
    }

    public void setForceUpdate(boolean forcUpdate){
        this.forceudpate =forcUpdate;
    }

    /**
     * Inflates one view_version_detail row per string, in list order, and puts the string in that
     * row's version_content text view; an empty list adds nothing.
     */
    public void addDetailViews(List<String> msgs) {

        for(int i =0;i<msgs.size();i++){
            View  view = LayoutInflater.from(context).inflate(R.layout.view_version_detail,null);
            TextView textView = (TextView)view.findViewById(R.id.version_content);
            textView.setText(msgs.get(i));
            mContentView.addView(view);

        }
    }
}
