/*
 * Wraps the asset endpoints in a Retrofit interface and exposes one method per endpoint. Each
 * method builds the Retrofit call, wraps it with buildCallBack and the class its result is parsed
 * into, attaches the caller's listener and enqueues it asynchronously. The instance holds no
 * request state. Each call creates a fresh interface proxy from getRetrofit(). Paged lists take a
 * Page and send its pageNumber and pageSize as _page and _count.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.entity.Page;
import com.valnerio.helpdesk.entity.asset.AssetAttachmentList;
import com.valnerio.helpdesk.entity.asset.AssetCustomFieldsResult;
import com.valnerio.helpdesk.entity.asset.AssetCustomForm;
import com.valnerio.helpdesk.entity.asset.AssetDetail;
import com.valnerio.helpdesk.entity.asset.AssetMaintenanceList;
import com.valnerio.helpdesk.entity.asset.AssetTicketList;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Asset requests of the company host: detail, system fields and a type's custom form,
 * attachments (with their download address), maintenance records and related tickets. Neither
 * version names these paths; they follow the other versions' /api/v1 paths.
 */
public class AssetService extends BaseService {
    private static AssetService instance;

    /**
     * Every method returns the raw ResponseBody. Parsing into the entity classes happens in the
     * callback built by buildCallBack, not in a Retrofit converter.
     */
    private interface IAssetService {
        /**
         * The paths begin with a slash, so Retrofit resolves them against the host root of the
         * base URL and drops any path the base URL has.
         */
        @GET("/api/v1/assets/custom_fields.json")
        Call<ResponseBody> listAllSystemCustomFields();

        @GET("/api/v1/assets/custom_form.json")
        Call<ResponseBody> findByAssetType(@Query("type") String type);

        @GET("/api/v1/assets/attachments/qiniu_url.json")
        Call<ResponseBody> getQiniuUrl(@Query("contentUrl") String contentUrl, @Query("fileName") String fileName);

        /**
         * The asset is looked up by a string uid here, while the list paths below take an Integer
         * id.
         */
        @GET("/api/v1/assets/{uid}.json")
        Call<ResponseBody> requestAssetDetail(@Path("uid") String uid);

        @GET("/api/v1/assets/{id}/attachments.json")
        Call<ResponseBody> listAttachmentByAssetId(@Path("id") Integer id, @Query("_page") int page, @Query("_count") int count);

        @GET("/api/v1/assets/{id}/maintenances.json")
        Call<ResponseBody> listMaintenanceList(@Path("id") Integer id, @Query("_page") int page, @Query("_count") int count);

        @GET("/api/v1/assets/{id}/tickets.json")
        Call<ResponseBody> listAssetRelatedTickets(@Path("id") Integer id, @Query("_page") int page, @Query("_count") int count);

        @DELETE("/api/v1/assets/{id}/tickets/{ticketId}.json")
        Call<ResponseBody> deleteRelateTicket(@Path("id") Integer id, @Path("ticketId") Integer ticketId);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized AssetService getInstance() {
        if (instance == null) {
            instance = new AssetService();
        }
        return instance;
    }

    private IAssetService getService() {
        // Retrofit's create returns a new proxy on each call. Nothing is cached here.
        return getRetrofit().create(IAssetService.class);
    }

    public void listAllSystemCustomFields(EweiCallBack.RequestListener<AssetCustomFieldsResult> listener) {
        // The explicit type argument ties the listener's result type to the class passed for
        // parsing.
        this.<AssetCustomFieldsResult>buildCallBack(getService().listAllSystemCustomFields(), AssetCustomFieldsResult.class)
                .setRequestListener(listener).enqueue();
    }

    public void requestAssetDetail(String uid, EweiCallBack.RequestListener<AssetDetail> listener) {
        this.<AssetDetail>buildCallBack(getService().requestAssetDetail(uid), AssetDetail.class)
                .setRequestListener(listener).enqueue();
    }

    public void findByAssetType(String type, EweiCallBack.RequestListener<AssetCustomForm> listener) {
        this.<AssetCustomForm>buildCallBack(getService().findByAssetType(type), AssetCustomForm.class)
                .setRequestListener(listener).enqueue();
    }

    public void listAttachmentByAssetId(Integer id, Page page, EweiCallBack.RequestListener<AssetAttachmentList> listener) {
        // page must not be null. Its fields go straight into _page and _count, for example
        // pageNumber 2 and pageSize 20 ask for the second batch of 20.
        this.<AssetAttachmentList>buildCallBack(getService().listAttachmentByAssetId(id, page.pageNumber, page.pageSize),
                AssetAttachmentList.class).setRequestListener(listener).enqueue();
    }

    /** The full download address of an attachment. */
    public void getQiniuUrl(String contentUrl, String fileName, EweiCallBack.RequestListener<String> listener) {
        // The result is requested as String.class, so the listener's type is String.
        this.<String>buildCallBack(getService().getQiniuUrl(contentUrl, fileName), String.class)
                .setRequestListener(listener).enqueue();
    }

    public void listMaintenanceList(Integer id, Page page, EweiCallBack.RequestListener<AssetMaintenanceList> listener) {
        // Same paging pattern as the attachment list, parsed into AssetMaintenanceList.
        this.<AssetMaintenanceList>buildCallBack(getService().listMaintenanceList(id, page.pageNumber, page.pageSize),
                AssetMaintenanceList.class).setRequestListener(listener).enqueue();
    }

    public void listAssetRelatedTickets(Integer id, Page page, EweiCallBack.RequestListener<AssetTicketList> listener) {
        // Same paging pattern, parsed into AssetTicketList.
        this.<AssetTicketList>buildCallBack(getService().listAssetRelatedTickets(id, page.pageNumber, page.pageSize),
                AssetTicketList.class).setRequestListener(listener).enqueue();
    }

    /** Unlinks the ticket from the asset. */
    public void deleteRelateTicket(Integer id, Integer ticketId, EweiCallBack.RequestListener listener) {
        // Passes null as the result class, and the listener is raw, since no typed result is
        // declared for this call.
        buildCallBack(getService().deleteRelateTicket(id, ticketId), null).setRequestListener(listener).enqueue();
    }
}
