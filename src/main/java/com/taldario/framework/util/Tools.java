/*
 * Static helpers shared across screens: pick a storage root, cut a file name from a URL, fetch,
 * save and load bitmaps, and show a confirm dialog, an in-app web page or the dialer. The methods
 * share no state. The bitmap and file helpers catch their own failures and return null, so callers
 * must check the result.
 */
package com.taldario.framework.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件、图片、对话框等常用方法
 */
public class Tools {

	/**
	 * 存储根目录: 有SD卡时为SD卡目录,否则为应用的 files 目录
	 */
	public static String getSysPath(Context context) {
		// External storage is used only while it is mounted read-write. Any other state, such as
		// read-only or removed, falls back to the internal files directory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return context.getFilesDir().getPath();
	}

	/**
	 * 地址中最后一个 / 之后的部分作为文件名
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * 下载图片,失败返回 null
	 */
	public static Bitmap bmpDownload(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 20 seconds, and a timeout lands in the catch
			// below and yields null.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream also returns null when the bytes are not an image. The stream is
				// closed either way.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 把图片保存为 path 目录下的 imgName(.png 存为 PNG,其余存为 JPEG),返回保存的文件,失败返回 null
	 */
	public static File bmpSave(Context context, String path, String imgName, Bitmap bmp) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			File file = new File(dir, imgName);
			FileOutputStream out = new FileOutputStream(file);
			try {
				// The suffix test ignores case, so "A.PNG" is saved as PNG; quality 90 only
				// matters for JPEG.
				bmp.compress(imgName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 读取本地图片,失败返回 null
	 */
	public static Bitmap bmpFromLocal(String path) {
		try {
			// decodeFile returns null for a missing or undecodable file; the catch only covers a
			// bitmap too large for memory.
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 确认对话框: 点确定时执行 okListener,点取消关闭
	 */
	public static void dialogTip(Activity mthis, String title, String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(mthis).setTitle(title).setMessage(message).setPositiveButton("确定", okListener)
				.setNegativeButton("取消", null).show();
	}

	/**
	 * 在 webView 中打开 url,页面中的链接也在其中打开
	 */
	public static void setWebView(Activity mthis, WebView webView, String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		// Returning true after loading in the same view keeps followed links inside this WebView
		// instead of handing them to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url);
	}

	/**
	 * 打开拨号界面拨打 phone
	 */
	public static void call(Context context, String phone) {
		// ACTION_DIAL only fills in the dialer, leaving the user to place the call.
		context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}
}
