/*
 * Lists the files in the download folder, lets the user select rows one by one or all at once, and
 * deletes the selected files from storage and from the list. iniView binds the adapter to mData
 * and then calls checkPermission. If storage permission is already held, checkPermission sets
 * hasPermission and fills mData through realShowFileList and listFileFolder. Otherwise it asks for
 * permission, and onRequestPermissionsResult either continues on that same path or offers the app
 * settings page. mData is shared by the adapter, selectAll, delete and setDeleteTextView, and each
 * change to it is followed by an adapter refresh and an update of the delete button label.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.DownloadFileListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.DownloadFileEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadFileListActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = "DownloadFileList";
    private ListView mListview;
    private TextView tvNodata;

    private RelativeLayout rlyOperation;
    private ImageView ivSelectAll;
    private TextView tvSelectAll;
    private TextView tvDelete;
    private RelativeLayout rlyDelete;

    /**
     * Backing list owned by this activity and handed to the adapter, so entries must be changed in
     * place and followed by notifyDataSetChanged.
     */
    private List<DownloadFileEntry> mData = null;

    private DownloadFileListAdapter adapter = null;

    /**
     * Set only by permissionGranted; realShowFileList reads it to decide between loading files and
     * showing the permission dialog.
     */
    private boolean hasPermission;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView(R.layout.activity_cachedfile_list);
    }

    /**
     * Wires a view to this activity's onClick; a missing id is logged and skipped instead of
     * throwing a NullPointerException.
     */
    private void setOnclickEvent(int resId) {
        View v = findViewById(resId);
        if(v == null) {
            Log.e(TAG,"View not exist:" + resId);
            return;
        }
        v.setOnClickListener(this);
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView)findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.downloadfilelist));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
        findViewById(R.id.tabs_right_tv).setVisibility(View.GONE);
        findViewById(R.id.tv_nodata).setVisibility(View.GONE);

        tvNodata = (TextView)findViewById(R.id.tv_nodata);
        tvNodata.setVisibility(View.GONE);

        ivSelectAll = (ImageView)findViewById(R.id.iv_header);
        tvSelectAll = (TextView)findViewById(R.id.tv_selectall);
        tvDelete = (TextView)findViewById(R.id.tv_delete);
        rlyDelete = (RelativeLayout) findViewById(R.id.rly_delete);

        rlyOperation = (RelativeLayout)findViewById(R.id.rly_operation);

        setOnclickEvent(R.id.iv_header);
        setOnclickEvent(R.id.tv_selectall);
        setOnclickEvent(R.id.tv_delete);
        setOnclickEvent(R.id.rly_delete);


        mListview = (ListView) findViewById(R.id.listview);
        mData = new ArrayList<DownloadFileEntry>();
        adapter = new DownloadFileListAdapter(mData, this);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // A tap flips only this entry's flag; the select-all header keeps its own state,
                // and refreshUi updates the delete count.
                DownloadFileEntry entry = mData.get(position);
                entry.setSelected(!entry.getSelected());
                adapter.notifyDataSetChanged();

                refreshUi();
            }
        });


        mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long id) {
                // A long press asks for confirmation; only when the dialog reports button 1 is the
                // file deleted, and only if it exists and is a regular file.
                final DownloadFileEntry fileData = mData.get(position);

                CustomDialog dialog = new CustomDialog(DownloadFileListActivity.this);
                dialog.setContent(getStrByResId(R.string.delRecord)+"\n"+
                        getStrByResId(R.string.filename)+":"+fileData.getFileName())
                        .setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int which) {
                                if (which == 1) {
                                    File file = new File(fileData.getAbsolutePath());
                                    if (file.exists()) {
                                        if (file.isFile()) {
                                            file.delete();
                                        }
                                    }
                                }
                            }
                        });
                dialog.showDialog();
                return true;
            }
        });


        // If permission is already held, mData is filled synchronously here, so refreshUi below
        // sees the loaded files.
        checkPermission();

        refreshUi();
    }

    /**
     * Shows the empty hint and hides the operation bar when mData is null or empty, and the
     * reverse otherwise; then recounts the selection for the delete label.
     */
    private void  refreshUi() {
        if(mData == null || mData.size() == 0){
            tvNodata.setVisibility(View.VISIBLE);
            rlyOperation.setVisibility(View.GONE);
        } else {
            tvNodata.setVisibility(View.GONE);
            rlyOperation.setVisibility(View.VISIBLE);
        }

        setDeleteTextView();
    }

    /**
     * Opens the report task detail screen; the right title view it would belong to is hidden in
     * iniView.
     */
    public void onTitleRightListener(View view) {
        Intent intent = new Intent(this,ReportTaskDetailActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();



    }

    /**
     * 请求返回数据
     * @param result
     * @param netCall
     * @param response
     * @param params
     */
    @Override
    public void onResponse(String result, Call netCall, Response response, HttpPackageParams params) {
        super.onResponse(result, netCall, response, params);
        hideProssDialog();
        // Only the failure path acts, by showing a toast for the returned error code; a success
        // response is ignored.
        if (HttpUtils.getResultByJson(result) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result),this));
            return;
        }

    }

    /**
     * Builds one unselected entry per child of the download folder, with name, absolute path,
     * last-modified time as the creation time, and length; directories are included. listFiles
     * returns null when the path is not a readable directory, and that case yields an empty list.
     */
    private List<DownloadFileEntry> listFileFolder() {

        List<DownloadFileEntry> list = new ArrayList<>();

        String path = GpsApplication.downloadFilePath;
        File file = new File(path);
        File[] files = file.listFiles();

        if (files == null) {
            Log.e(TAG, "空目录");
            return list;
        }

        DownloadFileEntry entry = null;

        for (int i = 0; i < files.length; i++) {
            entry = new DownloadFileEntry();
            entry.setFileName(files[i].getName());
            entry.setAbsolutePath(files[i].getAbsolutePath());
            entry.setSelected(false);
            entry.setCreatetime(files[i].lastModified());
            entry.setFileSize(files[i].length());

            list.add(entry);
        }

        return list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_header:
            case R.id.tv_selectall:
                selectAll();
                break;
            case R.id.tv_delete:
            case R.id.rly_delete:
                delete();
                break;
        }
    }

    /**
     * Uses the header image's selected state as the toggle. If the header is unselected, every
     * entry becomes selected and the header is marked; otherwise every entry is cleared.
     */
    private void selectAll() {
        if(mData == null || mData.size() == 0){
            return;
        }

        boolean selected = false;

        if(!ivSelectAll.isSelected()) {
            ivSelectAll.setSelected(true);
            selected = true;
        }else{
            ivSelectAll.setSelected(false);
            selected = false;
        }

        for (DownloadFileEntry entry: mData) {
            entry.setSelected(selected);
        }

        adapter.notifyDataSetChanged();

        setDeleteTextView();
    }

    /**
     * Counts the selected entries. With 0 selected the label is the plain delete text on a gray
     * background; with 3 selected it reads as the delete text followed by "(3)" on the main-color
     * background.
     */
    private void setDeleteTextView(){
        int selectedSize = 0;
        for (DownloadFileEntry entry: mData) {
            if(entry.getSelected()){
                selectedSize++;
            }
        }

        if(selectedSize == 0) {
            tvDelete.setText(String.format("%s", getStrByResId(R.string.delete)));
            rlyDelete.setBackgroundResource(R.drawable.round_grayd_r5_sgray);
        } else {
            rlyDelete.setBackgroundResource(R.drawable.round_main_zise_5);
            tvDelete.setText(String.format("%s(%s)", getStrByResId(R.string.delete), "" + selectedSize));
        }
    }

    /**
     * Walks mData with an Iterator so that entries can be removed during traversal without a
     * ConcurrentModificationException.
     */
    private void delete(){
        if(mData == null || mData.size() == 0){
            return;
        }

        Iterator<DownloadFileEntry> itr = mData.iterator();
        while(itr.hasNext()){
            DownloadFileEntry entry = itr.next();
            if(!entry.getSelected()){
                continue;
            }
            File file = new File(entry.getAbsolutePath());
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                }
            }

            // The entry leaves the list whether or not a file was found or delete() succeeded;
            // directories are left on disk.
            itr.remove();
        }

        adapter.notifyDataSetChanged();

        refreshUi();
    }



    /**
     * Checks the write and read storage permissions together and returns whether both are held;
     * when they are not, a request is started and the result arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkPermission() {

        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        boolean isOK = PermissionUtil.checkPermission(this, permissions);
        if (isOK) {
            permissionGranted();
            realShowFileList();
        } else {
            PermissionUtil.askPermissions(this, Constants.PermissionRequestCode.STORAGE, permissions);
        }
        return isOK;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
            case Constants.PermissionRequestCode.STORAGE: {
                // Only the first result is checked, which matches the first permission in the
                // request array (write storage).
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted();
                    realShowFileList();
                } else {
                    showMissingPermissionDialog();
                }
            }
        }
    }

    /**
     * Appends the folder contents to mData without clearing it first, so each call adds the whole
     * listing again.
     */
    private void realShowFileList() {
        if (!hasPermission) {
            showMissingPermissionDialog();
        } else {
            List<DownloadFileEntry> list = listFileFolder();
            if (list != null && list.size() > 0) {
                mData.addAll(list);
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void permissionGranted() {
        hasPermission = true;
    }

    /**
     * The Settings button opens this app's system details page, where storage permission can be
     * granted by hand.
     */
    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();
    }

    /**
     * 启动当前应用设置页面
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with this app's package name makes the settings screen open on this
        // app's own details.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
