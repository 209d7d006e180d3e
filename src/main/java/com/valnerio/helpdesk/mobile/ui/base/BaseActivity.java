/*
 * Base activity for the helpdesk client, extended by the app's screens. It wires each screen to
 * the application's shared HTTP client and request sender, and on create sets the request host
 * from a stored domain via VerifyOperator. It also shares title, toast, keyboard, progress dialog
 * and Crouton banner helpers; the banner helpers route through clearHintView so that one tracked
 * banner is on screen at a time. JSON helpers turn server error bodies into banners or toasts, and
 * a status that means the token is gone leads to the login page. Network flows check the license,
 * refresh the Qiniu upload token, and check for, download, signature-check and install an app
 * update.
 */
package com.valnerio.helpdesk.mobile.ui.base;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.mobile.application.EweiHelpConstants;
import com.valnerio.helpdesk.mobile.application.EweiHelpHttpAddress;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.image.utils.ImageCache;
import com.valnerio.helpdesk.mobile.image.utils.ImageFetcher;
import com.valnerio.helpdesk.mobile.ui.login.LoginPage;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.qiniu.android.http.ResponseInfo;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.ixrivia.network.core.callback.NETWorkDownloadFileMessageCallBack;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.LifecycleCallback;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 抽象的Activity 所有的项目使用Actition使用此Activty
 */
public abstract class BaseActivity extends SherlockFragmentActivity {
	private static final String TAG = BaseActivity.class.getSimpleName();
	/**
	 * Receives the outcome of checkProviderPay: true only after the overdue-license banner has
	 * been removed, false in every other reported case.
	 */
	public interface CheckProviderPayCallBack {
		void resultMethod(boolean isOverDue);
	}

	/**
	 * Posting and cancelling both use this id, so the download progress notification is updated in
	 * place rather than stacked.
	 */
	private static final int NOTIFYID = 1038;
	/**
	 * Set only in initNotificationManager, so clearNotify and clearAllNotify need
	 * downloadUpdateAPK to have run first in this instance.
	 */
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mBuilder;
	
	/**
	 * Not read in this class; it is left for subclasses to track paging.
	 */
	protected boolean mWhetherThereAreMore = true;
	private ImageFetcher mImageFetcher;
	private Toast mToast = null;
	/**
	 * Lazily filled by getEweiHelpApplication; read it through that getter, not directly.
	 */
	private EweiHelpApplication mEweiHelpApplication = null;
	/**
	 * The last banner shown by showCrouton or showCustomViewCrouton; clearHintView and
	 * hideCustomView hide it and reset it to null.
	 */
	private Crouton mInfiniteCrouton = null;
	private TextView mTitleTextView;
	private ProgressDialog mProgressDialog = null;
	
	/**
	 * Taken from the application in onCreate, so every request method here needs onCreate to have
	 * run before it is called.
	 */
	public NetWorkSendRequest mNetWorkRequest = null;

	// 进度条显示风格
	private static final Style INFINITE = new Style.Builder()
    .setBackgroundColorValue(0xff33B5E5).build();
	// 进度条显示配置文件
	private static final Configuration CONFIGURATION_INFINITE = new Configuration.Builder()
	.setDuration(Configuration.DURATION_INFINITE).build();
	
	/**
	 * Set true by VerifyOperator only when a dotted address with no scheme is turned into an http
	 * URL and used as the host.
	 */
	protected boolean isSaveUrl = false;

	/**
	 * Does no setup of its own; everything is wired in onCreate.
	 */
	public BaseActivity() {
		super();
	}

	/**
	 * 请求异常处理程序
	 */
	private Handler errereMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores msg.what and delegates to an overridable method, so subclasses change the
			// error reaction by overriding errereMessageHandlerListener.
			errereMessageHandlerListener();
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new instance starts with mNetWorkRequest null, so this block runs on each activity
		// creation and configures the shared application client each time.
		if (!Optional.fromNullable(mNetWorkRequest).isPresent()) {
			mNetWorkRequest = getEweiHelpApplication().getNetWorkSendRequest();
			getEweiHelpApplication().getNetWorkHttpClient().setEnableRedirects(true);
			// 设置系统信息
			getEweiHelpApplication().getNetWorkHttpClient().addHeader("User-Agent",
					CommonUtils.getAndroidSystemInfo(this));
		}
		// Only when the shared client has no host yet is it derived from the stored domain; an
		// activity created after that reuses the host that is already set.
		if (Strings.isNullOrEmpty(getEweiHelpApplication()
				.getNetWorkHttpClient().getmNetWorkHttpClientHost())) {
			String privateDomain = SharedPreferencesUtils.getParam(this, "Independent_domain",
					"").toString();
			VerifyOperator(privateDomain);
		}
		
		// Builds the image fetcher eagerly here; getImageFetcher builds it lazily if this has not
		// happened.
		if (!Optional.fromNullable(mImageFetcher).isPresent()) {
			imageFetcher(this);
		}
		
	}

	/**
	 * 替换ActionBar图标
	 * 
	 * @param homeIcon
	 */
	protected void replaceActionBarImage(int homeIcon) {
		// Home button and logo display must both be enabled, or the logo set on the next line is
		// not shown.
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		getSupportActionBar().setLogo(homeIcon);
	}

	/**
	 * 设置Action Bar居中
	 */
	protected void setCenterTitle() {
		// Inflates a custom title view centered in the action bar; it stays hidden until showTitle
		// turns on custom display.
		LinearLayout titleLayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.actionbar_title, null);
		mTitleTextView = (TextView) titleLayout
				.findViewById(R.id.actionbar_title_content);
		ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		getSupportActionBar().setCustomView(titleLayout, layoutParams);
	}

	protected void showTitle(String title) {
		// mTitleTextView is assigned only in setCenterTitle, so that must be called before either
		// showTitle overload.
		mTitleTextView.setText(title);
		// Custom display is turned on and the stock title off, so the centered view replaces the
		// default title instead of sitting beside it.
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}
	
	protected void showTitle(int resource_id) {
		mTitleTextView.setText(resource_id);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		/** 判断App是否在后台运行 **/
		if (!isAppOnForeground()) {
			Log.i("test", "app 进入后台运行！");
		}
	}

	/**
	 * @return the mEweiHelpApplication
	 */
	public EweiHelpApplication getEweiHelpApplication() {
		// Caches the cast Application on first use; later calls return the same object.
		if (!Optional.fromNullable(mEweiHelpApplication).isPresent()) {
			mEweiHelpApplication = (EweiHelpApplication) this.getApplication();
		}
		return mEweiHelpApplication;
	}

	/**
	 * 用子域名替换请求域名
	 * 
	 * @param serverAddress
	 */
	public void replaceHostWithDomain(String serverAddress) {
		// A null or empty address leaves the current host unchanged.
		if (!Strings.isNullOrEmpty(serverAddress)) {
			// The subdomain is keyed as userDomain and handed with the chosen host string to
			// replaceUrlExpression; its result becomes the client host for all later relative
			// request paths.
			Map<String, Object> userDomain = ImmutableMap.<String, Object> of(
					"userDomain", serverAddress);
			String EweiHost = EweiHelpHttpAddress.EWEI_HELP_HOST;
			// The test host is picked over the production host when EweiHelpHttpAddress.isTestHost
			// is set.
			if (EweiHelpHttpAddress.isTestHost) {
				EweiHost = EweiHelpHttpAddress.EWEI_HELP_HOST_TEST;
			}
			EweiHost = ValidateUtility.replaceUrlExpression(userDomain,
					EweiHost);
			getEweiHelpApplication().getNetWorkHttpClient()
					.setmNetWorkHttpClientHost(EweiHost);
		}
	}

	/**
	 * 更换动态部署客户地址
	 * 
	 * @param serverAddress
	 */
	public void replaceHostWithUrl(String serverAddress) {
		// Sets the host as given, with no check, unlike replaceHostWithDomain.
		getEweiHelpApplication().getNetWorkHttpClient()
				.setmNetWorkHttpClientHost(serverAddress);
	}

	/**
	 * @return the mImageFetcher
	 */
	public ImageFetcher getImageFetcher() {
		if (!Optional.fromNullable(mImageFetcher).isPresent()) {
			imageFetcher(this);
		}
		return mImageFetcher;
	}

	private void imageFetcher(Context context) {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				context, EweiHelpConstants.EWEI_PICTURE_PATH);
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory
		// ImageFetcher is built before its cache is attached; addImageCache binds the cache
		// through the fragment manager, which is why it needs this activity.
		mImageFetcher = new ImageFetcher(context, 60);
		mImageFetcher.setLoadingImage(R.drawable.loading_imae_icon);
		// getSupportFragmentManager()在BaseActivity内部，所以可以直接用
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);
	}

	/**
	 * 从内部存储器里面查用户数据
	 * 
	 * @param userId
	 * @return
	 */
	public User getUserInfoWithOrm(Integer userId) {
		// Returns null when the row is not found or the DAO throws; the SQLException is only
		// logged.
		User user = null;
		try {
			Dao<User, Integer> questionDao = getEweiHelpApplication()
					.getEweiDatabaseHelper().getUserDao();
			user = questionDao.queryForId(userId);
		} catch (SQLException e) {
			Log.i(TAG, "GET 'User' ERRER [+] = " + e.getLocalizedMessage()
					);
		}
		return user;
	}

	/**
	 * 清除内部用户信息 注意修改本地存在的
	 */
	public void logoutAndClearAllPreferences() {
		// Removes only the token preference; other stored values such as the domain and
		// qiniu_token are kept.
		SharedPreferencesUtils.clearPreferenceswithKey(this,
				"token");
	}

	/**
	 * 显示Toast
	 * 
	 * @param text
	 */
	public void ShowToast(final String text) {
		// Null or empty text shows nothing.
		if (!TextUtils.isEmpty(text)) {

			// Posting to the UI thread lets background callbacks call this. One Toast is reused,
			// so a new message replaces the text of the one on screen instead of queueing behind
			// it.
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (Optional.fromNullable(mToast).isPresent()) {
						mToast.setText(text);
					} else {
						mToast = Toast.makeText(getApplicationContext(),
								text, Toast.LENGTH_LONG);
					}
					mToast.show();
				}
			});
		}
	}

	/**
	 * 显示Toast
	 * 
	 * @param resId
	 */
	public void ShowToast(final int resId) {
		// Unlike the String overload, there is no empty check here; any resource id is shown.
		this.runOnUiThread(new Runnable() {
			public void run() {
				if (Optional.fromNullable(mToast).isPresent()) {
					mToast.setText(resId);
				} else {
					mToast = Toast
							.makeText(getApplicationContext(), resId,
									Toast.LENGTH_LONG);
				}
				mToast.show();
			}
		});

	}

	/**
	 * 隐藏软键盘
	 */
	public void hideSoftInputView() {
		// Hides only when the window's soft input mode is not exactly STATE_HIDDEN and a view has
		// focus, since the focused view supplies the window token.
		InputMethodManager manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (((this.getWindow().getAttributes().softInputMode)
				!= WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& Optional.fromNullable(getCurrentFocus()).isPresent()) {
			manager.hideSoftInputFromWindow(
					this.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

	}

	/**
	 * 显示软键盘
	 * 
	 * @param editeText
	 */
	public void showSoftInputView(EditText editeText) {
		// Shows only when the state part of the mode is STATE_HIDDEN and some view has focus.
		if (((this.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
				&& getCurrentFocus() != null) {
			// The keyboard is shown for editeText, not for whatever view holds focus.
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.showSoftInput(editeText, 0);
		}
	}

	/**
	 * 显示加载等待Dialog
	 * 
	 * @param tipMessageResId
	 */
	public void showLoadingDialog(String tipMessageResId) {
		// Each call closes the last dialog before it makes a new one, so dismissLoadingDialog
		// closes the one on screen. Back cannot cancel it.
		dismissLoadingDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(tipMessageResId);
		mProgressDialog.show();
	}

	/**
	 * 关闭加载等待提示Dialog
	 */
	public void dismissLoadingDialog() {
		// Safe to call when no dialog was ever shown or it is already closed; both cases do
		// nothing.
		if (Optional.fromNullable(mProgressDialog).isPresent()) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		}
	}

	/**
	 * Message Notification support crouton
	 * 
	 * @param textResourceId
	 *            提示文本id
	 * @param croutonStyle
	 *            Crouton message notification style
	 * @param configuration
	 *            Crouton message notification configuration
	 */
	public void showCroutonMessage(final int textResourceId,
			final Style croutonStyle, final Configuration configuration) {
		// Passing 0 as the view group makes showCrouton attach the banner to the activity's
		// default place.
		showCrouton(this.getString(textResourceId), croutonStyle,
				configuration, 0, null);
	}

	/**
	 * Message Notification support crouton
	 * 
	 * @param textResourceId
	 *            提示文本id
	 * @param croutonStyle
	 *            Crouton message notification style
	 * @param configuration
	 *            Crouton message notification configuration
	 * @param alternateViewGroup
	 *            Crouton显示所在的ViewGroup id
	 */
	public void showCroutonMessage(final int textResourceId,
			final Style croutonStyle, final Configuration configuration,
			final int alternateViewGroup) {
		showCrouton(this.getString(textResourceId), croutonStyle,
				configuration, alternateViewGroup, null);
	}

	/**
	 * Message Notification support crouton
	 * 
	 * @param textResourceId
	 *            提示文本id
	 * @param croutonStyle
	 *            Crouton message notification style
	 * @param configuration
	 *            Crouton message notification configuration
	 * @param lifecycleCallback
	 *            生命周期回调函数 Callback which is invoked on Crouton show/hide
	 *            events.
	 */
	public void showCroutonMessage(final int textResourceId,
			final Style croutonStyle, final Configuration configuration,
			final LifecycleCallback lifecycleCallback) {
		showCrouton(this.getString(textResourceId), croutonStyle,
				configuration, 0, lifecycleCallback);
	}

	/**
	 * Message Notification support crouton
	 * 
	 * @param croutonText
	 *            提示文本
	 * @param croutonStyle
	 *            Crouton message notification style
	 * @param configuration
	 *            Crouton message notification configuration
	 * @param lifecycleCallback
	 *            生命周期回调函数 Callback which is invoked on Crouton show/hide
	 *            events.
	 */
	public void showCroutonMessage(final String croutonText,
			final Style croutonStyle, final Configuration configuration,
			final LifecycleCallback lifecycleCallback) {
		showCrouton(croutonText, croutonStyle, configuration, 0,
				lifecycleCallback);
	}

	/**
	 * Message Notification support crouton
	 * 
	 * @param croutonText
	 *            提示文本
	 * @param croutonStyle
	 *            Crouton message notification style
	 * @param configuration
	 *            Crouton message notification configuration
	 */
	public void showCroutonMessage(final String croutonText,
			final Style croutonStyle, final Configuration configuration) {
		showCrouton(croutonText, croutonStyle, configuration, 0, null);
	}

	/**
	 * Message Notification support crouton
	 * 
	 * @param croutonText
	 *            提示文本
	 * @param croutonStyle
	 *            Crouton message notification style
	 * @param configuration
	 *            Crouton message notification configuration
	 * @param alternateViewGroup
	 *            Crouton显示所在的ViewGroup id
	 * @param lifecycleCallback
	 *            生命周期回调函数 Callback which is invoked on Crouton show/hide
	 *            events.
	 */
	public void showCroutonMessage(final String croutonText,
			final Style croutonStyle, final Configuration configuration,
			final int alternateViewGroup,
			final LifecycleCallback lifecycleCallback) {
		showCrouton(croutonText, croutonStyle, configuration,
				alternateViewGroup, lifecycleCallback);
	}

	/**
	 * 显示自定义View
	 * 
	 * @param customView
	 */
	public void showCustomViewCrouton(final View customView,
			final Configuration configuration) {
		// A view group of 0 falls into the default-placement branch of the four-argument overload.
		showCustomViewCrouton(customView, configuration, 0, null);
	}
	
	/**
	 * 显示自定义View
	 * 
	 * @param customView
	 */
	public void showCustomViewCrouton(final View customView,
			final Configuration configuration,
			final LifecycleCallback lifecycleCallback) {
		showCustomViewCrouton(customView, configuration, 0, lifecycleCallback);
	}

	public void hideCustomView() {
		// Hides the tracked banner whether it came from showCrouton or showCustomViewCrouton,
		// since both store it in mInfiniteCrouton.
		if (Optional.fromNullable(mInfiniteCrouton).isPresent()) {
			Crouton.hide(mInfiniteCrouton);
			mInfiniteCrouton = null;
		}
	}

	/**
	 * 显示自定义View
	 * 
	 * @param customView
	 */
	public void showCustomViewCrouton(final View customView,
			final Configuration configuration, final int alternateViewGroup,
			final LifecycleCallback lifecycleCallback) {
		// A null view shows nothing and leaves any current banner on screen.
		if (Optional.fromNullable(customView).isPresent()) {
			// Clears every banner first, so only the new one is visible.
			clearHintView();
			Crouton crouton;
			// Any id of 0 or below attaches to the activity's default place; a positive id targets
			// that view group.
			if (alternateViewGroup <= 0) {
				crouton = Crouton.make(this, customView);
			} else {
				crouton = Crouton.make(this, customView, alternateViewGroup);
			}

			// A CustomViewCrouton is given its own Crouton so the view can act on the banner that
			// holds it.
			if (customView instanceof CustomViewCrouton) {
				CustomViewCrouton cCrouton = (CustomViewCrouton) customView;
				cCrouton.setCrouton(crouton);
			}

			mInfiniteCrouton = crouton;

			crouton.setLifecycleCallback(lifecycleCallback);

			// Tapping the banner clears all banners, not just this one.
			crouton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clearHintView();
				}
			}).setConfiguration(configuration).show();
		}
	}
	
	private void showCrouton(String text, final Style croutonStyle,
			final Configuration configuration, final int alternateViewGroup,
			final LifecycleCallback lifecycleCallback) {
		boolean ininit = false;
		// Compared by identity: only the INFINITE object itself, not an equal-looking style, makes
		// the banner use CONFIGURATION_INFINITE in place of the given configuration.
		if (INFINITE == croutonStyle) {
			ininit = true;
		}
		clearHintView();
		Crouton crouton;
		// Unlike the custom-view path, only exactly 0 means default placement; a negative id is
		// passed to Crouton as a view group.
		if (alternateViewGroup == 0) {
			crouton = Crouton.makeText(this, text, croutonStyle);
		} else {
			crouton = Crouton.makeText(this, text, croutonStyle,
					alternateViewGroup);
		}
		
		mInfiniteCrouton = crouton;

		crouton.setLifecycleCallback(lifecycleCallback);

		crouton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearHintView();
			}
		}).setConfiguration(ininit ? CONFIGURATION_INFINITE : configuration)
				.show();
	}

	/**
	 * 清除显示至Activty的Crouton提示信息
	 */
	public void clearHintView() {
		if (mInfiniteCrouton != null) {
			// Hides the tracked banner, then clears banners queued for this activity, then cancels
			// all banners app-wide, including those of other activities.
			Crouton.hide(mInfiniteCrouton);
			mInfiniteCrouton = null;
		}
		Crouton.clearCroutonsForActivity(this);
		Crouton.cancelAllCroutons();

	}

	/**
	 * 解析Map JSON 转成 String-Stirng 型Objcet
	 * 
	 * @param jsonResult
	 * @return ResultCodeObject
	 */
	public ResultCodeObject<Map<String, String>> parsingMapjson(
			String jsonResult) {
		// The anonymous TypeToken subclass keeps the full generic type at runtime, so Gson can
		// build the nested Map<String, String> inside ResultCodeObject.
		TypeToken<ResultCodeObject<Map<String, String>>> typeToken = new TypeToken<ResultCodeObject<Map<String, String>>>() {
		};
		return GJsonManagement
				.getInstance().fromJson(jsonResult, typeToken);
	}

	/**
	 * 解析Map JSON 转成 String-Object 型Objcet
	 * 
	 * @param jsonResult
	 * @return ResultCodeObject
	 */
	public ResultCodeObject<Map<String, Object>> parsingMapObjectjson(
			String jsonResult) {
		TypeToken<ResultCodeObject<Map<String, Object>>> typeToken = new TypeToken<ResultCodeObject<Map<String, Object>>>() {
		};
		return GJsonManagement
				.getInstance().fromJson(jsonResult, typeToken);
	}

	/**
	 * 解析Status属性
	 * 
	 * @param json
	 * @return
	 */
	public String parsingResultCodeStatus(String json) {
		// Returns the top-level status field as a string, as GJsonManagement.getJsonValue reads
		// it.
		return GJsonManagement.getJsonValue(json, "status");
	}

	/**
	 * 解析Result属性
	 * 
	 * @param json
	 * @return
	 */
	public String parsingResultObjectjson(String json, String key) {
		// Reads in two steps: the result field as a JSON string, then key inside it; so key must
		// sit directly under result.
		String result = GJsonManagement.getJsonValue(json, "result");
		return GJsonManagement.getJsonValue(result, key);
	}

	/**
	 * 异常信息提示方法 (JSON解析异常)
	 * 
	 * @param errerJson
	 * @param errerKey
	 */
	public void abnormalInformationProcessing(String errerJson,
			final String errerKey) {
		abnormalInformationProcessingBack(errerJson, errerKey, null);
	}
	
	/**
	 * 异常信息提示方法 (JSON解析异常)
	 * 
	 * @param errerJson
	 * @param errerKey
	 */
	public void abnormalInformationProcessingBack(String errerJson,
			final String errerKey,LifecycleCallback callback) {
		// Closes the loading dialog first so the error banner is not shown beneath it.
		dismissLoadingDialog();
		ResultCodeObject<Map<String, String>> errerResult = parsingMapjson(errerJson);
		String errerString = checkWhetherTokenOverdue(errerResult, errerKey);
		// 显示异常信息
		if (!Strings.isNullOrEmpty(errerString)) {
			showCroutonMessage(errerString, Style.ALERT,
					Configuration.DEFAULT,callback);
		}
	}

	/**
	 * 异常信息提示方法 (JSON解析异常)
	 * 
	 * @param errerJson
	 * @param errerKey
	 */
	public void abnormalInformationToast(String errerJson, final String errerKey) {
		// Same flow as abnormalInformationProcessingBack, but the message goes to a toast, so no
		// lifecycle callback is offered.
		dismissLoadingDialog();
		ResultCodeObject<Map<String, String>> errerResult = parsingMapjson(errerJson);
		final String errerString = checkWhetherTokenOverdue(errerResult, errerKey);
		// 显示异常信息
		if (!Strings.isNullOrEmpty(errerString)) {
			ShowToast(errerString);
		}
	}
	
	/**
	 * 检查是否Token过期 (HTTP异常)
	 * 
	 * @param errerResult
	 * @param errerKey
	 * @return String
	 */
	protected String checkWhetherTokenOverdue(
			ResultCodeObject<Map<String, String>> errerResult,
			final String errerKey) {
		// Three outcomes: a token-invalid status shows a banner and opens LoginPage once it is
		// removed, returning empty; any other parsed result returns the text under errerKey, or
		// empty; an unparsed null result returns the network error string.
		String errerString = "";
		final boolean errerResultPresent = Optional.fromNullable(errerResult).isPresent();
		// 用户登录后过期或token失效 或 没有登录
		if (errerResultPresent
				&& (errerResult.getStatus().equals("3003")
				|| errerResult.getStatus().equals(
				"3002"))) {
			// getStatus() must be non-null, and the result map must hold errerKey, or this throws
			// NullPointerException. The next branch shows no text for a missing or null errerKey.
			showCroutonMessage(errerResult.getResult().get(errerKey).toString()
					+ getString(R.string.invalid_token_text), Style.ALERT,
					Configuration.DEFAULT, new LifecycleCallback() {
						@Override
						public void onRemoved() {
							// 登录页面
							Intent intent = new Intent(BaseActivity.this,
									LoginPage.class);
							startActivity(intent);
						}

						@Override
						public void onDisplayed() {
						}
					});
		} else if (errerResultPresent) {
			// nullToEmpty turns a missing key into an empty string, which callers treat as nothing
			// to show.
			errerString = Strings.nullToEmpty(errerResult.getResult().get(errerKey));
		} else {
			errerString = getString(R.string.network_errer);
		}
		return errerString;
	}

	protected void sendErrerMessageHandler() {
		Message message = new Message();
		// The handler ignores this value; any message sent leads to errereMessageHandlerListener.
		message.what = 10002;
		// Sending through the handler lets a background thread trigger the banner on the thread
		// that created this activity.
		errereMessageHandler.sendMessage(message);
	}

	protected void errereMessageHandlerListener() {
		// Default error reaction; subclasses may override it to react differently to
		// sendErrerMessageHandler.
		showCroutonMessage(R.string.network_errer, Style.ALERT,
				Configuration.DEFAULT);
	}
	
	
	/**
	 * 上线通知接口
	 * 
	 * @param apiKey
	 * @param callBack
	 */
	public void onlineNotice(final String apiKey, final NetAsynHttpRequestCallBack callBack) {
		// A null apiKey sends nothing and callBack is never invoked.
		if (Optional.fromNullable(apiKey).isPresent()) {
			NetWorkRequestParams requestParams = new NetWorkRequestParams(
					"baidu_push_id", apiKey);
			mNetWorkRequest.post("/api/online.json", requestParams,callBack);
		}
	}

	/**
	 * 下线通知接口
	 * 
	 * @param callBack
	 */
	public void offlineNotice(final NetAsynHttpRequestCallBack callBack) {
		// Posts with no parameters; the host set by VerifyOperator is used for the relative path.
		mNetWorkRequest.post("/api/offline.json",
				callBack);
	}
	
	/**
	 * 显示加载等待提示View
	 * 
	 * @param lodingText
	 */
	public void showLodingView(final String lodingText) {
		// A fixed long duration keeps the loading banner up until hideLodingView or another banner
		// replaces it.
		Configuration configuration = new Configuration.Builder()
				.setDuration(1000000).build();
		CustomViewCrouton croutonView = new CustomViewCrouton(this);
		croutonView.setLongdingText(lodingText);
		showCustomViewCrouton(croutonView, configuration);
	}

	public void hideLodingView() {
		hideCustomView();
	}
	
	@Override
	protected void onDestroy() {
		// Banner and dialog are closed before super.onDestroy so neither outlives the activity's
		// window.
		hideCustomView();
		dismissLoadingDialog();
		super.onDestroy();
	}

	/**
	 * 客户购买验证
	 */
	public void checkProviderPay(final Context context,final String suffixTip,
			final CheckProviderPayCallBack cb) {

		// Each path leads to cb with one exception: sendFailureMessage is empty, so on a failed
		// request cb is never called.
		mNetWorkRequest
				.get("/api/provider_license.json",
						new NetAsynHttpRequestCallBack() {

							@Override
							public NetWorkAnalyticalParameters getAnalyticalParameters(
									String url) {
								return new NetWorkAnalyticalParameters(
										NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
										context, url);
							}

							@Override
							public void sendSuccessMessage(int statusCode,
									NetWorkAnalyticalParameters analyticalParameters,
									Header[] headers, Object data) {
								// No body counts as not overdue.
								if (!Optional.fromNullable(data).isPresent()) {
									cb.resultMethod(false);
									return;
								}
								String status = parsingResultCodeStatus(data
										.toString());
								// Only a status of "0" is read further; any other or missing
								// status reports not overdue.
								if (Optional.fromNullable(status).isPresent()
										&& status
												.equals("0")) {
									String overdue = parsingResultObjectjson(
											data.toString(), "licenseOverdue");
									if (Optional.fromNullable(overdue)
											.isPresent()
											&& overdue.equals("true")) {
										// cb.resultMethod(true) runs in onRemoved, so the caller
										// acts only after the user has seen the overdue banner and
										// it is gone.
										showCroutonMessage(getString(R.string.provider_pay_overdue)+suffixTip,
												Style.ALERT,
												Configuration.DEFAULT,new LifecycleCallback() {
													
													@Override
													public void onRemoved() {
														cb.resultMethod(true);
													}
													
													@Override
													public void onDisplayed() {
														
													}
												});
									} else {
										cb.resultMethod(false);
									}
								} else {
									cb.resultMethod(false);
								}
							}

							@Override
							public void sendFailureMessage(int statusCode,
									Header[] headers, byte[] responseBody,
									Throwable error) {
							}
						});
	}

	/**
	 * 检查新版本
	 * 
	 * @param isShowNoUpdateMessage
	 *            是否显示检查过程及已是最新版本的提示
	 */
	public void checkUpdate(final Context context,
			final boolean isShowNoUpdateMessage) {
		// 手动检查时显示自定义View提示信息

		if (isShowNoUpdateMessage) {
			// A manual check shows a long-lived loading banner; every success path and the failure
			// path hide it through hideCustomView.
			Configuration configuration = new Configuration.Builder()
					.setDuration(1000000).build();
			CustomViewCrouton loadView = new CustomViewCrouton(this);
			loadView.setLongdingText(R.string.new_version_loading_text);
			showCustomViewCrouton(loadView, configuration);
		}
		
		mNetWorkRequest.get("http://www.helpdesk.example/android_app_latest_release",
				new NetAsynHttpRequestCallBack() {

					@Override
					public void sendSuccessMessage(int statusCode,
							NetWorkAnalyticalParameters analyticalParameters,
							Header[] headers, Object data) {
						hideCustomView();
						// Null, empty and the literal text "null" end the check silently, even for
						// a manual check.
						if(data != null && !"".equals(data) && !"null".equals(data)){
							TypeToken<Map<String, String>> typeToken = new TypeToken<Map<String, String>>() {
							};
							Map<String, String> result = GJsonManagement.getInstance()
									.fromJson(data.toString(), typeToken);
							final boolean resultPresent = Optional
									.fromNullable(result).isPresent();
							if (!resultPresent) {
								showCroutonMessage(R.string.network_errer, Style.INFO,
										Configuration.DEFAULT);
							}else {
								// 比较版本信息
								if (CommonUtils.getVersionCode(context) < Integer.parseInt(result
										.get("versionCode"))) {
									String url = result
											.get("url");
									promptAlertDialogUpdate(context, result
											.get("description"), url);
								} else {
									if (isShowNoUpdateMessage) {
										showAlertDialogMessage(context);
									}
								}
							}
						}
					}

					@Override
					public void sendFailureMessage(int statusCode,
							Header[] headers, byte[] responseBody, Throwable error) {
						// Unlike the success path, the failure banner is shown for background
						// checks too.
						showCroutonMessage(R.string.network_errer, Style.ALERT,
								Configuration.DEFAULT);
						hideCustomView();
					}

					@Override
					public NetWorkAnalyticalParameters getAnalyticalParameters(
							String url) {
						return new NetWorkAnalyticalParameters(
								NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, context, url);
					}

				});
	}

	/**
	 * 显示 已是最新版本
	 */
	private void showAlertDialogMessage(final Context context) {
		// The single button uses the cancel label and just closes the dialog.
		new AlertDialog.Builder(context).setTitle(R.string.text_update)
				.setMessage(R.string.currently_the_latest_version)
				.setPositiveButton(R.string.cancel, null).show();
	}

	/**
	 * 提示更新
	 */
	public void promptAlertDialogUpdate(final Context context,
			String description, final String url) {
		// The positive button starts downloadUpdateAPK with url; the negative button only closes
		// the dialog.
		new AlertDialog.Builder(context)
				.setTitle(R.string.new_version_text)
				.setMessage(description)
				.setPositiveButton(R.string.download_update_text,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Message msg = new Message();
								msg.what = 1223;
								// 下载新版本
								downloadUpdateAPK(context, url);
							}
						}).setNegativeButton(R.string.next_update_text, null).show();
	}

	/**
	 * 下载APK
	 * 
	 * @param context
	 * @param url
	 */
	public void downloadUpdateAPK(final Context context, String url) {
		
		// The notification manager is set here before any branch, so the clearNotify calls below
		// always have one.
		initNotificationManager();
		
		// With no SD card the notification posted just above is removed at once and the download
		// never starts.
		if (!CommonUtils.checkSdCard()) {
			// 显示没有SD卡的信息
			clearNotify(NOTIFYID);
			showCroutonMessage(R.string.no_sdcoard_text, Style.ALERT,
					Configuration.DEFAULT);
		} else {
			mNetWorkRequest.get(url, new NetAsynHttpRequestCallBack() {

				@Override
				public void sendSuccessMessage(int statusCode,
						NetWorkAnalyticalParameters analyticalParameters,
						Header[] headers, Object data) {
					// data is taken as the path of the saved file; a null body does nothing, so
					// the progress notification stays up.
					if (Optional.fromNullable(data).isPresent()) {
						File file = new File(data.toString());
						// The file is installed only if its package name matches this app and its
						// signatures equal the installed ones; otherwise it is deleted and a
						// network error banner is shown.
						if (!isSignedLikeThisApp(file)) {
							file.delete();
							clearNotify(NOTIFYID);
							showCroutonMessage(R.string.network_errer, Style.ALERT,
									Configuration.DEFAULT);
							return;
						}
						CommonUtils.noSdcardInstallApk(getApplicationContext(),
								file);
						clearNotify(NOTIFYID);
						return;
					}
				}

				@Override
				public void sendFailureMessage(int statusCode,
						Header[] headers, byte[] responseBody,
						Throwable error) {
					clearNotify(NOTIFYID);
					showCroutonMessage(R.string.network_errer, Style.ALERT,
							Configuration.DEFAULT);
					Log.i("test", String.valueOf(error));
				}

				@Override
				public NetWorkAnalyticalParameters getAnalyticalParameters(
						String url) {
					// FILEPARSING makes the request save the body to the file set below and report
					// progress through the callback.
					NetWorkAnalyticalParameters analyticalParameters = new NetWorkAnalyticalParameters(
							NetWorkHttpConstant.ResolutionPolicy.FILEPARSING, context, url);
					// 下载回调信息
					analyticalParameters
							.setCallBack(new NETWorkDownloadFileMessageCallBack() {

								@Override
								public void sendProgressMessage(
										int downloadedBytes,
										int totalSizeBytes) {
									// Progress is truncated to a whole percent. Example: 523 of
									// 1000 bytes gives 52, which is skipped; 550 gives 55, which
									// is posted. Only multiples of 5 update the notification,
									// cutting repeated notify calls.
									int p = (int) ((double) downloadedBytes
											/ (double) totalSizeBytes * 100);
									if (p % 5 == 0) {
										mBuilder.setContentText(p + "%/100%");
										mBuilder.setProgress(100, p, false);
										mNotificationManager.notify(NOTIFYID, mBuilder.build());
									}
								}
							});

					// 存放的路径
					final String savePath = CommonUtils.getSDcardPath(
							"eweihelp",
							"version")
							+ File.separator
							+ "ewei_new_version.apk";

					// The target file's path comes from CommonUtils.getSDcardPath with a fixed
					// file name.
					analyticalParameters.setFile(new File(savePath));
					return analyticalParameters;
				}
			});
		}
	}
	
	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean isSignedLikeThisApp(File apk) {
		try {
			PackageManager pm = getPackageManager();
			// Reads the package info stored inside the downloaded archive; it is null when the
			// file cannot be parsed, which yields false.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures in order with Signature.equals, so the sets
			// must match element by element, not just overlap.
			return archive != null && archive.signatures != null
					&& archive.signatures.length > 0
					&& getPackageName().equals(archive.packageName)
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Only NameNotFoundException is caught; it yields false, so nothing is installed.
			return false;
		}
	}

	private void initNotificationManager(){
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A fresh builder each call resets the text to 0%; the progress callback then updates this
		// same builder.
		mBuilder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle("正在下载更新包")
		.setContentText(
				"0%/100%");
		mNotificationManager.notify(NOTIFYID,
				mBuilder.build());
	}
	
	/**
	 * 去除通知
	 * 
	 * @param notifyId
	 */
	public void clearNotify(int notifyId) {
		// Needs initNotificationManager to have run first in this instance.
		mNotificationManager.cancel(notifyId);
	}
	
	/**
	 * 清除所有通知
	 */
	public void clearAllNotify() {
		mNotificationManager.cancelAll();
	}

	/**
	 * 判断是Domain还是URL,并据此设置请求地址
	 * 
	 * @param serverAddress
	 */
	protected String[] VerifyOperator(String serverAddress) {
		// 包含 helpdesk.example 时按子域名处理
		String[] urlHostArray = null;
		// Addresses holding the service domain are treated as subdomains: the first dot-separated
		// part of the host name (of the bare text or of the URL's host) goes to
		// replaceHostWithDomain. If the split gives no parts the whole address is used.
		if (serverAddress.contains("helpdesk.example")) {
			if (URLUtil.isNetworkUrl(serverAddress)) {
				urlHostArray = com.valnerio.helpdesk.mobile.utils.URLUtil.getInstance().getTopUrlName(serverAddress)
						.split("\\.");
			} else {
				urlHostArray = serverAddress.split("\\.");
			}
			replaceHostWithDomain(urlHostArray.length > 0 ? urlHostArray[0]
					: serverAddress);
		} else {
			// serverAddress 不是Domain
			if (URLUtil.isNetworkUrl(serverAddress)) {
				// A full URL outside the service domain is used as the host unchanged; the split
				// array is only returned to the caller.
				replaceHostWithUrl(serverAddress);
				urlHostArray = com.valnerio.helpdesk.mobile.utils.URLUtil.getInstance().getTopUrlName(serverAddress)
						.split("\\.");
			} else {
				urlHostArray = serverAddress.split("\\.");
				if (Optional.fromNullable(urlHostArray).isPresent() && urlHostArray.length == 1) {
					replaceHostWithDomain(urlHostArray.length > 0 ? urlHostArray[0]
							: serverAddress);
				} else {
					isSaveUrl = true;
					serverAddress = "http://" + serverAddress;
					replaceHostWithUrl(serverAddress);
				}
			}
		}
		return urlHostArray;
	}
	

	 /**  
	     * 判断App是否在前台运行 
	     * @return boolean (true 在前台运行 false 在后台运行)  
	     */ 
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
        		Context.ACTIVITY_SERVICE);
        // The app counts as in front only if a process named exactly like the package has
        // foreground importance; other processes of the app are not matched.
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }
	
    
    /**
     * 存储qiniu_token
     */
	protected void saveQiniuToken(String qiniuToken) {
		
		// Null or empty tokens are not written, so any stored token is kept.
		if (!Strings.isNullOrEmpty(qiniuToken)) {
			SharedPreferencesUtils.setParam(this,
					"qiniu_token",
					qiniuToken);
		}
	}
    
	
	/**
	 * 判断qiniu_token是否过期，过期时重新获取
	 */
	public boolean processingQiniutokenExpired(ResponseInfo info) {
		boolean isNothing = false;
		// Only status 401 triggers a token refresh and returns true; any other status returns
		// false and does nothing.
		if (info.statusCode == 401) {
			isNothing = true;
			showCroutonMessage(R.string.qiniu_errer_text, Style.ALERT,
					Configuration.DEFAULT);
			// The request runs asynchronously, so the new token is stored after this method has
			// returned true; callers must retry the upload later.
			mNetWorkRequest.get("/api/qiniu_token.json",
					new NetAsynHttpRequestCallBack() {
						
						@Override
						public void sendSuccessMessage(int statusCode,
								NetWorkAnalyticalParameters analyticalParameters,
								Header[] headers, Object data) {
							if(!Optional.fromNullable(data).isPresent() || "null".equals(data)){
								return;
							}
							// Stores the token only when the response belongs to this path,
							// matched against the URL the callback reports.
							if(analyticalParameters.getUrl().equals("/api/qiniu_token.json")){
								ResultCodeObject<Map<String, String>> result = parsingMapjson(data
										.toString());
								
								// A body that does not parse, or has no result map, stores nothing.
								if (result == null || result.getResult() == null) {
									return;
								}
								String qiniuToken = result.getResult().get(
										"qiniu_token");
								// 判断是否返回了 token
								saveQiniuToken(qiniuToken);
							}
						}
						
						@Override
						public void sendFailureMessage(int statusCode,
								Header[] headers, byte[] responseBody, Throwable error) {
							showCroutonMessage(R.string.network_errer, Style.ALERT,
									Configuration.DEFAULT);
						}
						
						@Override
						public NetWorkAnalyticalParameters getAnalyticalParameters(
								String url) {
							// The application context is used here, not this activity, for parsing
							// the response.
							return new NetWorkAnalyticalParameters(
									NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
									getApplicationContext(), url);
						}
					});
		}
		return isNothing;
	}
}
