/*
 * Shows the question list for one community topic. It reads the Topic passed under communityTopic
 * to set the centered title, and adds the list fragment only on a fresh start, so a restored
 * activity keeps the fragment the system already recreated instead of stacking a second one.
 */
package com.valnerio.helpdesk.mobile.ui.community;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.entity.Topic;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.community.CommunityLssueActivity
 * 类描述：某个话题下的问题列表。承载 CommunityLssueFragment，话题由 communityTopic 传入，
 * 由该 Fragment 从本页 Intent 读取。
 */
public class CommunityLssueActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_lssue);
		setCenterTitle();
		// The extra is required: without it the cast gives null and getName throws a
		// NullPointerException.
		showTitle(((Topic) getIntent().getSerializableExtra("communityTopic")).getName());
		replaceActionBarImage(R.drawable.back);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.community_lssue_container, new CommunityLssueFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The back image in the action bar sends home; finishing returns to the previous
			// screen.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
