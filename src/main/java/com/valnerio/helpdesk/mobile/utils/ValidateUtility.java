/*
 * Stateless lookups and checks. One method fills {name} placeholders in a URL template, one tests
 * email syntax, and the rest map fixed names sent by the server to string or color resource ids.
 * Unknown names map to a fallback: R.string.ticket_status_unknown for statuses and 0 everywhere
 * else, and the two color methods handle that 0 differently. Every comparison calls equals on the
 * literal, so a null name simply gets the fallback.
 */
package com.valnerio.helpdesk.mobile.utils;

import android.content.Context;

import com.valnerio.helpdesk.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 类名: ValidateUtility
 * @description: 地址模板替换、输入校验，以及服务器返回的固定名称（状态、视图、服务台、操作类型）到本地资源的对应
 */
public class ValidateUtility {

	/**
	 * Matches {name} where name is letters, digits or underscores; group 1 is the name without the
	 * braces.
	 */
	private static final Pattern URL_EXPRESSION = Pattern.compile("\\{(\\w+)\\}");

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 替换地址中的 {key}，例如 {"id": 42} 和 "/api/ticket/{id}.json" 得到 "/api/ticket/42.json"。
	 * 值用 String.valueOf 转换；表中没有的 {key} 原样保留
	 * 
	 * @param tokens key 到值的表
	 * @param expression 带 {key} 的地址
	 * @return 替换后的地址
	 */
	public static String replaceUrlExpression(Map<String, ?> tokens, String expression) {
		Matcher matcher = URL_EXPRESSION.matcher(expression);
		StringBuffer result = new StringBuffer();
		while (matcher.find()) {
			String key = matcher.group(1);
			// For a missing key the whole match, braces included, is written back. Example: {"id":
			// 42} with "/api/{org}/{id}" gives "/api/{org}/42". A key present with a null value
			// becomes "null" through String.valueOf.
			String value = tokens.containsKey(key) ? String.valueOf(tokens.get(key)) : matcher.group();
			// quoteReplacement is needed because appendReplacement treats $ and \ in the
			// replacement text as group references and escapes.
			matcher.appendReplacement(result, Matcher.quoteReplacement(value));
		}
		// appendTail copies the text after the last match; without it, everything after the final
		// placeholder would be lost.
		matcher.appendTail(result);
		return result.toString();
	}

	/**
	 * 校验邮箱格式，例如 engineer@acme.example
	 */
	public static boolean emailValidate(String email) {
		return EMAIL.matcher(email).matches();
	}

	/**
	 * 工单状态的显示文字
	 * 
	 * @param status new, open, pending, suspended, solved, closed, deleted
	 * @return 字符串资源 id，不认识的状态为 R.string.ticket_status_unknown
	 */
	public static int verifyVorkOrderStatus(String status) {
		if ("new".equals(status)) {
			return R.string.ticket_status_new;
		} else if ("open".equals(status)) {
			return R.string.ticket_status_open;
		} else if ("pending".equals(status)) {
			return R.string.ticket_status_pending;
		} else if ("suspended".equals(status)) {
			return R.string.ticket_status_suspended;
		} else if ("solved".equals(status)) {
			return R.string.ticket_status_solved;
		} else if ("closed".equals(status)) {
			return R.string.ticket_status_closed;
		} else if ("deleted".equals(status)) {
			return R.string.ticket_status_deleted;
		}
		// A null or unrecognized status lands here, so callers always get a real resource id.
		return R.string.ticket_status_unknown;
	}

	/**
	 * 系统视图标题的本地文字
	 * 
	 * @param title 视图标题，系统视图为 VIEW_TITLE_TICKET_* 形式
	 * @return 字符串资源 id；自定义视图（其他标题）为 0
	 */
	public static int getTicketViewTitle(String title) {
		if ("VIEW_TITLE_TICKET_MY".equals(title)) {
			return R.string.view_title_ticket_my;
		} else if ("VIEW_TITLE_TICKET_NEW".equals(title)) {
			return R.string.view_title_ticket_new;
		} else if ("VIEW_TITLE_TICKET_PENDING".equals(title)) {
			return R.string.view_title_ticket_pending;
		} else if ("VIEW_TITLE_TICKET_SOLVED".equals(title)) {
			return R.string.view_title_ticket_solved;
		} else if ("VIEW_TITLE_TICKET_CLOSED".equals(title)) {
			return R.string.view_title_ticket_closed;
		} else if ("VIEW_TITLE_TICKET_MY_GROUP".equals(title)) {
			return R.string.view_title_ticket_my_group;
		} else if ("VIEW_TITLE_TICKET_SUSPENDED".equals(title)) {
			return R.string.view_title_ticket_suspended;
		} else if ("VIEW_TITLE_TICKET_DELETED".equals(title)) {
			return R.string.view_title_ticket_deleted;
		} else if ("VIEW_TITLE_TICKET_SUBSCRIPTION".equals(title)) {
			return R.string.view_title_ticket_subscription;
		} else if ("VIEW_TITLE_TICKET_CC".equals(title)) {
			return R.string.view_title_ticket_cc;
		} else if ("VIEW_TITLE_TICKET_ALL".equals(title)) {
			return R.string.view_title_ticket_all;
		}
		// 0 is never a valid resource id, so it marks a title that has no system translation.
		return 0;
	}

	/**
	 * 饼图中视图的颜色。只有按状态划分的四个系统视图（我的、待响应、暂停、已解决）进饼图
	 * 
	 * @param context
	 * @param title 视图标题
	 * @return 颜色值；不进饼图的视图为 0
	 */
	public static int getPieChartShowColor(Context context, String title) {
		int colorId = getChartColorId(title);
		// 0 is returned without a resource lookup, since getColor would throw
		// Resources.NotFoundException for id 0.
		return colorId == 0 ? 0 : context.getResources().getColor(colorId);
	}

	/**
	 * 视图列表中图例的颜色，与饼图一致；不进饼图的视图用 R.color.chart_other
	 * 
	 * @param context
	 * @param title 视图标题
	 * @return 颜色值
	 */
	public static int getTicketLegendColor(Context context, String title) {
		int colorId = getChartColorId(title);
		// Titles that are not in the chart share chart_other, so every view has a legend color.
		return context.getResources().getColor(colorId == 0 ? R.color.chart_other : colorId);
	}

	/**
	 * The pie chart and the legend both use this one mapping, so their colors stay the same. Only
	 * the MY, NEW, PENDING and SOLVED titles have a chart color.
	 */
	private static int getChartColorId(String title) {
		if ("VIEW_TITLE_TICKET_MY".equals(title)) {
			return R.color.chart_my;
		} else if ("VIEW_TITLE_TICKET_NEW".equals(title)) {
			return R.color.chart_new;
		} else if ("VIEW_TITLE_TICKET_PENDING".equals(title)) {
			return R.color.chart_pending;
		} else if ("VIEW_TITLE_TICKET_SOLVED".equals(title)) {
			return R.color.chart_solved;
		}
		return 0;
	}

	/**
	 * 服务台名称的本地文字。只有默认服务台的名称是固定的
	 * 
	 * @param deskName 服务台名称
	 * @return 字符串资源 id；其他名称为 0
	 */
	public static int getTicketDealingTitle(String deskName) {
		// Only this fixed default name is translated; any custom desk name gets 0.
		if ("DEFAULT_SERVICE_DESK_NAME".equals(deskName)) {
			return R.string.default_service_desk_name;
		}
		return 0;
	}

	/**
	 * 工单日志操作类型的本地文字，类型名与修改工单属性的接口一致
	 * 
	 * @param type 操作类型，例如 "priority"
	 * @return 字符串资源 id；不认识的类型为 0
	 */
	public static int getOperationTypeTitle(String type) {
		// Eleven type names are recognized; any other value, including null, returns 0.
		if ("status".equals(type)) {
			return R.string.operation_type_status;
		} else if ("subject".equals(type)) {
			return R.string.operation_type_subject;
		} else if ("requester".equals(type)) {
			return R.string.operation_type_requester;
		} else if ("ccs".equals(type)) {
			return R.string.operation_type_ccs;
		} else if ("ticket_type".equals(type)) {
			return R.string.operation_type_ticket_type;
		} else if ("service_catalog".equals(type)) {
			return R.string.operation_type_service_catalog;
		} else if ("priority".equals(type)) {
			return R.string.operation_type_priority;
		} else if ("tags".equals(type)) {
			return R.string.operation_type_tags;
		} else if ("engineer".equals(type)) {
			return R.string.operation_type_engineer;
		} else if ("service_desk".equals(type)) {
			return R.string.operation_type_service_desk;
		} else if ("workflow".equals(type)) {
			return R.string.operation_type_workflow;
		}
		return 0;
	}
}
