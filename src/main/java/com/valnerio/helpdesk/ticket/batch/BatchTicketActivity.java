/*
 * Lets the user enter one subject, pick several active engineers from a multi-choice list, and
 * create one open ticket for each picked engineer. onCreate asks for one page of 100 engineers and
 * fills mEngineers in the same order as the list rows. onClick maps checked rows back to
 * engineers, sends one create request for each, and counts the answers. When every request has
 * answered, whatever the outcome, the activity finishes and returns the number of tickets created.
 */
package com.valnerio.helpdesk.ticket.batch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.service.EngineerService;
import com.valnerio.helpdesk.service.TicketService;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名: BatchTicketActivity
 * @description: 多客服批量派单：同一主题给选中的每位客服各建一张工单，
 * 返回成功派发的张数（ticket_batch_num）
 */
public class BatchTicketActivity extends BaseActivity implements View.OnClickListener {

	private EditText mEtSubject;
	private ListView mLvEngineers;
	/**
	 * Indexes match list rows because the adapter's names are built from this list in the same
	 * order.
	 */
	private final List<Engineer> mEngineers = new ArrayList<>();
	/**
	 * Answers and successes of the current batch, both reset on each submit.
	 */
	private int mAnswers;
	private int mCreated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batch_ticket);
		initTitle(getString(R.string.batch_ticket_title), "finish");
		setFinishClick(getString(R.string.batch_ticket_submit), this);
		mEtSubject = (EditText) findViewById(R.id.et_batch_ticket_subject);
		mLvEngineers = (ListView) findViewById(R.id.lv_batch_ticket_engineers);
		mLvEngineers.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		EngineerService.getInstance().searchEngineerList("", 1, 100, "{\"status\":1}",
				"id,user.name,user.id,defaultServiceDesk.name,defaultServiceDesk.id", (result, isSuccess, isRight) -> {
					// On a failed or empty answer the list stays empty, and submitting then shows
					// the choose-engineer toast.
					if (result == null || result.engineers == null) {
						return;
					}
					mEngineers.addAll(result.engineers);
					List<String> names = new ArrayList<>();
					for (Engineer engineer : mEngineers) {
						// An engineer without a user is shown by id.
						names.add(engineer.user == null ? String.valueOf(engineer.id) : engineer.user.name);
					}
					mLvEngineers.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
				});
	}

	@Override
	public void onClick(View v) {
		String subject = mEtSubject.getText().toString().trim();
		List<Engineer> chosen = new ArrayList<>();
		SparseBooleanArray checked = mLvEngineers.getCheckedItemPositions();
		// Only rows inside mEngineers are read; a null checked array leaves chosen empty.
		for (int i = 0; checked != null && i < mEngineers.size(); i++) {
			if (checked.get(i)) {
				chosen.add(mEngineers.get(i));
			}
		}
		if (TextUtils.isEmpty(subject)) {
			showToast("请输入主题");
			return;
		}
		if (chosen.isEmpty()) {
			showToast("请选择客服");
			return;
		}
		showLoadingDialog(null);
		mAnswers = 0;
		mCreated = 0;
		for (final Engineer engineer : chosen) {
			Ticket ticket = new Ticket();
			ticket.subject = subject;
			ticket.status = "open";
			// Each ticket gets the signed-in user as requester and the engineer's default service
			// desk.
			ticket.requester = EweiDeskInfo.getUserInfo().user;
			ticket.engineer = engineer;
			ticket.serviceDesk = engineer.defaultServiceDesk;
			TicketService.getInstance().createTicket(ticket, (result, isSuccess, isRight) -> {
				if (isSuccess) {
					mCreated++;
				}
				// Finishes once the answer count reaches the number chosen. Example: three
				// engineers, two created and one failed, gives ticket_batch_num 2 after the third
				// answer.
				if (++mAnswers == chosen.size()) {
					hideLoadingDialog();
					setResult(RESULT_OK, new Intent().putExtra("ticket_batch_num", mCreated));
					finish();
				}
			});
		}
	}
}
