package com.valnerio.helpdesk.mobile.application;

import android.app.Application;

import com.valnerio.helpdesk.mobile.baidu.push.BaiduPushManager;
import com.valnerio.helpdesk.mobile.db.dao.EweiDatabaseHelper;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Strings;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpClient;
import com.ixrivia.network.core.NetWorkSendRequest;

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
	 * Null until the permissions are set or read back from the "permissions" preference.
	 */
	private List<String> mUserPermissions;

	@Override
	public void onCreate() {
		super.onCreate();
		mNetWorkHttpClient = new NetWorkHttpClient();
		mNetWorkSendRequest = new NetWorkSendRequest(mNetWorkHttpClient);
		mBaiduPushManager = new BaiduPushManager(this);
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

	public BaiduPushManager getBaiduPushManager() {
		return mBaiduPushManager;
	}

	/**
	 * 获取用户权限。内存中没有时，从上次保存的 "permissions" 取回（JSON 数组）
	 * 
	 * @return 权限名列表，都没有时为 null
	 */
	public List<String> getUserPermissions() {
		if (mUserPermissions == null) {
			String permissions = SharedPreferencesUtils.getParam(this, "permissions", "").toString();
			if (!Strings.isNullOrEmpty(permissions)) {
				mUserPermissions = GJsonManagement.getInstance().fromJson(permissions,
						new TypeToken<List<String>>() {
						});
			}
		}
		return mUserPermissions;
	}

	public void setUserPermissions(List<String> userPermissions) {
		this.mUserPermissions = userPermissions;
	}
}
