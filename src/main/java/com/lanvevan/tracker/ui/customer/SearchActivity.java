/*
 * Home-screen search that looks up either customers or devices by a typed key of at least two
 * characters. Two tab labels choose searchType. A search starts from the keyboard's search action,
 * from the title's right-hand text, or from a tab switch when the box already holds enough text,
 * and each search posts the key and the type to the search URL. onResponse parses the reply
 * according to the current searchType and fills one of two list views, showing a no-data label
 * when the result is empty. Tapping a customer makes it the app's current account and closes this
 * screen, while tapping a device records it and opens its function screen.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.SearchCustomerAdapter;
import com.lanvevan.tracker.adapter.SearchDeviceAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.GpsApplication;
import com.lanvevan.tracker.model.SearchCustomerResultEntry;
import com.lanvevan.tracker.model.SearchDeviceResultEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.Device.DeviceFunctionsActivity;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 *  首页搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText etSearchContent;
    private ListView mListviewCustomer,mListviewDevice;
    private TextView tvNodata;
    private TextView tvSearchCustomer;
    private TextView tvSearchDevice;
    private View line;
    private SearchCustomerAdapter customerAdapter;
    private SearchDeviceAdapter deviceAdapter;
    private LinearLayout llyResult;
    /**
     * Empty lists handed to the adapters at construction; after the first reply, each adapter's
     * mData is pointed at the matching result list below instead.
     */
    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceList;
    /**
     * The lists that the click handlers index into; each reply clears and refills one of them.
     */
    private ArrayList<SearchCustomerResultEntry.RecordBean> mCustomerResultList;
    private ArrayList<SearchDeviceResultEntry.RecordBean> mDeviceResultList;
    /**
     * Defaults to device search and can be overridden by the "searchtype" extra in onCreate.
     */
    private int searchType = Constants.SearchType.Device;
    /**
     * Minimum trimmed key length: "ab" is searched, while " a " trims to "a" and is rejected.
     */
    private final int MIN_SEARCH_KEY = 2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Read before super.onCreate runs; the tab style that iniView applies at its end depends
    	// on searchType.
    	Bundle bundle = getIntent().getExtras();
    	if (bundle!=null) {
    		this.searchType = bundle.getInt("searchtype",Constants.SearchType.Device);
		}
        super.onCreate(savedInstanceState);
    }
    
    @Override
	protected void iniData() {
		super.iniData();
		setContentView( R.layout.activity_search);
	}

	@Override
	protected void iniView() {
		super.iniView();
		// The title slot in this layout is an EditText that serves as the search box.
		etSearchContent = (EditText) findViewById(R.id.tabs_title);
		((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.search));
		findViewById(R.id.tabs_right_tv).setVisibility( View.VISIBLE);
		findViewById(R.id.iv_back).setVisibility( View.VISIBLE);
		tvSearchCustomer = (TextView) findViewById(R.id.tv_typecustomer);
		tvSearchDevice = (TextView) findViewById(R.id.tv_typedevice);
		
		//输入框内容监听
		etSearchContent.addTextChangedListener( new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		//输入框内容回车监听
		etSearchContent.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				boolean hasDone = false;
				// Only the IME search action is handled; returning false for other actions leaves
				// them to the default handling.
				if( i == EditorInfo.IME_ACTION_SEARCH) {
					hasDone = true;
					//搜索
					querySearch();
				}
				return hasDone;
			}
		});
		
		mCustomerList = new ArrayList<>();
		mDeviceList = new ArrayList<>();
		customerAdapter = new SearchCustomerAdapter( this, mCustomerList );
		deviceAdapter = new SearchDeviceAdapter( this, mDeviceList );
		mCustomerResultList = new ArrayList<>();
		mDeviceResultList = new ArrayList<>();

		mListviewCustomer = findViewById( R.id.listview_customer );
		mListviewDevice = findViewById( R.id.listview_device );
		tvNodata =  (TextView) findViewById( R.id.tv_nodata );
		tvNodata.setVisibility( View.GONE );
		line = findViewById( R.id.horizontalline );
		line.setVisibility( View.GONE );
		setOnClickByView( findViewById(R.id.tv_typecustomer) );
		setOnClickByView( findViewById(R.id.tv_typedevice) );
		setOnClickByView( findViewById(R.id.tabs_right_tv) );
		setOnClickByView( findViewById(R.id.iv_back) );
		mListviewCustomer.setAdapter( customerAdapter );
		mListviewCustomer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//切换用户
				SearchCustomerResultEntry.RecordBean bean = mCustomerResultList.get( i);
				// Makes the tapped customer the app's current account, passing the name through
				// safeToString.
				GpsApplication.getInstance().setmCustomAccountInfo( bean.getId(),false, ItStringUtil.safeToString( bean.getName()));
				//关闭搜索界面
				GpsApplication.getInstance().FinishActivityByClass( SearchActivity.class);
			}
		});
		mListviewDevice.setAdapter( deviceAdapter );
		mListviewDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//切换设备
				SearchDeviceResultEntry.RecordBean bean = mDeviceResultList.get( i);
				GpsApplication.getInstance().setAccDeviceId( bean.getId());
				Intent intent = new Intent(SearchActivity.this, DeviceFunctionsActivity.class);
				intent.putExtra( "deviceid",bean.getId());
				intent.putExtra( "devicename",bean.getName());
				startActivity( intent);
			}
		});
		// Applies the style for the initial type, which also sets the hint to match.
		if(searchType==Constants.SearchType.Customer){
			setSearchCustomerStyle();
		}else{
			setSearchDeviceStyle();
		}
	}

    public void setOnClickByView( View view ){
        view.setOnClickListener( this );
    }
    //设置搜索用户的样式
    private void setSearchCustomerStyle() {
        // Each style method also sets searchType, so the highlighted tab and the type sent with
        // the request stay in step.
        searchType = Constants.SearchType.Customer;
        //切换选中背景>与>未选中背景
        tvSearchCustomer.setBackgroundResource( R.drawable.view_textview_border );
        //切换选中字体颜色>与>未选中字体颜色
        tvSearchCustomer.setTextColor( getResources().getColor( R.color.white ) );
        tvSearchDevice.setBackgroundResource( R.drawable.view_textview_border_unselect );
        tvSearchDevice.setTextColor( getResources().getColor( R.color.main_color ) );
        //切换搜索提示
        setHint();
    }
    
	//设置搜索设备的样式
    private void setSearchDeviceStyle() {
    	searchType = Constants.SearchType.Device;
    	//切换选中背景>与>未选中背景
        tvSearchCustomer.setBackgroundResource( R.drawable.view_textview_border_unselect );
        //切换选中字体颜色>与>未选中字体颜色
        tvSearchCustomer.setTextColor( getResources().getColor( R.color.main_color ) );
        tvSearchDevice.setBackgroundResource( R.drawable.view_textview_border );
        tvSearchDevice.setTextColor( getResources().getColor( R.color.white ) );
        //切换搜索提示
        setHint();
	}
    
    //设置搜索框提示
    private void setHint() {
    	if ( searchType==Constants.SearchType.Customer ) {
    		etSearchContent.setHint( getStrByResId( R.string.accountAndName ) );
		}else {
			etSearchContent.setHint( getStrByResId( R.string.nameImeiSim ) );
		}
	}
    
    //查询搜索结果
    private void querySearch() {
    	String content = etSearchContent.getText().toString().trim();
    	// An empty key has length 0, which is below the minimum, so both cases show the same
    	// length toast.
    	if ( TextUtils.isEmpty( content ) || content.length()<MIN_SEARCH_KEY ) {
			showShortToast( getStrByResId( R.string.inputLen2 ) );
		}else {
			//查询结果
	        mProssDialog.show();
	        HashMap<String,String> params = new HashMap<String,String>();
	        params.put("key",content);
	        // The type is sent as the decimal string of the searchType constant.
	        params.put("type",""+searchType);
	        mOkgoUtil.loadData( this,new HttpPackageParams(Constants.Urls.urlSearch,params));
    	}
	}
    
    @Override
    public void onResponse(String successData, Call call, Response response, HttpPackageParams params) {
    	super.onResponse(successData, call, response, params);
    	hideProssDialog();
        // A failed reply shows a toast and leaves the current lists and labels unchanged.
        if (HttpUtils.getResultByJson(successData) != Constants.Config.NET_SUCCESS_CODE) {
            showShortToast( ErrorUtil.getStrByCode( HttpUtils.getResultByJson( successData ),this));
            return;
        }
        if (params.getUrl().equals( Constants.Urls.urlSearch)) {
            // Both indicators are hidden first, and the refresh methods then show exactly one of
            // them.
            tvNodata.setVisibility( View.GONE );
            line.setVisibility( View.GONE );
            // The reply is parsed according to the tab selected when it arrives.
            if (searchType == Constants.SearchType.Customer) {
    			//搜索用户
    	        SearchCustomerResultEntry entry = mGson.fromJson(successData, SearchCustomerResultEntry.class);
    	        if( entry == null ){
    	            return;
    	        }
    	        refreshCustomerResult( entry );
    		}else {
    			//搜索设备
    			SearchDeviceResultEntry entry = mGson.fromJson(successData, SearchDeviceResultEntry.class);
    	        if( entry == null){
    	            return;
    	        }
    	        refreshDevice( entry );
    		}
        }
    }
    
	//刷新设备列表
    private void refreshDevice( SearchDeviceResultEntry entry ) {
    	// Only the list for the current type stays visible, so results from the other type are
    	// hidden but kept.
    	mListviewCustomer.setVisibility( View.GONE );
    	mListviewDevice.setVisibility( View.VISIBLE );	
		mDeviceResultList.clear();
		mDeviceResultList.addAll( entry.getRecord() );
		// Pointing the adapter at mDeviceResultList keeps the displayed rows aligned with the
		// indices the click handler reads.
		deviceAdapter.mData = mDeviceResultList;
		deviceAdapter.notifyDataSetChanged();
		// An empty result shows the no-data label; otherwise the divider line appears above the
		// list.
		if ( mDeviceResultList.size() == 0 ) {
			tvNodata.setVisibility( View.VISIBLE );
		}else {
			line.setVisibility( View.VISIBLE );
		}
	}

	//刷新列表
    private void refreshCustomerResult( SearchCustomerResultEntry entry ){
    	mListviewCustomer.setVisibility( View.VISIBLE );
    	mListviewDevice.setVisibility( View.GONE );
        mCustomerResultList.clear();
        mCustomerResultList.addAll( entry.getRecord() );
        if( mCustomerResultList.size() == 0 ){
            tvNodata.setVisibility( View.VISIBLE );
        }else{
        	line.setVisibility( View.VISIBLE );
        }
        // The adapter is switched to the result list after the visibility update, which gives the
        // same final state as the device path.
        customerAdapter.mData = mCustomerResultList;
        customerAdapter.notifyDataSetChanged();

    }

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				myFinish( etSearchContent,this);
				break;
			case R.id.tabs_right_tv:
				querySearch();
				break;
			case R.id.tv_typecustomer:
				//切换到用户搜索
				setSearchCustomerStyle();
				// A tab switch searches again only when the current text already meets the
				// minimum, so a short key changes the tab without a length toast.
				if ( etSearchContent.getText().toString().trim().length() >= MIN_SEARCH_KEY ){
					querySearch();
				}
				break;
			case R.id.tv_typedevice:
				//切换到设备搜索
				setSearchDeviceStyle();
				if ( etSearchContent.getText().toString().trim().length() >= MIN_SEARCH_KEY ){
					querySearch();
				}
				break;
			default:break;
		}
	}
}
