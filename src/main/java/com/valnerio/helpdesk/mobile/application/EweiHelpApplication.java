package com.valnerio.helpdesk.mobile.application;

import android.app.Application;

import com.valnerio.helpdesk.mobile.baidu.push.BaiduPushManager;
import com.valnerio.helpdesk.mobile.db.dao.EweiDatabaseHelper;
import com.ixrivia.network.core.NetWorkHttpClient;
import com.ixrivia.network.core.NetWorkSendRequest;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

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

	@Override
	public void onCreate() {
		super.onCreate();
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
}
