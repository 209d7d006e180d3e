/*
 * Runs the engineer sign-in screen: the user signs in with email and password, or through Weibo or
 * QQ, and the screen then chains server requests until the user record is loaded. Email sign-in
 * posts /api/login, whose "code" is exchanged at /api/token. Third-party sign-in posts a signon
 * endpoint first and then reaches the same /api/token step. A successful token step stores token
 * and user id in preferences, fills mTokens and requests the user JSON. Because the activity is
 * the callback for most requests, sendSuccessMessage tells the steps apart only by the URL the
 * network layer reports back. The remember checkbox decides whether email and password are written
 * to preferences and to the local history table.
 */
package com.valnerio.helpdesk.mobile.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.LoginSelectListAdapter;
import com.valnerio.helpdesk.mobile.application.AccessTokenKeeper;
import com.valnerio.helpdesk.mobile.db.dao.UserDatabaseManagerDao;
import com.valnerio.helpdesk.mobile.entity.HistoryUser;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.PackageInfoUtill;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.valnerio.helpdesk.mobile.weight.ListViewWithDynamicHeight;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Serves as its own listener for views, the history list adapter, Weibo and QQ auth, and HTTP
 * results. WeiboAuthListener and IUiListener both declare onCancel(), so the single onCancel below
 * answers both. onComplete is overloaded: the Bundle form is Weibo's and the Object form is QQ's.
 */
public class LoginPage extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, LoginSelectListAdapter.OnItemClickListener, LoginSelectListAdapter.OnDelBtnClickListener,
                                                    PopupWindow.OnDismissListener,WeiboAuthListener, IUiListener,NetAsynHttpRequestCallBack {

    private static final String TAG = "LoginPage";
    /**
     * Stays null until /api/token succeeds; it then holds the "userid" entry used both to build
     * the user URL and to recognise that URL's response in sendSuccessMessage.
     */
    private Map<String, Object> mTokens = null;
    /**
     * True while the password field is masked; onClick flips it after swapping the transformation
     * method.
     */
    private boolean isHiddenPassword = true;
    /**
     * Container for the history list; onCreate adds the list once, and the arrow button toggles
     * its visibility between GONE and VISIBLE.
     */
    private LinearLayout mLoginHistoryLayout;
    private TextView mLoginPcName;
    private EditText mLoginEdittextEmail;
    private EditText mLoginEdittextPassword;
    private Button mButtonLoginByEmail;
    private Button mButtonLoginByQQ;
    private Button mButtonLoginByWeibo;
    private LoginSelectListAdapter mLoginAdapter;
    private CheckBox mLoginRememberCheckBox;
    private ImageButton mLoginBackButton;
    private ImageButton mLoginArrow;
    private ImageButton mInputShowPassword;
    private LayoutInflater mInflater;

    // // WeiboSDK变量
    private WeiboAuth mWeiboAuth; // sdk认证类
    /**
     * Set on each Weibo onComplete; its validity decides whether sign-in continues.
     */
    private Oauth2AccessToken mAccessToken; // 授权信息
    /**
     * Assigned only when the Weibo app is installed, and it keeps that value afterwards;
     * onActivityResult forwards results to it whenever it is non-null.
     */
    private SsoHandler mSsoHandler; // SSO授权

    // // TencentSDK变量
    private QQAuth mQQAuth;
    /**
     * Both QQ objects are recreated on every QQ button tap.
     */
    private Tencent mTencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        mLoginHistoryLayout = (LinearLayout) findViewById(R.id.login_history_layout);
        mLoginPcName = (TextView) findViewById(R.id.login_pc_name);
        mLoginEdittextEmail = (EditText) findViewById(R.id.login_edittext_email);
        mLoginEdittextPassword = (EditText) findViewById(R.id.login_edittext_password);
        mButtonLoginByEmail = (Button) findViewById(R.id.login_button_by_email);
        mButtonLoginByQQ = (Button) findViewById(R.id.login_button_by_qq);
        mButtonLoginByWeibo = (Button) findViewById(R.id.login_button_by_weibo);
        mLoginBackButton = (ImageButton) findViewById(R.id.login_back_button);
        mLoginArrow = (ImageButton) findViewById(R.id.login_input_arrow);
        mInputShowPassword = (ImageButton) findViewById(R.id.input_show_password);
        mLoginRememberCheckBox = (CheckBox) findViewById(R.id.login_remember_check_box);
        mLoginRememberCheckBox.setOnCheckedChangeListener(this);
        mButtonLoginByEmail.setOnClickListener(this);
        mButtonLoginByQQ.setOnClickListener(this);
        mButtonLoginByWeibo.setOnClickListener(this);
        mLoginArrow.setOnClickListener(this);
        mInputShowPassword.setOnClickListener(this);
        mLoginBackButton.setOnClickListener(this);
        mLoginPcName.setText(SharedPreferencesUtils.getParam(this, "ServerName", "").toString());
        // The cast assumes "Remember" was stored as a Boolean, which onCheckedChanged guarantees
        // for values written by this screen.
        mLoginRememberCheckBox.setChecked((Boolean) SharedPreferencesUtils.getParam(this, "Remember", true));
        if (mLoginRememberCheckBox.isChecked()) {
            mLoginEdittextEmail.setText(SharedPreferencesUtils.getParam(this, "email", "").toString());
            mLoginEdittextPassword.setText(SharedPreferencesUtils.getParam(this, "password", "").toString());
        }
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Must follow the mInflater assignment, because showAccountChoiceWindow inflates with it.
        showAccountChoiceWindow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home :
                finish();
                break;
            default :
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_back_button :
                finish();
                break;
            case R.id.login_input_arrow :
                // Only GONE and VISIBLE are handled; if the layout were INVISIBLE, a tap would
                // change nothing.
                if (mLoginHistoryLayout.getVisibility() == View.GONE) {
                    mLoginHistoryLayout.setVisibility(View.VISIBLE);
                    mLoginArrow.setImageResource(R.drawable.login_input_arrow_up);
                } else if (mLoginHistoryLayout.getVisibility() == View.VISIBLE) {
                    mLoginHistoryLayout.setVisibility(View.GONE);
                    mLoginArrow.setImageResource(R.drawable.login_input_arrow_down);
                }
                break;
            case R.id.input_show_password :
                if (isHiddenPassword) {
                    // HideReturnsTransformationMethod shows the characters as typed; the icon swap
                    // keeps the eye button in step with the field.
                    mLoginEdittextPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mInputShowPassword.setImageResource(R.drawable.login_show_password_on);
                } else {
                    mLoginEdittextPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mInputShowPassword.setImageResource(R.drawable.login_show_password);
                }
                isHiddenPassword = !isHiddenPassword;
                break;
            case R.id.login_button_by_email :
                loginDataValidation();
                break;
            case R.id.login_button_by_qq :
                loginWithQQAuth();
                break;
            case R.id.login_button_by_weibo :
                loginWithWeiboAuth();
                break;
            default :
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 将历史用户展示在ListView上,加载adpter
     */
    private void showAccountChoiceWindow() {
        List<HistoryUser> historyUser = getHistoryUserDatas();
        View view = this.mInflater.inflate(R.layout.include_login_input_select_list, null);
        LinearLayout contentview = (LinearLayout) view.findViewById(R.id.input_select_listlayout);
        ListViewWithDynamicHeight userlist = (ListViewWithDynamicHeight) view.findViewById(R.id.input_select_list);
        userlist.setDividerHeight(1);
        this.mLoginAdapter = new LoginSelectListAdapter(this, historyUser);
        this.mLoginAdapter.setOnItemClickListener(this);
        this.mLoginAdapter.setOnDelBtnClickListener(this);
        userlist.setAdapter(this.mLoginAdapter);
        mLoginHistoryLayout.addView(contentview);
    }

    /**
     * 验证登陆的基本数据验证
     */
    private void loginDataValidation() {
        String email = this.mLoginEdittextEmail.getText().toString();
        String password = this.mLoginEdittextPassword.getText().toString();
        if (Strings.isNullOrEmpty(email) || !ValidateUtility.emailValidate(email)) {
            showCroutonMessage(R.string.login_emial_text, Style.ALERT, Configuration.DEFAULT);
        } else if (Strings.isNullOrEmpty(password)) {
            showCroutonMessage(R.string.login_password_text, Style.ALERT, Configuration.DEFAULT);
        } else {
            // 1000000 ms is about 16.7 minutes, so the loading crouton effectively stays until a
            // response handler calls hideCustomView.
            Configuration configuration = new Configuration.Builder().setDuration(1000000).build();
            CustomViewCrouton loadView = new CustomViewCrouton(this);
            loadView.setLongdingText(R.string.login_loading_text);
            showCustomViewCrouton(loadView, configuration);
            // Passing this as the callback sends the reply to sendSuccessMessage, which routes
            // "/api/login" to userAuthenticationInformation.
            this.mNetWorkRequest.post("/api/login", getUserRequestParams(email, password),this);
        }
    }

    /**
     * 根据用户输入的邮箱密码组织登陆提交参数,使用在/api/login 请求
     * @param email
     * @param password
     * @return NetWorkRequestParams:返回参数
     */
    private NetWorkRequestParams getUserRequestParams(String email, String password) {
        NetWorkRequestParams params = new NetWorkRequestParams();
        params.put("app_id", "1");
        params.put("provider_id", SharedPreferencesUtils.getParam(this, "provider_id", Integer.valueOf(0)));
        params.put("display", "json");
        params.put("engineer_login", Boolean.valueOf(true));
        params.put("email", email);
        params.put("password", password);
        return params;
    }

    /**
     * 第一次登陆验证后返回的请求码，组合/api/token 的请求参数
     * @return NetWorkRequestParams:返回参数
     */
    private NetWorkRequestParams getUserTokenRequestParams(ResultCodeObject<Map<String, String>> result) {
        return new NetWorkRequestParams("app_secret", "YOUR_APP_SECRET",
                                                                    "code", result.getResult().get("code"));
    }

    /**
     * 使用微博第三登陆
     */
    private void loginWithWeiboAuth() {
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://app.example/weibo_callback",
                "email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,"
                        + "statuses_to_me_read,follow_app_official_microblog,"
                        + "invitation_write");
        if (PackageInfoUtill.getInstallationPackage(this, "com.sina.weibo")) {
            mSsoHandler = new SsoHandler(this, mWeiboAuth);
            mSsoHandler.authorize(this);
        } else {
            mWeiboAuth.anthorize(this);
        }
    }

    /**
     * 使用qq第三登陆
     */
    private void loginWithQQAuth() {
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        if (!mQQAuth.isSessionValid()) {
            mTencent.loginWithOEM(this, "all", this, "10000144", "10000144", "xxxx");
        } else {
            mQQAuth.logout(this);
        }
    }
    /**
     --------------------------------------------------------------------------------
     **以下3个方法为WeiboAuthListener微博授权登陆接口
     --------------------------------------------------------------------------------
     */
    @Override
    public void onCancel() {
        // Shared by the Weibo and QQ cancel paths; both show the same long toast.
        Toast.makeText(LoginPage.this, R.string.weibosdk_demo_toast_auth_canceled, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onComplete(Bundle values) {
        // 从 Bundle 中解析 Token
        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
        if (mAccessToken.isSessionValid()) {
            // 保存 Token 到 SharedPreferences
            AccessTokenKeeper.writeAccessToken(LoginPage.this, mAccessToken);
            Toast.makeText(LoginPage.this, R.string.weibosdk_demo_toast_auth_success, Toast.LENGTH_SHORT).show();
            successForQQAuthOrWeiboAuth("1", mAccessToken.getToken(), "weibo");
        } else {
            String code = values.getString("code");
            String message = getString(R.string.weibosdk_demo_toast_auth_failed);
            if (!TextUtils.isEmpty(code)) {
                message = message + "\nObtained the code: " + code;
            }
            Toast.makeText(LoginPage.this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWeiboException(WeiboException exception) {
        // Shows the SDK exception message; sign-in does not continue.
        Toast.makeText(LoginPage.this, "Auth exception : " + exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
    }

    /*
     * (non-Javadoc)
     * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#sendSuccessMessage(int, com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters, org.apache.http.Header[], java.lang.Object)
     */
    @Override
    public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object responseData) {
        String jsonResult = responseData.toString();
        if (!"/api/login".equals(analyticalParameters.getUrl()) && !"/api/token".equals(analyticalParameters.getUrl())) {
            if (ValidateUtility.replaceUrlExpression(this.mTokens, "/api/user/{userid}.json").equals(analyticalParameters.getUrl())) {
                TypeToken<ResultCodeObject<User>> typeToken = new TypeToken<ResultCodeObject<User>>() {
                    };
                ResultCodeObject<User> userResult = GJsonManagement.getInstance().fromJson(jsonResult, typeToken);
                // A status of "0" is treated as success throughout this class; a null parse result
                // or any other status skips straight to hideCustomView.
                boolean userResultPresent = Optional.fromNullable(userResult).isPresent();
                if (userResultPresent && userResult.getStatus().equals("0")) {
                    // The email saved is the one returned by the server, while the password comes
                    // from the text field, because the response carries no password.
                    if (this.mLoginRememberCheckBox.isChecked()) {
                        SharedPreferencesUtils.setParam(this, "email", userResult.getResult().getEmail());
                        SharedPreferencesUtils.setParam(this, "password", this.mLoginEdittextPassword.getText().toString());
                    }
                    UserDatabaseManagerDao databaseDao = new UserDatabaseManagerDao(getEweiHelpApplication().getEweiDatabaseHelper());
                    databaseDao.execute(userResult.getResult());
                    // History rows keep the password only when remember is checked; otherwise an
                    // empty string is stored, so choosing that entry later leaves the password
                    // field empty.
                    savaAfterSuccessLoginUser(userResult.getResult().getEmail(),
                            this.mLoginRememberCheckBox.isChecked() ? this.mLoginEdittextPassword.getText().toString() : "");
                    // FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing main activity
                    // instance; this screen does not call finish here.
                    startActivity(new Intent(this, EweiHelpDeskMainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                // Runs whether or not the user fetch succeeded, so the loading crouton is
                // dismissed in both cases.
                hideCustomView();
            }
        } else {
            userAuthenticationInformation(analyticalParameters, jsonResult);
        }
    }

    /**
     * Handles the two credential steps. A successful login posts /api/token with the returned
     * code. A successful token step stores the credentials and requests the user record. Any
     * failure hides the loading view and passes the raw JSON to abnormalInformationProcessing with
     * the "error_description" key.
     */
    private void userAuthenticationInformation(NetWorkAnalyticalParameters analyticalParameters, String jsonResult) {
        ResultCodeObject<Map<String, String>> result = parsingMapjson(jsonResult);
        if ("/api/login".equals(analyticalParameters.getUrl())) {
            boolean resultPresent = Optional.fromNullable(result).isPresent();
            if (resultPresent && result.getStatus().equals("0")) {
                this.mNetWorkRequest.post("/api/token", getUserTokenRequestParams(result),this);
            } else {
                hideCustomView();
                abnormalInformationProcessing(jsonResult, "error_description");
            }
        } else if ("/api/token".equals(analyticalParameters.getUrl())) {
            boolean resultPresent = Optional.fromNullable(result).isPresent();
            if (resultPresent && result.getStatus().equals("0")) {
                // A false result means the response had no engineer_id. The alert tells the user
                // that customer accounts cannot use this app, and no token is stored.
                if (!saveUserToken(result)) {
                    hideCustomView();
                    showCroutonMessage("您使用的是客户帐号，本APP仅提供给客服使用!", Style.ALERT, Configuration.DEFAULT, null);
                } else {
                    // Reads user_id back from preferences, where saveUserToken has just written
                    // it.
                    mTokens = ImmutableMap.<String, Object> of("userid", SharedPreferencesUtils.getParam(this, "user_id", ""));
                    // Adds "_token" to the shared HTTP client, so the user GET and later requests
                    // carry it; it must come before the GET below.
                    getEweiHelpApplication().getNetWorkHttpClient().addHeader("_token", SharedPreferencesUtils.getParam(this, "token", "").toString());
                    // The reply reaches sendSuccessMessage, which recognises it by comparing
                    // against the same expanded URL.
                    this.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(this.mTokens, "/api/user/{userid}.json"),this);
                }
            } else {
                hideCustomView();
                abnormalInformationProcessing(jsonResult, "error_description");
            }
        }
    }
    
    /**
     * 保存token，用户标识参数
     * @param result
     * @return
     */
    private boolean saveUserToken(ResultCodeObject<Map<String, String>> result) {
        boolean mapValuesNotNull = false;
        String engineerId = result.getResult().get("engineer_id");
        if (!Strings.isNullOrEmpty(engineerId)) {
            SharedPreferencesUtils.setParam(this, "token", result.getResult().get("token"));
            SharedPreferencesUtils.setParam(this, "user_id", result.getResult().get("user_id"));
            SharedPreferencesUtils.setParam(this, "user_type", engineerId);
            mapValuesNotNull = true;
        }
        return mapValuesNotNull;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#sendFailureMessage(int, org.apache.http.Header[], byte[], java.lang.Throwable)
     */
    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        sendErrerMessageHandler();
    }

    /**
     --------------------------------------------------------------------------------
     **以下2个方法为QQAuth和Tencent QQ授权登陆接口
     --------------------------------------------------------------------------------
     */
    @Override
    public void onComplete(Object values) {
        // 解析qq授权成功返回的用户标识参数
        TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {
            };
        Map<String, String> result = GJsonManagement.getInstance().fromJson(values.toString(), typeToken);
        boolean resultPresent = Optional.fromNullable(result).isPresent();
        if (resultPresent && !Strings.isNullOrEmpty(result.get("access_token"))) {
            successForQQAuthOrWeiboAuth("1", result.get("access_token"), "QQ");
        }
    }

    @Override
    public void onError(UiError error) {
        // Shows an authorization-failed alert for QQ errors.
        showCroutonMessage("授权失败!", Style.ALERT, Configuration.DEFAULT);
    }

    /**
     * 第三方授权成功后，使用用户标识参数来获取请求码和用户标识参数token
     * @param appid
     * @param token
     * @param authPlatform 授权类型(weibo或者QQ)
     */
    private void successForQQAuthOrWeiboAuth(String appid, String token,String authPlatform) {
        // This path shows a loading dialog instead of the crouton used by email sign-in;
        // errereMessageHandlerListener dismisses both.
        showLoadingDialog("授权成功!正在登陆系统...");
        String url = "/api/weibo_signon";
        if(authPlatform.equals("QQ")){
            url = "/api/qq_signon";
        }
        final NetWorkRequestParams params = new NetWorkRequestParams("app_id", appid,
                                                                        "access_token", token);
        
        this.mNetWorkRequest.post(url, params, new NetAsynHttpRequestCallBack() {
            
            @Override
            public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters,
                    Header[] headers, Object data) {
                // A null reply body is ignored.
                if(Optional.fromNullable(data).isPresent()){
                    ResultCodeObject<Map<String, String>> result = parsingMapjson(data.toString());
                    // 帐号没有绑定等失败时关闭等待框并显示原因，没有 code 不能再取 token
                    if (!"0".equals(result.getStatus())) {
                        abnormalInformationProcessing(data.toString(), "error_description");
                        return;
                    }
                    LoginPage.this.mNetWorkRequest.post("/api/token", getUserTokenRequestParams(result),LoginPage.this);
                }
            }
            
            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Signon failures share the same error handler as the other requests.
                LoginPage.this.sendErrerMessageHandler();
            }
            
            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                // Uses the same parse policy as the activity's own getAnalyticalParameters.
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, LoginPage.this, url);
            }
        });
    }

    /*
     --------------------------------------------------------------------------------
     **以下3个方法，历史用户下拉列表接口
     --------------------------------------------------------------------------------
     */
    /**
     * 历史用户选择事件
     */
    @Override
    public void onItemClicked(int position) {
        HistoryUser historyUser = (HistoryUser) this.mLoginAdapter.getItem(position);
        this.mLoginEdittextEmail.setText(historyUser.getHistoryUserEmail());
        this.mLoginEdittextPassword.setText(historyUser.getUserPassword());
        mLoginHistoryLayout.setVisibility(View.GONE);
        mLoginArrow.setImageResource(R.drawable.login_input_arrow_down);
    }

    /**
     * 历史用户列表隐藏的时候回调
     * 箭头图片改变
     */
    @Override
    public void onDismiss() {
        mLoginArrow.setImageResource(R.drawable.login_input_arrow_down);
    }

    /**
     * 删除历史用户信息
     */
    @Override
    public void onDelBtnClicked(int position) {
        HistoryUser user = (HistoryUser) this.mLoginAdapter.getItem(position);
        deleteHistoryUserData(user);
        this.mLoginAdapter.remove(position);
        if (user.getHistoryUserEmail().equals(this.mLoginEdittextEmail.getText().toString())) {
            mLoginEdittextEmail.setText("");
            mLoginEdittextPassword.setText("");
        }
    }
    /*
     --------------------------------------------------------------------------------
     **以下3个方法，操作数据库方法
     --------------------------------------------------------------------------------
     */
    /**
     * 用户成功登陆后，保存用户登陆信息
     * 
     * @param email
     * @param password
     */
    private void savaAfterSuccessLoginUser(String email, String password) {
        if (!Strings.isNullOrEmpty(email)) {
            HistoryUser user = new HistoryUser();
            user.setHistoryUserEmail(email);
            user.setUserPassword(password);
            try {
                Dao<HistoryUser, Integer> historyDao = getEweiHelpApplication().getEweiDatabaseHelper().getHistoryUserDao();
                List<HistoryUser> historyUser = historyDao.queryForAll();
                for (HistoryUser historyData : historyUser) {
                    if (historyData.getHistoryUserEmail().equals(email)) {
                        historyData.setUserPassword(password);
                        historyDao.update(historyData);
                        return;
                    }
                }
                historyDao.createOrUpdate(user);
            } catch (SQLException e) {
                Log.i(TAG, "GET 'User' ERRER [+] = " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * 得到历史用户数据
     * 
     * @return
     */
    private List<HistoryUser> getHistoryUserDatas() {
        // Returns null instead of an empty list when the query throws.
        List<HistoryUser> historyUser = null;
        try {
            Dao<HistoryUser, Integer> historyDao = getEweiHelpApplication().getEweiDatabaseHelper().getHistoryUserDao();
            historyUser = historyDao.queryForAll();
        } catch (SQLException e) {
            Log.i(TAG, "GET 'HistoryUser' ERRER [+] = " + e.getLocalizedMessage());
        }
        return historyUser;
    }

    /**
     * 删除数据
     * 
     * @param historyUser
     */
    private void deleteHistoryUserData(HistoryUser historyUser) {
        try {
            // Errors are only logged, and onDelBtnClicked still removes the row from the adapter.
            Dao<HistoryUser, Integer> historyDao = getEweiHelpApplication().getEweiDatabaseHelper().getHistoryUserDao();
            historyDao.delete(historyUser);
        } catch (SQLException e) {
            Log.i(TAG, "DELETE 'HistoryUser' ERRER [+] = " + e.getLocalizedMessage());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Persists the choice immediately; onCreate reads it on the next launch to decide whether
        // to pre-fill the fields.
        SharedPreferencesUtils.setParam(this, "Remember", isChecked);
    }
    
    @Override
    protected void errereMessageHandlerListener() {
        hideCustomView();
        dismissLoadingDialog();
        showCroutonMessage("服务器出现异常！请稍后再试...", Style.ALERT, Configuration.DEFAULT);
    }
}
