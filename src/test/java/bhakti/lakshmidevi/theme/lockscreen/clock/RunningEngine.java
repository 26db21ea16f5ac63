/*
 * Base for the engine tests. Each test gets a fresh service and engine attached to a W x H Screen,
 * and already has one frame drawn. It also provides colour sampling and control of the main-looper
 * clock.
 */
package bhakti.lakshmidevi.theme.lockscreen.clock;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the wallpaper as the host does: the service creates its engine, which gets a surface of
 * W x H and draws its first frame there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class RunningEngine {

	static final int W = 480, H = 800;

	HuntWallpaper wallpaper;
	HuntWallpaper.HuntEngine engine;
	Screen screen;

	@Before
	public void startEngine() throws Exception {
		wallpaper = Robolectric.setupService(HuntWallpaper.class);
		// The cast fails unless the service hands out its own engine type.
		engine = (HuntWallpaper.HuntEngine) wallpaper.onCreateEngine();
		// The screen must be attached before onCreate, so that the engine's getSurfaceHolder
		// returns it from the start.
		screen = Screen.attach(engine, W, H);
		engine.onCreate(screen);
		engine.onSurfaceChanged(screen, PixelFormat.RGBA_8888, W, H);
	}

	int colour(int drawable) {
		// Samples a drawable's top-left pixel as its colour; the tests compare screen pixels
		// against it.
		return BitmapFactory.decodeResource(wallpaper.getResources(), drawable).getPixel(0, 0);
	}

	boolean flowerAt(int x, int y) {
		int pixel = screen.pixel(x, y);
		// The flower counts as present when the pixel matches any of its three drawables.
		return pixel == colour(R.drawable.r1) || pixel == colour(R.drawable.r2)
				|| pixel == colour(R.drawable.r3);
	}

	void idle(int millis) {
		// Advances the looper's clock and runs every message that falls due, which includes the
		// engine's delayed frame posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
