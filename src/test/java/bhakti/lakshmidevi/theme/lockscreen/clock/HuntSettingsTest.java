/*
 * Drives the settings screen as a user would, picking list values, then checks that the running
 * engine's next frames show the change.
 */
package bhakti.lakshmidevi.theme.lockscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;
import android.preference.ListPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class HuntSettingsTest extends RunningEngine {

	/**
	 * Colour that fills the whole screen on ticks 31 and later after the shape setting is set to
	 * "Enable".
	 */
	static final int FILL = Color.parseColor("#FDD017");

	/** Taps the setting on the settings screen, then taps the value in the list that it opens. */
	void pick(String key, String value) {
		HuntSettings settings = Robolectric.setupActivity(HuntSettings.class);
		ListPreference list = (ListPreference) settings.findPreference(key);
		// Clicking the row at the preference's order opens its choice dialog; idle(0) runs the
		// posted work so the dialog exists before it is read.
		settings.getListView().performItemClick(null, list.getOrder(), 0);
		idle(0);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// An index of -1 means the value is not among the list's entries.
		int item = list.findIndexOfValue(value);
		dialog.getListView().performItemClick(null, item, item);
		idle(0);
		// Proves the pick was stored before any frame is checked.
		assertEquals(value, list.getValue());
	}

	@Test
	public void pickedBackgroundShowsOnNextFrame() {
		engine.onVisibilityChanged(true);
		pick("set_background", "bg325");
		// 125 ms is one frame period, so exactly one new frame follows the pick.
		idle(125);
		assertEquals(colour(R.drawable.n25), screen.pixel(0, 0));
		assertEquals(colour(R.drawable.n25), screen.pixel(W - 1, H - 1));
	}

	@Test
	public void pickedNeedleSetShowsAtPivot() {
		engine.onVisibilityChanged(true);
		pick("set_needle", "needle2");
		idle(125);
		assertEquals(colour(R.drawable.ss2), screen.pixel(W / 2, H / 4));
	}

	@Test
	public void enableShowsBackgroundAloneThenFillOnTicks31To39() {
		engine.onVisibilityChanged(true);
		pick("cube2_shape", "Enable");
		int background = colour(R.drawable.n1);
		for (int frame = 0; frame < 39; frame++) {
			idle(125);
			// The tick is read after each frame: ticks up to 30 show the background alone, with no
			// hands at the pivot and no flower at (160, 160); later ticks show the fill
			// everywhere.
			int expected = engine.tick >= 31 ? FILL : background;
			assertEquals(expected, screen.pixel(0, 0));
			assertEquals(expected, screen.pixel(W / 2, H / 4));
			assertEquals(expected, screen.pixel(160, 160));
		}

		// Picking "lipsch1" brings the hands and the flower back on the next frame.
		pick("cube2_shape", "lipsch1");
		idle(125);
		assertEquals(colour(R.drawable.sss1), screen.pixel(W / 2, H / 4));
		assertTrue(flowerAt(160, 160));
	}
}
