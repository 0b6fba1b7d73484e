/*
 * Reads and writes whole UTF-8 text files in two places: the app's private files for channel
 * lists, and a wenjin_news folder on external storage for news content. Each public method goes
 * through write or read, which close their streams. They swallow IOException, and the readers then
 * return null.
 */
package com.landevik.wenjin.util;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件缓存: 栏目文件存于应用私有目录, 新闻详情存于 sdcard 的 wenjin_news 目录(清除缓存时删除)
 */
public class FileUtilCache {

	public static final String NEWS_DIR = "wenjin_news";

	public static void writeSpecifyFile(Context context, String fileName, String content) {
		try {
			write(context.openFileOutput(fileName, Context.MODE_PRIVATE), content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @return 文件内容, 文件不存在时为 null
	 */
	public static String readSpecifyFile(Context context, String fileName) {
		try {
			// A missing file raises FileNotFoundException, which is an IOException, so it also
			// comes back as null.
			return read(context.openFileInput(fileName));
		} catch (IOException e) {
			return null;
		}
	}

	public static void writeNewsFile(Context context, String fileName, String content) {
		File dir = new File(Environment.getExternalStorageDirectory(), NEWS_DIR);
		// Creates the folder on first use; for a folder that already exists this does nothing.
		dir.mkdirs();
		try {
			write(new FileOutputStream(new File(dir, fileName)), content);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String readNewsFile(Context context, String fileName) {
		File file = new File(new File(Environment.getExternalStorageDirectory(), NEWS_DIR), fileName);
		try {
			return read(new FileInputStream(file));
		} catch (IOException e) {
			return null;
		}
	}

	private static void write(OutputStream out, String content) throws IOException {
		try {
			out.write(content.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	/**
	 * 读出输入流的全部内容(UTF-8)并关闭它
	 */
	static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) {
				bytes.write(buffer, 0, n);
			}
			// Bytes are decoded once, after all reads, so a multi-byte character split across two
			// 4096-byte reads is still decoded correctly.
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
