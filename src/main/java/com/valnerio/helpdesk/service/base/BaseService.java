package com.valnerio.helpdesk.service.base;

import android.os.Handler;
import android.os.Looper;

import com.valnerio.helpdesk.application.EweiDeskInfo;
import com.valnerio.helpdesk.mobile.utils.SharedPreferencesUtils;

import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Base of the Retrofit services: one OkHttp client that sends the signed-in user's token in the
 * "_token" header, as the main version's client does, and answers delivered on the main thread.
 */
public class BaseService {

    private static OkHttpClient sClient;

    private static final Executor MAIN = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    static synchronized OkHttpClient getClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder().addInterceptor(chain -> {
                String token = SharedPreferencesUtils.getParam(EweiDeskInfo.getDeskApplication(), "token", "").toString();
                return chain.proceed(chain.request().newBuilder().header("_token", token).build());
            }).build();
        }
        return sClient;
    }

    /** An OkHttp call for the request, unsent: LocationCallback reads its request. */
    static okhttp3.Call okHttpCall(Request request) {
        return getClient().newCall(request);
    }

    /**
     * The company host the app signed in to (provider_domain), read on each call so that a change
     * of company takes effect on the next request.
     */
    protected Retrofit getRetrofit() {
        return getTempRetrofit(EweiDeskInfo.getmSharedPrefs().getParam("provider_domain", "").toString());
    }

    protected Retrofit getTempRetrofit(String baseUrl) {
        return new Retrofit.Builder().baseUrl(baseUrl).client(getClient()).callbackExecutor(MAIN).build();
    }

    /** The answer's result is read as resultType (null: not read). */
    protected <T> EweiCallBack<T> buildCallBack(Call<ResponseBody> call, Type resultType) {
        return new EweiCallBack<T>(call, resultType);
    }
}
