package com.valnerio.helpdesk.mobile.ui.video;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.FinishClickListener;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.video.VideoPlayer
 * 类描述：播放视频附件。url 为本地文件路径或附件下载地址。
 */
public class VideoPlayer extends BaseActivity {

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);
		mVideoView = (VideoView) findViewById(R.id.video_player_view);
		mVideoView.setMediaController(new MediaController(this));
		// 主版本传 url，其他版本的调用方传 videoUrl
		String url = getIntent().getStringExtra("url");
		mVideoView.setVideoPath(url != null ? url : getIntent().getStringExtra("videoUrl"));
		findViewById(R.id.video_player_close).setOnClickListener(new FinishClickListener(this));
		mVideoView.requestFocus();
		mVideoView.start();

		setCenterTitle();
		showTitle(R.string.title_activity_video_player);
		replaceActionBarImage(R.drawable.back);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
