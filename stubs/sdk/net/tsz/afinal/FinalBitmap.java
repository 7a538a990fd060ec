// Stand-in for the app's modified copy of afinal's FinalBitmap: loads images over HTTP with a memory and a disk cache.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;

import cn.soltetro.utils.CommUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images are loaded off the UI thread (memory cache, then the disk cache under the app's cache folder, then
 * HTTP) and set on it: an ImageSwitcher gets setImageDrawable, an ImageView setImageBitmap, another view a
 * background. A view shows the last URL asked for it.
 */
public class FinalBitmap {

	private static FinalBitmap instance;

	private final Context context;
	private final File diskDir;
	private final LruCache<String, Bitmap> memory;
	private final ExecutorService loader = Executors.newFixedThreadPool(3);
	private final Handler ui = new Handler(Looper.getMainLooper());

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext();
		diskDir = new File(this.context.getCacheDir(), "afinal");
		diskDir.mkdirs();
		memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap b) {
				return b.getRowBytes() * b.getHeight();
			}
		};
	}

	public static synchronized FinalBitmap getFinalBitmap(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	/** Drops the memory cache and stops the loads under way */
	public static synchronized void release() {
		if (instance != null) {
			instance.memory.evictAll();
			instance.loader.shutdownNow();
			instance = null;
		}
	}

	public void display(View view, String url) {
		load(view, url, 0);
	}

	/** No picture while loading; defaultResId when the image cannot be had */
	public void displayNODefualtImage(ImageView view, String url, int width, Bitmap loadingBitmap, int defaultResId) {
		if (loadingBitmap != null) {
			view.setImageBitmap(loadingBitmap);
		}
		load(view, url, defaultResId);
	}

	/** The image of url from the disk cache, or null */
	public Bitmap getBitmapFromDiskCache(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		File f = cacheFile(url);
		return f.exists() ? BitmapFactory.decodeFile(f.getPath()) : null;
	}

	/**
	 * Downloads every http URL of urls into the disk cache (and into folder when it is not empty), then sends
	 * handler what=10001, or 10002 when one failed, with arg1.
	 */
	public void downImage(final ArrayList<String> urls, final String folder, final int arg1, final Handler handler) {
		loader.execute(new Runnable() {
			public void run() {
				int what = 10001;
				for (String url : urls) {
					try {
						if (url != null && url.startsWith("http")) {
							byte[] data = fetch(url);
							if (folder != null && folder.length() > 0) {
								write(new File(folder, cacheFile(url).getName()), data);
							}
						}
					} catch (Exception e) {
						what = 10002;
					}
				}
				handler.sendMessage(Message.obtain(handler, what, arg1, 0));
			}
		});
	}

	private void load(final View view, final String url, final int defaultResId) {
		if (url == null || url.length() == 0) {
			if (defaultResId != 0 && view instanceof ImageView) {
				((ImageView) view).setImageResource(defaultResId);
			}
			return;
		}
		loadingUrl(view, url);
		Bitmap b = memory.get(url);
		if (b != null) {
			show(view, b);
			return;
		}
		loader.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = fetch(url);
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					bitmap = null;
				}
				final Bitmap got = bitmap;
				if (got != null) {
					memory.put(url, got);
				}
				ui.post(new Runnable() {
					public void run() {
						if (!url.equals(loadingUrl(view, null))) {
							return;
						}
						if (got != null) {
							show(view, got);
						} else if (defaultResId != 0 && view instanceof ImageView) {
							((ImageView) view).setImageResource(defaultResId);
						}
					}
				});
			}
		});
	}

	/** The URL last asked for view; url, when not null, becomes it */
	private static final WeakHashMap<View, String> asked = new WeakHashMap<View, String>();

	private static synchronized String loadingUrl(View view, String url) {
		if (url != null) {
			asked.put(view, url);
		}
		return asked.get(view);
	}

	private void show(View view, Bitmap b) {
		if (view instanceof ImageSwitcher) {
			((ImageSwitcher) view).setImageDrawable(new BitmapDrawable(context.getResources(), b));
		} else if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(b);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(context.getResources(), b));
		}
	}

	/** The bytes of url, from the disk cache or else over HTTP (then cached) */
	private byte[] fetch(String url) throws Exception {
		File f = cacheFile(url);
		if (f.exists()) {
			return CommUtils.readAll(new FileInputStream(f));
		}
		byte[] data = CommUtils.getUrlData(url);
		write(f, data);
		return data;
	}

	private File cacheFile(String url) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("utf-8"))) {
				sb.append(String.format("%02x", b));
			}
			return new File(diskDir, sb.toString());
		} catch (Exception e) {
			return new File(diskDir, String.valueOf(url.hashCode()));
		}
	}

	private static void write(File f, byte[] data) throws IOException {
		File tmp = new File(f.getPath() + ".tmp");
		FileOutputStream out = new FileOutputStream(tmp);
		try {
			out.write(data);
		} finally {
			out.close();
		}
		tmp.renameTo(f);
	}
}
