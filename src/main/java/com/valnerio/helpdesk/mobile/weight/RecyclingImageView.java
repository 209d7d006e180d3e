package com.valnerio.helpdesk.mobile.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类名: RecyclingImageView
 * @description: 显示 ImageFetcher 加载的图片的 ImageView。图片位图归 ImageCache 的内存缓存所有，
 *               其他视图可能同时在显示同一张，所以视图本身不回收位图，回收交给缓存的淘汰。
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
