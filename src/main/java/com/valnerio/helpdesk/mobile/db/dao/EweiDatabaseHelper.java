/*
 * Opens the ORMLite SQLite database "helpdesk.db", creating one table for each class in TABLES
 * and, on upgrade, dropping and recreating all of them. Each getter creates its DAO on first use,
 * caches it in a field and returns that instance on later calls. Create and drop failures are
 * logged and rethrown as RuntimeException, since these open-helper callbacks cannot throw
 * SQLException.
 */
package com.valnerio.helpdesk.mobile.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valnerio.helpdesk.mobile.entity.Dynamic;
import com.valnerio.helpdesk.mobile.entity.EweiChatMssage;
import com.valnerio.helpdesk.mobile.entity.HistoryUser;
import com.valnerio.helpdesk.mobile.entity.HistoryUserDomain;
import com.valnerio.helpdesk.mobile.entity.Question;
import com.valnerio.helpdesk.mobile.entity.Topic;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 类名: EweiDatabaseHelper
 * @description: 本地数据库（ORMLite），每个缓存的实体一张表
 */
public class EweiDatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String TAG = EweiDatabaseHelper.class.getSimpleName();

	private static final String DATABASE_NAME = "helpdesk.db";

	/**
	 * Raising this number makes onUpgrade run, which empties every table listed in TABLES.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * 数据库中的所有表
	 */
	private static final Class<?>[] TABLES = { User.class, HistoryUser.class,
			HistoryUserDomain.class, ViewTicket.class, Dynamic.class, Topic.class, Question.class,
			EweiChatMssage.class };

	/**
	 * Each DAO field stays null until its getter first runs.
	 */
	private Dao<User, Integer> mUserDao;
	private Dao<HistoryUser, Integer> mHistoryUserDao;
	private Dao<HistoryUserDomain, Integer> mHistoryUserDomainDao;
	private Dao<ViewTicket, Integer> mViewTicketDao;
	private Dao<Dynamic, Integer> mDynamicDao;
	private Dao<Topic, Integer> mTopicDao;
	private Dao<Question, Integer> mQuestionDao;
	private Dao<EweiChatMssage, Integer> mEweiChatMssageDao;

	/**
	 * A null cursor factory gives SQLite's default cursors.
	 */
	public EweiDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		// A SQLException on any table ends the loop and is rethrown unchecked, so opening the
		// database fails.
		try {
			for (Class<?> table : TABLES) {
				TableUtils.createTable(connectionSource, table);
			}
		} catch (SQLException e) {
			Log.e(TAG, "create tables failed", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * 表里只有服务器数据的缓存和登录历史，升级时删掉重建
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			for (Class<?> table : TABLES) {
				// The true flag ignores drop errors, so a table that does not exist does not stop
				// the loop.
				TableUtils.dropTable(connectionSource, table, true);
			}
		} catch (SQLException e) {
			Log.e(TAG, "drop tables failed", e);
			throw new RuntimeException(e);
		}
		// Every table is rebuilt empty, so cached server data and login history are lost on
		// upgrade.
		onCreate(database, connectionSource);
	}

	/** 用户表 */
	public Dao<User, Integer> getUserDao() throws SQLException {
		if (mUserDao == null) {
			// getDao is inherited from OrmLiteSqliteOpenHelper; its SQLException passes on to the
			// caller and the field stays null, so the next call tries again.
			mUserDao = getDao(User.class);
		}
		return mUserDao;
	}

	/** 登录过的邮箱和密码 */
	public Dao<HistoryUser, Integer> getHistoryUserDao() throws SQLException {
		if (mHistoryUserDao == null) {
			mHistoryUserDao = getDao(HistoryUser.class);
		}
		return mHistoryUserDao;
	}

	/** 用过的公司域名 */
	public Dao<HistoryUserDomain, Integer> getHistoryUserDaoDomain() throws SQLException {
		if (mHistoryUserDomainDao == null) {
			mHistoryUserDomainDao = getDao(HistoryUserDomain.class);
		}
		return mHistoryUserDomainDao;
	}

	/** 工单视图 */
	public Dao<ViewTicket, Integer> getViewTicket() throws SQLException {
		if (mViewTicketDao == null) {
			mViewTicketDao = getDao(ViewTicket.class);
		}
		return mViewTicketDao;
	}

	/** 动态（通知） */
	public Dao<Dynamic, Integer> getmDynamic() throws SQLException {
		if (mDynamicDao == null) {
			mDynamicDao = getDao(Dynamic.class);
		}
		return mDynamicDao;
	}

	/** 社区话题 */
	public Dao<Topic, Integer> getTopicDao() throws SQLException {
		if (mTopicDao == null) {
			mTopicDao = getDao(Topic.class);
		}
		return mTopicDao;
	}

	/** 社区问题 */
	public Dao<Question, Integer> getQuestionDao() throws SQLException {
		if (mQuestionDao == null) {
			mQuestionDao = getDao(Question.class);
		}
		return mQuestionDao;
	}

	/** 聊天消息 */
	public Dao<EweiChatMssage, Integer> getEweiChatMssageDao() throws SQLException {
		if (mEweiChatMssageDao == null) {
			mEweiChatMssageDao = getDao(EweiChatMssage.class);
		}
		return mEweiChatMssageDao;
	}
}
