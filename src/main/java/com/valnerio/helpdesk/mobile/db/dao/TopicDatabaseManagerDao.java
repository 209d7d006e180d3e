/*
 * Replaces the cached topics on a background thread. Each list given to execute is written in its
 * own transaction that clears the Topic table and then inserts or updates each topic, so with
 * several lists only the last one remains.
 */
package com.valnerio.helpdesk.mobile.db.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.valnerio.helpdesk.mobile.entity.Topic;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 类名: TopicDatabaseManagerDao
 * @description: 在后台线程用第一页的话题替换本地缓存（先清空表，再写入）。每个实例只能 execute 一次
 */
public class TopicDatabaseManagerDao extends AsyncTask<List<Topic>, Void, Void> {

	private static final String TAG = TopicDatabaseManagerDao.class.getSimpleName();

	private final EweiDatabaseHelper mEweiDatabaseHelper;

	public TopicDatabaseManagerDao(EweiDatabaseHelper eweiDatabaseHelper) {
		this.mEweiDatabaseHelper = eweiDatabaseHelper;
	}

	@Override
	protected Void doInBackground(List<Topic>... topicLists) {
		try {
			final Dao<Topic, Integer> topicDao = mEweiDatabaseHelper.getTopicDao();
			for (final List<Topic> topics : topicLists) {
				// If any write fails, the transaction rolls back and the older cache is kept; the
				// exception then stops the remaining lists.
				TransactionManager.callInTransaction(mEweiDatabaseHelper.getConnectionSource(),
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								topicDao.deleteBuilder().delete();
								for (Topic topic : topics) {
									topicDao.createOrUpdate(topic);
								}
								return null;
							}
						});
			}
		} catch (SQLException e) {
			// Failures are logged only; the caller gets no signal.
			Log.i(TAG, "save 'Topic' ERRER [+] = " + e.getLocalizedMessage());
		}
		return null;
	}
}
