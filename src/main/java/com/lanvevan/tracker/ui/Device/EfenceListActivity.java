/*
 * Lists the efences of one device, which is passed in as the serializable extra "bean", and lets
 * the user add, open, toggle and delete them. The list is fetched on every onResume, so it
 * refreshes after returning from the map screen used to add or edit a fence. Switch changes and
 * deletes each send one request carrying just the fence id. onResponse, keyed on the request URL,
 * fills the shared mData list behind the adapter, flips the matching fence's isopen flag after a
 * toggle, and reloads the whole list after a delete.
 */
package com.lanvevan.tracker.ui.Device;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.adapter.EfenceListAdapter;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.DeviceAndGpsoneEntry;
import com.lanvevan.tracker.model.EfenceListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MapUtil;
import com.lanvevan.tracker.views.SwitchView;
import com.lanvevan.tracker.views.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class EfenceListActivity extends BaseActivity {
    private final String TAG = "--EfenceListActivity--";
    private ListView mListview;
    private DeviceAndGpsoneEntry.RecordBean mDevicebean;
    /**
     * Backing list handed to the adapter. Because the adapter holds this same object, it is
     * cleared and refilled in place rather than replaced, then notifyDataSetChanged is called.
     */
    private List<EfenceListEntry.RecordBean> mData = null;
    private EfenceListAdapter adapter = null;

    @Override
    protected void iniData() {
        super.iniData();
        setContentView( R.layout.activity_ef_list );
        // The device whose fences are listed. The title, both map intents and every list request
        // read it.
        mDevicebean = (DeviceAndGpsoneEntry.RecordBean) getIntent().getSerializableExtra( "bean" );
    }

    @Override
    protected void iniView() {
        super.iniView();
        ((TextView) findViewById( R.id.tabs_title )).setText( ""+ mDevicebean.getDevicename() );
        ((TextView) findViewById( R.id.tabs_right_tv )).setText( getStrByResId( R.string.add ) );
        findViewById( R.id.tabs_right_tv ).setVisibility( View.VISIBLE );

        // The empty-list text starts hidden. onResponse shows it only when the server returns zero
        // fences.
        findViewById( R.id.tv_title ).setVisibility( View.GONE );
        mListview = (ListView) findViewById( R.id.listview );
        mData = new ArrayList<>(  );
        // The adapter gets the shared list and one listener for every row switch.
        adapter = new EfenceListAdapter( mData ,EfenceListActivity.this,new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(SwitchView view) {
                // The row position is read from the switch's tag and used as an index into mData.
                int pos = (Integer) view.getTag();
                EfenceListEntry.RecordBean bean = mData.get( pos );
                // Both directions send the same request with only the fence id. The local isopen
                // flag is flipped later, in onResponse, after a success reply.
                saveEfenceSwitch( ""+bean.getEfenceid() );
            }

            @Override
            public void toggleToOff(SwitchView view) {
                int pos = (Integer) view.getTag();
                EfenceListEntry.RecordBean bean = mData.get( pos );
                saveEfenceSwitch( ""+bean.getEfenceid() );
            }
        });
        mListview.setAdapter( adapter );
        mListview.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EfenceListEntry.RecordBean bean = mData.get( position );
                // A row tap opens the map screen with both the device and the fence record, while
                // the add button passes only the device.
                Intent intent = MapUtil.buildIntentByMap( EfenceListActivity.this ,3 );
                intent.putExtra( "mDevicebean",mDevicebean );
                intent.putExtra( "recordBean",bean );
                startActivity( intent );
            }
        } );


        mListview.setOnItemLongClickListener( new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog listener can read it. The delete is sent only when
                // the dialog reports f equal to 1.
                final EfenceListEntry.RecordBean recordBean = mData.get( position );
                CustomDialog d = new CustomDialog( EfenceListActivity.this );
                d.setContent( getStrByResId( R.string.deleteFenceTip ) )
                        .setmDialogLisTener( new CustomDialog.CustomDialogLisTener() {
                            @Override
                            public void onClick(int f) {
                                if( f == 1)
                                {
                                    deleteEfence(""+recordBean.getEfenceid());
                                }
                            }
                        });
                d.showDialog();
                return true;
            }
        } );
    }

    public void onTitleRightTextListener(View v) {
        Intent intent = MapUtil.buildIntentByMap( this,3 );
        intent.putExtra( "mDevicebean",mDevicebean );
        startActivity(intent);
    }

    private void queryEfenceList() {
        mProssDialog.show();
        HashMap<String,String> params = new HashMap<>(  );
        params.put("deviceid", mDevicebean.getDeviceid()+"");
        // The map type comes from the stored "AppMap" setting and falls back to "GOOGLE" when none
        // is saved.
        params.put("maptype", mShareData.getString("AppMap","GOOGLE"));
        mOkgoUtil.loadData( EfenceListActivity.this,new HttpPackageParams( Constants.Urls.urlEfencelist,params ) );
    }

    /**
     * Unlike queryEfenceList, this shows no progress dialog, though onResponse still calls
     * hideProssDialog.
     */
    private void saveEfenceSwitch(String efenceid) {
        HashMap<String,String> params = new HashMap<>(  );
        params.put( "efenceid",efenceid );
        mOkgoUtil.loadData( EfenceListActivity.this,new HttpPackageParams( Constants.Urls.urlSwitchefence,params ) );
    }

    private void deleteEfence(String efenceid) {
        HashMap<String,String> params = new HashMap<>(  );
        params.put( "efenceid",efenceid );
        mOkgoUtil.loadData( EfenceListActivity.this,new HttpPackageParams( Constants.Urls.urlDeleteefence,params ) );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume picks up fences added or changed on the map screen.
        queryEfenceList();
    }

    @Override
    public void onResponse(String response, Call call, Response response1, HttpPackageParams params) {
        super.onResponse( response, call, response1, params );
        hideProssDialog();
        if ( HttpUtils.getResultByJson(response) != Constants.Config.NET_SUCCESS_CODE)
        {
            showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson( response ),this));
        }
        else
        {
            if(params.getUrl().equals( Constants.Urls.urlEfencelist ))
            {
                EfenceListEntry entry = mGson.fromJson( response,EfenceListEntry.class );
                // A null entry or a null record leaves the current list untouched.
                if( entry == null) return;
                if( entry.getRecord() == null) return;
                if(entry.getRecord().size() == 0)findViewById( R.id.tv_title ).setVisibility( View.VISIBLE );
                else findViewById( R.id.tv_title ).setVisibility( View.GONE );
                mData.clear();
                mData.addAll( entry.getRecord() );
                adapter.notifyDataSetChanged();
            }
            else if(params.getUrl().equals( Constants.Urls.urlSwitchefence ))
            {
                // Every fence with the sent id has isopen flipped: 1 becomes 0, and any other
                // value becomes 1.
                for(int i=0;i<mData.size();i++) {
                    EfenceListEntry.RecordBean bean = mData.get( i );
                    if(bean.getEfenceid() == ItStringUtil.safeToInt( params.getParams().get( "efenceid" ) ) )
                    {
                        if( bean.getIsopen() == 1 )
                        {
                            bean.setIsopen( 0 );
                        }
                        else {
                            bean.setIsopen( 1 );
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
            else if(params.getUrl().equals( Constants.Urls.urlDeleteefence ))
            {
                // After a delete the list is fetched again, rather than removing the row locally.
                queryEfenceList();
            }
        }
    }
}
