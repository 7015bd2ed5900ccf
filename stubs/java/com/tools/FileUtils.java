// Replacement of the com.tools file helper, written from its callers: paths, sizes, deleting, saving streams and opening files.
package com.tools;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * File helpers: building paths, sizes, deleting, saving a stream and opening a file with another
 * app.
 */
public class FileUtils {

	/** Told the total length of a download before it is saved. */
	public interface OnFileDownloadListener {
		void onFileDownloading(long totalLength);
	}

	/** Told the length of each chunk as it is written (not the running total). */
	public interface OnFileSaveListener {
		void onFileSaving(long savingLength);
	}

	/** Joins the parts with "/" and ends the result with "/". Parts may already end with "/". */
	public static String buildFilePath(String[] parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part == null || part.length() == 0) {
				continue;
			}
			if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '/') {
				sb.append('/');
			}
			sb.append(part);
		}
		if (sb.length() == 0 || sb.charAt(sb.length() - 1) != '/') {
			sb.append('/');
		}
		return sb.toString();
	}

	/** buildFilePath(parts) followed by name. */
	public static String buildFileName(String[] parts, String name) {
		return buildFilePath(parts) + name;
	}

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/** Extension after the last dot, lower case, without the dot; "" when there is none. */
	public static String getExt(String name) {
		if (name == null) {
			return "";
		}
		int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		int dot = name.lastIndexOf('.');
		if (dot <= slash || dot == name.length() - 1) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase();
	}

	/** Size as text: 0B, 512B, 1.5KB, 2.25MB, 1GB. */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return df.format(size / 1024d) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return df.format(size / (1024d * 1024)) + "MB";
		}
		return df.format(size / (1024d * 1024 * 1024)) + "GB";
	}

	/** Total length of the files under dir (or of dir itself when it is a file). */
	public static long getDirSize(File dir) throws IOException {
		if (dir == null || !dir.exists()) {
			return 0;
		}
		if (dir.isFile()) {
			return dir.length();
		}
		File[] children = dir.listFiles();
		if (children == null) {
			throw new IOException("cannot list " + dir);
		}
		long size = 0;
		for (File child : children) {
			size += getDirSize(child);
		}
		return size;
	}

	/** Deletes dir with everything under it. */
	public static boolean deleteDir(File dir) {
		if (dir == null || !dir.exists()) {
			return false;
		}
		if (dir.isDirectory()) {
			File[] children = dir.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteDir(child);
				}
			}
		}
		return dir.delete();
	}

	public static boolean deleteFile(String path) {
		return path != null && deleteFile(new File(path));
	}

	public static boolean deleteFile(File file) {
		return file != null && file.isFile() && file.delete();
	}

	/**
	 * Writes in to dir + name (dir is created when missing), telling listener the length of each
	 * chunk. The stream is closed afterwards.
	 */
	public static File persistFileToSdCard(String dir, String name, InputStream in, long totalLength,
			OnFileSaveListener listener) throws IOException {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				if (listener != null) {
					listener.onFileSaving(n);
				}
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
		return file;
	}

	/** Opens the file with an app that views its type (from its extension). */
	public static void openFile(String path, Context context) throws FileNotFoundException {
		openFile(path, getExt(path), context);
	}

	/**
	 * Opens the file with an app that views ext. Throws FileNotFoundException when it is missing,
	 * ActivityNotFoundException when no app can open it.
	 */
	public static void openFile(String path, String ext, Context context) throws FileNotFoundException {
		if (path == null || !new File(path).isFile()) {
			throw new FileNotFoundException(path);
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), mimeType(ext));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Opens a local file (an .apk is handed to the installer); the type comes from ext, or from the
	 * path when ext is null. Returns false when the file is missing or nothing can open it.
	 */
	public static boolean openLocalFile(String path, String ext, Context context) {
		if (path == null || !new File(path).isFile()) {
			return false;
		}
		String type = mimeType(ext != null ? ext : getExt(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/** File system path of a file: or content: uri, or null when it has none. */
	public static String getAbsolutePathFromUri(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		String scheme = uri.getScheme();
		if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
			return uri.getPath();
		}
		if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
					return index >= 0 ? cursor.getString(index) : null;
				}
			} catch (RuntimeException e) {
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	private static String mimeType(String ext) {
		if (ext == null || ext.length() == 0) {
			return "*/*";
		}
		if ("apk".equals(ext)) {
			return "application/vnd.android.package-archive";
		}
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
		return type != null ? type : "*/*";
	}
}
