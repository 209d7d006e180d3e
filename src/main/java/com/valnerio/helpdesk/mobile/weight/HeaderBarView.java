/*
 * Provides a bar with a title text and two buttons, inflated from the header layout in either
 * constructor. Taps on both buttons arrive at this view's onClick, which forwards them to an
 * optional HeaderBarListener. The title can be set from a string or a resource id, and the raw
 * widgets are exposed for callers that need more control.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;

public class HeaderBarView extends LinearLayout implements View.OnClickListener{
	/*标题*/
	private TextView textViewName;
	
	/*按钮*/
	private Button buttonLeft;
	
	/*按钮*/
	private Button buttonRight;
	
	/*按钮点击*/
	private HeaderBarListener headerBarListener;
	
	public HeaderBarView(Context context) {
		super(context);
		initHeaderBarView();
	}
	
	public HeaderBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeaderBarView();
	}
	
	private void initHeaderBarView(){
		// Clears any children declared in XML so the inflated header is the only content. The null
		// parent on inflate means its size is set by hand below.
		removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.header, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view);
		textViewName = (TextView) view.findViewById(R.id.textview_name_header);
		buttonLeft = (Button)view.findViewById(R.id.button_left_header);
		buttonRight = (Button)view.findViewById(R.id.button_right_header);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
	}
	
	public void setTitle(String titleName){
		textViewName.setText(titleName);
	}
	
	public void setTitle(int resId){
		textViewName.setText(resId);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. Until setHeaderBarListener is called with a
		// non-null listener, taps on either button do nothing.
		switch (v.getId()) {
		case R.id.button_left_header:
			if (headerBarListener != null) {
				headerBarListener.leftButtonClick(v);
			}
			break;

		case R.id.button_right_header:
			if (headerBarListener != null) {
				headerBarListener.rightButtonClick(v);
			}
			break;
		}
	}
	
	public void setHeaderBarListener(HeaderBarListener headerBarListener) {
		this.headerBarListener = headerBarListener;
	}
	
	public static interface HeaderBarListener {
		public void leftButtonClick(View v);
		
		public void rightButtonClick(View v);
	}
	
	public TextView getTextViewName() {
		return textViewName;
	}

	public Button getButtonLeft() {
		return buttonLeft;
	}

	public Button getButtonRight() {
		return buttonRight;
	}
	
}
