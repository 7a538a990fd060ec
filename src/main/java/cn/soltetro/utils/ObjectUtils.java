/*
 * Stores one object per file with Java serialization, so the stored object must be Serializable.
 * Failures are logged, not thrown: a failed read returns null, just as a missing file does.
 */
package cn.soltetro.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 对象存取文件；存 null 时删除文件 */
public class ObjectUtils {

	public static void saveObjectData(Object data, String path) {
		File file = new File(path);
		if (data == null) {
			file.delete();
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(data);
			out.close();
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}

	public static Object readObjectData(String path) {
		File file = new File(path);
		// A missing file is the normal empty case and is not logged.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			LogUtils.PST(e);
			return null;
		}
	}
}
