/*
 * Builds and creates empty media files in an "lwt" folder for images, video and voice, and reads
 * text assets. Both media methods use the public Pictures directory when external storage is
 * mounted. Otherwise getOutputMediaFile falls back to the data directory, while getImgFilePath
 * returns null. Both asset readers go through readAssetLines, which joins an asset's lines into
 * one string; areas.txt is then parsed as a JSON array.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;

public class FileUtil {
	private static FileUtil instance = null;
	/**
	 * These three values are the only type arguments getOutputMediaFile accepts; any other value
	 * makes it return null.
	 */
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;
	public static final int MEDIA_TYPE_VOICE = 2;

	private FileUtil() {
	}

	public static FileUtil getInstance() {
		if (null == instance) {
			instance = new FileUtil();
		}
		return instance;
	}

	/**
	 * The type picks the name prefix and extension around the suffix, e.g. MEDIA_TYPE_VIDEO with
	 * suffix "42" gives lwt/VID_42.mp4. The file is created empty if missing, and null is returned
	 * when the folder or the file cannot be created.
	 */
	public File getOutputMediaFile(int type, String suffix) {

		// 判断当前外部存储空间是否可用
		String state = Environment.getExternalStorageState();
		File mediaStorageDir = null;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"lwt");
		} else {

			mediaStorageDir = new File(Environment.getDataDirectory(), "lwt");
		}
		if (null != mediaStorageDir && !mediaStorageDir.exists()) {
			if (!mediaStorageDir.isDirectory()) {
				if (!mediaStorageDir.mkdirs()) {
					LogUtil.d("Kite", "failed to create directory");
					return null;

				}
			}
			LogUtil.i("jae", "failed to create directory");
		}

		File mediaFile = null;
		if (MEDIA_TYPE_IMAGE == type) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + suffix + ".jpeg");
		} else if (MEDIA_TYPE_VIDEO == type) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VID_" + suffix + ".mp4");
		} else if (MEDIA_TYPE_VOICE == type) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "VOI_" + suffix + ".aac");
		} else {
			return null;
		}

		if (!mediaFile.exists()) {
			try {
				if (!mediaFile.createNewFile()) {
					LogUtil.d("test", "create file " + mediaFile.getName()
							+ " failed");
					return null;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		LogUtil.d("test---", mediaFile.getPath());

		return mediaFile;
	}

	/**
	 * Uses the same image naming as getOutputMediaFile, e.g. "a1" gives lwt/IMG_a1.jpeg, but an
	 * IOException from creating the file reaches the caller instead of being caught.
	 */
	public File getImgFilePath(String fileName) throws IOException {
		File mediaFile = null;
		// 判断当前外部存储空间是否可用
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File mediaStorageDir = new File(
					Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					"lwt");
			if (null != mediaStorageDir && !mediaStorageDir.exists()) {
				if (!mediaStorageDir.isDirectory()) {
					if (!mediaStorageDir.mkdirs()) {
						LogUtil.d("test", "failed to create directory");
						return null;
					}
				}
			}

			mediaFile = new File(mediaStorageDir.getPath() + File.separator
					+ "IMG_" + fileName + ".jpeg");

			if (!mediaFile.exists()) {
				if (!mediaFile.createNewFile()) {
					LogUtil.d("test", "create file " + mediaFile.getName()
							+ " failed");
					return null;
				}
			}
			LogUtil.d("test", mediaFile.getPath());
		}

		return mediaFile;
	}

	/**
	 * Parses the file's path string as it stands; returns null for a null or missing file.
	 */
	public Uri getUriFromFile(File photosFile) {
		if (null != photosFile && photosFile.exists()) {
			return Uri.parse(photosFile.toString());
		}
		return null;
	}

	public static JSONArray readAreaFromAssets(Context context)
			throws IOException, JSONException {
		return new JSONArray(readAssetLines(context, "areas.txt"));
	}

	public static String readQuestionsFromAssets(Context context)
			throws IOException, JSONException {
		return readAssetLines(context, "questions.txt");
	}

	/**
	 * Line breaks are dropped, so lines "[1," and "2]" join to "[1,2]"; the reader is closed in
	 * finally even when reading fails.
	 */
	private static String readAssetLines(Context context, String name) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				context.getAssets().open(name)));
		StringBuilder sb = new StringBuilder();
		try {
			while (true) {
				String line = reader.readLine();
				if (null == line) {
					break;
				}
				sb.append(line);
			}
		} finally {
			reader.close();
		}

		return sb.toString();
	}
}
