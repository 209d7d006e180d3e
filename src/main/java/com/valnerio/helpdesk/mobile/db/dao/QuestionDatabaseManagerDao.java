/*
 * Replaces the cached questions on a background thread. Each list passed to execute is written in
 * its own transaction that deletes every row of the Question table and then inserts or updates
 * each question. When several lists are passed, only the last one stays cached, because each
 * transaction clears what the one before it wrote.
 */
package com.valnerio.helpdesk.mobile.db.dao;

import android.os.AsyncTask;
import android.util.Log;

import com.valnerio.helpdesk.mobile.entity.Question;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 类名: QuestionDatabaseManagerDao
 * @description: 在后台线程用第一页的问题替换本地缓存（先清空表，再写入）。每个实例只能 execute 一次
 */
public class QuestionDatabaseManagerDao extends AsyncTask<List<Question>, Void, Void> {

	private static final String TAG = QuestionDatabaseManagerDao.class.getSimpleName();

	private final EweiDatabaseHelper mEweiDatabaseHelper;

	public QuestionDatabaseManagerDao(EweiDatabaseHelper eweiDatabaseHelper) {
		this.mEweiDatabaseHelper = eweiDatabaseHelper;
	}

	@Override
	protected Void doInBackground(List<Question>... questionLists) {
		try {
			final Dao<Question, Integer> questionDao = mEweiDatabaseHelper.getQuestionDao();
			for (final List<Question> questions : questionLists) {
				// A failure inside the transaction rolls it back, so the previous cache stays
				// whole; the SQLException ends the loop.
				TransactionManager.callInTransaction(mEweiDatabaseHelper.getConnectionSource(),
						new Callable<Void>() {
							@Override
							public Void call() throws Exception {
								questionDao.deleteBuilder().delete();
								for (Question question : questions) {
									questionDao.createOrUpdate(question);
								}
								return null;
							}
						});
			}
		} catch (SQLException e) {
			// The error is only logged; the task returns null whether the save worked or not.
			Log.i(TAG, "save 'Question' ERRER [+] = " + e.getLocalizedMessage());
		}
		return null;
	}
}
