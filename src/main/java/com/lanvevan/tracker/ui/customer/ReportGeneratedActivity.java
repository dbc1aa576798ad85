/*
 * Lists the logged-in customer's generated report files in a pull-to-refresh list, paged 30 at a
 * time using the id of the last loaded record as a cursor. The filters for time range and report
 * type are chosen through a criteria dialog. Requests go out through apiNetwork and the results
 * come back in onResponse. A first page (fromid "0") replaces the list, a later page is appended,
 * and the page size decides whether more can load. Long-pressing a row deletes that record on the
 * server and in the list. showFileDetail stores the chosen record and format, checks the storage
 * permissions, and opens ReportFileDetailActivity once they are granted; if they are denied, it
 * offers a jump to the app settings.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ReportGeneratedFilesAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.ReportGeneratedFileListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.ui.common.ReportTypeDialogActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.ReportFileSearchCriteriaDialog;
import com.lanvevan.tracker.views.pulltorefresh.OnDownUpListener;
import com.lanvevan.tracker.views.pulltorefresh.PullToRefreshHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文件列表及选择文件格式
 */
public class ReportGeneratedActivity extends BaseActivity {
    private static final String TAG = "ReportGeneratedActivity";
    /**
     * Page size sent with every query; a reply with fewer records than this marks the end of the
     * list.
     */
    private static final int PAGE_COUNT=30;
    /**
     * Set by showFileDetail and read by realShowFile, possibly only after the asynchronous
     * permission reply, so the choice must survive in fields.
     */
    private ReportGeneratedFileListEntry.RecordBean onefile;
    /**
     * Format chosen together with onefile; passed on as the "fileformat" extra.
     */
    private int  choseFileFormat;
    private ReportGeneratedFilesAdapter mAdapter=null;
    private PtrClassicFrameLayout mPtrFrame;
    private PullToRefreshHelper mPullToRefreshHelper;
    private List<ReportGeneratedFileListEntry.RecordBean> mData;
    private ImageView ivFilter;
    private View mTabsRightView;
    private RelativeLayout rlyOperation=null;

    /**
     * begintime, endtime and reportType are the current filters. They are sent with every query
     * and changed only when the criteria dialog is confirmed.
     */
    private long begintime=0;
    private long endtime=0;
    private int reportType=Constants.REPORT_TYPE_SEARCH_ALL;  //查询报表的类型
    private boolean hasPermission=false;


    @Override
    protected void iniData() {
        super.iniData();
    }

    @Override
    protected void iniView() {
        setContentView(R.layout.activity_report_filelist);
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.generateReport));  //已生成报表
        ivFilter=((ImageView)findViewById(R.id.tabs_right));
        ivFilter.setImageResource(R.drawable.icon_filter);
        ivFilter.setVisibility(View.VISIBLE);
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);
        mData = new ArrayList<>();
        // The adapter is built on mData itself, so changing mData and then calling
        // notifyDataSetChanged updates the list.
        mAdapter = new ReportGeneratedFilesAdapter(mData,this);
        iniPullToRefresh();
        // Asks the refresh helper to load the first page as soon as the view is built.
        mPullToRefreshHelper.autoRefresh();  //获取数据
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        // Storage permission is requested up front with the STORAGE code; the answer arrives in
        // onRequestPermissionsResult.
        if (!PermissionUtil.checkPermission(this, permissions)) {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.STORAGE, permissions);
        }
    }

    public void onTitleRightListener(View v){
        showSearchCriteriaDialog();
    }

    /**
     * The dialog reports each click along with its current begin time, end time and type, and this
     * listener decides what to do from which.
     */
    private void showSearchCriteriaDialog(){  //报表文件搜索条件
        ReportFileSearchCriteriaDialog dialog=new ReportFileSearchCriteriaDialog(ReportGeneratedActivity.this);
        dialog.showDialog();

        dialog.setmDialogLisTener(new ReportFileSearchCriteriaDialog.CustomDialogListener() {
            @Override
            public void onClick(int which,long beginTime,long endTime,int reportType) {
                // Cancel or a tap outside leaves the previous filters and list unchanged.
                if (which==ReportFileSearchCriteriaDialog.WHICH_CANCEL||which==ReportFileSearchCriteriaDialog.WHICH_OUTSIDE){
                    // 不处理
                }else if (which==ReportFileSearchCriteriaDialog.WHICH_BEGIN_TIME) {  //开始时间
                    // The date picker runs as its own activity; the listener registered right
                    // after writes the picked time back into this still-open dialog.
                    Intent intent = new Intent(ReportGeneratedActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.beginTime));
                    startActivity(intent);
                    DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long date) {
                            dialog.setStartTime(date);
                        }
                    });
                }else if (which==ReportFileSearchCriteriaDialog.WHICH_END_TIME) {  //结束时间
                    Intent intent = new Intent(ReportGeneratedActivity.this, DateDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.endTime));
                    startActivity(intent);
                    DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
                        @Override
                        public void onUpdata(long date) {
                            dialog.setEndTime(date);
                        }
                    });
                }else if (which==ReportFileSearchCriteriaDialog.WHICH_REPORT_TYPE) {  //报表类型
                    // The same pattern as the dates: the type picker activity returns its choice
                    // through a listener that updates the dialog.
                    Intent intent = new Intent(ReportGeneratedActivity.this, ReportTypeDialogActivity.class);
                    intent.putExtra("title", getStrByResId(R.string.reportType));
                    startActivity(intent);
                    ReportTypeDialogActivity.setmDateChooseListener(new ReportTypeDialogActivity.ReportTypeChooseListener() {
                        @Override
                        public void onChose(int type) {
                            dialog.setReportType(type);
                        }
                    });
                }else {
                    // Any other which value is the confirm action: the dialog values become the
                    // filters and the list reloads from the first page.
                    begintime=beginTime;
                    endtime=endTime;
                    ReportGeneratedActivity.this.reportType=reportType;
                    loadData(0);
                }
            }
        });
    }


    private void iniPullToRefresh() {
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        ListView listView = (ListView) findViewById(R.id.rotate_header_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {  //长按删除记录
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // The record is captured at press time; the confirm button uses it for the server
                // delete and uses the position for the local removal.
                final ReportGeneratedFileListEntry.RecordBean oneFile =mData.get(position);
                AlertDialog.Builder builder = new AlertDialog.Builder(ReportGeneratedActivity.this);
                builder.setTitle(ReportGeneratedActivity.this.getStrByResId(R.string.message));
                builder.setMessage(getStrByResId(R.string.delRecord)+"\n"+getStrByResId(R.string.report)+":"+oneFile.getReportname());
                builder.setPositiveButton(getStrByResId(R.string.confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The server delete is only requested, and the local row is removed at
                        // once without waiting for its reply.
                        apiNetwork.deleteReportFile(oneFile.getReportfileid()); //传到服务器上也删除
                        mData.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(getStrByResId(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //什么也不做
                    }
                });
                builder.create().show();
                return true;
            }
        });

        mPullToRefreshHelper = new PullToRefreshHelper(mPtrFrame, new OnDownUpListener() {
            @Override
            public void onDown() {
                LogUtil.e("进入下拉刷新......");

                // Pull-down always restarts from fromid 0, which onResponse treats as a first
                // page.
                loadData(0);
            }

            @Override
            public void onUp() {
                LogUtil.e("进入上滑加载......");

                //更多数据
                if (mData.size()>0){
                    // Pull-up passes the last loaded record's id as the cursor; e.g. if the last
                    // row has id 120, the next page is requested with fromid=120.
                    loadData(mData.get(mData.size()-1).getReportfileid());
                }else {
                    loadData(0);
                }
            }

        });
        listView.setAdapter(mAdapter);
        // Load-more stays hidden until the first response arrives.
        mPullToRefreshHelper.showMore(false);
    }

    private void loadData(long fromid){
        // The customer id comes from the saved user data and defaults to 0 when absent.
        long customerid=mShareDataUser.getLong("customerid",0);
        apiNetwork.queryReportFileList(customerid,reportType,begintime,endtime,fromid,PAGE_COUNT);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTitleLeftListener(View v) {
        onBackPressed();
    }

    public void onTitleRightTextListener(View view) {

    }


    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        // Done before the result check, so the refresh indicator and dialog are cleared even when
        // the server reports an error.
        mPullToRefreshHelper.refreshComplete();
        mPullToRefreshHelper.showMore(true);
        hideProssDialog();

        // Any code other than the success code shows a mapped error toast and leaves the list
        // untouched.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json),this));
            return;
        }
        if (params.getUrl().equals(ApiNetwork.urlReportFileList)){  //获取报表文件列表
            ReportGeneratedFileListEntry mFileListData = mGson.fromJson(json,ReportGeneratedFileListEntry.class);

            if (mFileListData==null||mFileListData.getRecord()==null){
                return;
            }
            if (mFileListData != null && mFileListData.getRecord() != null) {
                // The fromid sent with the request is read back as a string, and "0" separates a
                // first page from a continuation.
                String fromid=params.getParams().get("fromid");
                if (fromid.equals("0")) { //加载第一页
                    mData.clear();
                    mData.addAll(mFileListData.getRecord());
                    mAdapter.notifyDataSetChanged();
                } else {
                    // An empty continuation page leaves the list as it is.
                    if (mFileListData.getRecord().size()>0){
                        mData.addAll(mFileListData.getRecord());
                        mAdapter.notifyDataSetChanged();
                    }
                }
                // A full page suggests more may exist: 30 records enables load-more, 12 disables
                // it.
                if (mFileListData.getRecord().size() < PAGE_COUNT) {
                    mPullToRefreshHelper.setMore(false);
                } else {
                    mPullToRefreshHelper.setMore(true);
                }
            }
        }else if (params.getUrl().equals(Constants.Urls.urlClearallalarm)){   //如果删除成功
            // After this request succeeds, the list is reloaded from the first page.
            loadData(0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the request code used by checkPermission, so this path finishes opening
            // the chosen file.
            case 2:
                // Only the first result, the write permission, decides whether the detail screen
                // opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    permissionGranted();   //权限已被用户授予
                    realShowFile();
                } else {
                    showMissingPermissionDialog();
                }
                break;
        }
    }

    /**
     *check the permissions of SDCARD
     */
    private boolean checkPermission() {

        // If already granted, the detail screen opens at once; otherwise the permissions are
        // requested with code 2 and the flow continues in onRequestPermissionsResult.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE ,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        boolean result=PermissionUtil.checkPermission(this, permissions);
        if (result){
            permissionGranted();   //权限已被用户授予
            realShowFile();
        }else {
            PermissionUtil.askPermissions(this, 2, permissions);
        }
        return result;
    }

    /**
     *show permission missing dialog
     *
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReportGeneratedActivity.this);
        final AlertDialog alertDialog=builder.create();
        builder.setMessage(getString(R.string.storagepermissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The settings button sends the user to grant storage access by hand.
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    private void permissionGranted() {
        hasPermission=true;
    }

    /**
     * open the app's details settings page
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI points the settings screen at this app's own details page.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Public entry for opening a file: it remembers the record and format, and checkPermission
     * decides whether to open now or after the permission reply.
     */
    public void showFileDetail(ReportGeneratedFileListEntry.RecordBean onefile,int chooseFileFormat) {
        this.onefile=onefile;
        this.choseFileFormat=chooseFileFormat;
        checkPermission();   //检测权限
    }

    private void realShowFile(){
        // With no record chosen, there is nothing to open.
        if (onefile==null){
            return;
        }
        Intent intent = new Intent(ReportGeneratedActivity.this, ReportFileDetailActivity.class);
        // The extra keys match what ReportFileDetailActivity reads: "filedata" as a Serializable
        // and "fileformat" as an int.
        intent.putExtra("filedata", onefile);
        intent.putExtra("fileformat",choseFileFormat );
        startActivity(intent);

    }

}
