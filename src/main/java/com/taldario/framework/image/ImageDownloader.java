/*
 * Loads bitmaps into ImageViews from an in-memory cache, from a folder of saved files, or from the
 * network on a background task. The constructor resolves the folder and either creates it or
 * records its file names in mFileNameSet, which getLocalBitMap checks before touching the disk;
 * getBitmap adds new downloads to the folder, the set and the memory cache. While a download runs,
 * the view holds a DownloadedDrawable placeholder with a weak reference to its task, so
 * cancelPotentialDownload can cancel a task for another URL and onPostExecute only delivers to a
 * view still tied to the same task.
 */
package com.taldario.framework.image;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.taldario.android.compatible.R;
import com.taldario.ddlife.util.IdownloadAsyncCallBack;
import com.taldario.framework.activity.BaseActivity;
import com.taldario.framework.activity.BaseAsyncTask;
import com.taldario.framework.util.DdUtil;
import com.taldario.framework.util.Tools;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ImageDownloader
{
	/**
	 * Synchronized because download tasks add names from background threads while the UI thread
	 * reads the set.
	 */
	public Set<String> mFileNameSet = Collections.synchronizedSet(new HashSet<String>());
	private String path;
	private BaseActivity mthis;
	/** 图片缓存技术 */
	private ImageCache imageCache = ImageCache.getInstance();
	/**
	 * Starts as the folder, but getBitmap and getLocalBitMap reassign it, so later it holds the
	 * last file read or saved.
	 */
	public File mfile;
	// 是否读缓存
	public boolean readCache = true;

	/**
	 * When true, a memory-cache miss goes straight to a background task; when false, a disk read
	 * is tried first on the caller's thread.
	 */
	public boolean isRelease = true;

	// 是否需要硬盘存储
	public boolean needCah = true;

	public ImageDownloader(BaseActivity act, String addPath)
	{
		// A path without "mnt/sdcard" is taken as relative to Tools.getSysPath(act), so "images/"
		// becomes that system path plus "images/"; other paths are used unchanged.
		if (addPath.indexOf("mnt/sdcard") < 0)
			this.path = Tools.getSysPath(act) + addPath;
		else
			this.path = addPath;
		this.mthis = act;
		mfile = new File(this.path);
		try {
			if (!mfile.exists()) {
				mfile.mkdirs();
			} else {

				// Indexing existing names once lets later lookups test the set instead of the
				// filesystem; files added to the folder by other means afterwards are not seen.
				String[] str = mfile.list();
				for (String string : str) {
					mFileNameSet.add(string);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void downloadAsync(String url, ImageView imageView)
	{
		downloadAsync(url, imageView, null);
	}

	/**
	 * 异步下载图片
	 * @param url
	 * @param imageView
	 * @param idownloadAsyncCallBack
	 */
	public void downloadAsync(String url, ImageView imageView, IdownloadAsyncCallBack idownloadAsyncCallBack)
	{
		// 如果缓存过就从缓存中取出数据

		Bitmap bitmap = imageCache.getBitmapFromCache(url);
		// On a cache hit, a callback, when given, receives the bitmap in place of setting it on
		// the view.
		if (bitmap != null) {
			if (idownloadAsyncCallBack != null) {
				idownloadAsyncCallBack.getCallBackImage(bitmap, imageView);
			}
			else {
				imageView.setImageBitmap(bitmap);
			}
		}
		else {
			if (isRelease) {
				// A task starts only when the view has no live task for this same URL, which
				// avoids a duplicate download.
				if (cancelPotentialDownload(url, imageView)) {
					BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, idownloadAsyncCallBack);
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
					task.url = url;
					// The placeholder must be on the view before execute so that onPostExecute and
					// later calls can find this task through the view.
					imageView.setImageDrawable(downloadedDrawable);
					task.execute(url);
				}
			}
			else {
				bitmap = getLocalBitMap(url);
				SoftReference<Bitmap> softBmp = new SoftReference<Bitmap>(bitmap);
				if (softBmp.get() != null) {
					if (imageView != null) {
						// The callback is used only while mthis is set; otherwise the bitmap is
						// set on the view directly.
						if (idownloadAsyncCallBack != null && this.mthis != null) {
							idownloadAsyncCallBack.getCallBackImage(softBmp.get(), imageView);
						}
						else {
							imageView.setImageBitmap(softBmp.get());
						}
					}
				}
				else if (cancelPotentialDownload(url, imageView)) {
					BitmapDownloaderTask task = new BitmapDownloaderTask(imageView, idownloadAsyncCallBack);
					task.url = url;
					DownloadedDrawable downloadedDrawable = new DownloadedDrawable(task);
					imageView.setImageDrawable(downloadedDrawable);
					task.execute(url);
				}

			}

		}
	}

	public void readBitMapFromLocal(boolean weakReferenceBmp)
	{

	}

	/**
	 * Plain color placeholder whose weak reference lets a finished task be collected; once it is,
	 * getBitmapDownloaderTask returns null and the view counts as having no task.
	 */
	static class DownloadedDrawable extends ColorDrawable
	{
		private final WeakReference<BitmapDownloaderTask> bitmapDownloaderTaskReference;

		public DownloadedDrawable(BitmapDownloaderTask bitmapDownloaderTask)
		{
			super();
			bitmapDownloaderTaskReference = new WeakReference<BitmapDownloaderTask>(bitmapDownloaderTask);
		}

		public BitmapDownloaderTask getBitmapDownloaderTask()
		{
			return bitmapDownloaderTaskReference.get();

		}
	}

	/**
	 * Returns false only when the view already has a task for the same URL. A view loading A and
	 * asked for B has A cancelled and gets true, and a view with no task also gets true.
	 */
	static private boolean cancelPotentialDownload(String url, ImageView imageView)
	{
		BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
		if (bitmapDownloaderTask != null) {
			String bitmapUrl = bitmapDownloaderTask.url;
			if (bitmapUrl == null || (!bitmapUrl.equals(url))) {
				bitmapDownloaderTask.cancel(true);
			}
			else {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns null for a null view or for any drawable other than the placeholder.
	 */
	private static BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView)
	{
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof DownloadedDrawable) {
				DownloadedDrawable downloadedDrawable = (DownloadedDrawable)drawable;
				return downloadedDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}

	class BitmapDownloaderTask extends BaseAsyncTask<String, Void, Bitmap>
	{
		private String url;
		/**
		 * Weak so that a view dropped from the screen can be collected while its download runs.
		 */
		private final WeakReference<ImageView> imageViewReference;
		IdownloadAsyncCallBack idownloadAsyncCallBack;

		public BitmapDownloaderTask(ImageView imageView, IdownloadAsyncCallBack idownloadAsyncCallBack)
		{
			imageViewReference = new WeakReference<ImageView>(imageView);
			this.idownloadAsyncCallBack = idownloadAsyncCallBack;
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			Bitmap bmp = null;
			try {
				// Any exception is printed and the result is null, which onPostExecute handles as
				// a failed load.
				bmp = getBitmap(params[0]);
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			return bmp;
		}

		@Override
		protected void onPostExecute(final Bitmap bitmap)
		{
			if (imageViewReference != null) {
				final ImageView wImageView = imageViewReference.get();
				if (wImageView != null) {
					// If the view was reused for another URL, its placeholder points at a newer
					// task and this result is dropped.
					BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(wImageView);
					// Change bitmap only if this process is still associated with it
					if (this == bitmapDownloaderTask && mthis != null) {
						mthis.runOnUiThread(new Runnable()
						{
							public void run()
							{
								// With no bitmap, the callback gets null; without a callback the
								// view's background is set to the nopic image.
								if (bitmap == null) {
									if (idownloadAsyncCallBack != null) {
										idownloadAsyncCallBack.getCallBackImage(bitmap, wImageView);
									}
									else {
										wImageView.setBackgroundResource(R.drawable.nopic);
									}
								}
								else {
									if (idownloadAsyncCallBack != null) {
										idownloadAsyncCallBack.getCallBackImage(bitmap, wImageView);
									}
									else {
										fadeInDisplay(wImageView, bitmap);
									}
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Runs on the task's thread: disk first, then download, then save, record the name and, if
	 * readCache, add to the memory cache.
	 */
	private Bitmap getBitmap(String url)
	{

		String imgName = Tools.getFileName(url);
		Bitmap bmp = getLocalBitMap(url);
		if (bmp == null) {
			bmp = Tools.bmpDownload(url);
			if (bmp != null) {
				mfile = Tools.bmpSave(this.mthis, path, imgName, bmp);
				// 增加到缓存
				if (readCache)
					imageCache.addBitmapToCache(url, bmp);
				mFileNameSet.add(imgName);
			}
		}
		return bmp;
	}
	
	
	/**
	 * 读取图片 
	 */
	private Bitmap  getLocalBitMap(String url) {
		// The file name from Tools.getFileName is the key, so two URLs giving the same name share
		// one saved file.
		String imgName = Tools.getFileName(url);
		Bitmap bmp=null;
		if (bmp == null && mFileNameSet.contains(imgName)) {
			mfile = new File(path, imgName);
			bmp = Tools.bmpFromLocal(mfile.getAbsolutePath());
			// 增加到缓存
			if (readCache)
				imageCache.addBitmapToCache(url, bmp);
		}
		return bmp;
	}
	

	/*
	 * 渐入方式显示
	 */
	public void fadeInDisplay(View imageView, Bitmap bitmap)
	{
		DdUtil.fadeInDisplay(imageView, bitmap, 300);
	}
}
