/*
 * Lets the user enter a provider sub-domain, looks it up on the server, and on success stores the
 * provider details in shared preferences and opens LoginPage. onCreate fills the field from the
 * saved "subDomain" preference and builds a history list from the database under the input.
 * Tapping a history entry copies it into the field, and its delete button removes it from both the
 * database and the adapter. The next button sends a GET whose result arrives in
 * sendSuccessMessage. A hidden two-finger gesture toggles the static
 * EweiHelpHttpAddress.isTestHost flag, which onStart sets back to false.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.LoginSelectListAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpHttpAddress;
import com.valnerio.helpdesk.mobile.entity.HistoryUserDomain;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.URLUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.valnerio.helpdesk.mobile.weight.ListViewWithDynamicHeight;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.j256.ormlite.dao.Dao;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class SetServerActivity extends BaseActivity implements View.OnClickListener,
		LoginSelectListAdapter.OnItemClickListener, LoginSelectListAdapter.OnDelBtnClickListener,
		PopupWindow.OnDismissListener, NetAsynHttpRequestCallBack {

	private static final String TAG = "SetServerActivity";

	private LinearLayout mServerHistoryLayout;
	private EditText mEdServerAddress;
	private Button mTvNext;
	private ImageButton mServerInputArrow;
	private Button mNotUrl;
	private LoginSelectListAdapter mLoginAdapter;
	private LayoutInflater mInflater;
	/**
	 * Positions of the first two pointers, captured when the second finger goes down and checked
	 * later when a finger lifts in onTouchEvent.
	 */
	float x0 = 0, y0 = 0, x1 = 0, y1 = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_server);
		mServerHistoryLayout = (LinearLayout) findViewById(R.id.server_history_layout);
		mEdServerAddress = (EditText) findViewById(R.id.edittext_set_server);
		mTvNext = (Button) findViewById(R.id.textview_next_set_server);
		mServerInputArrow = (ImageButton) findViewById(R.id.server_input_arrow);
		mNotUrl = (Button) findViewById(R.id.textview_not_url);

		mTvNext.setOnClickListener(this);
		mServerInputArrow.setOnClickListener(this);
		mNotUrl.setOnClickListener(this);
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		// Fills the field with the last sub-domain that was resolved successfully; on first run
		// the default "" leaves it empty.
		mEdServerAddress.setText(SharedPreferencesUtils.getParam(this, "subDomain", "").toString());
		// The history panel is built once here; after that the arrow button only changes its
		// visibility.
		showAccountChoiceWindow();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so test mode switched on by the gesture lasts
		// only until the next onStart.
		EweiHelpHttpAddress.isTestHost = false;
		// If the activity is started with the boolean extra "EXIT" set to true, it finishes at
		// once.
		if (getIntent().getExtras() != null) {
			boolean exit = getIntent().getExtras().getBoolean("EXIT");
			if (exit)
				finish();
		}
	}

	/**
	 * Inflates the list layout and attaches an adapter over the stored history rows, with this
	 * activity handling both item and delete clicks, then adds the list to the history panel.
	 */
	private void showAccountChoiceWindow() {
		List<?> historyUser = getHistoryUserDomainDatas();

		View view = mInflater.inflate(R.layout.include_login_input_select_list, null);

		LinearLayout contentview = (LinearLayout) view.findViewById(R.id.input_select_listlayout);
		ListViewWithDynamicHeight userlist = (ListViewWithDynamicHeight) view.findViewById(R.id.input_select_list);
		userlist.setDividerHeight(1);
		mLoginAdapter = new LoginSelectListAdapter(this, historyUser);
		mLoginAdapter.setOnItemClickListener(this);
		mLoginAdapter.setOnDelBtnClickListener(this);
		userlist.setAdapter(mLoginAdapter);
		mServerHistoryLayout.addView(contentview);

	}

	/**
	 * The {subDomain} placeholder is filled in by ValidateUtility.replaceUrlExpression.
	 */
	private static final String url_role_ewei = "/api/provider/domain/{subDomain}.json";

	/**
	 * 验证输入的域名的正确性
	 */
	public void validationEdServerAddressData() {
		String serverAddress = mEdServerAddress.getText().toString();
		// Removes all whitespace, so " acme " becomes "acme" before the empty check.
		serverAddress = serverAddress.replaceAll("\\s*", "");
		if (Strings.isNullOrEmpty(serverAddress)) {
			showCroutonMessage("请输入运营商域名", Style.ALERT, Configuration.DEFAULT);
		} else {
			// The very long duration keeps the loading crouton on screen until hideCustomView runs
			// in the success or error handler.
			final Configuration configuration = new Configuration.Builder().setDuration(1000000).build();
			CustomViewCrouton loadView = new CustomViewCrouton(this);
			loadView.setLongdingText(R.string.server_loading_text);
			showCustomViewCrouton(loadView, configuration);

			String[] domainName = VerifyOperator(serverAddress);
			String subDomain = "";
			// Three parts are joined back with dots. A single part gets the fixed default suffix,
			// so "acme" becomes "acme" plus that suffix. Any other count leaves subDomain as "",
			// and the request is still sent.
			if (domainName.length == 3) {
				subDomain = String.format("%s.%s.%s", domainName[0], domainName[1], domainName[2]);
			} else if (domainName.length == 1) {
				subDomain = domainName[0] + ".valnerio.com";
			}

			// The cast to Object makes ImmutableMap.of infer Map<String, Object>, which is the
			// type the tokens variable needs.
			Map<String, Object> tokens = ImmutableMap.of("subDomain", (Object) subDomain);
			Log.i("test", ValidateUtility.replaceUrlExpression(tokens, url_role_ewei));
			// This activity is the callback, so the response comes back through
			// getAnalyticalParameters and sendSuccessMessage.
			mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, url_role_ewei), this);
		}
	}

	@Override
	public void onClick(View v) {
		// The arrow toggles the history panel and flips its icon. Next hides the keyboard before
		// validating. The last button opens AccessWebsiteActivity.
		switch (v.getId()) {
		case R.id.server_input_arrow:
			if (mServerHistoryLayout.getVisibility() == View.GONE) {
				mServerHistoryLayout.setVisibility(View.VISIBLE);
				mServerInputArrow.setImageResource(R.drawable.login_input_arrow_up);
			} else if (mServerHistoryLayout.getVisibility() == View.VISIBLE) {
				mServerHistoryLayout.setVisibility(View.GONE);
				mServerInputArrow.setImageResource(R.drawable.login_input_arrow_down);
			}
			break;
		case R.id.textview_next_set_server:
			hideSoftInputView();
			validationEdServerAddressData();
			break;
		case R.id.textview_not_url:
			Intent intent = new Intent(SetServerActivity.this, AccessWebsiteActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(final String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {

		// The loading crouton is hidden first, so it disappears on both the success and the error
		// branch.
		hideCustomView();
		String jsonResult = data.toString();

		ResultCodeObject<Map<String, String>> result = parsingMapjson(jsonResult);
		boolean resultPresent = Optional.fromNullable(result).isPresent();
		// Only a parsed result whose status is "0" counts as success. A null result or any other
		// status is passed to abnormalInformationProcessing, which reads the "error_description"
		// field.
		if (resultPresent && result.getStatus().equals("0")) {
			String subDomain = result.getResult().get("subDomain").toString();
			SharedPreferencesUtils.setParam(SetServerActivity.this, "subDomain", subDomain);

			// The top-level name of the HTTP client's current host is saved as
			// "Independent_domain" and also added to the history table.
			String eweiDeskUrl = URLUtil.getInstance().getTopUrlName(
					getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost());
			SharedPreferencesUtils.setParam(this, "Independent_domain", eweiDeskUrl);

			savaAfterSuccessLoginUserDomain(eweiDeskUrl);
			// The id goes through a double and is then truncated, so a value such as "12.0" is
			// stored as 12.
			Integer providerId = (int) Double.parseDouble(result.getResult().get("id").toString());
			SharedPreferencesUtils.setParam(SetServerActivity.this, "provider_id", providerId);
			SharedPreferencesUtils.setParam(SetServerActivity.this, "ServerName", result.getResult().get("name").toString());
			// This activity is not finished, so it stays on the back stack under LoginPage.
			Intent intent = new Intent(SetServerActivity.this, LoginPage.class);
			startActivity(intent);
		} else {
			abnormalInformationProcessing(jsonResult, "error_description");
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		sendErrerMessageHandler();
	}

	@Override
	public void onDismiss() {
		mServerInputArrow.setImageResource(R.drawable.login_input_arrow_down);
	}

	@Override
	public void onDelBtnClicked(int position) {
		// The item is read before mLoginAdapter.remove shifts the positions. The input is cleared
		// only when it holds exactly the deleted text.
		final HistoryUserDomain domain = (HistoryUserDomain) mLoginAdapter.getItem(position);
		deleteHistoryUserDomainData(domain);
		mLoginAdapter.remove(position);
		if (domain.getHistoryUserDomain().equals(mEdServerAddress.getText().toString())) {
			mEdServerAddress.setText("");
		}
	}

	@Override
	public void onItemClicked(int position) {
		// Copies the chosen entry into the field, then collapses the panel and resets the arrow.
		HistoryUserDomain historyUserDomain = (HistoryUserDomain) mLoginAdapter.getItem(position);
		mEdServerAddress.setText(historyUserDomain.getHistoryUserDomain());
		mServerHistoryLayout.setVisibility(View.GONE);
		mServerInputArrow.setImageResource(R.drawable.login_input_arrow_down);
	}

	/**
	 * 登录成功将登陆的域名保存
	 * 
	 * @param UserDomain
	 */
	private void savaAfterSuccessLoginUserDomain(String UserDomain) {
		// Null or empty names are never stored.
		if (Strings.isNullOrEmpty(UserDomain)) {
			return;
		}

		HistoryUserDomain userDomai = new HistoryUserDomain();
		userDomai.setHistoryUserDomain(UserDomain);

		try {
			Dao<HistoryUserDomain, Integer> historyDao = getEweiHelpApplication().getEweiDatabaseHelper()
					.getHistoryUserDaoDomain();
			List<HistoryUserDomain> historyUser = historyDao.queryForAll();
			// Scans every stored row; if the name already exists, it returns without writing, so
			// no duplicates are added.
			for (HistoryUserDomain historyData : historyUser) {
				if (historyData.getHistoryUserDomain().equals(UserDomain)) {
					return;
				}
			}

			historyDao.createOrUpdate(userDomai);
		} catch (SQLException e) {
			Log.i(TAG, "GET 'Domai' ERRER [+] = " + e.getLocalizedMessage());
		}

	}

	/**
	 * Returns null if the query throws SQLException.
	 */
	private List<HistoryUserDomain> getHistoryUserDomainDatas() {
		List<HistoryUserDomain> list = null;
		try {
			Dao<HistoryUserDomain, Integer> historyDao = getEweiHelpApplication().getEweiDatabaseHelper()
					.getHistoryUserDaoDomain();
			list = historyDao.queryForAll();
		} catch (SQLException e) {
			Log.i(TAG, "GET 'HistoryUserDomain' ERRER [+] = " + e.getLocalizedMessage());
		}

		return list;
	}

	/**
	 * Removes the row from the database; an SQLException is only logged.
	 */
	private void deleteHistoryUserDomainData(HistoryUserDomain historyUser) {
		try {
			Dao<HistoryUserDomain, Integer> historyDao = getEweiHelpApplication().getEweiDatabaseHelper()
					.getHistoryUserDaoDomain();
			historyDao.delete(historyUser);
		} catch (SQLException e) {
			Log.i(TAG, "DELETE 'HistoryUserDomain' ERRER [+] = " + e.getLocalizedMessage());
		}
	}

	/**
	 * Hides the loading crouton and shows the connection error.
	 */
	@Override
	protected void errereMessageHandlerListener() {
		hideCustomView();
		showCroutonMessage(R.string.unable_connect_errer, Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press (repeat count 0), opens the home screen in a new task and
		// consumes the key, so this activity stays alive instead of finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startActivity(startMain);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Down events return true so that later up events reach this handler. Only the positions
	 * stored when the second pointer went down are checked; where the fingers lift does not
	 * matter.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int pointerCount = event.getPointerCount();

		Display My_Display = getWindow().getWindowManager().getDefaultDisplay();
		int Max_X = My_Display.getWidth();// 取螢幕 X 軸解析度
		int Max_Y = My_Display.getHeight();// 取螢幕 Y 軸解析度

		switch (action) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			if (pointerCount == 2) {
				x0 = event.getX(0);
				y0 = event.getY(0);
				x1 = event.getX(1);
				y1 = event.getY(1);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// pointerCount still includes the lifting finger, so a two-finger lift reports 2.
			if (pointerCount == 2) {
				boolean first, second;
				// The first pointer must be within 80 px of the bottom-right corner and the second
				// within x<100 and y<160 of the top-left. On a 1080x1920 display, (1050,1900) with
				// (50,100) toggles the mode.
				first = (Max_X - 80) < x0 && x0 < Max_X && y0 < Max_Y && y0 > (Max_Y - 80);// 检查第一点是否在右下角
				second = x1 < 100 && y1 < 160; // 检查第二点是否在左上角

				if (first && second) {

					if (EweiHelpHttpAddress.isTestHost) {
						EweiHelpHttpAddress.isTestHost = false;
						showCroutonMessage("关闭测试模式!", Style.INFO, Configuration.DEFAULT);
					} else {
						EweiHelpHttpAddress.isTestHost = true;
						showCroutonMessage("已切换到测试模式!", Style.INFO, Configuration.DEFAULT);
					}
				}

			}
			return false;
		default:
			return super.onTouchEvent(event);
		}
	}
}
