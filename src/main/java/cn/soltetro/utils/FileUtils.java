/*
 * Looks up a file's MIME type from its extension using Android's MimeTypeMap.
 */
package cn.soltetro.utils;

import android.webkit.MimeTypeMap;

import java.io.File;

/** 文件类型 */
public class FileUtils {

	public static String getMIMEType(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}
}
