/*
 * Tests Chim_Detail under Robolectric, with AdView's loadAd replaced by a shadow that counts
 * calls. start passes the chimno and iswts extras the screen reads, and runs the activity through
 * setup and window focus. await then pumps the main looper until a condition holds. The tests
 * check how an asset's lines are split across the views, the error toast for an unknown chim, the
 * exit button, and whether the banner loads or hides depending on the network.
 */
package com.weldania.chim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ChimDetailTest.ShadowAdView.class)
public class ChimDetailTest {

	/** Counts the ads that the screen asks the banner to load. */
	@Implements(AdView.class)
	public static class ShadowAdView extends ShadowView {
		static int loads;

		@Implementation
		protected void loadAd(AdRequest request) {
			loads++;
		}
	}

	@Before
	public void reset() {
		ShadowAdView.loads = 0;
	}

	static Chim_Detail start(String chimno, boolean iswts) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Chim_Detail.class)
				.putExtra("chimno", chimno).putExtra("iswts", iswts);
		// setup() runs the activity through create, start, resume and visible, and
		// windowFocusChanged(true) then delivers focus so any work tied to focus runs.
		return Robolectric.buildActivity(Chim_Detail.class, it).setup().windowFocusChanged(true).get();
	}

	static void offline() {
		// A null active network makes the screen see no connection, so this must run before start.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs the main looper until done holds, for five seconds at most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Up to 500 rounds of 10 ms gives about five seconds; the sleep lets background work
		// advance, and idle runs whatever it has posted to the main thread.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Checking again makes a timeout fail the test instead of returning quietly.
		assertTrue(done.getAsBoolean());
	}

	static String text(Chim_Detail a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheChimOfEachSetOnItsPaper() throws Exception {
		for (boolean iswts : new boolean[] { true, false }) {
			Chim_Detail a = start("1", iswts);
			List<String> lines = new BufferedReader(new InputStreamReader(a.getAssets().open(iswts ? "1.txt" : "c1.txt"))).lines().toList();
			await(() -> !text(a, R.id.tvchimno).isEmpty());
			assertEquals(lines.get(0), text(a, R.id.tvchimno));
			assertEquals(String.join("\n\n", lines.subList(1, 5)), text(a, R.id.tvpoem));
			assertEquals(String.join("\n", lines.subList(5, lines.size())) + "\n", text(a, R.id.tvdetail));
			// The paper background must come from the drawable matching the chosen set.
			assertEquals(iswts ? R.drawable.wts_paper : R.drawable.ck_paper,
					shadowOf(a.findViewById(R.id.chim).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void aChimWithNoTextShowsTheErrorToast() throws Exception {
		// No asset exists for chim 999, so the screen is expected to toast and leave all three
		// views empty.
		Chim_Detail a = start("999", true);
		await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Cancel reading fiel", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(a, R.id.tvchimno) + text(a, R.id.tvpoem) + text(a, R.id.tvdetail));
	}

	@Test
	public void exitFinishesTheScreen() {
		Chim_Detail a = start("1", true);
		a.findViewById(R.id.exit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void aConnectedNetworkLoadsTheBanner() throws Exception {
		Chim_Detail a = start("1", true);
		// Robolectric reports a connected network by default, so no setup is needed here.
		await(() -> ShadowAdView.loads > 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.gads).getVisibility());
	}

	@Test
	public void noNetworkHidesTheBanner() throws Exception {
		offline();
		Chim_Detail a = start("1", true);
		await(() -> a.findViewById(R.id.gads).getVisibility() == View.GONE);
		assertEquals(0, ShadowAdView.loads);
	}
}
