package com.valnerio.helpdesk.mobile.ui.pictures;

import android.os.Bundle;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.valnerio.helpdesk.PhotoTapFinishListener;
import com.valnerio.helpdesk.R;
import com.valnerio.helpdesk.mobile.ui.base.BaseActivity;
import com.valnerio.helpdesk.widget.photoview.PhotoViewAttacher;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 
 * 类名称：com.valnerio.helpdesk.mobile.ui.pictures.PicturesBrowseImageActivity
 * 类描述：浏览图片。imageUrl 为本地文件路径或附件下载地址。
 */
public class PicturesBrowseImageActivity extends BaseActivity {

	private ImageView mImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pictures_browse_image);
		mImageView = (ImageView) findViewById(R.id.pictures_browse_image);
		new PhotoViewAttacher(mImageView).setOnPhotoTapListener(new PhotoTapFinishListener(this));

		// 没有地址时（附件缺少 contentUrl）只显示默认图片
		String imageUrl = getIntent().getStringExtra("imageUrl");
		if (Strings.isNullOrEmpty(imageUrl)) {
			mImageView.setImageResource(R.drawable.chart_message_image);
		} else if (imageUrl.startsWith("/")) {
			// 本地文件
			Picasso.with(this).load(new File(imageUrl)).error(R.drawable.chart_message_image).fit().centerInside().into(mImageView);
		} else {
			// 远程下载
			Picasso.with(this).load(imageUrl).placeholder(R.drawable.chart_message_image).error(R.drawable.chart_message_image).fit().centerInside().into(mImageView);
		}

		setCenterTitle();
		showTitle(R.string.title_activity_pictures_browse_image);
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
