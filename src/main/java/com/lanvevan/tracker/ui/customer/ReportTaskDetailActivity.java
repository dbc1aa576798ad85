/*
 * Creates a new report task or edits an existing one, using a single
 * ReportTaskListEntry.RecordBean held in the field task as the shared state. iniData takes the
 * task from the launching intent, or builds a default one and marks the screen as new. iniView
 * then binds the views and copies the task's fields into selection icons, labels and row
 * visibility. Taps either flip a flag that is mirrored straight into task, or open an option list,
 * date picker or dialog whose result comes back through onActivityResult or a callback and updates
 * task. Saving validates task and the edit fields, then sends a create or update request, and
 * onResponse closes the screen when the server reports success.
 */
package com.lanvevan.tracker.ui.customer;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.model.AlertMetaEntry;
import com.lanvevan.tracker.model.DeviceListEntry;
import com.lanvevan.tracker.model.OptionCheckEntry;
import com.lanvevan.tracker.model.ReportTaskListEntry;
import com.lanvevan.tracker.net.HttpPackageParams;
import com.lanvevan.tracker.net.HttpUtils;
import com.lanvevan.tracker.ui.base.BaseActivity;
import com.lanvevan.tracker.ui.common.DateDialogActivity;
import com.lanvevan.tracker.utils.ApiNetwork;
import com.lanvevan.tracker.utils.DateUtil;
import com.lanvevan.tracker.utils.ErrorUtil;
import com.lanvevan.tracker.utils.ItStringUtil;
import com.lanvevan.tracker.utils.MarkerIconUtil;
import com.lanvevan.tracker.views.dialog.ReportFileFormatDialog;
import com.lanvevan.tracker.views.dialog.ReportTaskRunTypeDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Response;

/**
 * All views registered through setOnclick share the single onClick below, which dispatches on the
 * view id.
 */
public class ReportTaskDetailActivity extends BaseActivity implements View.OnClickListener {

	private final String TAG = "ReportTaskListActivity";
	private TextView tvTitle, tvSave, tvReportName, tvReportType, tvDeviceNumber,
			tvDriveBehavior, tvAlertNumber, tvTaskType, tvBegintime, tvEndtime, tvFileFormat;
	private EditText etReportName, etMail1, etMail2, etMail3;
	/**
	 * The record that every handler edits and that is sent on save. It holds the task being
	 * edited, or a default built in iniData when the intent carries none.
	 */
	private ReportTaskListEntry.RecordBean task;
	/**
	 * Set only in iniData. It selects the title, the create or update validation path, and whether
	 * the report type may still be changed.
	 */
	private boolean isNew = false;

	private RelativeLayout rlyReportName, rlyDrivebehavior, rlyAlert, rlyAcc, rlyScheduleType,
			rlyBegintime, rlyEndtime, rlyReportNameNew, rlyTaskType, rlyShowFenceName, rlyDriftFilter;

	private ImageView ivAccOn, ivAccOff, ivDaily, ivWeekly, ivDriftFilter, ivShowFenceName;
	/**
	 * Supplied by the caller through the intent. Its record list defines the alarm options and the
	 * "all" count. handleAlertType and setAlertNumberTextView read it without a null check, so it
	 * must be present whenever an alarm report type is shown.
	 */
	private AlertMetaEntry alertMetaEntry;
	/**
	 * Position i of this list must match position i of delArray, because initDeleteButton pairs
	 * each field with its clear button by index.
	 */
	private ArrayList<View> edittextArray = new ArrayList<>();
	// 与edittextArray一一对应的删除按钮
	private int[] delArray = new int[]{R.id.iv_delreportname, R.id.iv_delemail1, R.id.iv_delemail2, R.id.iv_delemail3};
	private TextView tvShowFenceName, tvDriftFilter;

	@Override
	protected void iniData() {
		super.iniData();
		setContentView(R.layout.activity_report_task_detail);
		// Both extras come from the list screen. A missing "task" extra means a new task is being
		// created.
		task = (ReportTaskListEntry.RecordBean) getIntent().getSerializableExtra("task");
		alertMetaEntry = (AlertMetaEntry) getIntent().getSerializableExtra("AlertMetaEntry");
		if (task == null) {
			isNew = true;
			task = buildDefaultTask();
		}
	}

	/**
	 * Builds the starting state for a new task. ACC on/off, daily/weekly and drift filter start
	 * selected, and the file type is Excel. Run type 0 and report type 0 mean "not chosen", and
	 * handleNewReportTask rejects both with a toast. Start and end time 0 mean "unset", for
	 * validation and for the date pickers' default.
	 */
	private ReportTaskListEntry.RecordBean buildDefaultTask() {
		ReportTaskListEntry.RecordBean taskListEntry = new ReportTaskListEntry.RecordBean();
		taskListEntry.setEmails("");
		taskListEntry.setIsaccon(true);
		taskListEntry.setIsaccoff(true);
		taskListEntry.setIsrunbyday(1);
		taskListEntry.setIsrunbyweek(1);
		taskListEntry.setStarttime(0);
		taskListEntry.setEndtime(0);
		taskListEntry.setFiletype(Constants.ReportFile_EXCEL);
		// A null drive-behaviour or alarm list is treated everywhere in this class as "all
		// selected", so these defaults mean every type is included.
		taskListEntry.setDrivebehavior(null);
		taskListEntry.setAlarmtype(null);
		taskListEntry.setIsdriftfilter(true);
		taskListEntry.setIsgeofencename(false);
		taskListEntry.setRuntype(0);//不选
		taskListEntry.setReporttype(0);
		taskListEntry.setDeviceids(null);
		taskListEntry.setDevicecount(0);
		return taskListEntry;
	}

	@Override
	protected void iniView() {
		super.iniView();

		tvTitle = findViewById(R.id.tabs_title);
		tvSave = findViewById(R.id.tabs_right_tv);

		tvSave.setText(getStrByResId(R.string.save));
		tvSave.setVisibility(View.VISIBLE);
		rlyReportName = findViewById(R.id.rly_reportname);
		rlyReportNameNew = findViewById(R.id.rly_reportnamenew);
		rlyDrivebehavior = findViewById(R.id.rly_drivebehavior);
		rlyAlert = findViewById(R.id.rly_alerttype);
		rlyAcc = findViewById(R.id.rly_acc);
		rlyScheduleType = findViewById(R.id.rly_scheduletype);
		rlyBegintime = findViewById(R.id.rly_begintime);
		rlyEndtime = findViewById(R.id.rly_endtime);
		rlyTaskType = findViewById(R.id.rly_runtype);
		rlyShowFenceName = findViewById(R.id.rly_showgeofencename);
		rlyDriftFilter = findViewById(R.id.rly_driftfilter);

		ivAccOn = findViewById(R.id.iv_on);
		ivAccOff = findViewById(R.id.iv_off);
		ivDaily = findViewById(R.id.iv_daily);
		ivWeekly = findViewById(R.id.iv_weekly);
		ivDriftFilter = findViewById(R.id.iv_driftfilter);
		ivShowFenceName = findViewById(R.id.iv_showgeofencename);

		// Both the icon and its label are registered, so a tap on either one toggles the same
		// option.
		setOnclick(R.id.iv_on);
		setOnclick(R.id.tv_accon);
		setOnclick(R.id.iv_off);
		setOnclick(R.id.tv_accoff);
		setOnclick(R.id.iv_daily);
		setOnclick(R.id.tv_daily);
		setOnclick(R.id.iv_weekly);
		setOnclick(R.id.tv_weekly);
		setOnclick(R.id.tv_fileformat);
		setOnclick(R.id.iv_driftfilter);
		setOnclick(R.id.tv_driftfilter);
		setOnclick(R.id.iv_showgeofencename);
		setOnclick(R.id.tv_showgeofencename);

		// These option rows start hidden. showTaskTypeUi and handleReportTypeUi later reveal only
		// the ones that fit the run type and report type.
		rlyDrivebehavior.setVisibility(View.GONE);
		rlyAlert.setVisibility(View.GONE);
		rlyAcc.setVisibility(View.GONE);
		rlyScheduleType.setVisibility(View.GONE);
		rlyBegintime.setVisibility(View.GONE);
		rlyEndtime.setVisibility(View.GONE);

		tvReportName = findViewById(R.id.tv_reportname);
		tvReportType = findViewById(R.id.tv_reporttype);
		tvDeviceNumber = findViewById(R.id.tv_devicenumber);
		tvDriveBehavior = findViewById(R.id.tv_drivingbehavior);
		tvAlertNumber = findViewById(R.id.tv_alertnumber);
		tvTaskType = findViewById(R.id.tv_tasktype);
		tvBegintime = findViewById(R.id.tv_begintime);
		tvEndtime = findViewById(R.id.tv_endtime);
		tvFileFormat = findViewById(R.id.tv_fileformat);
		tvShowFenceName = findViewById(R.id.tv_showgeofencename);
		tvDriftFilter = findViewById(R.id.tv_driftfilter);

		etReportName = findViewById(R.id.et_reportname);
		etMail1 = findViewById(R.id.et_email1);
		etMail2 = findViewById(R.id.et_email2);
		etMail3 = findViewById(R.id.et_email3);

		// The add order must follow delArray: report name first, then the three mail fields.
		edittextArray.add(etReportName);
		edittextArray.add(etMail1);
		edittextArray.add(etMail2);
		edittextArray.add(etMail3);

		// Must run after edittextArray is filled, because it walks that list.
		initDeleteButton();
		//设置UI
		if (isNew) {
			tvTitle.setText(getStrByResId(R.string.schedule4report));
			rlyReportName.setVisibility(View.GONE);
			rlyReportNameNew.setVisibility(View.VISIBLE);
		} else {
			tvTitle.setText(task.getTaskname());
			tvReportName.setText(task.getTaskname());
			if (task.getRuntype() == Constants.ReportTaskRunType.Schedule) {
				rlyReportName.setVisibility(View.GONE);
				rlyReportNameNew.setVisibility(View.VISIBLE);
			} else {
				rlyReportName.setVisibility(View.VISIBLE);
				rlyReportNameNew.setVisibility(View.GONE);
			}
			tvReportName.setText(task.getTaskname());
			etReportName.setText(task.getTaskname());
			// The run-type and time rows are disabled for existing tasks. onClick also returns
			// early for existing single tasks, so nothing else can be changed there either.
			rlyTaskType.setEnabled(false);
			rlyBegintime.setEnabled(false);
			rlyEndtime.setEnabled(false);

			handleSingleTaskUi();
		}

		tvReportType.setText(getReportTypeShow(task.getReporttype()));

		setOnclick(R.id.rly_reporttype);
		setOnclick(R.id.rly_alerttype);
		setOnclick(R.id.rly_devices);
		setOnclick(R.id.rly_drivebehavior);
		setOnclick(R.id.rly_runtype);
		setOnclick(R.id.rly_begintime);
		setOnclick(R.id.rly_endtime);
		setOnclick(R.id.rly_fileformat);

		// For an existing task, the "All" label comes from the stored isalldevice flag. A new task
		// starts as a plain count of 0. Here deviceids must be comma-separated integers, because
		// Integer.parseInt throws on any other token.
		boolean isAllDeviceSelect = false;
		if (!isNew) {
			if (task.getIsalldevice() == 1) {
				isAllDeviceSelect = true;
			} else {
				String[] str = task.getDeviceids().split(",");
				ArrayList<Integer> deviceIds = new ArrayList<>();
				for (String id : str) {
					deviceIds.add(Integer.parseInt(id));
				}
			}
		}
		setEmailsEditText(task.getEmails());

		setDeviceNumberTextView(task.getDevicecount(), isAllDeviceSelect);

		// Each of these copies one part of task into the views. handleReportTypeUi decides which
		// option rows are visible for the current report type.
		showTaskTypeUi();
		showFileTypeUi();
		setScheduleTypeUi();
		setAccUi();
		setDrifterFilterCheckedUi();
		setShowGeofenceUi();
		handleReportTypeUi(task.getReporttype());
		// A new task shows empty time labels rather than formatting the 0 placeholder.
		if (!isNew) {
			tvBegintime.setText(DateUtil.getStringTimeByLong(task.getStarttime()));
			tvEndtime.setText(DateUtil.getStringTimeByLong(task.getEndtime()));
		} else {
			tvBegintime.setText("");
			tvEndtime.setText("");
		}
	}

	/**
	 * The icon's selected state works as the checkbox. The toggle handlers read it back, so it
	 * must start in step with task.
	 */
	private void setDrifterFilterCheckedUi() {
		if (task.isIsdriftfilter()) {
			//选中
			ivDriftFilter.setSelected(true);
		} else {
			ivDriftFilter.setSelected(false);
		}
	}

	private void setShowGeofenceUi() {
		if (task.isIsgeofencename()) {
			//选中
			ivShowFenceName.setSelected(true);
		} else {
			ivShowFenceName.setSelected(false);
		}
	}

	private void setAccUi() {
		if (task.isIsaccon()) {
			ivAccOn.setSelected(true);
		} else {
			ivAccOn.setSelected(false);
		}

		if (task.isIsaccoff()) {
			ivAccOff.setSelected(true);
		} else {
			ivAccOff.setSelected(false);
		}
	}

	/**
	 * The run-by-day and run-by-week flags are ints, where 1 means selected and anything else
	 * means not selected.
	 */
	private void setScheduleTypeUi() {
		if (task.getIsrunbyday() == 1) {
			ivDaily.setSelected(true);
		} else {
			ivDaily.setSelected(false);
		}

		if (task.getIsrunbyweek() == 1) {
			ivWeekly.setSelected(true);
		} else {
			ivWeekly.setSelected(false);
		}
	}

	/**
	 * 如果是单次任务详情。所有输入框均不可操作
	 */
	private void handleSingleTaskUi() {
		// Only single-run tasks are locked. Schedule tasks stay editable.
		if (task.getRuntype() != Constants.ReportTaskRunType.Single) return;

		etReportName.setEnabled(false);
		etReportName.setFocusable(false);
		etMail1.setEnabled(false);
		etMail1.setFocusable(false);
		etMail2.setEnabled(false);
		etMail2.setFocusable(false);
		etMail3.setEnabled(false);
		etMail3.setFocusable(false);
		// Hiding Save removes the only way to submit, so a single task can be viewed but not sent.
		tvSave.setVisibility(View.GONE);
	}

	/**
	 * 初始化删除按钮状态
	 */
	private void initDeleteButton() {
		// Wires each field to its clear button by shared index i.
		for (int i = 0; i < edittextArray.size(); i++) {
			final EditText et = (EditText) edittextArray.get(i);
			final ImageView delButton = findViewById(delArray[i]);
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// The button shows only while the field is focused and holds text, so leaving
					// a field hides its button.
					if (hasFocus && ((EditText) v).getText().length() > 0) {
						delButton.setVisibility(View.VISIBLE);
					} else {
						delButton.setVisibility(View.GONE);
					}
				}
			});
			et.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

				}

				@Override
				public void afterTextChanged(Editable editable) {
					// The focus listener covers entering and leaving the field, and this watcher
					// covers typing and clearing. Together they keep the button correct in both
					// cases.
					if (editable.length() > 0 && et.hasFocus()) {
						delButton.setVisibility(View.VISIBLE);
					} else {
						delButton.setVisibility(View.GONE);
					}
				}
			});
			delButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the text fires afterTextChanged with length 0, which hides the
					// button again.
					et.setText("");
				}
			});
		}
	}

	/**
	 * Splits the stored comma-separated list into the three mail fields in order. For example,
	 * "a@x,b@y" fills mail1 and mail2 and leaves mail3 empty. A null or empty value leaves all
	 * three blank.
	 */
	private void setEmailsEditText(String emails) {
		if (TextUtils.isEmpty(emails)) {
			return;
		}

		final String[] emailsStr = emails.split(",");
		EditText[] et = new EditText[]{etMail1, etMail2, etMail3};

		for (int i = 0; i < emailsStr.length; i++) {
			et[i].setText(emailsStr[i]);
		}
	}

	/**
	 * 注意：reportType是从1开始的，数组是从0开始的
	 */
	private String getReportTypeShow(int reportType) {
		// Report types are numbered from 1 and the array index from 0. For example, type 3 reads
		// ReportType[2]. Type 0 ("not chosen") and any out-of-range value give an empty label.
		if (reportType < 1 || reportType > MarkerIconUtil.ReportType.length) {
			return "";
		}
		return getStrByResId(MarkerIconUtil.ReportType[reportType - 1]);
	}

	/**
	 * A missing view id is logged and skipped rather than causing a NullPointerException during
	 * setup.
	 */
	private void setOnclick(int viewId) {
		View view = findViewById(viewId);
		if (view == null) {
			Log.e(TAG, "######################View id not exist:" + viewId);
			return;
		}
		view.setOnClickListener(this);
	}


	/**
	 * Save entry point. The customer id is read from shared preferences, defaulting to 0, and the
	 * work is handed to the create or update path.
	 */
	public void onTitleRightTextListener(View view) {
		long userId = mShareDataUser.getLong("customerid", 0);
		if (isNew) {
			handleNewReportTask(userId);
		} else {
			handleUpdateReportTask(userId);
		}
	}

	/**
	 * 新添一个报告任务
	 */
	private void handleNewReportTask(long userId) {
		// Checks run in a fixed order: name, report type, devices, ACC, run type, times, then
		// emails. The first failure shows a toast and returns without sending. The name is already
		// written into task even when a later check fails.
		String taskName = etReportName.getText().toString();

		if (TextUtils.isEmpty(taskName)) {
			showShortToast(getStrByResId(R.string.inputReportName));
			return;
		}
		task.setTaskname(taskName);

		// 0 is the "not chosen" value set by buildDefaultTask.
		if (task.getReporttype() == 0) {
			showShortToast(getStrByResId(R.string.selectReportNull));
			return;
		}

		if (TextUtils.isEmpty(task.getDeviceids())) {
			showShortToast(getStrByResId(R.string.inputTargetName));
			return;
		}

		// An engine event report needs at least one of ACC on or ACC off.
		if (task.getReporttype() == Constants.ReportType.accReport) {//Engine Event Report
			//使用ACC选项的时候，这两个得有一个
			if (!task.isIsaccon() && !task.isIsaccoff()) {
				showShortToast(getStrByResId(R.string.selectACCType));
				return;
			}
		} else if (task.getReporttype() == Constants.ReportType.drivingOverview || task.getReporttype() == Constants.ReportType.drivingOverview || task.getReporttype() == Constants.ReportType.drivingOverview) {//Driving Behavior Report
			//没有使用alarmtype，所以不作限制

		} else if (task.getReporttype() == Constants.ReportType.alarmTotal || task.getReporttype() == Constants.ReportType.alarmReport) {//Alarm Event Report

		}
		// Run type 0 means the user never picked single or schedule.
		if (task.getRuntype() == 0) {
			showShortToast(getStrByResId(R.string.scheduleTypeNull));
			return;
		}
		// A single run needs both times set and end not before start. Equal times pass this check.
		if (task.getRuntype() == Constants.ReportTaskRunType.Single) {
			if (task.getStarttime() == 0) {
				showShortToast(getStrByResId(R.string.inputStartTime));
				return;
			}
			if (task.getEndtime() == 0) {
				showShortToast(getStrByResId(R.string.inputEndTime));
				return;
			}

			if (task.getEndtime() < task.getStarttime()) {
				showShortToast(getStrByResId(R.string.distimeError));
				return;
			}
		} else if (task.getRuntype() == Constants.ReportTaskRunType.Schedule) {
			if (task.getIsrunbyday() == 0 && task.getIsrunbyweek() == 0) {
				showShortToast(getStrByResId(R.string.selectRunWay));
				return;
			}
		}

		// Each trimmed, non-empty address is checked and appended with a leading comma; the first
		// comma is removed at the end. For example, "a@x", "", "c@y" builds ",a@x,c@y" and stores
		// "a@x,c@y". One invalid entry aborts the whole save.
		String mail1 = etMail1.getText().toString().trim();
		String mail2 = etMail2.getText().toString().trim();
		String mail3 = etMail3.getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mail1)) {
			if (checkMail(mail1)) {
				sb.append(",");
				sb.append(mail1);
			} else {
				showShortToast(getStrByResId(R.string.emailFormatError));
				return;
			}

		}
		if (!TextUtils.isEmpty(mail2)) {
			if (checkMail(mail2)) {
				sb.append(",");
				sb.append(mail2);
			} else {
				showShortToast(getStrByResId(R.string.emailFormatError));
				return;
			}
		}
		if (!TextUtils.isEmpty(mail3)) {
			if (checkMail(mail3)) {
				sb.append(",");
				sb.append(mail3);
			} else {
				showShortToast(getStrByResId(R.string.emailFormatError));
				return;
			}
		}
		// If every field is blank, emails stays at the "" set by buildDefaultTask.
		if (sb.length() > 0) {
			task.setEmails(sb.substring(1));
		}
		// The reply arrives asynchronously in onResponse, which closes the screen on success.
		apiNetwork.newReportTask(userId, task);

	}

	private boolean checkMail(String userMail) {
		if (TextUtils.isEmpty(userMail)) {
			return false;
		}
		int index = userMail.indexOf("@");
		return index > 0;
	}

	/**
	 * 更新报告任务
	 */
	private void handleUpdateReportTask(long userId) {
		// An existing single task is never sent and no toast is shown. The Save button is already
		// hidden for it by handleSingleTaskUi.
		if (task.getRuntype() == Constants.ReportTaskRunType.Single) {
			return;
		}

		// The update order differs from create: run days first, then name, ACC, emails, and
		// devices last. Report type and run type are not checked here because they cannot change
		// after creation.
		if (task.getIsrunbyday() == 0 && task.getIsrunbyweek() == 0) {
			showShortToast(getStrByResId(R.string.selectRunWay));
			return;
		}

		String taskName = etReportName.getText().toString();
		if (TextUtils.isEmpty(taskName)) {
			showShortToast(getStrByResId(R.string.inputReportName));
			return;
		} else {
			task.setTaskname(taskName);
		}


		if (task.getReporttype() == Constants.ReportType.accReport) {
			if (!task.isIsaccon() && !task.isIsaccoff()) {
				showShortToast(getStrByResId(R.string.selectACCType));
				return;
			}
		}

		String mail1 = etMail1.getText().toString().trim();
		String mail2 = etMail2.getText().toString().trim();
		String mail3 = etMail3.getText().toString().trim();
		StringBuilder sb = new StringBuilder();
		if (!TextUtils.isEmpty(mail1)) {
			if (checkMail(mail1)) {
				sb.append(",");
				sb.append(mail1);
			} else {
				showShortToast(getStrByResId(R.string.emailFormatError));
				return;
			}

		}
		if (!TextUtils.isEmpty(mail2)) {
			if (checkMail(mail2)) {
				sb.append(",");
				sb.append(mail2);
			} else {
				showShortToast(getStrByResId(R.string.emailFormatError));
				return;
			}
		}
		if (!TextUtils.isEmpty(mail3)) {
			if (checkMail(mail3)) {
				sb.append(",");
				sb.append(mail3);
			} else {
				showShortToast(getStrByResId(R.string.emailFormatError));
				return;
			}
		}
		// Unlike create, update always writes emails and stores "" when every field is blank, so
		// addresses can be removed.
		task.setEmails(sb.length() > 0 ? sb.substring(1) : "");

		// An explicit device list is required only when the task is not marked as covering all
		// devices.
		if (task.getIsalldevice() == 0 && TextUtils.isEmpty(task.getDeviceids())) {
			showShortToast(getStrByResId(R.string.inputTargetName));
			return;
		}
		apiNetwork.updateReportTask(userId, task);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onResponse(String result, Call call, Response response, HttpPackageParams hpp) {
		super.onResponse(result, call, response, hpp);
		hideProssDialog();
		// Any non-success code shows the mapped error and stops. Otherwise the branch is chosen by
		// the request URL.
		int resultCode = HttpUtils.getResultByJson(result);
		if (resultCode != Constants.Config.NET_SUCCESS_CODE) {
			showShortToast(ErrorUtil.getStrByCode(HttpUtils.getResultByJson(result), this));
			return;
		} else if (hpp.getUrl().equals(ApiNetwork.urlDeviceList)) {
			// The device list reply opens the device picker, because requestDevices only fetches
			// the list.
			DeviceListEntry deviceListEntry = mGson.fromJson(result, DeviceListEntry.class);
			handleDevices(deviceListEntry);
		} else if (hpp.getUrl().equals(ApiNetwork.urlReportTaskCreate)) {
			showShortToast(getStrByResId(R.string.saveSuccess));
			// Create and edit both close the screen after a successful save.
			finish();
		} else if (hpp.getUrl().equals(ApiNetwork.urlReportTaskEdit)) {
			showShortToast(getStrByResId(R.string.saveSuccess));
			finish();
		}
	}

	@Override
	public void onClick(View view) {
		// Existing single tasks ignore every tap, which matches their read-only layout.
		if (!isNew) {//更新
			if (task.getRuntype() == Constants.ReportTaskRunType.Single) {//单次任务不允许修改
				return;
			}
		}

		switch (view.getId()) {
			case R.id.rly_reporttype:
				// The report type can be chosen only while creating a task.
				if (isNew)//更新的时候，不能修改报告类型
					handleReportType();
				break;

			case R.id.rly_alerttype:
				handleAlertType();
				break;

			case R.id.rly_devices:
				// The device list is fetched from the server on each tap, and the picker opens
				// only once handleDevices gets the reply.
				requestDevices();
				break;

			case R.id.iv_on:
			case R.id.tv_accon:
				handleAcconCheck();
				break;

			case R.id.iv_off:
			case R.id.tv_accoff:
				handleAccoffCheck();
				break;

			case R.id.iv_daily:
			case R.id.tv_daily:
				handleDailyCheck();
				break;
			case R.id.iv_weekly:
			case R.id.tv_weekly:
				handleWeeklyCheck();
				break;

			case R.id.rly_drivebehavior:
				handleDriveBehavior();
				break;

			case R.id.rly_runtype:
				chooseTaskType();
				break;

			case R.id.rly_begintime:
				inputBegintime();
				break;

			case R.id.rly_endtime:
				inputEndtime();
				break;

			case R.id.rly_fileformat:
				chooseFileType();
				break;
			case R.id.iv_driftfilter:
			case R.id.tv_driftfilter:
				handleDriftFilterCheck();
				break;
			case R.id.iv_showgeofencename:
			case R.id.tv_showgeofencename:
				handleShowGeofenceNameCheck();
				break;
		}

	}

	/**
	 * Each toggle flips the icon first and then copies its new state into task, so the view and
	 * task stay in step.
	 */
	private void handleDriftFilterCheck() {
		ivDriftFilter.setSelected(!ivDriftFilter.isSelected());
		task.setIsdriftfilter(ivDriftFilter.isSelected());
	}

	private void handleShowGeofenceNameCheck() {
		ivShowFenceName.setSelected(!ivShowFenceName.isSelected());
		task.setIsgeofencename(ivShowFenceName.isSelected());
	}

	private void handleAcconCheck() {
		ivAccOn.setSelected(!ivAccOn.isSelected());
		task.setIsaccon(ivAccOn.isSelected());
	}

	private void handleAccoffCheck() {
		ivAccOff.setSelected(!ivAccOff.isSelected());
		task.setIsaccoff(ivAccOff.isSelected());
	}

	private void handleDailyCheck() {
		ivDaily.setSelected(!ivDaily.isSelected());
		// The stored flag is an int, so the boolean icon state is mapped to 1 or 0.
		task.setIsrunbyday(ivDaily.isSelected() ? 1 : 0);
	}

	private void handleWeeklyCheck() {
		ivWeekly.setSelected(!ivWeekly.isSelected());
		task.setIsrunbyweek(ivWeekly.isSelected() ? 1 : 0);
	}

	/**
	 * 请求设备列表
	 */
	private void requestDevices() {
		long userId = mShareDataUser.getLong("customerid", 0);
		apiNetwork.queryDeviceList(userId);
	}

	/**
	 * 处理不同的报告类型
	 */
	private void handleReportType() {
		// Option ids are index + 1, so the chosen id equals the report type value. Single choice
		// is used, and the current type is preselected when one is set.
		ArrayList<OptionCheckEntry> optionCheckEntries = new ArrayList<>(MarkerIconUtil.ReportType.length);
		//reportType is start from 1
		for (int index = 0; index < MarkerIconUtil.ReportType.length; index++) {
			OptionCheckEntry entry = new OptionCheckEntry(index + 1, getStrByResId(MarkerIconUtil.ReportType[index]), false);
			optionCheckEntries.add(entry);
		}
		Intent intent = new Intent(this, OptionCheckActivity.class);
		intent.putExtra("optionList", optionCheckEntries);
		intent.putExtra("multiChecked", false);
		intent.putExtra("title", getStrByResId(R.string.reportType));
		if (task.getReporttype() > 0) {
			intent.putExtra("selectedId", task.getReporttype());
		}
		startActivityForResult(intent, Constants.RequestCode.ReportType);
	}

	/**
	 * 处理不同的驾驶行为类型
	 */
	private void handleDriveBehavior() {
		ArrayList<OptionCheckEntry> optionCheckEntries = new ArrayList<>(MarkerIconUtil.DriveBehaviorType.length);
		// Every option starts checked when the stored list is null, empty or full length.
		// Otherwise none start checked, and the stored ids are checked below. For example, with
		// list [2,4], only ids 2 and 4 are checked.
		boolean isDefaultCheckedAlal = task.getDrivebehavior() == null || task.getDrivebehavior().size() == 0 || (task.getDrivebehavior().size() == MarkerIconUtil.DriveBehaviorType.length);
		for (int index = 0; index < MarkerIconUtil.DriveBehaviorType.length; index++) {
			OptionCheckEntry entry = new OptionCheckEntry(index + 1, getStrByResId(MarkerIconUtil.DriveBehaviorType[index]), isDefaultCheckedAlal);
			optionCheckEntries.add(entry);
		}

		// firstCheck is the id of the first stored value that matches an option, in stored order.
		// It is passed as selectedId, and 0 means nothing is passed.
		int firstCheck = 0;
		if (task.getDrivebehavior() != null && task.getDrivebehavior().size() > 0) {
			for (int i = 0; i < task.getDrivebehavior().size(); i++) {
				for (int j = 0; j < optionCheckEntries.size(); j++) {
					if (optionCheckEntries.get(j).getId() == task.getDrivebehavior().get(i)) {
						optionCheckEntries.get(j).setChecked(true);
						if (firstCheck == 0)
							firstCheck = optionCheckEntries.get(j).getId();
					}
				}
			}
		}

		Intent intent = new Intent(this, OptionCheckActivity.class);
		intent.putExtra("optionList", optionCheckEntries);
		intent.putExtra("multiChecked", true);
		intent.putExtra("title", getStrByResId(R.string.drivingBehavior));
		if (firstCheck > 0) {
			intent.putExtra("selectedId", firstCheck);
		}
		startActivityForResult(intent, Constants.RequestCode.DriveBehavior);
	}

	/**
	 * 处理不同的报警类型
	 */
	private void handleAlertType() {
		// Alarm options use the ids from the metadata records, not their positions, so stored
		// alarm types must be those ids.
		ArrayList<OptionCheckEntry> optionCheckEntries = new ArrayList<>(alertMetaEntry.getRecord().size());
		boolean isDefaultCheckedAlal = task.getAlarmtype() == null || task.getAlarmtype().size() == 0 || (task.getAlarmtype().size() == alertMetaEntry.getRecord().size());

		for (int i = 0; i < alertMetaEntry.getRecord().size(); i++) {
			AlertMetaEntry.RecordBean entry = alertMetaEntry.getRecord().get(i);
			OptionCheckEntry optionCheckEntry = new OptionCheckEntry(entry.getId(), entry.getValue(), isDefaultCheckedAlal);
			optionCheckEntries.add(optionCheckEntry);
		}

		int firstCheck = 0;

		if (task.getAlarmtype() != null && task.getAlarmtype().size() > 0)
			for (int i = 0; i < task.getAlarmtype().size(); i++) {
				for (int j = 0; j < optionCheckEntries.size(); j++) {
					if (optionCheckEntries.get(j).getId() == task.getAlarmtype().get(i)) {
						optionCheckEntries.get(j).setChecked(true);
						if (firstCheck == 0)
							firstCheck = optionCheckEntries.get(j).getId();
					}
				}
			}

		Intent intent = new Intent(this, OptionCheckActivity.class);
		intent.putExtra("optionList", optionCheckEntries);
		intent.putExtra("multiChecked", true);
		intent.putExtra("title", getStrByResId(R.string.alarmType));
		if (firstCheck > 0) {
			intent.putExtra("selectedId", firstCheck);
		}
		startActivityForResult(intent, Constants.RequestCode.AlertType);
	}

	/**
	 * Size of the most recent device list. onActivityResult compares the picked count with it to
	 * decide whether all devices were chosen.
	 */
	private int deviceCount = 0;

	/**
	 * 请求后处理设备列表
	 */
	private void handleDevices(DeviceListEntry deviceListEntry) {
		// An empty or missing list resets the count and shows a toast without opening the picker.
		if (deviceListEntry == null || deviceListEntry.getRecord() == null || deviceListEntry.getRecord().size() == 0) {
			deviceCount = 0;
			showShortToast(getStrByResId(R.string.noDevice));
			return;
		}
		deviceCount = deviceListEntry.getRecord().size();
		/*
		 * isNew的时候，如果DeviceIds有值而且个数等于设备总数，就设为ALL类型
		 */
		boolean isAllDeviceSelect = isNew ? (!TextUtils.isEmpty(task.getDeviceids()) && task.getDeviceids().split(",").length == deviceCount) : task.getIsalldevice() == 1;

		Set<Integer> deviceChecked = new HashSet<>();

		// Stored ids go into a set so each device is checked by a single lookup. Every token must
		// parse as an integer.
		if (task.getDeviceids() != null && task.getDeviceids().length() > 0) {
			String[] str = task.getDeviceids().split(",");
			for (String id : str) {
				deviceChecked.add(Integer.parseInt(id));
			}
		}
		List<DeviceListEntry.RecordBean> deviceList = deviceListEntry.getRecord();

		ArrayList<OptionCheckEntry> optionCheckEntries = new ArrayList<>(deviceList.size());
		int firstCheck = 0;
		for (int i = 0; i < deviceList.size(); i++) {
			DeviceListEntry.RecordBean recordBean = deviceList.get(i);
			// Each entry starts checked when all devices are selected. Devices whose id is stored
			// are then checked explicitly.
			OptionCheckEntry optionCheckEntry = new OptionCheckEntry(recordBean.getDeviceid(), recordBean.getDevicename(), isAllDeviceSelect);
			if (deviceChecked.contains(recordBean.getDeviceid())) {
				optionCheckEntry.setChecked(true);
				if (firstCheck == 0)
					firstCheck = optionCheckEntry.getId();
			}
			optionCheckEntries.add(optionCheckEntry);
		}

		Intent intent = new Intent(this, OptionCheckActivity.class);
		intent.putExtra("optionList", optionCheckEntries);
		intent.putExtra("multiChecked", true);
		intent.putExtra("title", getStrByResId(R.string.targetList));
		if (firstCheck > 0) {
			intent.putExtra("selectedId", firstCheck);
		}
		startActivityForResult(intent, Constants.RequestCode.Devices);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelling a picker leaves task unchanged.
		if (resultCode != RESULT_OK) return;

		if (requestCode == Constants.RequestCode.AlertType) {
			// Fewer than all alarm types are stored as a list. Null or a full selection is stored
			// as null, which means all. For example, 10 of 10 checked stores null and shows
			// "All(10)".
			ArrayList<Integer> checkedIds = data.getIntegerArrayListExtra("checkedIds");
			//全选的时候，传过来的值为null
			if (checkedIds != null && checkedIds.size() < alertMetaEntry.getRecord().size()) {
				task.setAlarmtype(checkedIds);
			} else {
				task.setAlarmtype(null);
			}
			setAlertNumberTextView();
		} else if (requestCode == Constants.RequestCode.Devices) {
			ArrayList<Integer> checkedIds = data.getIntegerArrayListExtra("checkedIds");
			// No result means no device is selected.
			if (checkedIds == null) {
				checkedIds = new ArrayList<>();//没有选中设备时按空列表处理，不显示成全选
			}
			boolean isAllSelect;

			// Picking as many devices as the last list held sets isalldevice to 1. The id list is
			// stored in both cases.
			if (checkedIds != null && checkedIds.size() == deviceCount) {
				isAllSelect = true;
				task.setIsalldevice(1);
			} else {
				task.setIsalldevice(0);
				isAllSelect = false;
			}
			task.setDevicecount(checkedIds.size());

			task.setDeviceids(ItStringUtil.joinArray(checkedIds));
			setDeviceNumberTextView(checkedIds.size(), isAllSelect);
		} else if (requestCode == Constants.RequestCode.DriveBehavior) {
			ArrayList<Integer> checkedIds = data.getIntegerArrayListExtra("checkedIds");

			//全选的时候，传过来的值为null
			if (checkedIds != null && checkedIds.size() < MarkerIconUtil.DriveBehaviorType.length) {
				task.setDrivebehavior(checkedIds);
			} else {
				task.setDrivebehavior(null);
			}
			setDriveBehaviorNumberTextView();
		} else if (requestCode == Constants.RequestCode.ReportType) {
			// A missing extra gives 0, which shows an empty label and hides every option row
			// through the default branch.
			int reportType = data.getIntExtra("checkedId", 0);
			tvReportType.setText(getReportTypeShow(reportType));
			task.setReporttype(reportType);
			handleReportTypeUi(task.getReporttype());
		}
	}

	/**
	 * 不同报告类型UI
	 */
	private void handleReportTypeUi(int reportType) {
		// Each report type shows only its own option row and hides the others. Unknown types,
		// including 0, hide all of them.
		switch (reportType) {
			case Constants.ReportType.stayStat:
				handleParkingReportUi();
				break;

			case Constants.ReportType.accReport:
				handleEngineReportUi();
				break;

			case Constants.ReportType.tripReport:
				handleTripReportUi();
				break;

			case Constants.ReportType.drivingOverview:
			case Constants.ReportType.drivingReport:
			case Constants.ReportType.drivingDetails:
				handleDriveBehaviorReportUi();
				break;
			case Constants.ReportType.alarmTotal:
			case Constants.ReportType.alarmReport:
			case Constants.ReportType.alarmDetail:
				handleAlertReportUi();
				break;
			default:
				handleNewReportUi();
				break;
		}
	}

	/**
	 * trip特有属性：显示围栏名称
	 */
	private void handleTripReportUi() {
		// Trip reports show only the geofence-name option.
		rlyDriftFilter.setVisibility(View.GONE);
		rlyShowFenceName.setVisibility(View.VISIBLE);
		rlyAcc.setVisibility(View.GONE);
		rlyDrivebehavior.setVisibility(View.GONE);
		rlyAlert.setVisibility(View.GONE);
	}

	/**
	 * parking特有属性。剩下的同新的
	 */
	private void handleParkingReportUi() {
		// Parking reports show only the drift-filter option.
		rlyDriftFilter.setVisibility(View.VISIBLE);
		rlyShowFenceName.setVisibility(View.GONE);
		rlyAcc.setVisibility(View.GONE);
		rlyDrivebehavior.setVisibility(View.GONE);
		rlyAlert.setVisibility(View.GONE);
	}

	/**
	 * 新页面
	 */
	private void handleNewReportUi() {
		// No report-specific option row is shown.
		rlyAcc.setVisibility(View.GONE);
		rlyDrivebehavior.setVisibility(View.GONE);
		rlyAlert.setVisibility(View.GONE);
		rlyDriftFilter.setVisibility(View.GONE);
		rlyShowFenceName.setVisibility(View.GONE);
	}

	/**
	 * Engine Event Report UI
	 */
	private void handleEngineReportUi() {
		// Engine reports show only the ACC on/off row.
		rlyAcc.setVisibility(View.VISIBLE);
		rlyDrivebehavior.setVisibility(View.GONE);
		rlyAlert.setVisibility(View.GONE);
		rlyDriftFilter.setVisibility(View.GONE);
		rlyShowFenceName.setVisibility(View.GONE);
	}

	/**
	 * Driving Behavior Report UI
	 */
	private void handleDriveBehaviorReportUi() {
		rlyAcc.setVisibility(View.GONE);
		rlyDrivebehavior.setVisibility(View.VISIBLE);
		rlyAlert.setVisibility(View.GONE);
		rlyDriftFilter.setVisibility(View.GONE);
		rlyShowFenceName.setVisibility(View.GONE);
		// Refreshes the count label whenever the row becomes visible.
		setDriveBehaviorNumberTextView();
	}

	/**
	 * Alarm Event Report UI
	 */
	private void handleAlertReportUi() {
		rlyAcc.setVisibility(View.GONE);
		rlyDrivebehavior.setVisibility(View.GONE);
		rlyAlert.setVisibility(View.VISIBLE);
		rlyDriftFilter.setVisibility(View.GONE);
		rlyShowFenceName.setVisibility(View.GONE);
		// Refreshes the alarm count label whenever the row becomes visible.
		setAlertNumberTextView();
	}

	/**
	 * A null, empty or full list shows "All(N)", where N is the total number of alarm types.
	 * Otherwise the label shows the count, so 3 of 10 shows "3".
	 */
	private void setAlertNumberTextView() {
		List<Integer> checkedIds = task.getAlarmtype();
		String number;
		if (checkedIds == null || checkedIds.size() == 0
				|| (checkedIds.size() == alertMetaEntry.getRecord().size())) {
			number = String.format("%s(%s)", getStrByResId(R.string.all), alertMetaEntry.getRecord().size() + "");
		} else {
			number = checkedIds.size() + "";
		}
		tvAlertNumber.setText(number);
	}

	/**
	 * Same labelling as alarm types, with N taken from the length of DriveBehaviorType.
	 */
	private void setDriveBehaviorNumberTextView() {
		List<Integer> checkedIds = task.getDrivebehavior();
		String number;
		if (checkedIds == null || checkedIds.size() == 0
				|| (checkedIds.size() == MarkerIconUtil.DriveBehaviorType.length)) {
			number = String.format("%s(%s)", getStrByResId(R.string.all), MarkerIconUtil.DriveBehaviorType.length + "");
		} else {
			number = checkedIds.size() + "";
		}
		tvDriveBehavior.setText(number);
	}

	/**
	 * "All(count)" when every device is selected, otherwise just the count.
	 */
	private void setDeviceNumberTextView(int count, boolean isALLSelect) {
		if (isALLSelect) {
			tvDeviceNumber.setText(getStrByResId(R.string.all) + "(" + count + ")");
		} else {
			tvDeviceNumber.setText(count + "");
		}
	}

	/**
	 * 选择文件格式
	 */
	private void chooseFileType() {
		// The dialog opens on the current file type. The callback writes the choice into task and
		// refreshes the label.
		final ReportFileFormatDialog dialog = new ReportFileFormatDialog(this);
		dialog.setFileType(task.getFiletype());
		dialog.setmDialogLisTener(new ReportFileFormatDialog.ReportFileTypeDialogListener() {
			@Override
			public void onClick(int type) {
				task.setFiletype(type);
				showFileTypeUi();
			}
		});
		dialog.showDialog();
	}

	/**
	 * Any value other than Excel or PDF shows an empty label.
	 */
	private void showFileTypeUi() {
		if (task.getFiletype() == Constants.ReportFile_EXCEL) {
			tvFileFormat.setText("Excel");
		} else if (task.getFiletype() == Constants.ReportFile_PDF) {
			tvFileFormat.setText("PDF");
		} else {
			tvFileFormat.setText("");
		}
	}

	/**
	 * 选择任务类型
	 */
	private void chooseTaskType() {
		// The dialog opens on the current run type. The callback stores the choice and switches
		// between the time rows and the schedule row.
		final ReportTaskRunTypeDialog dialog = new ReportTaskRunTypeDialog(this);
		dialog.setUnit(task.getRuntype());
		dialog.setmDialogLisTener(new ReportTaskRunTypeDialog.ReportTaskTypeDialogListener() {
			@Override
			public void onClick(int type) {
				task.setRuntype(type);
				showTaskTypeUi();
			}
		});
		dialog.showDialog();
	}

	private void showTaskTypeUi() {
		// Run type 0 changes no visibility, so the rows hidden in iniView stay hidden.
		if (task.getRuntype() == Constants.ReportTaskRunType.Single) {
			rlyBegintime.setVisibility(View.VISIBLE);
			rlyEndtime.setVisibility(View.VISIBLE);
			rlyScheduleType.setVisibility(View.GONE);
		} else if (task.getRuntype() == Constants.ReportTaskRunType.Schedule) {
			rlyBegintime.setVisibility(View.GONE);
			rlyEndtime.setVisibility(View.GONE);
			rlyScheduleType.setVisibility(View.VISIBLE);
		}
		showTaskTypeTextView();
	}

	private void showTaskTypeTextView() {
		if (task.getRuntype() == Constants.ReportTaskRunType.Single) {
			tvTaskType.setText(getStrByResId(R.string.singTask));
		} else if (task.getRuntype() == Constants.ReportTaskRunType.Schedule) {
			tvTaskType.setText(getStrByResId(R.string.schedule));
		} else {
			tvTaskType.setText("");
		}
	}

	private void inputBegintime() {
		Calendar cal = Calendar.getInstance();
		// With no start time set, the picker opens at yesterday 00:00:00 local time.
		if (task.getStarttime() == 0) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.add(Calendar.DAY_OF_MONTH, -1);
		} else {
			// A stored time is in epoch milliseconds.
			cal.setTime(new Date(task.getStarttime()));
		}

		Intent intent = new Intent(this, DateDialogActivity.class);

		intent.putExtra("title", getStrByResId(R.string.beginTime));
		intent.putExtra("initialtime", cal);
		intent.putExtra("initialday", 1);
		startActivity(intent);
		// The listener is static on DateDialogActivity, so each call replaces the previous one.
		// The picker opened last decides which field receives the chosen time.
		DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
			@Override
			public void onUpdata(long timemillis) {
				task.setStarttime(timemillis);
				tvBegintime.setText(DateUtil.getStringTimeByLong(task.getStarttime()));
			}
		});
	}

	private void inputEndtime() {
		Calendar cal = Calendar.getInstance();
		// With no end time set, the picker opens at today 00:00:00 local time.
		if (task.getEndtime() == 0) {
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
		} else {
			cal.setTime(new Date(task.getEndtime()));
		}

		Intent intent = new Intent(this, DateDialogActivity.class);
		intent.putExtra("title", getStrByResId(R.string.endTime));
		intent.putExtra("initialtime", cal);
		intent.putExtra("initialday", 0);
		startActivity(intent);
		// Replaces the static listener so the chosen time goes to the end field and its label.
		DateDialogActivity.setmDateChooseListener(new DateDialogActivity.DateChooseListener() {
			@Override
			public void onUpdata(long timemillis) {
				task.setEndtime(timemillis);
				tvEndtime.setText(DateUtil.getStringTimeByLong(task.getEndtime()));
			}
		});
	}
}
