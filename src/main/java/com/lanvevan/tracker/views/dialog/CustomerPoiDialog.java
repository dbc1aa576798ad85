/*
 * Edits a point of interest: a name, one of three types chosen from icon rows, and a remark, and
 * reports the outcome through PoiDialogListener. The constructor builds the view and preselects
 * the default type. Callers chain setName, setRemark and setPoiType before showDialog. Confirm
 * reports the trimmed name, the selected type and the trimmed remark, but only when the name is
 * non-empty; otherwise it shows a toast and the dialog stays open. The chosen type is held only in
 * the rows' selected state, which getPoiType reads back by index.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;

/**
 * 兴趣点编辑对话框:名称、类型(1 默认 / 2 家 / 3 公司)、备注
 * 回调 flag: 1 确认(名称不为空), 0 取消, -2 点击外部
 */
public class CustomerPoiDialog extends BaseCustomDialog implements View.OnClickListener {
    private int mWidth = 0;
    private View dialogView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private EditText mNameEt;
    private EditText mRemarkEt;
    /**
     * 类型选项, 下标+1 即类型
     */
    private RelativeLayout mTypeRlys[];
    /**
     * Optional; every callback is skipped while it is null.
     */
    private PoiDialogListener mDialogLisTener;
    private Context context;

    public CustomerPoiDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    void iniData() {
        mWidth = DipUtil.getWindowWidth(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_customer_poi, null);
        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mNameEt = (EditText) dialogView.findViewById(R.id.edit_name);
        mRemarkEt = (EditText) dialogView.findViewById(R.id.edit_remark);

        // Fixed at three entries in default, home, company order, which the index-to-type
        // conversion in setPoiType and getPoiType depends on.
        mTypeRlys = new RelativeLayout[3];
        mTypeRlys[0] = (RelativeLayout) dialogView.findViewById(R.id.rly_poitype_default);
        mTypeRlys[1] = (RelativeLayout) dialogView.findViewById(R.id.rly_poitype_home);
        mTypeRlys[2] = (RelativeLayout) dialogView.findViewById(R.id.rly_poitype_company);
        ((ImageView) dialogView.findViewById(R.id.iv_poitype_default)).setImageResource(MarkerIconUtil.getPoiIcon(Constants.PoiType.Default));
        ((ImageView) dialogView.findViewById(R.id.iv_poitype_home)).setImageResource(MarkerIconUtil.getPoiIcon(Constants.PoiType.Home));
        ((ImageView) dialogView.findViewById(R.id.iv_poitype_company)).setImageResource(MarkerIconUtil.getPoiIcon(Constants.PoiType.Company));

        // Each handler selects only the tapped row by comparing view ids, so the three row ids
        // must differ for a single selection.
        for (int i = 0; i < mTypeRlys.length; i++) {
            mTypeRlys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int j = 0; j < mTypeRlys.length; j++) {
                        mTypeRlys[j].setSelected(view.getId() == mTypeRlys[j].getId());
                    }
                }
            });
        }
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);

        // Preselects the default row so that getPoiType finds a selection even if the caller never
        // sets a type.
        setPoiType(Constants.PoiType.Default);
    }

    public void showDialog() {
        // Width is nine tenths of the window width read at construction, and the height wraps the
        // content.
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
            // Trimmed first, so a name made only of spaces counts as empty.
            String name = mNameEt.getText().toString().trim();
            if (ItStringUtil.isEmpty(name)) {
                Toast.makeText(context, context.getString(R.string.poiNameNull), Toast.LENGTH_SHORT).show();
                // Returns before dismiss, keeping the dialog open with the typed text so it can be
                // corrected.
                return;
            }
            if (mDialogLisTener != null) {
                mDialogLisTener.onClick(Constants.DialogOperationDone, name, getPoiType(),
                        mRemarkEt.getText().toString().trim());
            }
        } else if (v.getId() == R.id.tv_undone) {
            if (mDialogLisTener != null) {
                // Cancel sends empty strings and type 0, not the current field contents.
                mDialogLisTener.onClick(Constants.DialogOperationCancel, "", 0, "");
            }
        }
        // Reached after a confirm with a name, after a cancel, and for any other view routed to
        // this listener.
        dismiss();
    }

    /**
     * 点击外面
     */
    @Override
    protected void onTouchOutside() {
        // Keeps the base behaviour, then reports the outside touch with empty strings and type 0.
        super.onTouchOutside();
        if (mDialogLisTener != null) {
            mDialogLisTener.onClick(Constants.DialogOperationClickSpace, "", 0, "");
        }
    }

    public CustomerPoiDialog setName(String name) {
        mNameEt.setText(ItStringUtil.safeToString(name));
        // Puts the cursor after the last character of the set name.
        mNameEt.setSelection(mNameEt.getText().length());
        return this;
    }

    public CustomerPoiDialog setRemark(String remark) {
        mRemarkEt.setText(ItStringUtil.safeToString(remark));
        return this;
    }

    /**
     * 设置类型 1:默认 2:家 3:公司, 其他按默认处理
     */
    public CustomerPoiDialog setPoiType(int type) {
        // Out-of-range values fall back to the default type; for example, 0 or 7 selects row 0,
        // while 2 selects row 1 (home).
        if (type < Constants.PoiType.Default || type > Constants.PoiType.Company) {
            type = Constants.PoiType.Default;
        }
        for (int i = 0; i < mTypeRlys.length; i++) {
            // Selects the row at index type - 1 and clears the other two.
            mTypeRlys[i].setSelected(i == type - 1);
        }
        return this;
    }

    private int getPoiType() {
        // Returns the type of the first selected row; for example, a selected row 2 gives 3. With
        // no row selected it returns the default type.
        for (int i = 0; i < mTypeRlys.length; i++) {
            if (mTypeRlys[i].isSelected()) {
                return i + 1;
            }
        }
        return Constants.PoiType.Default;
    }

    public void setmDialogLisTener(PoiDialogListener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    public interface PoiDialogListener {
        void onClick(int flag, String name, int type, String remark);
    }
}
