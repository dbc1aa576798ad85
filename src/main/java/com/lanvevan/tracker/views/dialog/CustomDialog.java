/*
 * Shows a centered confirm dialog with a title, a message, optional extra content and two buttons,
 * and reports each button click or outside touch to a CustomDialogLisTener as an operation
 * constant. Constructors call iniData to inflate dialog_custom and bind the buttons. Callers then
 * chain the setters, set the listener and call showDialog. After a button click the dialog closes
 * unless noDismiss is true, in which case the caller must dismiss it. canChick can keep the right
 * button inactive.
 */
package com.lanvevan.tracker.views.dialog;

import android.app.Activity;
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

/**
 * 自定义弹窗
 */
public class CustomDialog extends BaseCustomDialog implements
		View.OnClickListener {

	private Context context;
	private View dialogView;
	private TextView mTitleTv;
	private LinearLayout mContentView;
	private int mWidth = 0;
	private boolean noDismiss = false;  // 为true时，点击一次不消失，由外界控制其消失实践
	/**
	 * When false, a right-button click returns at once, with no callback and no dismiss.
	 */
	private boolean canChick = true;
	private TextView mContent;
	private TextView mDoneTv;
	private TextView mUnDoneTv;
	private CustomDialogLisTener mDialogLisTener;

	/**
	 * Reports the outside-touch operation to the listener, but only when one is set.
	 */
	@Override
	protected void onTouchOutside() {
		super.onTouchOutside();
		if (mDialogLisTener != null) {
			mDialogLisTener.onClick(Constants.DialogOperationClickSpace);
		}
	}

	public CustomDialog setTitle(String titleTxt) {
		mTitleTv.setText(ItStringUtil.safeToString(titleTxt));
		return this;
	}

	public CustomDialog addViewToContentView(View view) {
		mContentView.addView(view);
		return this;
	}

	/**
	 * Appends a line of black text below any earlier content, with a 10 dp top margin. The margin
	 * can only be set after addView, because that call is what gives the view its LinearLayout
	 * params.
	 */
	public CustomDialog addTextViewToContentView(String text) {
		TextView view = new TextView(context);
		view.setTextColor(context.getResources().getColor(R.color.text_black));
		view.setText(text);
		mContentView.addView(view);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.topMargin = DipUtil.dip2px(context, 10);
		return this;
	}

	public CustomDialog setContent(String contentTxt) {
		mContent.setText(ItStringUtil.safeToString(contentTxt));
		return this;
	}

	public CustomDialog setRightBtnText(String text) {
		mDoneTv.setText(ItStringUtil.safeToString(text));
		return this;
	}

	public TextView getmDoneTv() {
		return mDoneTv;
	}

	public CustomDialog setLeftBtn(String text) {
		mUnDoneTv.setText(ItStringUtil.safeToString(text));
		return this;
	}

	public CustomDialog setLeftBtnGone() {
		mUnDoneTv.setVisibility(View.GONE);
		return this;
	}

	public CustomDialog(Context context) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		iniData();
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		iniData();
	}

	/**
	 * Stores noDismiss before iniData. showDialog and onClick read it later.
	 */
	public CustomDialog(Context context, boolean noDismiss) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		this.noDismiss = noDismiss;
		iniData();
	}

	public void setNoDismiss(boolean noDismiss) {
		this.noDismiss = noDismiss;
	}

	public void setCanChick(boolean isCanChick) {
		canChick = isCanChick;
	}

	/**
	 * The base constructor sets the cancelable flag, but showDialog later calls
	 * setCancelable(true), which replaces it.
	 */
	protected CustomDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		iniData();
	}

	void iniData() {
		mWidth = DipUtil.getWindowWidth(context);
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_custom, null);
		mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
		mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
		mTitleTv = (TextView) dialogView.findViewById(R.id.tv_title);
		mContent = (TextView) dialogView.findViewById(R.id.tv_content);
		mContentView = (LinearLayout) dialogView
				.findViewById(R.id.content_view);
		mDoneTv.setOnClickListener(this);
		mUnDoneTv.setOnClickListener(this);
		getWindow().setGravity(Gravity.CENTER);
	}

	/**
	 * Replaces the context used by addTextViewToContentView and by the finishing check in
	 * showDialog. Views that were already inflated are unaffected.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public void showDialog() {
		// Skips showing when the context is an Activity that is finishing, because its window can
		// no longer host the dialog.
		if (null != context) {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					return;
				}
			}
		}
		// Four fifths of the stored width, so 1080 px gives 864 px. The height wraps the content.
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 4 / 5,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, layoutParams);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		show();

		// Runs after show and overrides the earlier setCanceledOnTouchOutside(true), so only
		// buttons or code can close the dialog.
		if (noDismiss) {
			setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * Example: with noDismiss false and canChick true, tapping the right button calls
	 * onClick(DialogOperationDone) and then dismisses. With canChick false, the same tap does
	 * nothing. The left button always reports DialogOperationCancel, even when canChick is false.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_done) {          // 右按钮
			if (!canChick) {
				return;
			}
			if (null != mDialogLisTener) {
				mDialogLisTener.onClick(Constants.DialogOperationDone);
			}
		} else if (v.getId() == R.id.tv_undone) {       // 左按钮
			if (null != mDialogLisTener) {
				mDialogLisTener.onClick(Constants.DialogOperationCancel);
			}
		}
		// When noDismiss is true, clicks from either button stop here and the caller must dismiss
		// the dialog.
		if (noDismiss) {
			return;
		}
		dismiss();
	}

	public void setmDialogLisTener(CustomDialogLisTener dialogLisTener) {
		mDialogLisTener = dialogLisTener;
	}

	/**
	 * The type is one of the Constants operation values: done, cancel, or the outside-touch value
	 * sent from onTouchOutside.
	 */
	public interface CustomDialogLisTener {
		/**
		 * 点击类型 0：左按钮 1：右按钮 -2：触摸西屏
		 */
		public void onClick(int type);
	}

}
