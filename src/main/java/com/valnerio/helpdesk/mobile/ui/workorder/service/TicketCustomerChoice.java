/*
 * Lets the user pick users from a server-fetched list, either one customer (single mode) or
 * several copy-to recipients (mode 4). onCreate reads the mode, the optional group id and any
 * preselected users from the intent, then loads the list with an empty keyword. Each later edit of
 * the search box sends a new request. sendSuccessMessage parses the returned users and gives them
 * to the adapter together with a copy of mSelectedUsers, so earlier choices stay marked across
 * searches. In multi-select, taps toggle users in mSelectedUsers and the done item returns them;
 * in single mode a tap returns that user at once.
 */
package com.valnerio.helpdesk.mobile.ui.workorder.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.TicketCustomerChoiceAdapter;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.weight.ClearEditText;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.LatestRequestCallBack;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.service.TicketCustomerChoice
 * 类描述：选择客户。CUSTOMER_KEY 为 4 时是抄送人多选：select_user 为已选用户，request_user 为客户所在
 * 用户组（只列出该组用户），完成后以 CUSTOMER_VALUE 返回所选用户列表的 JSON；
 * 其他值为单选：点中一行即以 CUSTOMER_VALUE 返回该 User。搜索框按关键字查找用户。
 */
public class TicketCustomerChoice extends BaseActivity implements
		AdapterView.OnItemClickListener, TextWatcher, NetAsynHttpRequestCallBack {

	public static final String CUSTOMER_KEY = "CUSTOMER_KEY";
	public static final String CUSTOMER_VALUE = "CUSTOMER_VALUE";
	public static final String REQUEST_USER = "request_user";
	public static final String SELECT_USER = "select_user";
	/*单选客户*/
	public static final int CUSTOMER_SINGLE = 1;
	/*多选抄送人*/
	public static final int CUSTOMER_COPY_TO = 4;

	private ClearEditText mSearchEditText;
	private ListView mListView;
	private TicketCustomerChoiceAdapter mCustomerChoiceAdapter;
	private int mCustomerKey;
	private Integer mRequestUserGroup;
	/*多选时已选的用户，按 id 区分，搜索换列表时保留*/
	private List<User> mSelectedUsers = new ArrayList<User>();
	/*用户查询只处理最新一次的结果*/
	private final LatestRequestCallBack mUserRequests = new LatestRequestCallBack(this);

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_customer_choice);
		// A missing extra defaults to single mode, and any value other than 4 also behaves as
		// single select.
		mCustomerKey = getIntent().getIntExtra(CUSTOMER_KEY, CUSTOMER_SINGLE);
		// The hasExtra check keeps mRequestUserGroup null when no group is passed, so no filter is
		// sent; an explicit 0 still filters on group id 0.
		if (getIntent().hasExtra(REQUEST_USER)) {
			mRequestUserGroup = getIntent().getIntExtra(REQUEST_USER, 0);
		}
		// When the extra is absent nothing is preselected. Otherwise its users are copied into the
		// activity's own list, which later taps edit.
		List<User> selectUsers = (List<User>) getIntent().getSerializableExtra(SELECT_USER);
		if (Optional.fromNullable(selectUsers).isPresent()) {
			mSelectedUsers.addAll(selectUsers);
		}
		mSearchEditText = (ClearEditText) findViewById(R.id.customer_choice_search_edit);
		mListView = (ListView) findViewById(R.id.customer_choice_list);
		// The adapter starts empty and is filled when the first response arrives.
		mCustomerChoiceAdapter = new TicketCustomerChoiceAdapter(this, new ArrayList<User>(),
				mCustomerKey);
		mListView.setAdapter(mCustomerChoiceAdapter);
		mListView.setOnItemClickListener(this);
		mSearchEditText.addTextChangedListener(this);
		setCenterTitle();
		showTitle(isCopyTo() ? R.string.title_activity_ticket_copy_to_choice
				: R.string.title_activity_ticket_customer_choice);
		replaceActionBarImage(R.drawable.back);
		// An empty keyword requests users without keyword narrowing.
		getUserInformation("");
	}

	private boolean isCopyTo() {
		return mCustomerKey == CUSTOMER_COPY_TO;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 只有多选需要“完成”
		if (isCopyTo()) {
			getSupportMenuInflater().inflate(R.menu.menu_carry_out, menu);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// 返回时不带结果
			hideSoftInputView();
			finish();
			break;
		case R.id.nenu_carry_out_id:
			hideSoftInputView();
			// The selection is sent as a Gson JSON string rather than a Serializable list, so an
			// empty selection returns "[]".
			setResult(RESULT_OK, new Intent().putExtra(CUSTOMER_VALUE,
					new Gson().toJson(mSelectedUsers)));
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 查询用户：key 为搜索关键字，有用户组时只查该组
	 */
	private void getUserInformation(String key) {
		// Only the first page is requested, with at most 500 users per query.
		NetWorkRequestParams params = new NetWorkRequestParams("_page", "1", "_count", "500",
				"key", key);
		if (Optional.fromNullable(mRequestUserGroup).isPresent()) {
			// For example, group 7 gives the filter {'$eq':{'userGroup.id':7}}.
			params.put("_filter", "{'$eq':{'userGroup.id':" + mRequestUserGroup + "}}");
		}
		mNetWorkRequest.get("/api/user.json", params, mUserRequests.next());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		User user = (User) mCustomerChoiceAdapter.getItem(position);
		if (isCopyTo()) {
			// Users are matched by id, not by reference, because each response builds new User
			// objects.
			int index = indexOfSelected(user);
			if (index >= 0) {
				mSelectedUsers.remove(index);
			} else {
				mSelectedUsers.add(user);
			}
			// The adapter is told after the list changes so the row mark follows the toggle.
			mCustomerChoiceAdapter.changeSelects(user);
		} else {
			hideSoftInputView();
			setResult(RESULT_OK, new Intent().putExtra(CUSTOMER_VALUE, user));
			finish();
		}
	}

	/**
	 * 已选用户中与 user 同 id 的位置，没有为 -1
	 */
	private int indexOfSelected(User user) {
		for (int i = 0; i < mSelectedUsers.size(); i++) {
			if (mSelectedUsers.get(i).getId().equals(user.getId())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// This runs on every edit, including clearing the box, which reloads with an empty
		// keyword.
		getUserInformation(s.toString());
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
		// Null bodies and responses for any other URL are ignored.
		if (Optional.fromNullable(data).isPresent()
				&& analyticalParameters.getUrl().equals("/api/user.json")) {
			ResultCodeObject<Map<String, Object>> result = parsingMapObjectjson(data.toString());
			// Only status "0" is treated as success; other statuses are reported from the body's
			// error_description field.
			if (Optional.fromNullable(result).isPresent() && result.getStatus().equals("0")) {
				String usersJson = GJsonManagement.getInstance().toJson(
						result.getResult().get("users"));
				List<User> users = GJsonManagement.getInstance().fromJson(usersJson,
						new TypeToken<List<User>>() {
						});
				// A missing users array becomes an empty list, which clears the displayed rows.
				if (!Optional.fromNullable(users).isPresent()) {
					users = new ArrayList<User>();
				}
				// 已选的用户在新列表中重新标记
				mCustomerChoiceAdapter.setTicketCustomerChoiceData(users,
						new ArrayList<User>(mSelectedUsers));
			} else {
				abnormalInformationProcessing(data.toString(), "error_description");
			}
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		// On a network failure the alert is shown and the current list is left unchanged.
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
	}
}
