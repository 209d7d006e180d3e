/*
 * Base activity that other screens extend for shared plumbing. onCreate caches the application
 * object and its network request sender, starts crash reporting and registers the screen with the
 * application; onDestroy undoes the registration. Gson helpers unwrap the server's
 * ResultCodeObject envelope, and showHttpErrorDescription turns an error envelope into a toast or
 * a return to the login page. Further helpers manage the soft keyboard, one loading dialog at a
 * time and a common title bar. onResume and onPause report each screen to analytics under its
 * short class name.
 */
package com.valnerio.helpdesk.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valnerio.helpdesk.mobile.ui.login.LoginPage;
import com.valnerio.helpdesk.R;
import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.widget.loading.CommProgressDialog;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.ixrivia.network.core.NetWorkSendRequest;

import java.util.List;
import java.util.Map;

/**
 * 主程序Activity基类，里面有一些公共方法
 */
@NBSInstrumented
public class BaseActivity extends AppCompatActivity {

    private static String TAG = "BaseActivity";
    //全局application，用于传递数据和保存数据
    public EweiHelpApplication mEweiHelpDeskApplication = null;
    //网络连接管理器,发生网络请求
    public NetWorkSendRequest mNetWorkSendRequest = null;
    /**
     * Holds only the most recent loading dialog; showLoadingDialog replaces it, and
     * hideLoadingDialog and onDestroy act on this one.
     */
    private CommProgressDialog mLoadingDialog;//加载对话框


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before addActivity below, which calls through mEweiHelpDeskApplication and
        // needs it set.
        initGlobalObject();

        //bug收集
        NBSAppAgent.setLicenseKey("NBS_LICENSE_KEY_PLACEHOLDER").withLocationServiceEnabled(true)
                .start(this.getApplicationContext());

        // Paired with removeActivity in onDestroy, so each screen stays in the application's list
        // from creation until destruction.
        mEweiHelpDeskApplication.addActivity(this);
        // The licence answer that TicketReplyDialog checks is read again for each screen.
        EweiProviderLicenseCheck.requestLicense();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mEweiHelpDeskApplication.removeActivity(this);
        // Cancels a still-showing loading dialog so it is not left attached to the window of a
        // finished activity.
        hideLoadingDialog();
    }

    /**
     * Fills each field only when it is still null, and the application first, because the network
     * sender is read from it.
     */
    private void initGlobalObject() {
        if (mEweiHelpDeskApplication == null) {
            // The cast requires the manifest application class to be EweiHelpApplication.
            mEweiHelpDeskApplication = (EweiHelpApplication) getApplication();
        }
        if (mNetWorkSendRequest == null) {
            mNetWorkSendRequest = mEweiHelpDeskApplication.getmNetWorkSendRequest();
        }
    }

    /**
     * 解析成Map<String,Object>格式
     *
     * @param jsonResult 需要解析的数据
     * @return 解析后的数据
     */
    public ResultCodeObject<Map<String, Object>> parsingHttpResultToMap(String jsonResult) {
        // The anonymous subclass keeps the full generic type ResultCodeObject<Map<String, Object>>
        // past erasure, so Gson can read it through getType.
        TypeToken<ResultCodeObject<Map<String, Object>>> tt = new TypeToken<ResultCodeObject<Map<String, Object>>>() {

        };
        ResultCodeObject<Map<String, Object>> stringObjectResultObject = null;
        try {
            // Gson returns null for null or empty input, and malformed JSON is caught below, so
            // callers get null in both cases; numbers inside the map come back as Double, so 5
            // reads as 5.0.
            stringObjectResultObject = new Gson().fromJson(jsonResult, tt.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return stringObjectResultObject;
    }

    /**
     * 解析成List<String>格式
     *
     * @param jsonResult 需要解析的数据
     * @return 解析后的数据
     */
    public ResultCodeObject<List<String>> parsingHttpResultToList(String jsonResult) {
        TypeToken<ResultCodeObject<List<String>>> tt = new TypeToken<ResultCodeObject<List<String>>>() {

        };
        ResultCodeObject<List<String>> stringObjectResultObject = null;
        try {
            // As in the map variant, the result is null both for malformed JSON, which is caught,
            // and for null or empty input.
            stringObjectResultObject = new Gson().fromJson(jsonResult, tt.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return stringObjectResultObject;
    }

    /**
     * 解析成指定类格式
     *
     * @param jsonResult    需要解析的数据
     * @param requiredClass 解析的目标类型
     * @return 解析后的数据
     */
    public <T> T parsingHttpResultToT(String jsonResult, Class<T> requiredClass) {
        // Converts in two passes because a Class<T> cannot be nested inside ResultCodeObject at
        // runtime. The envelope is read with result as a plain Object tree, that tree is written
        // back to JSON, and the JSON is read as requiredClass. For example, {"result":{"id":5}}
        // gives {id=5.0}, which becomes {"id":5.0} and then fills the id field of requiredClass.
        TypeToken<ResultCodeObject<Object>> tt = new TypeToken<ResultCodeObject<Object>>() {
        };
        // Stays null when the JSON is malformed.
        T requiredObject = null;
        try {
            ResultCodeObject<Object> stringObjectResultObject = new Gson().fromJson(jsonResult, tt.getType());
            String json =  new Gson().toJson(stringObjectResultObject.result);
            requiredObject = new Gson().fromJson(json, requiredClass);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return requiredObject;
    }

    /**
     * 显示Http请求失败的错误提示语
     *
     * @param jsonResult 错误信息
     */
    public void showHttpErrorDescription(String jsonResult) {
        TypeToken<ResultCodeObject<Map<String, Object>>> tt = new TypeToken<ResultCodeObject<Map<String, Object>>>() {

        };
        try {
            ResultCodeObject<Map<String, Object>> stringObjectResultObject = new Gson().fromJson(jsonResult, tt.getType());
            // Each level is checked in turn: the envelope, which is null on empty input, then its
            // result map, then each key; a missing key is skipped without any message.
            if (Optional.fromNullable(stringObjectResultObject).isPresent()) {
                Map<String, Object> result = stringObjectResultObject.result;
                if (Optional.fromNullable(result).isPresent()) {
                    if (result.get("error_description") != null) {
                        String error_description = result.get("error_description").toString();
                        Toast.makeText(getApplicationContext(), error_description, Toast.LENGTH_SHORT).show();
                    }
                    if (result.get("error") != null) {
                        String error = result.get("error").toString();
                        // Both checks run independently, so a reply carrying a description and
                        // exceeding_token first shows the toast and then leaves for the login
                        // page.
                        if (!Strings.isNullOrEmpty(error) && error.equals("exceeding_token")) {//被人挤出
                            quitToLogin();
                        }
                    }
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * 返回到登录
     */
    private void quitToLogin() {
        //清除缓存信息
        mEweiHelpDeskApplication.getmSharedPrefs().remove(null);
        //跳转到登录
        Intent intent = new Intent(this, LoginPage.class);
        // With CLEAR_TOP, any activities above an existing LoginPage in the task are cleared;
        // finish closes this screen in either case.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * 显示网络异常提示语
     */
    public void showNetworkAnomalyDescription() {
        Toast.makeText(this, getString(R.string.network_errer), Toast.LENGTH_SHORT).show();
    }

    public boolean IsOpenSoftKeyboard(EditText editText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isActive reports whether editText is the input method's current target, which can be
        // true while the keyboard itself is not on screen.
        return inputMethodManager.isActive(editText);
    }

    /**
     * 关闭软键盘
     *
     * @param editText 当前输入框
     * @return 是否成功
     */
    public boolean hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token decides which keyboard is closed, so any field in the same window gives
        // the same effect.
        return imm.hideSoftInputFromWindow(editText.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * 关闭当前焦点所在的软键盘
     *
     * @return 是否成功
     */
    public boolean hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses whichever view holds focus, so some view must be focused when this is called.
        return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //隐藏键盘
    }


    /**
     * 弹出软键盘
     *
     * @param editText
     */
    public void showSoftKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        // Focus is set first because the input method shows the keyboard only for the focused
        // view.
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * 显示加载对话框
     *
     * @param loadingStr 加载内容
     */
    public void showLoadingDialog(String loadingStr) {
        //加载动画
        hideLoadingDialog();
        mLoadingDialog = CommProgressDialog.createDialog(this, R.drawable.default_anim);
        // Null or empty text leaves the dialog's message unset.
        if (!Strings.isNullOrEmpty(loadingStr)) {
            mLoadingDialog.setMessage(loadingStr);
        }
        // Each call closes any earlier dialog, then creates a new one and replaces the field, so
        // hideLoadingDialog cancels the one on screen.
        mLoadingDialog.show();
        mLoadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 隐藏加载对话框
     */
    public void hideLoadingDialog() {
        // Acts only on a showing dialog; the field keeps the cancelled dialog until the next
        // showLoadingDialog replaces it.
        if (Optional.fromNullable(mLoadingDialog).isPresent() && mLoadingDialog.isShowing()) {
            mLoadingDialog.cancel();
        }
    }

    public void showToast(CharSequence text) {
        Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 标题栏：标题和返回按钮（返回即关闭）
     */
    public void initTitle(String title) {
        // A layout without tv_common_title falls back to the activity's own title, and one without
        // iv_common_back gets no back listener.
        TextView tvTitle = (TextView) findViewById(R.id.tv_common_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
        } else {
            setTitle(title);
        }
        View back = findViewById(R.id.iv_common_back);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 标题栏，rightType为"finish"时显示右侧完成按钮
     */
    public void initTitle(String title, String rightType) {
        initTitle(title);
        View finish = findViewById(R.id.tv_common_finish);
        // Only ever shows the button: any other rightType leaves its layout visibility unchanged,
        // it is never hidden here.
        if (finish != null && "finish".equals(rightType)) {
            finish.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 标题栏右侧完成按钮的文字和点击事件
     */
    public void setFinishClick(String text, View.OnClickListener listener) {
        // Requires the layout to contain tv_common_finish; the button is made visible whatever
        // initTitle was given.
        TextView finish = (TextView) findViewById(R.id.tv_common_finish);
        finish.setText(text);
        finish.setVisibility(View.VISIBLE);
        finish.setOnClickListener(listener);
    }

    public PoiInfo getmPoiInfo() {
        // Reads the location held by the application, so every screen sees the same value.
        return mEweiHelpDeskApplication.getmPoiInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        String activityName = this.toString();
        // Strips the package and hash from the default toString. For example,
        // "com.valnerio.helpdesk.MainActivity@1a2b" becomes "MainActivity".
        activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(activityName); //统计页面
    }

    @Override
    protected void onPause() {
        super.onPause();
        String activityName = this.toString();
        // Computes the same short name as onResume, so each onPageEnd pairs with the onPageStart
        // of the same screen.
        activityName = activityName.substring(activityName.lastIndexOf(".") + 1, activityName.indexOf("@"));
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(activityName);
    }
}
