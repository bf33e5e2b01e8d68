package cn.com.zennerio.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Lets the camera app write a photo into this app's internal storage when there is no external
 * storage: CONTENT_URI opens the file TEMP_PHOTO_FILE_NAME in getFilesDir(), created on demand.
 */
public class InternalStorageContentProvider extends ContentProvider {
	public static final String AUTHORITY = "cn.com.zennerio.market.internalstorage";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/");
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	private File getPhotoFile() {
		return new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
	}

	@Override
	public boolean onCreate() {
		// There is nothing to prepare, because the file is created by the first write-mode open.
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int flags = ParcelFileDescriptor.MODE_READ_ONLY;
		// Write modes create the file. "t" truncates it so that a shorter new photo leaves no tail
		// of the old one; without "t" the old bytes past the new end remain.
		if (mode.contains("w")) {
			flags = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
			if (mode.contains("t")) {
				flags |= ParcelFileDescriptor.MODE_TRUNCATE;
			}
		}
		return ParcelFileDescriptor.open(getPhotoFile(), flags);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file = getPhotoFile();
		MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
		// Always one row with both columns, whatever the projection. A file not yet written
		// reports size 0.
		cursor.addRow(new Object[]{file.getName(), file.length()});
		return cursor;
	}

	/**
	 * The provider holds one file and adds none.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Returns 1 only when the file existed and was deleted.
		return getPhotoFile().delete() ? 1 : 0;
	}

	/**
	 * The file has no rows to update.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
