/*
 * A centered dialog lets the user pick one of three map rows and confirm the choice as the string
 * "BAIDU", "MapBox" or "GOOGLE". Every constructor runs iniData, which inflates the layout, wires
 * the click handlers and preselects the Google row. Chained setters such as setMap and the content
 * and button helpers then adjust it, and showDialog sizes and shows it. The choice lives only in
 * each row's selected flag; getMap reads those flags back, and the confirm button passes the
 * result to MapDialogListener.
 */
package com.lanvevan.tracker.views.dialog;

import android.annotation.SuppressLint;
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

public class CustomMapDialog extends BaseCustomDialog
        implements View.OnClickListener {
    /**
     * Window width in pixels, read once in iniData; showDialog uses nine tenths of it.
     */
    private int mWidth = 0;
    private View dialogView;
    private TextView mDoneTv;
    private TextView mUnDoneTv;
    private LinearLayout mContentView;
    private MapDialogListener mDialogLisTener;
    private Context context;
    /**
     * When true, onClick returns before its final dismiss, so confirm leaves the dialog open, and
     * showDialog turns off closing on outside touches after showing.
     */
    private boolean noDismiss = false;
    /**
     * When false, confirm clicks are ignored completely: no listener call and no dismiss.
     */
    private boolean canChick = true;
    private RelativeLayout googleMapLly;
    private RelativeLayout baiduMapLly;
    private RelativeLayout mapboxRly;
    /**
     * Groups the rows so the shared click handler can clear every row except the tapped one.
     */
    private RelativeLayout[] mapLlys;

    public void setNoDismiss(boolean noDismiss) {
        this.noDismiss = noDismiss;
    }

    public void setCanChick(boolean canChick) {
        this.canChick = canChick;
    }

    public CustomMapDialog(Context context) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        iniData();
    }

    public CustomMapDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        iniData();
    }

    public CustomMapDialog(Context context,boolean noDismiss) {
        super(context, R.style.mbasedialog_style);
        this.context = context;
        this.noDismiss = noDismiss;
        iniData();
    }

    protected CustomMapDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        iniData();
    }

    @SuppressLint("InflateParams")
    void iniData() {
        mWidth = DipUtil.getWindowWidth(context) ;
        dialogView = LayoutInflater.from(context).inflate(
                R.layout.dialog_map, null);

        mDoneTv = (TextView) dialogView.findViewById(R.id.tv_done);
        mUnDoneTv = (TextView) dialogView.findViewById(R.id.tv_undone);
        mContentView = (LinearLayout) dialogView.findViewById(R.id.content_view) ;
        googleMapLly = (RelativeLayout) dialogView.findViewById(R.id.map_google_rly);
        baiduMapLly = (RelativeLayout) dialogView.findViewById(R.id.map_baidu_rly);
        mapboxRly = (RelativeLayout) dialogView.findViewById(R.id.map_mapbox_rly);
        mapLlys = new RelativeLayout[3];
        mapLlys[0] = googleMapLly;
        mapLlys[1] = baiduMapLly;
        mapLlys[2] = mapboxRly;
        for (int i = 0; i < mapLlys.length; i++) {
            // Each row's listener walks all rows, selecting the tapped view and clearing the rest,
            // so one row stays selected as long as the rows have distinct ids.
            mapLlys[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < mapLlys.length; i++) {
                        if (view.getId() == mapLlys[i].getId()) {
                            view.setSelected(true);
                        }else {
                            mapLlys[i].setSelected(false);
                        }
                    }
                }
            });
        }
        mDoneTv.setOnClickListener(this);
        mUnDoneTv.setOnClickListener(this);
        getWindow().setGravity(Gravity.CENTER);

        // Gives getMap a selected row before any call to setMap.
        googleMapLly.setSelected(true);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void showDialog() {
        // Integer math: for a 1080-pixel window the content is 1080 * 9 / 10 = 972 pixels wide.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mWidth * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(dialogView, layoutParams);
        setCanceledOnTouchOutside(true);
        // Cancelling stays enabled even when noDismiss is set; only the outside-touch cancel is
        // turned off, and only after show.
        setCancelable(true);
        show();
        if (noDismiss){
            setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm reports the row chosen at click time, then falls through to the shared dismiss
        // check below.
        if (v.getId() == R.id.tv_done) {
            if (!canChick){
                return;
            }
            if (mDialogLisTener!=null){
                mDialogLisTener.onClick(getMap());
            }
        } else if (v.getId() == R.id.tv_undone) {
            // Cancel closes the dialog here regardless of noDismiss.
            dismiss();
        }
        // Only the confirm path can keep the dialog open; with noDismiss false, both buttons end
        // here.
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
    }

    public CustomMapDialog addViewToContentView(View view) {
        mContentView.addView(view) ;
        return this ;
    }

    public CustomMapDialog setMap(String map) {
        // Matching ignores case, so "baidu" selects the Baidu row; null or any unrecognised value
        // selects the Google row.
        if ("BAIDU".equalsIgnoreCase(map)) {
            baiduMapLly.setSelected(true);
            googleMapLly.setSelected(false);
            mapboxRly.setSelected(false);
        }else if ("MapBox".equalsIgnoreCase(map)) {
            baiduMapLly.setSelected(false);
            googleMapLly.setSelected(false);
            mapboxRly.setSelected(true);
        }else {
            baiduMapLly.setSelected(false);
            googleMapLly.setSelected(true);
            mapboxRly.setSelected(false);
        }
        return this ;
    }

    /**
     * Checks Baidu before Mapbox, and any other state, including no row selected, yields "GOOGLE".
     */
    private String getMap() {
        if (baiduMapLly.isSelected()) {
            return "BAIDU";
        }else if (mapboxRly.isSelected()) {
           return "MapBox";
        }else {
            return "GOOGLE";
        }
    }


    public CustomMapDialog addTextViewToContentView(String msg) {
        TextView textView = new TextView(context) ;
        textView.setTextColor(context.getResources().getColor(R.color.text_black)); ;
        textView.setText(msg) ;
        mContentView.addView(textView);
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).topMargin = DipUtil.dip2px(context,10) ;
        return this ;
    }

    public CustomMapDialog setRightBtnText(String text) {
        mDoneTv.setText(ItStringUtil.safeToString(text)) ;
        return this ;
    }

    public TextView getmDoneTv() {
        return mDoneTv;
    }

    public CustomMapDialog setLeftBtn(String text) {
        mUnDoneTv.setText(ItStringUtil.safeToString(text)) ;
        return this ;
    }

    public CustomMapDialog setLeftBtnGone() {
        mUnDoneTv.setVisibility(View.GONE) ;
        return this ;
    }

    public void setmDialogLisTener(MapDialogListener mDialogLisTener) {
        this.mDialogLisTener = mDialogLisTener;
    }

    /**
     * Receives the string from getMap when confirm is clicked and canChick is true.
     */
    public interface MapDialogListener {
        void onClick(String text);
    }

}
