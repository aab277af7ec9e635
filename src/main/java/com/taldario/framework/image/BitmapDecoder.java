/*
 * Decodes bitmaps from files, streams, content URIs and resources, mostly by reading all bytes
 * into memory and calling BitmapFactory. URI images above a pixel or byte threshold, or that run
 * out of memory, go through decodeUriScaled, which samples toward about 800x600 pixels. Several
 * paths pass their result through convert2PurgBmp, which re-encodes as PNG, decodes again and
 * recycles its input. Resource decodes are memoized by resource ID, and getMutableBmp hands out
 * one bitmap allocated on its first call.
 */
package com.taldario.framework.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.net.Uri;
import android.util.FloatMath;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Static decode helpers. resBmpCache, scaledBmpCache, bodyBmpCache and mutableBmp are shared by
 * every caller.
 */
public class BitmapDecoder{

	/**
	 * Holds whichever Options getPurgOption created last.
	 */
	static BitmapFactory.Options options;
	static HashMap<Uri, Bitmap> hashMapUriBmp = new HashMap<Uri, Bitmap>();
	/**
	 * Clears no flags and sets anti-aliasing and bitmap filtering for drawing through a matrix.
	 */
	static PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
			Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	static HashMap<Integer, Bitmap> resBmpCache = new HashMap<Integer, Bitmap>();
	static HashMap<Integer, Bitmap> bodyBmpCache = new HashMap<Integer, Bitmap>();
	static HashMap<Integer, Bitmap> scaledBmpCache = new HashMap<Integer, Bitmap>();
	static Bitmap mutableBmp;

	/**
	 * Returns new default Options on each call, so decodes using them are at full size with no
	 * sampling.
	 */
	public static BitmapFactory.Options getPurgOption() {
		options = new BitmapFactory.Options();
		return options;
	}

	public static Bitmap decodeFitScreenMatrixBmpFromUri(Context context,
			Uri uri, Matrix matrix, int width, int height) {
		// If decoding fails, bmp is null and the result is a blank canvas of the requested size.
		Bitmap bmp = decodeUri(context, uri);
		Bitmap tmpBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBmp);
		canvas.setDrawFilter(drawFilter);
		if (bmp != null) {
			// Pixels the matrix maps outside width x height are cut off; uncovered areas stay
			// transparent.
			canvas.drawBitmap(bmp, matrix, null);
			bmp.recycle();
		}
		// convert2PurgBmp recycles tmpBmp, so only the returned bitmap is valid.
		Bitmap resultBmp = convert2PurgBmp(tmpBmp);
		return resultBmp;
	}

	public static Bitmap decodeFile(File file) {
		Bitmap resultBmp = null;
		BitmapFactory.Options options = getPurgOption();
		byte[] buffer;
		try {
			FileInputStream inputStream = new FileInputStream(file);
			// For a FileInputStream, available() gives the bytes left in the file, which sizes the
			// buffer; on IOException the method returns null.
			buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			resultBmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
					options);
			buffer = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultBmp;
	}

	public static Bitmap decodeFileInputStream(InputStream inputStream) {
		Bitmap resultBmp = null;
		BitmapFactory.Options options = getPurgOption();
		byte[] buffer;
		try {
			buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			resultBmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
					options);
			buffer = null;
			// The caller's stream is closed here, so it cannot be read again afterwards.
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultBmp;
	}

	public static Bitmap decodeUri(Context context, Uri uri) {
		Bitmap resultBmp = null;
		ContentResolver contentResolver = context.getContentResolver();
		BitmapFactory.Options optionTmp = new BitmapFactory.Options();
		// The first pass reads only the image size; no pixels are allocated.
		optionTmp.inJustDecodeBounds = true;
		InputStream inputStream;
		int width = 0;
		int height = 0;
		// Byte count that available() reports on the first stream, used as the file-size estimate.
		int l = 0;
		try {
			inputStream = contentResolver.openInputStream(uri);
			l = inputStream.available();
			BitmapFactory.decodeStream(inputStream, null, optionTmp);
			inputStream.close();
			width = optionTmp.outWidth;
			height = optionTmp.outHeight;
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: 4000x3000 is 12,000,000 pixels, not above the limit, so it is decoded fully;
		// 4000x3001 is sampled. If the bounds pass failed, width and height stay 0 and the full
		// decode path is taken.
		if ((width * height) > (3000 * 4000) || l > (5.5 * 1024 * 1024)) {// 12M pixels or filesize greater than 5.5M
			resultBmp = decodeUriScaled(context, uri);
		} else {
			BitmapFactory.Options options = getPurgOption();
			byte[] buffer;
			try {
				inputStream = contentResolver.openInputStream(uri);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// Reads in 8 KB chunks until end of stream, so the whole content is buffered
				// whatever available() reported.
				byte[] chunk = new byte[8192];
				int n;
				while ((n = inputStream.read(chunk)) != -1) {
					byteArrayOutputStream.write(chunk, 0, n);
				}
				inputStream.close();
				buffer = byteArrayOutputStream.toByteArray();
				resultBmp = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length, options);
				buffer = null;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError error) {
				// An OutOfMemoryError during the full decode falls back to the sampled decode.
				resultBmp = decodeUriScaled(context, uri);
			}
		}
		return resultBmp;
	}

	public static Bitmap decodeUriScaled(Context context, Uri uri) {
		ContentResolver contentResolver = context.getContentResolver();
		InputStream inputStream = null;
		try {
			inputStream = contentResolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The same Options object serves the bounds pass and then the real decode.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(inputStream, null, options);
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		int width = options.outWidth;
		int height = options.outHeight;

		// Example: 4000x3000 gives sqrt(12,000,000 / 480,000) = 5; BitmapFactory rounds
		// inSampleSize down to a power of two, so 4, giving 1000x750.
		int sampleSize = (int) FloatMath.sqrt((float) (width * height)
				/ (float) (800 * 600));
		// Images under 800x600 give a ratio below 1, which the int cast turns into 0, so the image
		// is decoded at full size.
		if (sampleSize == 0) {
			sampleSize = 1;
		}
		try {
			inputStream = contentResolver.openInputStream(uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// Turned off here so this pass decodes pixels.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap tmp = BitmapFactory.decodeStream(inputStream, null, options);
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return convert2PurgBmp(tmp);
	}

	/**
	 * Same as the File overload, but opens the file by path.
	 */
	public static Bitmap decodeFile(String fileUrl) {
		Bitmap resultBmp = null;
		BitmapFactory.Options options = getPurgOption();
		FileInputStream inputStream;
		byte[] buffer;
		try {
			inputStream = new FileInputStream(fileUrl);
			buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			inputStream.close();
			resultBmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
					options);
			buffer = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultBmp;
	}

	public static Bitmap decodeResource(Context context, int resID) {
		// Shares resBmpCache with decodeResourceTool; a recycled entry is decoded again and
		// replaces the old one.
		Bitmap resultBmp = resBmpCache.get(resID);
		if (resultBmp == null || resultBmp.isRecycled()) {
			BitmapFactory.Options options = getPurgOption();
			// Reading the raw bytes and decoding them applies no screen-density scaling, while
			// decodeResourceTool's BitmapFactory.decodeResource does, so whichever method first
			// caches an ID sets the bitmap's size.
			InputStream inputStream = context.getResources()
					.openRawResource(resID);
			byte[] buffer;
			try {
				buffer = new byte[inputStream.available()];
				inputStream.read(buffer);
				inputStream.close();
				resultBmp = BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length, options);
				buffer = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (resultBmp != null) {
				resBmpCache.put(resID, resultBmp);
			}
		}
		return resultBmp;
	}

	/**
	 * 缩放图片
	 */
	public static Bitmap scale(Bitmap src, int dst_w, int dst_h) {
		// true turns on bilinear filtering while scaling.
		Bitmap resultBmp = Bitmap.createScaledBitmap(src, dst_w, dst_h, true);
		return resultBmp;
	}

	public static Bitmap decodeScaledResource(Context context, int resID,
			int dst_w, int dst_h) {
		// Scaled bitmaps have a cache of their own, apart from resBmpCache, and a hit is reused
		// only at the size asked for.
		Bitmap resultBmp = scaledBmpCache.get(resID);
		if (resultBmp == null || resultBmp.isRecycled() || resultBmp.getWidth() != dst_w
				|| resultBmp.getHeight() != dst_h) {
			Bitmap tmp = BitmapFactory.decodeResource(context.getResources(), resID, getPurgOption());
			resultBmp = scale(tmp, dst_w, dst_h);
			resultBmp = convert2PurgBmp(resultBmp);
			// tmp is decoded for this call alone and cached nowhere, so recycling it is harmless.
			// At tmp's own size scale returns tmp itself, so it is recycled only once converted.
			tmp.recycle();
			// This replaces the entry for the ID without recycling it, so asking for 100x100 then
			// 50x50 decodes twice.
			scaledBmpCache.put(resID, resultBmp);
		}
		return resultBmp;
	}

	public static Bitmap cloneBitmap(int resID, Bitmap src) {
		// The cache is keyed by resID alone; once an entry exists, later src arguments are ignored
		// and src itself is never modified.
		Bitmap resultBmp = bodyBmpCache.get(resID);
		if (resultBmp == null) {
			// The copy is immutable and keeps the source's config.
			Bitmap tmp = src.copy(src.getConfig(), false);
			resultBmp = convert2PurgBmp(tmp);
			tmp.recycle();
			bodyBmpCache.put(resID, resultBmp);
		}
		return resultBmp;
	}

	public static Bitmap convert2PurgBmp(Bitmap src) {
		Bitmap resultBmp = null;
		if (src != null) {
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 has no effect.
			src.compress(Bitmap.CompressFormat.PNG, 100,
					byteArrayOutputStream);
			// The source is recycled here; callers must not use it after passing it in, and a null
			// source returns null.
			src.recycle();
			byte[] buffer = byteArrayOutputStream.toByteArray();
			BitmapFactory.Options options = BitmapDecoder.getPurgOption();
			resultBmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length,
					options);
			try {
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			buffer = null;
		}
		return resultBmp;
	}

	/**
	 * Reads only the size; the width includes the density scaling decodeResource applies, and is
	 * -1 if the resource cannot be decoded.
	 */
	public static int getResDrawableWidth(Context context, int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resID, options);
		return options.outWidth;
	}

	/**
	 * Same size-only read as getResDrawableWidth, returning the height.
	 */
	public static int getResDrawableHeight(Context context, int resID) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resID, options);
		return options.outHeight;
	}

	/**
	 * Caches under the same resBmpCache keys as decodeResource.
	 */
	public static Bitmap decodeResourceTool(Context context, int resID) {
		Bitmap resultBmp = resBmpCache.get(resID);
		if (resultBmp == null || resultBmp.isRecycled()) {
			BitmapFactory.Options options = getPurgOption();
			resultBmp = BitmapFactory.decodeResource(context.getResources(),
					resID, options);
			if (resultBmp != null) {
				resBmpCache.put(resID, resultBmp);
			}
		}
		return resultBmp;
	}

	public static Bitmap getMutableBmp(int width, int height) {
		// Width and height count only on the first call: after getMutableBmp(100, 100),
		// getMutableBmp(200, 50) still returns the 100x100 bitmap.
		if (mutableBmp != null) {
			return mutableBmp;
		} else {
			mutableBmp = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			return mutableBmp;
		}
	}
}
