/*
 * Splash screen that shows the app version and then routes the user. With a saved token it
 * requests the current user's record and opens EweiHelpDeskMainActivity on success; an error
 * status or a network failure sends the user to SetServerActivity. Without a token it waits
 * SPLASH_TIME_OUT milliseconds and then opens SetServerActivity. Every route goes through
 * interfaceJump, which finishes the splash.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.db.dao.UserDatabaseManagerDao;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.apache.http.Header;

public class SplashScreenActivity extends BaseActivity implements NetAsynHttpRequestCallBack {

	/**
	 * Delay in milliseconds before the no-token jump.
	 */
	private static int SPLASH_TIME_OUT = 2000;
	private TextView mSplashVersion;
	/**
	 * Holds the pending delayed jump so that onDestroy can cancel it.
	 */
	private final Handler mSplashHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		mSplashVersion = (TextView) findViewById(R.id.splash_version);
		String versionString = String.format(getString(R.string.version), CommonUtils.getVersion(this));
		mSplashVersion.setText(versionString);

		// A non-empty saved token is taken to mean an earlier login, so the splash tries to
		// restore the user instead of waiting.
		String eweiToken = SharedPreferencesUtils.getParam(this, "token", "").toString();
		if (!Strings.isNullOrEmpty(eweiToken)) {
			requestUserData();
		} else {
			showTimerSplashScreen();
		}
	}

	/**
	 * 显示定时器界面
	 */
	private void showTimerSplashScreen() {
		mSplashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				interfaceJump(SetServerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}, SPLASH_TIME_OUT);
	}

	@Override
	protected void onDestroy() {
		// A null token removes every pending callback, so a jump posted by showTimerSplashScreen
		// cannot fire after the screen is destroyed, for example when back is pressed within the
		// 2000 ms.
		mSplashHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Flags are set only when the value is positive, so 0 means no flags. finish keeps the splash
	 * off the back stack.
	 */
	public void interfaceJump(Class<?> clas, int startActivityFlags) {
		Intent intent = new Intent(this, clas);
		if (startActivityFlags > 0) {
			intent.setFlags(startActivityFlags);
		}
		startActivity(intent);
		finish();
	}

	private void requestUserData() {
		NetWorkRequestParams params = new NetWorkRequestParams();
		// The stored user_id goes into the path, and the token is added as the "_token" header on
		// the shared HTTP client before the GET is sent.
		Map<String, Object> tokens = ImmutableMap.of("userid", SharedPreferencesUtils.getParam(this, "user_id", ""));
		getEweiHelpApplication().getNetWorkHttpClient().addHeader("_token",
				SharedPreferencesUtils.getParam(SplashScreenActivity.this, "token", "").toString());
		mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, "/api/user/{userid}.json"), params, this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(final String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		String jsonResult = data.toString();
		// The path is rebuilt from the same preference, and only a response whose URL matches it
		// is handled; any other response is ignored.
		if (ValidateUtility.replaceUrlExpression(ImmutableMap.of("userid", SharedPreferencesUtils.getParam(this, "user_id", "")),
				"/api/user/{userid}.json").equals(analyticalParameters.getUrl())) {
			// The anonymous TypeToken subclass keeps the generic type ResultCodeObject<User> for
			// Gson.
			TypeToken<ResultCodeObject<User>> typeToken = new TypeToken<ResultCodeObject<User>>() {
			};

			ResultCodeObject<User> result = GJsonManagement.getInstance().fromJson(jsonResult, typeToken);
			boolean resultPresent = Optional.fromNullable(result).isPresent();
			if (resultPresent && result.getStatus().equals("0")) {
				UserDatabaseManagerDao databaseDao = new UserDatabaseManagerDao(getEweiHelpApplication()
						.getEweiDatabaseHelper());
				// The returned user is saved through UserDatabaseManagerDao before the main screen
				// opens.
				databaseDao.execute(result.getResult());
				interfaceJump(EweiHelpDeskMainActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			} else {
				// The error message is shown, and then the user is sent back to server selection.
				abnormalInformationProcessing(jsonResult, "error_description");
				interfaceJump(SetServerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		sendErrerMessageHandler();
	}

	/**
	 * On network failure, shows the error message and falls back to server selection.
	 */
	@Override
	protected void errereMessageHandlerListener() {
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		interfaceJump(SetServerActivity.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
}
