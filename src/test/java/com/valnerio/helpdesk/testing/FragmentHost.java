package com.valnerio.helpdesk.testing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * Hosts one fragment of the app, as a screen of the app hosts it: a BaseActivity (the host the
 * app's fragments cast to) whose intent names the fragment and carries the extras the fragment
 * reads from its host.
 */
public class FragmentHost extends BaseActivity {

	public static Intent intent(Context context, Class<? extends Fragment> fragment) {
		return new Intent(context, FragmentHost.class).putExtra("fragment", fragment.getName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, Fragment.instantiate(this, getIntent().getStringExtra("fragment"))).commit();
		}
	}

	public Fragment fragment() {
		return getSupportFragmentManager().findFragmentById(android.R.id.content);
	}
}
