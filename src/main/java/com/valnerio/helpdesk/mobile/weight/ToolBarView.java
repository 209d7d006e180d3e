/*
 * Hosts a toolbar of four DrawableCenterButton widgets inflated from one layout and routes their
 * taps through a single onClick to the matching method of an optional ToolBarOnClickListener. Each
 * of the four compound-drawable setters makes its button visible, sets its text when that text is
 * non-empty, and places a resource drawable to the left of it. The buttons can also be fetched
 * directly for further changes.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.valnerio.helpdesk.R;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

public class ToolBarView extends LinearLayout implements View.OnClickListener {

	/*工具栏按钮一*/
	private DrawableCenterButton mToolBarButtonOne;
	
	/*工具栏按钮二*/
	private DrawableCenterButton mToolBarButtonTwo;
	
	/*工具栏按钮三*/
	private DrawableCenterButton mToolBarButtonThree;
	
	/*工具栏按钮四*/
	private DrawableCenterButton mToolBarButtonFour;
	
	private ToolBarOnClickListener mToolBarOnClickListener;
	
	public ToolBarView(Context context) {
		super(context);
		initToolBarView();
	}

	public ToolBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initToolBarView();
	}
	
	private void initToolBarView(){
		// Removes children declared in XML so the inflated toolbar is the only content. Because
		// inflate gets a null parent, width and height are assigned explicitly.
		removeAllViews();
		View view = LayoutInflater.from(getContext()).inflate(R.layout.tool_bar_view, null);
		view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(view);
		mToolBarButtonOne=(DrawableCenterButton)view.findViewById(R.id.tool_bar_button_one);
		mToolBarButtonTwo=(DrawableCenterButton)view.findViewById(R.id.tool_bar_button_two);
		mToolBarButtonThree=(DrawableCenterButton)view.findViewById(R.id.tool_bar_button_three);
		mToolBarButtonFour=(DrawableCenterButton)view.findViewById(R.id.tool_bar_button_four);
		
		mToolBarButtonOne.setOnClickListener(this);
		mToolBarButtonTwo.setOnClickListener(this);
		mToolBarButtonThree.setOnClickListener(this);
		mToolBarButtonFour.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, every tap is ignored. Ids other than the four buttons fall to the
		// default branch and do nothing.
		if(Optional.fromNullable(mToolBarOnClickListener).isPresent()){
			switch (v.getId()) {
			case R.id.tool_bar_button_one:
				mToolBarOnClickListener.toolBarOneButtonClick(v);
				break;
			case R.id.tool_bar_button_two:
				mToolBarOnClickListener.toolBarTwoButtonClick(v);
				break;
			case R.id.tool_bar_button_three:
				mToolBarOnClickListener.toolBarThreeButtonClick(v);
				break;
			case R.id.tool_bar_button_four:
				mToolBarOnClickListener.toolBarFourButtonClick(v);
				break;

			default:
				break;
			}
		}
	}
	
	public void setToolBarOneCompoundDrawables(int id,String text){
		//工具栏一
		mToolBarButtonOne.setVisibility(View.VISIBLE);
		// A null or empty text keeps the button's current label, while the icon is replaced on
		// every call. The same rules hold for the other three setters.
		if(!Strings.isNullOrEmpty(text)){
			mToolBarButtonOne.setText(text);
		}
		// setCompoundDrawables draws with the drawable's existing bounds, which is why getDrawable
		// sets them first.
		mToolBarButtonOne.setCompoundDrawables(getDrawable(id), null, null, null);
	}
	
	public void setToolBarTwoCompoundDrawables(int id,String text){
		//工具栏二
		mToolBarButtonTwo.setVisibility(View.VISIBLE);
		if(!Strings.isNullOrEmpty(text)){
			mToolBarButtonTwo.setText(text);
		}
		mToolBarButtonTwo.setCompoundDrawables(getDrawable(id), null, null, null);
	}
	
	public void setToolBaThreeCompoundDrawables(int id,String text){
		//工具栏三
		mToolBarButtonThree.setVisibility(View.VISIBLE);
		if(!Strings.isNullOrEmpty(text)){
			mToolBarButtonThree.setText(text);
		}
		mToolBarButtonThree.setCompoundDrawables(getDrawable(id), null, null, null);
	}
	
	public void setToolBarFourCompoundDrawables(int id,String text){
		//工具栏四
		mToolBarButtonFour.setVisibility(View.VISIBLE);
		if(!Strings.isNullOrEmpty(text)){
			mToolBarButtonFour.setText(text);
		}
		mToolBarButtonFour.setCompoundDrawables(getDrawable(id), null, null, null);
	}
	
	/**
	 * Loads the resource drawable and sets its bounds to a fixed 40 by 40 pixel box at the origin,
	 * so every toolbar icon is drawn at that size whatever its own dimensions or the screen
	 * density. An unknown id throws Resources.NotFoundException.
	 */
	public Drawable getDrawable(int id){
		Drawable drawable=getResources().getDrawable(id);
		drawable.setBounds(0, 0, 40, 40);
		return drawable;
	}
	
	/**
	 * 按钮点击监听
	 * @param mToolBarOnClickListener
	 */
	public void setmToolBarOnClickListener(ToolBarOnClickListener mToolBarOnClickListener) {
		this.mToolBarOnClickListener=mToolBarOnClickListener;
	}

	public static interface ToolBarOnClickListener{
		public void toolBarOneButtonClick(View v);
		
		public void toolBarTwoButtonClick(View v);
		
		public void toolBarThreeButtonClick(View v);
		
		public void toolBarFourButtonClick(View v);
	}

	public DrawableCenterButton getToolBarButtonOne() {
		return mToolBarButtonOne;
	}

	public DrawableCenterButton getToolBarButtonTwo() {
		return mToolBarButtonTwo;
	}

	public DrawableCenterButton getToolBarButtonThree() {
		return mToolBarButtonThree;
	}
	
	public DrawableCenterButton getToolBarButtonFour() {
		return mToolBarButtonFour;
	}

}
