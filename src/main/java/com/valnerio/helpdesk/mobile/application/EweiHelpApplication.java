package com.valnerio.helpdesk.mobile.application;

import android.app.Application;
import android.content.Context;

import com.baidu.mapapi.search.core.PoiInfo;
import com.google.gson.Gson;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.entity.UserInfo;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;

import com.valnerio.helpdesk.mobile.baidu.push.BaiduPushManager;
import com.valnerio.helpdesk.mobile.db.dao.EweiDatabaseHelper;
import com.ixrivia.network.core.NetWorkHttpClient;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: EweiHelpApplication
 * @description: 全局Application，保存共用的网络请求客户端、数据库、推送管理和用户权限
 */
public class EweiHelpApplication extends Application {

	/**
	 * One HTTP client for the whole app: its host and headers (_token, User-Agent) are shared by
	 * every screen.
	 */
	private NetWorkHttpClient mNetWorkHttpClient;

	private NetWorkSendRequest mNetWorkSendRequest;

	private EweiDatabaseHelper mEweiDatabaseHelper;

	private BaiduPushManager mBaiduPushManager;

	/**
	 * Qiniu uploads. The SDK's default resolver asks DNS servers of its own and falls back to
	 * upload IPs built into it; the same upload hosts without those IPs, and no resolver of its own,
	 * resolve through the system, as the device's (and the hosts file's) settings say.
	 */
	private UploadManager mUploadManager;

	/**
	 * Null until the permissions are set.
	 */
	private List<String> mUserPermissions;

	private static EweiHelpApplication sInstance;

	/**
	 * 打开着的其他版本页面（application.BaseActivity），最后一个在最前
	 */
	private final List<BaseActivity> mActivities = new ArrayList<BaseActivity>();

	/**
	 * 当前位置，没有定位时为 null
	 */
	private PoiInfo mPoiInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		mNetWorkHttpClient = new NetWorkHttpClient();
		mNetWorkSendRequest = new NetWorkSendRequest(mNetWorkHttpClient);
		mBaiduPushManager = new BaiduPushManager(this);
		Zone zone = new Zone(new ServiceAddress(Zone.zone0.up.address.toString()),
				new ServiceAddress(Zone.zone0.upBackup.address.toString()));
		mUploadManager = new UploadManager(new Configuration.Builder().zone(zone).dns(null).build());
	}

	public NetWorkHttpClient getNetWorkHttpClient() {
		return mNetWorkHttpClient;
	}

	public NetWorkSendRequest getNetWorkSendRequest() {
		return mNetWorkSendRequest;
	}

	/**
	 * The helper is opened on first use, so the database file is only created once a screen needs
	 * it.
	 */
	public EweiDatabaseHelper getEweiDatabaseHelper() {
		if (mEweiDatabaseHelper == null) {
			mEweiDatabaseHelper = new EweiDatabaseHelper(this);
		}
		return mEweiDatabaseHelper;
	}

	public UploadManager getUploadManager() {
		return mUploadManager;
	}

	public BaiduPushManager getBaiduPushManager() {
		return mBaiduPushManager;
	}

	/**
	 * 获取用户权限（/api/permission.json 的 permissions）
	 * 
	 * @return 权限名列表，还没有取到时为 null
	 */
	public List<String> getUserPermissions() {
		return mUserPermissions;
	}

	public void setUserPermissions(List<String> userPermissions) {
		this.mUserPermissions = userPermissions;
	}

	public static EweiHelpApplication getInstance() {
		return sInstance;
	}

	public NetWorkSendRequest getmNetWorkSendRequest() {
		return mNetWorkSendRequest;
	}

	public void addActivity(BaseActivity activity) {
		mActivities.add(activity);
	}

	public void removeActivity(BaseActivity activity) {
		mActivities.remove(activity);
	}

	/**
	 * @return 最后打开、还没关闭的其他版本页面，没有时为 null
	 */
	public static BaseActivity getLastActivity() {
		List<BaseActivity> activities = sInstance.mActivities;
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public PoiInfo getmPoiInfo() {
		return mPoiInfo;
	}

	public SharedPrefs getmSharedPrefs() {
		return new SharedPrefs(this);
	}

	/**
	 * 类名: SharedPrefs
	 * @description: 其他版本读写的共享参数，读的是主版本写下的键
	 */
	public static class SharedPrefs {

		private final Context mContext;

		SharedPrefs(Context context) {
			this.mContext = context;
		}

		/**
		 * provider_domain 是公司地址：主版本保存为 Independent_domain（不带协议的主机名）
		 */
		public Object getParam(String key, Object defaultObject) {
			if ("provider_domain".equals(key)) {
				String domain = SharedPreferencesUtils.getParam(mContext, "Independent_domain", "").toString();
				return domain.isEmpty() ? defaultObject : "http://" + domain;
			}
			return SharedPreferencesUtils.getParam(mContext, key, defaultObject);
		}

		/**
		 * user_info 是登录的用户：主版本把它存在数据库里（键 user_id）
		 */
		@SuppressWarnings("unchecked")
		public <T> T getObject(String key, Class<T> type) {
			if ("user_info".equals(key) && type == UserInfo.class) {
				UserInfo info = new UserInfo();
				try {
					info.user = ((EweiHelpApplication) mContext).getEweiDatabaseHelper().getUserDao()
							.queryForId(Integer.valueOf(SharedPreferencesUtils.getParam(mContext, "user_id", "0").toString()));
				} catch (Exception e) {
					info.user = null;
				}
				return (T) info;
			}
			String json = SharedPreferencesUtils.getParam(mContext, key, "").toString();
			return json.isEmpty() ? null : new Gson().fromJson(json, type);
		}

		/**
		 * 删除一个键；null 清除登录信息，和主版本退出登录一样只删 token
		 */
		public void remove(String key) {
			SharedPreferencesUtils.clearPreferenceswithKey(mContext, key == null ? "token" : key);
		}
	}
}
