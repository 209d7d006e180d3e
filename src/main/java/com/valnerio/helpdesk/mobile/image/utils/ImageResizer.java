/*
 * Shows images in ImageViews without decoding on the main thread. loadImage first checks the
 * shared memory cache; on a miss it shows the placeholder, records the key for the view, and runs
 * processBitmap on a static pool of three threads, then posts the result back to the main thread.
 * A result is shown only if it is still the view's latest request. Subclasses replace
 * processBitmap to fetch the data; here it is decoded as a local file path with power-of-two
 * downsampling.
 */
package com.valnerio.helpdesk.mobile.image.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 类名: ImageResizer
 * @description: 在后台线程按目标尺寸缩小解码图片，再显示到 ImageView。数据是本地图片文件的路径；
 *               子类 ImageFetcher 先把网络图片下载到磁盘缓存
 */
public class ImageResizer {

	/**
	 * 所有页面共用的解码线程
	 */
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	/**
	 * Results are posted to the main looper, the only thread on which the ImageView and
	 * mPendingViews are touched.
	 */
	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	protected Context mContext;

	protected ImageCache mImageCache;

	private int mImageWidth;

	private int mImageHeight;

	/**
	 * 0 means no placeholder; showLoadingImage then leaves whatever image the view already shows.
	 */
	private int mLoadingImageResId;

	/**
	 * 每个 ImageView 最后一次请求的数据。列表复用 ImageView 时，先前请求的结果到达后不再显示
	 * （只在主线程读写）
	 */
	private final Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();

	/**
	 * @param context
	 * @param imageSize 目标宽高（像素）
	 */
	public ImageResizer(Context context, int imageSize) {
		this.mContext = context;
		setImageSize(imageSize, imageSize);
	}

	/**
	 * 目标宽高（像素），用于之后的 loadImage。宽或高不大于 0 时按原尺寸解码
	 */
	public void setImageSize(int width, int height) {
		this.mImageWidth = width;
		this.mImageHeight = height;
	}

	/**
	 * 图片加载完成之前显示的图片，用于之后的 loadImage
	 * 
	 * @param resId drawable 资源 id
	 */
	public void setLoadingImage(int resId) {
		this.mLoadingImageResId = resId;
	}

	/**
	 * 设置缓存。内存缓存整个进程共用，页面重建后仍然有效，所以不需要借助 FragmentManager 保留
	 * 
	 * @param fragmentManager 页面的 FragmentManager
	 * @param cacheParams 缓存参数
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		// The fragmentManager is not used; each call builds a new ImageCache, and all of them
		// share the one memory map.
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * 把数据对应的图片显示到 imageView。内存缓存中有时立即显示，否则先显示加载中的图片，在后台取得并解码后显示。
	 * 取不到图片时保留加载中的图片
	 * 
	 * @param data 图片的地址或路径，为 null 时只显示加载中的图片
	 * @param imageView
	 */
	public void loadImage(Object data, final ImageView imageView) {
		if (data == null) {
			// Dropping the view's pending key stops an earlier request still in flight from later
			// replacing the placeholder.
			mPendingViews.remove(imageView);
			showLoadingImage(imageView);
			return;
		}
		// This string is the key for both the memory cache and the pending-view check, so a URL
		// and the same URL passed as another object type give the same key.
		final String key = String.valueOf(data);
		Bitmap cached = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			// Clears any pending request for this view so an older background result cannot
			// replace the cached image.
			mPendingViews.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		showLoadingImage(imageView);
		mPendingViews.put(imageView, key);
		// The size is copied now, so a later setImageSize does not change a request already
		// queued.
		final int width = mImageWidth;
		final int height = mImageHeight;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = processBitmap(key, width, height);
				// Caches the bitmap even if the view has since moved on, so a later request for
				// the same key is served from memory.
				if (bitmap != null && mImageCache != null) {
					mImageCache.addBitmapToMemCache(key, bitmap);
				}
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						// If the view has been reused for another key, the bitmap is not shown but
						// stays cached; a null bitmap leaves the placeholder in place.
						if (key.equals(mPendingViews.get(imageView))) {
							mPendingViews.remove(imageView);
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					}
				});
			}
		});
	}

	private void showLoadingImage(ImageView imageView) {
		if (mLoadingImageResId != 0) {
			imageView.setImageResource(mLoadingImageResId);
		}
	}

	/**
	 * 在后台线程中取得图片：这里把数据当作本地文件路径解码
	 * 
	 * @param data 图片的地址或路径
	 * @param width 目标宽度
	 * @param height 目标高度
	 * @return 图片；取不到时为 null
	 */
	protected Bitmap processBitmap(String data, int width, int height) {
		// Passes this instance's cache, so a local file's bitmap is stored under its path, which
		// is also the key loadImage uses for that path.
		return decodeSampledBitmapFromFile(data, width, height, mImageCache);
	}

	/**
	 * 按目标尺寸缩小采样解码图片文件：采样率取 2 的幂，解码后的宽高都不小于目标宽高
	 * 
	 * @param filename 图片文件路径
	 * @param reqWidth 目标宽度，不大于 0 时按原尺寸
	 * @param reqHeight 目标高度，不大于 0 时按原尺寸
	 * @param cache 不为 null 时，解码的图片也以文件路径为键放进它的内存缓存
	 * @return 图片；文件不存在或不是图片时为 null
	 */
	public static Bitmap decodeSampledBitmapFromFile(String filename, int reqWidth, int reqHeight,
			ImageCache cache) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// First pass reads only the dimensions into outWidth and outHeight, without allocating
		// pixels.
		BitmapFactory.decodeFile(filename, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// Second pass decodes pixels at the chosen sample size; it returns null for a missing or
		// unreadable file.
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		if (bitmap != null && cache != null) {
			cache.addBitmapToMemCache(filename, bitmap);
		}
		return bitmap;
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		// A non-positive target on either side keeps the full size.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		// Doubles the sample size while one more halving still keeps both sides at or above the
		// target. Example: a 1000x800 image with a 200x200 target gives 500x400 (2), then 250x200
		// (4); 125x100 fails, so the size is 4 and the bitmap is 250x200.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
