/*
 * Wraps the ticket endpoints in a Retrofit interface and exposes one method per action. Most
 * methods build the call, wrap it with buildCallBack and a parse class, attach the listener and
 * enqueue it. Two-step actions, such as a reply with a status change or a reassignment with its
 * comment, go through then(). It starts the second call only after the first succeeds, so the
 * caller's listener hears exactly one answer. Comments are serialized with a Gson that skips the
 * sendmsg field, and new tickets with a plain Gson.
 */
package com.valnerio.helpdesk.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.ServiceCatalogResult;
import com.valnerio.helpdesk.entity.ServiceDeskResult;
import com.valnerio.helpdesk.entity.TicketUpdate;
import com.valnerio.helpdesk.entity.TicketViewCount;
import com.valnerio.helpdesk.entity.ViewSequenceResult;
import com.valnerio.helpdesk.entity.WorkflowTemplateResult;
import com.valnerio.helpdesk.mobile.entity.Ticket;
import com.valnerio.helpdesk.mobile.entity.TicketComment;
import com.valnerio.helpdesk.mobile.entity.ViewTicket;
import com.valnerio.helpdesk.mobile.entity.WorkFlowTemplate;
import com.valnerio.helpdesk.mobile.ui.work.dispatch.WorkFlowFragment;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.ExclusionField;

import java.util.List;

import com.google.gson.reflect.TypeToken;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Ticket requests of the company host: views and their counts, the pickers' lists (desks,
 * workflows, service catalogue), replies, status changes and handler changes. The paths are the
 * main version's for the same data.
 */
public class TicketService extends BaseService {
    private static TicketService instance;

    /** The views, and how many of the first ones are the system views (counts are asked for those). */
    public static class TicketViewResult {
        public List<ViewTicket> list;
        /**
         * As the loop computes it, this counts system-default views anywhere in the list. It
         * matches a divider index only when those views all come first.
         */
        public Integer dividerPosition;
    }

    /**
     * Private parse target for the view response. Its views list is handed on inside
     * TicketViewResult.
     */
    private static class ViewResult {
        List<ViewTicket> views;
    }

    private interface ITicketService {
        @GET("/api/view/ticket.json")
        Call<ResponseBody> requestTicketView(@Query("_page") int page, @Query("_count") int count, @Query("_sort") String sort);

        @GET("/api/view/sequence.json")
        Call<ResponseBody> getViewSequence();

        /**
         * viewIds is one comma-joined string, built by getTicketCountWithViewIds.
         */
        @GET("/api/view/ticket_count.json")
        Call<ResponseBody> getTicketCountWithViewIds(@Query("viewIds") String viewIds);

        /**
         * These are boxed Integers, so a null drops _page or _count from the query, which
         * requestServiceDeskList relies on for count 0.
         */
        @GET("/api/service_desk.json")
        Call<ResponseBody> requestServiceDeskList(@Query("_page") Integer page, @Query("_count") Integer count, @Query("key") String key);

        @GET("/api/workflow_template.json")
        Call<ResponseBody> requestWorkflowList(@Query("_page") int page, @Query("_count") int count, @Query("_filter") String filter);

        @GET("/api/service_catalog/children/{parentId}.json")
        Call<ResponseBody> getSubServiceCatalog(@Path("parentId") String parentId, @Query("_page") int page, @Query("_count") int count);

        @FormUrlEncoded
        @POST("/api/update_ticket_service_catalog.json")
        Call<ResponseBody> updateServiceCatalog(@Field("id") String ticketId, @Field("service_catalog_id") String catalogId);

        @FormUrlEncoded
        @POST("/api/ticket_comment.json")
        Call<ResponseBody> sendComment(@Field("comment") String comment);

        /**
         * No fields are declared, so Retrofit sends an empty body for these POSTs, and the ticket
         * id travels in the path.
         */
        @POST("/api/ticket_solved/{id}.json")
        Call<ResponseBody> solved(@Path("id") String ticketId);

        @POST("/api/ticket_pending/{id}.json")
        Call<ResponseBody> pending(@Path("id") String ticketId);

        @POST("/api/ticket_open/{id}.json")
        Call<ResponseBody> open(@Path("id") String ticketId);

        @POST("/api/ticket/{id}/previous_node.json")
        Call<ResponseBody> previousNode(@Path("id") String ticketId);

        @FormUrlEncoded
        @POST("/api/update_ticket_engineer.json")
        Call<ResponseBody> updateEngineer(@Field("id") String ticketId, @Field("engineer_id") Integer engineerId,
                                          @Field("service_desk_id") Integer serviceDeskId);

        @FormUrlEncoded
        @POST("/api/update_ticket_service_desk.json")
        Call<ResponseBody> updateServiceDesk(@Field("id") String ticketId, @Field("service_desk_id") Integer serviceDeskId);

        @FormUrlEncoded
        @POST("/api/update_ticket_workflow.json")
        Call<ResponseBody> updateWorkflow(@Field("id") Integer ticketId, @Field("workflowTemplateId") Integer workflowTemplateId);

        @FormUrlEncoded
        @POST("/api/ticket.json")
        Call<ResponseBody> createTicket(@Field("Ticket") String ticket);
    }

    public static synchronized TicketService getInstance() {
        if (instance == null) {
            instance = new TicketService();
        }
        return instance;
    }

    private ITicketService getService() {
        return getRetrofit().create(ITicketService.class);
    }

    public void requestTicketView(boolean isFirst, final EweiCallBack.RequestListener<TicketViewResult> listener) {
        // Asks for page 1 of 50 views sorted by position:0 on every call.
        this.<ViewResult>buildCallBack(getService().requestTicketView(1, 50, "position:0"), ViewResult.class)
                .setRequestListener((result, isSuccess, isRight) -> {
                    // The listener gets null when the response or its views are missing. isSuccess
                    // and isRight pass through unchanged.
                    TicketViewResult views = null;
                    if (result != null && result.views != null) {
                        views = new TicketViewResult();
                        views.list = result.views;
                        views.dividerPosition = 0;
                        // For example, views [system, system, custom, system] give a
                        // dividerPosition of 3.
                        for (ViewTicket view : result.views) {
                            if (view.isSystemDefault()) {
                                views.dividerPosition++;
                            }
                        }
                    }
                    listener.requestInfo(views, isSuccess, isRight);
                }).enqueue();
    }

    public void getViewSequence(EweiCallBack.RequestListener<ViewSequenceResult> listener) {
        this.<ViewSequenceResult>buildCallBack(getService().getViewSequence(), ViewSequenceResult.class)
                .setRequestListener(listener).enqueue();
    }

    public void getTicketCountWithViewIds(List<Integer> viewIds, EweiCallBack.RequestListener<List<TicketViewCount>> listener) {
        StringBuilder ids = new StringBuilder();
        for (Integer id : viewIds) {
            // The separator goes before every id but the first, so [3, 7, 12] becomes 3,7,12.
            ids.append(ids.length() == 0 ? "" : ",").append(id);
        }
        // A TypeToken carries the generic List type, which a plain Class cannot express.
        this.<List<TicketViewCount>>buildCallBack(getService().getTicketCountWithViewIds(ids.toString()),
                new TypeToken<List<TicketViewCount>>() {
                }.getType()).setRequestListener(listener).enqueue();
    }

    /** count 0 asks for every desk. */
    public void requestServiceDeskList(int page, int count, String key, EweiCallBack.RequestListener<ServiceDeskResult> listener) {
        // A count of 0 sends neither _page nor _count, so (2, 0, key) asks with only key. Any
        // other count sends both values.
        this.<ServiceDeskResult>buildCallBack(getService().requestServiceDeskList(count == 0 ? null : page,
                count == 0 ? null : count, key), ServiceDeskResult.class).setRequestListener(listener).enqueue();
    }

    /** The active workflows of this engineer or of none, with the main version's filter (WorkFlowFragment). */
    public void requestWorkflowList(Page page, final EweiCallBack.RequestListener<List<WorkFlowTemplate>> listener) {
        // The filter is built from the stored user_type, read fresh on each call.
        String filter = WorkFlowFragment.getWorkflowFilter(EweiDeskInfo.getmSharedPrefs().getParam("user_type", ""));
        this.<WorkflowTemplateResult>buildCallBack(getService().requestWorkflowList(page.pageNumber, page.pageSize, filter),
                WorkflowTemplateResult.class).setRequestListener((result, isSuccess, isRight) ->
                listener.requestInfo(result == null ? null : result.workflowTemplates, isSuccess, isRight)).enqueue();
    }

    /** The top level of the service catalogue (children of 0). */
    public void getServiceCatalog(EweiCallBack.RequestListener<ServiceCatalogResult> listener) {
        // The parent id goes in the path as a string, and 0 is the root.
        getSubServiceCatalog("0", listener);
    }

    public void getSubServiceCatalog(String parentId, EweiCallBack.RequestListener<ServiceCatalogResult> listener) {
        // Asks for the first 50 children only, with the page fixed at 1.
        this.<ServiceCatalogResult>buildCallBack(getService().getSubServiceCatalog(parentId, 1, 50), ServiceCatalogResult.class)
                .setRequestListener(listener).enqueue();
    }

    public void updateServiceCatalog(String ticketId, String catalogId, EweiCallBack.RequestListener listener) {
        buildCallBack(getService().updateServiceCatalog(ticketId, catalogId), null).setRequestListener(listener).enqueue();
    }

    /**
     * The reply goes out first; grab and accept replies take the ticket (status open). The status
     * change the type names follows once the reply is in.
     */
    public void sendTicketReply(String dataType, TicketComment comment, EweiCallBack.RequestListener listener) {
        // comment.ticket must be set, because its id picks the ticket for the status call.
        String ticketId = String.valueOf(comment.ticket.id);
        // A prefix match, so both grab_to_solved and accept_to_pending set status open on the
        // comment's ticket before it is serialized. Taking the ticket rides on the reply rather
        // than a separate call.
        if (dataType.startsWith("grab") || dataType.startsWith("accept")) {
            comment.ticket.status = "open";
        }
        Call<ResponseBody> status = null;
        // Only the switch trims dataType; the prefix check above uses it as given. For example,
        // grab_to_pending sends the reply with status open, then posts ticket_pending. An unlisted
        // type sends the comment alone.
        switch (dataType.trim()) {
            case "accept_to_solved":
            case "grab_to_solved":
            case "solved":
                status = getService().solved(ticketId);
                break;
            case "accept_to_pending":
            case "grab_to_pending":
            case "pending":
                status = getService().pending(ticketId);
                break;
            case "out_pending":
            case "reset":
                status = getService().open(ticketId);
                break;
            default:
                break;
        }
        // status stays null for unlisted types, so then() reports the comment's answer only.
        then(getService().sendComment(toJson(comment)), status, listener);
    }

    public void sendTicketAsSolution(TicketComment comment, EweiCallBack.RequestListener listener) {
        // Only the comment is sent, with no status call after it.
        then(getService().sendComment(toJson(comment)), null, listener);
    }

    /** The handler changes first, then the reply that goes with it. */
    public void sendAssignToEngineer(String ticketId, TicketUpdate update, EweiCallBack.RequestListener listener) {
        // Both calls are created up front, but the comment call is enqueued only after the
        // engineer update succeeds. If the update fails, no comment is sent.
        then(getService().updateEngineer(ticketId, update.engineerId, update.serviceDeskId),
                getService().sendComment(toJson(update.ticketComment)), listener);
    }

    public void sendAssignToServicedesk(String ticketId, TicketUpdate update, EweiCallBack.RequestListener listener) {
        // Same order: the desk change first, then the comment.
        then(getService().updateServiceDesk(ticketId, update.serviceDeskId),
                getService().sendComment(toJson(update.ticketComment)), listener);
    }

    public void sendAssignToWorkflow(TicketUpdate update, EweiCallBack.RequestListener listener) {
        // The workflow change comes first, using the update's own id rather than a separate ticket
        // id.
        then(getService().updateWorkflow(update.id, update.activitiWorkflowTemplateId),
                getService().sendComment(toJson(update.ticketComment)), listener);
    }

    /** next_node hands the ticket to the workflow's next node, as solving it does; previous_node back. */
    public void ticketToNextOrPrevious(String dataType, String ticketId, TicketComment comment, EweiCallBack.RequestListener listener) {
        // Any dataType other than previous_node posts ticket_solved.
        then("previous_node".equals(dataType) ? getService().previousNode(ticketId) : getService().solved(ticketId),
                getService().sendComment(toJson(comment)), listener);
    }

    /** A new ticket (Ticket JSON), as the main version's new-ticket screen posts it. */
    public void createTicket(Ticket ticket, EweiCallBack.RequestListener listener) {
        // Plain Gson here, so no field is excluded, unlike replies.
        buildCallBack(getService().createTicket(new Gson().toJson(ticket)), null).setRequestListener(listener).enqueue();
    }

    /** Runs first, then next (if any) once first succeeded; the listener hears the last answer. */
    private void then(Call<ResponseBody> first, final Call<ResponseBody> next, final EweiCallBack.RequestListener listener) {
        // If first fails, the listener gets first's result and flags, and next is never sent. If
        // first succeeds and next exists, the listener is attached to next's callback, so first's
        // result is not passed on.
        buildCallBack(first, null).setRequestListener((result, isSuccess, isRight) -> {
            if (isSuccess && next != null) {
                buildCallBack(next, null).setRequestListener(listener).enqueue();
            } else {
                listener.requestInfo(result, isSuccess, isRight);
            }
        }).enqueue();
    }

    private static String toJson(TicketComment comment) {
        // The sendmsg field is left out of every serialized comment. A new Gson is built on each
        // call.
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionField(new String[]{"sendmsg"})).create();
        return gson.toJson(comment);
    }
}
