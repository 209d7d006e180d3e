/*
 * Lets the user choose the notification sound from a list. Its first row is a fixed entry for the
 * system default, and the other rows are the device's notification ringtones. Tapping a row plays
 * it and records its URI in mSelectdUri, while row 0 clears that URI. When the screen is left by
 * back or either menu item, backResult stores the selected name under "prompt" and a URI under
 * "prompt_uri" in shared preferences, then returns the name to the caller.
 */
package com.valnerio.helpdesk.mobile.ui.mine.seting;

import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.NotifyPromptAdapter;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.google.common.base.Strings;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知提示音 设置Activity
 */
public class NotifyPromptActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Index 0 is the fixed first entry, and each index i above it is ringtone cursor row i - 1.
	 * onItemClick undoes this offset with position - 1.
	 */
	private List<String> mRingList;
	private NotifyPromptAdapter mNotifyPromptAdapter;
	private ListView mListView;
	/**
	 * mSelectdUri holds the saved tone URI when a saved tone is shown, or the URI of a tapped
	 * ringtone row. While it is empty, the system default notification URI is saved instead.
	 */
	private String mSelectdUri = "", mRingName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notify_prompt);
		mRingList = getRingDatas();
		mRingName = SharedPreferencesUtils.getParam(this, "prompt",
				"跟随系统").toString();

		mListView = (ListView) findViewById(R.id.notify_prompt_ring);
		mNotifyPromptAdapter = new NotifyPromptAdapter(this, mRingList);
		mListView.setAdapter(mNotifyPromptAdapter);
		mListView.setOnItemClickListener(this);
		// indexOf gives -1 when the saved name is no longer among the device tones, and 0 for the
		// first entry. Only a positive index loads the saved URI: index 3 keeps the stored tone,
		// while 0 or -1 leave mSelectdUri empty.
		int savedIndex = mRingList.indexOf(mRingName);
		mNotifyPromptAdapter.setSelectIndex(savedIndex);
		if (savedIndex > 0) {
			mSelectdUri = SharedPreferencesUtils.getParam(this, "prompt_uri",
					"").toString();
		}

		setCenterTitle();
		showTitle(R.string.title_activity_notify_prompt);
		replaceActionBarImage(R.drawable.back);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.work_edit, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			hideSoftInputView();
			backResult();
			finish();
			break;

		case R.id.nenu_work_edit_id:
			// backResult also closes the screen, so this item ends the activity too.
			backResult();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press saves and closes through backResult and is consumed. Repeats from a
		// held key fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回结果
	 */
	private void backResult() {
		String dataSelected = mNotifyPromptAdapter.getDataSelected();
		SharedPreferencesUtils.setParam(this, "prompt",
				dataSelected);
		// Only a saved or tapped tone is stored. Otherwise the current system notification
		// tone is written, or an empty value when the system has no notification tone.
		if (!Strings.isNullOrEmpty(mSelectdUri)) {
			SharedPreferencesUtils.setParam(this, "prompt_uri",
					mSelectdUri);
		} else {
			Uri defaultUri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION);
			SharedPreferencesUtils.setParam(this, "prompt_uri",
					defaultUri == null ? "" : defaultUri.toString());
		}
		setResult(RESULT_OK,
				new Intent().putExtra("prompt", dataSelected));
		finish();

	}

	/**
	 * 通知铃声名称列表，第一项为跟随系统
	 */
	public List<String> getRingDatas() {
		List<String> list = new ArrayList<String>();
		list.add("跟随系统");
		RingtoneManager rm = new RingtoneManager(this);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		// Column 1 of the ringtone cursor is read as the title, giving one name per notification
		// tone in cursor order.
		Cursor cursor = rm.getCursor();
		if (cursor.moveToFirst()) {
			do {
				list.add(cursor.getString(1));
			} while (cursor.moveToNext());
		}
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		mNotifyPromptAdapter.setSelectIndex(position);
		if (position != 0) {
			try {
				RingtoneManager ringotoneManager = new RingtoneManager(this);
				ringotoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
				// getCursor loads the tone list that getRingtone and getRingtoneUri index by
				// position - 1, so list row 3 maps to cursor row 2.
				ringotoneManager.getCursor();
				Ringtone ringtone = ringotoneManager.getRingtone(position - 1);
				ringtone.play();
				// The full tone URI is kept: "prompt_uri" is read back with Uri.parse as the
				// notification sound.
				mSelectdUri = ringotoneManager.getRingtoneUri(position - 1)
						.toString();
			} catch (Exception e) {
				// The row highlight has already moved by this point, while mSelectdUri keeps its
				// earlier value.
				showCroutonMessage("找不到系统铃声！", Style.ALERT,
						Configuration.DEFAULT);
			}
		}
		// Row 0 previews the current system notification tone and clears any tone chosen before.
		if (position == 0) {
			mSelectdUri = "";
			Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this,
					RingtoneManager.TYPE_NOTIFICATION);
			Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
			ringtone.play();
		}
	}
}
