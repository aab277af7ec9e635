/*
 * Downloads a URL into a file on a background AsyncTask, then reports the result on the UI thread
 * with a toast. doInBackground creates the folder, streams the response into the file and returns
 * it, or null on any exception; onPostExecute treats null as failure and, when install is set,
 * hands the saved path to appDownload.
 */
package com.taldario.framework.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 后台下载文件到指定目录
 */
public class DownloadFileUtil {

	/**
	 * @param dir
	 *            保存目录
	 * @param fileName
	 *            保存的文件名
	 * @param install
	 *            下载完成后提示安装(apk)
	 */
	public static void download(final Context context, final String url, final String dir, final String fileName,
			final boolean install) {
		new AsyncTask<Void, Void, File>() {
			@Override
			protected File doInBackground(Void... params) {
				try {
					File folder = new File(dir);
					// The result of mkdirs is ignored, since it is also false when the folder
					// already exists.
					folder.mkdirs();
					File file = new File(folder, fileName);
					URLConnection conn = new URL(url.trim()).openConnection();
					// With 20-second connect and read limits, a stalled server ends in the catch
					// below.
					conn.setConnectTimeout(20000);
					conn.setReadTimeout(20000);
					InputStream in = conn.getInputStream();
					OutputStream out = null;
					try {
						out = new FileOutputStream(file);
						byte[] buffer = new byte[4096];
						int n;
						// read returns -1 at end of stream, and only the n bytes just read are
						// written.
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
					} finally {
						in.close();
						if (out != null) {
							out.close();
						}
					}
					return file;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(File file) {
				if (file == null) {
					Toast.makeText(context, "下载失败,请稍后再试!", Toast.LENGTH_LONG).show();
					return;
				}
				Toast.makeText(context, "下载完成", Toast.LENGTH_LONG).show();
				if (install) {
					appDownload.mthis = context;
					appDownload.askToInstall(file.getPath());
				}
			}
		}.execute();
	}
}
