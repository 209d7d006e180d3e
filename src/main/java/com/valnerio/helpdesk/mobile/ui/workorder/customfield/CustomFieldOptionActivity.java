/*
 * Lets the user pick exactly one option for a custom field, then returns at once. The options come
 * as JSON under "cf_content". The first option marked selected is highlighted when the screen
 * opens. A tap marks the tapped option as the only selected one, then sends back the field
 * position, the whole updated list as JSON and the tapped option itself.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.customfield;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class CustomFieldOptionActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	/**
	 * Extra key for the single tapped option in the result. Since it is passed to putExtra as an
	 * object, NameValuePair must be Serializable or Parcelable.
	 */
	public static final String TICKET_CUSTOM_FIELD_INTENT_OPTION="cf_option";
	
	private CustomFieldOptionAdapter mOptionListAdapter;

	private ListView mOptionListView;

	private List<NameValuePair> mListData;
	private int mPos;
	private String mCustomFieldTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_select);
		this.setCenterTitle();
		// Highlights the index that initParam returns. It is -1 when no option is marked selected,
		// so no row shows the mark.
		int index = initParam();
		mOptionListView = (ListView) findViewById(R.id.listview_work_select);
		mOptionListAdapter = new CustomFieldOptionAdapter(this, mListData);
		mOptionListAdapter.setSelectIndex(index);
		mOptionListView.setAdapter(mOptionListAdapter);
		mOptionListView.setOnItemClickListener(this);
		this.showTitle(mCustomFieldTitle);
		replaceActionBarImage(R.drawable.back);
	}

	/**
	 * 控制器初始化
	 * @descb
	 * @return
	 */
	private int initParam() {
		mPos = this.getIntent().getIntExtra("cf_pos", -1);
		mCustomFieldTitle = this.getIntent().getStringExtra("cf_title");
		String strNameValuePairs =
				this.getIntent().getStringExtra("cf_content");
		TypeToken<List<NameValuePair>> typeToken = new TypeToken<List<NameValuePair>>() {
		};
		mListData = GJsonManagement.getInstance()
				.fromJson(strNameValuePairs, typeToken);
		// Only the first selected option counts. For example, if the options at indexes 1 and 3
		// are both selected, the index is 1.
		int index = -1;
		for (int i = 0; i < mListData.size(); i++) {
			if (mListData.get(i).selected) {
				index = i;
				break;
			}
		}
		return index;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:

			// Going back just finishes the screen without setting a result, so the caller gets no
			// extras.
			finish();

			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		NameValuePair nvp = (NameValuePair) mOptionListAdapter.getItem(position);
		// Options are matched by name, not by position. Every option that shares the tapped name
		// becomes selected, and all others are cleared.
		for(NameValuePair item:mListData){
			if(item.name.equals(nvp.name)){
				item.selected=true;
			}else{
				item.selected=false;
			}
		}
		Intent intent = new Intent();
		intent.putExtra("cf_pos", mPos);
		Gson gson=new Gson();
		// Sends the whole list back with its new selected flags, plus the tapped option under
		// "cf_option".
		intent.putExtra("cf_content", gson.toJson(mListData));
		intent.putExtra(TICKET_CUSTOM_FIELD_INTENT_OPTION, nvp);
		// The result is sent as RESULT_CANCELED, so the caller has to read the extras to find the
		// choice.
		setResult(RESULT_CANCELED, intent);
		hideSoftInputView();
		this.finish();
	}


}
