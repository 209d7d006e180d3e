package com.valnerio.helpdesk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valnerio.helpdesk.mobile.entity.ViewTicket;

import java.util.Collections;
import java.util.List;

/**
 * 其他版本的通用工具：比较、地址模板、名称转换、网络与位置判断
 */
public class Utils {

    /**
     * Compares as text, so an Integer id equals the same id given as a String.
     */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        return String.valueOf(a).equals(String.valueOf(b));
    }

    /**
     * Fills the one {name} placeholder of the template, e.g. ("/api/v1/tickets/{ticketId}.json", "5").
     */
    public static String replaceURL(String template, Object value) {
        return template.replaceFirst("\\{[^}]*\\}", String.valueOf(value));
    }

    public static String chgServiceDeskName(String key) {
        return ValueTransform.chgServiceDeskName(key);
    }

    /**
     * Keeps each view's title key and puts its display text in titleName.
     */
    public static void chgTicketViewTitle(List<ViewTicket> ticketViews) {
        for (ViewTicket tv : ticketViews) {
            String key = tv.title;
            ValueTransform.chgTicketViewTitle(Collections.singletonList(tv));
            tv.titleName = tv.title;
            tv.title = key;
        }
    }

    public static boolean haveNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A usable position: inside the coordinate ranges and not the 0,0 of an empty fix.
     */
    public static boolean isLocation(double latitude, double longitude) {
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && (latitude != 0 || longitude != 0);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
