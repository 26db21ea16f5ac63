package bhakti.lakshmidevi.theme.lockscreen.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HuntWallpaperTest {

	static final int W = 480, H = 800;

	HuntWallpaper wallpaper;
	HuntWallpaper.HuntEngine engine;
	Screen screen;

	@Before
	public void startEngine() throws Exception {
		wallpaper = Robolectric.setupService(HuntWallpaper.class);
		engine = (HuntWallpaper.HuntEngine) wallpaper.onCreateEngine();
		screen = Screen.attach(engine, W, H);
		engine.onCreate(screen);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, W, H);
	}

	int colour(int drawable) {
		return BitmapFactory.decodeResource(wallpaper.getResources(), drawable).getPixel(0, 0);
	}

	boolean flowerAt(int x, int y) {
		int pixel = screen.pixel(x, y);
		return pixel == colour(R.drawable.r1) || pixel == colour(R.drawable.r2)
				|| pixel == colour(R.drawable.r3);
	}

	void idle(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void frameDrawsBackgroundHandsAndFlower() {
		assertEquals(1, screen.frames);
		int background = colour(R.drawable.n1);
		assertEquals(background, screen.pixel(0, 0));
		assertEquals(background, screen.pixel(W - 1, H - 1));
		assertEquals(colour(R.drawable.sss1), screen.pixel(W / 2, H / 4));
		assertEquals(background, screen.pixel(W / 2, H / 4 + 75));
		assertTrue(flowerAt(150, 150));
		assertTrue(flowerAt(189, 189));
		assertEquals(background, screen.pixel(149, 149));
	}

	@Test
	public void framesFollowEvery125msWhileVisibleOnly() {
		engine.onVisibilityChanged(true);
		assertEquals(2, screen.frames);
		idle(124);
		assertEquals(2, screen.frames);
		idle(1);
		assertEquals(3, screen.frames);
		idle(125);
		assertEquals(4, screen.frames);

		engine.onVisibilityChanged(false);
		idle(1000);
		assertEquals(4, screen.frames);

		engine.onVisibilityChanged(true);
		assertEquals(5, screen.frames);
		engine.onSurfaceDestroyed(screen);
		idle(1000);
		assertEquals(5, screen.frames);
	}

	@Test
	public void dragMovesFlowerTouchDownOrUpAloneDoesNot() {
		engine.onVisibilityChanged(true);
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 600, 0));
		idle(125);
		assertTrue(flowerAt(150, 150));
		assertFalse(flowerAt(310, 610));

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300, 600, 0));
		idle(125);
		assertTrue(flowerAt(310, 610));
		assertFalse(flowerAt(160, 160));

		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 700, 0));
		idle(125);
		assertTrue(flowerAt(310, 610));
		assertFalse(flowerAt(110, 710));
	}

	@Test
	public void scrollDrawsFrameAtOnce() {
		screen.bitmap.eraseColor(0);
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, -120, 0);
		assertEquals(2, screen.frames);
		assertEquals(colour(R.drawable.n1), screen.pixel(W - 1, H - 1));
	}

	@Test
	public void newSurfaceSizeRescalesBackground() {
		screen.size(2 * W, 2 * H);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, 2 * W, 2 * H);
		assertEquals(colour(R.drawable.n1), screen.pixel(0, 0));
		assertEquals(colour(R.drawable.n1), screen.pixel(2 * W - 1, 2 * H - 1));
		assertEquals(colour(R.drawable.sss1), screen.pixel(W, H / 2));
	}
}
