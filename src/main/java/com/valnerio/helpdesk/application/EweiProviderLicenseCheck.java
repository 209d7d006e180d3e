/*
 * Keeps the last license answer in a static field. requestLicense fetches it asynchronously and
 * replaces the field only on success, isOverdue reads it, and checkLicenceRight shows a toast on
 * refusal and then starts a fresh fetch. Until a fetch succeeds, every check reports overdue.
 */
package com.valnerio.helpdesk.application;

import android.content.Context;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.ProviderPay;
import com.valnerio.helpdesk.service.base.BaseService;
import com.valnerio.helpdesk.utility.ToastUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;

/**
 * 类名: EweiProviderLicenseCheck
 * @description: 公司的服务授权，读的是主版本读的同一个回答（/api/provider_license.json）。
 * 没有收到回答或授权已过期时，不能新建工单、不能处理工单
 */
public class EweiProviderLicenseCheck extends BaseService {

	private interface ILicenseService {
		@GET("/api/provider_license.json")
		Call<ResponseBody> getProviderLicense();
	}

	/**
	 * 最近一次收到的授权，没有收到时为 null
	 */
	private static ProviderPay sLicense;

	/**
	 * 重新读取授权，回答到了以后替换保存的那一份
	 */
	public static void requestLicense() {
		EweiProviderLicenseCheck check = new EweiProviderLicenseCheck();
		check.<ProviderPay>buildCallBack(check.getRetrofit().create(ILicenseService.class).getProviderLicense(), ProviderPay.class)
				.setShowThrowableMsg(false)
				.setRequestListener((license, isSuccess, isRight) -> {
					// A failed or empty answer keeps the previously stored license.
					if (isSuccess && license != null) {
						sLicense = license;
					}
				}).enqueue();
	}

	/**
	 * @return 没有授权回答或授权已过期时为 true
	 */
	public static boolean isOverdue() {
		// Only an explicit licenseOverdue of FALSE counts as valid; null and TRUE both mean
		// overdue.
		return sLicense == null || !Boolean.FALSE.equals(sLicense.licenseOverdue);
	}

	/**
	 * 批量派单属于有效授权
	 */
	public static boolean isHasBatchCreateTicket() {
		return !isOverdue();
	}

	/**
	 * 授权过期时提示并返回 true（调用方就此放弃新建）；之后重新读取授权
	 */
	public static boolean checkLicenceRight(Context context) {
		boolean refused = isOverdue();
		if (refused) {
			ToastUtils.showToast(context.getString(R.string.provider_pay_overdue) + "不能新建工单");
		}
		// The refetch runs whether or not the call was refused. The answer returned here comes
		// from the value stored before it, so a renewed license only affects later calls.
		requestLicense();
		return refused;
	}
}
