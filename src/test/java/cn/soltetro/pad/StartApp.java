/*
 * Renders the main screen once the stub server's categories have loaded, saves it as
 * target/start.png and prints the texts TestUtil collects from it, giving a picture and a list of
 * what the start shows.
 */
package cn.soltetro.pad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.soltetro.stub.StubServer;

/** The start: the stand-in server and the launcher activity; saves target/start.png and prints the texts on it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class StartApp {

	@Test
	public void start() throws Exception {
		StubServer.start();
		final SolteTroMainActivity a = TestUtil.startMain();
		final View root = a.getWindow().getDecorView();
		TestUtil.waitUntil(() -> TestUtil.texts(root).contains("新闻台"));
		// The bitmap takes the decor view's laid-out size, and native graphics mode lets draw
		// produce real pixels for the PNG.
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		new File("target").mkdirs();
		try (FileOutputStream o = new FileOutputStream("target/start.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		System.out.println("Main screen (target/start.png):");
		for (String t : TestUtil.texts(root)) {
			System.out.println("  " + t);
		}
	}
}
