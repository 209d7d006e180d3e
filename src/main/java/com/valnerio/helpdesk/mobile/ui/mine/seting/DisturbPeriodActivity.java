/*
 * Lets the user pick one of three do-not-disturb modes for push messages from a single-choice
 * list. The saved index and name are read from shared preferences to mark the current row. A tap
 * stores the new index and name at once and sends the matching quiet window to the push manager.
 * Back or the home button returns the chosen name as the result, but only when a row was tapped
 * during this visit.
 */
package com.valnerio.helpdesk.mobile.ui.mine.seting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.baidu.push.BaiduPushManager;
import com.valnerio.helpdesk.mobile.entity.PriorityData;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.work.PriorityAdapter;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.weight.ListViewWithDynamicHeight;
import com.google.common.base.Optional;

import java.util.ArrayList;

/**
 * 免打扰时段
 */
public class DisturbPeriodActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	public static final String OLD_SELECTTYPE_VALUE = "OLD_DISTURB_VALUE";
	// 回调参数,作为最默认被选中的位置下标
	public static final String DISTURB_PERIOD_INDX_KEY = "disturb_Period_indx_value";
	private ListViewWithDynamicHeight mListView;
	// 展示选择时的适配器
	private PriorityAdapter mPriorityAdapter;
	private PriorityData mPriorityData;
	private BaiduPushManager mPushManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_disturb_period);
		mListView = (ListViewWithDynamicHeight) findViewById(R.id.listview_disturb_select);
		mListView.setOnItemClickListener(this);
		// Without a saved value, index 2 is marked, which is the third row.
		int disturbPeriodIndx = (Integer) SharedPreferencesUtils.getParam(
				this, DISTURB_PERIOD_INDX_KEY, 2);
		Object disturbPeriodName = SharedPreferencesUtils.getParam(this,
				"disturb_period", "");
		initSelectPriority(new PriorityData(disturbPeriodIndx, disturbPeriodName
				.toString()));
		// 取初百度推送服务实例
		mPushManager = getEweiHelpApplication().getBaiduPushManager();
		setCenterTitle();
		showTitle(R.string.title_activity_disturb_period);
		replaceActionBarImage(R.drawable.back);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			backDataAndFinish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 加载 优先级 选择 列表
	 */
	private void initSelectPriority(PriorityData oldPriorityData) {
		// Each row's index equals its list position. onItemClick relies on this, using the
		// position both to fetch the row and to choose the quiet window.
		ArrayList<PriorityData> priorityDatas = new ArrayList<PriorityData>();
		PriorityData mPriorityData = new PriorityData();
		mPriorityData.setIndex(0);
		mPriorityData.setName(getResources().getString(
				R.string.disturb_text_open));

		PriorityData mPriorityData2 = new PriorityData();
		mPriorityData2.setIndex(1);
		mPriorityData2.setName(getResources().getString(
				R.string.disturb_text_only_night));

		PriorityData mPriorityData3 = new PriorityData();
		mPriorityData3.setIndex(2);
		mPriorityData3.setName(getResources().getString(
				R.string.disturb_text_closed));

		priorityDatas.add(mPriorityData);
		priorityDatas.add(mPriorityData2);
		priorityDatas.add(mPriorityData3);

		mPriorityAdapter = new PriorityAdapter(this, priorityDatas);

		mListView.setAdapter(mPriorityAdapter);

		if (Optional.fromNullable(oldPriorityData).isPresent()) {
			mPriorityAdapter.setSelectIndex(oldPriorityData.getIndex());
		}
	}

	/**
	 * 项点击事件监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Preferences are written on each tap, so the choice is kept even when the screen is left
		// without a result.
		mPriorityAdapter.setSelectIndex(position);
		mPriorityData = (PriorityData) mPriorityAdapter.getItem(position);
		// 存储选中的下标索引
		SharedPreferencesUtils.setParam(this, DISTURB_PERIOD_INDX_KEY,
				mPriorityData.getIndex());
		// 存储选中的值
		SharedPreferencesUtils.setParam(this,
				"disturb_period", mPriorityData.getName());
		/*
		 * 参数：
		 * sDisH
		 * ：断消息推送时段的开始时间，小时，24小时制
		 * sDisM：断消息推送时段的开始时间，分钟
		 * eDisH：断消息推送时段的结束时间，小时，24小时制
		 * eDisM：断消息推送时段的结束时间，分钟
		 */
		// 设置免打扰的回调
		switch (position) {
		// 全部开启，全天候免打扰
		case 0:
			// 0:00 to 23:59 covers the whole day.
			mPushManager.setNoDisturbMode(this, 0, 0, 23, 59);
			break;
		// 开启，只为夜里的时候
		case 1:
			// 22:00 to 8:00 crosses midnight, so here the start hour is later than the end hour.
			mPushManager.setNoDisturbMode(this, 22, 0, 8, 00);
			break;
		// 关闭
		case 2:
			mPushManager.setNoDisturbMode(this, 0, 0, 0, 0);
			break;
		}
	}

	/**
	 * 按后退键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here, and it is consumed so the default back
		// handling does not also run. A held key's repeats fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backDataAndFinish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回数据并关闭当前窗口
	 */
	private void backDataAndFinish() {
		// mPriorityData is set only by onItemClick, so without a tap no result is set and the
		// caller receives the default canceled result.
		if (Optional.fromNullable(mPriorityData).isPresent()) {
			setResult(
					RESULT_OK,
					new Intent().putExtra("disturb_period",
							mPriorityData.getName()));
		}
		finish();
	}
}
