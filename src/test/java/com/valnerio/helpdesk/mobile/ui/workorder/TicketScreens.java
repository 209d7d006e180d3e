package com.valnerio.helpdesk.mobile.ui.workorder;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.ui.home.EweiHelpDeskMainActivity;
import com.valnerio.helpdesk.mobile.ui.login.SplashScreenActivity;
import com.valnerio.helpdesk.testing.AppDriver;
import com.valnerio.helpdesk.testing.SignedIn;

import java.util.ArrayList;
import java.util.List;

/**
 * The way to a ticket as the engineer takes it: launcher, the views dashboard, a view's ticket
 * list, the search box, the ticket's conversation. Rows are tapped as the list does on a tap.
 */
class TicketScreens {

	/** Signs the engineer in and starts the app from the launcher; the dashboard is the first tab. */
	static EweiHelpDeskMainActivity launch(AppDriver driver) throws Exception {
		SignedIn.engineer();
		driver.start(SplashScreenActivity.class);
		return driver.waitFor(EweiHelpDeskMainActivity.class);
	}

	static ListView list(Activity activity, int id) {
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** Waits for the view on the dashboard and taps its row. */
	static CustomerServiceEventListActivity openView(AppDriver driver, Activity main, final String viewTitle)
			throws Exception {
		final ListView views = list(main, R.id.engineers_work_list_fragment);
		driver.waitUntil(() -> position(views, viewTitle) >= 0);
		tap(views, position(views, viewTitle));
		return driver.waitFor(CustomerServiceEventListActivity.class);
	}

	/** Opens the view, searches its list for the subject and taps the ticket. */
	static WorkorderConsultionActivity openTicket(AppDriver driver, String viewTitle, final String subject)
			throws Exception {
		Activity main = launch(driver);
		CustomerServiceEventListActivity tickets = openView(driver, main, viewTitle);
		final ListView list = list(tickets, R.id.listview_content_event_list);
		driver.waitUntil(() -> rows(list).size() > 0);
		((EditText) tickets.findViewById(R.id.filter_edit_1)).setText(subject);
		driver.waitUntil(() -> position(list, subject) >= 0 && rows(list).size() == 1);
		tap(list, position(list, subject));
		WorkorderConsultionActivity consultation = driver.waitFor(WorkorderConsultionActivity.class);
		final ListView conversation = (ListView) consultation.findViewById(R.id.mListView);
		driver.waitUntil(() -> conversation.getAdapter() != null && conversation.getAdapter().getCount() > 1);
		return consultation;
	}

	/** The list position of the first view or ticket whose shown title or subject is the text. */
	static int position(ListView list, String text) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if ((item instanceof Ticket || item instanceof ViewTicket) && AppDriver.texts(adapter.getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	/** A finger moving on the view from one height to another and letting go (a pull, a scroll). */
	static void drag(View view, int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		int step = fromY < toY ? 20 : -20;
		for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** The texts of every row of the list, the ones scrolled away included. */
	static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return rows;
	}
}
