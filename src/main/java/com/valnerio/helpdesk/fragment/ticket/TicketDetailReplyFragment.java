/*
 * Shows one ticket's reply thread in a pull-to-refresh list, fetches it page by page, and sends
 * the user's own replies. Nothing is requested until updateTicketLogs supplies the ticket id and
 * status. It then loads page 1 and binds a push service subscribed to that ticket's channel. Push
 * messages reach mHandler, and each comment from another user is fetched singly and appended.
 * Outgoing replies are appended locally first, then posted after an optional attachment save. On
 * each comment, sendmsg is 1 while sending, 3 once posted and 4 after a failure.
 */
package com.valnerio.helpdesk.fragment.ticket;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.TicketReplyAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.Attachment;
import com.valnerio.helpdesk.entity.PushInfo;
import com.valnerio.helpdesk.entity.PushTicket;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketCommentResult;
import com.valnerio.helpdesk.entity.UserInfo;
import com.valnerio.helpdesk.fragment.base.ScrollFragment;
import com.valnerio.helpdesk.service.WebSocketService;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.utility.ExclusionField;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.xlistview.XListView;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Acts as three callbacks at once: the network callback for list-page requests, the list's refresh
 * and load-more listener, and the adapter's send listener.
 */
public class TicketDetailReplyFragment extends ScrollFragment implements
        NetAsynHttpRequestCallBack, XListView.IXListViewListener, TicketReplyAdapter.OnListenSendMsg {
    private static final String TAG = "TicketReplyFragment";

    private XListView mReplyList;
    private TicketReplyAdapter mReplyAdapter;
    private BaseActivity mBaseActivity;

    private String mTicketId;
    private String mStatus;
    private UserInfo mUserInfo;

    /**
     * Null until onServiceConnected runs, and only set while a binding made by runPushService is
     * live.
     */
    WebSocketService mWSService;
    /**
     * True from a successful bindService call until onDestroy unbinds it.
     */
    boolean mBind = false;

    /**
     * Paging state shared by onRefresh, onLoadMore and the list response handlers: mPage is
     * 1-based, mCount is the page size sent as _count, and mTotal is the _total from the last
     * successful list response.
     */
    private int mPage = 1;
    private int mCount = 10;
    private int mTotal = 0;

    /**
     * Optional callbacks for the host activity, invoked only after a reply post succeeds and only
     * when the activity implements this interface.
     */
    public interface OnListenTicketReplyResult{
        void onTicketReplyResult();

        void onTicketReplyToSelf();
    }

    /**
     * The binder received here is cast to WebSocketService.LocalBinder, so this connection only
     * works with a service that returns that binder type.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        // 如果Service被终止
        // 当系统内存不足时，系统将会终止闲置的Service
        // 由于service所在进程是与此Activity同一进程，所以也很有可能此Activity也被一起终止
        // 在Service被终止的一段时间后，系统将会重启service
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected()");
            // The binding stays registered until onDestroy unbinds it.
        }

        // 连接Service成功后
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers mHandler so the service can deliver push payloads; handleMessage below
            // acts only on messages whose what is 0.
            Log.i(TAG, "onServiceConnected()");

            // 获得WSService对象
            mWSService = ((WebSocketService.LocalBinder) service)
                    .getService();

            // 设置Handler用于接受WSService发来的信息
            mWSService.setHandler(mHandler, 0);
        }

    };

    /**
     * A Handler built with no Looper argument runs handleMessage on the thread that created the
     * fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 接收服务器数据
            if (msg.what == 0) {
                // msg.obj is expected to hold JSON text for a list of push entries, each wrapping
                // a PushTicket.
                String json = (String) msg.obj;
                Log.i(TAG, json);

                TypeToken<List<PushInfo<PushTicket>>> tt = new TypeToken<List<PushInfo<PushTicket>>>() {
                };
                List<PushInfo<PushTicket>> pushInfos = null;

                // Malformed JSON is logged and leaves pushInfos null, so the message is dropped.
                try {
                    Gson gson = new Gson();
                    pushInfos = gson.fromJson(json, tt.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                // Only the first entry of a non-empty list is used; any further entries are
                // ignored.
                if(pushInfos != null && pushInfos.size() > 0){
                    PushInfo<PushTicket> pushInfo =  pushInfos.get(0);
                    // Pushes caused by the current user are skipped because fillTicketLog has
                    // already shown that reply locally. This check relies on mUserInfo having been
                    // loaded in onCreateView.
                    if(!pushInfo.data.userId.equals(mUserInfo.user.id)){
                        procPushTicket(pushInfo.data);
                    }
                }

            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ticket_detail_reply, null);

        // initControl needs mBaseActivity, which onAttach sets before onCreateView runs.
        initControl(view);

        // 获取用户信息
        mUserInfo = mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getObject("user_info", UserInfo.class);

        return view;
    }

    /**
     * Entry point for the host. The view must already exist, because the list response handler
     * touches mReplyList. Each call also binds to the push service again.
     */
    public void updateTicketLogs(String ticketId ,String status){
        mTicketId = ticketId;
        mStatus = status;

        // 请求工单日志列表
        requestTicketLogList();

        // 运行消息推送服务
        runPushService(mTicketId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a BaseActivity; any other activity fails this cast.
        mBaseActivity = (BaseActivity) activity;
    }

    /**
     * 初始化控件
     *
     * @param view
     */
    private void initControl(View view) {
        // 初始化工单回复列表控件
        mReplyList = (XListView)view.findViewById(R.id.xlv_ticket_reply);
        // Load-more stays off until a list response reports more than mCount comments.
        mReplyList.setPullLoadEnable(false);
        mReplyAdapter = new TicketReplyAdapter(mBaseActivity);
        mReplyAdapter.setOnListenSendMsg(this);
        mReplyList.setAdapter(mReplyAdapter);
        mReplyList.setXListViewListener(this);
    }

    /**
     * 运行消息推送服务
     *
     * @param ticketId
     * @return
     */
    private boolean runPushService(String ticketId) {

        // Falls back to an empty domain and provider id 0 when these preferences are missing.
        String pushURL = (String) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam(
                "provider_domain", "");
        Integer providerId = (Integer) mBaseActivity.mEweiHelpDeskApplication.getmSharedPrefs().getParam(
                "provider_id", 0);

        // For example, provider id 7 and ticket id "42" give the channel "/provider/7/ticket/42".
        // The %1$d conversion needs the stored value to be an Integer.
        String channel = String.format("/provider/%1$d/ticket/%2$s", providerId, ticketId);

        Intent intentService = new Intent(mBaseActivity, WebSocketService.class);
        intentService.putExtra("channel", channel);
        intentService.putExtra("pushURL", pushURL);
        intentService.putExtra("pushPort", "80");

        // 调用 bindService()方法建立链接后, service 的 onCreate()方法会被调用,
        // 但 onStart() 方法(过时的方法) 不会被调用.
        // 这个 service将一直保持运行状态 ,直到(别的组件) 通过unbindService() 断开链接或者链接
        // 不在使用(like when kill the activity).
        if (mBaseActivity.bindService(intentService, mServiceConnection, Context.BIND_AUTO_CREATE)) {
            // mBind is set only when binding succeeds, so onDestroy unbinds only a connection that
            // was actually made.
            mBind = true;
        }

        // Returns true whether or not the bind succeeded.
        return true;
    }

    /**
     * 处理接收到的推送信息
     *
     * @param data
     */
    private void procPushTicket(PushTicket data) {
        // Only "ticket_comment" pushes trigger work; "ticket_log" and any other type are ignored.
        if (data.type.equals("ticket_comment")) {
            requestLastestTicketLog(data.ticketCommentId.toString());
        } else if (data.type.equals("ticket_log")) {
        }
    }

    /**
     * 请求最新工单日志
     */
    private void requestLastestTicketLog(String commentId) {
        // 设置请求URL
        String addr = Utils.replaceURL("/api/v1/ticket_comments/{commentId}.json", commentId);

        // Uses its own anonymous callback, so this single-comment fetch never touches the paging
        // state or the list refresh UI.
        mBaseActivity.mNetWorkSendRequest.get(addr, new NetAsynHttpRequestCallBack() {

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
            }

            @Override
            public void sendSuccessMessage(int resultCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object result) {

                if (Optional.fromNullable(result).isPresent()) {
                    // The body is parsed twice: first as a generic map to check for status "0",
                    // then as a TicketComment to append.
                    ResultCodeObject<Map<String, Object>> resultMap = mBaseActivity.parsingHttpResultToMap(result.toString());
                    if (Optional.fromNullable(resultMap).isPresent() && resultMap.status.equals("0")) {
                        TicketComment resultObj = mBaseActivity.parsingHttpResultToT(result.toString(), TicketComment.class);
                        if (Optional.fromNullable(resultObj).isPresent()) {
                            mReplyAdapter.appendData(resultObj);
                            // Scrolls to position 0 so the newly appended comment comes into view,
                            // the same as after a local send.
                            mReplyList.setSelection(0);
                        }
                    } else {
                        mBaseActivity.showHttpErrorDescription(result.toString());
                    }
                }

            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                mBaseActivity.showNetworkAnomalyDescription();
            }
        });
    }

    /**
     * 填充客户留言日志
     *
     * @param ticketCommentForSend
     */
    public void fillTicketLog(TicketComment ticketCommentForSend) {
        // Stamps the reply with the current user and the device's local time in the "yyyy-MM-dd
        // HH:mm:ss" format before it is shown.
        ticketCommentForSend.user = mUserInfo.user;
        ticketCommentForSend.createdAt = DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss");

        PoiInfo poiInfo = mBaseActivity.mEweiHelpDeskApplication.getmPoiInfo();
        if (poiInfo != null) {
            // 详细地址
            ticketCommentForSend.address = poiInfo.address;

            // Coordinates are copied only when Utils.isLocation accepts them. axisX takes the
            // longitude and axisY the latitude, while the address is copied whenever a PoiInfo
            // exists.
            if (Utils.isLocation(poiInfo.location.latitude, poiInfo.location.longitude)) {
                ticketCommentForSend.axisX = poiInfo.location.longitude;
                ticketCommentForSend.axisY = poiInfo.location.latitude;
            }
        }

        // 手机厂商
        ticketCommentForSend.equipment = Build.MANUFACTURER;

        // 设置消息正在发送状态
        ticketCommentForSend.sendmsg = 1;

        // The reply appears before any network call. The send paths later change its sendmsg and
        // swap the row's progress bar for the notice icon.
        mReplyAdapter.appendData(ticketCommentForSend);
        mReplyList.setSelection(0);
    }

    /**
     * 七牛文件上传完成之后的回调
     *
     * @param ticketCommentForSend
     * @param pb_sending
     * @param ib_notice
     */
    @Override
    public void onUploadQiniuCompleted(TicketComment ticketCommentForSend, ProgressBar pb_sending,
                                       ImageView ib_notice) {
        // The adapter calls this after its file upload finishes, so the reply still needs its
        // attachment saved before it can be posted.
        sendAttachmentReply(ticketCommentForSend, pb_sending, ib_notice);
    }

    /**
     * 只发送留言内容
     * @param ticketCommentForSend
     * @param pb_sending
     * @param ib_notice
     */
    @Override
    public void onOnlySendMsg(TicketComment ticketCommentForSend, ProgressBar pb_sending,
                              ImageView ib_notice){
        // Text-only path: skips the attachment save and posts the comment directly.
        sendTicketReply(ticketCommentForSend, pb_sending, ib_notice);
    }

    /**
     * 发送附件工单回复
     *
     * @param ticketCommentForSend
     * @param pb_sending
     * @param ib_notice
     */
    private void sendAttachmentReply(final TicketComment ticketCommentForSend, final ProgressBar pb_sending,
                                     final ImageView ib_notice) {
        // 将附件转为JSON字符串
        String attachments = null;
        try {
            Gson gson = new Gson();
            // Only the first attachment is serialized and saved; any others are not sent through
            // this request.
            attachments = gson.toJson(ticketCommentForSend.attachments.get(0));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        NetWorkRequestParams params = new NetWorkRequestParams();
        params.put("attachment", attachments);
        params.setUseExistingJsonStreamer(true);

        // 发送附件
        mBaseActivity.mNetWorkSendRequest.post("/api/v1/attachments/save.json", params, new NetAsynHttpRequestCallBack() {

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
            }

            @Override
            public void sendSuccessMessage(int resultCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object result) {
                // An empty result is treated as a failure: the row is marked 4 and the notice icon
                // is shown, without an error message.
                if (!Optional.fromNullable(result).isPresent()) {
                    ticketCommentForSend.sendmsg = 4;
                    pb_sending.setVisibility(View.GONE);
                    ib_notice.setVisibility(View.VISIBLE);
                } else {
                    TypeToken<ResultCodeObject<Attachment>> tt = new TypeToken<ResultCodeObject<Attachment>>() {
                    };
                    ResultCodeObject<Attachment> resultObj = null;

                    try {
                        Gson gson = new Gson();
                        resultObj = gson.fromJson(result.toString(), tt.getType());
                    } catch (JsonSyntaxException e1) {
                        e1.printStackTrace();
                    }

                    // Status "0" means success. Any other status, or an unparseable body, marks
                    // the row as failed and shows the server's error text.
                    if (Optional.fromNullable(resultObj).isPresent() && resultObj.status.equals("0")) {
                        Attachment atm = resultObj.result;
                        if (Optional.fromNullable(atm).isPresent()) {
                            // The id the server assigned is written back onto the attachment, so
                            // the comment posted next refers to the saved record.
                            ticketCommentForSend.attachments.get(0).id = atm.id;

                            // 发送工单回复
                            sendTicketReply(ticketCommentForSend, pb_sending, ib_notice);
                        }
                    } else {
                        ticketCommentForSend.sendmsg = 4;
                        pb_sending.setVisibility(View.GONE);
                        ib_notice.setVisibility(View.VISIBLE);
                        mBaseActivity.showHttpErrorDescription(result.toString());
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The network failure path is marked the same way as a server error, but shows the
                // generic network message.
                ticketCommentForSend.sendmsg = 4;
                pb_sending.setVisibility(View.GONE);
                ib_notice.setVisibility(View.VISIBLE);

                mBaseActivity.showNetworkAnomalyDescription();
            }
        });
    }

    /**
     * 发送工单回复
     *
     * @param ticketCommentForSend
     * @param pb_sending
     * @param ib_notice
     */
    private void sendTicketReply(final TicketComment ticketCommentForSend, final ProgressBar pb_sending,
                                 final ImageView ib_notice) {

        // The status is read once before the request, so the success callback tests the status the
        // reply was sent with.
        final String ticketCommentStatus = ticketCommentForSend.status;

        // 判断是否是新工单
        if (mStatus.equals("new")) {
            ticketCommentForSend.ticket = new Ticket();
            ticketCommentForSend.ticket.id = new Integer(mTicketId);
            ticketCommentForSend.ticket.status = "open";
        }

        // 将工单回复转为JSON字符串
        String ticketComment = null;
        try {
            // The local send-state field sendmsg is listed for exclusion so it is not serialized
            // into the posted comment.
            String[] fieldName = {"sendmsg"};
            Gson gson = new GsonBuilder().setExclusionStrategies((new ExclusionField(fieldName))).create();

            ticketComment = gson.toJson(ticketCommentForSend);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return;
        }

        // 设置请求参数
        NetWorkRequestParams params = new NetWorkRequestParams();
        params.put("ticket_comment", ticketComment);
        params.setUseExistingJsonStreamer(true);

        // 设置工单Id所对应的请求URL
        String addr = Utils.replaceURL("/api/v1/tickets/{ticketId}/ticket_comments.json", mTicketId);

        // 发送工单回复
        mBaseActivity.mNetWorkSendRequest.post(addr, params, new NetAsynHttpRequestCallBack() {

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
            }

            @Override
            public void sendSuccessMessage(int resultCode, NetWorkAnalyticalParameters analyticalParameters,
                                           Header[] headers, Object result) {

                if (!Optional.fromNullable(result).isPresent()) {
                    ticketCommentForSend.sendmsg = 4;
                    pb_sending.setVisibility(View.GONE);
                    ib_notice.setVisibility(View.VISIBLE);
                } else {
                    TypeToken<ResultCodeObject<TicketComment>> tt = new TypeToken<ResultCodeObject<TicketComment>>() {
                    };

                    ResultCodeObject<TicketComment> resultObj = null;
                    try {
                        Gson gson = new Gson();
                        resultObj = gson.fromJson(result.toString(), tt.getType());
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    if (Optional.fromNullable(resultObj).isPresent() && resultObj.status.equals("0")) {

                        // 3 marks the reply as sent; the progress bar and notice icon are both
                        // hidden.
                        ticketCommentForSend.sendmsg = 3;
                        pb_sending.setVisibility(View.GONE);
                        ib_notice.setVisibility(View.GONE);

                        // 回复成功后通知宿主Activity
                        if (mBaseActivity instanceof OnListenTicketReplyResult) {
                            // onTicketReplyResult fires only for replies whose status is "solved";
                            // a null status skips it.
                            if(Optional.fromNullable(ticketCommentStatus).isPresent() && ticketCommentStatus.equals("solved"))
                                ((OnListenTicketReplyResult) mBaseActivity).onTicketReplyResult();
                            // This check is separate from the one above, so a "solved" reply on a
                            // new ticket triggers both callbacks.
                            if(mStatus.equals("new"))
                                ((OnListenTicketReplyResult) mBaseActivity).onTicketReplyToSelf();
                        }
                    } else {
                        ticketCommentForSend.sendmsg = 4;
                        pb_sending.setVisibility(View.GONE);
                        ib_notice.setVisibility(View.VISIBLE);
                        mBaseActivity.showHttpErrorDescription(result.toString());
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                ticketCommentForSend.sendmsg = 4;
                pb_sending.setVisibility(View.GONE);
                ib_notice.setVisibility(View.VISIBLE);
                mBaseActivity.showNetworkAnomalyDescription();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mBind) {
            Log.i(TAG, "onDestroy()");
            // The flag is cleared before unbinding so a repeated onDestroy cannot unbind twice.
            mBind = false;
            mBaseActivity.unbindService(mServiceConnection);
        }
    }


    @Override
    @TargetApi(14)
    public boolean canScrollVertically(int direction) {
        return mReplyList.canScrollVertically(direction);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Going back to page 1 makes the response go through addList rather than appendList.
        mPage = 1;
        requestTicketLogList();
    }

    /**
     * 关闭控件刷新的UI
     */
    private void cancelLoadUI(){
        mReplyList.stopRefresh();
        mReplyList.stopLoadMore();
        mReplyList.setRefreshTime( "刚刚");
    }

    /**
     * 上拉加载
     */
    @Override
    public void onLoadMore() {
        // Example: mPage 2, mCount 10 and mTotal 20 give 20 >= 20, so there is nothing more to
        // load. The loading footer is then closed after a two-second delay instead of sending a
        // request.
        if(mPage * mCount >= mTotal){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    cancelLoadUI();
                }
            }, 2000);
        }else{
            // The page is advanced before the request. The failure handlers and the error branch
            // roll it back so a retry asks for the same page.
            mPage ++;
            requestTicketLogList();
        }
    }

    /**
     * 请求留言日志列表
     */
    private void requestTicketLogList() {
        // 请求得到留言日志列表
        NetWorkRequestParams params = new NetWorkRequestParams("_page",mPage,"_count",mCount);

        // 设置工单Id所对应的请求URL
        String addr = Utils.replaceURL("/api/v1/tickets/{ticketId}/ticket_comments.json", mTicketId);
        // Passing this fragment as the callback routes list-page results to the sendSuccessMessage
        // and sendFailureMessage below.
        mBaseActivity.mNetWorkSendRequest.get(addr, params, this);
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        return new NetWorkAnalyticalParameters(NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
    }

    @Override
    public void sendSuccessMessage(int resultCode, NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
                                   Object result) {
        // 关闭控件刷新ui
        cancelLoadUI();

        if (Optional.fromNullable(result).isPresent()) {
            ResultCodeObject<Map<String, Object>> resultMap = mBaseActivity.parsingHttpResultToMap(result.toString());
            if (Optional.fromNullable(resultMap).isPresent() && resultMap.status.equals("0")) {

                TicketCommentResult ticketCommentResult = mBaseActivity.parsingHttpResultToT(result.toString(), TicketCommentResult.class);
                if(Optional.fromNullable(ticketCommentResult).isPresent()){

                    // mTotal is refreshed on every successful page and drives the end-of-list
                    // check in onLoadMore.
                    mTotal = ticketCommentResult._total;

                    // Example: a _total of 25 with mCount 10 enables load-more. Pages 2 and 3 can
                    // then load, and at page 3, 30 >= 25 stops further requests.
                    if(mTotal <= mCount)
                        mReplyList.setPullLoadEnable(false);
                    else
                        mReplyList.setPullLoadEnable(true);

                    // Page 1 goes through addList, while later pages are added through appendList.
                    if(mPage > 1)
                        mReplyAdapter.appendList(ticketCommentResult.ticket_comments);
                    else
                        mReplyAdapter.addList(ticketCommentResult.ticket_comments);
                }
            } else {
                // Rolls back the increment made by onLoadMore. For example, a failed request for
                // page 3 leaves mPage at 2.
                if (mPage > 1)
                    mPage --;
                mBaseActivity.showHttpErrorDescription(result.toString());
            }
        }
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        // 关闭控件刷新ui
        cancelLoadUI();
        // Same rollback as the error-status branch. Page 1 is never decremented, so mPage stays at
        // least 1.
        if (mPage > 1)
            mPage --;
        mBaseActivity.showNetworkAnomalyDescription();
    }
}
