/*
 * A clickable header for a service catalog entry, with a check marker and a title line.
 * setTitleNote shows a "please choose" prompt in the note color. setTitleMsg shows a chosen value
 * in the input text color. setCheck shows or hides the marker. Clicks go to the listener set on
 * the whole view.
 */
package com.valnerio.helpdesk.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.EweiDeskInfo;

public class ServiceCatalogTitleView extends LinearLayout{
    private LinearLayout myView;
    private View checkView;
    private TextView titleMsg;

    public ServiceCatalogTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        myView = (LinearLayout) View.inflate(getContext(), R.layout.view_for_servicecatalog_title, null);
        addView(myView);
        // The array is obtained with the NetWorkList styleable. invalidateView reads no value from
        // it and only recycles it.
        invalidateView(context.obtainStyledAttributes(attrs, R.styleable.NetWorkList));
    }

    private void invalidateView(TypedArray ta){
        checkView = myView.findViewById(R.id.view_check_info);
        titleMsg = (TextView) myView.findViewById(R.id.tv_check_title_info);
        if(ta!=null){
            ta.recycle();
        }
    }

    public void setTitleNote(){
        titleMsg.setText("请选择");
        titleMsg.setTextColor(EweiDeskInfo.getResources().getColor(R.color.text_note));
    }

    public void setTitleMsg(String msgStr){
        titleMsg.setText(msgStr);
        titleMsg.setTextColor(EweiDeskInfo.getResources().getColor(R.color.et_text_color));
    }

    public void setCheck(boolean isCheck){
        // INVISIBLE keeps the marker's space, so the title does not shift when the check is
        // cleared.
        checkView.setVisibility(isCheck?VISIBLE:INVISIBLE);
    }

    public void addOnClickListener(OnClickListener l){
        // The listener is registered on this whole view, replacing any listener set earlier.
        setOnClickListener(l);
    }
}
