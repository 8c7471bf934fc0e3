/*
 * Saves bitmaps as JPEG files in a folder on external storage, and deletes folders recursively.
 * saveBitmap creates the folder when it is missing and replaces any file of the same name. IO
 * failures are printed and then dropped.
 */
package com.vellarex.dnw.utils.photo;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 评论图片副本的存放目录
 */
public class FileUtils {

	public static String SDPATH = Environment.getExternalStorageDirectory() + "/dnw_photo/";

	/**
	 * 把图片以 JPEG 保存到 SDPATH 下，文件名为 name.JPEG
	 */
	public static void saveBitmap(Bitmap bm, String name) {
		try {
			File dir = new File(SDPATH);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(SDPATH, name + ".JPEG");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			// Quality 90 on the 0 to 100 scale.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除文件夹和文件夹里面的文件
	 */
	public static void deleteDirectory(File dir) {
		// Missing paths, null and plain files are ignored, so calling this twice is harmless.
		if (dir == null || !dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					// Subfolders are emptied first because File.delete removes only empty
					// directories.
					deleteDirectory(file);
				}
			}
		}
		dir.delete();
	}
}
