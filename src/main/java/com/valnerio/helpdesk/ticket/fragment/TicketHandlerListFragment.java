/*
 * Lists service desks fetched from TicketService, with an extra workflow row put first, and routes
 * a tap to the next picking screen. initView reads the confirm flag and the ticket from the host
 * activity's intent. getData then starts the request, whose callback fills the adapter. A tap on
 * the workflow row (id 0) opens TicketWorkflowListActivity with request code 3. Any other desk
 * opens TicketEngineerListActivity with request code 2 and also passes that desk. The confirm flag
 * and the ticket are forwarded unchanged to either screen.
 */
package com.valnerio.helpdesk.ticket.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.base.BaseFragment;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.service.TicketService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.ticket.TicketEngineerListActivity;
import com.valnerio.helpdesk.ticket.TicketWorkflowListActivity;
import com.valnerio.helpdesk.adapter.TicketHandlerListAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class TicketHandlerListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private TicketHandlerListAdapter mHandlerListAdapter;
	private Ticket mTicketInfo;
	private int mConfirm;
	private ListView mLvServiceDeskList;
	
	@Override
	protected int getLayout() {
		return R.layout.fragment_ticket_handler_list;
	}

	@Override
	protected void initView(View view) {
		// The value falls back to 0 when the launching intent has no "confirm" extra.
		mConfirm = getActivity().getIntent().getIntExtra("confirm", 0);
		mTicketInfo = (Ticket) getActivity().getIntent().getSerializableExtra("ticket_info");
		mLvServiceDeskList = (ListView) view.findViewById(R.id.lv_svc_desk_list);
		mHandlerListAdapter = new TicketHandlerListAdapter(getActivity());
		mLvServiceDeskList.setAdapter(mHandlerListAdapter);
		mLvServiceDeskList.setOnItemClickListener(this);
	}

	@Override
	protected void getData() {
		requestServiceDeskList();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		ServiceDesk sd = mHandlerListAdapter.getItem(position);
		// Id 0 is reserved for the workflow row inserted in requestServiceDeskList, so the row's
		// id, not its position, picks the target screen.
		if (sd.id == 0) {
			Intent intent = new Intent(getActivity(), TicketWorkflowListActivity.class);
			intent.putExtra("confirm", mConfirm);
			intent.putExtra("ticket_info", mTicketInfo);
			// The call goes through the activity, so the result for codes 3 and 2 arrives in the
			// host activity's onActivityResult rather than in this fragment.
			getActivity().startActivityForResult(intent, 3);
		} else {
			Intent intent = new Intent(getActivity(), TicketEngineerListActivity.class);
			intent.putExtra("confirm", mConfirm);
			intent.putExtra("svcdesk", sd);
			intent.putExtra("ticket_info", mTicketInfo);
			getActivity().startActivityForResult(intent, 2);
		}
		NBSActionInstrumentation.onItemClickExit();
	}
	
	private void requestServiceDeskList() {
		TicketService.getInstance().requestServiceDeskList(1, 0, "", new EweiCallBack.RequestListener<ServiceDeskResult>() {
			@Override
			public void requestInfo(ServiceDeskResult sdResult, boolean isSuccess, boolean isRight) {
				// Only a null result is filtered out. The isSuccess and isRight flags are not
				// consulted, and on null the list stays as it was.
				if (sdResult != null) {
					List<ServiceDesk> deskList = sdResult.serviceDesks;

					ServiceDesk sd = new ServiceDesk();
					sd.id = 0;	// id 0 marks the workflow entry
					sd.name = "工作流";

					// The workflow row is inserted at index 0 of the returned list, so it always
					// shows as the first row above the real desks.
					deskList.add(0, sd);
					mHandlerListAdapter.addList(deskList);
				}
			}
		});
	}

	/**
	 * This returns false for every direction, so the fragment reports that it cannot scroll
	 * vertically.
	 */
	@Override
	public boolean canScrollVertically(int direction) {
		return false;
	}
}
