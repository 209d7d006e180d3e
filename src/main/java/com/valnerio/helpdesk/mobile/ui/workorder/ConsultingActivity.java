/*
 * Shows one ticket's comment thread as a chat screen and adds the user's text or picture replies
 * to it. onCreate reads the ticket from the intent, binds the ChatBayeuxClient service with a join
 * message for the ticket's channel, registers a receiver for that service's broadcasts, and
 * requests the first page of comments over HTTP. Every HTTP success comes back through
 * sendSuccessMessage, which compares the request URL to tell the paged comment list from a single
 * comment, turns TicketComment objects into EweiChatMssage rows and hands them to
 * MessageChatAdapter. Pull-to-refresh raises mMessagePage and fetches again, and a failed refresh
 * lowers it back. The bottom bar switches between text, voice, emoticon and attachment panels by
 * changing view visibilities.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.action.provider.ConsultingActionProvider;
import com.valnerio.helpdesk.mobile.adapter.EmoViewPagerAdapter;
import com.valnerio.helpdesk.mobile.adapter.EmoteAdapter;
import com.valnerio.helpdesk.mobile.adapter.MessageChatAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpConstants;
import com.valnerio.helpdesk.mobile.entity.ChatMessage;
import com.valnerio.helpdesk.mobile.entity.EweiChatMssage;
import com.valnerio.helpdesk.mobile.entity.FaceText;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.EmoticonsEditText;
import com.valnerio.helpdesk.mobile.weight.EweiPullDownRefresh;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.ixrivia.cometd.chat.android.client.ChatBayeuxClient;
import com.ixrivia.cometd.chat.android.client.ChatSharedPreference;
import com.ixrivia.cometd.chat.android.client.message.CometdMessage;
import com.ixrivia.cometd.chat.android.client.message.MessageData;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ConsultingActivity extends BaseActivity implements View.OnClickListener,
		EweiPullDownRefresh.IEweiListViewListener, NetAsynHttpRequestCallBack {

	private EweiPullDownRefresh mListView;
	/**
	 * Read from the "ticket" intent extra and dereferenced in onCreate, so it must be present; its
	 * id builds the request URLs, the chat channel and each row's ticket id.
	 */
	private Ticket mTicket;

	/**
	 * Created once by initOrRefresh with an empty list and set to null in onDestroy.
	 */
	private MessageChatAdapter mAdapter;
	private Button mBtnChatAdd;
	private Button mBtnChatEmo;
	private Button mBtnChatKeyboard;
	private Button mBtnChatVoice;
	private Button mBtnChatSend;

	private EmoticonsEditText mEditUserComment;
	private TextView mTvPicture;
	private TextView mTvCamera;
	private TextView mTvLocation;
	/**
	 * Set by selectImageFromCamera before the camera starts and read back in onActivityResult for
	 * request code 1; empty until a photo is requested.
	 */
	private String mLocalCameraPath = "";
	/**
	 * Comes from the "user_id" preference with "" as default; Integer.parseInt is applied to it
	 * when a reply is built and when comments are sorted into own and others.
	 */
	private String mUserID = "";


	/**
	 * mLayoutMore is the panel area the click handlers show together with either mLayoutAdd
	 * (picture, camera, location) or mLayoutEmo (emoticon pager).
	 */
	private LinearLayout mLayoutAdd, mLayoutEmo, mLayoutMore;
	private ViewPager mPagerEmo;
	private Button mBtnSpeak;
	/**
	 * Split into two emoticon pages at index 21 by getGridView.
	 */
	private List<FaceText> mTextEmos;

	private RelativeLayout mLayoutRecord;
	private TextView mTvVoiceTips;
	private ImageView mIvRecord;
	private Toast mToast;
	private Drawable[] mDrawableAnims;

	/**
	 * Null until onServiceConnected runs; use it only while mBound is true.
	 */
	private ChatBayeuxClient mBayeuxClientService;
	private boolean mBound = false;
	/**
	 * One-based page number sent as _page; onRefresh raises it and sendFailureMessage lowers it
	 * again when a refresh fails.
	 */
	private int mMessagePage = 1;
	/**
	 * True from onRefresh until the response or failure arrives, so sendFailureMessage knows
	 * whether there is a page increment to undo.
	 */
	private boolean mRefreshing = false;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The cast works only when the service returns its LocalBinder, i.e. it runs in this
			// process.
			ChatBayeuxClient.LocalBinder binder = (ChatBayeuxClient.LocalBinder) service;
			mBayeuxClientService = binder.getService();

			// Status messages from the service go to connectionHandler.
			mBayeuxClientService
					.setConnectionStatusHandler(connectionHandler);

			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

	/**
	 * Every status code falls into the default branch, so messages are received and dropped.
	 */
	private Handler connectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};

	/**
	 * Handles the chat service's broadcasts: the "message" extra holds JSON whose "data" field is
	 * parsed into a ChatMessage. For type "ticket_comment" the full comment is fetched by id,
	 * unless the sender's userId equals mUserID. For example, a null userId leads to a fetch, and
	 * userId 42 with mUserID "42" is skipped.
	 */
	private BroadcastReceiver chatActionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String cahtJson = intent.getStringExtra("message");
			if (Optional.fromNullable(cahtJson).isPresent()
					&& !Strings.isNullOrEmpty(cahtJson)) {
			    // The extra is blanked and then removed, so this intent object no longer carries
			    // the JSON.
			    intent.putExtra("message", "");
				intent.removeExtra("message");
				String messageJson = GJsonManagement.getJsonValue(cahtJson,
						"data");
				TypeToken<ChatMessage> typeToken = new TypeToken<ChatMessage>() {
				};
				ChatMessage message = GJsonManagement
						.getInstance().fromJson(messageJson, typeToken);

				// getType() is called on both branches, so a message without a type throws here.
				if (!Optional.fromNullable(message.getUserId()).isPresent()
						&& message.getType().equals("ticket_comment")) {
					getTicketCommentData(message.getTicketCommentId());
				} else if (Optional.fromNullable(message.getUserId()).isPresent()
						&& !message.getUserId().toString().equals(mUserID)
						&& message.getType().equals("ticket_comment")) {
					getTicketCommentData(message.getTicketCommentId());
				}

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ticket_consulting);

		// mTicket must be set before the title, the channel and the join message below read its
		// fields.
		mTicket = (Ticket) getIntent().getSerializableExtra("ticket");
		mUserID = (String) SharedPreferencesUtils.getParam(this,
				"user_id", "");

		// Views and the adapter are built before the first request below, because its response is
		// written into mAdapter.
		initTicketConsultingView();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// Title is "#" plus the ticket number, e.g. "#1024".
		getSupportActionBar().setTitle("#" + mTicket.getNo());

		ChatSharedPreference preference = new ChatSharedPreference(this, null);
		// The public channel is the ticket id as text, e.g. "7".
		preference.getmConnectionHost().setPublicChannel(
				String.valueOf(mTicket.getId()));
		// The join message goes to the ticket's channel of the company, as in ConsultingFragment,
		// with this user marked online. It is stored on the host before the host is passed to the
		// service in the intent.
		int providerID = (Integer) SharedPreferencesUtils.getParam(this, "provider_id", 0);
		CometdMessage<MessageData> message = new CometdMessage<MessageData>(
				"Android", "join", new MessageData("online", mUserID),
				"/provider/" + providerID + "/ticket/" + mTicket.getId());

		preference.getmConnectionHost().setJoinMessage(message);

		Intent intent = new Intent(getApplicationContext(),
				ChatBayeuxClient.class).putExtra("Host",
				preference.getmConnectionHost());
		// BIND_AUTO_CREATE starts the service if needed; mBayeuxClientService is set later, in
		// onServiceConnected.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// The action matches the service's class name, which is what the service uses for its
		// broadcasts.
		registerReceiver(chatActionReceiver, new IntentFilter(
				"com.ixrivia.cometd.chat.android.client.ChatBayeuxClient"));
		getTicketCommentWithLatestData();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_ticket_properties, menu);
		MenuItem propertiesMenuItem = menu.findItem(R.id.consultion_overflow);
		// The menu is shared with the properties page, which handles the item itself, so the
		// provider is set on the item here.
		ConsultingActionProvider consultatyProvider = new ConsultingActionProvider(this);
		propertiesMenuItem.setActionProvider(consultatyProvider);
		// The provider receives the ticket and this activity before any menu action can use them.
		consultatyProvider.setTicketData(mTicket, this);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen instead of going to a parent activity.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The receiver goes first so no broadcast can fetch a comment into an adapter that is
		// being torn down.
		unregisterReceiver(chatActionReceiver);

		if (mBound) {
			// Only when connected: the Bayeux client and HTTP client are stopped, failures of the
			// HTTP stop are just logged, and the service is asked to stop itself.
			mBayeuxClientService.stopBayeuxClient();
			try {
				mBayeuxClientService.stopHttpClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBayeuxClientService.stopSelf();
			mBound = false;
		}
		// The service was bound in onCreate, so it is unbound whether or not it connected.
		unbindService(mConnection);
		mAdapter = null;
		super.onDestroy();
	}

	private void initTicketConsultingView() {

		// The bottom bar is set up before the voice view because initVoiceView uses mBtnSpeak,
		// which initTicketConsultingBottomView looks up.
		mListView = (EweiPullDownRefresh) findViewById(R.id.mListView);
		initTicketConsultingBottomView();
		initEweiListView();
		initVoiceView();
	}

	private void initEweiListView() {

		// Only pull-down refresh is on; onLoadMore is therefore never triggered.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEweiListViewListener(this);
		mListView.setDividerHeight(0);

		initOrRefresh();
		// Scrolls to the last row; with the list still empty the index passed is -1.
		mListView.setSelection(mAdapter.getCount() - 1);

		// Any touch on the list collapses the keyboard and panels and shows the voice button;
		// returning false lets the list still scroll.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				hideSoftInputView();
				mLayoutMore.setVisibility(View.GONE);
				mLayoutAdd.setVisibility(View.GONE);
				mBtnChatVoice.setVisibility(View.VISIBLE);
				mBtnChatKeyboard.setVisibility(View.GONE);
				mBtnChatSend.setVisibility(View.GONE);
				return false;
			}
		});

		mAdapter.setOnInViewClickListener(R.id.iv_fail_resend,
				new BaseListAdapter.onInternalClickListener() {

					@Override
					public void OnClickListener(View parentV, View v,
							Integer position, Object values) {

					}
				});

	}

	/**
	 * The first call builds the adapter on an empty list; later calls only notify it of changes.
	 */
	private void initOrRefresh() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {

			mAdapter = new MessageChatAdapter(this, initChatMessageData(),
					mNetWorkRequest, getImageFetcher(),
					getEweiHelpApplication().getEweiDatabaseHelper());
			mListView.setAdapter(mAdapter);
		}
	}

	private void initTicketConsultingBottomView() {

		mBtnChatAdd = (Button) findViewById(R.id.btn_chat_add);
		mBtnChatEmo = (Button) findViewById(R.id.btn_chat_lock);
		mBtnChatAdd.setOnClickListener(this);
		mBtnChatEmo.setOnClickListener(this);

		mBtnChatKeyboard = (Button) findViewById(R.id.btn_chat_keyboard);
		mBtnChatVoice = (Button) findViewById(R.id.btn_chat_voice);
		mBtnChatVoice.setOnClickListener(this);
		mBtnChatKeyboard.setOnClickListener(this);
		mBtnChatSend = (Button) findViewById(R.id.btn_chat_send);
		mBtnChatSend.setOnClickListener(this);

		mLayoutMore = (LinearLayout) findViewById(R.id.layout_more);
		mLayoutEmo = (LinearLayout) findViewById(R.id.layout_emo);
		mLayoutAdd = (LinearLayout) findViewById(R.id.layout_add);

		initAddView();
		initEmoView();

		mBtnSpeak = (Button) findViewById(R.id.btn_speak);

		mEditUserComment = (EmoticonsEditText) findViewById(R.id.edit_user_comment);
		mEditUserComment.setOnClickListener(this);
		// Non-empty text shows only the send button. Empty text brings back the voice button and
		// hides send and keyboard, but only if voice is not visible already.
		mEditUserComment.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!TextUtils.isEmpty(s)) {
					mBtnChatSend.setVisibility(View.VISIBLE);
					mBtnChatKeyboard.setVisibility(View.GONE);
					mBtnChatVoice.setVisibility(View.GONE);
				} else {
					if (mBtnChatVoice.getVisibility() != View.VISIBLE) {
						mBtnChatVoice.setVisibility(View.VISIBLE);
						mBtnChatSend.setVisibility(View.GONE);
						mBtnChatKeyboard.setVisibility(View.GONE);
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void initAddView() {
		mTvPicture = (TextView) findViewById(R.id.tv_picture);
		mTvCamera = (TextView) findViewById(R.id.tv_camera);
		mTvLocation = (TextView) findViewById(R.id.tv_location);
		mTvPicture.setOnClickListener(this);
		mTvLocation.setOnClickListener(this);
		mTvCamera.setOnClickListener(this);
	}

	/**
	 * Always builds exactly two emoticon pages from FaceTextUtils.faceTexts.
	 */
	private void initEmoView() {

		mPagerEmo = (ViewPager) findViewById(R.id.pager_emo);
		mTextEmos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < 2; ++i) {
			views.add(getGridView(i));
		}
		mPagerEmo.setAdapter(new EmoViewPagerAdapter(views));

	}

	/**
	 * Page 0 gets items 0–20 and page 1 gets the rest; e.g. 30 emoticons give 21 and 9. subList
	 * throws when the list has fewer than 21 items.
	 */
	private View getGridView(int i) {
		View view = View.inflate(this, R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		if (i == 0) {
			List<FaceText> list1 = mTextEmos.subList(0, 21);
			list.addAll(list1);
		} else if (i == 1) {
			List<FaceText> list2 = mTextEmos.subList(21, mTextEmos.size());
			list.addAll(list2);
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(this, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				FaceText name = (FaceText) gridAdapter.getItem(position);

				String key = name.text.toString();

				try {
					if (mEditUserComment != null && !TextUtils.isEmpty(key)) {
						// The emoticon text is inserted at the cursor: with "ab", cursor 1 and a
						// 4-character key, the text becomes "a", key, "b" and the cursor goes to
						// 5.
						int start = mEditUserComment.getSelectionStart();
						CharSequence content = mEditUserComment.getText()
								.insert(start, key);
						// setText replaces the content and moves the cursor, which is why the
						// selection is set again right after.
						mEditUserComment.setText(content);
						CharSequence info = mEditUserComment.getText();
						if (info instanceof Spannable) {
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start
									+ key.length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		return view;
	}

	private void initVoiceView() {

		mLayoutRecord = (RelativeLayout) findViewById(R.id.layout_record);
		mTvVoiceTips = (TextView) findViewById(R.id.tv_voice_tips);
		mIvRecord = (ImageView) findViewById(R.id.iv_record);
		mBtnSpeak.setOnTouchListener(new VoiceTouchListen());
		initVoiceAnimRes();

	}


	/**
	 * Reuses a single Toast but inflates a new view for it on each call, centred on screen.
	 */
	private Toast showShortToast() {
		if (mToast == null) {
			mToast = new Toast(this);
		}
		View view = LayoutInflater.from(this).inflate(
				R.layout.include_chat_voice_short, null);
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(50);
		return mToast;
	}

	/**
	 * Five frames for the recording indicator, kept in order.
	 */
	private void initVoiceAnimRes() {
		mDrawableAnims = new Drawable[] {
				getResources()
						.getDrawable(R.drawable.chat_icon_voice2),
				getResources()
						.getDrawable(R.drawable.chat_icon_voice3),
				getResources()
						.getDrawable(R.drawable.chat_icon_voice4),
				getResources()
						.getDrawable(R.drawable.chat_icon_voice5),
				getResources()
						.getDrawable(R.drawable.chat_icon_voice6) };

	}

	/**
	 * Drives the hold-to-talk button. Down requires an SD card and shows the record overlay.
	 * Moving above the button's top edge (y below 0) switches the tip to the cancel text in red,
	 * otherwise the release tip in white. Up hides the overlay; a release above the button does
	 * nothing more. recordTime is 0 here, which passes the ≤1 test, so the short-recording toast
	 * is shown.
	 */
	class VoiceTouchListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (!CommonUtils.checkSdCard()) {
					ShowToast("发送语音需要sdcard支持！");
					// Returning false on ACTION_DOWN means this view gets no further events for
					// the gesture.
					return false;
				}
				try {
					v.setPressed(true);

					mLayoutRecord.setVisibility(View.VISIBLE);
					mTvVoiceTips
							.setText(getString(R.string.voice_cancel_tips));

				} catch (Exception e) {

				}
				// Returning true keeps the MOVE and UP events of this gesture coming to the
				// listener.
				return true;
			case MotionEvent.ACTION_MOVE: {

				// Y is relative to the button, so a negative value means the finger is above its
				// top edge.
				if (event.getY() < 0) {
					mTvVoiceTips
							.setText(getString(R.string.voice_cancel_tips));
					mTvVoiceTips.setTextColor(Color.RED);
				} else {
					mTvVoiceTips.setText(getString(R.string.voice_up_tips));
					mTvVoiceTips.setTextColor(Color.WHITE);
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				mLayoutRecord.setVisibility(View.INVISIBLE);
				try {

					if (event.getY() < 0) {
					} else {

						int recordTime = 0;
						if (recordTime <= 1) {
							mLayoutRecord.setVisibility(View.GONE);
							showShortToast().show();

						}
					}

				} catch (Exception e) {

				}

				return true;
			}
			return false;
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.tv_picture:

			selectImageFromLocal();
			break;
		case R.id.tv_camera:

			selectImageFromCamera();
			break;
		case R.id.tv_location:

			selectLocationFromMap();
			break;
		// Panel hidden: open it on attachments and hide the keyboard. Emoticons showing: switch to
		// attachments. Attachments showing: close the panel.
		case R.id.btn_chat_add:

			if (mLayoutMore.getVisibility() == View.GONE) {
				mLayoutMore.setVisibility(View.VISIBLE);
				mLayoutAdd.setVisibility(View.VISIBLE);
				mLayoutEmo.setVisibility(View.GONE);
				hideSoftInputView();

			} else {
				if (mLayoutEmo.getVisibility() == View.VISIBLE) {
					mLayoutEmo.setVisibility(View.GONE);
					mLayoutAdd.setVisibility(View.VISIBLE);
				} else {
					mLayoutMore.setVisibility(View.GONE);
				}
			}

			break;
		// Mirrors the add button: opens on emoticons, switches from attachments to emoticons, or
		// closes the panel when emoticons already show.
		case R.id.btn_chat_lock:

			if (mLayoutMore.getVisibility() == View.GONE) {
				showEditState(true);
			} else {
				if (mLayoutAdd.getVisibility() == View.VISIBLE) {

					mLayoutAdd.setVisibility(View.GONE);
					mLayoutEmo.setVisibility(View.VISIBLE);

				} else {
					mLayoutMore.setVisibility(View.GONE);
				}
			}

			break;
		case R.id.edit_user_comment:
			// Tapping the edit box scrolls to the last row and closes any open panel.
			mListView.setSelection(mListView.getCount() - 1);
			if (mLayoutMore.getVisibility() == View.VISIBLE) {
				mLayoutAdd.setVisibility(View.GONE);
				mLayoutEmo.setVisibility(View.GONE);
				mLayoutMore.setVisibility(View.GONE);

			}
			break;
		// Voice mode hides the edit box and panel and shows the speak button plus a keyboard
		// button to return.
		case R.id.btn_chat_voice:

			mEditUserComment.setVisibility(View.GONE);
			mLayoutMore.setVisibility(View.GONE);
			mBtnChatVoice.setVisibility(View.GONE);
			mBtnChatKeyboard.setVisibility(View.VISIBLE);
			mBtnSpeak.setVisibility(View.VISIBLE);

			hideSoftInputView();

			break;

		case R.id.btn_chat_keyboard:

			showEditState(false);
			break;
		case R.id.btn_chat_send:

			// Empty input only shows a tip. A missing network also shows a tip, but the reply is
			// still added.
			if (mEditUserComment.getText().toString().equals("")) {
				ShowToast("请输入发送消息!");
				return;
			}

			boolean isNetConnected = CommonUtils.isNetworkAvailable(this);
			if (!isNetConnected) {
				ShowToast(R.string.network_tips);
			}

			// Type 1 is text. Clearing the box afterwards fires the text watcher, which shows the
			// voice button again.
			fillWorkOrderReplyContent(mEditUserComment.getText().toString(),
					1);
			mEditUserComment.setText("");

			break;
		default:
			break;

		}

	}

	/**
	 * true opens the panel on emoticons with the keyboard hidden; false closes the panel and shows
	 * the keyboard. In both cases the edit box is visible and focused.
	 */
	private void showEditState(boolean emo) {
		mEditUserComment.setVisibility(View.VISIBLE);
		mBtnChatKeyboard.setVisibility(View.GONE);
		mBtnChatVoice.setVisibility(View.VISIBLE);
		mBtnSpeak.setVisibility(View.GONE);
		mEditUserComment.requestFocus();
		if (emo) {
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutEmo.setVisibility(View.VISIBLE);
			mLayoutAdd.setVisibility(View.GONE);
			hideSoftInputView();
		} else {
			mLayoutMore.setVisibility(View.GONE);
			showSoftInputView();
		}
	}

	public void showSoftInputView() {
		// The keyboard is shown only while the window's soft input state is SOFT_INPUT_STATE_HIDDEN
		// and some view holds focus. showEditState requests focus on the edit box first.
		if ((getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
						.showSoftInput(mEditUserComment, 0);
		}
	}

	/**
	 * The photo is written to a new file named by the current milliseconds plus ".jpg" under the
	 * picture folder, created if missing; request code 1 brings back only RESULT_OK, with the path
	 * read from mLocalCameraPath.
	 */
	public void selectImageFromCamera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File dir = new File(EweiHelpConstants.EWEI_PICTURE_PATH);
		if (!dir.exists())
			dir.mkdirs();
		File file = new File(dir, String.valueOf(
				System.currentTimeMillis() + ".jpg"));
		mLocalCameraPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1);
	}

	public void selectImageFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}

	private void selectLocationFromMap() {
	}

	/**
	 * Only RESULT_OK is handled. Code 1 adds the camera file as an image reply (type 2). Code 2
	 * resolves the picked Uri to a file path. Code 3 checks a returned address.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				fillWorkOrderReplyContent(mLocalCameraPath, 2);
				break;
			case 2:

				if (data != null) {
					Uri selectedImage = data.getData();
					if (selectedImage != null) {

						Cursor cursor = getContentResolver().query(
								selectedImage, null, null, null, null);
						// The path comes from the first row's DATA column of the content query.
						cursor.moveToFirst();

						int columnIndex = cursor
								.getColumnIndex(MediaStore.Images.Media.DATA);
						// A missing DATA column gives null; both null and the literal text "null"
						// lead to the not-found tip.
						String localSelectPath = columnIndex < 0 ? null : cursor.getString(columnIndex);
						cursor.close();
						if (localSelectPath == null
								|| localSelectPath.equals("null")) {

							ShowToast("找不到您想要的图片");
						} else {
							fillWorkOrderReplyContent(localSelectPath, 2);
						}
					}
				}

				break;
			// Only the "address" extra is checked, and a tip is shown when it is null or empty.
			case 3:
				data.getDoubleExtra("x", 0);
				data.getDoubleExtra("y", 0);
				String locationAddress = data.getStringExtra("address");

				if (locationAddress == null || locationAddress.equals("")) {
					ShowToast("无法获取到您的位置信息!");
				}

				break;
			default:
				break;
			}
		}

	}

	private List<EweiChatMssage> initChatMessageData() {
		return new ArrayList<EweiChatMssage>();
	}

	/**
	 * Builds a local reply: a new Ticket holding only id and status, opened, stamped now, with the
	 * user looked up from the database. Content is the text or the image file path, and
	 * messageType is 1 for text or 2 for image. It is added with belongId "0" and status 0, unlike
	 * server comments, which get "1" and 1.
	 */
	private void fillWorkOrderReplyContent(String content, int messageType) {

		TicketComment replyMessage = new TicketComment();
		Ticket ticket = new Ticket();
		ticket.setId(mTicket.getId());
		ticket.setStatus(mTicket.getStatus());
		replyMessage.setTicket(ticket);
		replyMessage.setOpen(true);
		replyMessage.setCreatedAt(DateUtils.getNow());
		// Integer.parseInt throws here when mUserID is the "" default or not a number.
		replyMessage.setUser(getUserInfoWithOrm(Integer.parseInt(mUserID)));
		replyMessage.setContent(content);
		replyMessage.setType(messageType);
		fillInterfaceDisplayContent(replyMessage, messageType, "0", 0,
				getContentUrl(replyMessage));
	}

	/**
	 * Adds one row to the adapter at once; the time comes from createdAt read with the "yyyy-MM-dd
	 * HH:mm" pattern.
	 */
	private void fillInterfaceDisplayContent(TicketComment content,
			int msgType, String sendId, int status, String userUrl) {
		EweiChatMssage eweichatMsg = new EweiChatMssage();
		eweichatMsg.setMsgType(msgType);
		eweichatMsg.setBelongId(sendId);
		eweichatMsg.setContent(content);

		eweichatMsg.setMsgTime(TimeUtil.stringToDate(content.getCreatedAt(),
				"yyyy-MM-dd HH:mm"));
		eweichatMsg.setStatus(status);
		eweichatMsg.setBelongAvatar(userUrl);
		eweichatMsg.setTicketID(mTicket.getId());
		mAdapter.setMessageChatAdapter(eweichatMsg);
	}

	/**
	 * Same mapping as fillInterfaceDisplayContent, but it returns the row so a whole page can be
	 * added in one call.
	 */
	private EweiChatMssage fillInterfaceDisplayContentData(
			TicketComment content, int msgType, String sendId, int status,
			String userUrl) {
		EweiChatMssage eweichatMsg = new EweiChatMssage();
		eweichatMsg.setMsgType(msgType);
		eweichatMsg.setBelongId(sendId);
		eweichatMsg.setContent(content);

		eweichatMsg.setMsgTime(TimeUtil.stringToDate(content.getCreatedAt(),
				"yyyy-MM-dd HH:mm"));
		eweichatMsg.setStatus(status);
		eweichatMsg.setBelongAvatar(userUrl);
		eweichatMsg.setTicketID(mTicket.getId());
		return eweichatMsg;
	}

	/**
	 * Avatar URL is the HTTP client host followed by "/api/attachment/{contentUrl}", with the
	 * template filled from the map; it stays empty when the comment has no user or the user no
	 * photo.
	 */
	private String getContentUrl(TicketComment ticketComment) {
		Map<String, Object> values;
		String userContentUrl = "";
		if (Optional.fromNullable(ticketComment.getUser()).isPresent()
				&& Optional.fromNullable(
						ticketComment.getUser().getPhoto()).isPresent()) {
			values = ImmutableMap.of("contentUrl", ticketComment.getUser()
					.getPhoto().getContentUrl());
			userContentUrl = getEweiHelpApplication().getNetWorkHttpClient()
					.getmNetWorkHttpClientHost() + ValidateUtility.replaceUrlExpression(values,
					"/api/attachment/{contentUrl}");
		}
		return userContentUrl;
	}

	/**
	 * Requests 10 comments of page mMessagePage sorted by "createdAt:1". The URL built here must
	 * equal the one sendSuccessMessage rebuilds, or the response is handled as a single comment.
	 */
	private void getTicketCommentWithLatestData() {
		NetWorkRequestParams requestParams = new NetWorkRequestParams(
				"_page", Integer.valueOf(mMessagePage),
				"_count", "10",
				"_sort",
				"createdAt:1");
		Map<String, Object> values = ImmutableMap.of("id", mTicket.getId());
		mNetWorkRequest.get(
				ValidateUtility.replaceUrlExpression(values, "/api/ticket/{id}/comment.json"),
				requestParams, this);

	}

	/**
	 * Its URL differs from the page URL, so sendSuccessMessage routes the reply to
	 * processingIndividualTicketReply.
	 */
	private void getTicketCommentData(Object ticketCommentID) {
		Map<String, Object> values = ImmutableMap.of("id", ticketCommentID);
		mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(values,
				"/api/ticket/comment/{id}.json"), this);

	}

	/**
	 * Fetches the next page; if it fails, sendFailureMessage restores the page number.
	 */
	@Override
	public void onRefresh() {

		mMessagePage++;
		mRefreshing = true;
		getTicketCommentWithLatestData();

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, this, url);
	}

	/**
	 * Null responses are ignored. For ticket 7 the page URL is rebuilt from
	 * "/api/ticket/{id}/comment.json" and compared with the request URL: a match is the page list,
	 * anything else a single comment.
	 */
	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters analyticalParameters,
			Header[] headers, Object responseData) {

		if (Optional.fromNullable(responseData).isPresent()) {
			Map<String, Object> values = ImmutableMap.of("id", mTicket.getId());
			String urlReplyLatestData = ValidateUtility.replaceUrlExpression(values,
					"/api/ticket/{id}/comment.json");
			if (urlReplyLatestData.equals(analyticalParameters.getUrl())) {
				processingIndividualTicketReplyLatestData(responseData);
			} else {
				processingIndividualTicketReply(responseData);
			}
		}

	}

	/**
	 * Status "0" means success. The comment is always added as msgType 1 with belongId "1" and
	 * status 1, with the avatar URL built as in getContentUrl.
	 */
	private void processingIndividualTicketReply(Object responseData) {
		TypeToken<ResultCodeObject<TicketComment>> type = new TypeToken<ResultCodeObject<TicketComment>>() {
		};
		ResultCodeObject<TicketComment> result = GJsonManagement
				.getInstance().fromJson(responseData.toString(), type);
		if (Optional.fromNullable(result).isPresent()) {
			if (result.getStatus().equals("0")) {
				String userContentUrl = "";
				if (Optional.fromNullable(result.getResult().getUser()).isPresent()
						&& Optional.fromNullable(
								result.getResult().getUser().getPhoto()).isPresent()) {
					Map<String, Object> values = ImmutableMap.of("contentUrl",
							result.getResult().getUser().getPhoto()
									.getContentUrl());
					userContentUrl = getEweiHelpApplication()
							.getNetWorkHttpClient().getmNetWorkHttpClientHost()
							+ ValidateUtility.replaceUrlExpression(
									values,
									"/api/attachment/{contentUrl}");

				}

				fillInterfaceDisplayContent(result.getResult(), 1, "1", 1,
						userContentUrl);

			}
		}

	}

	/**
	 * The result is first read as a map; its "ticketComments" entry is written back to JSON and
	 * parsed as a TicketComment list. Type 1 becomes text (1) and any other type image (2). A
	 * comment whose user id equals mUserID gets belongId "0", others "1"; all get status 1.
	 */
	private void processingIndividualTicketReplyLatestData(Object data) {
		ResultCodeObject<Map<String, Object>> resultData = parsingMapObjectjson(data.toString());
		String jsonStr = GJsonManagement.getInstance().toJson(
				resultData.getResult().get("ticketComments"));
		TypeToken<List<TicketComment>> type = new TypeToken<List<TicketComment>>() {
		};

		List<TicketComment> ticket = GJsonManagement.getInstance().fromJson(
				jsonStr, type);

		if (Optional.fromNullable(ticket).isPresent()) {
			if (resultData.getStatus().equals("0")) {
				List<EweiChatMssage> messageChats = new ArrayList<EweiChatMssage>();
				for (TicketComment ticketComment : ticket) {

					int msgType = 1;
					String msgID = "1";
					EweiChatMssage eweiMessage;
					if (ticketComment.getType() == 1) {
						msgType = 1;
					} else {
						msgType = 2;
					}
					if (Optional.fromNullable(ticketComment.getUser())
							.isPresent()
							&& ticketComment.getUser().getId() == Integer
									.parseInt(mUserID)) {
						msgID = "0";
					}

					eweiMessage = fillInterfaceDisplayContentData(
							ticketComment, msgType, msgID, 1,
							getContentUrl(ticketComment));
					messageChats.add(eweiMessage);
				}

				// tempCount is the old row count minus one. After a refresh the selection is
				// newCount − tempCount − 2: 10 old rows plus 10 new ones give 20 − 9 − 2 = 9, the
				// last new row.
				int tempCount = mAdapter.getCount() - 1;
				mAdapter.setListMessageChatAdapter(messageChats);

				// The first page comes from onCreate, not a refresh, so only later pages end the
				// refresh state.
				if (mMessagePage != 1) {
					mRefreshing = false;
					mListView.stopRefresh();
					mListView.setSelection(mAdapter.getCount() - tempCount - 2);

				}
			}
		}

	}

	/**
	 * Shows an alert on every failure. During a refresh it also undoes the page increment, e.g. a
	 * failed page 2 goes back to 1, and stops the spinner.
	 */
	@Override
	public void sendFailureMessage(
			int statusCode, Header[] headers, byte[] responseBody,
			Throwable error) {
		showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		if (mRefreshing) {
			mRefreshing = false;
			mMessagePage--;
			mListView.stopRefresh();
		}
	}

	/**
	 * Reads one page of 10 cached rows for this ticket, counting pages from the newest end. The
	 * offset is allRow − page × 10, applied after ascending msgTime order; with 25 rows, page 1
	 * starts at offset 15 (rows 15–24) and page 2 at 5. Pages above ceil(allRow/10) and SQL errors
	 * return an empty list.
	 */
	private List<EweiChatMssage> getchatMessageFormDB(int page) {
		List<EweiChatMssage> chatMessages = new ArrayList<EweiChatMssage>();
		try {

			Dao<EweiChatMssage, Integer> chatMssageDao = getEweiHelpApplication()
					.getEweiDatabaseHelper().getEweiChatMssageDao();

			long limit = 10;
			long allRow = chatMssageDao.queryBuilder().where()
					.eq("ticket_id", mTicket.getId())
					.countOf();
			// Ceiling division: 25 rows give 3 pages, 20 rows give 2.
			long totalPage = allRow % limit == 0 ? allRow / limit : allRow
					/ limit + 1;
			if (page > totalPage) {
				return chatMessages;
			}
			QueryBuilder<EweiChatMssage, Integer> chatMssageBuilder = chatMssageDao
					.queryBuilder();


			chatMssageBuilder
					.where()
					.eq("ticket_id", mTicket.getId());

			chatMssageBuilder
					.offset(allRow - page * limit)
					.limit(limit);
			chatMssageBuilder.orderBy(
					"msgTime", true);
			chatMssageBuilder.prepare();
			chatMessages = chatMssageDao
					.query(chatMssageBuilder.prepare());

			return chatMessages;
		} catch (SQLException e) {
			e.printStackTrace();

		}
		return chatMessages;
	}

}
