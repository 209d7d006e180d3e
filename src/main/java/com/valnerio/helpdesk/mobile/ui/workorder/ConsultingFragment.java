/*
 * Runs the chat screen for one ticket: it loads the ticket's reply history from the server page by
 * page, shows live replies pushed through a bound chat service, and lets the user answer with
 * text, emoji, photos or voice. onCreateView reads the ticket and user id from the host activity,
 * builds the views, binds the ChatBayeuxClient service, registers a broadcast receiver for its
 * pushes and requests history page 1. Each push for a ticket comment triggers a fetch of that
 * single comment. Every HTTP response comes back to sendSuccessMessage or sendFailureMessage,
 * which tell history from single comments by the request URL. Replies written here are wrapped
 * into EweiChatMssage objects and handed to the adapter directly. mMessagePage and isRefreshing
 * are shared by onRefresh and both response callbacks, so a failed pull-to-refresh can be rolled
 * back.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Color;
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

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.EmoViewPagerAdapter;
import com.valnerio.helpdesk.mobile.adapter.EmoteAdapter;
import com.valnerio.helpdesk.mobile.adapter.MessageChatAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpConstants;
import com.valnerio.helpdesk.mobile.audio.AudioRecoredManager;
import com.valnerio.helpdesk.mobile.entity.ChatMessage;
import com.valnerio.helpdesk.mobile.entity.EweiChatMssage;
import com.valnerio.helpdesk.mobile.entity.FaceText;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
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

/**
 * 工单聊天咨询处理类
 *
 */
public class ConsultingFragment extends CustomFragment implements View.OnClickListener,
	EweiPullDownRefresh.IEweiListViewListener, NetAsynHttpRequestCallBack,AudioRecoredManager.UpdateMicStatusListener {
	
	/**
	 * 聊天内容展示ListView
	 */
	private EweiPullDownRefresh mListView;
	/**
	 * 工单咨询聊天信息适配器
	 */
	private MessageChatAdapter mAdapter;
		
	/**
	 * 表情列表
	 */
	private List<FaceText> mTextEmos;
		
	/**
	 * Whole bottom input bar; refreshInputBoxBottom hides it when the ticket status is "deleted"
	 * or "closed".
	 */
	private LinearLayout mBottomInputLoyout;
		
	private Button mBtnChatAdd;
	private Button mBtnChatKeyboard;
	private Button mBtnChatLock;
	private Button mBtnChatSend;
	private Button mBtnChatVoice;	
	private Button mBtnSpeak;	//按住说话按钮 
	private RelativeLayout mLayoutRecord;
	private TextView mTvVoiceTips;
	private ImageView mIvRecord;
	/**
	 * Created in initVoiceView with this fragment as its mic-level listener; its stopRecording
	 * result decides in ACTION_UP whether a clip is long enough to send.
	 */
	private AudioRecoredManager mRecoredManager;
	
	private ViewPager mPagerEmo;
			
	/**
	 * 回复消息内容编辑框
	 */
	private EmoticonsEditText mEditUserComment;
	/**
	 * mLayoutMore is toggled as the outer panel, shown together with either mLayoutAdd (picture,
	 * camera and location entries) or mLayoutEmo (emoji pager).
	 */
	private LinearLayout mLayoutAdd;
	private LinearLayout mLayoutMore;
	private LinearLayout mLayoutEmo;

	/**
	 * Created once and reused by showShortToast.
	 */
	private Toast mToast;
	
	
	private TextView mTvPicture;
	private TextView mTvCamera;
	private TextView mTvLocation;
		
	/**
	 * Set in selectImageFromCamera before the camera starts and read back in onActivityResult for
	 * request code 1, because the camera writes to this file and returns no path.
	 */
	private String mLocalCameraPath = "";
	
	/**
	 * Read from shared preferences in onCreateView. It is compared as a string with pushed message
	 * senders, and Integer.parseInt is applied to it when sending a reply or sorting history, so
	 * it must hold a numeric id by then.
	 */
	private String mUserID = "";
	
	
	/**
	 * Set true only in onServiceConnected; onDestroy stops the service only while it is true.
	 */
	private boolean mBound = false;
	
	private ChatBayeuxClient mBayeuxClientService;
	/**
	 * 1-based history page to request. onRefresh increments it before asking, and
	 * sendFailureMessage decrements it after a failed refresh, so page 2 that fails goes back to 1
	 * and the next pull asks for 2 again.
	 */
	private int mMessagePage = 1;
	
	/**
	 * Marks a pull-to-refresh request in flight, so sendFailureMessage knows whether to roll back
	 * the page and stop the refresh header.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * 公开密私回复
	 */
	private boolean isPrivate = false;
	/**
	 * 工单信息
	 */
	private Ticket mTicket;
	
	/**
	 * Set by listeningInputBox after a text reply is sent and read by the host through
	 * isNoticeRefresh().
	 */
	private boolean isNoticeRefresh = false;
		
	
	/**
	 * 聊天服务连接
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		
		// The cast to LocalBinder only works because the service runs in the same process; the
		// status handler is registered here so HANDSHAKE events reach connectionHandler.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			ChatBayeuxClient.LocalBinder binder = (ChatBayeuxClient.LocalBinder) service;
			mBayeuxClientService = binder.getService();
			mBayeuxClientService.setConnectionStatusHandler(connectionHandler);
			mBound = true;

		}
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			// Only clears the flag; mBayeuxClientService keeps its old reference.
			mBound = false;
		}
	};
	
	private Handler connectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 // Only ChatBayeuxClient.HANDSHAKE is handled; every other status code falls through
			 // to default and is ignored.
			 switch (msg.what) { 
			 case ChatBayeuxClient.HANDSHAKE:
					new CometdMessage<MessageData>(
							"Android", "join", new MessageData("online",
									mUserID),
							"/ticket/" + mTicket.getId());
				
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 工单咨询监听并接收消息处理
	 */
	private BroadcastReceiver chatActionReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			// The service puts the raw push JSON in the "message" extra.
			String cahtJson = intent.getStringExtra("message");
			// Both a missing extra and an empty string skip processing.
			if(Optional.fromNullable(cahtJson).isPresent() && !Strings.isNullOrEmpty(cahtJson)){
				intent.putExtra("message", "");
				intent.removeExtra("message");
				
				// Only the "data" field of the push is decoded into a ChatMessage.
				String messageJson = GJsonManagement.getJsonValue(cahtJson, "data");
				
				TypeToken<ChatMessage> typeToken = new TypeToken<ChatMessage>() {
				};
				ChatMessage message = GJsonManagement.getInstance().fromJson(messageJson, typeToken);
				
				// A ticket comment is fetched when the push carries no user id, or when it comes
				// from a user other than mUserID. The user's own replies are already in the list
				// from fillWorkOrderReplyContent, so with mUserID "12" a push from user 12 is
				// skipped and one from user 15 is fetched.
				if(!Optional.fromNullable(message.getUserId()).isPresent() && message.getType().equals("ticket_comment")){
					getTicketCommentData(message.getTicketCommentId());
				}else if(Optional.fromNullable(message.getUserId()).isPresent() && !message.getUserId().toString().equals(mUserID) && message.getType().equals("ticket_comment")){
					getTicketCommentData(message.getTicketCommentId());
				}
				
			}
		}
	};

	@Override
	protected int getLayoutById() {
		return R.layout.activity_ticket_consulting;
	}
	
	@Override
	protected void onCreateView(View view, Bundle savedInstanceState) {
		// The ticket and user id must be read first, because initTicketConsultingView calls
		// refreshInputBoxBottom, which reads mTicket's status.
		mTicket = (Ticket) mBaseActivity.getIntent().getSerializableExtra("ticket");
		mUserID = (String) SharedPreferencesUtils.getParam(mBaseActivity, "user_id", "");
		initTicketConsultingView(view);
		
		
		// Sets up the connection settings passed to the service: the public channel is the ticket
		// id, and the join message targets "/provider/{providerID}/ticket/{id}", for example
		// "/provider/3/ticket/42".
		ChatSharedPreference preference = new ChatSharedPreference(mBaseActivity, null);
		
		preference.getmConnectionHost().setPublicChannel(String.valueOf(mTicket.getId()));
		int providerID = (Integer)SharedPreferencesUtils.getParam(mBaseActivity, "provider_id", 0);
		CometdMessage<MessageData> message = new CometdMessage<MessageData>(
				"Android", "join", new MessageData("online",
						mUserID),
						"/provider/" + providerID + "/ticket/" + mTicket.getId());
		preference.getmConnectionHost().setJoinMessage(message);

		Intent intent = new Intent (mBaseActivity.getApplicationContext(), ChatBayeuxClient.class).putExtra("Host", preference.getmConnectionHost());

		
		// BIND_AUTO_CREATE starts the service if needed. Binding completes asynchronously, so
		// mBayeuxClientService stays null until onServiceConnected runs.
		mBaseActivity.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Paired with unregisterReceiver in onDestroy; the filter action must match the action the
		// service broadcasts with.
		mBaseActivity.registerReceiver(chatActionReceiver, new IntentFilter("com.ixrivia.cometd.chat.android.client.ChatBayeuxClient"));
		// Runs after the views exist so the adapter is ready when the page-1 response arrives.
		getTicketCommentWithLatestData();
	}
	
	


	public boolean isNoticeRefresh() {
		return isNoticeRefresh;
	}


	
	@Override
	protected void doWhileVisible() {
		// Re-reads the ticket from the activity intent each time the fragment becomes visible, so
		// input-bar visibility follows the latest status stored there.
		mTicket = (Ticket) mBaseActivity.getIntent().getSerializableExtra("ticket");
		refreshInputBoxBottom();
	}
	
	@Override
	protected void doWhileHide() {
	}
	

	
	/**
	 * 销毁该类时处理方法
	 */
	@Override
	public void onDestroy() {
		// Tears down the chat service only if it is connected; stopHttpClient is guarded
		// separately so a failure there still lets the Bayeux client and the service stop.
		if (mBound) {
			try {
				mBayeuxClientService.stopHttpClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBayeuxClientService.stopBayeuxClient();
			mBayeuxClientService.stopSelf();
			mBound = false;
		}
		// Unbinding and unregistering undo the bindService and registerReceiver calls made in
		// onCreateView.
		mBaseActivity.unbindService(mConnection);
		mBaseActivity.unregisterReceiver(chatActionReceiver);
		mAdapter = null;
		super.onDestroy();
	}
	
	
	/**
	 * 初始化工单咨询回复界面
	 * 
	 */
	private void initTicketConsultingView(View view) {
		
		// initVoiceView must run after initTicketConsultingBottomView, because it attaches its
		// touch listener to mBtnSpeak, which the bottom-view setup looks up.
		mListView = (EweiPullDownRefresh) view.findViewById(R.id.mListView);
		initTicketConsultingBottomView(view);
		initEweiListView();
		initVoiceView(view);
	}
	
	/**
	 * 初始化工单咨询回复列表
	 * 
	 */
	private void initEweiListView() {
		// Only pull-down is enabled; it loads the next history page through onRefresh.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEweiListViewListener(this);
		mListView.setDividerHeight(0);
		// Creates the adapter on the first call; the scroll to the last row then follows.
		initOrRefresh();
		mListView.setSelection(mAdapter.getCount() - 1);
		// Touching the list hides the keyboard, collapses the extra panels and restores the voice
		// button. It returns false so the list still scrolls normally.
		mListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mBaseActivity.hideSoftInputView();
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
	 * Creates the adapter once, with an empty list, the request helper, the image fetcher and the
	 * database helper. Later calls only notify it of changes.
	 */
	private void initOrRefresh() {
		
		if (mAdapter != null) {			
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new MessageChatAdapter(mBaseActivity,
					initChatMessageData(), mBaseActivity.mNetWorkRequest,
					mBaseActivity.getImageFetcher(), mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper());
			mListView.setAdapter(mAdapter);
		}

	}
	
	/**
	 * 初始化工单咨询信息填写界面
	 * 
	 */
	private void initTicketConsultingBottomView(View view) {

		mBottomInputLoyout = (LinearLayout) view
				.findViewById(R.id.mesage_bottom_input_loyout);

		// Needs mBottomInputLoyout from the line above and mTicket from onCreateView.
		refreshInputBoxBottom();

		mBtnChatAdd = (Button) view.findViewById(R.id.btn_chat_add);
		mBtnChatLock = (Button) view.findViewById(R.id.btn_chat_lock);
		mBtnChatAdd.setOnClickListener(this);
		mBtnChatLock.setOnClickListener(this);

		mBtnChatKeyboard = (Button) view.findViewById(R.id.btn_chat_keyboard);
		mBtnChatVoice = (Button) view.findViewById(R.id.btn_chat_voice);
		mBtnChatVoice.setOnClickListener(this);
		mBtnChatKeyboard.setOnClickListener(this);
		mBtnChatSend = (Button) view.findViewById(R.id.btn_chat_send);
		mBtnChatSend.setOnClickListener(this);

		mLayoutMore = (LinearLayout) view.findViewById(R.id.layout_more);
		mLayoutEmo = (LinearLayout) view.findViewById(R.id.layout_emo);
		mLayoutAdd = (LinearLayout) view.findViewById(R.id.layout_add);
		initAddView(view);
		initEmoView(view);

		mBtnSpeak = (Button) view.findViewById(R.id.btn_speak);

		mEditUserComment = (EmoticonsEditText) view.findViewById(R.id.edit_user_comment);
		mEditUserComment.setOnClickListener(this);
		
		
		
		// Any non-empty text shows only the send button. When the text is cleared, the voice
		// button is restored, unless it is already visible.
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

	private void initAddView(View view) {
		 
		mTvPicture = (TextView) view.findViewById(R.id.tv_picture);
		mTvCamera = (TextView) view.findViewById(R.id.tv_camera);
		mTvLocation = (TextView) view.findViewById(R.id.tv_location);
	 
		 mTvPicture.setOnClickListener(this);
		 mTvLocation.setOnClickListener(this);
		 mTvCamera.setOnClickListener(this);
	 }
	
	
	private void initEmoView(View view) {
		mPagerEmo = (ViewPager) view.findViewById(R.id.pager_emo);
		
		// The emoji list is split across two pages at index 21: page 0 gets items 0–20 and page 1
		// gets 21 to the end. The list therefore needs at least 21 entries for subList to succeed.
		mTextEmos = FaceTextUtils.faceTexts;
		
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < 2; i++) {
			views.add(getGridView(i));
		}

		mPagerEmo.setAdapter(new EmoViewPagerAdapter(views));
	}
	
	private View getGridView(int i) {
		View view = View.inflate(mBaseActivity, R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		if (i == 0) {
			list.addAll(mTextEmos.subList(0, 21));
		} else if (i == 1) {
			list.addAll(mTextEmos.subList(21, mTextEmos.size()));
		}
		final EmoteAdapter gridAdapter = new EmoteAdapter(mBaseActivity, list);
		gridview.setAdapter(gridAdapter);
		
		
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The emoji's text key is inserted at the cursor, and the cursor is moved past it.
				// With the cursor at 3 and a 4-character key, the cursor ends at 7.
				FaceText name = (FaceText) gridAdapter.getItem(position);
				String key = name.text.toString();

				try {

					if (mEditUserComment != null && !TextUtils.isEmpty(key)) {
						int start = mEditUserComment.getSelectionStart();
						CharSequence content = mEditUserComment.getText().insert(start, key);
						mEditUserComment.setText(content);
						// 定位光标位置
						CharSequence info = mEditUserComment.getText();
						if (info instanceof Spannable) {
							Spannable spanText = (Spannable) info;
							Selection.setSelection(spanText, start + key.length());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			}
		});
		return view;
	}
	
	private void initVoiceView(View view) {
		mLayoutRecord = (RelativeLayout) view.findViewById(R.id.layout_record);
		mTvVoiceTips = (TextView) view.findViewById(R.id.tv_voice_tips);
		mIvRecord = (ImageView) view.findViewById(R.id.iv_record);
		
		
		mBtnSpeak.setOnTouchListener(new VoiceTouchListen());
		mRecoredManager = new AudioRecoredManager(mBaseActivity,this);
	}
	
	
	/**
	 * Reuses one Toast but inflates a fresh "too short" view and centres it on every call.
	 */
	private Toast showShortToast() {
		if (mToast == null) {
			mToast = new Toast(mBaseActivity);
		}
		
		View view = LayoutInflater.from(mBaseActivity).inflate(
				R.layout.include_chat_voice_short, null);
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(50);
		return mToast;
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_picture:	// 相册上传
			selectImageFromLocal();
			break;
		case R.id.tv_camera:	// 拍照上传
			selectImageFromCamera();
			break;
		case R.id.tv_location:	// 定位上传
			selectLocationFromMap();
			break;
		case R.id.btn_chat_add:
			// The add button cycles through three states: closed panel opens on the attachment
			// view; an open emoji view switches to attachments; an open attachment view closes the
			// panel.
			if (mLayoutMore.getVisibility() == View.GONE) {
				mLayoutMore.setVisibility(View.VISIBLE);
				mLayoutAdd.setVisibility(View.VISIBLE);
				mLayoutEmo.setVisibility(View.GONE);

				mBaseActivity.hideSoftInputView();
			} else {
				if (mLayoutEmo.getVisibility() == View.VISIBLE) {
					mLayoutEmo.setVisibility(View.GONE);
					mLayoutAdd.setVisibility(View.VISIBLE);
				} else {
					mLayoutMore.setVisibility(View.GONE);
				}

			}
			break;
		// Toggles between private and public replies; fillWorkOrderReplyContent stores the flag as
		// comment.setOpen(!isPrivate).
		case R.id.btn_chat_lock:
			if (!isPrivate) {
				mBtnChatLock
						.setBackgroundResource(R.drawable.btn_chat_lock_selector);
				mBaseActivity.showCroutonMessage("切换到私密回复", Style.INFO, Configuration.DEFAULT);
				isPrivate = true;
			} else {
				mBtnChatLock
						.setBackgroundResource(R.drawable.btn_chat_unlock_selector);
				mBaseActivity.showCroutonMessage("切换到公开回复", Style.INFO, Configuration.DEFAULT);
				isPrivate = false;
			}
			break;
		case R.id.edit_user_comment:
			// Tapping the text box scrolls to the newest message and closes any open panel, so the
			// keyboard has room.
			mListView.setSelection(mListView.getCount() - 1);
			if (mLayoutMore.getVisibility() == View.VISIBLE) {
				mLayoutAdd.setVisibility(View.GONE);
				mLayoutEmo.setVisibility(View.GONE);
				mLayoutMore.setVisibility(View.GONE);
			}
			break;
		// Voice mode swaps the text box for the hold-to-talk button and hides the keyboard.
		case R.id.btn_chat_voice:
			mEditUserComment.setVisibility(View.GONE);
			mLayoutMore.setVisibility(View.GONE);
			mBtnChatVoice.setVisibility(View.GONE);
			mBtnChatKeyboard.setVisibility(View.VISIBLE);
			mBtnSpeak.setVisibility(View.VISIBLE);
			mBaseActivity.hideSoftInputView();
			break;
		case R.id.btn_chat_keyboard:
			showEditState(false);
			break;
		case R.id.btn_chat_send:
			// Empty text only shows a toast. Without a network the method returns before the reply
			// is built, so the typed text is kept.
			if (mEditUserComment.getText().toString().equals("")) {
				mBaseActivity.ShowToast("请输入发送消息!");
				break;
			}
			
			
			boolean isNetConnected = CommonUtils.isNetworkAvailable(mBaseActivity);
			if(!isNetConnected){
				mBaseActivity.ShowToast(R.string.network_tips);
				return;
			}
			
			// Type 1 marks a text reply; 2 is used below for images and 4 for voice.
			fillWorkOrderReplyContent(mEditUserComment.getText().toString(), 1);
			mEditUserComment.setText("");
			
			listeningInputBox();
			break;
		default:
			break;
		}

	}
	/**
	 * 切换键盘图标
	 * 
	 * @param isEmo
	 */
	private void showEditState(boolean isEmo) {
		// With isEmo true the emoji panel opens and the keyboard hides; with false the panel
		// closes and the keyboard is requested for the focused text box.
		mEditUserComment.setVisibility(View.VISIBLE);
		mBtnChatKeyboard.setVisibility(View.GONE);
		mBtnChatVoice.setVisibility(View.VISIBLE);
		mBtnSpeak.setVisibility(View.GONE);
		mEditUserComment.requestFocus();
		if (isEmo) {
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutMore.setVisibility(View.VISIBLE);
			mLayoutEmo.setVisibility(View.VISIBLE);
			mLayoutAdd.setVisibility(View.GONE);
			mBaseActivity.hideSoftInputView();
		} else {
			mLayoutMore.setVisibility(View.GONE);
			showSoftInputView();
		}
	}
	
	/**
	 * 弹出系统软键盘
	 * 
	 */
	public void showSoftInputView() {
		// The keyboard is requested only when the window's soft input state is
		// SOFT_INPUT_STATE_HIDDEN and some view holds focus.
		if ((mBaseActivity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (mBaseActivity.getCurrentFocus() != null)
				((InputMethodManager) mBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.showSoftInput(mEditUserComment, 0);
		}
	}
	/**
	 * 拍照选择工单咨询回复图片
	 * 
	 */
	public void selectImageFromCamera() {
		// The photo file is named after the current time in milliseconds ("<millis>.jpg") in the
		// picture directory, which is created if absent. Its path is kept in mLocalCameraPath for
		// request code 1.
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File dir = new File(EweiHelpConstants.EWEI_PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, String.valueOf(System.currentTimeMillis())
				+ ".jpg");
		mLocalCameraPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);

		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

		startActivityForResult(openCameraIntent, 1);
	}
	/**
	 * 选择本地拍照图片
	 * 
	 */
	public void selectImageFromLocal() {
		Intent intent;
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		} else {
			intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}
	
	/**
	 * 选择地图定位信息
	 */
	private void selectLocationFromMap() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only successful results are handled: code 1 is the camera photo and code 2 a gallery
		// pick.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					fillWorkOrderReplyContent(mLocalCameraPath, 2);
					break;
				case 2:
					if (data != null) {
						Uri selectedImage = data.getData();
						if (selectedImage != null) {
							// The picked Uri is resolved to a file path through its "_data"
							// column. The cursor is closed in finally, and a missing or literal
							// "null" path ends with a toast instead of a reply.
							Cursor cursor = mBaseActivity.getContentResolver().query(
									selectedImage, null, null, null, null);
							String localSelectPath = null;
							try {
								if (cursor.moveToFirst()) {
									int columnIndex = cursor.getColumnIndex("_data");
									if (columnIndex >= 0) {
										localSelectPath = cursor.getString(columnIndex);
									}
								}
							} finally {
								cursor.close();
							}
							if (localSelectPath == null|| localSelectPath.equals("null")) {
								mBaseActivity.ShowToast("找不到您想要的图片");
								return;
							}
							fillWorkOrderReplyContent(localSelectPath, 2);
						}
					}
					break;
				case 3:
					data.getDoubleExtra("x", 0);
					data.getDoubleExtra("y", 0);
					String address = data.getStringExtra("address");
					 
					if (address == null
							|| address.equals("")) {
						mBaseActivity.ShowToast("无法获取到您的位置信息!");
						return;
					}
					 
					break;
				default:
					break;
			}
		}
	}
	/**
	 * 初始化工单回复消息数据
	 * 
	 * @return
	 */
	private List<EweiChatMssage> initChatMessageData() {

		// Starts the adapter empty; history is filled in from the network response.
		return new ArrayList<EweiChatMssage>();
	}
	
	/**
	 * 封装消息实体并显示
	 * 
	 * @param content
	 * @param messageType
	 */
	private void fillWorkOrderReplyContent(String content, int messageType) {
		
		// Builds the reply locally. Only the ticket's id and status are copied; the sender is
		// loaded from the local database by the numeric mUserID. Belong id "0" and status 0
		// distinguish it from server-fetched comments, which use "1" and 1 or "0" and 1.
		TicketComment comment = new TicketComment();
		
		Ticket ticket = new Ticket();
		ticket.setId(mTicket.getId());
		ticket.setStatus(mTicket.getStatus());

		
		comment.setTicket(ticket);
		comment.setOpen(!isPrivate);
		comment.setCreatedAt(DateUtils.getNow());
		comment.setUser(mBaseActivity.getUserInfoWithOrm(Integer.parseInt(mUserID)));
		comment.setContent(content);
		comment.setType(messageType);
		fillInterfaceDisplayContent(comment, messageType, "0", 0, getContentUrl(comment));
		
	}
	/**
	 * 填充界面显示信息
	 * @param comment
	 * @param messageType
	 * @param belongId
	 * @param status
	 * @param belongAvatar
	 */
	private void fillInterfaceDisplayContent(TicketComment comment,
			int messageType, String belongId, int status, String belongAvatar) {
		// createdAt is parsed with the pattern "yyyy-MM-dd HH:mm", so the comment's timestamp must
		// use that format. The single message is passed to the adapter at once.
		EweiChatMssage message = new EweiChatMssage();
		message.setMsgType(messageType);
		message.setBelongId(belongId);
		message.setContent(comment);
		message.setMsgTime(TimeUtil.stringToDate(comment.getCreatedAt(),
				"yyyy-MM-dd HH:mm"));
		message.setStatus(status);
		message.setBelongAvatar(belongAvatar);
		message.setTicketID(mTicket.getId());
		
		mAdapter.setMessageChatAdapter(message);
	}
	
	/**
	 * Same construction as fillInterfaceDisplayContent, but returns the message so a whole history
	 * page can be added in one batch.
	 */
	private EweiChatMssage fillInterfaceDisplayContentData(TicketComment comment,
			int messageType, String belongId, int status, String belongAvatar) {
		EweiChatMssage message = new EweiChatMssage();
		message.setMsgType(messageType);
		message.setBelongId(belongId);
		message.setContent(comment);
		message.setMsgTime(TimeUtil.stringToDate(comment.getCreatedAt(),
				"yyyy-MM-dd HH:mm"));
		message.setStatus(status);
		message.setBelongAvatar(belongAvatar);
		message.setTicketID(mTicket.getId());
		return message;
	}

	/**
	 * Returns the server host plus "/api/attachment/{contentUrl}" when the comment has a user with
	 * a photo, otherwise "". A photo contentUrl of "abc" gives host + "/api/attachment/abc".
	 */
	private String getContentUrl(TicketComment ticketComment)
	{
		String contentUrl = "";
		if(Optional.fromNullable(ticketComment.getUser()).isPresent() && Optional.fromNullable(ticketComment.getUser().getPhoto()).isPresent()){
			Map<String, Object> tokens = ImmutableMap.<String, Object> of(
					"contentUrl",ticketComment.getUser().getPhoto().getContentUrl());
			contentUrl = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost()+ ValidateUtility.replaceUrlExpression(
					tokens, "/api/attachment/{contentUrl}");
		}
		return contentUrl;
	}
	
	/**
	 * 获取历史工单回复消息（最新消息）
	 */
	private void getTicketCommentWithLatestData() {
		// Requests 10 comments for page mMessagePage, with the sort parameter passed as shown.
		NetWorkRequestParams params = new NetWorkRequestParams("_page",
				mMessagePage, "_count", "10", "_sort", "createdAt:1");
		
		// sendSuccessMessage rebuilds this exact path to recognise the history response, so both
		// must change together.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("id", mTicket.getId());
		mBaseActivity.mNetWorkRequest.get(ValidateUtility
						.replaceUrlExpression(tokens, "/api/ticket/{id}/comment.json"), params, this);
	}

	
	/**
	 * 接收通知信息，异步获取工单回复堵消息
	 * @param ticketCommentID
	 */
	private void getTicketCommentData(Object ticketCommentID){
		// Any response whose URL does not match the history path, including this single-comment
		// path, goes to processingIndividualTicketReply.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("id", ticketCommentID);
		mBaseActivity.mNetWorkRequest.get(ValidateUtility
						.replaceUrlExpression(tokens, "/api/ticket/comment/{id}.json"), this);
	}
	
	@Override
	public void onRefresh() {
		// Increments the page before the request; sendFailureMessage undoes it if the request
		// fails.
		isRefreshing = true;
		mMessagePage++;
		getTicketCommentWithLatestData();
	}
	
	@Override
	public void onLoadMore() {
	
	}

	
	
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity,url);
	}

	
	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters parameters, Header[] headers,Object response) {

		// A null response is ignored. Otherwise the request URL decides between the history
		// handler and the single-comment handler.
		if(Optional.fromNullable(response).isPresent()){
			if(ValidateUtility.replaceUrlExpression(ImmutableMap.<String, Object> of("id", mTicket.getId()), "/api/ticket/{id}/comment.json").equals(parameters.getUrl())){
				isRefreshing = false;
				processingIndividualTicketReplyLatestData(response);
			}else{
				processingIndividualTicketReply(response);
			}
		}
	}
	
	private void processingIndividualTicketReply(Object response)
	{
		// Status "0" means success. Pushed comments are shown as the other party's (belong id "1",
		// status 1), with the sender's avatar URL when a photo exists.
		TypeToken<ResultCodeObject<TicketComment>> typeToken = new TypeToken<ResultCodeObject<TicketComment>>() {};
		ResultCodeObject<TicketComment> comment = GJsonManagement.getInstance().fromJson(response.toString(), typeToken);
		
		boolean resultPresent = Optional.fromNullable(comment).isPresent();
	
		if (resultPresent && comment.getStatus().equals("0")) {
			String userContentUrl = "";
			if(Optional.fromNullable(comment.getResult().getUser()).isPresent() && Optional.fromNullable(comment.getResult().getUser().getPhoto()).isPresent()){
				Map<String, Object> tokens = ImmutableMap.<String, Object> of("contentUrl",comment.getResult().getUser().getPhoto().getContentUrl());
				userContentUrl = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost() + ValidateUtility.replaceUrlExpression(
								tokens, "/api/attachment/{contentUrl}");
			}
			fillInterfaceDisplayContent(comment.getResult(), comment.getResult().getType(), "1", 1, userContentUrl);
		}
	}
	
	/**
	 * 获取工单回复信息
	 * @param data
	 */
	private void processingIndividualTicketReplyLatestData(Object data) {
		
		// The "ticketComments" entry of the result map is re-serialised to JSON and parsed again
		// as a typed list of TicketComment.
		ResultCodeObject<Map<String, Object>> result = mBaseActivity.parsingMapObjectjson(data.toString());
		String ticketComments = GJsonManagement.getInstance().toJson(result.getResult().get("ticketComments"));
		TypeToken<List<TicketComment>> typeToken = new TypeToken<List<TicketComment>>() {};
		List<TicketComment> ticket = GJsonManagement.getInstance().fromJson(ticketComments,typeToken);
		
		boolean resultPresent = Optional.fromNullable(ticket).isPresent();
		
		if (resultPresent && result.getStatus().equals("0")) {
					
			
			List<EweiChatMssage> messages = new ArrayList<EweiChatMssage>();
			for(TicketComment ticketComment : ticket){
				// A comment is marked "0" only when its user id equals mUserID; all others,
				// including comments without a user, stay "1".
				String messageBelongId = "1";

				if (Optional.fromNullable(ticketComment.getUser()).isPresent()
						&& ticketComment.getUser().getId().intValue() == Integer
								.parseInt(mUserID)) {
					messageBelongId = "0";
				}
				EweiChatMssage message = fillInterfaceDisplayContentData(ticketComment, ticketComment.getType(), messageBelongId, 1, getContentUrl(ticketComment));
				messages.add(message);
			}
			
			// tempCount is the row count before the page is added, minus one. With 10 rows before
			// and 10 added, the selection becomes 20 - 9 - 2 = 9. Page 1 skips this step, as no
			// refresh header is showing.
			int tempCount = mAdapter.getCount() - 1;
			mAdapter.setListMessageChatAdapter(messages);
			if(mMessagePage != 1){
				mListView.stopRefresh();
				mListView.setSelection(mAdapter.getCount()- tempCount - 2);
			}
		}
		
	}
	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// Every failed request shows an alert. Only a failed pull-to-refresh also restores the
		// previous page number and closes the refresh header.
		mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		if (isRefreshing) {
			isRefreshing = false;
			mMessagePage--;
			mListView.stopRefresh();
		}
	}
	
	
	
	private List<EweiChatMssage> getchatMessageFormDB(int page) {

		List<EweiChatMssage> chatMessages = new ArrayList<EweiChatMssage>();

		try {
			Dao<EweiChatMssage, Integer> chatMssageDao = mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper().getEweiChatMssageDao();
			long limit = 10;
			long numRows = chatMssageDao.queryBuilder().where()
					.eq("ticket_id", mTicket.getId()).countOf();
			long sum = 0;
			if (numRows % limit == 0) {
				sum = numRows / limit;
			} else {
				sum = numRows / limit + 1;
			}

			if (page > sum) {
				return chatMessages;
			}

			QueryBuilder<EweiChatMssage, Integer> queryBuilder = chatMssageDao.queryBuilder();
			queryBuilder.where().eq("ticket_id", mTicket.getId());
			queryBuilder.offset(numRows - page * limit).limit(limit);

			queryBuilder.orderBy("msgTime", true);
			queryBuilder.prepare();

			chatMessages = chatMssageDao.query(queryBuilder.prepare());

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return chatMessages;
	}

	@Override
	public void updateMicStatus(int level) {
		// Mic levels 0–4 select the first five icons, and 5–10 the sixth. Any other value falls
		// back to the first icon.
		switch (level) {
		case 0:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice1);
			break;
		case 1:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice2);
			break;
		case 2:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice3);
			break;
		case 3:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice4);
			break;
		case 4:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice5);
			break;
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice6);
			break;
		default:
			mIvRecord.setImageResource(R.drawable.chat_icon_voice1);
			break;
		}

	}

	/**
	 * Hold-to-talk handling: pressing starts recording, sliding above the button shows the cancel
	 * tip, and lifting either sends or discards the clip.
	 */
	class VoiceTouchListen implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = false;
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Without an SD card the touch returns false, so no further events of this gesture
				// arrive and recording never starts.
				boolean checkSdCard = CommonUtils.checkSdCard();
				if(!checkSdCard) {
					mBaseActivity.ShowToast("发送语音需要sdcard支持！");
					return false;
				}
				try {
					v.setPressed(true);
					mLayoutRecord.setVisibility(View.VISIBLE);
					mTvVoiceTips.setText(getString(R.string.voice_cancel_tips));
					// If recording cannot start, the overlay is hidden and false is returned,
					// ending the gesture.
					mRecoredManager.startRecording();
				} catch (Exception e) {
					v.setPressed(false);
					mLayoutRecord.setVisibility(View.INVISIBLE);
					mBaseActivity.ShowToast("录音失败，请检查麦克风！");
					return false;
				}
				ret = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// A negative y means the finger is above the button's top edge, which is the
				// cancel zone; the tip turns red there.
				if (event.getY() < 0) {
					mTvVoiceTips.setText(getString(R.string.voice_cancel_tips));
					mTvVoiceTips.setTextColor(Color.RED);
				} else {
					mTvVoiceTips.setText(getString(R.string.voice_up_tips));
					mTvVoiceTips.setTextColor(Color.WHITE);
				}
				
				ret =  true;
				break;
			// A cancelled gesture stops recording and sends nothing.
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				mLayoutRecord.setVisibility(View.INVISIBLE);
				try {
					mRecoredManager.stopRecording();
				} catch (Exception e) {
				}
				ret = true;
				break;
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				mLayoutRecord.setVisibility(View.INVISIBLE);
				try {
					// Releasing above the button discards the recording. Releasing on it sends the
					// file as a type 4 reply only when stopRecording reports an interval above 1;
					// otherwise the too-short toast is shown. Exceptions are swallowed, so the
					// event is still consumed.
					if (event.getY() < 0) {
						mRecoredManager.stopRecording();
					} else {
						long intervalTime = mRecoredManager.stopRecording();
						if (intervalTime > 1) {
							fillWorkOrderReplyContent(mRecoredManager.getmRecAudioFile()
									.toString(), 4);
						} else {
								mLayoutRecord.setVisibility(View.GONE);
								showShortToast().show();
						}
					}
				} catch (Exception e) {
				}
				
				ret = true;
				break;
			}
			return ret;
		}
	}
	
	
	/**
	 * 刷新底部输入框
	 * 
	 */
	public void refreshInputBoxBottom() {
		// Replies are hidden for deleted or closed tickets; every other status shows the input
		// bar.
		if (mTicket.getStatus().equals("deleted") || mTicket.getStatus().equals("closed")) {
			mBottomInputLoyout.setVisibility(View.GONE);
		} else {
			mBottomInputLoyout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 判断工单回复信息
	 */
	private void listeningInputBox() {
		// True only while the ticket status is "new" at the time a text reply is sent.
		isNoticeRefresh = mTicket.getStatus().equals("new") ? true :false;
	}
}
