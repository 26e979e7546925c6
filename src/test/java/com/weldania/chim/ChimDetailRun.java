/*
 * Opens Chim_Detail once, the way the picking screen does, and reports what it shows rather than
 * asserting anything. System properties pick the chim number, the set and the network state. The
 * run waits until the screen has settled, prints the three text views, the latest toast and the
 * banner state, and saves a PNG of the window. Then it presses exit and prints whether the
 * activity is finishing. It reuses ChimDetailTest's helpers and its shadow load counter.
 */
package com.weldania.chim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The host's part: starts Chim_Detail as the picking screen would and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ChimDetailTest.ShadowAdView.class)
public class ChimDetailRun {

	@Test
	public void run() throws Exception {
		// Only the exact value "false" cuts the network, so an absent or any other value leaves
		// the emulated connection up.
		if ("false".equals(System.getProperty("online")))
			ChimDetailTest.offline();
		// chimno defaults to "1", and Boolean.getBoolean is true only when the iswts property
		// reads "true", ignoring case.
		Chim_Detail a = ChimDetailTest.start(System.getProperty("chimno", "1"), Boolean.getBoolean("iswts"));
		// The screen is settled once it shows either a chim number or a toast, and either the
		// banner has loaded or it has been hidden.
		ChimDetailTest.await(() -> (ShadowToast.getTextOfLatestToast() != null || !ChimDetailTest.text(a, R.id.tvchimno).isEmpty())
				&& (ChimDetailTest.ShadowAdView.loads > 0 || a.findViewById(R.id.gads).getVisibility() == View.GONE));
		System.out.println("tvchimno: " + ChimDetailTest.text(a, R.id.tvchimno) + "\ntvpoem: " + ChimDetailTest.text(a, R.id.tvpoem)
				+ "\ntvdetail: " + ChimDetailTest.text(a, R.id.tvdetail) + "\ntoast: " + ShadowToast.getTextOfLatestToast()
				+ "\ngads: " + (a.findViewById(R.id.gads).getVisibility() == View.GONE ? "GONE" : "VISIBLE"));
		View decor = a.getWindow().getDecorView();
		// createBitmap fails on a zero width or height, so this relies on setup() having laid out
		// the decor view.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		// The path is relative to the working directory, and opening the stream fails if target
		// does not exist there.
		try (FileOutputStream out = new FileOutputStream("target/chim_detail.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		a.findViewById(R.id.exit).performClick();
		System.out.println("finishing: " + a.isFinishing());
	}
}
