/*
 * Checks what the engine draws and when. It covers the first frame, the 125 ms frame loop, which
 * stops when the engine is hidden or its surface is destroyed, flower dragging, scroll redraws and
 * surface resizing.
 */
package bhakti.lakshmidevi.theme.lockscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.view.MotionEvent;

import org.junit.Test;

public class HuntWallpaperTest extends RunningEngine {

	@Test
	public void frameDrawsBackgroundHandsAndFlower() {
		// The setup's surface change alone draws this first frame.
		assertEquals(1, screen.frames);
		int background = colour(R.drawable.n1);
		assertEquals(background, screen.pixel(0, 0));
		assertEquals(background, screen.pixel(W - 1, H - 1));
		assertEquals(colour(R.drawable.sss1), screen.pixel(W / 2, H / 4));
		// 75 pixels below the pivot at (W/2, H/4) the background shows, which bounds how far the
		// hand reaches.
		assertEquals(background, screen.pixel(W / 2, H / 4 + 75));
		// The flower covers (150, 150) to (189, 189) but not (149, 149).
		assertTrue(flowerAt(150, 150));
		assertTrue(flowerAt(189, 189));
		assertEquals(background, screen.pixel(149, 149));
	}

	@Test
	public void framesFollowEvery125msWhileVisibleOnly() {
		engine.onVisibilityChanged(true);
		assertEquals(2, screen.frames);
		// The next frame is due exactly 125 ms after becoming visible, not at 124.
		idle(124);
		assertEquals(2, screen.frames);
		idle(1);
		assertEquals(3, screen.frames);
		idle(125);
		assertEquals(4, screen.frames);

		// While hidden, no frames are drawn; becoming visible again draws one at once.
		engine.onVisibilityChanged(false);
		idle(1000);
		assertEquals(4, screen.frames);

		engine.onVisibilityChanged(true);
		assertEquals(5, screen.frames);
		// After the surface is destroyed, even a visible engine draws nothing.
		engine.onSurfaceDestroyed(screen);
		idle(1000);
		assertEquals(5, screen.frames);
	}

	@Test
	public void dragMovesFlowerTouchDownOrUpAloneDoesNot() {
		engine.onVisibilityChanged(true);
		// A touch down alone does not move the flower.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 600, 0));
		idle(125);
		assertTrue(flowerAt(150, 150));
		assertFalse(flowerAt(310, 610));

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 600, 0));
		idle(125);
		// A move puts the flower 10 px right of and below the touch, so a touch at (300, 600) puts
		// it at (310, 610).
		assertTrue(flowerAt(310, 610));
		assertFalse(flowerAt(160, 160));

		// Lifting the finger leaves the flower where the last move put it.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
		idle(125);
		assertTrue(flowerAt(310, 610));
		assertFalse(flowerAt(110, 710));
	}

	@Test
	public void scrollDrawsFrameAtOnce() {
		// Clearing the bitmap first proves that the offset change itself drew a new frame.
		screen.bitmap.eraseColor(0);
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -120, 0);
		assertEquals(2, screen.frames);
		assertEquals(colour(R.drawable.n1), screen.pixel(W - 1, H - 1));
	}

	@Test
	public void newSurfaceSizeRescalesBackground() {
		// The bitmap is resized before the engine hears of the change, so the frame it draws fills
		// 2W x 2H and the pivot moves to (W, H/2).
		screen.size(2 * W, 2 * H);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 2 * W, 2 * H);
		assertEquals(colour(R.drawable.n1), screen.pixel(0, 0));
		assertEquals(colour(R.drawable.n1), screen.pixel(2 * W - 1, 2 * H - 1));
		assertEquals(colour(R.drawable.sss1), screen.pixel(W, H / 2));
	}
}
