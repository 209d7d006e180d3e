/*
 * Shows short toasts through the application context, so no activity is needed; the resource
 * overload resolves the string and then takes the text path.
 */
package com.valnerio.helpdesk.utility;

import android.widget.Toast;

import com.valnerio.helpdesk.application.EweiDeskInfo;

/**
 * 其他版本的提示：在应用上显示一条短提示
 */
public class ToastUtils {

    public static void showToast(String text) {
        Toast.makeText(EweiDeskInfo.getDeskApplication(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        showToast(EweiDeskInfo.getResources().getString(resId));
    }
}
