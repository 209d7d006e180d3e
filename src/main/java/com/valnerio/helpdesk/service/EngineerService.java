/*
 * Searches engineers by key with paging, a JSON conditions filter and a list of fields to return.
 * The parsed EngineerListResult goes to the listener asynchronously through the shared
 * buildCallBack path.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.entity.EngineerListResult;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Engineer requests of the company host (the main version's engineer list path).
 */
public class EngineerService extends BaseService {
    private static EngineerService instance;

    private interface IEngineerService {
        @GET("/api/engineer.json")
        Call<ResponseBody> searchEngineerList(@Query("key") String key, @Query("_page") int page, @Query("_count") int count,
                                              @Query("conditions") String conditions, @Query("include_fields") String includeFields);
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized EngineerService getInstance() {
        if (instance == null) {
            instance = new EngineerService();
        }
        return instance;
    }

    /**
     * conditions is JSON such as {"status":1, "serviceDesk":{"id":5}}; includeFields the comma
     * list of fields to return.
     */
    public void searchEngineerList(String key, int page, int count, String conditions, String includeFields,
                                   EweiCallBack.RequestListener<EngineerListResult> listener) {
        // A fresh interface proxy is created per call and the request is enqueued. The listener is
        // invoked from the callback that buildCallBack builds.
        this.<EngineerListResult>buildCallBack(getRetrofit().create(IEngineerService.class)
                .searchEngineerList(key, page, count, conditions, includeFields), EngineerListResult.class)
                .setRequestListener(listener).enqueue();
    }
}
