/*
 * Holds shared constants (ticket status keys, desk type codes, chat message types, request and
 * confirmation codes) and two methods that replace server keys with Chinese display names. Several
 * request codes share values, e.g. REQUEST_TICKET_TOPIC and REQUEST_PERSONAL_DATA are both 1, and
 * REQUEST_TICKET_ATTACHMENT and REQUEST_CLIENT_PROPERTY are both 11, so a single result handler
 * cannot tell such pairs apart by the code alone.
 */
package com.valnerio.helpdesk.utility;

import com.valnerio.helpdesk.mobile.entity.ViewTicket;

import java.util.List;

/**
 * Value <=>Name 互相转换
 */
public class ValueTransform {
    public static final String NEW_STATUS = "new";
    public static final String OPEN_STATUS = "open";
    public static final String PENDING_STATUS = "pending";
    public static final String SUSPENDED_STATUS = "suspended";
    public static final String SOLVED_STATUS = "solved";
    public static final String CLOSED_STATUS = "closed";

    public static final String DELETED_STATUS = "deleted";

    /**
     * Desk type codes run from 1 to 3.
     */
    public static final int ENGINEER_TYPE = 1;

    public static final int SVCDESK_TYPE = 2;

    public static final int WORKFLOW_TYPE = 3;

    /**
     * Chat message type codes; 4 is not assigned.
     */
    public static final int TYPE_CHAT_TEXT = 1;
    public static final int TYPE_CHAT_ATTACHMENT = 2;
    public static final int TYPE_CHAT_COMPOSITE = 3;
    public static final int TYPE_CHAT_POSITION = 5;
    public static final int TYPE_CHAT_SCAN = 6;

    /**
     * Ticket edit request codes; 12 belongs to REQUEST_CLIENT_GROUP and 13 to
     * REQUEST_TICKET_HANDLER, out of declaration order.
     */
    public static final int REQUEST_TICKET_TOPIC = 1;
    public static final int REQUEST_TICKET_CLIENT = 2;
    public static final int REQUEST_DND_TIME = 3;
    public static final int REQUEST_TICKET_CCS = 4;
    public static final int REQUEST_TICKET_TYPE = 5;
    public static final int REQUEST_TICKET_SVC_CTG = 6;
    public static final int REQUEST_TICKET_PRIORITY = 7;
    public static final int REQUEST_TICKET_TAG = 8;
    public static final int REQUEST_TICKET_TEMPLATE = 9;
    public static final int REQUEST_TICKET_DESCRIPTION = 10;
    public static final int REQUEST_TICKET_ATTACHMENT = 11;
    public static final int REQUEST_TICKET_HANDLER = 13;
    public static final int REQUEST_CLIENT_GROUP = 12;
    /**
     * These client and profile codes reuse 1, 2, 10, 11 and 13 from the ticket codes above.
     */
    public static final int REQUEST_PERSONAL_DATA = 1;
    public static final int REQUEST_PREFERENCE = 2;
    public static final int REQUEST_CLIENT_PROPERTY = 11;
    public static final int REQUEST_CLIENT_DETAIL = 10;
    public static final int REQUEST_CLIENTGROUP_PROPERTY = 13;
    public static final int REQUEST_CLIENTGROUP_DETAIL = 16;

    public static final int REQUEST_CLIENTGROUP_SERVICEDESK = 14;

    public static final int REQUEST_NEW_CLIENT = 15;

    /**
     * Click confirmation states: 0 invalid, 1 confirm, 2 no confirm.
     */
    public static final int CLICK_INVALID = 0;

    public static final int NEED_CONFIRM = 1;

    public static final int NOT_NEED_CONFIRM = 2;

    /**
     * Chat toolbar request codes 1 to 10, which also overlap the values above.
     */
    public static final int REQUEST_CODE_CAMERA = 1;    //拍照发送
    public static final int REQUEST_CODE_PHOTO = 2;//图片选择
    public static final int REQUEST_CODE_VIDEO = 3;//视频选择
    public static final int REQUEST_CODE_SCAN = 4;//扫一扫
    public static final int REQUEST_CODE_LOCATION = 5;//位置信息
    public static final int REQUEST_CODE_FASTREPLY = 6;//快速回复
    public static final int REQUEST_CODE_HELPDOC = 7;//帮助
    public static final int REQUEST_CODE_SUGGEST = 8;
    public static final int REQUEST_CODE_SIGNATURE = 9;
    public static final int REQUEST_CODE_PROPERTY = 10;//自定义

    public ValueTransform() {
    }

    /**
     * Rewrites each ViewTicket title in place, from a key such as "VIEW_TITLE_TICKET_MY" to its
     * Chinese label; titles that match no case stay unchanged. A second run changes nothing, since
     * the labels match no key. The list and every title must be non-null, because iterating a null
     * list or switching on a null String throws NullPointerException.
     */
    public static void chgTicketViewTitle(List<ViewTicket> ticketViews) {
        for (ViewTicket tv : ticketViews) {
            switch (tv.title) {
                case "VIEW_TITLE_TICKET_MY":
                    tv.title = "我的工单";
                    break;
                case "VIEW_TITLE_TICKET_PENDING":
                    tv.title = "暂停的工单";
                    break;
                case "VIEW_TITLE_TICKET_CLOSED":
                    tv.title = "已关闭的工单";
                    break;
                case "VIEW_TITLE_TICKET_MY_GROUP":
                    tv.title = "我所在组的工单";
                    break;
                case "VIEW_TITLE_TICKET_NEW":
                    tv.title = "待响应工单";
                    break;
                case "VIEW_TITLE_TICKET_SOLVED":
                    tv.title = "最近处理完毕的工单";
                    break;
                case "VIEW_TITLE_TICKET_SUSPENDED":
                    tv.title = "隔离区";
                    break;
                case "VIEW_TITLE_TICKET_DELETED":
                    tv.title = "回收站";
                    break;
                case "VIEW_TITLE_TICKET_SUBSCRIPTION":
                    tv.title = "我的星标工单";
                    break;
                case "VIEW_TITLE_TICKET_CC":
                    tv.title = "抄送给我的工单";
                    break;
                case "VIEW_TITLE_TICKET_ALL":
                    tv.title = "所有工单";
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Only "DEFAULT_SERVICE_DESK_NAME" is translated; any other key, null included, is returned as
     * given, so the initial "" is always overwritten.
     */
    public static String chgServiceDeskName(String key) {
        String name = "";
        if ("DEFAULT_SERVICE_DESK_NAME".equals(key)) {
            name = "默认服务台";
        } else {
            name = key;
        }
        return name;
    }

}
