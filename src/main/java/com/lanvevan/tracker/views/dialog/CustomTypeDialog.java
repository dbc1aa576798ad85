/*
 * Shows a centred picker of three customer types as selectable text views and reports the tapped
 * type to an optional listener. The constructor inflates the layout, wires the three views and
 * preselects dealer. setCustomerType can then move the selection, and showDialog attaches the view
 * at nine tenths of the window width and shows it. A tap on any option re-marks the selection,
 * calls the listener if one is set, and then dismisses. With noDismiss true, touching outside no
 * longer cancels the dialog, but the back key still does.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;

/**
 * 客户类型选择弹窗
 * 1:经销商 2:终端用户 3:虚拟用户
 */
public class CustomTypeDialog extends BaseCustomDialog implements
        View.OnClickListener {

    private Context context;
    private View dialogView;
    private int mWidth = 0;
    private TextView tvDealer;
    private TextView tvUser;
    private TextView tvVirtual;
    /**
     * When true, showDialog turns off cancel-on-outside-touch once the dialog is shown; it is set
     * only in the constructor.
     */
    private boolean noDismiss = false;
    private CustomerTypeDialogListener mDialogLisTener;

    public CustomTypeDialog(Context context, boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        // Runs during construction, so the option views exist before any chained setter such as
        // setCustomerType is called.
        iniData();
    }

    void iniData() {
        // Window width is read once here and showDialog sizes the dialog from it; for example, a
        // width of 1080 px gives a 972 px wide dialog.
        mWidth = DipUtil.getWindowWidth(context);
        // Inflated with no parent, so the layout params passed in showDialog decide the size.
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_customertype, null);

        tvDealer = (TextView) dialogView.findViewById(R.id.tv_type_dealer);
        tvDealer.setOnClickListener(this);
        tvUser = (TextView) dialogView.findViewById(R.id.tv_type_user);
        tvUser.setOnClickListener(this);
        tvVirtual = (TextView) dialogView.findViewById(R.id.tv_type_virtual);
        tvVirtual.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);

        // Dealer stays selected until setCustomerType or a tap changes it.
        tvDealer.setSelected(true);
    }

    /**
     * 设置当前选中的客户类型
     */
    public CustomTypeDialog setCustomerType(int customerType) {
        // Each view is selected only if the value equals its constant, so a value that matches
        // none of the three leaves all of them unselected.
        tvDealer.setSelected(customerType == Constants.CustomerType.Dealer);
        tvUser.setSelected(customerType == Constants.CustomerType.EndUser);
        tvVirtual.setSelected(customerType == Constants.CustomerType.Virtual);
        return this;
    }

    public void showDialog() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();

        // Applied after show(), overriding the true set just above; setCancelable stays true.
        if (noDismiss) {
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Stays 0 for any view other than the three options, and the check below then skips both
        // the selection and the listener.
        int type = 0;
        if (v.getId() == R.id.tv_type_dealer) {          // 经销商
            type = Constants.CustomerType.Dealer;
        } else if (v.getId() == R.id.tv_type_user) {     // 终端用户
            type = Constants.CustomerType.EndUser;
        } else if (v.getId() == R.id.tv_type_virtual) {  // 虚拟用户
            type = Constants.CustomerType.Virtual;
        }
        if (type > 0) {
            setCustomerType(type);
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(type);
            }
        }
        // Every click ends here, so the listener runs while the dialog is still showing.
        dismiss();
    }

    public void setmDialogLisTener(CustomerTypeDialogListener dialogLisTener) {
        mDialogLisTener = dialogLisTener;
    }

    public interface CustomerTypeDialogListener {
        public void onClick(int type);
    }

}
