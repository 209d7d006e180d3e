/*
 * Shows one ticket's reply history for an engineer and lets them add text, image and voice
 * replies. onCreateView reads the ticket from the host activity's intent and registers a broadcast
 * receiver. It then binds a chat service told to join the ticket's channel, and requests the first
 * page of the ticket log. Log pages and single comments come back through sendSuccessMessage,
 * which routes by URL to the list or single-comment handler; both then fetch question details into
 * the adapter's static mapDetail cache. Outgoing replies are appended locally through
 * fillWorkOrderReplyContent. mMessagePage and isRefreshing tie pull-to-refresh to failure
 * rollback, and mBound tracks the binding that restartChatService and onDestroy tear down.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.annotation.TargetApi;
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
import com.valnerio.helpdesk.mobile.adapter.EngineersMessageChatAdapter;
import com.valnerio.helpdesk.mobile.adapter.base.BaseListAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpConstants;
import com.valnerio.helpdesk.mobile.application.EweiHelpHttpAddress;
import com.valnerio.helpdesk.mobile.application.EweiHelpPermissions;
import com.valnerio.helpdesk.mobile.audio.AudioRecoredManager;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.mobile.entity.ChatMessage;
import com.valnerio.helpdesk.mobile.entity.FaceText;
import com.valnerio.helpdesk.mobile.entity.QuestionDetail;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.mobile.entity.TicketLog;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.workorder.service.BrowseUserInformationActivity;
import com.valnerio.helpdesk.mobile.utils.CommonUtils;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.FaceTextUtils;
import com.valnerio.helpdesk.mobile.utils.FileURlUtil;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.URLUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.valnerio.helpdesk.mobile.weight.CustomViewCrouton;
import com.valnerio.helpdesk.mobile.weight.EmoticonsEditText;
import com.valnerio.helpdesk.mobile.weight.EweiPullDownRefresh;
import com.github.mikephil.charting.utils.Utils;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

/**
 * The fragment is its own click listener, pull-refresh listener, HTTP callback and
 * microphone-level listener, so all of those events arrive at methods of this one object.
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class EngineersConsultingFragment extends CustomFragment implements View.OnClickListener,EweiPullDownRefresh.IEweiListViewListener, NetAsynHttpRequestCallBack, AudioRecoredManager.UpdateMicStatusListener {

	/**
	 * mBottomInputLoyout is the whole reply bar; refreshInputBoxBottom shows or hides it by ticket
	 * status, and replyTypeConversion hides it when the user has neither reply permission.
	 */
	private LinearLayout mBottomInputLoyout,mBottomInputInclude;//悬浮框
	/**
	 * Holds both the emoticon panel and the add panel; the add button and showEditState decide
	 * which child is visible, and hiding this container hides both at once.
	 */
	private LinearLayout mLayoutMore;// 编辑框下面的布局
	private LinearLayout mLayoutEmo, mLayoutAdd; // 表情和加号布局

	/**
	 * Pull-down on this list loads another page of the log through onRefresh.
	 */
	private EweiPullDownRefresh mListView;
	private TextView mTvVoiceTips, mTvPicture, mTvCamera,mTvLocation;
	
	/**
	 * Keyboard, voice and send share the input row; the text watcher, the list touch listener,
	 * onClick and showEditState switch their visibility together.
	 */
	private Button mBtnChatAdd, mBtnChatLock, mBtnSpeak,
					mBtnChatKeyboard, mBtnChatVoice,mBtnChatSend;
	
	private ImageView mIvRecord;
	/**
	 * Two pages of emoticon grids built by initEmoView.
	 */
	private ViewPager mPagerEmo;// 表情viewpager
	private RelativeLayout mLayoutRecord;
	/**
	 * Receives emoticon keys at the cursor from the grid click handler; its text drives the send
	 * button through the text watcher.
	 */
	private EmoticonsEditText mEditUserComment;// 评论输入框
	/**
	 * Reused by showShortToast for the "recording too short" message.
	 */
	private Toast mToast;
	/**
	 * Taken from FaceTextUtils.faceTexts; the first 21 entries fill page one and the rest fill
	 * page two.
	 */
	private List<FaceText> mTextEmos;

	/**
	 * mLocalCameraPath is set just before the camera is launched and read back in onActivityResult
	 * for request code 1; mUserID comes from the "user_id" preference and is parsed as an int when
	 * a reply is built.
	 */
	private String mLocalCameraPath = "",mUserID = "";
	private Ticket mTicket = null;
	private EngineersMessageChatAdapter mAdapter;
	/**
	 * Computed once in onCreateView from the application's permission list; together they choose
	 * the reply mode in replyTypeConversion and gate refreshInputBoxBottom.
	 */
	private boolean mTicketPublicReply,mTicketPrivateReply;
	
	/**
	 * Set only by mConnection's callbacks, so it stays false until binding completes
	 * asynchronously.
	 */
	private boolean mBound = false;// 是否已绑定ChatService
	/**
	 * 1-based page number sent as "_page"; onRefresh raises it and sendFailureMessage lowers it
	 * again when a refresh fails.
	 */
	private int mMessagePage = 1;
	/**
	 * True from onRefresh until the log response or a failure, so sendFailureMessage knows whether
	 * to roll back the page number.
	 */
	private boolean isRefreshing = false;
	/**
	 * Holds the mode after conversionMode runs: true means the next reply is private, and
	 * fillWorkOrderReplyContent sends open = !isPrivate.
	 */
	private boolean isPrivate = true;
	/**
	 * Set by listeningInputBox on every send, true when the ticket was still "new", and read by
	 * callers through isNoticeRefresh.
	 */
	private boolean isNoticeRefresh = false;
	/**
	 * Makes the dispatch notice in listeningInputBox appear at most once per fragment instance.
	 */
	private boolean isShowInfo = false;
	/**
	 * Created in initVoiceView with this fragment as its mic-level listener.
	 */
	private AudioRecoredManager mRecoredManager;

	// 绑定的ChatService实例
	private ChatBayeuxClient mBayeuxClientService;

	@Override
	protected int getLayoutById() {
		return R.layout.activity_ticket_consulting;
	}

	@Override
	protected void onCreateView(View view, Bundle savedInstanceState) {
		// The channel name, join message, log URL and reply payloads below are all built from this
		// ticket's id.
		mTicket = (Ticket) mBaseActivity.getIntent().getSerializableExtra("ticket");
		// Falls back to an empty string when the preference is absent.
		mUserID = (String) SharedPreferencesUtils.getParam(mBaseActivity, "user_id", "");
		// Both flags must be set before initTicketConsultingView, whose bottom bar setup calls
		// refreshInputBoxBottom and replyTypeConversion with them.
		mTicketPublicReply = EweiHelpPermissions.checkUserPermissons(mBaseActivity.getEweiHelpApplication().getUserPermissions(), "ticket_public_reply");
		mTicketPrivateReply = EweiHelpPermissions.checkUserPermissons(mBaseActivity.getEweiHelpApplication().getUserPermissions(), "ticket_private_reply");

		// 初始化view
		initTicketConsultingView(view);

		// 注册广播接收器
		mBaseActivity.registerReceiver(chatActionReceiver, new IntentFilter("com.ixrivia.cometd.chat.android.client.ChatBayeuxClient"));

		// 配置cometD连接参数
		ChatSharedPreference sharedPreference = new ChatSharedPreference(mBaseActivity, null);

		// 从Application里面取出全局设置的host
		String host = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost();
		// Picks the production or test chat host by a global flag; the top-level part of the HTTP
		// host is appended to it to form the chat connection host.
		String chatHost = EweiHelpHttpAddress.EWEI_HELP_CHAT_HOST;
		if (EweiHelpHttpAddress.isTestHost) {
			chatHost = EweiHelpHttpAddress.EWEI_HELP_CHAT_HOST_TEST;
		}
		// The connection host object filled here is passed to the service as the "Host" extra, so
		// every setter must run before the intent is built.
		sharedPreference.getmConnectionHost().setHost(chatHost + URLUtil.getInstance().getTopUrl(host));

		// 将接收工单回复信息频道的ID赋值给cometD
		sharedPreference.getmConnectionHost().setPublicChannel(String.valueOf(mTicket.getId()));

		// 加入到工单
		int providerID = (Integer) SharedPreferencesUtils.getParam(mBaseActivity, "provider_id", 0);
		// Joins as "online" with the current user's id on channel
		// "/provider/<providerID>/ticket/<ticketId>"; for example provider 7 and ticket 42 give
		// "/provider/7/ticket/42", and a missing provider preference gives
		// "/provider/0/ticket/42".
		CometdMessage<MessageData> join = new CometdMessage<MessageData>("Android", "join", new MessageData("online", mUserID), 
										"/provider/" + providerID + "/ticket/" + mTicket.getId());
		sharedPreference.getmConnectionHost().setJoinMessage(join);

		// 启动ChatService
		Intent serviceIntent = new Intent(mBaseActivity.getApplicationContext(), ChatBayeuxClient.class).putExtra("Host", sharedPreference.getmConnectionHost());
		serviceIntent.putExtra("providerHost", host);
		// BIND_AUTO_CREATE starts the service if needed; mBayeuxClientService stays unset until
		// mConnection.onServiceConnected runs later on the main thread.
		mBaseActivity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);

		// 初始化消息加载
		getTicketCommentWithLatestData();
	}
	
	/**
	 * Repeats the connection setup from onCreateView, but takes the channel id and the joining
	 * member id from the caller instead of mTicket and mUserID. It neither clears the adapter nor
	 * requests the log, and it does not unbind an earlier connection first.
	 */
	public void initCometD(String idCode, String ownerId) {
		
		// 注册广播接收器
		mBaseActivity.registerReceiver(chatActionReceiver, new IntentFilter("com.ixrivia.cometd.chat.android.client.ChatBayeuxClient"));

		// 配置cometD连接参数
		ChatSharedPreference sharedPreference = new ChatSharedPreference(mBaseActivity, null);

		// 从Application里面取出全局设置的host
		String host = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost();
		String chatHost = EweiHelpHttpAddress.EWEI_HELP_CHAT_HOST;
		if (EweiHelpHttpAddress.isTestHost) {
			chatHost = EweiHelpHttpAddress.EWEI_HELP_CHAT_HOST_TEST;
		}
		sharedPreference.getmConnectionHost().setHost(chatHost + URLUtil.getInstance().getTopUrl(host));

		// 将接收工单回复信息频道的ID赋值给cometD
		sharedPreference.getmConnectionHost().setPublicChannel(String.valueOf(idCode));

		// 加入到工单
		int providerID = (Integer) SharedPreferencesUtils.getParam(mBaseActivity, "provider_id", 0);
		// Here the channel is "/provider/<providerID>/ticket/<idCode>", with idCode used exactly
		// as passed.
		CometdMessage<MessageData> join = new CometdMessage<MessageData>("Android", "join", new MessageData("online", ownerId), 
										"/provider/" + providerID + "/ticket/" + idCode);
		sharedPreference.getmConnectionHost().setJoinMessage(join);

		// 启动ChatService
		Intent serviceIntent = new Intent(mBaseActivity.getApplicationContext(), ChatBayeuxClient.class).putExtra("Host",
				sharedPreference.getmConnectionHost());
		serviceIntent.putExtra("providerHost", host);
		mBaseActivity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Reflects the in-memory ticket, whose status fillWorkOrderReplyContent moves from "new" to
	 * "open" on the first reply.
	 */
	public String getTicketStatus() {
		return mTicket.getStatus();
	}

	/**
	 * Tears down the current receiver and service binding, clears the displayed logs, then
	 * rebuilds the same connection as onCreateView and requests the log again.
	 */
	public void restartChatService() {
		
		// Unregistering first keeps broadcasts from the old connection from reaching the adapter
		// while it is being cleared.
		mBaseActivity.unregisterReceiver(chatActionReceiver);
		// 停止ChatService
		if (mBound) {
			// A failure in stopHttpClient is only printed, so stopping the Bayeux client and
			// unbinding still happen.
			try {
				mBayeuxClientService.stopHttpClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBayeuxClientService.stopBayeuxClient();
			mBayeuxClientService.stopSelf();
			mBaseActivity.unbindService(mConnection);
			// Cleared here so that the new binding's onServiceConnected is what marks the service
			// as bound again.
			mBound = false;
		}
		
		// Clears the list before the reload so the refetched logs are not shown twice.
		mAdapter.removeAll();
		
		// 注册广播接收器
		mBaseActivity.registerReceiver(chatActionReceiver, new IntentFilter("com.ixrivia.cometd.chat.android.client.ChatBayeuxClient"));

		// 配置cometD连接参数
		ChatSharedPreference sharedPreference = new ChatSharedPreference(mBaseActivity, null);

		// 从Application里面取出全局设置的host
		String host = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient().getmNetWorkHttpClientHost();
		String chatHost = EweiHelpHttpAddress.EWEI_HELP_CHAT_HOST;
		if (EweiHelpHttpAddress.isTestHost) {
			chatHost = EweiHelpHttpAddress.EWEI_HELP_CHAT_HOST_TEST;
		}
		sharedPreference.getmConnectionHost().setHost(chatHost + URLUtil.getInstance().getTopUrl(host));

		// 将接收工单回复信息频道的ID赋值给cometD
		sharedPreference.getmConnectionHost().setPublicChannel(String.valueOf(mTicket.getId()));

		// 加入到工单
		int providerID = (Integer) SharedPreferencesUtils.getParam(mBaseActivity, "provider_id", 0);
		CometdMessage<MessageData> join = new CometdMessage<MessageData>("Android", "join", new MessageData("online", mUserID), 
										"/provider/" + providerID + "/ticket/" + mTicket.getId());
		sharedPreference.getmConnectionHost().setJoinMessage(join);

		// 启动ChatService
		Intent serviceIntent = new Intent(mBaseActivity.getApplicationContext(), ChatBayeuxClient.class).putExtra("Host", sharedPreference.getmConnectionHost());
		serviceIntent.putExtra("providerHost", host);
		mBaseActivity.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
		getTicketCommentWithLatestData();// 初始化消息加载
	}

	/**
	 * Reports whether the ticket was "new" when the last reply was sent.
	 */
	public boolean isNoticeRefresh() {
		return isNoticeRefresh;
	}

	@Override
	protected void doWhileVisible() {
		// Reloads the ticket from the intent each time the fragment becomes visible, so the reply
		// bar below follows its current status.
		mTicket = (Ticket) mBaseActivity.getIntent().getSerializableExtra("ticket");
		refreshInputBoxBottom();// 判断工单是否有权限回复界面是否展示
	}

	@Override
	protected void doWhileHide() {

	}

	@Override
	public void onDestroy() {

		// Teardown runs in this order: receiver, service, binding, list contents, delayed
		// refetches, then the base class.
		mBaseActivity.unregisterReceiver(chatActionReceiver);
		if (mBound) {
			try {
				// Exceptions from stopHttpClient are printed and swallowed so that stopSelf still
				// runs.
				mBayeuxClientService.stopHttpClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mBayeuxClientService.stopSelf();
			mBound = false;
		}
		mBaseActivity.unbindService(mConnection);
		mAdapter.removeAll();
		// Drops any refetch scheduled by toObtain; a cancelled Timer rejects later schedule calls,
		// so toObtain must not run after this.
		mTimer.cancel();
		// Removes refetch messages that timer tasks already posted but the handler has not yet
		// processed.
		handler.removeMessages(10000);
		super.onDestroy();
	}
	
	/** 初始化view */
	private void initTicketConsultingView(View view) {
		mListView = (EweiPullDownRefresh) view.findViewById(R.id.mListView);
		initTicketConsultingBottomView(view);
		initEweiListView();
		// initVoiceView must follow initTicketConsultingBottomView, which assigns mBtnSpeak, the
		// button that gets the voice touch listener.
		initVoiceView(view);
	}

	/** 初始化下拉刷新试图 */
	private void initEweiListView() {
		// Only pull-down is enabled; there is no pull-up loading.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setEweiListViewListener(this);
		mListView.setDividerHeight(0);
		// Creates the adapter on first use; it must exist before setSelection and the avatar
		// listener below.
		initOrRefresh();

		// The adapter is still empty here, so this asks for position -1.
		mListView.setSelection(mAdapter.getCount() - 1);
		// Any touch on the list hides the soft keyboard and the extra panels and restores the
		// voice button; returning false lets the list still scroll.
		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mBaseActivity.hideSoftInputView();// 隐藏输入法
				mLayoutMore.setVisibility(View.GONE);
				mLayoutAdd.setVisibility(View.GONE);
				mBtnChatVoice.setVisibility(View.VISIBLE);
				mBtnChatKeyboard.setVisibility(View.GONE);
				mBtnChatSend.setVisibility(View.GONE);
				return false;
			}
		});

		// 头像点击事件
		mAdapter.setOnInViewClickListener(R.id.iv_avatar, new BaseListAdapter.onInternalClickListener() {
			@Override
			public void OnClickListener(View parentV, View v, Integer position, Object values) {
				TicketLog ticketLog = (TicketLog) values;
				User user = null;
				if (Optional.fromNullable(ticketLog.getUser()).isPresent()) {
					user = ticketLog.getUser();
				} else {
					if (Optional.fromNullable(ticketLog.getTicketComment()).isPresent()
							&& Optional.fromNullable(ticketLog.getTicketComment().getUser()).isPresent()) {
						user = ticketLog.getTicketComment().getUser();
					} else {
						mBaseActivity.ShowToast("user is null!");
						return;
					}
				}

				// The profile screen opens only when the log has no comment or the comment has no
				// chat attached.
				if (!Optional.fromNullable(ticketLog.getTicketComment()).isPresent()
						|| !Optional.fromNullable(ticketLog.getTicketComment().getChat()).isPresent()) {
					Intent intent = new Intent();
					intent.setClass(mBaseActivity, BrowseUserInformationActivity.class);
					intent.putExtra("BrowseUserInformation", user);
					mBaseActivity.startActivity(intent);
				}

			}
		});

	}

	/** 初始化或者刷新list适配器 */
	private void initOrRefresh() {
		// Later calls just redraw the existing adapter; only the first call builds it and attaches
		// it to the list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new EngineersMessageChatAdapter(mBaseActivity, new ArrayList<TicketLog>(), mBaseActivity.mNetWorkRequest, mBaseActivity.getImageFetcher(), mBaseActivity.getEweiHelpApplication().getEweiDatabaseHelper());
			mListView.setAdapter(mAdapter);
		}
	}

	/** 回复界面初始化 */
	private void initTicketConsultingBottomView(View view) {
		mBottomInputLoyout = (LinearLayout) view.findViewById(R.id.mesage_bottom_input_loyout);
		mBottomInputInclude = (LinearLayout) view.findViewById(R.id.chat_bottom_bar_layout);
		// Runs before the buttons are looked up, so it may touch only mBottomInputLoyout and
		// mTicket.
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
		initAddView(view);// 初始化添加按钮布局
		initEmoView(view);// 初始化表情布局

		mBtnSpeak = (Button) view.findViewById(R.id.btn_speak);
		mEditUserComment = (EmoticonsEditText) view.findViewById(R.id.edit_user_comment);
		mEditUserComment.setOnClickListener(this);

		// Non-empty text shows only the send button; empty text brings back the voice button
		// unless it is already visible, which also hides send and keyboard.
		mEditUserComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Sets the starting reply mode and hint from the permission flags before the user touches
		// the lock button.
		replyTypeConversion();//回复权限转换 
	}

	/** 初始化添加布局 */
	private void initAddView(View view) {
		mTvPicture = (TextView) view.findViewById(R.id.tv_picture);
		mTvCamera = (TextView) view.findViewById(R.id.tv_camera);
		mTvLocation = (TextView) view.findViewById(R.id.tv_location);

		mTvPicture.setOnClickListener(this);
		mTvLocation.setOnClickListener(this);
		mTvCamera.setOnClickListener(this);
	}

	/** 初始化表情布局*/
	private void initEmoView(View view) {
		mPagerEmo = (ViewPager) view.findViewById(R.id.pager_emo);
		mTextEmos = FaceTextUtils.faceTexts;
		List<View> views = new ArrayList<View>();
		// Exactly two grid pages are built.
		for (int i = 0; i < 2; i++) {
			views.add(getGridView(i));
		}
		mPagerEmo.setAdapter(new EmoViewPagerAdapter(views));
	}

	/** 获取表情ViewPager*/
	private View getGridView(final int i) {
		View view = View.inflate(mBaseActivity, R.layout.include_emo_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);
		List<FaceText> list = new ArrayList<FaceText>();
		if (i == 0) {
			// Page 0 takes entries 0 to 20 and page 1 takes entry 21 to the end; with 30 faces,
			// page 1 gets 9.
			list.addAll(mTextEmos.subList(0, 21));
		} else if (i == 1) {
			list.addAll(mTextEmos.subList(21, mTextEmos.size()));
		}
		
		final EmoteAdapter gridAdapter = new EmoteAdapter(mBaseActivity, list);
		gridview.setAdapter(gridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Inserts the face's text key at the cursor and resets the field's text. Because
				// resetting the text moves the cursor, the cursor is then placed after the key:
				// start 4 with a 6-character key leaves it at 10.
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

	/** 初始化语音布局*/
	private void initVoiceView(View view) {
		mLayoutRecord = (RelativeLayout) view.findViewById(R.id.layout_record);
		mTvVoiceTips = (TextView) view.findViewById(R.id.tv_voice_tips);
		mIvRecord = (ImageView) view.findViewById(R.id.iv_record);
		mBtnSpeak.setOnTouchListener(new VoiceTouchListen());
		// The manager reports microphone levels back through updateMicStatus.
		mRecoredManager = new AudioRecoredManager(mBaseActivity, this);
	}

	/** 录音时间太短时Toast */
	private Toast showShortToast() {
		// The Toast object is created once, but its view is inflated again on every call.
		if (mToast == null) {
			mToast = new Toast(mBaseActivity);
		}
		View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.include_chat_voice_short, null);
		mToast.setView(view);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.setDuration(Toast.LENGTH_SHORT);
		return mToast;
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Handles every view that registered this fragment as its click listener; ids without a
		// case, such as the location entry, do nothing.
		switch (v.getId()) {
			// 图片
			case R.id.tv_picture:
				selectImageFromLocal();
				break;
			// 拍照
			case R.id.tv_camera:
				selectImageFromCamera();
				break;
			// 加号
			case R.id.btn_chat_add:
				// The add button steps through states: panels hidden shows the add panel,
				// emoticons showing switches to the add panel, and the add panel showing hides the
				// container.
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
			// 锁
			case R.id.btn_chat_lock:
				replyTypeConversion();
				break;
			// 输入框
			case R.id.edit_user_comment:
				// Tapping the input scrolls to the newest entry and collapses any open panel so
				// the keyboard has room.
				mListView.setSelection(mListView.getCount()-1);
				if (mLayoutMore.getVisibility() == View.VISIBLE) {
					mLayoutAdd.setVisibility(View.GONE);
					mLayoutEmo.setVisibility(View.GONE);
					mLayoutMore.setVisibility(View.GONE);
				}
				break;
			// 语音
			case R.id.btn_chat_voice:
				// Voice mode hides the text field and panels and shows the hold-to-talk button
				// with the keyboard button to switch back.
				mEditUserComment.setVisibility(View.GONE);
				mLayoutMore.setVisibility(View.GONE);
				mBtnChatVoice.setVisibility(View.GONE);
				mBtnChatKeyboard.setVisibility(View.VISIBLE);
				mBtnSpeak.setVisibility(View.VISIBLE);
				mBaseActivity.hideSoftInputView();
				break;
			// 键盘
			case R.id.btn_chat_keyboard:
				showEditState(false);
				break;
			// 发送消息
			case R.id.btn_chat_send:
				// Only an exactly empty field is rejected; whitespace-only text is still sent.
				if(mEditUserComment.getText().toString().equals("")){
					mBaseActivity.ShowToast(this.getString(R.string.chat_send_empty_message));
				} else {
					//判断是否有网络
					boolean isNetConnected = CommonUtils.isNetworkAvailable(mBaseActivity);
					if(!isNetConnected) {
						mBaseActivity.ShowToast(R.string.network_tips);
					} else {
						// Checked before the reply moves a new ticket to "open", so the dispatch notice
						// and the list refresh see that it was new.
						listeningInputBox();
						// Message type 1 means the content is plain text; clearing the field
						// afterwards fires the text watcher, which brings back the voice button.
						fillWorkOrderReplyContent(mEditUserComment.getText().toString(), 1);
						mEditUserComment.setText("");
					}
				}
				break;
		}

	}

	/** 回复权限转换 */
	private void replyTypeConversion(){
		// With both permissions, each call flips between public and private. With only one
		// permission, isPrivate is preset so that conversionMode always lands on the permitted
		// mode and the lock button changes nothing. With neither permission, the reply bar is
		// hidden and a notice is shown for 20 seconds.
		if (mTicketPublicReply && mTicketPrivateReply) {
			conversionMode();
		} else if (!mTicketPublicReply && !mTicketPrivateReply) {
			// 没有权限转不转化都没有权限
			mBottomInputLoyout.setVisibility(View.GONE);// 隐藏回复界面
			// 没有回复权限提示
			Configuration crouton = new Configuration.Builder().setDuration(20000).build();
			CustomViewCrouton croutonView;
			croutonView = new CustomViewCrouton(mBaseActivity);
			croutonView.hideProgressBar(true);
			croutonView.setLongdingText(R.string.no_response_permissions);
			mBaseActivity.showCustomViewCrouton(croutonView, crouton);
		} else if (mTicketPublicReply) {
			this.isPrivate = true;
			conversionMode();
		} else if (mTicketPrivateReply) {
			this.isPrivate = false;
			conversionMode();
		}
		// Setting a background resource replaces the view's padding with the drawable's, so the
		// horizontal padding is restored after each mode change.
		mEditUserComment.setPadding((int)Utils.convertDpToPixel(5), 0, (int)Utils.convertDpToPixel(5), 0);
	}

	/** 转换 公开私有状态模式 */
	private void conversionMode() {
		// 私有状态
		if (isPrivate == false) {
			mBtnChatLock.setBackgroundResource(R.drawable.btn_chat_lock_selector);// 锁的图片
			mEditUserComment.setHint(R.string.private_reply_repair_order_text);// 文本输入框提示词
			mEditUserComment.setBackgroundResource(R.drawable.base_edit_private_input);
			this.isPrivate = true;
		} else {
			// 公开状态
			mBtnChatLock.setBackgroundResource(R.drawable.btn_chat_unlock_selector);// 锁的图片
			mEditUserComment.setHint(R.string.reply_repair_order_text);// 文本输入框提示词
			mEditUserComment.setBackgroundResource(R.drawable.base_edit_input);
			this.isPrivate = false;
		}
	}

	/** 
	 * 编辑框获取焦点，并显示软键盘
	 * @param isEmo 是否以表情键盘形式显示
	 */
	private void showEditState(boolean isEmo) {
		// Always returns to text mode; isEmo chooses between showing the emoticon panel with the
		// keyboard hidden and closing the panels to show the soft keyboard.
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
			mBaseActivity.hideSoftInputView(); // 不显示软键盘
		} else {
			mLayoutMore.setVisibility(View.GONE);
			showSoftInputView();
		}
	}

	/** 显示键盘 */
	public void showSoftInputView() {
		// Acts only when the window's soft input state is SOFT_INPUT_STATE_HIDDEN and some
		// view has focus.
		if ((mBaseActivity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE) == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (mBaseActivity.getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) mBaseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(mEditUserComment, 0);
			}
		}
	}

	/** 选择图片从相机 */
	public void selectImageFromCamera() {
		// The photo is written straight to a new file "<millis>.jpg" in the app picture folder,
		// whose path is kept so onActivityResult can send it.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 创建图片存储路径
		File dir = new File(EweiHelpConstants.EWEI_PICTURE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// 创建图片文件
		File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
		// 记录拍照图片的存储路径
		mLocalCameraPath = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
		// Request code 1 marks a camera result in onActivityResult.
		startActivityForResult(openCameraIntent, 1);
	}

	/** 选择图片从本地 */
	public void selectImageFromLocal() {
		Intent intent;
		// Below API 19 a generic image content chooser is used; from API 19 on, the media store
		// image picker is used. Both return under request code 2.
		if (Build.VERSION.SDK_INT < 19) {
			intent = new Intent(Intent.ACTION_GET_CONTENT);// 选择图片
			intent.setType("image/*");
		} else {
			// 4.4以上选择图片方法
			intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		}
		startActivityForResult(intent, 2);
	}

	/* (non-Javadoc)
	 * @see com.valnerio.helpdesk.mobile.weight.CustomFragment#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; a cancelled camera or picker leaves nothing to
		// send.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					// Sends the file path stored before launch as an attachment reply (type 5).
					fillWorkOrderReplyContent(mLocalCameraPath, 5);
					break;
				case 2:
					if(data != null) {
						Uri selectedImage = data.getData();
						if(selectedImage != null) {
							// Turns the picked content URI into a file path through the media
							// store DATA column; the cursor is closed in finally even when the
							// lookup fails.
							Cursor cursor = mBaseActivity.getContentResolver().query(selectedImage, null, null, null, null);
							String localSelectPath = null;
							if (cursor != null) {
								try {
									int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
									if (cursor.moveToFirst() && columnIndex != -1) {
										localSelectPath = cursor.getString(columnIndex);
									}
								} finally {
									cursor.close();
								}
							}
							// A missing path or the literal text "null" both end in a "picture not
							// found" toast instead of a reply.
							if (localSelectPath != null && !localSelectPath.equals("null")) {
								fillWorkOrderReplyContent(localSelectPath, 5);
							} else {
								mBaseActivity.ShowToast("找不到您想要的图片");
							}
						}
					}
					break;
			}
		}
	}

	/** 
	 * 填充工单评论内容
	 * @param content 评论内容
	 * @param messageType 消息类型
	 */
	private void fillWorkOrderReplyContent(String content, int messageType) {
		// 封装评论对象
		TicketComment ticketComment = new TicketComment();

		// The comment carries a bare Ticket with only the id and, on the first reply to a "new"
		// ticket, the status "open"; mTicket is moved to "open" as well, so later replies and
		// status checks see it.
		Ticket ticket = new Ticket();
		ticket.setId(mTicket.getId());
		if (mTicket.getStatus().equals("new")) {
			mTicket.setStatus("open");
			ticket.setStatus("open");
		}
		ticketComment.setTicket(ticket);
		// The comment is marked open when the current mode is public.
		ticketComment.setOpen(!this.isPrivate);// false 表示私有的
		ticketComment.setCreatedAt(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

		// A user that cannot be found leaves the comment without a user; a found user is always
		// tagged as "engineer".
		User user = mBaseActivity.getUserInfoWithOrm(Integer.parseInt(mUserID));
		if (Optional.fromNullable(user).isPresent()) {
			user.setType("engineer");
		}

		ticketComment.setUser(user);
		// Marks the entry as still being sent while it is shown in the list.
		ticketComment.setWhetherSent(1);// 正在发送

		// 消息为指定对象实例化
		switch (messageType) {
			case 1:
				ticketComment.setContent(content);
				break;
			// Type 5 wraps the file as an attachment with its name, MIME type and size; width and
			// height are measured only for JPEG and PNG, with value[0] as width and value[1] as
			// height.
			case 5:
				Integer fileLength = (int) FileURlUtil.getFileOrFilesSize(content, 2);
				String fileMineType = FileURlUtil.getMimeType(content);
				Attachment attachment = new Attachment(FileURlUtil.getFileName(content), fileMineType, "", fileLength);
				attachment.setLocalUrl(content);
				attachment.setBelongId(5);

				if ("image/jpeg".equals(fileMineType)||"image/png".equals(fileMineType)) {
					int[] value = CommonUtils.getImageHeightAndWidth(content);
					attachment.setWidth(value[0]);
					attachment.setHeight(value[1]);
				}
				ticketComment.getAttachments().add(attachment);// 添加附件参数
				break;
		}

		// Both the log and its comment are stamped with the local time in "yyyy-MM-dd HH:mm:ss"
		// format.
		TicketLog ticketLog = new TicketLog();
		ticketLog.setTicketComment(ticketComment);
		ticketLog.setCreatedAt(DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));

		// 刷新
		mAdapter.setMessageChatAdapter(ticketLog);
		mListView.setSelection(mListView.getCount() - 1);
	}

	/** 获取工单最新工单消息回复评论列表数据 */
	private void getTicketCommentWithLatestData() {
		// Requests 10 logs per page, oldest first ("createdAt:1"); for ticket 42 on page 2 the
		// path is "/api/ticket/42/log.json" with _page=2. sendSuccessMessage recognises the
		// response by this same expanded path.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("id", mTicket.getId());
		NetWorkRequestParams params = new NetWorkRequestParams("_page", Integer.valueOf(mMessagePage), "_count", "10", "_sort", "createdAt:1");
		mBaseActivity.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, "/api/ticket/{id}/log.json"), params, this);
	}

	/**
	 * 获取工单单条工单消息记录（刷新从消息中接收的新消息）
	 * @param ticketCommentID 工单评论id
	 */
	private void getTicketCommentData(Object ticketCommentID) {
		// Any response whose URL is not the log path is treated in sendSuccessMessage as one of
		// these single-comment results.
		Map<String, Object> tokens = ImmutableMap.<String, Object> of("id", ticketCommentID);
		mBaseActivity.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, "/api/ticket/comment/{id}.json"), this);
	}

	/** 下拉刷新 */
	@Override
	public void onRefresh() {
		// The page is raised before the request; sendFailureMessage lowers it again if the request
		// fails.
		mMessagePage++;
		isRefreshing = true;
		getTicketCommentWithLatestData();
	}

	/** 上拉加载 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * 返回解析请求结果所用的参数
	 * @param url 完整路径
	 */
	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
	}
	
	/* 
	 * 请求成功后的回调函数
	 */
	@Override
	public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters parameters, Header[] headers, Object data) {
		// Null data is ignored. The log URL clears the refresh flag and goes to list handling;
		// every other URL reaching this callback is handled as a single comment, since
		// question-detail requests use their own callbacks.
		if (Optional.fromNullable(data).isPresent()) {
			Map<String, Object>tokens = ImmutableMap.<String, Object>of("id", mTicket.getId());
			if (ValidateUtility.replaceUrlExpression(tokens, "/api/ticket/{id}/log.json").equals(parameters.getUrl())) {
				isRefreshing = false;
				processingIndividualTicketReplyLatestData(data);// 处理消息回复数据
			} else {
				processingIndividualTicketReply(data);//处理单条消息
			}
		}
	}

	/**
	 * 处理消息回复数据
	 * @param data 
	 */
	private void processingIndividualTicketReplyLatestData(Object data) {
		// The status string and the "ticketLogs" array are taken from the same response body; the
		// list is applied only when parsing succeeded and the status is "0".
		String status = mBaseActivity.parsingResultCodeStatus(data.toString());
		String result = mBaseActivity.parsingResultObjectjson(data.toString(), "ticketLogs");
		
		TypeToken<List<TicketLog>> typeToken = new TypeToken<List<TicketLog>>() {};
		List<TicketLog> ticketLogs = GJsonManagement.getInstance().fromJson(result, typeToken);
		boolean ret = Optional.fromNullable(ticketLogs).isPresent();
		
		if (ret && status.equals("0") && Optional.fromNullable(mAdapter).isPresent()) {
			mAdapter.setListMessageChatAdapter(ticketLogs);
			// For pages after the first, the refresh spinner is stopped and the list is positioned
			// at the index equal to the number of logs just received.
			if (mMessagePage != 1) {
				mListView.stopRefresh();
				mListView.setSelection(ticketLogs.size());
			}
			requestQuestionDetail(ticketLogs);			
		}
	}
	
	/**
	 * 获取指定id评论信息，用于添加新评论
	 * @param data
	 */
	private void processingIndividualTicketReply(Object data) {
		// A comment with status "0" and a creation time is appended and scrolled into view. One
		// with status "0" but no creation time is refetched by id after 10 seconds through
		// toObtain; each retry returns here, so retries continue until the time is present.
		TypeToken<ResultCodeObject<TicketComment>> typeToken = new TypeToken<ResultCodeObject<TicketComment>>() {};
		ResultCodeObject<TicketComment> ticketComment = GJsonManagement.getInstance().fromJson(data.toString(), typeToken);
		
		boolean ret = Optional.fromNullable(ticketComment).isPresent();
		ret = ret && Optional.fromNullable(ticketComment.getStatus()).isPresent();
		if (ret && Optional.fromNullable(ticketComment.getResult()).isPresent()) {
			if (ticketComment.getStatus().equals("0")) {
				if (Optional.fromNullable(ticketComment.getResult().getCreatedAt()).isPresent()) {
					TicketLog ticketLog = new TicketLog();
					ticketLog.setTicketComment(ticketComment.getResult());
					ticketLog.setCreatedAt(ticketComment.getResult().getCreatedAt());
					mAdapter.setMessageChatAdapter(ticketLog);
					mListView.setSelection(mListView.getCount() - 1);
					requestQuestionDetail(ticketLog.getTicketComment());
				} else {
					toObtain(ticketComment.getResult().getId());
				}
			}
		}
	}

	/**
	 * 请求指定问题详情
	 * @param ticketLogs 工单回复列表
	 */
	private void requestQuestionDetail(final List<TicketLog> ticketLogs) {
		// For each comment with a question id not yet cached in the shared mapDetail, fetches
		// "/api/question/{id}.json". The cache is filled only when a response arrives, so the same
		// id appearing twice in one page sends two requests.
		for (TicketLog tLog : ticketLogs) {
			if (Optional.fromNullable(tLog.getTicketComment()).isPresent()) {
				if (Optional.fromNullable(tLog.getTicketComment().getQuestionId()).isPresent()) {//判断是否有问题id
					String id = tLog.getTicketComment().getQuestionId().toString();
					if (!EngineersMessageChatAdapter.mapDetail.containsKey(id)) {
						Map<String, Object> tokens = ImmutableMap.<String, Object>of("id", id);
						mBaseActivity.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, "/api/question/{id}.json"), new NetAsynHttpRequestCallBack() {
						
							/* (non-Javadoc)
							 * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#getAnalyticalParameters(java.lang.String)
							 */
							@Override
							public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
								return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
							}
						
							/* (non-Javadoc)
							 * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#sendSuccessMessage(int, com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters, org.apache.http.Header[], java.lang.Object)
							 */
							@Override
							public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers, Object data) {
								TypeToken<ResultCodeObject<QuestionDetail>> typeToken = new TypeToken<ResultCodeObject<QuestionDetail>>() {};
								ResultCodeObject<QuestionDetail> result = GJsonManagement.getInstance().fromJson(data.toString(), typeToken);
								
								if (Optional.fromNullable(result).isPresent() && result.getStatus().equals("0")) {
									QuestionDetail _detail = result.getResult();
									// Each cached detail gets the link "/question_<id>", so id 15
									// becomes "/question_15", and the adapter is redrawn to show
									// it.
									_detail.link = "/question_" + _detail.id;
									EngineersMessageChatAdapter.mapDetail.put(_detail.id, _detail);
									mAdapter.notifyDataSetChanged();
									// Repeats the page-positioning of the list handler, because
									// this response can arrive after that positioning has already
									// run.
									if (mMessagePage != 1) {
										mListView.stopRefresh();
										mListView.setSelection(ticketLogs.size());
									}
								} else {
									mBaseActivity.abnormalInformationProcessing(data.toString(), "error_description");
								}
							}

							/* (non-Javadoc)
							 * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#sendFailureMessage(int, org.apache.http.Header[], byte[], java.lang.Throwable)
							 */
							@Override
							public void sendFailureMessage(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
								mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * 请求评论指定问题详情
	 * @param ticketcomment 工单评论
	 */
	private void requestQuestionDetail(TicketComment ticketcomment) {
		// Same lookup as the list version for a single new comment, but on success it scrolls to
		// the newest entry.
		if (Optional.fromNullable(ticketcomment).isPresent()) {
			if (Optional.fromNullable(ticketcomment.getQuestionId()).isPresent()) {//判断是否有问题id
				String id = ticketcomment.getQuestionId().toString();
				if (!EngineersMessageChatAdapter.mapDetail.containsKey(id)) {
					Map<String, Object> tokens = ImmutableMap.<String, Object>of("id", id);
					mBaseActivity.mNetWorkRequest.get(ValidateUtility.replaceUrlExpression(tokens, "/api/question/{id}.json"), new NetAsynHttpRequestCallBack() {
						
						/* (non-Javadoc)
						 * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#getAnalyticalParameters(java.lang.String)
						 */
						@Override
						public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
							return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
						}
					
						/* (non-Javadoc)
						 * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#sendSuccessMessage(int, com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters, org.apache.http.Header[], java.lang.Object)
						 */
						@Override
						public void sendSuccessMessage(int statusCode, NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers, Object data) {
							TypeToken<ResultCodeObject<QuestionDetail>> typeToken = new TypeToken<ResultCodeObject<QuestionDetail>>() {};
							ResultCodeObject<QuestionDetail> result = GJsonManagement.getInstance().fromJson(data.toString(), typeToken);
							
							if (Optional.fromNullable(result).isPresent() && result.getStatus().equals("0")) {
								QuestionDetail _detail = result.getResult();
								_detail.link = "/question_" + _detail.id;
								EngineersMessageChatAdapter.mapDetail.put(_detail.id, _detail);
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(mListView.getCount() - 1);
							} else {
								mBaseActivity.abnormalInformationProcessing(data.toString(), "error_description");
							}
						}
	
						/* (non-Javadoc)
						 * @see com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack#sendFailureMessage(int, org.apache.http.Header[], byte[], java.lang.Throwable)
						 */
						@Override
						public void sendFailureMessage(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
							mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
						}
					});
				}
			}
		}
	}
	
	/**
	 * One timer thread runs every delayed refetch; it is cancelled in onDestroy.
	 */
	private final Timer mTimer = new Timer();

	/**
	 * Holds only the most recently scheduled task.
	 */
	private TimerTask mTimerTask;

	/**
	 * Timer tasks run on the timer's thread, so they post here, and the refetch starts from this
	 * handler's looper thread; what 10000 carries the comment id in obj.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 10000:
					// 延时后重新获取评论数据
					getTicketCommentData(msg.obj);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Schedules one refetch of the given comment id 10000 ms from now.
	 */
	private void toObtain(final Object ticketCommentID) {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.obj = ticketCommentID;
				message.what = 10000;
				handler.sendMessage(message);
			}
		};
		mTimer.schedule(mTimerTask, 10000L);// 开始计时
	}

	/**
	 * 请求失败后调用的回调函数
	 */
	@Override
	public void sendFailureMessage(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
		// Every failed request shows a network error. Only a pending pull-refresh is rolled back:
		// a failed page 3 returns mMessagePage to 2, so the next pull asks for page 3 again.
		mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		if (isRefreshing) {
			isRefreshing = false;
			mMessagePage--;
			mListView.stopRefresh();
		}
	}

	/**
	 * 声音分贝设置
	 */
	@Override
	public void updateMicStatus(int db) {
		// Levels 0 to 4 each have their own image, levels 5 to 10 share the loudest one, and any
		// other value shows the quietest.
		switch (db) {
			case 0:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice1);
				break;
			case 1:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice2);
				break;
			case 2:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice3);
				break;
			case 3:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice4);
				break;
			case 4:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice5);
				break;
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice6);
				break;
			default:
				this.mIvRecord.setImageResource(R.drawable.chat_icon_voice1);
				break;
		}

	}
	
	/**
	 * 刷新回复界面的显示于否
	 */
	public void refreshInputBoxBottom() {
		// Without either reply permission, visibility is left to replyTypeConversion; with one,
		// the bar shows unless the ticket is missing or its status is "deleted" or "closed".
		if(this.mTicketPrivateReply || this.mTicketPublicReply) {
			if(Optional.fromNullable(mTicket).isPresent() && !mTicket.getStatus().equals("deleted") && !mTicket.getStatus().equals("closed")) {
				mBottomInputLoyout.setVisibility(View.VISIBLE);// 显示回复界面
			} else {
				mBottomInputLoyout.setVisibility(View.GONE);// 隐藏回复界面
			}
		}
	}
	
	/**
	 * 监听输入框，判断是否显示回复信息
	 */
	private void listeningInputBox() {
		// Must run before fillWorkOrderReplyContent changes the status from "new", or this check
		// would always be false.
		this.isNoticeRefresh = mTicket.getStatus().equals("new") ? true : false;
		if (this.isNoticeRefresh && !isShowInfo) {//显示回复成功信息
			isShowInfo = true;
			mBaseActivity.showCroutonMessage(R.string.repair_order_dispatch_text,Style.INFO, Configuration.DEFAULT);
		}
	}
	
	/**
	 * 接收cometD发过来的消息，并进行相对应的处理或数据操作
	 */
	private BroadcastReceiver chatActionReceiver = new BroadcastReceiver() {

		/* (non-Javadoc)
		 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonResultString = intent.getStringExtra("message");
			//判断从service传递过来的数是否为空
			if (Optional.fromNullable(jsonResultString).isPresent()  && !Strings.isNullOrEmpty(jsonResultString)) {
				// The extra is blanked and removed so this intent object no longer carries the
				// message once it has been handled.
				intent.putExtra("message", "");
				intent.removeExtra("message");
				String data = GJsonManagement.getJsonValue(jsonResultString, "data");
				TypeToken<ChatMessage> messageType = new TypeToken<ChatMessage>() {};
				ChatMessage chatMessage = GJsonManagement.getInstance().fromJson(data, messageType);
				// Messages without a type or with comment id 0 are ignored.
				if (Optional.fromNullable(chatMessage).isPresent() && Optional.fromNullable(chatMessage.getType()).isPresent()//是否有类型
						&& chatMessage.getTicketCommentId() != 0) {
					TicketLog ticketLog = mAdapter.getLastMessageTicketLog();
					TicketComment mTicketComment = ticketLog.getTicketComment();
					// Stays -1 when the newest shown log has no comment or no comment id, so any
					// incoming comment id is then fetched.
					Integer lastMessageId = -1;
					if (Optional.fromNullable(mTicketComment).isPresent()) {
						if (Optional.fromNullable(mTicketComment.getId()).isPresent()) {
							lastMessageId = mTicketComment.getId();
						}
					}
					
					// Only "ticket_comment" messages whose id differs from the newest shown
					// comment are fetched: with 88 shown, id 88 is skipped and id 89 is loaded.
					if (chatMessage.getType().equals("ticket_comment") && !lastMessageId.equals(chatMessage.getTicketCommentId())) {
						getTicketCommentData(chatMessage.getTicketCommentId());
					}
				}
			}
		}
	};
	
	/**
	 * 处理消息，用于更新在其他用户的操作后刷新界面
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String reqURL = bundle.getString("arg1");
			String dataJson = bundle.getString("arg3");
			Map<String, Object>tokens = ImmutableMap.<String, Object>of("id", mTicket.getId());
			
			if (ValidateUtility.replaceUrlExpression(tokens, "/api/ticket/{id}/log.json").equals(reqURL)) {
				processingIndividualTicketReplyLatestData(dataJson);// 处理消息回复数据
			} else {
				processingIndividualTicketReply(dataJson);
			}
		}
	};

	/** ServiceConnection监听来判断是否绑定到服务中 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// 绑定到本地的ChatService， 将实例转为具体的类
			ChatBayeuxClient.LocalBinder binder = (ChatBayeuxClient.LocalBinder) service;
			mBayeuxClientService = binder.getService();
			mBayeuxClientService.setConnectionStatusHandler(connectionHandler);
			mBound = true;// 绑定
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;// 解除绑定
		}
	};
	
	/** 连接状态消息处理，目前不做任何处理 */
	private Handler connectionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				default:
					break;
			}
		}
	};

	/** 按住说话按钮的触摸监听 */
	class VoiceTouchListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Recording needs an SD card; without one the press is refused and not
					// consumed.
					if (!CommonUtils.checkSdCard()) {
						mBaseActivity.ShowToast("发送语音需要sdcard支持！");
						return false;
					}
					try {
						v.setPressed(true);
						mLayoutRecord.setVisibility(View.VISIBLE);
						mTvVoiceTips.setText(getString(R.string.voice_cancel_tips));
						mRecoredManager.startRecording();
					} catch (Exception e) {
						// If starting fails, the overlay is hidden and the recorder stopped, but
						// the touch is still consumed.
						mLayoutRecord.setVisibility(View.GONE);
						mRecoredManager.stopRecording();
					}
					return true;
				case MotionEvent.ACTION_MOVE:
					// A negative y means the finger is above the button, which turns the tip into
					// a red cancel warning.
					if (event.getY() < 0) {
						mTvVoiceTips.setText(getString(R.string.voice_cancel_tips));
						mTvVoiceTips.setTextColor(Color.RED);
					} else {
						mTvVoiceTips.setText(getString(R.string.voice_up_tips));
						mTvVoiceTips.setTextColor(Color.WHITE);
					}
					return true;
				case MotionEvent.ACTION_UP:
					v.setPressed(false);
					mLayoutRecord.setVisibility(View.INVISIBLE);
					try {
						if (event.getY() < 0) {
							mRecoredManager.stopRecording();
						} else {
							// The duration is cut to whole seconds and must be over 1: 1999 ms
							// gives 1 and shows the too-short toast, while 2500 ms gives 2 and
							// sends the file as a type 5 attachment.
							long time = mRecoredManager.stopRecording() / 1000L;
							if (time > 1) {
								fillWorkOrderReplyContent(mRecoredManager.getmRecAudioFile().toString(), 5);
							} else {
								mLayoutRecord.setVisibility(View.GONE);
								showShortToast().show();
							}
						}
					} catch (Exception e) {

					}
					return true;
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture hides the overlay and stops the recorder without sending
					// anything.
					mLayoutRecord.setVisibility(View.GONE);
					mRecoredManager.stopRecording();
					return true;
				default:
					return false;
			}
		}
	}
	
}
