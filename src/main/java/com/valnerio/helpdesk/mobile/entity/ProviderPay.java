/*
 * Serializable billing record with public fields: type, expense level, start date and day count,
 * amount and balance as Float, data capacity used, an overdue flag and two Integer flags. All
 * fields are boxed, so any of them may be null.
 */
package com.valnerio.helpdesk.mobile.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 类名: ProviderPay 
 * @description: 计费信息
 */
public class ProviderPay implements Serializable {

	private static final long	serialVersionUID	= -8664251529645926131L;
	public String				type;
	public Integer				expenseLevel;
	public Date					startedAt;
	public Integer				days;
	public Float				expenseAmount;
	public Float				accountBalance;
	public Integer				useDataCapacity;
	public Boolean				licenseOverdue;
	public Integer				isAuthorizeRecharge;
	public Integer				isDeductAmount;
}
