/*
 * Wraps the helpdesk admin HTTP endpoints for update checks, provider lookup and provider
 * registration behind one shared instance. Each public method builds a Retrofit call from the
 * private IAdminService interface and passes it to buildCallBack from BaseService along with the
 * class the response should be parsed into. It then sets whether errors are shown and whether
 * caching is used, attaches the caller's listener and enqueues the call. Results therefore arrive
 * asynchronously through the listener, not as return values. getService reads the admin base URL
 * again on every request.
 */
package com.valnerio.helpdesk.service;

import com.valnerio.helpdesk.application.EweiSettingConfig;
import com.valnerio.helpdesk.entity.ProviderListResult;
import com.valnerio.helpdesk.entity.ProviderRegisterInfo;
import com.valnerio.helpdesk.entity.ProviderRegisterResult;
import com.valnerio.helpdesk.entity.VersionInfo;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.service.base.EweiCallBack;
import com.valnerio.helpdesk.utility.AesUtils;
import com.valnerio.helpdesk.utility.GsonUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class AdminService extends BaseService {
    private static final String TAG = "AdminService";
    public AdminService(){}
    /**
     * Created lazily by getInstance, but the public constructor still lets callers make separate
     * instances.
     */
    private static AdminService instance;
    /**
     * Retrofit endpoint declarations; each one returns the raw ResponseBody, and parsing is left
     * to the class passed to buildCallBack.
     */
    private interface IAdminService{
        @GET("/api_admin_check_register_verification_code.json")
        Call<ResponseBody> checkRegisterVCode(@Query("code") String code, @Query("mobile") String mobile);

        @GET("/android_app_latest_patch")
        Call<ResponseBody> checkUpdatePatch(@Query("versionName") String versionName, @Query("customizedVersion") String customizedVersion);

        @GET("/android_app_latest_release")
        Call<ResponseBody> checkUpdateVersion(@Query("customizedVersion") String customizedVersion);

        @GET("/api_admin_list_provider.json")
        Call<ResponseBody> getProviderUrls(@Query("email") String email);

        @GET("/app/api_admin_get_register_verification_code.json")
        Call<ResponseBody> getRegisterVCode(@Query("mobile") String mobile, @Query("verifyCode") String verifyCode, @Query("uid") String uid);

        /**
         * The body is declared text/plain because registerProvider posts an encoded string rather
         * than JSON.
         */
        @Headers("Content-Type:text/plain")
        @POST("/api_admin_new_provider_register")
        Call<ResponseBody> registerProvider(@Body RequestBody body);
    }


    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized AdminService getInstance(){
        if (instance==null){
            instance = new AdminService();
        }
        return instance;
    }

    /**
     * Only the customized-version name is sent, and caching is turned off so every check reaches
     * the server.
     */
    public  void checkUpdateVersion(EweiCallBack.RequestListener<VersionInfo> listener){
        String publicVersion = "publicVersion";
        buildCallBack(getService().checkUpdateVersion(publicVersion),VersionInfo.class)
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(listener)
                .enqueue();
    }

    /**
     * Sends a fixed version name with the customized-version name; errors are not shown, and no
     * cache setting is made, so buildCallBack's default applies.
     */
    public  void checkUpdatePatch(EweiCallBack.RequestListener<VersionInfo> listener){
        String Ewei_virsion = "2.6.5";
        String Ewei_PublicVersion = "publicVersion";
        buildCallBack(getService().checkUpdatePatch(Ewei_virsion, Ewei_PublicVersion),VersionInfo.class)
                .setShowThrowableMsg(false)
                .setRequestListener(listener)
                .enqueue();
    }


    /**
     * 返回provider列表
     * @param email
     * @param requestListener
     */
    public void getProviderUrls(String email,EweiCallBack.RequestListener<ProviderListResult> requestListener) {
        // Caching is on here, so on a failure or error status LocationCallback can answer from a
        // stored provider list instead of reporting failure.
        buildCallBack(getService().getProviderUrls(email),ProviderListResult.class)
                .setShowThrowableMsg(true)
                .setmUseCache(true)
                .setRequestListener(requestListener)
                .enqueue();
    }

    /**
     * 获取注册验证码
     * @param mobile
     * @param verifyCode
     * @param uid
     * @param requestListener
     */
    public void getRegisterVCode(String mobile,String verifyCode,String uid,EweiCallBack.RequestListener requestListener) {
        // Passes no result class, unlike the other calls, and takes the listener as a raw type.
        buildCallBack(getService().getRegisterVCode(mobile,verifyCode,uid),null)
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(requestListener)
                .enqueue();
    }
    /**
     * 检测注册鉴权码
     * @param code
     * @param mobile
     * @param requestListener
     */
    public void checkRegisterVCode(String code,String mobile,EweiCallBack.RequestListener<ProviderRegisterInfo> requestListener) {
        buildCallBack(getService().checkRegisterVCode(code,mobile),ProviderRegisterInfo.class)
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(requestListener)
                .enqueue();
    }
    /**
     *
     * @param providerName
     * @param mobilePhone
     * @param password
     * @param realname
     * @param captcha
     * @param requestListener
     */
    public void registerProvider(String providerName,String mobilePhone,String password,String realname,String captcha,EweiCallBack.RequestListener<ProviderRegisterResult> requestListener) {
        // Bundles the five fields as key-value pairs via buildParams and serializes them to JSON,
        // then replaces that JSON with the output of AesUtils.encryptString2Base64, so the server
        // receives only the encoded string.
        String requestStr = GsonUtils.toJson(buildParams("mobilePhone",mobilePhone,"realname",realname,"providerName",providerName,"password",password,"captcha",captcha));
        requestStr = AesUtils.encryptString2Base64(requestStr);

        // This media type matches the @Headers value declared on registerProvider.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), requestStr);
        buildCallBack(getService().registerProvider(body),ProviderRegisterResult.class)
                .setShowThrowableMsg(true)
                .setmUseCache(false)
                .setRequestListener(requestListener)
                .enqueue();
    }

    /**
     * Builds a new proxy on each request from the current admin URLs; nothing is kept between
     * calls.
     */
    private IAdminService getService(){
        Retrofit retrofit = getTempRetrofit(EweiSettingConfig.getEweiAdminUrls());
        return retrofit.create(IAdminService.class);
    }
}
