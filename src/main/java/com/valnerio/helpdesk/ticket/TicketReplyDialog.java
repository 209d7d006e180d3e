/*
 * Shows a dialog where an agent types a note to go with a ticket action, then sends it through
 * TicketService and reports the outcome. A setData overload first describes the move in a
 * TicketUpdate, with "from" as the current holder and "to" as the target, and sets the title and
 * default text for the action type. It also binds the confirm button to sentReply. sentReply
 * builds a TicketComment from the text, the lock state, the user, the device and the optional
 * location, then picks the service call. Every call shares requestListener, which closes the
 * dialog on success, broadcasts an EventBus notice and passes the comment to the optional
 * ReplyResultListener.
 */
package com.valnerio.helpdesk.ticket;

import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.mobile.application.EweiHelpApplication;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.entity.EventBusNotify;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.entity.TicketUpdate;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.utility.ExclusionField;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;
import com.valnerio.helpdesk.widget.dialog.ComAlertDialog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.util.Date;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

public class TicketReplyDialog {
	private AlertDialog alertDialog;
	private TextView mTvReplyTitle;
	private TextView mTvCancel;
	private TextView mTvConfirm;
	private EditText mEtReplyInfo;
	private ImageView mIvLock;
	private BaseActivity baseActivity;

	private boolean isPublic;
	private TicketComment tempTc;

	private Gson gson;

	private ReplyResultListener replySuccessListener;

	/**
	 * Shared callback for every request sent from sentReply. On success it hides the loading
	 * dialog, closes the dialog, clears the text box and posts an EventBusNotify with type 2001
	 * and obj true. The result listener, if set, is called on failure as well, with the tempTc
	 * from the latest send.
	 */
	private EweiCallBack.RequestListener requestListener=new EweiCallBack.RequestListener() {
		@Override
		public void requestInfo(Object result, boolean isSuccess, boolean isRight) {
			if(baseActivity!=null)
				baseActivity.hideLoadingDialog();
			if(isSuccess){
				alertDialog.cancel();
				mEtReplyInfo.setText("");
				ToastUtils.showToast("回复成功！");
				EventBusNotify ebn=new EventBusNotify();
				ebn.type=2001;
				ebn.obj=true;
				EventBus.getDefault().post(ebn);
			}else{
				isSuccess=false;
			}
			if(replySuccessListener!=null){
				replySuccessListener.onResult(isSuccess,tempTc);
				alertDialog.cancel();
			}
		}
	};

	/**
	 * Receives the outcome of a send and the TicketComment that went with it, so a caller can show
	 * the reply without reloading.
	 */
	public interface ReplyResultListener {
		void onResult(boolean isSuccess, TicketComment tc);
	}

	/**
	 * The view is always built first. baseActivity is kept only when the context is a
	 * BaseActivity; otherwise every loading-dialog call in this class is skipped.
	 */
	public TicketReplyDialog(Context context) {
		initDialog(context);
		if (context instanceof BaseActivity)
			baseActivity = (BaseActivity) context;
	}

	private void initDialog(Context context) {
		alertDialog = new AlertDialog.Builder(context).create();
		View view = View.inflate(context, R.layout.dialog_ticket_reply, null);
		alertDialog.setView(view);
		alertDialog.getWindow().setBackgroundDrawableResource(
				R.drawable.shape_clearedittext_bk);
		WindowManager.LayoutParams params = alertDialog.getWindow()
				.getAttributes();
		// Dialog width is the screen width minus 80 px. For example, a 1080 px wide screen gives a
		// 1000 px dialog.
		params.width = Utils.getDisplayWidth(context) - 80;
		alertDialog.getWindow().setAttributes(params);
		mTvReplyTitle = (TextView) view.findViewById(R.id.tv_ticket_reply_title);
		mTvCancel = (TextView) view.findViewById(R.id.tv_ticket_reply_cancel);
		mTvConfirm = (TextView) view.findViewById(R.id.tv_ticket_reply_confirm);
		mEtReplyInfo = (EditText) view.findViewById(R.id.et_ticket_reply_info);
		mIvLock = (ImageView) view.findViewById(R.id.iv_ticket_reply_lock);
		mTvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		// The lock icon toggles isPublic and swaps the icon and the text-box background. Despite
		// the name, isPublic true means the reply is private (see sentReply, where open =
		// !isPublic).
		mIvLock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isPublic) {
					mIvLock.setImageResource(R.mipmap.suo);
					mEtReplyInfo
							.setBackgroundResource(R.drawable.shape_chat_reply_unlock_bk);
				} else {
					mIvLock.setImageResource(R.mipmap.suo_dianji);
					mEtReplyInfo
							.setBackgroundResource(R.drawable.shape_chat_reply_lock_bk);
				}
				isPublic = !isPublic;
			}
		});
	}

	/**
	 * A null or empty title is ignored and the layout's title stays. It returns this so calls can
	 * be chained.
	 */
	public TicketReplyDialog setTitle(String titleName) {
		if (!TextUtils.isEmpty(titleName))
			mTvReplyTitle.setText(titleName);
		return this;
	}

	/**
	 * Base overload that the others delegate to. dataType must not be null, because a Java switch
	 * on a null String throws NullPointerException. The case labels must match those in sentReply
	 * character for character, including any trailing space. Types with no case keep the layout's
	 * title and empty text.
	 */
	public TicketReplyDialog setData(final TicketUpdate tempUpdateInfo,
			final String dataType) {

		switch (dataType) {
		case "to_mine":
			setTitle("我来处理");
			mEtReplyInfo.setText("我来处理");
			break;
		case "grab":
			setTitle("抢单");
			mEtReplyInfo.setText("我来处理");
			break;
		case "accept":
			setTitle("接单");
			mEtReplyInfo.setText("确认接单");
			break;
		// These types change neither the title nor the text, and sentReply sends nothing for them.
		case "out_delete":
			break;
		case "delete":
			break;
		case "out_suspended":
			break;
		case "assign":
		case "assign_workflow":
			setTitle("工单分派");
			break;
		case "solved":
			setTitle("处理完毕");
			// Hide the lock and force the reply into the public state
			mIvLock.setVisibility(View.GONE);
			mIvLock.setImageResource(R.mipmap.suo);
			mEtReplyInfo.setBackgroundResource(R.drawable.shape_chat_reply_unlock_bk);
			isPublic = false;
			break;
		case "out_pending":
			setTitle("取消暂停");
			break;
		case "pending":
			setTitle("暂停工单");
			break;
		case "reset":
			setTitle("重置工单");
			break;
		case "accept_to_pending":
			setTitle("接单并置为暂停");
			break;
		case "accept_to_solved":
			setTitle("接单并处理完毕");
			break;
		case "grab_to_pending":
			setTitle("抢单并置为暂停");
			break;
		case "grab_to_solved ":
			setTitle("抢单并处理完毕");
			break;
		case "add_as_solution ":
			setTitle("添加解决方案");
			break;
		case "previous_node":
			setTitle("退回上一个节点");
			break;
		case "next_node":
			setTitle("转交下一个节点");
			break;

		}

		// The listener is replaced on each setData call, so the last TicketUpdate and dataType
		// passed in are the ones sent.
		mTvConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sentReply(tempUpdateInfo, dataType);
			}
		});



		return this;
	}

	/**
	 * Builds a move from the ticket's current holder to a workflow template. The "from" text is
	 * "客服：desk/user" when the assigned engineer has a user name, else "客服组：desk". For example,
	 * desk D with user U gives "客服：D/U", and desk D with no engineer gives "客服组：D". The template
	 * id set here is what the assign_workflow branch in sentReply checks before sending.
	 */
	public TicketReplyDialog setData(Ticket mTicket,
			WorkFlowTemplate workflowTemplate, final String dataType) {

		final TicketUpdate tempUpdateInfo = new TicketUpdate();
		tempUpdateInfo.id = mTicket.id;
		tempUpdateInfo.ticketId = mTicket.id;
		String deskName = "";
		if (mTicket.serviceDesk != null)
			deskName = Utils.chgServiceDeskName(mTicket.serviceDesk.name);
		String userName = "";
		if (mTicket.engineer != null && mTicket.engineer.user != null)
			userName = mTicket.engineer.user.name;
		String oldSerIInfo = "";
		if (!TextUtils.isEmpty(userName)) {
			oldSerIInfo = String.format("客服：%1$s/%2$s", deskName, userName);
		} else {
			oldSerIInfo = String.format("客服组：%1$s", deskName);
		}
		tempUpdateInfo.from = oldSerIInfo;

		tempUpdateInfo.activitiWorkflowTemplateId = workflowTemplate.id;
		tempUpdateInfo.to = String.format("工作流：%1$s", workflowTemplate.name);
		return setData(tempUpdateInfo, dataType);
	}

	/**
	 * Target is a service desk only. engineerId is not set here, so the assign branch in sentReply
	 * chooses the service-desk endpoint.
	 */
	public TicketReplyDialog setData(Ticket mTicket,
			ServiceDesk serviceDesk, final String dataType) {

		final TicketUpdate tempUpdateInfo = new TicketUpdate();
		tempUpdateInfo.id = mTicket.id;
		tempUpdateInfo.ticketId = mTicket.id;
		String deskName = "";
		if (mTicket.serviceDesk != null)
			deskName = Utils.chgServiceDeskName(mTicket.serviceDesk.name);
		String userName = "";
		if (mTicket.engineer != null && mTicket.engineer.user != null)
			userName = mTicket.engineer.user.name;
		String oldSerIInfo = "";
		if (!TextUtils.isEmpty(userName)) {
			oldSerIInfo = String.format("客服：%1$s/%2$s", deskName, userName);
		} else {
			oldSerIInfo = String.format("客服组：%1$s", deskName);
		}
		tempUpdateInfo.from = oldSerIInfo;

		tempUpdateInfo.serviceDeskId = serviceDesk.id;
		tempUpdateInfo.to = String.format("客服组：%1$s", Utils.chgServiceDeskName(serviceDesk.name));
		return setData(tempUpdateInfo, dataType);
	}

	/**
	 * Target is a specific engineer in a given desk. Setting engineerId makes assign and to_mine
	 * use the engineer endpoint, and engineer.user must be non-null for the "to" text.
	 */
	public TicketReplyDialog setData(Ticket mTicket,
			Engineer engineer, ServiceDesk serviceDesk, final String dataType) {

		final TicketUpdate tempUpdateInfo = new TicketUpdate();
		tempUpdateInfo.id = mTicket.id;
		tempUpdateInfo.ticketId = mTicket.id;
		String deskName = "";
		if (mTicket.serviceDesk != null)
			deskName = Utils.chgServiceDeskName(mTicket.serviceDesk.name);
		String userName = "";
		if (mTicket.engineer != null && mTicket.engineer.user != null)
			userName = mTicket.engineer.user.name;
		String oldSerIInfo = "";
		if (!TextUtils.isEmpty(userName)) {
			oldSerIInfo = String.format("客服：%1$s/%2$s", deskName, userName);
		} else {
			oldSerIInfo = String.format("客服组：%1$s", deskName);
		}
		tempUpdateInfo.from = oldSerIInfo;

		tempUpdateInfo.engineerId = engineer.id;
		tempUpdateInfo.serviceDeskId = serviceDesk.id;
		tempUpdateInfo.to = String.format("客服：%1$s/%2$s",
				Utils.chgServiceDeskName(serviceDesk.name),engineer.user.name);
		return setData(tempUpdateInfo, dataType);
	}

	public TicketReplyDialog setData(Ticket mTicket,
			Engineer engineer, final String dataType) {

		final TicketUpdate tempUpdateInfo = new TicketUpdate();
		// A null ticket id becomes 0 in id, while ticketId keeps the raw value.
		tempUpdateInfo.id = mTicket.id == null ? 0 : mTicket.id;
		tempUpdateInfo.ticketId = mTicket.id;
		String deskName = "";
		if (mTicket.serviceDesk != null)
			deskName = Utils.chgServiceDeskName(mTicket.serviceDesk.name);
		String userName = "";
		if (mTicket.engineer != null && mTicket.engineer.user != null)
			userName = mTicket.engineer.user.name;
		String oldSerIInfo = "";
		if (!TextUtils.isEmpty(userName)) {
			oldSerIInfo = String.format("客服：%1$s/%2$s", deskName, userName);
		} else {
			oldSerIInfo = String.format("客服组：%1$s", deskName);
		}
		tempUpdateInfo.from = oldSerIInfo;

		tempUpdateInfo.engineerId = engineer.id;
		// The target desk comes from the engineer's defaultServiceDesk, so that field must be
		// non-null.
		tempUpdateInfo.serviceDeskId = engineer.defaultServiceDesk.id;
		tempUpdateInfo.to = String.format("客服：%1$s/%2$s",
				Utils.chgServiceDeskName(engineer.defaultServiceDesk.name),
				engineer.user.name);
		return setData(tempUpdateInfo, dataType);
	}

	/**
	 * Only describes the current holder and sets no target. It suits actions such as grab, accept,
	 * pending or solved that send just the comment.
	 */
	public TicketReplyDialog setData(Ticket mTicket, final String dataType) {

		final TicketUpdate tempUpdateInfo = new TicketUpdate();
		tempUpdateInfo.id = mTicket.id == null ? 0 : mTicket.id;
		tempUpdateInfo.ticketId = mTicket.id;
		String deskName = "";
		if (mTicket.serviceDesk != null)
			deskName = Utils.chgServiceDeskName(mTicket.serviceDesk.name);
		String userName = "";
		if (mTicket.engineer != null && mTicket.engineer.user != null)
			userName = mTicket.engineer.user.name;
		String oldSerIInfo = "";
		if (!TextUtils.isEmpty(userName)) {
			oldSerIInfo = String.format("客服：%1$s/%2$s", deskName, userName);
		} else {
			oldSerIInfo = String.format("客服组：%1$s", deskName);
		}
		tempUpdateInfo.from = oldSerIInfo;
		return setData(tempUpdateInfo, dataType);
	}

	public void show() {
		// When the license deadline check is true, a one-button notice is shown instead of the
		// reply dialog.
		if (EweiDeskInfo.isDeadline()) {
			new ComAlertDialog(baseActivity).setConfirmClickDismiss().setTitleName(R.string.provider_license_deadline).hideCancelText().show();
		} else {
			getAlertDialog().show();
		}
	}

	public AlertDialog getAlertDialog() {
		return alertDialog;
	}

	/**
	 * Builds a Gson lazily and caches it in the field. The ExclusionField is given the key
	 * "sendmsg" to leave that field out of serialization.
	 */
	private Gson getGson() {
		if (gson == null) {
			String[] keys = new String[] {"sendmsg"};
			gson=new GsonBuilder().setExclusionStrategies(new ExclusionField(keys)).create();
		}
		return gson;
	}

	private void sentReply(final TicketUpdate ticketInfo,
			final String dataType) {
		// A new comment is built on every confirm and kept in tempTc, so the result listener gets
		// the one from the most recent send.
		tempTc = new TicketComment();
		tempTc.open = !isPublic; // isPublic = false，代表公开，所以open = true
		// The content is trimmed, so text of only spaces counts as empty in the checks below.
		tempTc.type = 1;
		tempTc.content = mEtReplyInfo.getText().toString().trim();
		tempTc.user = EweiDeskInfo.getUserInfo().user;
		tempTc.createdAt = DateUtils.dateToString(new Date(),
				"yyyy-MM-dd HH:mm:ss");

		// Location is attached only when the last activity has a POI, location is enabled and the
		// address is non-empty. Coordinates are added only if Utils.isLocation accepts them. axisX
		// holds longitude and axisY holds latitude, each rounded to 10 decimals with BigDecimal
		// rounding mode 4 (ROUND_HALF_UP).
		BaseActivity lastActivity = EweiHelpApplication.getLastActivity();
		if (lastActivity != null) {
			PoiInfo pi = lastActivity.getmPoiInfo();
			if (pi != null && EweiDeskInfo.isOpenLoction()) {
				if (!TextUtils.isEmpty(pi.address)) {
					tempTc.address = pi.address;
					if (pi.location != null
							&& Utils.isLocation(pi.location.latitude,
							pi.location.longitude)) {
						BigDecimal b = new BigDecimal(
								pi.location.longitude);
						tempTc.axisX = b.setScale(10,4).doubleValue();
						BigDecimal b1 = new BigDecimal(
								pi.location.latitude);
						tempTc.axisY = b1
								.setScale(10,4).doubleValue();
					}
				}

			}
		}

		tempTc.equipment = android.os.Build.MANUFACTURER;
		tempTc.ticket = new Ticket();
		tempTc.ticket.id = ticketInfo.id;

		// Random UUID with the dashes removed, giving 32 hex characters.
		tempTc.uId = UUID.randomUUID().toString().replace("-", "");

		// The assign endpoints send the whole TicketUpdate, so the comment travels inside it.
		ticketInfo.ticketComment = tempTc;
		try {
			switch (dataType) {
			// For grab, accept and to_mine an empty reply is filled with the same default text
			// setData put in the box, so these can be sent without typing.
			case "grab":
				if (TextUtils.isEmpty(tempTc.content))
					tempTc.content = "我来处理";
				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				TicketService.getInstance().sendTicketReply(dataType, tempTc,
						requestListener);
				break;
			case "accept":
				if (TextUtils.isEmpty(tempTc.content))
					tempTc.content = "确认接单";
				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				TicketService.getInstance().sendTicketReply(dataType, tempTc,
						requestListener);
				break;
			case "accept_to_solved":
			case "accept_to_pending":
			case "grab_to_pending":
			case "grab_to_solved ":
			case "pending":
			case "out_pending":
			case "solved":
			case "reset":
				// These actions need a non-empty reply. On empty input a toast is shown, nothing
				// is sent and the dialog stays open.
				if (TextUtils.isEmpty(tempTc.content)) {
					ToastUtils.showToast("回复不能为空");
					return;
				}

				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				TicketService.getInstance().sendTicketReply(dataType, tempTc,
						requestListener);
				break;

			case "add_as_solution ":
				if (TextUtils.isEmpty(tempTc.content)) {
					ToastUtils.showToast("回复不能为空");
					return;
				}
				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				TicketService.getInstance().sendTicketAsSolution(tempTc,
						requestListener);
				break;

			case "out_delete":
			case "out_suspended":
			case "delete":
				break;
			case "assign":
				if (TextUtils.isEmpty(tempTc.content)) {
					ToastUtils.showToast("回复不能为空");
					return;
				}

				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				// The endpoint is chosen by engineerId. The Engineer overloads set it, and the
				// ServiceDesk-only overload leaves it for the desk endpoint.
				if (ticketInfo.engineerId != null) {
					TicketService.getInstance().sendAssignToEngineer(
							String.valueOf(ticketInfo.id), ticketInfo,
							requestListener);
				} else {
					TicketService.getInstance().sendAssignToServicedesk(
							String.valueOf(ticketInfo.id), ticketInfo,
							requestListener);
				}
				break;
			case "assign_workflow":
				if (TextUtils.isEmpty(tempTc.content)) {
					ToastUtils.showToast("回复不能为空");
					return;
				}
				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				// The workflow call is made only when a template id was set, as the
				// WorkFlowTemplate overload of setData does.
				if (ticketInfo.activitiWorkflowTemplateId != null) {
					TicketService.getInstance().sendAssignToWorkflow(ticketInfo,
							requestListener);
				}
				break;
			case "next_node":
			case "previous_node":
				if (TextUtils.isEmpty(tempTc.content)) {
					ToastUtils.showToast("回复不能为空");
					return;
				}
				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				// The dataType string itself tells the service which direction to move the ticket.
				TicketService.getInstance().ticketToNextOrPrevious(dataType,
						String.valueOf(ticketInfo.id), tempTc, requestListener);
				break;
			case "to_mine":
				if (TextUtils.isEmpty(tempTc.content))
					tempTc.content = "我来处理";
				if (baseActivity != null)
					baseActivity.showLoadingDialog(null);
				// The assign-to-engineer call is made only when engineerId is set, so to_mine
				// needs an Engineer overload of setData.
				if (ticketInfo.engineerId != null) {
					TicketService.getInstance().sendAssignToEngineer(
							String.valueOf(ticketInfo.id), ticketInfo,
							requestListener);
				}
				break;
			}
		} catch (JsonSyntaxException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Optional. When set, it is called after every reply request finishes, successful or not.
	 */
	public void setReplySuccessListener(ReplyResultListener replySuccessListener) {
		this.replySuccessListener = replySuccessListener;
	}
}
