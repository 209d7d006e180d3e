/*
 * Handles the OkHttp result for an EweiCallBack request, turning transport failures, non-success
 * statuses and successful bodies into either a handled response or a failure notification. On a
 * failure or error status it first tries to answer from CacheManager, but only when the callback
 * allows caching. Only when no usable cached text exists does it notify failure and, if asked,
 * show an error toast. Successful bodies and cached fallbacks both go through
 * EweiCallBack.handleResponse with the same location.
 */
package com.valnerio.helpdesk.service.base;

import android.text.TextUtils;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.utility.LogUtils;
import com.valnerio.helpdesk.utility.ToastUtils;
import com.valnerio.helpdesk.utility.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class LocationCallback implements Callback {
    final EweiCallBack callBack;
    /**
     * Request URL supplied by the creator; it is used for logging, for handleResponse and for the
     * cache key on the transport-failure path.
     */
    final String location;

    LocationCallback(EweiCallBack callBack,String location){
        this.callBack = callBack;
        this.location = location;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        LogUtils.e(EweiCallBack.getTag(),e.getMessage());
        // With caching on, an empty cache or the literal text null counts as no data; any other
        // cached text is handled as if the request had succeeded.
        if (EweiCallBack.isUseCache(callBack)){
            String cache = CacheManager.getInstance().getCache(EweiCallBack.getCacheKey(callBack, location));
            LogUtils.i(CacheManager.TAG,"onFailure get cache->"+cache);
            if (TextUtils.isEmpty(cache) || Utils.equals("null", cache)) {
                EweiCallBack.notifyResult(callBack, null, null, false, true);
                if (EweiCallBack.isShowThrowableMsg(callBack)) {
                    ToastUtils.showToast(R.string.network_errer);
                }
            } else {
                EweiCallBack.handleResponse(callBack, location, cache);
            }
        }else {
            // Without caching, both toasts can appear: a no-network warning when the device is
            // offline, and the generic error when the callback asks for messages.
            if (!Utils.haveNet(EweiDeskInfo.getDeskApplication())) {
                ToastUtils.showToast(R.string.network_warning);
            }
            if (EweiCallBack.isShowThrowableMsg(callBack)) {
                ToastUtils.showToast(R.string.network_errer);
            }

            EweiCallBack.notifyResult(callBack, null, null, false, true);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            LogUtils.i(EweiCallBack.getTag(), "" + location);

            if (!response.isSuccessful()) {
                String urlString = "";
                String cache = null;
                // Here the cache key comes from the actual request URL rather than location; with
                // caching off, cache stays null and the branch below treats it as no data.
                if (EweiCallBack.isUseCache(callBack)) {
                    urlString = call.request().url().toString();
                    cache = CacheManager.getInstance().getCache(EweiCallBack.getCacheKey(callBack, urlString));
                    LogUtils.i(CacheManager.TAG," onResponse get cache->"+cache);
                }

                if (TextUtils.isEmpty(cache) || Utils.equals("null", cache)) {
                    EweiCallBack.notifyResult(callBack, null, null, false, true);
                    // Picks a message by status: a 502 shows network_errer_502, while a 403 keeps
                    // the generic network_errer.
                    int strId = R.string.network_errer;

                    switch (response.code()) {
                        case 404:
                            strId = R.string.network_errer_404;
                            break;
                        case 500:
                            strId = R.string.network_errer_500;
                            break;
                        case 502:
                            strId = R.string.network_errer_502;
                            break;
                        case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                            strId = R.string.network_errer_time_out;
                            break;
                    }

                    if (EweiCallBack.isShowThrowableMsg(callBack)) {
                        ToastUtils.showToast(strId);
                    }
                } else {
                    EweiCallBack.handleResponse(callBack, location, cache);
                }
            } else {
                String responseBody = "";
                // A missing body becomes an empty string; body().string() consumes the body, so it
                // can be read only once here.
                if (response.body() != null) {
                    responseBody = response.body().string();
                }

                EweiCallBack.handleResponse(callBack, location, responseBody);
            }
        } catch (Exception e) {
            LogUtils.i(EweiCallBack.getTag(), e.toString());
            EweiCallBack.notifyResult(callBack, null, null, false, true);
        }
    }
}
