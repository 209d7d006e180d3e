/*
 * Fills a RelativeLayout with the user header layout and keeps references to its name, email and
 * image views. Callers bind a User's name and email through bindingUserData and load the picture
 * themselves through getHeaderImageview.
 */
package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.User;
import com.google.common.base.Optional;

public class PullToZoomHeaderContainer extends RelativeLayout {

	private Context mContext; // 上下文

	private LayoutInflater mLayoutInflater; // 转换器

	private TextView mUserName,mUserEmail; //用户名 邮箱
	
	private ImageView mHeaderImageview;

	public PullToZoomHeaderContainer(Context context) {
		super(context);
		// The context is stored before init because init builds its inflater from it.
		this.mContext = context;
		init();

	}

	public PullToZoomHeaderContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public void init() {
		mLayoutInflater = LayoutInflater.from(mContext);
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
	
		View headView = mLayoutInflater.inflate(R.layout.pull_to_zoom_header_container, null);
		// The inflated header is added at full size in both directions. init is public, and each
		// call adds another copy and repoints the fields to it.
		addView(headView,lp);
		mUserName=(TextView) headView.findViewById(R.id.header_user_name);
		mUserEmail=(TextView) headView.findViewById(R.id.header_user_email);
		mHeaderImageview=(ImageView) headView.findViewById(R.id.header_imageview);
	}

	public void bindingUserData(User mUser) {
		// A null user leaves whatever text the name and email views already show.
		if(Optional.fromNullable(mUser).isPresent()){
			mUserName.setText(mUser.getName());
			mUserEmail.setText(mUser.getEmail());
		}
	}
	
	public ImageView getHeaderImageview(){
		return mHeaderImageview;
	}
  
}
