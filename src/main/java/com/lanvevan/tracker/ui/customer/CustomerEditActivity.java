/*
 * Lets a user edit their own customer profile and change their portrait picture. It fills the form
 * from the UserInfoEntry passed in the launching Intent and posts the edited fields to the
 * profile-edit URL. For the portrait it checks storage permission, then uses TakePhoto to pick a
 * gallery image and crop it into a temp file, and uploads that file. All server replies arrive in
 * onResponse, which branches on the request URL; after a portrait upload succeeds it fetches the
 * profile again to show the new picture.
 */
package com.lanvevan.tracker.ui.customer;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.common.ImageOptions;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.UserInfoEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.IDGenerator;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.LogUtil;
import com.lanvevan.tracker.utils.PermissionUtil;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

public class CustomerEditActivity extends BaseActivity  implements TakePhoto.TakeResultListener, InvokeListener {

    /**
     * Profile passed in through the Intent extra "UserInfoEntry"; it is replaced by the reply to
     * the profile request after a portrait upload.
     */
    private UserInfoEntry userInfoEntry = null;
    private DeviceAndGpsoneEntry.RecordBean bean = null;
    private HashMap<String, String> mParams = null;
    private EditText mAccountEtl;
    private EditText mNameEt1;
    private EditText mContactEtl;
    private EditText mPhoneEtl;
    private EditText mEmailEtl;
    private EditText mAddressEtl;
    private ImageView pratraitImageView;
    private TakePhoto takePhoto;
    private String picPath;
    private InvokeParam invokeParam;
    private Uri photoUri;
    /**
     * Editable fields in iniView order; index i pairs with the clear button at delArray[i], so
     * both lists must keep the same order and length.
     */
    private ArrayList<View> viewArray=new ArrayList<View>();
    private int[] delArray=new int[]{R.id.customer_name_del,R.id.customer_contact_del,
                                     R.id.customer_phone_del,R.id.customer_email_del,R.id.customer_address_del};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TakePhoto is given the saved state so a pick or crop that is still running can be
        // restored after the activity is recreated.
        getTakePhoto().onCreate(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getTakePhoto().onSaveInstanceState(outState);
    }

    /**
     * 获取TakePhoto实例
     */
    public TakePhoto getTakePhoto(){
        if (takePhoto==null){
            // The TakePhotoImpl is wrapped in a proxy bound to this activity as InvokeListener, so
            // the proxy's calls pass through invoke() for permission checks. Created lazily and
            // reused for the activity's lifetime.
            takePhoto= (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this,this));
        }
        return takePhoto;
    }

    @Override
    protected void iniData() {
        super.iniData();
        // Without this profile there is nothing to edit, so the activity is closed.
        userInfoEntry=(UserInfoEntry)getIntent().getSerializableExtra("UserInfoEntry");
        if(userInfoEntry ==null)
        {
            finish();
        }
        mParams=new HashMap<>();
    }

    @Override
    protected void iniView() {
        super.iniView();
        setContentView(R.layout.activity_customer_edit);
        ((TextView)findViewById(R.id.tabs_title)).setText(getString(R.string.profile));
        ((TextView)findViewById(R.id.tabs_right_tv)).setText(getString(R.string.save));
        findViewById(R.id.tabs_right_tv).setVisibility(View.VISIBLE);

        mAccountEtl=findViewById(R.id.customer_account);
        mNameEt1=findViewById(R.id.customer_name);
        mContactEtl=findViewById(R.id.customer_contact);
        mPhoneEtl=findViewById(R.id.customer_phone);
        mEmailEtl=findViewById(R.id.customer_email);
        mAddressEtl=findViewById(R.id.customer_address);
        pratraitImageView=findViewById(R.id.iv_header);

        viewArray.add(mNameEt1);
        viewArray.add(mContactEtl);
        viewArray.add(mPhoneEtl);
        viewArray.add(mEmailEtl);
        viewArray.add(mAddressEtl);
        initDelButton();
        // Runs after the views are bound because it writes into them; it reads
        // userInfoEntry.getRecord() directly.
        setupParams();
    }

    public void onTitleRightTextListener(View view){

        // The progress dialog is hidden in onResponse once the server replies.
        mProssDialog.show();
        saveCustomerInfo();
    }

    public void onPratraitListener(View view)
    {
        onChoosePicClickListener();
    }

    private void saveCustomerInfo()
    {
        // Only the five editable fields are sent; the account field is shown but not included.
        HashMap<String,String> params=new HashMap<>();
        params.put("customername", ItStringUtil.safeToString(mNameEt1.getText()));
        params.put("contact", ItStringUtil.safeToString(mContactEtl.getText()));
        params.put("phone", ItStringUtil.safeToString(mPhoneEtl.getText()));
        params.put("email", ItStringUtil.safeToString(mEmailEtl.getText()));
        params.put("address", ItStringUtil.safeToString(mAddressEtl.getText()));
        mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlEditMyprofile,params));
    }

    @Override
    public void onResponse(String json, Call call, Response response, HttpPackageParams params) {
        super.onResponse(json, call, response, params);
        hideProssDialog();
        // Any result code other than NET_SUCCESS_CODE shows the matching error text and skips the
        // URL-specific handling.
        if (HttpUtils.getResultByJson(json) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(json), this));
            return;
        }
        if(params.getUrl().equals(Constants.Urls.urlEditPratrait))
        {
            showShortToast(getStrByResId(R.string.uploadSuccess));
            HashMap<String,String> clientParams=new HashMap<>();
            // A successful portrait upload is followed by a fresh profile request, and its reply
            // is handled by the urlMyprofile branch below.
            mOkgoUtil.loadData(this,new HttpPackageParams(Constants.Urls.urlMyprofile,clientParams));
        }
        else if(params.getUrl().equals(Constants.Urls.urlEditMyprofile)) {
            showShortToast(getStrByResId(R.string.saveSuccess));
        }else if(params.getUrl().equals(Constants.Urls.urlMyprofile))
        {
            // Parses the new profile and keeps it as the current userInfoEntry, then shows its
            // portrait URL.
            userInfoEntry=mGson.fromJson(json,UserInfoEntry.class);
            if(userInfoEntry==null || userInfoEntry.getRecord() == null)
            {
                return;
            }

            ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(userInfoEntry.getRecord().getPortrait()),pratraitImageView, ImageOptions.getHeaderOptions(20));


        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto handles the result first so a gallery pick or crop can finish, which later
        // leads to takeSuccess, takeFail or takeCancel.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setupParams()
    {
        ImageLoader.getInstance().displayImage(ItStringUtil.safeToString(userInfoEntry.getRecord().getPortrait()),pratraitImageView, ImageOptions.getHeaderOptions(20));
        mAccountEtl.setText(userInfoEntry.getRecord().getAccount());
        mNameEt1.setText(userInfoEntry.getRecord().getCustomername());
        mContactEtl.setText(userInfoEntry.getRecord().getContact());
        mPhoneEtl.setText(userInfoEntry.getRecord().getPhone());
        mEmailEtl.setText(userInfoEntry.getRecord().getEmail());
        mAddressEtl.setText(userInfoEntry.getRecord().getAddress());
    }

    private void initDelButton()
    {
        // For each field, the clear button shows only while that field has focus and holds text.
        // The focus listener and the text watcher apply the same rule so each event keeps the
        // button in step.
        for(int i=0;i<viewArray.size();i++)
        {
           final EditText editText=(EditText)viewArray.get(i);
           final ImageView delButton=(ImageView)findViewById(delArray[i]);
           editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
               @Override
               public void onFocusChange(View view, boolean hasFocus) {
                   if(hasFocus && ((EditText)view).getText().length()>0)
                   {
                       delButton.setVisibility(View.VISIBLE);
                   }
                   else
                   {
                       delButton.setVisibility(View.GONE);
                   }
               }
           });

           editText.addTextChangedListener(new TextWatcher() {
               @Override
               public void beforeTextChanged(CharSequence s, int start, int count, int after) {

               }

               @Override
               public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

               }

               @Override
               public void afterTextChanged(Editable editable) {
                   if(editable.length()>0 && editText.hasFocus())
                   {
                       delButton.setVisibility(View.VISIBLE);
                   }
                   else
                   {
                       delButton.setVisibility(View.GONE);
                   }
               }
           });

           delButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // Clearing the text makes afterTextChanged see a length of 0, which hides the
                   // button again.
                   editText.setText("");
               }
           });

        }

    }

    /**
     * 上传头像
     */
    private void uploadProtrait(File file){
        mProssDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();

        // The cropped file is posted to the portrait URL with no extra parameters; the reply goes
        // to onResponse.
        mOkgoUtil.sendPostPhotoRequest(this,file,new HttpPackageParams(Constants.Urls.urlEditPratrait,params));
    }

    /**
     * 从相册选择头像
     */
    public void onChoosePicClickListener(){
        String[] perms={ Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(!PermissionUtil.checkPermission(this,perms))
        {//没有权限
            // The reply is delivered to onRequestPermissionsResult under the STORAGE code, which
            // then picks the picture or shows the settings dialog.
            ActivityCompat.requestPermissions(this,perms,Constants.PermissionRequestCode.STORAGE);
        }else
        {//已有权限
            choosePicture();

        }

    }


    private void choosePicture()
    {
        // Each pick gets a new UUID-named file in the temp data folder, and takeSuccess later
        // reads that same path from picPath.
        picPath=getPicPath();
        photoUri = Uri.fromFile(new File(picPath));

        CropOptions.Builder builder=new CropOptions.Builder();
        // Crops to a 1:1 aspect with a 300x300 output, using TakePhoto's own crop screen, and
        // writes the result to photoUri.
        builder.setAspectX(1).setAspectY(1).setOutputX(300).setOutputY(300);
        builder.setWithOwnCrop(true);//使用裁剪

        getTakePhoto().onPickFromGalleryWithCrop(photoUri, builder.create());
    }

    private String getPicPath()
    {
        String name= IDGenerator.getDefaultUUID() + ".jpg";
        // Sets picPath as a side effect and also returns the same path, so the assignment in
        // choosePicture stores an equal value.
        picPath= GpsApplication.getTempDataPath() + name;
        return GpsApplication.getTempDataPath() + name;
    }


    @Override
    public void takeSuccess(TResult result) {
        LogUtil.e(result.toString());

        // The crop is written to picPath, so the upload goes ahead only if that file exists.
        File f=new File(picPath);
        boolean b=true;
        b=b&f.exists();

        if(b)
        {
            uploadProtrait(f);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        LogUtil.e(result.toString()+msg);
    }

    @Override
    public void takeCancel() {
        LogUtil.e("取消");
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // When the check says WAIT, a permission request is in progress. The pending call is kept
        // so onRequestPermissionsResult can hand it back to PermissionManager and resume it.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if(PermissionManager.TPermissionType.WAIT.equals(type)){
            this.invokeParam = invokeParam;
        }
        return type;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every permission result first goes to TakePhoto's PermissionManager, with the stored
        // invokeParam, to resume any call it had paused.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);


        switch (requestCode){
            case Constants.PermissionRequestCode.STORAGE:
                // Only the first grant result, for WRITE_EXTERNAL_STORAGE as ordered in perms,
                // decides whether to go on to picture selection.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    //已有权限，进行相关操作
                    choosePicture();
                }else{
                    //没有权限，跳到对话框
                    showMissingPermissionDialog();

                }
                break;
        }
    }

    private void showMissingPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        builder.setMessage(getString(R.string.permissionhint));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        // The settings button opens this app's system settings page, where storage permission can
        // be granted by hand.
        builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings();
            }
        });
        builder.show();

    }

    /**
     *  启动应用的设置
     */
    public void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" scheme with this app's package name tells the settings screen which app's
        // details to open.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

}
