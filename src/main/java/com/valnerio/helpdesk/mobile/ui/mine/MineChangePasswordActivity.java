/*
 * Collects the old password, a new one and its confirmation, and sends them to the server when the
 * action bar's update item is tapped. verifyUserOldPasswrdData sends a request through
 * updateUserPassword only after its checks pass. The reply arrives in sendSuccessMessage or
 * sendFailureMessage: status "0" shows a success message and closes the screen once that message
 * is removed, and any other reply goes to the base class's error handling.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.apache.http.Header;

/**
 * 更改用户密码界面
 * 
 */
public class MineChangePasswordActivity extends BaseActivity implements
		NetAsynHttpRequestCallBack {
	/**
	 * 旧密码
	 */
	private EditText mOldEditText;
	/**
	 * 新密码
	 */
	private EditText mNewEditText;
	/**
	 * 确定密码
	 */
	private EditText mDetermineEditText;

	private User mUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_change_password);
		mOldEditText = (EditText) findViewById(R.id.old_edit_text);
		mNewEditText = (EditText) findViewById(R.id.new_edit_texg);
		mDetermineEditText = (EditText) findViewById(R.id.determine_edit_text);
		// The caller passes the current user as a serializable extra under "user";
		// getSerializableExtra gives null when that extra is missing.
		mUser = (User) getIntent().getSerializableExtra("user");
		setCenterTitle();
		showTitle(R.string.title_activity_mine_change_password);
		replaceActionBarImage(R.drawable.back);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.menu_update, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button leaves without saving; the update item starts validation, which makes a
		// request only if the fields pass.
		case android.R.id.home:
			finish();
			break;
		case R.id.nenu_update_id:
			verifyUserOldPasswrdData();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 验证用户所填写的信息
	 */
	public void verifyUserOldPasswrdData() {
		String oldPasswrod = mOldEditText.getText().toString();
		String newPasssword = mNewEditText.getText().toString();
		String determinePassword = mDetermineEditText.getText().toString();
		// Checks run in order, so any empty field shows the empty message before passwords are
		// compared; for new "abc" and confirmation "abd" the mismatch message shows and no request
		// is made.
		if (Strings.isNullOrEmpty(oldPasswrod)
				|| Strings.isNullOrEmpty(newPasssword)
				|| Strings.isNullOrEmpty(determinePassword)) {

			showCroutonMessage("密码不能为空!", Style.INFO, Configuration.DEFAULT);
		} else if (!newPasssword.equals(determinePassword)) {
			showCroutonMessage("两次密码不一致!", Style.INFO, Configuration.DEFAULT);
		} else {
			updateUserPassword(oldPasswrod, newPasssword);
		}
	}

	private void updateUserPassword(String oldPasswrod, String newPasssword) {
		// Parameters are alternating keys and values: the old password under "password_old", the
		// new one under "password_new".
		NetWorkRequestParams params = new NetWorkRequestParams("password_old",
				oldPasswrod, "password_new", newPasssword);
		mNetWorkRequest.post("/api/update_password.json", params, this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Every HTTP failure shows the same network error alert, and the fields keep their text
		// for another attempt.
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		// A null body is ignored without any message.
		if (Optional.fromNullable(data).isPresent()) {
			TypeToken<ResultCodeObject<Map<String, Object>>> typeTokent = new TypeToken<ResultCodeObject<Map<String, Object>>>() {
			};
			ResultCodeObject<Map<String, Object>> result = GJsonManagement
					.getInstance().fromJson(data.toString(), typeTokent);

			// A body that parses to null, or a status other than "0", is passed with the raw JSON
			// to abnormalInformationProcessing, which reads the "error_description" key.
			if (Optional.fromNullable(result).isPresent()
					&& result.getStatus().equals("0")) {
				showCroutonMessage("密码更新成功!", Style.INFO,
						Configuration.DEFAULT, new LifecycleCallback() {

							@Override
							public void onRemoved() {
								// Finishing in onRemoved keeps the screen open until the success
								// message has been shown and dismissed.
								finish();
							}

							@Override
							public void onDisplayed() {

							}
						});
			} else {
				abnormalInformationProcessing(data.toString(), "error_description");
			}
		}

	}
}
