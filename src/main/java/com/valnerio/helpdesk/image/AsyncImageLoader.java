/*
 * Loads a network image into an ImageView through Picasso, showing the default resource both while
 * loading and on failure.
 */
package com.valnerio.helpdesk.image;

import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * 类名: AsyncImageLoader
 * @description: 列表里异步加载网络图片（Picasso），加载中和失败时显示默认图
 */
public class AsyncImageLoader {

	/**
	 * @param defaultResId 默认图
	 * @param isThumbnail 是否只显示缩略图
	 */
	public void showImageAsync(ImageView imageView, String url, int defaultResId, boolean isThumbnail) {
		RequestCreator request = Picasso.with(imageView.getContext()).load(url)
				.placeholder(defaultResId).error(defaultResId);
		if (isThumbnail) {
			// Thumbnails are scaled to fit inside 180 by 120 pixels, keeping the image's aspect
			// ratio.
			request = request.resize(180, 120).centerInside();
		}
		request.into(imageView);
	}
}
