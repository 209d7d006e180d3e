/*
 * Shows the listview_loading_more_view layout inside a LinearLayout: each constructor inflates it
 * and adds it as a child at full width and content height.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnerio.helpdesk.R;

public class FooterViewLoadingView extends LinearLayout {
    
    private LayoutInflater mLayoutInflater;
    
    private Context mContext;
     
    public FooterViewLoadingView(Context context) {
        super(context);
        initFooterViewLoadingView(context);
    }

    public FooterViewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFooterViewLoadingView(context);
    }

    public FooterViewLoadingView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        initFooterViewLoadingView(context);
    }
    
    public void initFooterViewLoadingView(Context context){
        mContext=context;    
        mLayoutInflater=LayoutInflater.from(mContext);
        // Inflating with a null parent drops the layout root's own layout params, so width and
        // height are set explicitly on the next line. Calling this public method again appends a
        // second copy.
        View footView=mLayoutInflater.inflate(R.layout.listview_loading_more_view,null);
        footView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footView);
    }
}
