/*
 * Shows a reply's location as plain text read from a single intent extra.
 */
package com.valnerio.helpdesk.baidu.map;

import android.os.Bundle;
import android.widget.TextView;

import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.application.BaseActivity;

/**
 * 类名: LocationShowActivity
 * @description: 显示回复里的位置。extra "content" 为 "坐标,坐标,地址"（地图 SDK 不在本构建中，只显示文字）
 */
public class LocationShowActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location_show);
		String content = getIntent().getStringExtra("content");
		String[] mapInfo = content == null ? new String[0] : content.split(",");
		TextView tvAddr = (TextView) findViewById(R.id.tv_location_addr);
		TextView tvPoint = (TextView) findViewById(R.id.tv_location_point);
		// Only exactly three comma parts are split. An address containing its own comma gives more
		// parts, and then the whole content is shown as the address. Null content gives zero parts
		// and an empty address.
		if (mapInfo.length == 3) {
			tvAddr.setText(mapInfo[2]);
			tvPoint.setText(mapInfo[0] + ", " + mapInfo[1]);
		} else {
			tvAddr.setText(content);
		}
	}
}
