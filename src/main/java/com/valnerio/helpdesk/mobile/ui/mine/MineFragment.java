/*
 * Builds the user's settings screen: a list with a zoomable header showing the user, rows built
 * from a string array and the stored settings, and a footer with update check, feedback and
 * version. On view creation, and on start while sIsRefresh is set, it fetches the user record;
 * sendSuccessMessage tells replies apart by request URL, stores the user in the local database and
 * binds the header. Setting changes arrive through toggle callbacks, activity results and the
 * action sheet. After toggles and activity results, readUserSettings gathers the stored
 * preferences into a key/value map and saveUserSettingToServer turns it into a notify config sent
 * by PUT. The public key constants are shared by the preference store, the adapter and the result
 * intents.
 */
package com.valnerio.helpdesk.mobile.ui.mine;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.MineFragmentAdapter;
import com.valnerio.helpdesk.mobile.baidu.push.BaiduPushManager;
import com.valnerio.helpdesk.mobile.db.dao.UserDatabaseManagerDao;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.entity.UserMobileNotifyConfig;
import com.valnerio.helpdesk.mobile.ui.mine.seting.DisturbPeriodActivity;
import com.valnerio.helpdesk.mobile.ui.mine.seting.FeedbackActivity;
import com.valnerio.helpdesk.mobile.ui.mine.seting.NotifyPromptActivity;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.ActionSheet;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.valnerio.helpdesk.mobile.weight.PullToZoomHeaderContainer;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;

/**
 * @ClassName MineFragment
 * @Description 用户设置主界面
 * 
 */
public class MineFragment extends CustomFragment implements
		View.OnClickListener, NetAsynHttpRequestCallBack,
		AdapterView.OnItemClickListener, MineFragmentAdapter.TogBtnOnCheckedChangeListener,
		ActionSheet.MenuItemClickListener {
	private static final String TAG = "MineFragment";
	/**
	 * 接收通知关闭或开启值
	 */
	public static final String DEFAULT_RECEIVE_NOTIFICATIONS = "receive_notifications";
	/**
	 * 接收通知默认值
	 */
	public static final String DEFAULT_RECEIVE_NOTIFICATIONS_VALUE = "0";
	/**
	 * 默认勿扰时段
	 */
	public static final String DEFAULT_DISTURB_PERIOD = "disturb_period";
	/**
	 * 默认勿扰时段
	 */
	public static final String DEFAULT_DISTURB_PERIOD_VALUE = "关闭";
	/**
	 * 通知声音
	 */
	public static final String DEFAULT_VOICE = "voice";
	/**
	 * 默认消息声音
	 */
	public static final String DEFAULT_VOICE_VALUE = "0";
	/**
	 * 默认提示音
	 */
	public static final String DEFAULT_PROMPT = "prompt";
	/**
	 * 默认提示音值
	 */
	public static final String DEFAULT_PROMPT_VALUE = "跟随系统";
	/**
	 * 默认震动
	 */
	public static final String DEFAULT_VIBRATION = "vibration";
	/**
	 * 默认震动值
	 */
	public static final String DEFAULT_VIBRATION_VALUE = "1";
	/**
	 * 默认启动下载更新
	 */
	public static final String DEFAULT_DOWNLOAD_UPDATES = "download_updates_automatically";
	/**
	 * 勿扰时段改变后的返回码
	 */
	public final static int DEFAULT_DISTURB_PERIOD_CODE = 2;
	/**
	 * 通知提示音改变后的返回码
	 */
	public final static int DEFAULT_PROMPT_REQUEST_CODE = 4;
	/**
	 * 设置body部分listview适配器数据对象
	 */
	private MineFragmentAdapter mMineFragmentAdapter;
	/**
	 * 设置body部分listview视图
	 */
	private ListView mListView;

	/**
	 * 头部视图
	 */
	private PullToZoomHeaderContainer mPullToZoomHeaderContainer;
	/**
	 * 同步时内容会刷新
	 */
	public static boolean sIsRefresh = false;
	/**
	 * 用户信息
	 */
	private User mUser;

	/**
	 * mine_fragment_array 数组内容
	 */
	private String[] mAdapterData;

	@Override
	protected int getLayoutById() {
		return R.layout.fragment_mine;
	}

	@Override
	protected void onCreateView(View parent, Bundle savedInstanceState) {
		this.mAdapterData = mBaseActivity.getResources().getStringArray(
				R.array.mine_fragment_array);
		mListView = (ListView) parent.findViewById(R.id.mine_list);
		mPullToZoomHeaderContainer = new PullToZoomHeaderContainer(
				getActivity());
		// As a ListView header this view takes list position 0, so positions in onItemClick are
		// one ahead of adapter rows.
		mListView.addHeaderView(mPullToZoomHeaderContainer);
		// The adapter gets the stored settings map so rows show current values, and this fragment
		// registers as its toggle listener.
		mMineFragmentAdapter = new MineFragmentAdapter(mBaseActivity,
				mAdapterData, readUserSettings());
		mListView.setAdapter(mMineFragmentAdapter);
		mMineFragmentAdapter.setTogBtnOnCheckedChangeListener(this);
		mListView.addFooterView(initMineFragmentBottomView());
		mListView.setOnItemClickListener(this);
		// The user is requested on every view creation; the reply is handled in
		// sendSuccessMessage.
		requestUserData();
	}

	@Override
	protected void doWhileVisible() {
	}

	@Override
	protected void doWhileHide() {
	}

	@Override
	public void onStart() {
		// sIsRefresh is static and public and is not cleared here, so while it stays true every
		// start fetches the user again.
		if (sIsRefresh) {
			requestUserData();
		}
		super.onStart();
	}

	/**
	 * 创建列表底部视图(检查更新、反馈、版本号)
	 * 
	 * @return View
	 */
	private View initMineFragmentBottomView() {
		// The footer shows the R.string.version format filled with CommonUtils.getVersion; its two
		// buttons route to onClick.
		View bottomView = LayoutInflater.from(mBaseActivity).inflate(
				R.layout.include_mine_fragment_bottom, null);
		Button updateBtn = (Button) bottomView.findViewById(R.id.check_update);
		Button feedback = (Button) bottomView.findViewById(R.id.feedback);
		TextView versionView = (TextView) bottomView.findViewById(R.id.version);
		String versionString = String.format(getString(R.string.version),
				CommonUtils.getVersion(mBaseActivity));
		versionView.setText(versionString);
		updateBtn.setOnClickListener(this);
		feedback.setOnClickListener(this);
		return bottomView;
	}

	/**
	 * 
	 * @Title: MineFragment.java
	 * @Description: 请求平台发布公告
	 */
	@SuppressWarnings("unused")
	private void requestBullentin() {
		// The bulletin reply is matched in sendSuccessMessage by this relative path and passed to
		// the adapter as text counts.
		mBaseActivity.mNetWorkRequest.get("/api/bulletin.json", this);
	}

	/**
	 * 
	 * @Title: MineFragment.java @Description: 请求用户数据
	 */
	private void requestUserData() {
		// The stored "user_id" preference fills {userid}, so user 42 gives "/api/user/42.json";
		// sendSuccessMessage rebuilds the same string to recognise this reply.
		Map<String, Object> tokens = ImmutableMap.of("userid",
				SharedPreferencesUtils.getParam(mBaseActivity, "user_id", ""));
		mBaseActivity.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(
				tokens, "/api/user/{userid}.json"), this);
	}

	/**
	 * @Title: MineFragment.java
	 * @Description: 保存当前用户信息
	 * @param user
	 */
	public void savaUserInfo(User user) {
		// Keeps the user in memory for the header and the profile row, then passes it to the
		// database DAO.
		mUser = user;
		UserDatabaseManagerDao databaseDao = new UserDatabaseManagerDao(
				mBaseActivity.getEweiHelpApplication()
						.getEweiDatabaseHelper());
		databaseDao.execute(user);
	}

	/**
	 * @Title: MineFragment.java
	 * @Description: 显示用户头像及信息
	 */
	private void showUserImage() {
		// Nothing happens until a user is loaded; a user without a photo has the header bound but
		// no image load is started.
		if (Optional.fromNullable(mUser).isPresent()) {
			mPullToZoomHeaderContainer.bindingUserData(mUser);
			if (Optional.fromNullable(mUser.getPhoto()).isPresent()) {
				Map<String, Object> tokens = ImmutableMap.of("contentUrl",
						mUser.getPhoto().getContentUrl());
				// The image URL is the client host followed by the attachment path, so content URL
				// "abc" gives host + "/api/attachment/abc".
				String url = mBaseActivity.getEweiHelpApplication()
						.getNetWorkHttpClient().getmNetWorkHttpClientHost()
						+ ValidateUtility.replaceUrlExpression(tokens,
								"/api/attachment/{contentUrl}");
				mBaseActivity.getImageFetcher().setLoadingImage(
						R.drawable.person_radius_default);
				// The requested size is the header image view's current width and height, which
				// Android reports as zero before the view is laid out.
				mBaseActivity.getImageFetcher().setImageSize(
						mPullToZoomHeaderContainer.getHeaderImageview()
								.getWidth(),
						mPullToZoomHeaderContainer.getHeaderImageview()
								.getHeight());
				mBaseActivity.getImageFetcher()
						.loadImage(
								url,
								mPullToZoomHeaderContainer
										.getHeaderImageview());
			}
		}
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
	}

	@Override
	// 如果调用本回调说明数据请求成功
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object data) {
		// Every request from this fragment lands here, so the reply is dispatched by the URL held
		// in analyticalParameters.
		String jsonResult = data.toString();
		// 每次启动加载的都是用户信息接口进行保存用户信息
		String url = ValidateUtility.replaceUrlExpression(
				ImmutableMap.of("userid", SharedPreferencesUtils.getParam(
						mBaseActivity, "user_id", "")),
				"/api/user/{userid}.json");
		// Only the user reply is parsed as ResultCodeObject<User>; status "0" saves and shows the
		// user, and anything else goes to the activity's error handling with the raw JSON.
		if (url.equals(analyticalParameters.getUrl())) {
			TypeToken<ResultCodeObject<User>> typeTokent = new TypeToken<ResultCodeObject<User>>() {
			};
			ResultCodeObject<User> result = GJsonManagement.getInstance()
					.fromJson(jsonResult, typeTokent);
			if (Optional.fromNullable(result).isPresent()
					&& result.getStatus().equals("0")) {
				savaUserInfo(result.getResult());
				// 显示用户头像信息
				showUserImage();
			} else {
				mBaseActivity.abnormalInformationProcessing(jsonResult,
						"error_description");
			}
		} else if ("/api/bulletin.json".equals(analyticalParameters
				.getUrl())) {
			// The bulletin JSON is parsed as a string map and its result handed to the adapter.
			ResultCodeObject<Map<String, String>> bullentin = mBaseActivity.parsingMapjson(jsonResult);
			mMineFragmentAdapter.addTextCounts(bullentin.getResult());
		} else if ("/api/user_mobile_notify_config.json"
				.equals(analyticalParameters.getUrl())) {
				//上传配置
		}
	}

	@Override
	// 如果出现HTTP错误
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// User fetch and settings upload share this handler, so all their failures show the same
		// network error alert.
		mBaseActivity.showCroutonMessage(R.string.network_errer,
				Style.ALERT, Configuration.DEFAULT);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Position 0 is the header and opens the profile editor with mUser, which is null until
		// the fetch succeeds. Position 1 edits the server host, sending the current host as old
		// content and 1010 as both edit type and request code. Positions 3 and 5 wait for results
		// handled in onActivityResult, 7 opens the download-update sheet, and the rest do nothing
		// here.
		switch (position) {
		case 0:
			intent.setClass(mBaseActivity, MineInformationActivity.class);
			intent.putExtra("EditInfo", mUser);
			startActivity(intent);
			break;
		case 1:
			String oldValue = mBaseActivity.getEweiHelpApplication()
					.getNetWorkHttpClient().getmNetWorkHttpClientHost();
			int requestCode = 1010;// 自定义RequestCode的值
			Intent intentAttributes = new Intent(mBaseActivity,
					EditMineAttributesActivity.class);
			intentAttributes.putExtra("edit_type",
					requestCode);
			intentAttributes.putExtra("name_key",
					1012);
			intentAttributes.putExtra("old_content", oldValue);
			startActivityForResult(intentAttributes,
					requestCode);
			break;
		case 3:
			intent.setClass(mBaseActivity, DisturbPeriodActivity.class);
			startActivityForResult(intent, DEFAULT_DISTURB_PERIOD_CODE);
			break;
		case 5:
			intent.setClass(mBaseActivity, NotifyPromptActivity.class);
			startActivityForResult(intent, DEFAULT_PROMPT_REQUEST_CODE);
			break;
		case 7:
			mBaseActivity.setTheme(R.style.ActionSheetStyleIOS7);
			showActionSheet();
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without an intent change nothing and skip the upload.
		if (Optional.fromNullable(data).isPresent()) {
			switch (requestCode) {
			// Each picker returns its new display text under the same key as the setting, and that
			// text becomes the row's value in the adapter.
			case DEFAULT_DISTURB_PERIOD_CODE:
				mMineFragmentAdapter.updateTextValue(DEFAULT_DISTURB_PERIOD,
						data.getStringExtra(DEFAULT_DISTURB_PERIOD));
				break;
			case DEFAULT_PROMPT_REQUEST_CODE:
				mMineFragmentAdapter.updateTextValue(DEFAULT_PROMPT,
						data.getStringExtra(DEFAULT_PROMPT));
				// The chosen sound is read back from the "prompt_uri" preference, not from the
				// result intent, and applied to the push notification builder.
				Uri selectdUri = Uri.parse(SharedPreferencesUtils.getParam(
						mBaseActivity, "prompt_uri", "")
						.toString());
				if (Optional.fromNullable(selectdUri).isPresent()) {
					mBaseActivity
							.getEweiHelpApplication()
							.getBaiduPushManager()
							.updatePushNotificatiBuilderWithSound(mBaseActivity,
									selectdUri);
				}
				break;
			default:
				break;
			}
			// Runs for every result carrying an intent, including codes not matched above such as
			// 1010, so each such result uploads the settings.
			saveUserSettingToServer(readUserSettings());
			mMineFragmentAdapter.notifyDataSetChanged();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 
	 * @Title: MineFragment.java
	 * @Description: 保存用户配置到服务器
	 * @param textValues
	 */
	private void saveUserSettingToServer(Map<String, String> textValues) {
		// The config is serialised with Gson and sent as the single "config" parameter of a PUT to
		// an absolute URL built from the client host.
		UserMobileNotifyConfig config = extractPushConfiguration(textValues);
		NetWorkRequestParams params = new NetWorkRequestParams("config",
				new Gson().toJson(config));
		params.setUseExistingJsonStreamer(true);
		String url = mBaseActivity.getEweiHelpApplication()
				.getNetWorkHttpClient().getmNetWorkHttpClientHost()
				+ "/api/user_mobile_notify_config.json";
		mBaseActivity.mNetWorkRequest.put(url, params, this);
	}

	/**
	 * @Title: MineFragment.java
	 * @Description: 用于提取推送配置
	 * @param textValues
	 * @return UserMobileNotifyConfig
	 */
	private UserMobileNotifyConfig extractPushConfiguration(
			Map<String, String> textValues) {
		UserMobileNotifyConfig config = new UserMobileNotifyConfig();
		// Map keys not matched below, such as "ewei_url" and the download key, are skipped, and
		// settings missing from the map leave their fields unset.
		config.setOs("android");
		Iterator<String> iterator = textValues.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			if (key.equals(DEFAULT_RECEIVE_NOTIFICATIONS)) {
				// For the switch keys a stored "0" means on: the defaults give notifyOn and
				// soundOn true, and vibration's default "1" gives vibrateOn false.
				config.setNotifyOn(textValues.get(key).equals("0"));
			} else if (key.equals(DEFAULT_DISTURB_PERIOD)) {
				String disturbName = textValues.get(key);
				// The period text is matched against three display strings: open maps to
				// 00:00:01-23:59:59, night only to 22:00:00-08:00:00 across midnight, and closed
				// to 00:00:00-00:00:00. Any other text leaves quiet times unset.
				if (disturbName.equals(getResources().getString(
						R.string.disturb_text_open))) {
					config.setQuietFrom("00:00:01");
					config.setQuietTo("23:59:59");
				} else if (disturbName.equals(getResources().getString(
						R.string.disturb_text_only_night))) {
					config.setQuietFrom("22:00:00");
					config.setQuietTo("08:00:00");
				} else if (disturbName.equals(getResources().getString(
						R.string.disturb_text_closed))) {
					config.setQuietFrom("00:00:00");
					config.setQuietTo("00:00:00");
				}
			} else if (key.equals(DEFAULT_VOICE)) {
				config.setSoundOn(textValues.get(key).equals("0"));
			} else if (key.equals(DEFAULT_PROMPT)) {
				// The prompt's display text is sent unchanged as the sound value.
				config.setSound(textValues.get(key));
			} else if (key.equals(DEFAULT_VIBRATION)) {
				config.setVibrateOn(textValues.get(key).equals("0"));
			}
		}
		return config;
	}

	/**
	 * @Title: MineFragment.java
	 * @Description: 读取推送设置值
	 * @return Map<String,String>
	 */
	private Map<String, String> readUserSettings() {
		// Each value comes from preferences with the class constant as default, so on a first run
		// receive notifications is "0", disturb period "关闭", voice "0", prompt "跟随系统" and
		// vibration "1".
		Map<String, String> setingValue = new HashMap<String, String>();
		setingValue
				.put("ewei_url",
						mBaseActivity.getEweiHelpApplication()
								.getNetWorkHttpClient()
								.getmNetWorkHttpClientHost());
		setingValue.put(DEFAULT_RECEIVE_NOTIFICATIONS, SharedPreferencesUtils
				.getParam(mBaseActivity, DEFAULT_RECEIVE_NOTIFICATIONS,
						DEFAULT_RECEIVE_NOTIFICATIONS_VALUE).toString());
		setingValue.put(DEFAULT_DISTURB_PERIOD, SharedPreferencesUtils
				.getParam(mBaseActivity, DEFAULT_DISTURB_PERIOD,
						DEFAULT_DISTURB_PERIOD_VALUE).toString());
		setingValue.put(DEFAULT_VOICE,
				SharedPreferencesUtils.getParam(mBaseActivity, DEFAULT_VOICE,
						DEFAULT_VOICE_VALUE).toString());
		setingValue.put(DEFAULT_PROMPT, SharedPreferencesUtils.getParam(
				mBaseActivity, DEFAULT_PROMPT, DEFAULT_PROMPT_VALUE)
				.toString());
		setingValue.put(DEFAULT_VIBRATION, SharedPreferencesUtils.getParam(
				mBaseActivity, DEFAULT_VIBRATION, DEFAULT_VIBRATION_VALUE)
				.toString());
		String[] downTilte = mBaseActivity.getResources().getStringArray(
				R.array.item_download_updates_automatically);

		// The index saved by the action sheet picks the default text, so index 1 gives the array's
		// second entry; a stored DEFAULT_DOWNLOAD_UPDATES value takes precedence, and an index
		// outside the array throws.
		int cofing = (Integer) SharedPreferencesUtils.getParam(mBaseActivity,
				"DownloadUpdatesAutomatically", 0);
		setingValue.put(
				DEFAULT_DOWNLOAD_UPDATES,
				SharedPreferencesUtils.getParam(mBaseActivity,
						DEFAULT_DOWNLOAD_UPDATES, downTilte[cofing])
						.toString());
		return setingValue;
	}

	/**
	 * @Title: MineFragment.java
	 * @Description: 拍照或直接从相册获取图片
	 * @return Dialog
	 */
	@SuppressWarnings("unused")
	private Dialog onCreateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		// The tapped index (0 gallery, 1 camera) is also the request code, so these results reach
		// onActivityResult with codes 0 and 1, which its switch does not match.
		builder.setItems(R.array.pick_cancel_account,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:// 选择相册
							Intent picture = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(picture, which);
							break;
						case 1:// 调用相机拍照
							Intent photo = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							startActivityForResult(photo, which);
							break;
						default:
							break;
						}
					}
				});
		return builder.create();
	}

	@Override
	public void togBtnOnCheckedChanged(CompoundButton buttonView,
			boolean isChecked, String indicate) {
		BaiduPushManager pushManager = mBaseActivity.getEweiHelpApplication()
				.getBaiduPushManager();
		// Push is resumed or stopped only when its current state differs from the switch, so a
		// repeated value makes no further call.
		if (indicate.equals(DEFAULT_RECEIVE_NOTIFICATIONS)) {
			if (isChecked) {
				if (!pushManager.isPushEnabled(mBaseActivity)) {
					pushManager.resumeWork(mBaseActivity);
				}
			} else {
				if (pushManager.isPushEnabled(mBaseActivity)) {
					pushManager.stopWork(mBaseActivity);
				}
			}
		} else if (indicate.equals(DEFAULT_VOICE)) {
			// The voice and vibration switch states go straight to the push manager's notification
			// builder.
			pushManager.setPushNotificatiBuilderWithSound(mBaseActivity,
					isChecked);
		} else if (indicate.equals(DEFAULT_VIBRATION)) {
			pushManager.setPushNotificatiBuilderVibrate(mBaseActivity,
					isChecked);
		}
		// Every toggle, including indicators not matched above, uploads the full current settings.
		saveUserSettingToServer(readUserSettings());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_update:
			mBaseActivity.checkUpdate(mBaseActivity, true);
			break;
		case R.id.feedback:
			Intent intent = new Intent(mBaseActivity, FeedbackActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示自定义的菜单
	 */
	private void showActionSheet() {
		// The sheet lists the same array that readUserSettings indexes, so the tapped position
		// matches the stored index.
		String[] menuItems = getResources().getStringArray(
				R.array.item_download_updates_automatically);
		ActionSheet menuView = new ActionSheet(mBaseActivity);
		menuView.setCancelButtonTitle(R.string.cancel);
		menuView.addItems(menuItems);
		menuView.setItemClickListener(this);
		menuView.setCancelableOnTouchMenuOutside(true);
		menuView.showMenu();
	}

	@Override
	public void onItemClick(int itemPosition) {
		String[] downTilte = mBaseActivity.getResources().getStringArray(
				R.array.item_download_updates_automatically);
		// The row updates at once and the index is stored under "DownloadUpdatesAutomatically";
		// this change is not uploaded to the server.
		mMineFragmentAdapter.updateTextValue(DEFAULT_DOWNLOAD_UPDATES,
				downTilte[itemPosition]);
		mMineFragmentAdapter.notifyDataSetChanged();
		SharedPreferencesUtils.setParam(mBaseActivity,
				"DownloadUpdatesAutomatically",
				itemPosition);
	}
}
