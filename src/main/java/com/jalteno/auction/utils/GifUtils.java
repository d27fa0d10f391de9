/*
 * Stores and looks up emoticon images on disk. A per-user gif folder holds copies made by
 * changGifToFile and changeFileToGif; setNoScan hides that folder from media scans, and isSaved
 * checks whether a file with a given MD5 is already there. initDefaultGifs writes the bundled
 * emoticons as scaled JPEG thumbnails under default/emoji and, where animated, as raw copies under
 * default/gif. findGifFile maps a thumbnail name back to that copy.
 */
package com.jalteno.auction.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.jalteno.auction.R;
import com.jalteno.auction.model.Account;
import com.jalteno.im.sys.ScreenUtil;
import com.jalteno.im.util.storage.StorageType;
import com.jalteno.im.util.storage.StorageUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 表情保存
 */
public class GifUtils {
	/**
	 * Fixed when the singleton is first created, so it holds the uid current at that moment; the
	 * trailing slash is relied on by setNoScan and by the string joins below.
	 */
	private final String gifPath = StorageUtil
			.getDirectoryByDirType(StorageType.TYPE_FILE)
			+ Account.INSTANCE.getUid() + "/gif/";
	private static GifUtils instance;

	public static GifUtils getInstance() {
		if (instance == null) {
			instance = new GifUtils();
		}
		return instance;
	}

	/**
	 * The path must end with a separator because ".nomedia" is appended directly; Android's media
	 * scanner skips folders holding that file.
	 */
	public void setNoScan(String path) {
		File noScan = new File(path + ".nomedia");
		if (!noScan.exists()) {
			try {
				noScan.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public String getGifPath() {
		return gifPath;
	}

	/**
	 * Copies the file at path to gifPath/toFileName.gif, overwriting any earlier copy, and returns
	 * its absolute path; the nested finally closes the output even if closing the input throws.
	 */
	public String changGifToFile(String path, String toFileName)
			throws IOException {
		File rootDir = new File(gifPath);
		if (!rootDir.exists()) {
			rootDir.mkdirs();
		}
		File toFile = new File(gifPath + toFileName + ".gif");
		if (!toFile.exists()) {
			toFile.createNewFile();
		}
		setNoScan(gifPath);
		File gifFile = new File(path);
		FileInputStream fin = new FileInputStream(gifFile);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(toFile);
			byte[] byt = new byte[1024];
			int len = 0;
			while ((len = fin.read(byt)) != -1) {
				fos.write(byt, 0, len);
			}
		} finally {
			try {
				fin.close();
			} finally {
				if (fos != null) {
					fos.close();
				}
			}
		}
		return toFile.getAbsolutePath();
	}

	public String changeFileToGif(String sourceFilePath) throws IOException {
		File source = new File(sourceFilePath);
		File gifFile = new File(gifPath);
		if (!gifFile.exists()) {
			gifFile.mkdirs();
		}
		// Keeps the name up to its last dot, e.g. "smile.png" becomes "smile"; a name with no dot
		// makes substring throw.
		String fileName = source.getName().substring(0,
				source.getName().lastIndexOf("."));
		LogUtil.i("jade", fileName);
		File file = new File(gifFile, fileName + ".gif");
		// An existing gif with the same base name is returned without copying, so smile.jpg and
		// smile.png map to one file.
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		file.createNewFile();
		FileInputStream fin = new FileInputStream(source);
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(file);
		} catch (IOException e) {
			// Closes the input and removes the empty target before rethrowing, so a failed open
			// leaves no stray file.
			fin.close();
			file.delete();
			throw e;
		}
		byte[] buff = new byte[1024];
		try {
			while (true) {
				int len = fin.read(buff);
				if (len == -1) {
					break;
				}
				fos.write(buff, 0, len);
			}
			fin.close();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			throw e;
		} finally {
			try {
				fin.close();
			} finally {
				fos.close();
			}
		}
		return file.getAbsolutePath();

	}

	/*
	 * 查找gif动画文件
	 */
	public File findGifFile(String type, String fileName) {
		// Cuts the name at its first dot, so a thumbnail "<id>.gif.jpg" from initDefaultGifs maps
		// to "<id>.gif". A type containing "default" searches default/gif and any other type
		// searches gifPath; returns null when the file is absent.
		String newFileName = fileName.substring(0, fileName.indexOf("."));
		File rootDir;
		if (type.contains("default")) {
			rootDir = new File(StorageUtil
					.getDirectoryByDirType(StorageType.TYPE_FILE)
					+ "default/gif/");
		} else {
			rootDir = new File(gifPath);
		}
		File orgFile = new File(rootDir, newFileName + ".gif");
		LogUtil.i("jade", "gif 静态图片名字= " + orgFile.getAbsolutePath());
		if (orgFile.exists()) {
			return orgFile;
		}
		return null;
	}

	/*
	 * 初始化表情，gif动画
	 */
	public void initDefaultGifs(Context context) {
		// Each of the ten resources is decoded and scaled to a square a third of the screen width.
		// For example, width 1080 gives 360 by 360, so a 120 by 120 image scales by 3.0. The
		// result is saved as a quality-100 JPEG named after its resource id.
		int[] gifs = { R.raw.default_gif0, R.raw.default_gif1,
				R.raw.default_gif2, R.raw.default_gif3, R.raw.default_gif4,
				R.raw.default_gif5, R.raw.default_gif6, R.raw.default_gif7,
				R.raw.default_gif8, R.raw.default_gif9 };
		for (int i = 0; i < gifs.length; i++) {
			try {
				InputStream is = context.getResources().openRawResource(
						gifs[i]); // 打开gif图片
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				if (bitmap != null) {
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					int newWidth = ScreenUtil.screenWidth / 3;
					int newHeight = ScreenUtil.screenWidth / 3;
					float scaleWidth = ((float) newWidth) / width;
					float scaleHeight = ((float) newHeight) / height;
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight);
					Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, width,
							height, matrix, true);
					String rootPath = StorageUtil
							.getDirectoryByDirType(StorageType.TYPE_FILE);
					String gifPath = rootPath + "default" + "/emoji" + "/";
					File PicFile = new File(gifPath);
					if (!PicFile.exists()) {
						PicFile.mkdirs();
					}
					// Indexes 2, 7 and 8 have no animation and are named "<id>.jpg"; the rest are
					// named "<id>.gif.jpg" so that findGifFile can find their gif copy.
					String staticImageName;
					// 没有gif动画的静态文件名特殊处理
					if (i == 2 || i == 7 || i == 8) {
						staticImageName = gifs[i] + ".jpg";
					} else {
						staticImageName = gifs[i] + ".gif" + ".jpg";
					}
					File staticGifFile = new File(PicFile, staticImageName);
					if (!staticGifFile.exists()) {
						staticGifFile.createNewFile();
					}

					if (staticGifFile.exists()) {
						BufferedOutputStream content = new BufferedOutputStream(
								new FileOutputStream(staticGifFile));

						newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, content);
						content.flush();
						content.close();

						File gifFilePath = null;
						if (i != 2 && i != 7 && i != 8) {// 跳过没有动画的静态图片

							is = context.getResources().openRawResource(
									gifs[i]); // 打开gif图片
							File rootDir = new File(rootPath + "/default"
									+ "/gif/");
							if (!rootDir.exists()) {
								rootDir.mkdirs();
							}
							gifFilePath = new File(rootDir, gifs[i] + ".gif");
							// An existing gif copy is kept; otherwise the raw bytes are copied one
							// at a time.
							if (!gifFilePath.exists()) {
								gifFilePath.createNewFile();
								FileOutputStream fo = new FileOutputStream(
										gifFilePath);
								int data = is.read();
								while (data != -1) {
									fo.write(data);
									data = is.read();
								}
								fo.flush();
								fo.close();
							}
							is.close();
							// 输出gif图片全路径
							LogUtil.i("jade", "表情添加，gif动画文件,静态名称= "
									+ staticImageName + " gifFilePath = "
									+ gifFilePath.getAbsolutePath());
						}
						// A saved thumbnail moves on to the next resource, as does an IOException
						// through the catch blocks.
						continue;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				continue;
			} catch (IOException e) {
				e.printStackTrace();
				continue;
			}
			// 图片无法解码或静态文件未能创建时结束初始化
			return;
		}
	}

	/**
	 * Hashes every file in gifPath, .nomedia included, and compares case-sensitively, so gifMD5
	 * must be uppercase hex as toHexString produces.
	 */
	public boolean isSaved(String gifMD5) {
		boolean isSaved = false;
		File gifDir = new File(gifPath);
		if (gifDir.exists() && gifDir.list().length > 0) {
			String[] names = gifDir.list();
			for (int i = 0; i < names.length; i++) {
				String md5 = getGifMD5(new File(gifDir, names[i]));
				if (gifMD5.equals(md5)) {
					isSaved = true;
					break;
				}
			}
		}
		return isSaved;
	}

	/**
	 * Reads the file in 1024-byte blocks into an MD5 digest; any failure is printed and gives
	 * null, which never equals a given digest.
	 */
	private String getGifMD5(File gifFile) {
		int BUFFER_SIZE = 1024;
		byte[] buffer = new byte[BUFFER_SIZE];
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			FileInputStream fin = new FileInputStream(gifFile);
			while (true) {
				int numRead = fin.read(buffer);
				if (numRead <= 0) {
					break;
				}
				md5.update(buffer, 0, numRead);
			}
			fin.close();
			return toHexString(md5.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Each byte becomes two characters, high nibble first; masking before the shift drops sign
	 * extension, so byte 0xFF gives "FF" and 0x3A gives "3A".
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder ret = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			ret.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return ret.toString();

	}

	private static final int DEFAULT_GIF_SIZE = 10;
}
