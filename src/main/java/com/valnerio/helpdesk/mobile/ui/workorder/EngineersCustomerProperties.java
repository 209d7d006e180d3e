package com.valnerio.helpdesk.mobile.ui.workorder;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.ui.workorder.service.BrowseUserInformationActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.workorder.EngineersCustomerProperties
 * 类描述：工单的客户属性。显示 ticket（Ticket）中请求者的资料，页面同 BrowseUserInformationActivity。
 */
public class EngineersCustomerProperties extends BrowseUserInformationActivity {

	@Override
	protected User getBrowseUser() {
		Ticket ticket = (Ticket) getIntent().getSerializableExtra("ticket");
		return ticket == null ? null : ticket.getRequester();
	}

	@Override
	protected int getTitleResource() {
		return R.string.title_activity_engineers_customer_properties;
	}
}
