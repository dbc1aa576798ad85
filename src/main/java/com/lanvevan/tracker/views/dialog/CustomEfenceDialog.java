/*
 * Shows a centered dialog that collects a fence name, a phone number and one of three alarm types,
 * chosen from option rows of which only one stays selected, and hands them to a listener.
 * Constructors inflate the layout through iniData, which also wires the option rows and preselects
 * the in row. Chainable setters then prefill the fields before showDialog sizes and shows the
 * dialog. Done is refused with a toast while the name is empty; otherwise the listener gets the
 * done code, both texts and the selected type index. Cancel and outside touches report empty texts
 * with type 0.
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
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

public class CustomEfenceDialog extends BaseCustomDialog
        implements View.OnClickListener {
    private int mWidth = 0;
    private View dialogView;
    private TextView mDoneTv;
    private EditText mNameEt;
    private EditText mPhoneEt;
    private TextView mUnDoneTv;
    private LinearLayout mContentView;
    private CustomDialogLisTener mDialogLisTener;
    private Context context;
    private boolean noDismiss = false;
    private boolean canChick = true;
    private LinearLayout mInLLY;
    private LinearLayout mOutLLY;
    private LinearLayout mInOutLLY;
    /**
     * Indexed by type value: 0 is the out row, 1 the in row, 2 the in-and-out row; setType and
     * getType both rely on this order.
     */
    private LinearLayout mTypeLLYs[];

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    public CustomEfenceDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomEfenceDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    public CustomEfenceDialog(Context context,boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected CustomEfenceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    @SuppressLint("InflateParams")
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context) ;
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_custom_efence, null);

        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mNameEt = (EditText) dialogView.findViewById(R.id.edit_name);
        mPhoneEt = (EditText) dialogView.findViewById(R.id.edit_phone);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view) ;
        mInLLY = (LinearLayout) dialogView.findViewById(R.id.arm_in_lly);
        mOutLLY = (LinearLayout) dialogView.findViewById(R.id.arm_out_lly);
        mInOutLLY = (LinearLayout) dialogView.findViewById(R.id.arm_inout_lly);
        // The array is filled out of declaration order so that each index matches the type number
        // sent to the listener.
        mTypeLLYs = new LinearLayout[3];
        mTypeLLYs[1] = mInLLY ;
        mTypeLLYs[0] = mOutLLY ;
        mTypeLLYs[2] = mInOutLLY ;
        for (int i = 0; i < mTypeLLYs.length; i++) {
            // Each row's listener selects the tapped row and clears the other two, so exactly one
            // row is selected after a tap.
            mTypeLLYs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < mTypeLLYs.length; i++) {
                        // Rows are matched by id, not by reference, so each row needs its own id
                        // in the layout.
                        if (view.getId() == mTypeLLYs[i].getId()) {
                            view.setSelected(true);
                        }else {
                            mTypeLLYs[i].setSelected(false);
                        }
                    }
                }
            });
        }
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);

        // The starting type is therefore 1, the in row, because no other row is selected yet.
        mInLLY.setSelected(true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Nine tenths of the window width: a 1080 px window gives 1080 * 9 / 10 = 972 px.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
        if (noDismiss){
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            if (!canChick){
                return;
            }
            // When ItStringUtil.isEmpty judges the name empty, neither the listener nor dismiss
            // runs, and the dialog stays open for the user to correct the name.
            if (ItStringUtil.isEmpty(mNameEt.getText().toString())){
                Toast.makeText(context,context.getString(R.string.fenceNameNull),Toast.LENGTH_SHORT).show();
                return;
            }
            if (mDialogLisTener!=null){
                // The phone text is passed as typed without any check, so it may be empty.
                mDialogLisTener.onClick(Constants.DialogOperationDone,mNameEt.getText().toString(),mPhoneEt.getText().toString(),getType());
            }

        } else if (v.getId() == R.id.tv_undone) {
            if (mDialogLisTener!=null){
                mDialogLisTener.onClick(Constants.DialogOperationCancel,"","",0);
            }
            // Cancel dismisses here whatever noDismiss holds, so among the buttons noDismiss keeps
            // the dialog open only after a done press.
            dismiss();
        }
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
            // This type value is not read from the rows; it is a fixed 0, as for cancel.
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace,"","",0);
        }
    }

    public CustomEfenceDialog addViewToContentView(View view) {
        mContentView.addView(view) ;
        return this ;
    }

    public CustomEfenceDialog setName(String name) {
        mNameEt.setText(name);
        return this;
    }

    public CustomEfenceDialog setPhone(String phone) {
        mPhoneEt.setText(phone);
        return this;
    }

    public CustomEfenceDialog setType(int type) {
        // A type outside 0 to 2 clears every row, after which getType reports 0.
        for (int i = 0; i < mTypeLLYs.length; i++) {
            if (i==type) {
                mTypeLLYs[i].setSelected(true);
            }else {
                mTypeLLYs[i].setSelected(false);
            }
        }
        return this;
    }

    private int getType() {
        // Returns the first selected index. If no row is selected it falls back to 0, the out row.
        for (int i = 0; i < mTypeLLYs.length; i++) {
            if (mTypeLLYs[i].isSelected()) {
                return i;
            }
        }
        return 0;
    }

    public CustomEfenceDialog addTextViewToContentView(String msg) {
        TextView textView = new TextView(context) ;
        textView.setTextColor(context.getResources().getColor(R.color.text_black)); ;
        textView.setText(msg) ;
        // Added before the cast below because the LinearLayout parent creates the layout params
        // only on addView.
        mContentView.addView(textView);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = DipUtil.dip2px(context,10) ;
        return this ;
    }

    public CustomEfenceDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text)) ;
        return this ;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public CustomEfenceDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text)) ;
        return this ;
    }

    public CustomEfenceDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE) ;
        return this ;
    }

    public void setmDialogLisTener(CustomDialogLisTener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    public interface CustomDialogLisTener {
        /**
         * flag is the operation code from Constants; type is the row index 0 to 2, or 0 for cancel
         * and outside touch.
         */
        void onClick(int flag, String name,String phone,int type) ;
    }

}
