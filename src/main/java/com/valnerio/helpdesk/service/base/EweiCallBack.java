/*
 * Sits between a Retrofit call and a screen's RequestListener: the caller configures it with
 * chained setters and calls enqueue. Retrofit's callbacks rebuild an OkHttp call and raw response
 * from the answer and hand both to LocationCallback. The package-level static helpers expose the
 * flags, the cache key, body parsing and listener reporting to other classes of the package.
 * handleResponse reads the status/result envelope with Gson and converts result to the requested
 * type only on status "0". It then either stores the body in CacheManager when caching is on, or
 * shows the server's error_description.
 */
package com.valnerio.helpdesk.service.base;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.valnerio.helpdesk.mobile.entity.ResultCodeObject;
import com.valnerio.helpdesk.utility.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer of one service request: reads the {status, result} envelope, turns result into the
 * requested type and hands it to the RequestListener on the main thread. Transport and HTTP
 * errors go through LocationCallback, which may answer from the cache.
 */
public class EweiCallBack<T> implements Callback<ResponseBody> {
    private static final String TAG = "EweiCallBack";
    private static final Gson GSON = new Gson();

    /**
     * isSuccess is true only for an answer with status "0"; result is then the parsed result.
     */
    public interface RequestListener<T> {
        void requestInfo(T result, boolean isSuccess, boolean isRight);
    }

    private final Call<ResponseBody> mCall;
    private final Type mResultType;
    /**
     * May stay null; notifyResult then drops the answer.
     */
    private RequestListener<T> mRequestListener;
    /**
     * When set, each successful body is stored in CacheManager under the request URL.
     */
    private boolean mUseCache;
    /**
     * True by default, so a non-zero status shows the server's error_description unless this is
     * turned off.
     */
    private boolean mShowThrowableMsg = true;

    EweiCallBack(Call<ResponseBody> call, Type resultType) {
        this.mCall = call;
        this.mResultType = resultType;
    }

    public EweiCallBack<T> setRequestListener(RequestListener<T> requestListener) {
        this.mRequestListener = requestListener;
        return this;
    }

    public EweiCallBack<T> setmUseCache(boolean useCache) {
        this.mUseCache = useCache;
        return this;
    }

    public EweiCallBack<T> setShowThrowableMsg(boolean showThrowableMsg) {
        this.mShowThrowableMsg = showThrowableMsg;
        return this;
    }

    /**
     * Set the listener and flags before this call; the answer arrives through onResponse or
     * onFailure.
     */
    public void enqueue() {
        mCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Retrofit has taken the body off the raw response; it is put back for LocationCallback.
        okhttp3.Response raw = response.raw().newBuilder()
                .body(response.isSuccessful() ? response.body() : response.errorBody()).build();
        try {
            // The OkHttp call is new and never sent; it only carries the same request. An
            // IOException here is reported as a failure with isRight true and no result.
            new LocationCallback(this, location(call)).onResponse(BaseService.okHttpCall(call.request()), raw);
        } catch (IOException e) {
            notifyResult(this, null, null, false, true);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Other throwables are wrapped so LocationCallback receives one exception type.
        new LocationCallback(this, location(call)).onFailure(BaseService.okHttpCall(call.request()),
                t instanceof IOException ? (IOException) t : new IOException(t));
    }

    private static String location(Call<ResponseBody> call) {
        return call.request().url().toString();
    }

    static String getTag() {
        return TAG;
    }

    static boolean isUseCache(EweiCallBack<?> callBack) {
        return callBack.mUseCache;
    }

    static boolean isShowThrowableMsg(EweiCallBack<?> callBack) {
        return callBack.mShowThrowableMsg;
    }

    /**
     * The callback is ignored and the key is the full request URL with its query, so requests that
     * differ only in parameters are cached apart.
     */
    static String getCacheKey(EweiCallBack<?> callBack, String location) {
        return location;
    }

    /**
     * Reads an answer body (from the server or the cache). A status other than "0" shows the
     * server's error_description and reports a failure.
     */
    static void handleResponse(EweiCallBack<?> callBack, String location, String body) {
        ResultCodeObject<JsonElement> envelope = null;
        Object result = null;
        try {
            envelope = GSON.fromJson(body, new TypeToken<ResultCodeObject<JsonElement>>() {
            }.getType());
            // With a null resultType or a missing result, status "0" still reports success, with a
            // null result.
            if (envelope != null && "0".equals(envelope.status) && callBack.mResultType != null
                    && envelope.result != null) {
                result = GSON.fromJson(envelope.result, callBack.mResultType);
            }
        } catch (JsonParseException e) {
            // A body Gson cannot read as the envelope reports failure with isRight true, unlike a
            // server-reported error.
            notifyResult(callBack, null, body, false, true);
            return;
        }
        // A null envelope falls into the failure branch.
        if (envelope != null && "0".equals(envelope.status)) {
            if (callBack.mUseCache) {
                CacheManager.getInstance().putCache(getCacheKey(callBack, location), body);
            }
            notifyResult(callBack, result, body, true, true);
        } else {
            // The toast needs result to be a JSON object holding error_description; other error
            // shapes fail without a message.
            if (callBack.mShowThrowableMsg && envelope != null && envelope.result != null
                    && envelope.result.isJsonObject() && envelope.result.getAsJsonObject().has("error_description")) {
                ToastUtils.showToast(envelope.result.getAsJsonObject().get("error_description").getAsString());
            }
            // isRight false marks an error reported by the server, as opposed to an unreadable or
            // failed answer.
            notifyResult(callBack, null, body, false, false);
        }
    }

    @SuppressWarnings("unchecked")
    static void notifyResult(EweiCallBack<?> callBack, Object result, String body, boolean isSuccess, boolean isRight) {
        // The cast is unchecked: result has the type given by mResultType, and the listener must
        // expect that type.
        RequestListener<Object> listener = (RequestListener<Object>) callBack.mRequestListener;
        if (listener != null) {
            listener.requestInfo(result, isSuccess, isRight);
        }
    }
}
