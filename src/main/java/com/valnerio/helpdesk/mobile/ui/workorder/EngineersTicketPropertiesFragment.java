/*
 * Shows one help-desk ticket as an editable property list and drives its lifecycle actions against
 * the server. Loading is a chain: getTicket fetches the ticket, uiHandler stores it and calls
 * requestCustomFields, and sendSuccessMessage builds the rows with fillingWorkOrdersProperties,
 * then fetches the workflow first when the ticket has one. Tapping a row starts a picker activity;
 * onActivityResult writes the choice into mTicket and the adapter row, then modifyTicketProperties
 * posts it using the same request code. The action sheet runs status changes (solve, pend, reopen,
 * merge, delete, copy link), and several of them move on through mTickets with nextTicket. The
 * fields mTicket, mType, mAssignedRepairOrder and isNoticeRefresh carry state between the pick,
 * the request and its callback.
 */
package com.valnerio.helpdesk.mobile.ui.workorder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.adapter.EngineersTicketPropertiesAdapter;
import com.valnerio.helpdesk.mobile.application.EweiHelpPermissions;
import com.valnerio.helpdesk.mobile.entity.Engineer;
import com.valnerio.helpdesk.mobile.entity.NameValuePair;
import com.valnerio.helpdesk.mobile.entity.PriorityData;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.mobile.entity.RspResult;
import com.valnerio.helpdesk.mobile.entity.ServiceCatalog;
import com.valnerio.helpdesk.mobile.entity.ServiceDesk;
import com.valnerio.helpdesk.mobile.entity.TagIds;
import com.valnerio.helpdesk.mobile.entity.Tags;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketCustomField;
import com.valnerio.helpdesk.mobile.entity.TicketType;
import com.valnerio.helpdesk.mobile.entity.UpdateCustomField;
import com.valnerio.helpdesk.mobile.entity.User;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.mobile.ui.work.WorkSelectActivity;
import com.valnerio.helpdesk.mobile.ui.work.WorkSelectServerActivity;
import com.valnerio.helpdesk.mobile.ui.work.WorkTagActivity;
import com.valnerio.helpdesk.mobile.ui.work.dispatch.DispatchWorkActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldCheckActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldDateActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldOptionActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.customfield.CustomFieldTextActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.service.BrowseUserInformationActivity;
import com.valnerio.helpdesk.mobile.ui.workorder.service.TicketCustomerChoice;
import com.valnerio.helpdesk.mobile.ui.workorder.service.WorkersEditActivity;
import com.valnerio.helpdesk.mobile.utils.ArrayUtill;
import com.valnerio.helpdesk.mobile.utils.DateUtils;
import com.valnerio.helpdesk.mobile.utils.GJsonManagement;
import com.valnerio.helpdesk.mobile.utils.MyBaseUtils;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;
import com.valnerio.helpdesk.mobile.utils.TimeUtil;
import com.valnerio.helpdesk.mobile.utils.ValidateUtility;
import com.valnerio.helpdesk.mobile.weight.ActionSheet;
import com.valnerio.helpdesk.mobile.weight.CustomFragment;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixrivia.network.core.NetWorkHttpConstant;
import com.ixrivia.network.core.callback.NetAsynHttpRequestCallBack;
import com.ixrivia.network.core.http.entity.NetWorkAnalyticalParameters;
import com.ixrivia.network.core.http.entity.NetWorkRequestParams;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * The host activity must implement OnNotifyTicketChangeLisenter; onAttach enforces this. The
 * fragment is also its own callback for the custom-field GET and for most update posts, and its
 * own listener for list-row and action-sheet clicks.
 */
public class EngineersTicketPropertiesFragment extends CustomFragment implements AdapterView.OnItemClickListener,
        NetAsynHttpRequestCallBack, ActionSheet.MenuItemClickListener {

    /**
     * Request codes. These are passed to startActivityForResult in onItemClick and used as the
     * cases in onActivityResult and modifyTicketProperties.
     */
    private static final int WORKTAGACTIVITY = 9;

    /**
     * Opens WorkSelectActivity in priority mode; the chosen PriorityData comes back under
     * "SELECTTYPE_VALUE" and is posted to the priority endpoint.
     */
    private static final int WORKSELECTPriorityACTIVITY = 8;

    /**
     * Used for "options" custom fields through CustomFieldOptionActivity; the result carries the
     * reserialized option list and the chosen NameValuePair.
     */
    private static final int CUSUPDATEACTIVITY = 13;

    /**
     * Opens the requester browser; the returned User replaces the ticket requester, and its id is
     * posted to the requester endpoint.
     */
    private static final int BROWSEUSERINFORMATIONACTIVITY = 2;

    /**
     * Opens the service catalog picker; the deepest catalog level present in the result becomes
     * the ticket's catalog.
     */
    private static final int SERVERACTIVITY = 7;
    /**
     * Bundle key under which getTicket's callback hands the raw JSON response to uiHandler.
     */
    private static final String MSG_DATA = "rspJson";

    /**
     * Header text views, created in initEngineersTicketPropertiesHeadView; mTicketRightText holds
     * the subject, and its text is what the subject editor receives.
     */
    private TextView mTicketRightText;
    private TextView mHeadTicketState;
    private TextView mHeadTicketSla;
    private TextView mheadTicketTime;

    /**
     * Views below the list that show the status and its explanation, filled by
     * initTicketPropertiesBottomView and later by getCloseTimeOrderInformation.
     */
    private TextView mTicketStateText;
    private TextView mTicketStateInstructions;

    /**
     * Rows held back while the workflow template is fetched; requestWorkflowFields edits the
     * handler row in here and only then pushes the list to the adapter.
     */
    private List<Map<String, Object>> mTicketProperties;
    /**
     * Ticket list and index passed in by the launching intent; nextTicket walks it, and it stays
     * null when the intent does not carry a list.
     */
    private List<Ticket> mTickets;

    private ListView mListView;
    private EngineersTicketPropertiesAdapter mTicketPropertiesAdapter;
    /**
     * The host activity, told after every picker result and after nextTicket loads another ticket.
     */
    private OnNotifyTicketChangeLisenter mNotifyTicketChange;

    /**
     * The ticket on screen; it is replaced by the server copy in uiHandler and by the next list
     * entry in nextTicket.
     */
    private Ticket mTicket;
    /**
     * Points at mTicket once a picker returns, and goes back to null after a successful update;
     * the host reads it through getmNewTicketProperties.
     */
    private Ticket mNewTicketProperties = null;
    /**
     * Set once any update, merge, delete, solve, pend or reopen succeeds, and not cleared here;
     * the host reads it through isNoticeRefresh().
     */
    private boolean isNoticeRefresh = false;
    /**
     * Set when a dispatch result is picked so that, once the server accepts it, sendSuccessMessage
     * shows the dispatch notice and advances with nextTicket.
     */
    private boolean mAssignedRepairOrder = false;
    private String mGetTicketURL;
    /**
     * Index of mTicket inside mTickets; nextTicket increments it before each lookup.
     */
    private int mPosition;

    /**
     * Which kind of dispatch target the last request-code-3 result held: 0 engineer, 1 service
     * desk, 2 workflow template; modifyTicketProperties picks the endpoint from it.
     */
    private int mType = 0;

    /**
     * Callback the host activity must implement so that it hears about ticket edits.
     */
    public interface OnNotifyTicketChangeLisenter {
        void onTicketChange();
    }

    @Override
    protected int getLayoutById() {
        return R.layout.activity_engineers_ticket_properties;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast turns an activity that lacks the interface into an early ClassCastException
        // with a readable message, rather than a failure later at the first edit.
        super.onAttach(activity);
        try {
            mNotifyTicketChange = (OnNotifyTicketChangeLisenter) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNotifyTicketChangeLisenter");
        }
    }

    /**
     * Reads the ticket (and, in list mode, the ticket list) from the activity intent, builds the
     * list with its header, and sets the title to "#" plus the ticket number. The rows themselves
     * only arrive later, through the load chain started in setUserVisibleHint.
     */
    @Override
    protected void onCreateView(View root, Bundle savedInstanceState) {
        setHasOptionsMenu(false);
        // When the "single" extra equals this value, the intent also carries a JSON ticket list
        // and a start position; without them mTickets stays null and nextTicket just finishes the
        // activity.
        if (getActivity().getIntent().getIntExtra("single", 0) == 1023) {
            TypeToken<List<Ticket>> tt = new TypeToken<List<Ticket>>() {
            };
            mTickets = GJsonManagement.getInstance().fromJson(
                    getActivity().getIntent().getStringExtra("tickets"), tt);
            mPosition = getActivity().getIntent().getIntExtra("position", 0);
        }
        mTicket = (Ticket) getActivity().getIntent().getSerializableExtra("ticket");
        mListView = (ListView) root.findViewById(R.id.ticket_properties_list);
        // The header takes list position 0, so every list position is one more than its adapter
        // index; onItemClick relies on that offset. On older Android versions a header must be
        // added before setAdapter.
        mListView.addHeaderView(initEngineersTicketPropertiesHeadView());
        // The adapter starts empty; the rows are filled in once the custom fields (and possibly
        // the workflow) have loaded.
        mTicketPropertiesAdapter = new EngineersTicketPropertiesAdapter(mBaseActivity, null);
        // The adapter decides from the status whether rows are editable, and onItemClick ignores
        // taps while getListViewItemEnabled is false.
        mTicketPropertiesAdapter.setListViewItemEnabled(mTicket.getStatus());
        mListView.setAdapter(mTicketPropertiesAdapter);
        mTicketStateText = (TextView) root.findViewById(R.id.ticket_state_text);
        mTicketStateInstructions = (TextView) root.findViewById(R.id.ticket_state_instructions);
        initTicketPropertiesBottomView();
        mListView.setOnItemClickListener(this);
        mBaseActivity.getSupportActionBar().setTitle("#" + mTicket.getNo());
    }

    /**
     * Each time the page becomes visible, the ticket is reread from the intent extra and
     * refetched. refreshView writes mTicket back into that extra, so status changes made here
     * survive the reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            mTicket = (Ticket) getActivity().getIntent().getSerializableExtra("ticket");
            // Starts the load chain: ticket GET, then uiHandler, then the custom-field GET, then
            // possibly the workflow GET.
            getTicket(mTicket.getId());
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Sets the status on mTicket and redraws the header (status, priority, create/update time) and
     * the bottom explanation; refreshView calls it after each status change.
     */
    public void refreshTicketStatus(String ticketStatus) {
        mTicket.setStatus(ticketStatus);
        mHeadTicketState.setText(ValidateUtility.verifyVorkOrderStatus(mTicket.getStatus()));
        mHeadTicketSla.setText(mTicket.getPriority());
        String crateDate = TimeUtil.getDescriptionTimeFromTimestamp(mTicket.getCreatedAt());
        String ticketTime = String.format(getString(R.string.ticket_crate_time), crateDate);
        // The update-time part is appended only when the ticket has a non-empty updatedAt, so a
        // ticket never updated shows just its creation time.
        if (!Strings.isNullOrEmpty(mTicket.getUpdatedAt())) {
            String updateDate = TimeUtil.getDescriptionTimeFromTimestamp(mTicket.getUpdatedAt());
            ticketTime += String.format(getString(R.string.ticket_update_time), updateDate);
        }
        mheadTicketTime.setText(ticketTime);
        initTicketPropertiesBottomView();
    }

    /**
     * The overflow menu exists only while this page is visible, so a hidden page adds no items to
     * the shared action bar.
     */
    @Override
    protected void doWhileVisible() {
        setHasOptionsMenu(true);
    }

    @Override
    protected void doWhileHide() {
        setHasOptionsMenu(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_ticket_properties, menu);
        // Looks the overflow item up without using the result; the item's taps arrive in
        // onOptionsItemSelected.
        menu.findItem(R.id.consultion_overflow);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.consultion_overflow:
                // Switches the activity theme to the action-sheet style before the sheet is built.
                mBaseActivity.setTheme(R.style.ActionSheetStyleIOS7);
                showActionSheet();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the sheet from the menu array that matches the ticket status and hides the delete
     * entry from users without the "ticket_delete" permission. Nothing is shown when there is no
     * menu, as for a ticket deleted by merger.
     */
    private void showActionSheet() {
        String[] menuItems = accordingRepairOrderStatusMenu();
        if (Optional.fromNullable(menuItems).isPresent() && menuItems.length != 0) {
            boolean isEditPermission = EweiHelpPermissions.checkUserPermissons(mBaseActivity
                            .getEweiHelpApplication().getUserPermissions(),
                    "ticket_delete");
            if (!isEditPermission
                    && ArrayUtill.contains(menuItems, mBaseActivity.getResources().getString(
                            R.string.delete))) {
                // Drops the final entry, so the delete item must stay last in every status menu
                // array; with it last, the indexes of the remaining items, which the
                // ticketStatu*Menu methods switch on, do not move.
                menuItems = ArrayUtill.deleteAt(menuItems, menuItems.length - 1);
            }
            ActionSheet menuView = new ActionSheet(mBaseActivity);
            menuView.setCancelButtonTitle(R.string.cancel);
            menuView.addItems(menuItems);
            menuView.setItemClickListener(this);
            menuView.setCancelableOnTouchMenuOutside(true);
            menuView.showMenu();
        }
    }

    /**
     * Puts the stored "_token" preference on the shared request object as a header, then GETs the
     * ticket's custom fields with this fragment as callback; sendSuccessMessage recognises the
     * reply by this exact path.
     */
    public void requestCustomFields(String ticketId) {
        mBaseActivity.mNetWorkRequest.addHeader("_token",
                SharedPreferencesUtils.getParam(mBaseActivity, "token", "").toString());

        NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams("ticketId", ticketId);
        mBaseActivity.mNetWorkRequest.get("/api/list_ticket_custom_field.json",
                netWorkRequestParams, this);
    }

    /**
     * Fetches a workflow template by id. On a status "0" reply with nodes, it sorts them ascending
     * by "position", stores the template on mTicket, and swaps the styled chain into the handler
     * row of mTicketProperties. The rows reach the adapter only here, so mTicketProperties must be
     * assigned before this call; sendSuccessMessage does that.
     */
    public void requestWorkflowFields(String workflowId) {
        String url = ValidateUtility.replaceUrlExpression(
                ImmutableMap.of("id", (Object) workflowId), "/api/workflow_template/{id}.json");
        mBaseActivity.mNetWorkRequest.get(url, new NetAsynHttpRequestCallBack() {

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, getActivity(), url);
            }

            @Override
            public void sendSuccessMessage(int statusCode,
                    NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers,
                    Object data) {
                if (Optional.fromNullable(data).isPresent()) {
                    TypeToken<ResultCodeObject<WorkFlowTemplate>> tt = new TypeToken<ResultCodeObject<WorkFlowTemplate>>() {
                    };
                    ResultCodeObject<WorkFlowTemplate> result = GJsonManagement.getInstance()
                            .fromJson(data.toString(), tt);
                    if (Optional.fromNullable(result).isPresent()
                            && result.getStatus().equals("0")) {
                        WorkFlowTemplate wft = result.getResult();
                        if (Optional.fromNullable(wft).isPresent()
                                && Optional.fromNullable(wft.templateNodes).isPresent()) {
                            // The nodes must be in position order: getWorkflowText draws the chain
                            // in list order, and isWorkflowEnd treats the last node as the end of
                            // the flow.
                            ArrayUtill.sortList(wft.templateNodes, "position",
                                    "ASC");
                            mTicket.setWorkflowTemplate(wft);
                            SpannableStringBuilder ssb = getWorkflowText(wft);
                            // Uses the same key string that row 1 of fillingWorkOrdersProperties
                            // is stored under, so only the handler row is replaced.
                            modifyWorkflowValue(mTicketProperties, "\u5904\u7406\u4eba", ssb);
                            mTicketPropertiesAdapter
                                    .updateEngineersTicketPropertiesAdapter(mTicketProperties);
                        }
                    } else {
                        mBaseActivity.abnormalInformationProcessing(data.toString(),
                                "error_description");
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable error) {
                mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT,
                        Configuration.DEFAULT);
            }

        });
    }

    /**
     * Joins node engineer names with " > " and colours orange each node whose engineer id and
     * service desk id both equal the ticket's. Example: nodes A, B, C with the ticket on B gives
     * "A > B > C"; after "A" and " > " the length is 4, so the span covers 4 to 5. At least one
     * node is needed, since node 0 is read unconditionally.
     */
    public SpannableStringBuilder getWorkflowText(WorkFlowTemplate wft) {
        SpannableStringBuilder workflowText = new SpannableStringBuilder();
        ForegroundColorSpan fcs = new ForegroundColorSpan(mBaseActivity.getResources().getColor(
                R.color.orange));
        workflowText.append(wft.templateNodes.get(0).engineer.getUser().getName());
        int pos = 0;
        if (Optional.fromNullable(mTicket.getEngineer()).isPresent()
                && mTicket.getEngineer().getId()
                        .equals(wft.templateNodes.get(0).engineer.getId())
                && mTicket.getServiceDesk().getId()
                        .equals(wft.templateNodes.get(0).servicedesk.getId())) {
            pos = workflowText.length();
            // Node 0 has its own span object. The loop below creates a fresh ForegroundColorSpan
            // per match, because setting a span object that is already attached moves it instead
            // of adding a second one.
            workflowText.setSpan(fcs, 0, pos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (int i = 1; i < wft.templateNodes.size(); i++) {
            workflowText.append(" > ");
            // pos marks where this node's name starts, right after the separator, so the span
            // covers only the name.
            pos = workflowText.length();
            workflowText.append(wft.templateNodes.get(i).engineer.getUser().getName());
            if (Optional.fromNullable(mTicket.getEngineer()).isPresent()
                    && mTicket.getEngineer().getId()
                            .equals(wft.templateNodes.get(i).engineer.getId())
                    && mTicket.getServiceDesk().getId()
                            .equals(wft.templateNodes.get(i).servicedesk.getId())) {
                workflowText.setSpan(new ForegroundColorSpan(mBaseActivity.getResources()
                        .getColor(R.color.orange)), pos, workflowText.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return workflowText;

    }

    /**
     * Replaces the value of the first row whose first key equals name and stops there. Each fixed
     * row is built with exactly one key, so its first key is its label; custom-field rows carry
     * the key "customField" and are skipped for any other name.
     */
    public void modifyWorkflowValue(List<Map<String, Object>> listProperties, String name,
            Object value) {
        for (Map<String, Object> item : listProperties) {
            String key = item.keySet().toArray()[0].toString();
            if (key.equals(name)) {
                item.put(name, value);
                break;
            }
        }
    }

    /**
     * Builds the adapter rows: seven fixed one-key maps in a set order (customer, handler, cc,
     * type, service catalog, priority, tags), then one "customField" map per custom field.
     * onItemClick and onActivityResult index these rows by position, so the order here must match
     * theirs.
     */
    public List<Map<String, Object>> fillingWorkOrdersProperties(List<TicketCustomField> cfList) {
        List<Map<String, Object>> ticketPropers = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 7; i++) {
            Map<String, Object> proper = null;
            String value = "";
            proper = new HashMap<>();
            switch (i) {
                case 0:
                    // Customer is the requester name, plus "/" and the user group name when the
                    // requester has a group; with no requester the row is empty.
                    if (Optional.fromNullable(mTicket.getRequester()).isPresent()) {
                        User user = mTicket.getRequester();
                        String customer = user.getName();
                        if (Optional.fromNullable(user.getUserGroup()).isPresent()) {
                            customer += "/" + user.getUserGroup().getName();
                        }
                        value = customer;
                    }
                    proper.put("\u5ba2\u6237", value);
                    break;
                case 1:
                    // The handler text comes from getDealWithTypey; for a ticket with a workflow,
                    // requestWorkflowFields later replaces this value with the styled node chain.
                    proper.put("\u5904\u7406\u4eba", getDealWithTypey());
                    break;
                case 2:
                    // CC names joined with "/", with no trailing separator: users X and Y give
                    // "X/Y", and no CCs give "".
                    StringBuffer tags = new StringBuffer();
                    if (Optional.fromNullable(mTicket.getCcs()).isPresent()
                            && mTicket.getCcs().size() > 0) {
                        List<User> users = mTicket.getCcs();
                        tags.append(users.get(0).getName());
                        for (int j = 1; j < users.size(); j++) {
                            tags.append("/" + users.get(j).getName());
                        }
                    }
                    proper.put("\u6284\u9001", tags.toString());
                    break;
                case 3:
                    if (Optional.fromNullable(mTicket.getTicketType()).isPresent()) {
                        value = mTicket.getTicketType().getName();
                    }
                    proper.put("\u7c7b\u578b", value);
                    break;
                case 4:
                    if (Optional.fromNullable(mTicket.getServiceCatalog()).isPresent()) {
                        value = mTicket.getServiceCatalog().getName();
                    }
                    proper.put("\u670d\u52a1\u76ee\u5f55", value);
                    break;
                case 5:
                    proper.put("\u4f18\u5148\u7ea7", mTicket.getPriority());
                    break;
                case 6:
                    // Tags use strinBufferTags, which leaves a "/" after every name.
                    proper.put("\u6807\u7b7e", strinBufferTags(mTicket.getTags()).toString());
                    break;
            }
            ticketPropers.add(proper);
        }
        for (TicketCustomField tcf : cfList) {
            Map<String, Object> proper = new HashMap<>();
            // For option fields this turns the stored option value into its display name and
            // records the selection inside the options JSON that CustomFieldOptionActivity
            // receives.
            if (tcf.type.equals("options")) {
                TypeToken<List<NameValuePair>> token = new TypeToken<List<NameValuePair>>() {
                };
                List<NameValuePair> list = GJsonManagement.getInstance().fromJson(
                        tcf.customFieldOptions, token);
                boolean has = false;
                if (Optional.fromNullable(list).isPresent()) {
                    // Example: options [{High,h},{Low,l}] with value "l" mark Low selected and set
                    // the value to "Low"; with value "x" nothing matches, and the "-" entry added
                    // below becomes the selection.
                    for (NameValuePair nvp : list) {
                        if (nvp.value.equals(tcf.value)) {
                            nvp.selected = true;
                            tcf.value = nvp.name;
                            has = true;
                        } else {
                            nvp.selected = false;
                        }
                    }
                    // A "-" entry with an empty value is put first, so a field can be shown and
                    // saved as unset; getOptionsSelected returns "" when it is the selection.
                    NameValuePair nvp = new NameValuePair();
                    nvp.name = "-";
                    nvp.value = "";
                    if (has) {
                        nvp.selected = false;
                    } else {
                        tcf.value = nvp.name;
                        nvp.selected = true;
                        tcf.value = "-";
                    }
                    list.add(0, nvp);

                    Gson gson = new Gson();
                    // The marked list, including "-", is written back over customFieldOptions, so
                    // the options screen and getCustomFieldParams both read the selection from
                    // this JSON.
                    tcf.customFieldOptions = gson.toJson(list);
                }
            }
            // The row holds the TicketCustomField object itself, so the result handlers can change
            // its value in place through the adapter item.
            proper.put("customField", tcf);
            ticketPropers.add(proper);
        }
        return ticketPropers;
    }

    /**
     * Appends every tag name followed by "/": tags a and b give "a/b/", and a null or empty list
     * gives "".
     */
    private StringBuffer strinBufferTags(List<Tags> tags) {
        StringBuffer tagsBuffer = new StringBuffer();
        if (Optional.fromNullable(tags).isPresent() && tags.size() > 0) {
            for (Tags tagData : tags) {
                tagsBuffer.append(tagData.getName() + "/");
            }
        }
        return tagsBuffer;
    }

    /**
     * Inflates the header with the subject, status, priority and time line. It must run after
     * mTicket is read, and it fills the header fields that refreshTicketStatus updates later.
     */
    private View initEngineersTicketPropertiesHeadView() {
        View headView = LayoutInflater.from(mBaseActivity).inflate(
                R.layout.head_view_engineers_ticket_properties, null);
        mTicketRightText = (TextView) headView.findViewById(R.id.head_ticket_right_text);
        mHeadTicketState = (TextView) headView.findViewById(R.id.head_ticket_state);
        mHeadTicketSla = (TextView) headView.findViewById(R.id.head_ticket_sla);
        mheadTicketTime = (TextView) headView.findViewById(R.id.head_ticket_time);
        mTicketRightText.setText(mTicket.getSubject());
        mHeadTicketState.setText(ValidateUtility.verifyVorkOrderStatus(mTicket.getStatus()));
        mHeadTicketSla.setText(mTicket.getPriority());

        String crateDate = TimeUtil.getDescriptionTimeFromTimestamp(mTicket.getCreatedAt());
        String ticketTime = String.format(getString(R.string.ticket_crate_time), crateDate);
        if (!Strings.isNullOrEmpty(mTicket.getUpdatedAt())) {
            String updateDate = TimeUtil.getDescriptionTimeFromTimestamp(mTicket.getUpdatedAt());
            ticketTime += String.format(getString(R.string.ticket_update_time), updateDate);
        }
        mheadTicketTime.setText(ticketTime);
        return headView;
    }

    /**
     * Shows the ticket status and its explanation below the list.
     */
    private void initTicketPropertiesBottomView() {
        // The raw status string is shown as it is; the explanation below is chosen from it, and an
        // unknown or null status leaves the explanation text unchanged.
        mTicketStateText.setText(mTicket.getStatus());

        if (Optional.fromNullable(mTicket.getStatus()).isPresent()) {
            if (mTicket.getStatus().equals("new"))
                mTicketStateInstructions.setText(R.string.ticket_state_new);
            else if (mTicket.getStatus().equals("open"))
                mTicketStateInstructions.setText(R.string.ticket_state_open);
            else if (mTicket.getStatus().equals("pending"))
                mTicketStateInstructions.setText(R.string.ticket_state_pending);
            else if (mTicket.getStatus().equals("solved")) {
                // For solved tickets the date is computed from the current time with nextDate(…,
                // 72) as a first value; getCloseTimeOrderInformation later overwrites it with
                // solvedAt plus the server's automation value.
                Date createTicketDate = new Date();
                String solvedText = mBaseActivity.getString(R.string.ticket_state_solved,
                        DateUtils.dateToString(DateUtils.nextDate(createTicketDate, 72),
                                "yyyy-MM-dd"));
                mTicketStateInstructions.setText(solvedText);
            } else if (mTicket.getStatus().equals("closed"))
                mTicketStateInstructions.setText(R.string.ticket_state_closed);
            else if (mTicket.getStatus().equals("deleted")) {
                if (isDeletedByMerger()) {
                    mTicketStateInstructions.setText(R.string.ticket_state_deleted_merger);
                } else {
                    mTicketStateInstructions.setText(R.string.ticket_state_deleted);
                }
            } else if (mTicket.getStatus().equals("suspended")) {
                // For suspended tickets the date is createdAt, parsed as "yyyy-MM-dd HH:mm:ss",
                // moved on with nextDay(…, 30) and shown as "yyyy-MM-dd".
                Date createTicketDate = DateUtils.stringtoDate(mTicket.getCreatedAt(),
                        "yyyy-MM-dd HH:mm:ss");
                String suspendText = mBaseActivity.getString(R.string.ticket_state_suspend,
                        DateUtils.dateToString(DateUtils.nextDay(createTicketDate, 30),
                                "yyyy-MM-dd"));
                mTicketStateInstructions.setText(suspendText);
            }
        }

    }

    /**
     * Builds the handler text. With an engineer it is the engineer's name, "/" and the desk title,
     * where the desk title is a string resource when getTicketDealingTitle gives a non-zero id and
     * the raw desk name otherwise (engineer without desk gives "name/"). With only a desk it is
     * that desk title. Otherwise it is "".
     */
    private String getDealWithTypey() {
        String s = "";
        if (Optional.fromNullable(mTicket.getEngineer()).isPresent()) {
            String deskName = "";
            if (Optional.fromNullable(mTicket.getServiceDesk()).isPresent()) {
                int titleID = ValidateUtility.getTicketDealingTitle(mTicket.getServiceDesk()
                        .getName());
                if (titleID == 0) {
                    deskName = mTicket.getServiceDesk().getName();
                } else {
                    deskName = getString(titleID);
                }
            }
            s = mTicket.getEngineer().getUser().getName() + "/" + deskName;
        } else if (Optional.fromNullable(mTicket.getServiceDesk()).isPresent()) {
            int titleID = ValidateUtility.getTicketDealingTitle(mTicket.getServiceDesk().getName());
            if (titleID == 0) {
                s = mTicket.getServiceDesk().getName();
            } else {
                s = getString(titleID);
            }
        } else if (Optional.fromNullable(mTicket.getWorkflowTemplate()).isPresent()) {
        }
        return s;
    }

    /**
     * Maps a priority name to the PriorityData the picker shows as preselected: "P3" gives index 2
     * and name "P3". A name outside P1 to P5 gets its name but no index set, and a null or empty
     * priority returns null, so no old value is selected.
     */
    private PriorityData getPriorityData(String priority) {
        PriorityData pd = null;
        if (Strings.isNullOrEmpty(priority)) {

        } else {
            pd = new PriorityData();
            switch (priority) {
                case "P1":
                    pd.setIndex(0);
                    break;
                case "P2":
                    pd.setIndex(1);
                    break;
                case "P3":
                    pd.setIndex(2);
                    break;
                case "P4":
                    pd.setIndex(3);
                    break;
                case "P5":
                    pd.setIndex(4);
                    break;
            }
            pd.setName(priority);
        }

        return pd;
    }

    /**
     * List taps are ignored unless the adapter marks the current status as editable. Each position
     * starts the editor for one row, and the request code picks the branch in onActivityResult and
     * modifyTicketProperties.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mTicketPropertiesAdapter.getListViewItemEnabled()) {
            Intent intent = new Intent();

            // Position 0 is the subject header; positions 1 to 7 are adapter rows 0 to 6
            // (customer, handler, cc, type, catalog, priority, tags); everything after that is a
            // custom field.
            switch (position) {
                case 0:
                    intent.setClass(getActivity(), WorkersEditActivity.class);
                    intent.putExtra("WorkersEdit", 0);
                    intent.putExtra("EdittextWorkersEdit", mTicketRightText.getText().toString());
                    startActivityForResult(intent, 0);
                    break;
                case 1:
                    intent.setClass(getActivity(), BrowseUserInformationActivity.class);
                    intent.putExtra("BrowseUserInformation", mTicket.getRequester());
                    intent.putExtra("show_men", true);
                    startActivityForResult(intent, BROWSEUSERINFORMATIONACTIVITY);
                    break;
                case 2:
                    intent.setClass(getActivity(), DispatchWorkActivity.class);
                    // Request code 3 is the dispatch result, which can be an engineer, a service
                    // desk or a workflow template.
                    startActivityForResult(intent, 3);
                    break;
                case 3:
                    intent.setClass(getActivity(), TicketCustomerChoice.class);
                    intent.putExtra(TicketCustomerChoice.CUSTOMER_KEY, TicketCustomerChoice.CUSTOMER_COPY_TO);
                    // The requester's group id, when present, is passed on to the CC picker, and
                    // the current CCs are passed to be preselected; mTicket must have a requester
                    // here.
                    if (Optional.fromNullable(mTicket.getRequester().getUserGroup()).isPresent()) {
                        intent.putExtra("request_user", mTicket.getRequester().getUserGroup()
                                .getId());
                    }
                    intent.putExtra("select_user", (Serializable) mTicket.getCcs());
                    startActivityForResult(intent, 4);

                    break;
                case 4:
                    intent.setClass(getActivity(), WorkSelectActivity.class);
                    intent.putExtra(WorkSelectActivity.SELECTTYPE, WorkSelectActivity.SELECTKIND);
                    // Passes the current type so the picker can preselect it; the result returns
                    // with request code 6.
                    intent.putExtra("OLD_VALUE", mTicket.getTicketType());
                    startActivityForResult(intent, 6);

                    break;
                case 5:
                    intent.setClass(getActivity(), WorkSelectServerActivity.class);
                    startActivityForResult(intent, SERVERACTIVITY);
                    break;
                case 6:

                    String priority = mTicket.getPriority();
                    PriorityData priorityData = getPriorityData(priority);

                    intent.setClass(getActivity(), WorkSelectActivity.class);
                    intent.putExtra(WorkSelectActivity.SELECTTYPE, WorkSelectActivity.SELECTPRIORITY);
                    intent.putExtra("OLD_VALUE", priorityData);
                    startActivityForResult(intent, WORKSELECTPriorityACTIVITY);

                    break;
                case 7:
                    intent.setClass(getActivity(), WorkTagActivity.class);
                    intent.putExtra("WORKEDITMODE_DATA", new Gson().toJson(mTicket.getTags()));
                    startActivityForResult(intent, WORKTAGACTIVITY);
                    break;
                default:
                    // Removes the header offset: list position 8 is adapter index 7, the first
                    // custom field. The same index goes out as "cf_pos" and comes back in the
                    // result, so the right row is updated.
                    int pos = position - 1;
                    Map<String, Object> item = (Map<String, Object>) mTicketPropertiesAdapter
                            .getItem(pos);
                    if (Optional.fromNullable(item).isPresent()
                            && Optional.fromNullable(item.get("customField")).isPresent()) {
                        TicketCustomField tcf = (TicketCustomField) item.get("customField");
                        String type = tcf.type;
                        // All of these share the text editor, which gets the field type and
                        // validation regexp; textarea allows 300 characters, and every other text
                        // type allows 50.
                        if (type.equals("text") || type.equals("textarea") || type.equals("decimal")
                                || type.equals("number") || type.equals("email")
                                || type.equals("regexp")) {
                            intent.setClass(getActivity(), CustomFieldTextActivity.class);
                            intent.putExtra("cf_pos", pos);
                            intent.putExtra("cf_title", tcf.title);
                            intent.putExtra("cf_content", tcf.value);
                            if (type.equals("textarea")) {
                                intent.putExtra("cf_length", 300);
                            } else {
                                intent.putExtra("cf_length", 50);
                            }
                            intent.putExtra("cf_type", type);
                            intent.putExtra("cf_regex", tcf.regexpForValidation);
                            startActivityForResult(intent, 11);
                        } else if (type.equals("checkbox")) {
                            intent.setClass(getActivity(), CustomFieldCheckActivity.class);
                            intent.putExtra("cf_pos", pos);
                            intent.putExtra("cf_title", tcf.title);
                            NameValuePair nvp = new NameValuePair();
                            nvp.name = tcf.title;
                            // The checkbox screen gets a one-item list whose value is "false" for
                            // an empty or "false" field value and "true" for any other value.
                            if (Strings.isNullOrEmpty(tcf.value) || tcf.value.equals("false")) {
                                nvp.value = "false";
                            } else {
                                nvp.value = "true";
                            }
                            List<NameValuePair> list = new ArrayList<NameValuePair>();
                            list.add(nvp);
                            intent.putExtra("cf_options", new Gson().toJson(list));
                            startActivityForResult(intent, 12);
                        } else if (type.equals("options")) {
                            // An option field with no stored options opens no screen.
                            if (!Strings.isNullOrEmpty(tcf.customFieldOptions)) {
                                intent.setClass(getActivity(), CustomFieldOptionActivity.class);
                                intent.putExtra("cf_pos", pos);
                                intent.putExtra("cf_title", tcf.title);
                                intent.putExtra("cf_content", tcf.customFieldOptions);
                                startActivityForResult(intent, CUSUPDATEACTIVITY);
                            }
                        } else if (type.equals("date")) {
                            intent.setClass(getActivity(), CustomFieldDateActivity.class);
                            intent.putExtra("cf_pos", pos);
                            intent.putExtra("cf_title", tcf.title);
                            intent.putExtra("cf_content", tcf.value);
                            startActivityForResult(intent, 14);
                        }
                    }
                    break;

            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data, as a cancelled picker usually returns, changes nothing and sends
        // no request.
        if (Optional.fromNullable(data).isPresent()) {
            if (!Optional.fromNullable(mNewTicketProperties).isPresent()) {
                mNewTicketProperties = new Ticket();
            }
            // From here mNewTicketProperties is the same object as mTicket, so every setter below
            // also changes the ticket on screen and what refreshView writes back into the intent.
            mNewTicketProperties = mTicket;
            int pos = 0;
            Map<String, Object> item = null;
            TicketCustomField tcf = null;
            switch (requestCode) {
                case 0:
                    mNewTicketProperties.setSubject(data.getExtras().getString("WorkersEdit", ""));
                    mTicketRightText.setText(data.getExtras().getString("WorkersEdit", ""));
                    break;
                case BROWSEUSERINFORMATIONACTIVITY:
                    mNewTicketProperties.setRequester((User) data.getExtras().getSerializable(
                            "CUSTOMER_VALUE"));
                    User ur = mNewTicketProperties.getRequester();
                    String customer = ur.getName();
                    if (Optional.fromNullable(ur.getUserGroup()).isPresent()) {
                        customer += "/" + ur.getUserGroup().getName();
                    }
                    ((Map<String, Object>) mTicketPropertiesAdapter.getItem(0)).put("\u5ba2\u6237",
                            customer);
                    break;
                case 3:
                    String dealWith = "";
                    Serializable selectData = data.getExtras().getSerializable("DISPATCHWORKACTIVITY");
                    // The result type decides the update: an engineer with its desk gives mType 0,
                    // a desk alone gives mType 1, and a workflow template gives mType 2.
                    // modifyTicketProperties reads mType to pick the endpoint.
                    if (selectData instanceof Engineer) {
                        Serializable selectDesk = data.getExtras().getSerializable(
                                "DISPATCHWORK_DESK_TO_KEY");
                        mNewTicketProperties.setEngineer((Engineer) selectData);
                        mNewTicketProperties.setServiceDesk((ServiceDesk) selectDesk);

                        String serviceName = "";
                        if (Optional.fromNullable(mNewTicketProperties.getServiceDesk())
                                .isPresent()) {
                            int id = ValidateUtility.getTicketDealingTitle(mNewTicketProperties
                                    .getServiceDesk().getName());
                            if (id != 0) {
                                serviceName = "/" + getResources().getString(id);
                            } else {
                                serviceName = "/"
                                        + mNewTicketProperties.getServiceDesk().getName();
                            }
                        }
                        // The engineer text here uses the nickname and a "/"-prefixed desk title,
                        // so after a dispatch it can differ from the name-based text of
                        // getDealWithTypey.
                        dealWith = ((Engineer) selectData).getNickname() + serviceName;
                        mType = 0;
                    } else if (selectData instanceof ServiceDesk) {
                        mNewTicketProperties.setServiceDesk((ServiceDesk) selectData);
                        dealWith = ((ServiceDesk) selectData).getName();
                        mType = 1;
                    } else if (selectData instanceof WorkFlowTemplate) {
                        WorkFlowTemplate wft = (WorkFlowTemplate) selectData;
                        mNewTicketProperties.setWorkflowTemplate(wft);
                        // The workflow is shown as plain nickname text joined with "->", without
                        // the colouring getWorkflowText adds after a reload.
                        StringBuffer workflow = new StringBuffer(
                                wft.templateNodes.get(0).engineer.getNickname());
                        for (int i = 1; i < wft.templateNodes.size(); i++) {
                            workflow.append("->");
                            workflow.append(wft.templateNodes.get(i).engineer.getNickname());
                        }
                        dealWith = workflow.toString();
                        mType = 2;
                    }

                    // A dispatch on a solved or new ticket switches it to "open" locally and
                    // redraws the status right away.
                    if ("solved".equals(mTicket.getStatus()) || "new".equals(mTicket.getStatus())) {
                        mNewTicketProperties.setStatus("open");
                        mTicket.setStatus("open");
                        refreshView();
                    }
                    // Lets sendSuccessMessage know this update was a dispatch, so on success it
                    // advances to the next ticket.
                    mAssignedRepairOrder = true;
                    ((Map<String, Object>) mTicketPropertiesAdapter.getItem(1)).put("\u5904\u7406\u4eba",
                            dealWith);
                    break;
                case 4:
                    String ccData = data.getExtras().getString("CUSTOMER_VALUE");
                    if (Optional.fromNullable(ccData).isPresent()) {
                        // The CC picker returns JSON; the names are joined with "/" for adapter
                        // row 2, and the list goes on the ticket for updateTicketCcs to send.
                        ArrayList<User> users = MyBaseUtils.getJsonData(ccData.toString(),
                                new TypeToken<ArrayList<User>>() {
                                });
                        StringBuffer tags = new StringBuffer();
                        if (users.size() > 0) {
                            tags.append(users.get(0).getName());
                            for (int i = 1; i < users.size(); i++) {
                                tags.append("/" + users.get(i).getName());
                            }
                        }
                        mTicket.setCcs(users);
                        mNewTicketProperties.setCcs(users);
                        ((Map<String, Object>) mTicketPropertiesAdapter.getItem(2)).put("\u6284\u9001",
                                tags.toString());
                    }

                    break;
                case 6:
                    mNewTicketProperties.setTicketType((TicketType) data.getExtras()
                            .getSerializable("SELECTTYPE_VALUE"));
                    ((Map<String, Object>) mTicketPropertiesAdapter.getItem(3)).put("\u7c7b\u578b",
                            mNewTicketProperties.getTicketType().getName());
                    break;
                case SERVERACTIVITY:
                    String serverStr = new String();
                    ServiceCatalog workServerSelectKindData = (ServiceCatalog) data.getExtras()
                            .getSerializable("WORKSELECTSERVERACTIVITY");
                    if (Optional.fromNullable(workServerSelectKindData).isPresent()) {
                        mNewTicketProperties.setServiceCatalog(workServerSelectKindData);
                        serverStr = workServerSelectKindData.getName();
                    }
                    // Each deeper non-null level overrides the catalog set before it, so the
                    // deepest chosen level is saved while the text shows the whole path: a kind A
                    // with child B gives "A/B" and saves B.
                    if (Optional.fromNullable(workServerSelectKindData.getChildKindData())
                            .isPresent()) {
                        mNewTicketProperties.setServiceCatalog(workServerSelectKindData
                                .getChildKindData());
                        serverStr += "/"
                                + workServerSelectKindData.getChildKindData().getName();
                    }
                    if (Optional.fromNullable(workServerSelectKindData.getItemData()).isPresent()) {
                        mNewTicketProperties.setServiceCatalog(workServerSelectKindData
                                .getItemData());
                        serverStr += "/" + workServerSelectKindData.getItemData().getName();
                    }
                    if (Optional.fromNullable(workServerSelectKindData.getChildItemFour())
                            .isPresent()) {
                        mNewTicketProperties.setServiceCatalog(workServerSelectKindData
                                .getChildItemFour());
                        serverStr += "/"
                                + workServerSelectKindData.getChildItemFour().getName();
                    }
                    if (Optional.fromNullable(workServerSelectKindData.getChildItemFive())
                            .isPresent()) {
                        mNewTicketProperties.setServiceCatalog(workServerSelectKindData
                                .getChildItemFive());
                        serverStr += "/"
                                + workServerSelectKindData.getChildItemFive().getName();
                    }
                    ((Map<String, Object>) mTicketPropertiesAdapter.getItem(4)).put("\u670d\u52a1\u76ee\u5f55",
                            serverStr);
                    break;

                case WORKSELECTPriorityACTIVITY:

                    PriorityData priorityData = (PriorityData) data.getExtras().getSerializable(
                            "SELECTTYPE_VALUE");
                    // The priority is stored by name only, the same string getPriorityData turns
                    // back into an index next time.
                    mTicket.setPriority(priorityData.getName());
                    mNewTicketProperties.setPriority(priorityData.getName());
                    ((Map<String, Object>) mTicketPropertiesAdapter.getItem(5)).put("\u4f18\u5148\u7ea7",
                            mNewTicketProperties.getPriority());

                    break;

                case WORKTAGACTIVITY:
                    String tagJson = data.getExtras().getString("WORKEDITMODE_DATA");
                    // The tag editor returns the full tag list as JSON; it replaces the old tags,
                    // and adapter row 6 is rebuilt with the trailing "/" format.
                    List<Tags> ticketTags = (List<Tags>) MyBaseUtils.getJsonData(tagJson,
                            new TypeToken<ArrayList<Tags>>() {
                            });
                    mTicket.setTags(ticketTags);
                    mNewTicketProperties.setTags(ticketTags);
                    ((Map<String, Object>) mTicketPropertiesAdapter.getItem(6)).put("\u6807\u7b7e",
                            strinBufferTags(mNewTicketProperties.getTags()).toString());
                    break;
                case 11:
                    // The four custom-field branches find their row from the echoed "cf_pos" and
                    // change the TicketCustomField inside it in place; the batch post then reads
                    // it back from the adapter.
                    pos = data.getExtras().getInt("cf_pos");
                    item = (Map<String, Object>) mTicketPropertiesAdapter.getItem(pos);
                    if (Optional.fromNullable(item).isPresent()) {
                        tcf = (TicketCustomField) item.get("customField");
                        if (Optional.fromNullable(tcf).isPresent()) {
                            tcf.value = data.getExtras().getString("cf_content", "");
                        }
                    }
                    break;
                case 12:
                    pos = data.getExtras().getInt("cf_pos");
                    item = (Map<String, Object>) mTicketPropertiesAdapter.getItem(pos);
                    if (Optional.fromNullable(item).isPresent()) {
                        tcf = (TicketCustomField) item.get("customField");
                        if (Optional.fromNullable(tcf).isPresent()) {
                            // The checkbox screen's result counts as checked whenever "cf_options"
                            // is non-empty, and as "false" otherwise.
                            if (Strings.isNullOrEmpty(data.getExtras().getString("cf_options"))) {
                                tcf.value = "false";
                            } else {
                                tcf.value = "true";
                            }
                        }
                    }
                    break;
                case CUSUPDATEACTIVITY:
                    pos = data.getExtras().getInt("cf_pos");
                    item = (Map<String, Object>) mTicketPropertiesAdapter.getItem(pos);
                    if (Optional.fromNullable(item).isPresent()) {
                        tcf = (TicketCustomField) item.get("customField");
                        if (Optional.fromNullable(tcf).isPresent()) {
                            String customFieldOptions = data.getExtras()
                                    .getString("cf_content");
                            NameValuePair nvp = (NameValuePair) data
                                    .getSerializableExtra("cf_option");
                            // Both the option JSON and the display name are replaced only when the
                            // options screen returned non-empty JSON; the selected value is sent
                            // later from that JSON.
                            if (!Strings.isNullOrEmpty(customFieldOptions)) {
                                tcf.customFieldOptions = customFieldOptions;
                                tcf.value = nvp.name;
                            }
                        }
                    }
                    break;
                case 14:
                    pos = data.getExtras().getInt("cf_pos");
                    item = (Map<String, Object>) mTicketPropertiesAdapter.getItem(pos);
                    if (Optional.fromNullable(item).isPresent()) {
                        tcf = (TicketCustomField) item.get("customField");
                        if (Optional.fromNullable(tcf).isPresent()) {
                            String date = data.getExtras().getString("cf_content");
                            // An empty date result keeps the old value.
                            if (!Strings.isNullOrEmpty(date)) {
                                tcf.value = date;
                            }
                        }
                    }
            }
            // The list is redrawn before the request is sent, so the new value shows at once; a
            // rejected request does not roll it back here.
            mTicketPropertiesAdapter.notifyDataSetChanged();
            modifyTicketProperties(mNewTicketProperties, requestCode);
            mNotifyTicketChange.onTicketChange();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Turns the request code of the picked result into one server call. Most codes post their own
     * field to a field endpoint. Code 4 goes to a PUT in updateTicketCcs, the custom-field codes
     * send one batch of all custom fields, and any other code posts the whole ticket as JSON. Most
     * replies come back to sendSuccessMessage here.
     */
    private void modifyTicketProperties(Ticket newTicketProperties, int requestCode) {
        NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams();
        String strSubURL = new String();
        switch (requestCode) {
            case 0:
                netWorkRequestParams.put("subject", newTicketProperties.getSubject());
                netWorkRequestParams.setUseExistingJsonStreamer(true);
                strSubURL = "/api/ticket/{id}/update_subject.json";
                // The subject and tags endpoints have the id substituted directly; the
                // replaceUrlExpression call at the end runs over the result as well.
                strSubURL = strSubURL.replace("{id}", newTicketProperties.getId().toString());
                break;
            case BROWSEUSERINFORMATIONACTIVITY:
                netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                netWorkRequestParams.put("requester_id", newTicketProperties.getRequester().getId()
                        .intValue());
                strSubURL = "/api/update_ticket_requester.json";
                break;
            case 3:
                // mType was set by the dispatch branch of onActivityResult; the service desk id
                // goes along with an engineer only when a desk was returned.
                switch (mType) {
                    case 0:
                        netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                        netWorkRequestParams.put("engineer_id", newTicketProperties.getEngineer()
                                .getId().intValue());
                        if (Optional.fromNullable(newTicketProperties.getServiceDesk()).isPresent()) {
                            netWorkRequestParams.put("service_desk_id", newTicketProperties
                                    .getServiceDesk().getId().intValue());
                        }
                        strSubURL = "/api/update_ticket_engineer.json";
                        break;
                    case 1:
                        netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                        netWorkRequestParams.put("service_desk_id", newTicketProperties
                                .getServiceDesk().getId().intValue());
                        strSubURL = "/api/update_ticket_service_desk.json";
                        break;
                    case 2:
                        netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                        netWorkRequestParams.put("workflowTemplateId", newTicketProperties
                                .getWorkflowTemplate().id.intValue());
                        strSubURL = "/api/update_ticket_workflow.json";
                        break;
                }
                break;
            case 4:
                // CCs are sent by PUT in updateTicketCcs, which has its own callback, so the
                // shared post at the end is skipped.
                updateTicketCcs(mNewTicketProperties);
                return;
            case 6:
                netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                netWorkRequestParams.put("ticket_type_id", newTicketProperties.getTicketType()
                        .getId().intValue());
                strSubURL = "/api/update_ticket_type.json";
                break;
            case SERVERACTIVITY:
                netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                netWorkRequestParams.put("service_catalog_id", newTicketProperties
                        .getServiceCatalog().getId().intValue());
                strSubURL = "/api/update_ticket_service_catalog.json";
                break;
            case WORKSELECTPriorityACTIVITY:

                netWorkRequestParams.put("id", newTicketProperties.getId().intValue());
                netWorkRequestParams.put("priority", newTicketProperties.getPriority());
                strSubURL = "/api/update_ticket_priority.json";

                break;
            case WORKTAGACTIVITY:
                List<Tags> lstTags = newTicketProperties.getTags();
                List<TagIds> lstTagIds = new ArrayList<TagIds>();
                for (int i = 0; i < lstTags.size(); i++) {
                    TagIds tagIds = new TagIds();
                    if (Optional.fromNullable(lstTags.get(i).getId()).isPresent()) {
                        tagIds.setId(lstTags.get(i).getId());
                    } else {
                        tagIds.setName(lstTags.get(i).getName());
                    }
                    lstTagIds.add(tagIds);
                }
                netWorkRequestParams.put("requestBody",
                        GJsonManagement.getInstance().toJson(lstTagIds, false));
                netWorkRequestParams.setUseExistingJsonStreamer(true);
                strSubURL = "/api/ticket/{id}/update_tags.json";
                strSubURL = strSubURL.replace("{id}", newTicketProperties.getId().toString());
                break;
            case 11:
            case 12:
            case CUSUPDATEACTIVITY:
            case 14:
                // Every custom field in the adapter is sent, not just the edited one, to a
                // relative path that sendSuccessMessage matches to show the custom-field notice.
                netWorkRequestParams = getCustomFieldParams(mTicket.getId());
                netWorkRequestParams.setUseExistingJsonStreamer(true);
                if (Optional.fromNullable(netWorkRequestParams).isPresent()) {
                    mBaseActivity.mNetWorkRequest.post(
                            "/api/batch_update_ticket_custom_field.json",
                            netWorkRequestParams, this);
                }
                return;
            default:
                // Fallback for any other request code: the whole ticket is serialised under
                // "Ticket" and posted to the ticket endpoint.
                netWorkRequestParams = new NetWorkRequestParams("Ticket",
                        GJsonManagement.getInstance().toJson(newTicketProperties, false));
                netWorkRequestParams.setUseExistingJsonStreamer(true);
                strSubURL = "/api/ticket/{id}.json";
                break;

        }
        // The host prefix is joined onto the resolved path, so these replies fall into the last
        // branch of sendSuccessMessage rather than the two exact-path branches.
        Map<String, Object> tokens = ImmutableMap.of("id", (Object) mTicket.getId());
        String url = ValidateUtility.replaceUrlExpression(tokens, strSubURL);
        mBaseActivity.mNetWorkRequest.post(mBaseActivity.getEweiHelpApplication()
                .getNetWorkHttpClient().getmNetWorkHttpClientHost()
                + url, netWorkRequestParams, this);
    }

    /**
     * Collects one UpdateCustomField per adapter row that holds a custom field, tagged with
     * ticketId and the field id. A checkbox with no value is sent as "false", and an options field
     * sends the value of its selected option. With no custom-field rows it returns null.
     */
    private NetWorkRequestParams getCustomFieldParams(int ticketId) {
        NetWorkRequestParams params = null;
        List<UpdateCustomField> listCustomField = new ArrayList<UpdateCustomField>();
        List<Map<String, Object>> allData = mTicketPropertiesAdapter.getAllItems();
        for (Map<String, Object> map : allData) {
            TicketCustomField tcf = (TicketCustomField) map.get("customField");
            if (Optional.fromNullable(tcf).isPresent()) {
                UpdateCustomField field = new UpdateCustomField();
                field.ticket.id = ticketId;
                field.customField.id = tcf.id;
                if (tcf.type.equals("checkbox")
                        && !Optional.fromNullable(tcf.value).isPresent()) {
                    field.value = "false";
                } else if (tcf.type.equals("options")) {
                    field.value = getOptionsSelected(tcf.customFieldOptions);
                } else {
                    field.value = tcf.value;
                }
                listCustomField.add(field);
            }
        }

        if (listCustomField.size() > 0) {
            String json = GJsonManagement.getInstance().toJson(listCustomField, false);
            params = new NetWorkRequestParams("customField", json);
        }

        return params;
    }

    /**
     * Parses the option JSON and returns the value of the first entry marked selected, or "" when
     * none is. The "-" entry added by fillingWorkOrdersProperties also yields "".
     */
    private String getOptionsSelected(String customFieldOptions) {
        TypeToken<List<NameValuePair>> token = new TypeToken<List<NameValuePair>>() {
        };
        List<NameValuePair> list = GJsonManagement.getInstance().fromJson(
                customFieldOptions, token);
        String value = "";
        for (NameValuePair nvp : list) {
            if (nvp.selected) {
                value = nvp.value;
                break;
            }
        }
        return value;
    }

    @Override
    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
        // Shared by the GET and the posts that use this fragment as callback; the URL given here
        // is what sendSuccessMessage later compares against.
        return new NetWorkAnalyticalParameters(
                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, getActivity(), url);
    }

    @Override
    public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
            Throwable throwable) {
        mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT,
                Configuration.DEFAULT);
    }

    /**
     * Handles replies for which this fragment is the callback and tells them apart by URL: the
     * custom-field list builds the rows, the batch custom-field post shows its notice, and any
     * other URL counts as a property update. Error statuses go to abnormalInformationProcessing
     * with the "error_description" key.
     */
    @Override
    public void sendSuccessMessage(int statusCode,
            NetWorkAnalyticalParameters netWorkAnalyticalParameters, Header[] headers, Object data) {
        if (Optional.fromNullable(data).isPresent()) {
            if (netWorkAnalyticalParameters.getUrl().equals(
                    "/api/list_ticket_custom_field.json")) {
                TypeToken<RspResult<TicketCustomField>> tt = new TypeToken<RspResult<TicketCustomField>>() {
                };
                RspResult results = GJsonManagement.getInstance().fromJson(data.toString(), tt);
                if (Optional.fromNullable(results).isPresent()
                        && results.status.equals("0")) {
                    if (Optional.fromNullable(results.result).isPresent()) {
                        // With a workflow template the rows are held in mTicketProperties and
                        // shown only after requestWorkflowFields returns, so the handler row shows
                        // the colour-coded chain. Without one they go to the adapter at once.
                        WorkFlowTemplate wft = mTicket.getWorkflowTemplate();
                        if (Optional.fromNullable(wft).isPresent()) {
                            mTicketProperties = fillingWorkOrdersProperties(results.result);
                            requestWorkflowFields(wft.id.toString());
                        } else {
                            List<Map<String, Object>> items = fillingWorkOrdersProperties(results.result);
                            mTicketPropertiesAdapter.updateEngineersTicketPropertiesAdapter(items);
                        }

                    }
                } else {
                    mBaseActivity.abnormalInformationProcessing(data.toString(),
                            "error_description");
                }
            } else if (netWorkAnalyticalParameters.getUrl().equals(
                    "/api/batch_update_ticket_custom_field.json")) {
                // A status "0" reply shows an info notice; any other status is passed to the error
                // handler.
                ResultCodeObject<Map<String, Object>> result = mBaseActivity
                        .parsingMapObjectjson(data.toString());
                if (Optional.fromNullable(result).isPresent()
                        && result.getStatus().equals("0")) {
                    mBaseActivity.showCroutonMessage("\u5de5\u5355\u81ea\u5b9a\u4e49\u5b57\u6bb5\u4fee\u6539\u6210\u529f\uff01", Style.INFO,
                            Configuration.DEFAULT);
                } else {
                    mBaseActivity.abnormalInformationProcessing(data.toString(),
                            "error_description");
                }
            } else {
                ResultCodeObject<Map<String, Object>> result = mBaseActivity
                        .parsingMapObjectjson(data.toString());
                // Success clears mNewTicketProperties and sets isNoticeRefresh.
                if (result.getStatus().equals("0")) {
                    String noticeMessage = "\u5de5\u5355\u5c5e\u6027\u5b57\u6bb5\u4fee\u6539\u6210\u529f\uff01";
                    isNoticeRefresh = true;

                    mNewTicketProperties = null;

                    // After an accepted dispatch the flag is cleared, the notice text changes, and
                    // nextTicket either loads the next listed ticket or closes the screen.
                    if (mAssignedRepairOrder) {
                        mAssignedRepairOrder = false;
                        noticeMessage = "\u5de5\u5355\u5df2\u5206\u6d3e!";
                        nextTicket();
                    }
                    mBaseActivity.showCroutonMessage(noticeMessage, Style.INFO,
                            Configuration.DEFAULT);
                } else {
                    mBaseActivity.abnormalInformationProcessing(data.toString(),
                            "error_description");
                }

            }
        }
    }

    /**
     * GETs the ticket by id. The success callback does not parse the reply; it passes the raw JSON
     * to uiHandler under MSG_DATA, and a failure shows the network-error crouton.
     */
    private void getTicket(Object ticketID) {
        // The resolved URL is kept in mGetTicketURL; nothing else here reads it.
        mGetTicketURL = ValidateUtility.replaceUrlExpression(
                ImmutableMap.of("id", ticketID),
                "/api/ticket/{id}.json");
        mBaseActivity.mNetWorkRequest.get(mGetTicketURL, new NetAsynHttpRequestCallBack() {

            @Override
            public void sendSuccessMessage(int statusCode,
                    NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
                if (Optional.fromNullable(data).isPresent()) {
                    Bundle bundle = new Bundle();
                    bundle.putString(MSG_DATA, data.toString());
                    Message msg = new Message();
                    msg.setData(bundle);
                    uiHandler.sendMessage(msg);
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable throwable) {
                mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT,
                        Configuration.DEFAULT);
            }

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, mBaseActivity, url);
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the fragment. On a status "0" reply it replaces mTicket with the server copy
     * and requests its custom fields. For a solved ticket it also fetches the automation delay for
     * the close date.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String rspJson = msg.getData().getString(MSG_DATA);
            TypeToken<ResultCodeObject<Ticket>> typeToken = new TypeToken<ResultCodeObject<Ticket>>() {
            };

            ResultCodeObject<Ticket> ticketResult = GJsonManagement.getInstance().fromJson(rspJson,
                    typeToken);
            boolean userResultPresent = Optional.fromNullable(ticketResult).isPresent();
            if (userResultPresent && ticketResult.getStatus().equals("0")) {
                mTicket = ticketResult.getResult();
                requestCustomFields(mTicket.getId().toString());
            }
            // Reads the current mTicket, so when the reply fails this uses the ticket that was
            // already loaded.
            if (mTicket.getStatus().equals("solved")) {
                getCloseTimeOrderInformation();
            }
        }
    };

    /**
     * The host reads the pending edit through this; it is null once an update has succeeded.
     */
    public Ticket getmNewTicketProperties() {
        return mNewTicketProperties;
    }

    public boolean isNoticeRefresh() {
        return isNoticeRefresh;
    }

    /**
     * Action-sheet taps are routed by status; each handler's indexes must match the order of the
     * menu array accordingRepairOrderStatusMenu picked. Suspended tickets use the new-ticket
     * handler, so the suspend menu array must list its items in that same order.
     */
    @Override
    public void onItemClick(int itemPosition) {
        if (mTicket.getStatus().equals("new")
                || mTicket.getStatus().equals("suspended")) {
            ticketStatuNewMenu(itemPosition);
        } else if (mTicket.getStatus().equals("open")) {
            ticketStatuOpenMenu(itemPosition);

        } else if (mTicket.getStatus().equals("pending")) {
            ticketStatuPendingMenu(itemPosition);
        } else if (mTicket.getStatus().equals("solved")) {
            ticketStatuSolvedMenu(itemPosition);
        } else if (mTicket.getStatus().equals("closed")) {
            ticketStatuClosedMenu(itemPosition);
        } else if (mTicket.getStatus().equals("deleted")) {
            ticketStatuDeletedMenu(itemPosition);
        }

    }

    /**
     * New or suspended menu: copy link, merge, delete.
     */
    private void ticketStatuNewMenu(int itemPosition) {
        switch (itemPosition) {
            case 0:
                clipDataWitUrl();
                break;
            case 1:
                showMergeTicketDialog();
                break;
            case 2:
                showDeleteWarningDialog(R.string.delete_warning_text,
                        R.string.delete_warning_message_text);
                break;
        }
    }

    /**
     * Open menu: solve, pend, copy link, merge, delete.
     */
    private void ticketStatuOpenMenu(int itemPosition) {
        switch (itemPosition) {
            case 0:
                solvedTicket();
                break;
            case 1:
                pendingTicket();
                break;
            case 2:
                clipDataWitUrl();
                break;
            case 3:
                showMergeTicketDialog();
                break;
            case 4:
                showDeleteWarningDialog(R.string.delete_warning_text,
                        R.string.delete_warning_message_text);
                break;
        }
    }

    /**
     * Pending menu: solve, reopen, copy link, merge, delete.
     */
    private void ticketStatuPendingMenu(int itemPosition) {
        switch (itemPosition) {
            case 0:
                solvedTicket();
                break;
            case 1:
                restoreTicket("\u91cd\u542f");
                break;
            case 2:
                clipDataWitUrl();
                break;
            case 3:
                showMergeTicketDialog();
                break;
            case 4:
                showDeleteWarningDialog(R.string.delete_warning_text,
                        R.string.delete_warning_message_text);
                break;
        }
    }

    /**
     * Solved menu: reopen, copy link, merge, delete.
     */
    private void ticketStatuSolvedMenu(int itemPosition) {
        switch (itemPosition) {
            case 0:
                restoreTicket("\u91cd\u542f");
                break;
            case 1:
                clipDataWitUrl();
                break;
            case 2:
                showMergeTicketDialog();
                break;
            case 3:
                showDeleteWarningDialog(R.string.delete_warning_text,
                        R.string.delete_warning_message_text);
                break;
        }
    }

    /**
     * Closed menu: copy link, delete.
     */
    private void ticketStatuClosedMenu(int itemPosition) {
        switch (itemPosition) {
            case 0:
                clipDataWitUrl();
                break;
            case 1:
                showDeleteWarningDialog(R.string.delete_warning_text,
                        R.string.delete_warning_message_text);
                break;
        }
    }

    /**
     * Deleted menu: its only item restores the ticket through the same open endpoint used to
     * reopen.
     */
    private void ticketStatuDeletedMenu(int itemPosition) {
        switch (itemPosition) {
            case 0:
                restoreTicket("\u6062\u590d");
                break;
        }
    }

    /**
     * Asks for a target ticket number through a numeric field; an empty input closes the dialog
     * without sending anything.
     */
    private void showMergeTicketDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(R.string.merged_into_another_work_order);
        final EditText input = new EditText(mBaseActivity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(R.string.ticket_merge_text_hint);
        mBaseActivity.showSoftInputView(input);
        builder.setView(input);
        builder.setPositiveButton(R.string.ticket_merge_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Strings.isNullOrEmpty(input.getText().toString())) {
                            mergeTicket(input.getText().toString());
                        }
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Posts this ticket's id and the target number to the merge endpoint. On success it marks the
     * ticket "deleted", sets isNoticeRefresh, and advances with nextTicket without redrawing the
     * current status. The loading view is hidden on both success and failure.
     */
    @SuppressWarnings("rawtypes")
    private void mergeTicket(String ticketNo) {
        mBaseActivity.showLodingView("\u6b63\u5728\u5408\u5e76\u5de5\u5355,\u8bf7\u7a0d\u540e!");
        NetWorkRequestParams netWorkRequestParams = new NetWorkRequestParams("ticket_id",
                mTicket.getId(), "to_ticket_no", ticketNo);
        mBaseActivity.mNetWorkRequest.post(
                "/api/merge_ticket.json", netWorkRequestParams,
                new NetAsynHttpRequestCallBack() {

                    @Override
                    public void sendSuccessMessage(int statusCode,
                            NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
                            Object data) {
                        mBaseActivity.hideCustomView();
                        if (Optional.fromNullable(data).isPresent()) {
                            ResultCodeObject<Map<String, Object>> result = mBaseActivity
                                    .parsingMapObjectjson(data.toString());
                            if (result.getStatus().equals("0")) {
                                mBaseActivity.showCroutonMessage("\u5de5\u5355\u5df2\u5408\u5e76\uff01", Style.INFO,
                                        Configuration.DEFAULT);
                                mTicket.setStatus("deleted");
                                isNoticeRefresh = true;
                                nextTicket();
                            } else {
                                mBaseActivity
                                        .abnormalInformationProcessing(
                                                data.toString(),
                                                "error_description");
                            }
                        }
                    }

                    @Override
                    public void sendFailureMessage(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable throwable) {
                        mBaseActivity.hideCustomView();
                        mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                                Configuration.DEFAULT);
                    }

                    @Override
                    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                        return new NetWorkAnalyticalParameters(
                                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
                                getActivity(), url);
                    }

                });
    }

    /**
     * Sends DELETE for the ticket on the host URL after the warning dialog is confirmed. On
     * success it marks the ticket deleted, redraws it, sets isNoticeRefresh, and moves on with
     * nextTicket.
     */
    @SuppressWarnings("rawtypes")
    private void deleteTicket() {
        String url = ValidateUtility.replaceUrlExpression(
                ImmutableMap.of("id", (Object) mTicket.getId()),
                "/api/ticket/{id}.json");
        mBaseActivity.showLodingView("\u6b63\u5728\u5220\u9664\u5de5\u5355...");
        mBaseActivity.mNetWorkRequest.delete(mBaseActivity.getEweiHelpApplication()
                .getNetWorkHttpClient().getmNetWorkHttpClientHost()
                + url, new NetAsynHttpRequestCallBack() {

            @Override
            public void sendSuccessMessage(int statusCode,
                    NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
                mBaseActivity.hideCustomView();
                if (Optional.fromNullable(data).isPresent()) {
                    ResultCodeObject<Map<String, Object>> result = mBaseActivity
                            .parsingMapObjectjson(data.toString());
                    if (result.getStatus().equals("0")) {
                        mBaseActivity.showCroutonMessage("\u5de5\u5355\u5df2\u5220\u9664\uff01", Style.INFO,
                                Configuration.DEFAULT);
                        mTicket.setStatus("deleted");
                        refreshView();
                        isNoticeRefresh = true;
                        nextTicket();
                    } else {
                        mBaseActivity.abnormalInformationProcessing(data.toString(),
                                "error_description");
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable throwable) {
                mBaseActivity.hideCustomView();
                mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                        Configuration.DEFAULT);
            }

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, getActivity(), url);
            }
        });
    }

    /**
     * Refuses while a workflow template is present but its nodes have not loaded yet. Otherwise it
     * posts solve. When the ticket sits on the last workflow node, or has no workflow, success
     * marks it solved and redraws it; otherwise the ticket passes on along the flow, and the
     * fragment moves to the next ticket.
     */
    @SuppressWarnings("rawtypes")
    private void solvedTicket() {
        if (Optional.fromNullable(mTicket.getWorkflowTemplate()).isPresent()
                && !Optional.fromNullable(mTicket.getWorkflowTemplate().templateNodes).isPresent()) {
            mBaseActivity.showCroutonMessage("\u5de5\u4f5c\u6d41\u8be6\u60c5\u5c1a\u672a\u52a0\u8f7d\u5b8c\u6bd5\uff0c\u8bf7\u8010\u5fc3\u7b49\u5f85...", Style.INFO,
                    Configuration.DEFAULT);
        } else {
            // Computed before the request and captured as final, so the callback acts on the
            // workflow position at the time of the tap.
            final boolean workflowEnd = isWorkflowEnd();
            if (workflowEnd) {
                mBaseActivity.showLodingView("\u5904\u7406\u5b8c\u6bd5...");
            }

            String url = ValidateUtility.replaceUrlExpression(
                    ImmutableMap.of("id", (Object) mTicket.getId()),
                    "/api/ticket_solved/{id}.json");
            mBaseActivity.mNetWorkRequest.post(url, new NetAsynHttpRequestCallBack() {

                @Override
                public void sendSuccessMessage(int statusCode,
                        NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
                        Object data) {
                    mBaseActivity.hideCustomView();
                    if (Optional.fromNullable(data).isPresent()) {
                        ResultCodeObject<Map<String, Object>> result = mBaseActivity
                                .parsingMapObjectjson(data.toString());
                        if (result.getStatus().equals("0")) {
                            isNoticeRefresh = true;
                            if (workflowEnd) {
                                mBaseActivity.showCroutonMessage("\u5de5\u5355\u5df2\u5904\u7406\u5b8c\u6bd5\uff01", Style.INFO,
                                        Configuration.DEFAULT);
                                mTicket.setStatus("solved");
                                refreshView();
                            } else {
                                nextTicket();
                            }
                        } else {
                            mBaseActivity
                                    .abnormalInformationProcessing(
                                            data.toString(),
                                            "error_description");
                        }
                    }
                }

                @Override
                public void sendFailureMessage(int statusCode, Header[] headers,
                        byte[] responseBody, Throwable throwable) {
                    mBaseActivity.hideCustomView();
                    mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                            Configuration.DEFAULT);
                }

                @Override
                public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                    return new NetWorkAnalyticalParameters(
                            NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, getActivity(),
                            url);
                }
            });
        }
    }

    /**
     * True when there is no workflow template, or when the ticket's engineer and service desk ids
     * both equal the last node's; with nodes A, B, C, a ticket on C gives true and one on B gives
     * false.
     */
    private boolean isWorkflowEnd() {
        boolean workflowEnd = true;
        if (Optional.fromNullable(mTicket.getWorkflowTemplate()).isPresent()) {
            int end = mTicket.getWorkflowTemplate().templateNodes.size() - 1;
            WorkFlowTemplate.TemplateNode tn = mTicket.getWorkflowTemplate().templateNodes.get(end);
            if (!(mTicket.getEngineer().getId().equals(tn.engineer.getId()) && mTicket
                    .getServiceDesk().getId().equals(tn.servicedesk.getId()))) {
                workflowEnd = false;
            }
        }
        return workflowEnd;
    }

    /**
     * Posts pending with a loading view; on success it sets the status to "pending", sets
     * isNoticeRefresh and redraws the status and menus.
     */
    @SuppressWarnings("rawtypes")
    private void pendingTicket() {
        mBaseActivity.showLodingView("\u6b63\u5728\u6682\u505c\u5de5\u5355...");
        String url = ValidateUtility.replaceUrlExpression(
                ImmutableMap.of("id", (Object) mTicket.getId()),
                "/api/ticket_pending/{id}.json");
        mBaseActivity.mNetWorkRequest.post(url, new NetAsynHttpRequestCallBack() {

            @Override
            public void sendSuccessMessage(int statusCode,
                    NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
                mBaseActivity.hideCustomView();
                if (Optional.fromNullable(data).isPresent()) {
                    ResultCodeObject<Map<String, Object>> result = mBaseActivity
                            .parsingMapObjectjson(data.toString());
                    if (result.getStatus().equals("0")) {
                        mBaseActivity.showCroutonMessage("\u5de5\u5355\u5df2\u6682\u505c\uff01", Style.INFO,
                                Configuration.DEFAULT);
                        mTicket.setStatus("pending");
                        isNoticeRefresh = true;
                        refreshView();
                    } else {
                        mBaseActivity.abnormalInformationProcessing(data.toString(),
                                "error_description");
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable throwable) {
                mBaseActivity.hideCustomView();
                mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                        Configuration.DEFAULT);
            }

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, getActivity(), url);
            }
        });
    }

    /**
     * The text passed in only changes the loading and success messages; both reopening and
     * restoring post to the same open endpoint, and success sets the status to "open".
     */
    @SuppressWarnings("rawtypes")
    private void restoreTicket(final String lodingText) {
        mBaseActivity.showLodingView(mBaseActivity.getString(R.string.restore_message_text,
                lodingText));
        String url = ValidateUtility.replaceUrlExpression(
                ImmutableMap.of("id", (Object) mTicket.getId()),
                "/api/ticket_open/{id}.json");
        mBaseActivity.mNetWorkRequest.post(url, new NetAsynHttpRequestCallBack() {

            @Override
            public void sendSuccessMessage(int statusCode,
                    NetWorkAnalyticalParameters analyticalParameters, Header[] headers, Object data) {
                mBaseActivity.hideCustomView();
                if (Optional.fromNullable(data).isPresent()) {
                    ResultCodeObject<Map<String, Object>> result = mBaseActivity
                            .parsingMapObjectjson(data.toString());
                    if (result.getStatus().equals("0")) {
                        mBaseActivity.showCroutonMessage(
                                mBaseActivity.getString(R.string.restore_message_text_successful,
                                        lodingText), Style.INFO, Configuration.DEFAULT);
                        mTicket.setStatus("open");
                        isNoticeRefresh = true;
                        refreshView();
                    } else {
                        mBaseActivity.abnormalInformationProcessing(data.toString(),
                                "error_description");
                    }
                }
            }

            @Override
            public void sendFailureMessage(int statusCode, Header[] headers, byte[] responseBody,
                    Throwable throwable) {
                mBaseActivity.hideCustomView();
                mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                        Configuration.DEFAULT);
            }

            @Override
            public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                return new NetWorkAnalyticalParameters(
                        NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION, getActivity(), url);
            }
        });
    }

    /**
     * A deleted ticket counts as merged when its deleteType is "merger"; such a ticket gets no
     * action menu and its own explanation text.
     */
    private boolean isDeletedByMerger() {
        return Optional.fromNullable(mTicket.getDeleteType()).isPresent()
                && mTicket.getDeleteType().equals("merger");
    }

    /**
     * Returns the menu array for the current status, falling back to the new-ticket menu for a
     * null or unknown status, or null for a ticket deleted by merger.
     */
    private String[] accordingRepairOrderStatusMenu() {
        String[] ss = null;
        if (isDeletedByMerger()) {
            ss = null;
        } else {
            int resId = R.array.ticket_properties_new_menu;
            if (!Optional.fromNullable(mTicket.getStatus()).isPresent()) {
                resId = R.array.ticket_properties_new_menu;
            } else if (mTicket.getStatus().equals("new")) {
                resId = R.array.ticket_properties_new_menu;
            } else if (mTicket.getStatus().equals("open")) {
                resId = R.array.ticket_properties_open_menu;
            } else if (mTicket.getStatus().equals("pending")) {
                resId = R.array.ticket_properties_pending_menu;
            } else if (mTicket.getStatus().equals("solved")) {
                resId = R.array.ticket_properties_solved_menu;
            } else if (mTicket.getStatus().equals("closed")) {
                resId = R.array.ticket_properties_closed_menu;
            } else if (mTicket.getStatus().equals("deleted")) {
                resId = R.array.ticket_properties_deleted_menu;
            } else if (mTicket.getStatus().equals("suspended")) {
                resId = R.array.ticket_properties_suspend_menu;
            }
            ss = mBaseActivity.getResources().getStringArray(resId);
        }

        return ss;
    }

    /**
     * Copies the web-console link, the host prefix plus "/console#/tickets/" and the ticket id, to
     * the clipboard as plain text.
     */
    @SuppressLint("NewApi")
    private void clipDataWitUrl() {
        String url = mBaseActivity.getEweiHelpApplication().getNetWorkHttpClient()
                .getmNetWorkHttpClientHost() + "/console#/tickets/" + mTicket.getId();
        ClipboardManager cm = (ClipboardManager) mBaseActivity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", url);
        cm.setPrimaryClip(clip);
        mBaseActivity.showCroutonMessage(R.string.work_order_has_been_copied_clipboard,
                Style.INFO, Configuration.DEFAULT);

    }

    /**
     * Only the positive button starts deleteTicket; the negative button has no listener, so it
     * just closes the dialog.
     */
    private void showDeleteWarningDialog(int titleResId, int messageResId) {
        new AlertDialog.Builder(mBaseActivity).setTitle(titleResId).setMessage(messageResId)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTicket();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Reapplies editability and redraws for the current status, then writes mTicket back into the
     * intent extra so that setUserVisibleHint reloads this ticket and not the stale one.
     */
    private void refreshView() {
        mTicketPropertiesAdapter.setListViewItemEnabled(mTicket.getStatus());
        mTicketPropertiesAdapter.notifyDataSetChanged();
        refreshTicketStatus(mTicket.getStatus());
        getActivity().getIntent().putExtra("ticket", mTicket);
    }

    /**
     * Moves on to the next ticket of the list, or closes the screen when there is none.
     */
    private void nextTicket() {
        // The index is incremented first, so mTickets.size() > mPosition checks the following
        // entry. The new ticket's custom fields are requested and the title and header subject
        // updated; past the end, or with no list, the activity finishes.
        mPosition++;
        if (Optional.fromNullable(mTickets).isPresent() && mTickets.size() > mPosition) {
            mTicket = mTickets.get(mPosition);
            requestCustomFields(mTicket.getId().toString());
            mTicketRightText.setText(mTicket.getSubject());
            mBaseActivity.getSupportActionBar().setTitle("#" + mTicket.getNo());
            refreshView();
            mNotifyTicketChange.onTicketChange();
        } else {
            mBaseActivity.finish();
        }
    }

    /**
     * PUTs the CC list as JSON to the ticket's CC endpoint. On success it clears
     * mNewTicketProperties and sets isNoticeRefresh; a non-"0" status shows the network-error
     * crouton here, rather than the server's error description.
     */
    @SuppressWarnings("rawtypes")
    private void updateTicketCcs(Ticket ticketProperties) {
        NetWorkRequestParams params = new NetWorkRequestParams("ccs", GJsonManagement.getInstance()
                .toJson(ticketProperties.getCcs(), false));
        params.setUseExistingJsonStreamer(true);
        Map<String, Object> tokens = ImmutableMap.of("id", (Object) mTicket.getId());
        mBaseActivity.mNetWorkRequest.put(
                ValidateUtility.replaceUrlExpression(tokens,
                        "/api/ticket/{id}/update_ccs.json"), params,
                new NetAsynHttpRequestCallBack() {

                    @Override
                    public void sendSuccessMessage(int statusCode,
                            NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
                            Object data) {
                        if (Optional.fromNullable(data).isPresent()) {
                            ResultCodeObject<Map<String, Object>> result = mBaseActivity
                                    .parsingMapObjectjson(data.toString());
                            if (result.getStatus().equals("0")) {
                                String noticeMessage = "\u4fee\u6539\u6210\u529f\uff01";
                                isNoticeRefresh = true;

                                mNewTicketProperties = null;
                                mBaseActivity.showCroutonMessage(noticeMessage, Style.INFO,
                                        Configuration.DEFAULT);
                            } else {
                                mBaseActivity.showCroutonMessage(R.string.network_errer,
                                        Style.INFO, Configuration.DEFAULT);
                            }

                        }
                    }

                    @Override
                    public void sendFailureMessage(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable throwable) {
                        mBaseActivity.showCroutonMessage(R.string.network_errer, Style.ALERT,
                                Configuration.DEFAULT);
                    }

                    @Override
                    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                        return new NetWorkAnalyticalParameters(
                                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
                                mBaseActivity, url);
                    }
                });
    }

    /**
     * Fetches the ticket automation settings and reads the "tempValue" entry as an integer (0 when
     * the result map is absent). If the ticket has a solvedAt metric, it shows that time moved on
     * by nextDate with this value as the solved explanation, overwriting the one from
     * initTicketPropertiesBottomView.
     */
    private void getCloseTimeOrderInformation() {
        mBaseActivity.mNetWorkRequest.get(
                "/api/automation/type/ticket.json",
                new NetAsynHttpRequestCallBack() {

                    @Override
                    public NetWorkAnalyticalParameters getAnalyticalParameters(String url) {
                        return new NetWorkAnalyticalParameters(
                                NetWorkHttpConstant.ResolutionPolicy.DEFAULTRESOLUTION,
                                getActivity(), url);
                    }

                    @Override
                    public void sendSuccessMessage(int statusCode,
                            NetWorkAnalyticalParameters analyticalParameters, Header[] headers,
                            Object data) {
                        if (!Optional.fromNullable(data).isPresent()) {
                            mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                                    Configuration.DEFAULT);
                        } else {
                            ResultCodeObject<Map<String, String>> result = mBaseActivity
                                    .parsingMapjson(data.toString());
                            boolean resultPresent = Optional.fromNullable(result).isPresent();
                            if (resultPresent
                                    && result.getStatus().equals(
                                            "0")) {
                                int tempValue = 0;
                                if (Optional.fromNullable(result.getResult()).isPresent()) {
                                    tempValue = Integer.valueOf(result.getResult().get("tempValue"));
                                }
                                if (Optional.fromNullable(mTicket.getTicketMetric()).isPresent()
                                        && Optional.fromNullable(mTicket.getTicketMetric().getSolvedAt()).isPresent()) {
                                    Date createTicketDate = DateUtils.stringtoDate(mTicket
                                            .getTicketMetric().getSolvedAt(), "yyyy-MM-dd HH:mm:ss");
                                    String solvedText = mBaseActivity.getString(
                                            R.string.ticket_state_solved,
                                            DateUtils.dateToString(
                                                    DateUtils.nextDate(createTicketDate,
                                                            tempValue), "yyyy-MM-dd"));
                                    mTicketStateInstructions.setText(solvedText);
                                }
                            }
                        }
                    }

                    @Override
                    public void sendFailureMessage(int statusCode, Header[] headers,
                            byte[] responseBody, Throwable throwable) {
                        mBaseActivity.showCroutonMessage(R.string.network_errer, Style.INFO,
                                Configuration.DEFAULT);
                    }
                });

    }

}
