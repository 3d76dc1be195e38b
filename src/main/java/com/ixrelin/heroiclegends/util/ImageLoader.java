package com.ixrelin.heroiclegends.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows PNG files saved in the app's files directory (battle and key images) in ImageViews.
 * Bitmaps are kept in ImageCache under the file path and its modification time, so a rewritten
 * file is decoded again. A missing or unreadable file clears the image.
 */
public class ImageLoader {

	private static final int DEFAULT_POOL_SIZE = 3;

	private final ExecutorService executorService;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		this(context, DEFAULT_POOL_SIZE);
	}

	/**
	 * @param poolSize number of decoding threads
	 */
	public ImageLoader(Context context, int poolSize) {
		executorService = Executors.newFixedThreadPool(Math.max(1, poolSize));
	}

	/**
	 * Decodes in the background and sets the bitmap on the UI thread. The view's tag holds the
	 * path asked for last, so a recycled list row only gets its own image.
	 */
	public void DisplayImage(final File file, final ImageView imageView) {
		final String path = file == null ? null : file.getPath();
		imageView.setTag(path);
		final String key = getKey(file);
		Bitmap cached = ImageCache.getInstance().getBitmapFromMemCache(key);
		if (cached != null || file == null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(file, key);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes on the calling thread.
	 */
	public static void DisplayImageSynchronous(File file, ImageView imageView) {
		imageView.setTag(file == null ? null : file.getPath());
		imageView.setImageBitmap(decode(file, getKey(file)));
	}

	private static String getKey(File file) {
		return file == null ? null : file.getPath() + ":" + file.lastModified();
	}

	private static Bitmap decode(File file, String key) {
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bitmap = ImageCache.getInstance().getBitmapFromMemCache(key);
		if (bitmap == null) {
			try {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			} catch (OutOfMemoryError e) {
				bitmap = null;
			}
			ImageCache.getInstance().addBitmapToMemoryCache(key, bitmap);
		}
		return bitmap;
	}
}
