/*
 * Shows a list of tickets in a fragment and opens the consulting screen when a row is tapped. The
 * view-taking onCreateView wires a ListView to a CustomerEventListAdapter whose list
 * getEventItemData creates empty. Nothing in this class adds tickets to that list, and the
 * visibility hooks do nothing.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.CustomerEventListAdapter;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomersEventListFragment extends CustomFragment implements AdapterView.OnItemClickListener {
    private CustomerEventListAdapter mCustomerEventListAdapter;
    private List<Ticket> mEventItems;
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected int getLayoutById() {
        return R.layout.fragment_customers_event_list;
    }

    @Override
    protected void onCreateView(View view, Bundle savedInstanceState) {
        // Registers this fragment to take part in the host's options menu.
        setHasOptionsMenu(true);

        mListView = (ListView) view.findViewById(R.id.customers_event_list_id);
        mCustomerEventListAdapter = new CustomerEventListAdapter(getActivity(), getEventItemData());
        mListView.setAdapter(mCustomerEventListAdapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected void doWhileVisible() {

    }

    @Override
    protected void doWhileHide() {

    }


    private List<Ticket> getEventItemData() {
        // A new empty list replaces mEventItems on each call, so every view creation starts the
        // adapter with no tickets.
        mEventItems = new ArrayList<Ticket>();
        return mEventItems;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped position and item are ignored: every row starts ConsultingActivity with no
        // extras.
        startActivity(new Intent(getActivity(), ConsultingActivity.class));
    }
}
