/*
 * Name-entry dialog: the constructor inflates the layout and wires the two buttons, showDialog
 * attaches it at nine tenths of the screen width and shows it, and onClick reports the trimmed
 * name or a cancel to the caller's listener before dismissing. Outside taps reach the listener
 * through the base class hook. setName can prefill the field at any time after construction,
 * because the views exist from the constructor on.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * 用户围栏命名对话框
 * 回调 flag: 1 确认(名称不为空), 0 取消, -2 点击外部
 */
public class CustomerEfenceDialog extends BaseCustomDialog implements View.OnClickListener {
    private int mWidth = 0;
    private View dialogView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private EditText mNameEt;
    private CustomDialogLisTener mDialogLisTener;
    private Context context;

    public CustomerEfenceDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        // context must be set before iniData, which reads it for the width and the inflater.
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        // Inflated with a null parent, so the root's own layout params are dropped and
        // showDialog's setContentView supplies them.
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_customer_efence, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mNameEt = (EditText) dialogView.findViewById(R.id.edit_name);
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        // The Dialog constructor has already created the window, so getWindow is usable here.
        getWindow().setGravity(Gravity.CENTER);
    }

    public void showDialog() {
        // Width is 90% of mWidth in integer math, e.g. 1080 * 9 / 10 = 972 px; the height wraps
        // the content.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            String name = mNameEt.getText().toString().trim();
            // When the trimmed name counts as empty, a toast shows and the method returns before
            // dismiss, so the dialog stays open for another try.
            if (ItStringUtil.isEmpty(name)) {
                Toast.makeText(context, context.getString(R.string.fenceNameNull), Toast.LENGTH_SHORT).show();
                return;
            }
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone, name);
            }
        } else if (v.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationCancel, "");
            }
        }
        // Reached from both buttons (from done only with a name), so the listener always runs
        // before the dialog closes.
        dismiss();
    }

    /**
     * 点击外面
     */
    @Override
    protected void onTouchOutside() {
        // Only notifies; closing on an outside tap comes from the base Dialog, since showDialog
        // sets setCanceledOnTouchOutside(true).
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace, "");
        }
    }

    public CustomerEfenceDialog setName(String name) {
        mNameEt.setText(ItStringUtil.safeToString(name));
        // Puts the cursor after the last character of the text just set.
        mNameEt.setSelection(mNameEt.getText().length());
        return this;
    }

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    public interface CustomDialogLisTener {
        void onClick(int flag, String name);
    }
}
