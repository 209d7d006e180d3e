/*
 * Screen that adds nothing to BaseActivity: onCreate only calls super and sets no layout or views.
 */
package com.valnerio.helpdesk.widget;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.valnerio.helpdesk.application.BaseActivity;

/**
 * 工单标签类
 */
public class TicketLabelActivity extends BaseActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
