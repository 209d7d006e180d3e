/*
 * Builds and maintains the list of ticket property rows shown on a ticket's detail screen and
 * feeds them to a TicketPropertiesAdapter. updatePropertiesList must run first: it rebuilds seven
 * fixed system rows from a Ticket into mTicketProperties. updateCustomFields then relabels those
 * rows from the form's field definitions and appends custom-field rows. updateTicketStatus later
 * rewrites only the status row in place. Every change is pushed to the adapter either by handing
 * it rows or by notifying it.
 */
package com.valnerio.helpdesk.fragment.ticket;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.adapter.TicketPropertiesAdapter;
import com.valnerio.helpdesk.application.BaseActivity;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.entity.CustomField;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.entity.TicketCustomField;
import com.valnerio.helpdesk.entity.TicketProperty;
import com.valnerio.helpdesk.fragment.base.ScrollFragment;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class TicketDetailPropertiesFragment extends ScrollFragment {
    private static final String TAG = "PropertiesFragment";
    private BaseActivity mBaseActivity;
    private TicketPropertiesAdapter mPropertiesAdapter;
    private ListView mLvProperties;
    /**
     * Rows in display order, with the status row first; the update methods search this list by row
     * name or systemFieldKey, so it must stay in step with the adapter's contents.
     */
    private List<TicketProperty> mTicketProperties = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates with no parent, so the layout's root layout params are not applied against the
        // container.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ticket_detail_properties, null);
        initControl(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity; the cast result is needed
        // later because initControl builds the adapter with it, and onAttach runs before
        // onCreateView in the fragment lifecycle.
        mBaseActivity = (BaseActivity) activity;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Reports the fragment as unable to scroll in either direction, whatever value is passed.
        return false;
    }

    private void initControl(View view) {
        mLvProperties = (ListView) view.findViewById(R.id.lv_ticket_properties);
        mPropertiesAdapter = new TicketPropertiesAdapter(mBaseActivity);
        mLvProperties.setAdapter(mPropertiesAdapter);
    }

    /**
     * Finds the status row by its generated name, e.g. ticket number 42 gives "#42", and swaps in
     * the label for the new status. If updatePropertiesList has not run, the list is empty and
     * nothing changes.
     */
    public void updateTicketStatus(Ticket ticket) {
        String name = String.format("#%1$s", ticket.no.toString());
        for (TicketProperty tp : mTicketProperties) {
            if (tp.name.equals(name)) {
                // A status outside these seven cases leaves the previous label untouched but still
                // triggers a refresh.
                switch (ticket.status) {
                    case "open" :
                        tp.content="处理中";
                        break;
                    case "new":
                        tp.content="未分派";
                        break;
                    case "solved":
                        tp.content="处理完毕";
                        break;
                    case "closed":
                        tp.content="已关闭";
                        break;
                    case "deleted" :
                        tp.content="已删除";
                        break;
                    case "pending" :
                        tp.content="已暂停";
                        break;
                    case "suspended" :
                        tp.content="隔离区";
                        break;
                }
                mPropertiesAdapter.notifyDataSetChanged();
            }
        }
    }


    public void updatePropertiesList(Ticket ticket) {
        // Both the backing list and the adapter are cleared, so repeated calls replace the rows
        // rather than stacking them.
        mTicketProperties.clear();
        mPropertiesAdapter.removeAll();
        TicketProperty tp = new TicketProperty();
        tp.name = String.format("#%1$s", ticket.no.toString());
        // An unrecognised status leaves this row's content null.
        switch (ticket.status) {
            case "open" :
                tp.content="处理中";
                break;
            case "new":
                tp.content="未分派";
                break;
            case "solved":
                tp.content="处理完毕";
                break;
            case "closed":
                tp.content="已关闭";
                break;
            case "deleted" :
                tp.content="已删除";
                break;
            case "pending" :
                tp.content="已暂停";
                break;
            case "suspended" :
                tp.content="隔离区";
                break;
        }
        mTicketProperties.add(tp);

        TicketProperty subjectProperty = new TicketProperty();
        subjectProperty.name = "主题";
        subjectProperty.systemFieldKey = "subject";
        subjectProperty.required = true;
        subjectProperty.content = ticket.subject;
        mTicketProperties.add(subjectProperty);

        tp = new TicketProperty();
        tp.name = "抄送";
        tp.systemFieldKey = "ccs";
        tp.required = false;
        StringBuffer copyTo = new StringBuffer();
        // Each cc contributes its name, or its email when the name is null, and users with neither
        // are skipped; e.g. names "Ann" then "Bo" yield "Ann, Bo".
        if (Optional.fromNullable(ticket.ccs).isPresent() && ticket.ccs.size() > 0) {
            for (User ct : ticket.ccs) {
                if (Optional.fromNullable(ct.name).isPresent()) {
                    copyTo.append(copyTo.toString().isEmpty() ? ct.name : ", " + ct.name);
                } else if (Optional.fromNullable(ct.email).isPresent()) {
                    copyTo.append(copyTo.toString().isEmpty() ? ct.email :  ", " +  ct.email);
                }
            }
        }
        tp.content = copyTo.toString();
        mTicketProperties.add(tp);

        TicketProperty property = new TicketProperty();
        property.name = "类型";
        property.systemFieldKey = "ticket_type";
        property.required = false;
        if (Optional.fromNullable(ticket.ticketType).isPresent()) {
            property.content = ticket.ticketType.name;
        } else {
            // Absent lookups become an empty string rather than null, so the row still shows with
            // a blank value.
            property.content = "";
        }
        mTicketProperties.add(property);

        property = new TicketProperty();
        property.name = "服务目录";
        property.systemFieldKey = "service_catalog";
        property.required = false;
        if (Optional.fromNullable(ticket.serviceCatalog).isPresent()) {
            property.content = ticket.serviceCatalog.name;
        } else {
            property.content = "";
        }
        mTicketProperties.add(property);

        property = new TicketProperty();
        property.name = "优先级";
        property.systemFieldKey = "priority";
        property.required = false;
        if (Optional.fromNullable(ticket.priority).isPresent()) {
            property.content = ticket.priority;
        } else {
            property.content = "";
        }
        mTicketProperties.add(property);

        property = new TicketProperty();
        property.name = "标签";
        property.systemFieldKey = "tag";
        property.required = false;
        StringBuffer tags = new StringBuffer();
        if (Optional.fromNullable(ticket.tags).isPresent() && ticket.tags.size() > 0) {
            for (Tags tag : ticket.tags) {
                // The separator is added only when something is already in the buffer, so there is
                // no leading comma.
                tags.append(
                    tags.toString().isEmpty() ? tag.name : ", " + tag.name
                );
            }
        }
        property.content = tags.toString();
        mTicketProperties.add(property);
        mPropertiesAdapter.addList(mTicketProperties);
    }


    /**
     * Must follow updatePropertiesList, since fields with a systemFieldKey only affect rows that
     * list already holds. Calling it again appends the custom rows a second time.
     */
    public void updateCustomFields(Ticket ticket, List<CustomField> cfs) {
        List<TicketCustomField> tcfs = ticket.ticketCustomFields;
        List<TicketProperty> tps = new ArrayList<>();
        for (CustomField cf : cfs) {
            // Fields without a system key become new rows, and the field definition is kept in obj
            // for later use.
            if (Strings.isNullOrEmpty(cf.systemFieldKey)) {
                TicketProperty tp = new TicketProperty();
                tp.name = cf.title;
                tp.required = cf.required;
                // Takes the value of the first ticket field whose definition id matches; with no
                // match the content stays null.
                for (TicketCustomField tcf : tcfs) {
                    if (tcf.customField.id.equals(cf.id)) {
                        tp.content = tcf.value;
                        break;
                    }
                }
                tp.obj = cf;
                tps.add(tp);
            } else {
                for (TicketProperty tp : mTicketProperties) {
                    if (cf.systemFieldKey.equals(tp.systemFieldKey)) {
                        tp.required = cf.required;
                        // The field title replaces the built-in label, so a later
                        // updateTicketStatus lookup still works because the status row has no
                        // systemFieldKey and is never renamed here.
                        tp.name = cf.title;
                        if (tp.systemFieldKey.equals("priority")) {
                            // The stored priority is a raw value, so it is mapped to the option's
                            // display name.
                            updatePriority(tp, cf.customFieldOptions);
                        }
                    }
                }
            }
        }
        if (tps.size() > 0) {
            mTicketProperties.addAll(tps);
            mPropertiesAdapter.appendList(tps);
        } else {
            // Nothing was appended, but system rows may have been relabelled in place, so the
            // adapter still needs a refresh.
            mPropertiesAdapter.notifyDataSetChanged();
        }
    }

    // Replaces the stored priority value with its display name from the field options
    private void updatePriority(TicketProperty tp, String options) {
        // The anonymous subclass captures the generic element type so Gson can build NameValuePair
        // objects instead of untyped maps.
        TypeToken<List<NameValuePair>> tt =  new TypeToken<List<NameValuePair>>(){};
        List<NameValuePair> nvs = null;
        try {
            // Options are expected as a JSON array of name/value objects, e.g.
            // [{"name":"High","value":"high"}] turns content "high" into "High".
            nvs = new Gson().fromJson(options, tt.getType());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            // Malformed JSON leaves the raw priority value shown.
            return;
        }
        // Gson may produce null here, for example when options is null, and then the content is
        // left as is.
        if (Optional.fromNullable(nvs).isPresent()) {
            for (NameValuePair nv : nvs) {
                // Only the first option whose value matches is used.
                if (nv.value.equals(tp.content)) {
                    tp.content = nv.name;
                    break;
                }
            }
        }
    }
}
