package cn.com.zennerio.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

public class FileUtil {

	/**
	 * The extension after the last dot of the name (without the dot), or "" when there is none.
	 */
	public static String getFileExtendName(String path) {
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('.');
		// A dot before the last slash belongs to a folder name, so "a.b/c" has no extension. A
		// trailing dot as in "a." gives "".
		if (dot == -1 || dot < path.lastIndexOf('/')) {
			return "";
		}
		return path.substring(dot + 1);
	}

	public static boolean CheckIsFile(String path) {
		return path != null && new File(path).isFile();
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * Bytes downloaded so far by a download split into taskNum parts: the save file plus its parts
	 * saveFile + "_" + i (i = 0..taskNum-1) that exist.
	 */
	public static long getDownFileSize(String saveFile, int taskNum) {
		// A missing part adds 0, since length() is 0 for a file that doesn't exist.
		long size = new File(saveFile).length();
		for (int i = 0; i < taskNum; i++) {
			size += new File(saveFile + "_" + i).length();
		}
		return size;
	}

	/**
	 * Free bytes usable by the app on the volume holding the folder.
	 */
	public static long getFolderFreeSize(String path) {
		return new File(path).getUsableSpace();
	}

	/**
	 * The size as text: B below 1K, then K, M and G with two decimals.
	 */
	public static String getHumanSize(long size) {
		// Locale.US keeps the dot as the decimal point on every device locale. For example, 1536
		// gives "1.50K" and 1048576 gives "1.00M".
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.2fK", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fM", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fG", size / (1024.0 * 1024 * 1024));
	}

	/**
	 * Draws the drawable into a bitmap of its own size and writes it as a PNG file.
	 */
	public static void drawableTofile(Drawable drawable, String path) {
		Bitmap bitmap;
		// A bitmap drawable is written at its bitmap's own size, whatever its bounds.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// Drawables without an intrinsic size report -1. Math.max makes that 1 pixel, because
			// createBitmap refuses a size of 0.
			int w = Math.max(1, drawable.getIntrinsicWidth());
			int h = Math.max(1, drawable.getIntrinsicHeight());
			bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// This also changes the bounds of the caller's drawable.
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			// A failure is only logged, and the caller is not told.
			MyLog.log("FileUtil.drawableTofile err=" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
