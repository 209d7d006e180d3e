/*
 * Builds a three-entry submenu for a ticket screen and acts on two of the entries: the second
 * opens the engineer's customer-properties screen for the ticket, and the third flips the ticket's
 * starred (subscribed) state on the server. The provider is also its own network callback, so the
 * POST it sends comes back through sendSuccessMessage or sendFailureMessage. On success it updates
 * the ticket's flag and rewrites the third label, so the next submenu shows the opposite action.
 * setTicketData must be called before any menu click, because the click and callback paths read
 * both the ticket and the activity.
 */
package com.valnerio.helpdesk.mobile.action.provider;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.EngineersCustomerProperties;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.apache.http.Header;

public class ConsultingActionProvider extends ActionProvider implements
		MenuItem.OnMenuItemClickListener,NetAsynHttpRequestCallBack{

	/**
	 * Host activity that supplies the network request object, the JSON parsing and the crouton
	 * messages; it stays null until setTicketData runs.
	 */
	protected BaseActivity mBaseActivity;
	private Context mContext;
	/**
	 * Labels loaded once from the consulting_sort array; the third entry is overwritten by
	 * refreshStarredMenu, so the array must hold at least three entries.
	 */
	private String[] mMenuItems;
	private Ticket mTicket;

	public ConsultingActionProvider(Context context) {
		super(context);
		mContext = context;
		mMenuItems = mContext.getResources().getStringArray(
				R.array.consulting_sort);

	}

	/**
	 * The ticket must be non-null, since refreshStarredMenu reads its subscribed flag straight
	 * away to pick the third label.
	 */
	public void setTicketData(Ticket ticket, BaseActivity baseActivity) {
		mTicket = ticket;
		mBaseActivity = baseActivity;
		refreshStarredMenu();
	}

	@Override
	public View onCreateActionView() {
		return null;
	}

	/**
	 * Rebuilt each time the submenu opens, so a label changed by refreshStarredMenu appears on the
	 * next opening; the item ids 0, 1 and 2 given here are the values onMenuItemClick switches on.
	 */
	public void onPrepareSubMenu(SubMenu subMenu) {
		subMenu.clear();
		subMenu.add(0, 0, 0, mMenuItems[0])
				.setIcon(R.drawable.ticket_properties_icon)
				.setOnMenuItemClickListener(this);
		subMenu.add(0, 1, 0, mMenuItems[1])
				.setIcon(R.drawable.customer_properties_icpn)
				.setOnMenuItemClickListener(this);
		subMenu.add(0, 2, 0, mMenuItems[2])
				.setIcon(R.drawable.xin_logo54).setOnMenuItemClickListener(this);
		super.onPrepareSubMenu(subMenu);
	}

	@Override
	public boolean hasSubMenu() {
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case 1:
			mContext.startActivity(new Intent(mContext,EngineersCustomerProperties.class).putExtra(
					"ticket",mTicket));
			break;
		case 2:
			currentUserIsSubscribed();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 判断当前工单用户是否已经被关注
	 */
	private void currentUserIsSubscribed() {
		// A null flag counts as not subscribed, so an unknown state sends a subscribe request
		// rather than an unsubscribe.
		if (mTicket.getSubscribed() != null && mTicket.getSubscribed()) {
			getTicketUnsubscribeInformation();
		} else {
			getTicketSubscribeInformation();
		}
	}

	/**
	 * 添加关注
	 */
	private void getTicketSubscribeInformation() {
		// The cast to Object makes ImmutableMap.of infer Map<String, Object>, the type
		// replaceUrlExpression is given, whatever type getId returns.
		Map<String, Object> urlValue = ImmutableMap.of("ticketId",
				(Object) mTicket.getId());
		String url = ValidateUtility.replaceUrlExpression(urlValue,
				"/api/ticket/{ticketId}/subscribe.json");
		// The result arrives asynchronously through this provider's callback methods, not as a
		// return value.
		mBaseActivity.mNetWorkRequest.post(url,this);
	}

	/**
	 * 取消关注
	 */
	private void getTicketUnsubscribeInformation() {
		Map<String, Object> urlValue = ImmutableMap.of("ticketId",
				(Object) mTicket.getId());
		String url = ValidateUtility.replaceUrlExpression(urlValue,
				"/api/ticket/{ticketId}/unsubscribe.json");
		mBaseActivity.mNetWorkRequest.post(url,this);
	}

	@Override
	public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
		return new NetWorkAnalyticalParameters(
				NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,mContext,
				url);
	}

	@Override
	public void sendSuccessMessage(int statusCode,
			NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
			Object obj) {
		// Decides which request finished by matching the reported URL against the unsubscribe URL
		// rebuilt from the current ticket id. A match means the ticket is now unstarred (false);
		// any other URL is taken as a subscribe (true). Changing either URL template means
		// changing it in both places.
		Map<String, Object> urlValue = ImmutableMap.of("ticketId",
				(Object) mTicket.getId());
		if (analyticalParameters
				.getUrl()
				.equals(ValidateUtility.replaceUrlExpression(urlValue,
						"/api/ticket/{ticketId}/unsubscribe.json"))) {
			returnsDataDetermineWhetherCorrect(obj.toString(), false);
		} else {
			returnsDataDetermineWhetherCorrect(obj.toString(), true);
		}
	}

	@Override
	public void sendFailureMessage(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {
		// Any failed request, subscribe or unsubscribe, gives the same alert, and the ticket flag
		// is left unchanged.
		mBaseActivity.showCroutonMessage(R.string.network_errer,Style.ALERT,Configuration.DEFAULT);
	}

	/**
	 * 判断是否成功提交
	 */
	private void returnsDataDetermineWhetherCorrect(String jsonData,boolean data){
		// Only a parsed result whose status is the string "0" counts as success. Then the new flag
		// is stored on the shared ticket and the label is refreshed; anything else shows the
		// network error alert and keeps the old state.
		ResultCodeObject<Map<String, Object>> resultObject = mBaseActivity.parsingMapObjectjson(jsonData);
		if(Optional.fromNullable(resultObject).isPresent() && resultObject.getStatus().equals("0")){
			mTicket.setSubscribed(data);
			refreshStarredMenu();
			mBaseActivity.showCroutonMessage("操作成功!",Style.INFO,Configuration.DEFAULT);
		}else{
			mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT, Configuration.DEFAULT);
		}
	}
	
	private void refreshStarredMenu() {
		if (mTicket.getSubscribed() != null && mTicket.getSubscribed()) {
			mMenuItems[2] = "取消星标";
		} else {
			mMenuItems[2] = "添加星标";
		}
	}

}
