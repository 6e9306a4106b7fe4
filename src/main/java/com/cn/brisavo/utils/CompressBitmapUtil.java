/*
 * Shrinks an image file on disk in place before upload. It reads only the size first, picks a
 * power-of-two sample size that brings the longest side to 800 pixels or less, decodes at that
 * size and writes the result back over the same path as JPEG.
 */
package com.cn.brisavo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩图片
 */
public class CompressBitmapUtil {
	private static final int MAX_SIZE = 800;// 最长边

	/**
	 * 把图片缩小到最长边不超过800像素，以JPEG质量70写回原文件；不是图片的文件不处理
	 */
	public static void saveCompressImage2File(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode only reads the width and height, without loading any pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longest = Math.max(options.outWidth, options.outHeight);
		// A file that cannot be read as an image gives no positive size and is left untouched.
		if (longest <= 0) {
			return;
		}
		int sampleSize = 1;
		// Doubles the sample size until the longest side fits. For 3000 pixels: 1 gives 3000 and 2
		// gives 1500, both over 800, so 4 is chosen and the result is 750.
		while (longest / sampleSize > MAX_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			// Opening the stream truncates the original file. It is then rewritten as JPEG at
			// quality 70, whatever its earlier format.
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
