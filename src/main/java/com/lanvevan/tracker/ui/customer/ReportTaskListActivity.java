/*
 * Shows a customer's alert report tasks in a list and reloads them from the server each time the
 * screen resumes. A tapped task, or a new one started from the title's add icon, is passed to
 * ReportTaskDetailActivity together with the cached alert metadata. A long press asks for
 * confirmation and sends a delete request. Every server reply arrives in onResponse, which
 * branches on the request URL: a delete reloads the list, and a successful list load fetches the
 * alert metadata if it is not already held.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.ReportTaskListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.AlertMetaEntry;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 报警任务列表
 */
public class ReportTaskListActivity extends BaseActivity {
	private final String TAG = ReportTaskListActivity.class.getSimpleName();
	private ListView mListview;
	private ImageView ivAdd;
	/**
	 * Shared with the adapter and refreshed in place with clear and addAll, so the adapter keeps
	 * rendering this same list object.
	 */
	private List<ReportTaskListEntry.RecordBean> mData = null;
	/**
	 * Null until a metadata reply is parsed; once it is set, queryAlertMeta sends no further
	 * requests.
	 */
	private AlertMetaEntry alertMetaEntry;
	private ReportTaskListAdapter adapter = null;
    
    @Override
	protected void iniData() {
		super.iniData();
		setContentView(R.layout.activity_reporttask_list);
	}

	@Override
	protected void iniView() {
		super.iniView();
		((TextView)findViewById(R.id.tabs_title)).setText(getStrByResId(R.string.reporttasklist));
		((TextView)findViewById(R.id.tabs_right_tv)).setText(getStrByResId(R.string.add));
		findViewById(R.id.tabs_right_tv).setVisibility( View.GONE);
		findViewById(R.id.tv_nodata).setVisibility(View.GONE);
		
		ivAdd = findViewById(R.id.tabs_right);
		ivAdd.setImageResource( R.drawable.add);
		ivAdd.setVisibility(View.VISIBLE);
		
		mListview = findViewById( R.id.listview);
		mData = new ArrayList<>();
		adapter = new ReportTaskListAdapter(mData,this);
		mListview.setAdapter(adapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//点击详情
				ReportTaskListEntry.RecordBean bean = mData.get( i);
				Intent intent = new Intent(ReportTaskListActivity.this, ReportTaskDetailActivity.class);
				intent.putExtra( "task", bean);
				intent.putExtra( "AlertMetaEntry",alertMetaEntry);
				startActivity( intent);
			}
		});
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				//删除
				final ReportTaskListEntry.RecordBean recordBean = mData.get( i);
				CustomDialog dialog = new CustomDialog( ReportTaskListActivity.this);
				dialog.setContent( getStrByResId(R.string.delRecord)+"\n"+getStrByResId(R.string.report)+":"+recordBean.getTaskname())
						.setmDialogLisTener(new CustomDialog.CustomDialogLisTener() {
							@Override
							public void onClick(int option) {
								// Only option 1 sends the delete; any other option does nothing
								// here. The delete reply comes back through the
								// urlReportTaskDelete branch of onResponse, which reloads the
								// list.
								if(option == 1){
									//删除
									apiNetwork.deleteReporttask( recordBean.getTaskid());
								}
							}
						});
				dialog.showDialog();
				// Returning true consumes the long press, so the item click that opens the detail
				// screen does not also fire.
				return true;
			}
		});
	}
	public void onTitleRightListener( View view){
		//点击添加
		Intent intent = new Intent(this, ReportTaskDetailActivity.class);
		intent.putExtra( "AlertMetaEntry",alertMetaEntry);
		startActivity( intent);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Fetching on every resume means the list is loaded again after returning from the detail
		// screen.
		queryReportTaskList();
	}

	private void queryReportTaskList() {
		// Falls back to 0 when no customer id is stored in the shared user data.
		long customerId = mShareDataUser.getLong( "customerid",0);
		apiNetwork.queryTaskReportList( customerId);
	}

	@Override
	public void onResponse(String successData, Call call, Response response, HttpPackageParams params) {
		super.onResponse(successData, call, response, params);
		hideProssDialog();
		int result = HttpUtils.getResultByJson( successData);
		// Any non-success code shows a toast mapped from that code and stops, whichever request it
		// answers.
		if( result != Constants.Config.NET_SUCCESS_CODE){
			//报错
			showShortToast( ErrorUtil.getStrByCode( HttpUtils.getResultByJson(successData),this));
			return;
		}
		if( params.getUrl().equals( ApiNetwork.urlReportTaskList)){
			//查询列表成功
			ReportTaskListEntry entry = mGson.fromJson( successData, ReportTaskListEntry.class);
			// A missing body or record leaves both the list and the no-data label as they were.
			if( entry == null || entry.getRecord() == null){
				return;
			}
			if( entry.getRecord().size() == 0){
				findViewById( R.id.tv_nodata).setVisibility( View.VISIBLE);
			}else{
				findViewById( R.id.tv_nodata).setVisibility( View.GONE);
			}
			mData.clear();
			mData.addAll( entry.getRecord());
			adapter.notifyDataSetChanged();
			//查询元数据信息
			queryAlertMeta();
		}else if(params.getUrl().equals( ApiNetwork.urlReportTaskDelete)){
			//删除之后刷新列表
			queryReportTaskList();
		}else if(params.getUrl().equals( Constants.Urls.urlAlertMeta)) {
			// The parsed object is kept even when its record is null, so a non-null entry still
			// blocks later metadata requests.
			alertMetaEntry = mGson.fromJson( successData, AlertMetaEntry.class);
			if( alertMetaEntry == null || alertMetaEntry.getRecord() == null){
				return;
			}
		}
	}

	private void queryAlertMeta() {
		if( alertMetaEntry != null){
			//已查询到。无需重新查询
			return;
		}
		// This progress dialog is hidden again at the top of onResponse.
		mProssDialog.show();
		HashMap<String,String> params = new HashMap<>(  );
		// The metadata request carries an empty parameter map.
		mOkgoUtil.loadData( this,new HttpPackageParams( Constants.Urls.urlAlertMeta,params));
	}

}
