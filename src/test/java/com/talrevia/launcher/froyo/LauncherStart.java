/*
 * Renders the launcher for inspection rather than asserting anything: it installs two apps, starts
 * the launcher, closes the hint, and lays the whole window out at a fixed 480 by 800 pixels. It
 * prints every visible text below the window's root view, then draws the view tree into an ARGB
 * bitmap and saves it as a PNG. The NATIVE graphics mode is what lets draw paint real pixels into
 * the bitmap.
 */
package com.talrevia.launcher.froyo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: opens the launcher from BootActivity as the device would, prints the texts the
 * launcher screen shows and writes it to target/launcher.png. Run it with
 * mvn -q test -Dtest=LauncherStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherStart extends LauncherTestBase {

	@Test
	public void start() throws Exception {
		installApp("org.example.clock", "Clock", "org.example.clock.Main");
		installApp("org.example.mail", "Mail", "org.example.mail.Inbox");
		Activity launcher = startLauncher();
		// The first run shows the hint over the launcher; close it to see the screen.
		latestDialog().dismiss();
		View root = launcher.getWindow().getDecorView();
		// With no real screen the decor view has no size, so it is measured and laid out by hand;
		// texts and draw both work on that layout.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		System.out.println("Launcher screen (" + launcher.getClass().getSimpleName() + "):");
		for (String text : texts(root)) {
			System.out.println("  " + text);
		}
		// The bitmap has the same 480 by 800 size as the layout, so the whole view tree fits.
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen written to " + png.getAbsolutePath());
	}
}
