/*
 * Renders an electronic-fence list where each row shows the fence name, a text joining shape and
 * alarm mode, and an on/off switch. All switches share the one listener passed to the constructor.
 * The listener tells rows apart only by the switch's tag, so getView resets that tag on every
 * bind. The backing list is held by reference and read live by getCount and getView.
 */
package com.lanvevan.tracker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.EfenceListEntry;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.ViewHolderUtil;
import com.lanvevan.tracker.views.SwitchView;

import java.util.List;

/**
 * 设备电子围栏列表：名称、形状、报警方式、开关
 * 开关的tag为行位置(Integer)，供开关监听中取出对应围栏
 */
public class EfenceListAdapter extends BaseAdapter {
    private List<EfenceListEntry.RecordBean> mData;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One listener is shared by every row's switch, so it must work out the affected fence from
     * the switch tag, not from which switch object fired.
     */
    private SwitchView.OnStateChangedListener mSwitchListener;

    public EfenceListAdapter(List<EfenceListEntry.RecordBean> data, Context context, SwitchView.OnStateChangedListener listener) {
        this.mData = data;
        this.context = context;
        this.mSwitchListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers identify fences by position.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_item_efence_list, null);
        }

        TextView tvName = ViewHolderUtil.get(convertView, R.id.tv_efence_name);
        TextView tvType = ViewHolderUtil.get(convertView, R.id.tv_efence_type);
        SwitchView switchView = ViewHolderUtil.get(convertView, R.id.switch_efence);

        EfenceListEntry.RecordBean bean = mData.get(position);
        tvName.setText(ItStringUtil.safeToString(bean.getEfencename()));
        // 形状 2:圆形 3:多边形；报警方式 0:出 1:进 2:进出
        String shape = context.getString(bean.getShapetype() == Constants.DeviceConfig.EfenceTypeCircle ? R.string.circle : R.string.polygon);
        int alarmRes;
        // Alarm type 1 maps to "in" and 2 to "in and out". Every other value, including 0 and any
        // unknown code, falls through to "out".
        if (bean.getAlarmtype() == 1) {
            alarmRes = R.string.efenceAlarmIn;
        } else if (bean.getAlarmtype() == 2) {
            alarmRes = R.string.efenceAlarmInOut;
        } else {
            alarmRes = R.string.efenceAlarmOut;
        }
        // Two spaces separate the parts, e.g. a circular fence with alarm type 2 shows the circle
        // string, two spaces, then the in-and-out string.
        tvType.setText(shape + "  " + context.getString(alarmRes));

        // The tag is reset on each bind, because a recycled switch would otherwise still carry the
        // position of the row it showed before.
        switchView.setTag(position);
        // Only isopen == 1 shows the switch on; any other value shows it off.
        switchView.setOpened(bean.getIsopen() == 1);
        switchView.setOnStateChangedListener(mSwitchListener);
        return convertView;
    }
}
