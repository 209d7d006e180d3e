/*
 * Saves each user passed to execute on a background thread through createOrUpdate. No single
 * transaction spans the users.
 */
package com.valnerio.helpdesk.mobile.db.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.valnerio.helpdesk.mobile.entity.User;

import java.sql.SQLException;

/**
 * 类名: UserDatabaseManagerDao
 * @description: 在后台线程保存用户：id 已有时更新，否则新增。每个实例只能 execute 一次
 */
public class UserDatabaseManagerDao extends AsyncTask<User, Void, Void> {

	private static final String TAG = UserDatabaseManagerDao.class.getSimpleName();

	private final EweiDatabaseHelper mEweiDatabaseHelper;

	public UserDatabaseManagerDao(EweiDatabaseHelper eweiDatabaseHelper) {
		this.mEweiDatabaseHelper = eweiDatabaseHelper;
	}

	@Override
	protected Void doInBackground(User... users) {
		try {
			for (User user : users) {
				// A SQLException on one user stops the loop; users written before it stay saved
				// and later ones are skipped.
				mEweiDatabaseHelper.getUserDao().createOrUpdate(user);
			}
		} catch (SQLException e) {
			Log.i(TAG, "save 'User' ERRER [+] = " + e.getLocalizedMessage());
		}
		return null;
	}
}
