/*
 * Shows a centered dialog that offers two import choices, a normal row and a lifelong row, plus a
 * content area that callers can fill with extra views. Every constructor runs iniData, which
 * inflates the layout, looks up the views and marks the normal row selected. The chained setters
 * then adjust text, selection and content, and showDialog attaches the view at nine tenths of the
 * window width and shows it. Tapping either row reports type 1 or 4 to the registered listener and
 * closes the dialog.
 */
package com.lanvevan.tracker.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.utils.DipUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

/**
 * 自定义弹窗
 */
public class CardImportDialog extends BaseCustomDialog implements
		View.OnClickListener {

	/**
	 * Kept so that text views added later and dip-to-pixel conversions use the context the dialog
	 * was built with.
	 */
	private Context context;
	private View dialogView;
	private LinearLayout mContentView;
	/**
	 * Window width in pixels, read once in iniData; showDialog sizes the dialog from it.
	 */
	private int mWidth = 0;
	private RelativeLayout rlyNormal;
	private RelativeLayout rlyLifelongImport;
	/**
	 * When true, showDialog turns off cancel on outside touch after showing; the back key can
	 * still cancel because setCancelable stays true.
	 */
	private boolean noDismiss = false;
	private boolean canChick = true;
	private TextView mUnDoneTv;
	private TextView mDoneTv;
	private CustomerTypeDialogListener mDialogLisTener;

	@Override
	protected void onTouchOutside() {
		super.onTouchOutside();
	}

	public CardImportDialog setRightBtnText(String text) {
		mDoneTv.setText(ItStringUtil.safeToString(text));
		return this;
	}

	public TextView getmDoneTv() {
		return mDoneTv;
	}

	public CardImportDialog setLeftBtn(String text) {
		mUnDoneTv.setText(ItStringUtil.safeToString(text));
		return this;
	}

	public CardImportDialog setLeftBtnGone() {
		mUnDoneTv.setVisibility(View.GONE);
		return this;
	}

	public CardImportDialog addViewToContentView(View view) {
		mContentView.addView(view);
		return this;
	}

	/**
	 * The value 4 selects the lifelong row; any other value, such as 1 or 0, selects the normal
	 * row, so exactly one row ends up selected.
	 */
	public CardImportDialog setCardType(int cardType) {
		if (4 == cardType) {
			rlyLifelongImport.setSelected(true);
			rlyNormal.setSelected(false);
		} else {
			rlyLifelongImport.setSelected(false);
			rlyNormal.setSelected(true);
		}
		return this;
	}

	/**
	 * addView runs first so the LinearLayout assigns default LinearLayout.LayoutParams, which the
	 * cast and the 10 dip top margin depend on.
	 */
	public CardImportDialog addTextViewToContentView(String text) {
		TextView view = new TextView(context);
		view.setTextColor(context.getResources().getColor(R.color.text_black));
		view.setText(text);
		mContentView.addView(view);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		params.topMargin = DipUtil.dip2px(context, 10);
		return this;
	}

	public CardImportDialog(Context context) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		iniData();
	}

	public CardImportDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		iniData();
	}

	public CardImportDialog(Context context, boolean isCanDismiss) {
		super(context, R.style.mbasedialog_style);
		this.context = context;
		noDismiss = isCanDismiss;
		iniData();
	}

	public void setNoDismiss(boolean isCanDismiss) {
		noDismiss = isCanDismiss;
	}

	public void setCanChick(boolean isCanChick) {
		canChick = isCanChick;
	}

	protected CardImportDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		iniData();
	}

	/**
	 * Called from every constructor, so the view fields are set before any setter can use them.
	 */
	void iniData() {
		mWidth = DipUtil.getWindowWidth(context);
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_importcardtype, null);
		mContentView = (LinearLayout) dialogView
				.findViewById(R.id.content_view);

		mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
		mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
		rlyNormal = (RelativeLayout) dialogView
				.findViewById(R.id.rly_importnormal);
		rlyNormal.setOnClickListener(this);
		rlyLifelongImport = (RelativeLayout) dialogView
				.findViewById(R.id.rly_importlifelong);
		rlyLifelongImport.setOnClickListener(this);
		getWindow().setGravity(Gravity.CENTER);

		rlyNormal.setSelected(true);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * With a 1080-pixel-wide window the dialog is 1080 * 9 / 10 = 972 pixels wide and as tall as
	 * its content.
	 */
	public void showDialog() {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(dialogView, layoutParams);
		setCanceledOnTouchOutside(true);
		setCancelable(true);
		show();

		if (noDismiss) {
			setCanceledOnTouchOutside(false);
		}
	}

	/**
	 * The listener must be registered before a row is tapped, because it is called directly; the
	 * dialog is dismissed after every click it handles.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.rly_importnormal) {          // 正常进入产品库
			mDialogLisTener.onClick(1);

		}  else if (v.getId() == R.id.rly_importlifelong) {       // 永久级产品库
			mDialogLisTener.onClick(4);

		}
		dismiss();
	}

	public void setmDialogLisTener(CustomerTypeDialogListener dialogLisTener) {
		mDialogLisTener = dialogLisTener;
	}

	public interface CustomerTypeDialogListener {
		public void onClick(int type);
	}

}
