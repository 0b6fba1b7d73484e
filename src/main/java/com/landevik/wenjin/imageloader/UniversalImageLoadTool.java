/*
 * Thin static wrappers around the shared Universal-Image-Loader instance. Overloads without a
 * default image use the loader's configured defaults. Those with one build options that show it
 * while loading, for an empty URI and on failure, and cache the result in memory and on disk. No
 * overload uses the context argument.
 */
package com.landevik.wenjin.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 图片加载(Universal-Image-Loader, 在 MeApplication 中初始化)
 */
public class UniversalImageLoadTool {

	public static void disPlay(String uri, ImageView imageView, Context context) {
		ImageLoader.getInstance().displayImage(uri, imageView);
	}

	/**
	 * @param defaultImage 加载中、地址为空和失败时显示的图片
	 */
	public static void disPlay(String uri, ImageView imageView, Context context, int defaultImage) {
		ImageLoader.getInstance().displayImage(uri, imageView, options(defaultImage).build());
	}

	/**
	 * 带显示方式标记的调用, 按默认方式显示
	 */
	public static void disPlay(String uri, ImageView imageView, Context context, String type) {
		// type is ignored, so this behaves like the three-argument form.
		disPlay(uri, imageView, context);
	}

	public static void disPlay(String uri, ImageView imageView, Context context, char type) {
		// The char flag is likewise ignored.
		disPlay(uri, imageView, context);
	}

	/**
	 * 圆形显示(头像)
	 */
	public static void disCirclePlay(String uri, ImageView imageView, int defaultImage, Context context) {
		// Same options as with a default image, plus a circular displayer that crops the bitmap
		// round.
		ImageLoader.getInstance().displayImage(uri, imageView,
				options(defaultImage).displayer(new CircleBitmapDisplayer()).build());
	}

	private static DisplayImageOptions.Builder options(int defaultImage) {
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultImage)
				.showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisk(true);
	}
}
