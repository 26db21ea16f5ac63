/*
 * Stands in for the host's surface: every locked canvas draws into one bitmap that tests read, and
 * every post counts one frame. Each test attaches it to the engine before the engine is created.
 */
package bhakti.lakshmidevi.theme.lockscreen.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import java.lang.reflect.Field;

/**
 * Test stand-in for the surface that the wallpaper host gives an engine: its canvas draws into a
 * bitmap, and each posted canvas counts as a frame.
 */
class Screen extends BaseSurfaceHolder {

	Bitmap bitmap;
	int frames;

	/** Gives the engine this screen as its surface holder, the one that getSurfaceHolder returns. */
	static Screen attach(WallpaperService.Engine engine, int width, int height) throws Exception {
		Screen screen = new Screen();
		screen.size(width, height);
		// The engine keeps its holder in a private field, so reflection swaps in this screen.
		Field holder = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
		holder.setAccessible(true);
		holder.set(engine, screen);
		return screen;
	}

	void size(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// Records the frame size so that the holder's surface frame matches the bitmap.
		setSurfaceFrameSize(width, height);
	}

	int pixel(int x, int y) {
		return bitmap.getPixel(x, y);
	}

	@Override
	public Canvas lockCanvas() {
		// Each lock gives a fresh canvas on the same bitmap, so drawn pixels persist between
		// frames.
		return new Canvas(bitmap);
	}

	@Override
	public void unlockCanvasAndPost(Canvas canvas) {
		frames++;
	}

	@Override
	public boolean isCreating() {
		// Reports that the surface is not being created, so the holder treats it as already
		// existing.
		return false;
	}

	@Override
	public void setKeepScreenOn(boolean screenOn) {
	}

	@Override
	public void onUpdateSurface() {
	}

	@Override
	public void onRelayoutContainer() {
	}

	@Override
	public boolean onAllowLockCanvas() {
		// Always allows locking, so every draw attempt reaches lockCanvas.
		return true;
	}
}
