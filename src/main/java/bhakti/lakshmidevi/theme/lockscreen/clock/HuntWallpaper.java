/*
 * Runs an Android live wallpaper: each engine paints a colour fill, a surface-sized background
 * bitmap, an analog clock built from rotated hand bitmaps, and a flower bitmap that follows a
 * finger drag. Settings come from the private "cube2settings" preferences. The engine registers
 * itself as their listener and rereads every setting on each change, choosing the fill colour,
 * background image, clock theme and hand set. A Handler loop drives drawing: redraw locks the
 * surface, runs drawScene and then drawForeground, and reposts itself every 125 ms while the
 * wallpaper is visible. drawScene also rotates and projects a wireframe shape loaded from
 * string-array resources, and advances the frame counters that drawForeground reads to pick
 * images. The backgroundScaled flag is cleared by the settings, surface and visibility callbacks
 * and set by the clock-drawing path once it has rescaled the background.
 */
package bhakti.lakshmidevi.theme.lockscreen.clock;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import sprites.Particle;
import sprites.TileSprite;
import naming.NameBuilder;

import java.util.Date;
import java.util.Random;

/**
 * Wallpaper service whose own lifecycle methods only forward to the superclass; all drawing state
 * lives in the per-engine inner class.
 */
public class HuntWallpaper extends WallpaperService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public Engine onCreateEngine() {
		// Each request gets a fresh engine, so every engine instance decodes its own bitmaps and
		// registers its own preference listener.
		return new HuntEngine();

	}

	/**
	 * Engine that owns all bitmaps, counters and geometry, and listens for preference changes so
	 * it can reload images while running.
	 */
	public class HuntEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

		/**
		 * Stays null until initParticles runs from onSurfaceChanged.
		 */
		public Particle[] particles = null;
		/**
		 * Zero until the first onSurfaceChanged. Any createScaledBitmap call made to these sizes
		 * before then gets a zero size and throws, and the catch around it leaves background as
		 * the unscaled decode.
		 */
		public int surfaceWidth, surfaceHeight;
		/**
		 * Copied from the surface size in onSurfaceChanged. The clock hands pivot at (areaWidth /
		 * 2, areaHeight / 4), and initParticles divides by both values.
		 */
		public int areaWidth, areaHeight;
		/**
		 * Assigned once in the constructor; posting it to handler is what keeps the redraw loop
		 * going.
		 */
		public final Runnable frameCallback;
		/**
		 * Top-left corner of the flower bitmap. It starts at 150, follows the finger during a
		 * drag, and keeps the last drag point after the finger lifts.
		 */
		public float drawX;
		public float drawY;
		public final Handler handler = new Handler();

		/**
		 * Frame counters advanced once per drawScene call: tick cycles 1 to 39, flowerIndex 1 to
		 * 10, phaseA and phaseB 0 to 2, phaseC 1 to 8, phaseD 1 to 5.
		 */
		public int tick = 0, phaseA = 0, phaseD = 0, phaseC = 0, flowerIndex = 0, phaseB = 0;

		public Random random = new Random();
		/**
		 * Refreshed on every clock-branch frame so the hands show the current local time.
		 */
		public Date now;

		/**
		 * Horizontal wallpaper offset from onOffsetsChanged, normally 0 to 1; drawScene turns it
		 * into a Y-axis rotation angle.
		 */
		public float offset;
		/**
		 * -1 marks no active drag. The checks use > 0, so a move at x or y exactly 0 is also
		 * treated as no drag.
		 */
		public float touchX = -1, touchY = -1;

		/**
		 * tile supplies the width used by initFrames, ornament is only read for its size, and
		 * background is the image centred on the surface.
		 */
		public Bitmap tile, ornament, background;
		/**
		 * Replaced by onSharedPreferenceChanged on every settings change; drawRotated needs them
		 * non-null.
		 */
		public Bitmap minuteHand, hourHand, secondHand;
		public Bitmap[] blossoms;

		/**
		 * Flower images drawn at the drag point; drawForeground picks one by flowerIndex.
		 */
		public Bitmap flower1, flower2, flower3, flower4, flower5, flower6;
		public Bitmap[] butterflies;
		public Bitmap[] roses;

		/**
		 * Reference point for the time-driven X-axis rotation in drawScene.
		 */
		public long startTime;

		/**
		 * Three sprites whose x positions are set by initFrames from the tile width.
		 */
		public TileSprite[] frames;

		/**
		 * Clock theme key read from "set_clock", matched against "clock31" through "clock320".
		 */
		public String clockTheme;

		/**
		 * Registered in the constructor and unregistered in onDestroy, so the listener lives
		 * exactly as long as the engine.
		 */
		public SharedPreferences preferences;

		/**
		 * The value "Enable" switches drawForeground to the tick-driven background branch; any
		 * other value draws the clock.
		 */
		public String shapeName;
		public String backgroundName;
		public String soundName;
		/**
		 * Shared by every drawRotated call, which resets it after each use so transforms never
		 * accumulate.
		 */
		public Matrix matrix;

		/**
		 * Half the surface size as floats; drawScene moves the canvas origin here before
		 * projecting points.
		 */
		public float centerX, centerY;

		/**
		 * Mirrors the engine visibility; redraw reposts the next frame only while it is true.
		 */
		public boolean visible;

		/**
		 * Left null, which Canvas.drawBitmap accepts, so the hands are drawn with default paint
		 * settings.
		 */
		public Paint bitmapPaint = null;

		/**
		 * worldPoints hold the shape vertices from resources; screenPoints hold their projections
		 * at the same indices.
		 */
		public Point3D[] worldPoints, screenPoints;
		/**
		 * Each entry names two indices into worldPoints that form one edge.
		 */
		public LineIndex[] lines;

		/**
		 * Set up in the constructor as a white, anti-aliased, 2-pixel round-capped stroke, and
		 * also passed to the bitmap draws.
		 */
		public final Paint paint = new Paint();

		/**
		 * Needs tile to be decoded; a null tile throws here, and onSurfaceChanged catches it.
		 */
		public void initFrames() {

			frames = new TileSprite[3];
			for (int i = 0; i < frames.length; i++) {

				frames[i] = new TileSprite();

				if (i == 0) {
					// With i equal to 0 the product is zero, so the first sprite always starts at
					// x = 0.
					frames[i].x = 0 - (tile.getWidth() * i);
				} else {
					// Derived from the previous sprite: with a tile 100 wide this gives 0 - (0 -
					// 100) = 100 for the second sprite and 0 - (100 - 100) = 0 for the third.
					frames[i].x = 0
							- (frames[i - 1].x - tile.getWidth());
				}
			}
		}

		/**
		 * Paints one foreground pass. It runs twice per frame: once from drawScene with the origin
		 * moved to the surface centre, and once from redraw on the plain canvas.
		 */
		public void drawForeground(Canvas c) {

			// Copies the live drag point into the flower position; once the drag ends, the
			// previous position stays.
			if (touchX > 0 && touchY > 0) {
				drawX = touchX;
				drawY = touchY;
			}

			// Color.parseColor throws on strings that are not colour specs, such as the preference
			// default "back31" or keys like "bg31". The catch then fills with a fixed fallback
			// colour instead.
			try {
				// An empty name skips the fill entirely, leaving whatever drawScene painted
				// before.
				if (backgroundName.length() > 0)
					c.drawColor(Color.parseColor(backgroundName));
			} catch (Exception e) {
				c.drawColor(Color.parseColor("#FDD017"));
			}

			// The string must match "Enable" exactly, including case, to take the tick-driven
			// branch.
			if (shapeName.equals("Enable")) {

				// Ticks 1 to 10, 11 to 20 and 21 to 30 each draw the centred background the same
				// way. Ticks 31 to 39 match no block, so those frames show only the colour fill.
				if (tick == 1 || tick == 2 || tick == 3 || tick == 4
						|| tick == 5 || tick == 6 || tick == 7 || tick == 9
						|| tick == 8 || tick == 10) {
					// Rescaled on every matching frame. After the first pass the bitmap already
					// has the surface size, so later calls scale it to the same size.
					background = Bitmap.createScaledBitmap(background,
							surfaceWidth, surfaceHeight,
							true);

					// Centring offsets: once the bitmap has the surface size, wallX - xPos is
					// zero; for a 1080-wide surface that is 540 - 540 = 0, so the image is drawn
					// at the top-left corner.
					final int xPos = (background.getWidth()) / 2;
					final int yPos = (background.getHeight()) / 2;

					int wallX = (surfaceWidth) / 2;
					int wallY = (surfaceHeight) / 2;

					c.drawBitmap(background, wallX - xPos, wallY - yPos,
							paint);
				}

				// Same centred draw as above, for ticks 11 to 20.
				if (tick == 11 || tick == 12 || tick == 13 || tick == 14
						|| tick == 15 || tick == 16 || tick == 17
						|| tick == 19 || tick == 18 || tick == 20) {
					background = Bitmap.createScaledBitmap(background,
							surfaceWidth, surfaceHeight,
							true);
					final int xPos = (background.getWidth()) / 2;
					final int yPos = (background.getHeight()) / 2;

					int wallX = (surfaceWidth) / 2;
					int wallY = (surfaceHeight) / 2;
					c.drawBitmap(background, wallX - xPos, wallY - yPos,
							paint);
				}
				// Same centred draw, for ticks 21 to 30.
				if (tick == 21 || tick == 22 || tick == 23 || tick == 24
						|| tick == 25 || tick == 26 || tick == 27
						|| tick == 29 || tick == 28 || tick == 30) {
					background = Bitmap.createScaledBitmap(background,
							surfaceWidth, surfaceHeight,
							true);
					final int xPos = (background.getWidth()) / 2;
					final int yPos = (background.getHeight()) / 2;

					int wallX = (surfaceWidth) / 2;
					int wallY = (surfaceHeight) / 2;
					c.drawBitmap(background, wallX - xPos, wallY - yPos,
							paint);
				}

			} else {

				// scale the background to the surface only once per change
				if(backgroundScaled==0){
					background = Bitmap.createScaledBitmap(background,
						surfaceWidth, surfaceHeight,
						true);
					// Marks the scale as done. Later frames reuse the scaled bitmap until
					// onCreate, onSurfaceChanged, onVisibilityChanged or onSharedPreferenceChanged
					// clears the flag.
					backgroundScaled=1;
				}
				
				// Zero offsets after scaling, so the background covers the surface from its
				// top-left corner.
				final int xPos = (background.getWidth()) / 2;
				final int yPos = (background.getHeight()) / 2;

				int wallX = (surfaceWidth) / 2;
				int wallY = (surfaceHeight) / 2;

				c.drawBitmap(background, wallX - xPos, wallY - yPos, paint);

				if (touchX > 0 && touchY > 0) {
					drawX = touchX;
					drawY = touchY;
				}

				// Date getters give local time, with hours from 0 to 23, minutes and seconds from
				// 0 to 59.
				now = new Date();
				float hours = now.getHours();
				int minutes = now.getMinutes();
				int seconds = now.getSeconds();

				// Hour angle is 30 degrees per hour plus half a degree per minute, using integer
				// minutes / 2. At 15:30 that is 15 * 30 + 15 = 465, the same position as 105
				// degrees. All three hands pivot at the same point, e.g. (540, 480) on a 1080x1920
				// surface.
				drawRotated(hourHand, c, areaWidth / 2, areaHeight / 4,
						(int) ((hours * (360.0f / 12)) + minutes / 2));
				// Six degrees per minute, so 30 minutes points straight down at 180 degrees.
				drawRotated(minuteHand, c, areaWidth / 2,
						areaHeight / 4, (int) (minutes * (360.0f / 60)));
				// Whole seconds only, so the second hand jumps once per second even though frames
				// come every 125 ms.
				drawRotated(secondHand, c, areaWidth / 2,
						areaHeight / 4, (int) (seconds * (360.0f / 60)));

				try {

					// roses
					if (touchX > 0 && touchY > 0) {
						drawX = touchX;
						drawY = touchY;
					}

					try {

						// A null ornament throws here, and the inner catch then skips the flower
						// for this frame.
						int w = ornament.getWidth() / 2;
						int h = ornament.getHeight() * 3 / 4;

						// flowerIndex runs 1 to 10 from drawScene, so the flower changes every
						// frame. Indexes 7 to 10 reuse flower1 to flower4, and the starting value
						// 0 draws no flower.
						if (flowerIndex == 1) {
							c.drawBitmap(flower1, drawX, drawY, paint);
						}
						if (flowerIndex == 2) {
							c.drawBitmap(flower2, drawX, drawY, paint);
						}
						if (flowerIndex == 3) {
							c.drawBitmap(flower3, drawX, drawY, paint);
						}
						if (flowerIndex == 4) {
							c.drawBitmap(flower4, drawX, drawY, paint);
						}
						if (flowerIndex == 5) {
							c.drawBitmap(flower5, drawX, drawY, paint);
						}
						if (flowerIndex == 6) {
							c.drawBitmap(flower6, drawX, drawY, paint);
						}

						// Second run of the same six images, continuing the per-frame cycle.
						if (flowerIndex == 7) {
							c.drawBitmap(flower1, drawX, drawY, paint);
						}
						if (flowerIndex == 8) {
							c.drawBitmap(flower2, drawX, drawY, paint);
						}
						if (flowerIndex == 9) {
							c.drawBitmap(flower3, drawX, drawY, paint);
						}
						if (flowerIndex == 10) {
							c.drawBitmap(flower4, drawX, drawY, paint);
						}
						if (flowerIndex == 11) {
							c.drawBitmap(flower5, drawX, drawY, paint);
						}
						if (flowerIndex == 12) {
							c.drawBitmap(flower6, drawX, drawY, paint);
						}

					} catch (Exception e) {
					}

				} catch (Exception e) {
				}

			}

		}

		/**
		 * Draws the bitmap rotated about its own centre, with that centre placed at (dx, dy).
		 * Post-concatenation applies the steps in call order: centre to origin, rotate, then move.
		 * Positive angles turn clockwise on screen because y grows downward.
		 */
		public void drawRotated(Bitmap bitmap, Canvas canvas, float dx,
				float dy, int angle) {
			// Java applies the unary minus before the division, so -w / 2 truncates toward zero; a
			// 31-pixel-wide hand shifts by -15.
			matrix.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
			matrix.postRotate(angle); // around origin (top left)
			matrix.postTranslate(dx, dy);
			canvas.drawBitmap(bitmap, matrix, bitmapPaint);
			// Without the reset, the next hand would inherit this hand's transform, because matrix
			// is a shared field.
			matrix.reset();
		}

		/**
		 * Decodes the default images, sets placeholder setting values, builds the frame callback
		 * and paint, then registers for preference changes and applies the current preferences
		 * once. Field initializers such as handler, paint and random have already run when this
		 * body starts.
		 */
		public HuntEngine() {
			now = new Date();
			matrix = new Matrix();

			try {

				// A decode failure here skips the rest of this block, but the later blocks still
				// run.
				secondHand = BitmapFactory.decodeResource(getResources(),
						R.drawable.s1);
				minuteHand = BitmapFactory.decodeResource(getResources(),
						R.drawable.m8);

				hourHand = BitmapFactory.decodeResource(getResources(),
						R.drawable.h8);
				BitmapFactory.decodeResource(getResources(),
						R.drawable.c1);
				BitmapFactory.decodeResource(getResources(),
						R.drawable.c1);
				BitmapFactory.decodeResource(getResources(),
						R.drawable.c1);
				BitmapFactory.decodeResource(getResources(),
						R.drawable.c1);
				BitmapFactory.decodeResource(getResources(),
						R.drawable.c1);

			} catch (Exception e) {

			}

			try {

				// Needed by initFrames when the surface first reports its size.
				tile = BitmapFactory.decodeResource(getResources(),
						R.drawable.x);

				// Both arrays get ten entries, with several images repeated across slots.
				blossoms = new Bitmap[10];
				blossoms[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b1);
				blossoms[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b2);
				blossoms[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b3);
				blossoms[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b4);
				blossoms[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b4);
				blossoms[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b1);
				blossoms[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b1);
				blossoms[7] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b2);
				blossoms[8] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b3);
				blossoms[9] = BitmapFactory.decodeResource(getResources(),
						R.drawable.b4);

				//butterfly
				butterflies = new Bitmap[10];
				butterflies[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly1);
				butterflies[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly2);
				butterflies[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly3);
				butterflies[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly4);
				butterflies[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly1);
				butterflies[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly2);
				butterflies[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly2);
				butterflies[7] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly3);
				butterflies[8] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly4);
				butterflies[9] = BitmapFactory.decodeResource(getResources(),
						R.drawable.butterfly1);

				//rose
				roses = new Bitmap[10];
				roses[0] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r1);
				roses[1] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r2);
				roses[2] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r2);
				roses[3] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r2);
				roses[4] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r3);
				roses[5] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r3);
				roses[6] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r3);
				roses[7] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r1);
				roses[8] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r1);
				roses[9] = BitmapFactory.decodeResource(getResources(),
						R.drawable.r1);

			} catch (Exception e) {

			}

			// Placeholders only. The onSharedPreferenceChanged call at the end of the constructor
			// replaces each of them whenever the stored or default preference string is non-empty,
			// and always replaces clockTheme.
			backgroundName = "#FF0000";
			clockTheme = "hi";
			shapeName = "lips12";
			soundName = "kiss";

			// Initial flower position, used until the first drag.
			drawX = 150;
			drawY = 150;
			// Zero makes the first clock-branch frame scale background to the surface.
			backgroundScaled = 0;

			// Decoded outside any try block, unlike the images above.
			background = BitmapFactory.decodeResource(getResources(),
					R.drawable.n1);
			ornament = BitmapFactory.decodeResource(getResources(),
					R.drawable.b1);

			BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r2);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r3);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r2);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r3);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r2);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r3);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);

			// roses
			flower1 = BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			flower2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.r2);
			flower3 = BitmapFactory.decodeResource(getResources(),
					R.drawable.r3);
			flower4 = BitmapFactory.decodeResource(getResources(),
					R.drawable.r3);
			flower5 = BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			flower6 = BitmapFactory.decodeResource(getResources(),
					R.drawable.r2);

			BitmapFactory.decodeResource(getResources(),
					R.drawable.r3);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r1);
			BitmapFactory.decodeResource(getResources(),
					R.drawable.r2);

			// Only calls redraw; redraw reposts this same runnable, which keeps the frame loop
			// going.
			frameCallback = new Runnable() {

				@Override
				public void run() {
					redraw();

				}
			};

			// White round-capped stroke settings.
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);

			// elapsedRealtime is monotonic, so changing the wall clock does not make the shape
			// rotation jump.
			startTime = SystemClock.elapsedRealtime();

			// The listener is registered first, then called directly with a null key. The method
			// ignores its key and rereads every setting, so the engine starts from the stored
			// values.
			preferences = HuntWallpaper.this.getSharedPreferences(
					"cube2settings", MODE_PRIVATE);
			preferences.registerOnSharedPreferenceChangeListener(this);
			onSharedPreferenceChanged(preferences, null);

		}

		/**
		 * 0 means the clock branch must scale background on its next frame; 1 means the scaled
		 * bitmap can be reused.
		 */
		public int backgroundScaled;

		/**
		 * 125 ms between frames gives about eight frames a second, so a full 39-step tick cycle
		 * takes roughly five seconds.
		 */
		private static final int FRAME_DELAY = 125;

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {

			super.onCreate(surfaceHolder);
			// Needed for onTouchEvent to receive the drag moves that position the flower.
			setTouchEventsEnabled(true); 
			
			// A new surface needs a freshly scaled background.
			backgroundScaled=0;
			
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Stops the frame loop and setting changes so neither reaches the engine once it is gone.
			handler.removeCallbacks(frameCallback);
			// Pairs with the registration in the constructor.
			preferences.unregisterOnSharedPreferenceChangeListener(this);
		}

		/**
		 * Draws one frame and schedules the next. If drawing throws, the canvas is still posted
		 * but the code after the finally is skipped, so no next frame is scheduled until another
		 * callback calls redraw.
		 */
		public void redraw() {
			SurfaceHolder holder = getSurfaceHolder();
			Rect frame = holder.getSurfaceFrame();
			final int frameWidth = frame.width();
			final int frameHeight = frame.height();
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				// lockCanvas returns null when the surface is not ready; then nothing is drawn,
				// but scheduling still happens below.
				if (c != null) {
					// drawScene moves the canvas origin internally and restores it, so the
					// drawForeground call after it sees the untranslated canvas and paints over
					// the whole frame.
					drawScene(c);
					drawForeground(c);
				}
			} finally {
				// Unlocking in finally releases the surface even when a draw step throws.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Clearing before posting keeps at most one pending frame, even when offset or
			// visibility callbacks call redraw while a frame is already queued.
			handler.removeCallbacks(frameCallback);
			// Once hidden, the loop stops; onVisibilityChanged calls redraw again to restart it.
			if (visible) {
				handler.postDelayed(frameCallback, FRAME_DELAY);
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
			// Stored for drawScene's Y rotation; the immediate redraw shows the new angle without
			// waiting for the next tick.
			offset = xOffset;
			redraw();
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			// Every setting is reread with a default on each call, whichever key changed, so a
			// null key works as well as a real one.
			final String shape = sharedPreferences.getString("cube2_shape", "lipsch1");
			final String backgroundChoice = sharedPreferences.getString("set_background",
					"back31");

			final String clock = sharedPreferences.getString("set_clock", "clock31");

			final String sound = sharedPreferences.getString("set_sound", "Mute");

			final String kiss = sharedPreferences.getString("ownkiss", "cube");

			final String name = sharedPreferences.getString("name", "Darling");

			// An empty stored string keeps the previous value, while clockTheme is always
			// overwritten.
			if (backgroundChoice.length() > 0)
				backgroundName = backgroundChoice;

			clockTheme = clock;

			if (sound.length() > 0)
				soundName = sound;

			if (shape.length() > 0)
				shapeName = shape;

			if (kiss.length() > 0) {

			}

			if (name.length() > 0) {

			}
			
			// Clears the flag so the next clock-branch frame rescales whatever background this
			// call ends up with.
			backgroundScaled=0;
			try {

				// Each theme branch loads its own hand set. Every branch is a separate if, so at
				// most one matches a given key.
				if (clockTheme.equals("clock31")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c1);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c1);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c1);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c1);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c1);
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

				}
				if (clockTheme.equals("clock32")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c2);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c2);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c2);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c2);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c2);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

				}
				if (clockTheme.equals("clock33")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c3);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c3);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c3);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c3);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c3);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m3);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h3);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s3);

				}
				if (clockTheme.equals("clock34")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c4);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c4);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c4);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c4);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c4);
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

				}
				if (clockTheme.equals("clock35")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c5);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c5);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c5);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c5);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c5);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m5);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h5);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s5);

				}
				if (clockTheme.equals("clock36")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c6);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c6);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c6);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c6);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c6);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

				}
				if (clockTheme.equals("clock37")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c7);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c7);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c7);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c7);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c7);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m6);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h6);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s6);

				}
				if (clockTheme.equals("clock38")) {

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c8);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c8);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c8);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c8);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c8);
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

				}
				if (clockTheme.equals("clock39")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c9);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m6);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h6);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s6);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c9);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c9);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c9);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c9);
				}
				if (clockTheme.equals("clock310")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c10);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c10);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c10);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c10);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c10);
				}
				if (clockTheme.equals("clock311")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c11);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c11);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c11);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c11);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c11);
				}
				if (clockTheme.equals("clock312")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c12);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c12);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c12);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c12);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c12);
				}
				if (clockTheme.equals("clock313")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c13);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m3);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h3);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s3);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c13);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c13);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c13);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c13);
				}
				if (clockTheme.equals("clock314")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c14);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c14);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c14);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c14);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c14);
				}
				if (clockTheme.equals("clock315")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c15);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m5);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h5);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s5);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c15);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c15);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c15);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c15);
				}
				if (clockTheme.equals("clock316")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c16);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c16);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c16);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c16);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c16);
				}
				if (clockTheme.equals("clock317")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c17);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m6);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h6);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s6);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c17);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c17);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c17);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c17);
				}
				if (clockTheme.equals("clock318")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c18);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c18);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c18);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c18);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c18);
				}
				if (clockTheme.equals("clock319")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c19);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m6);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h6);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s6);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c19);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c19);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c19);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c19);
				}
				if (clockTheme.equals("clock320")) {
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c20);

					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.m8);

					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.h8);

					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s8);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c20);
					BitmapFactory.decodeResource(getResources(),
							R.drawable.c20);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c20);

					BitmapFactory.decodeResource(getResources(),
							R.drawable.c20);
				}

				// default

				BitmapFactory.decodeResource(getResources(),
						R.drawable.c31);
				// Runs for every theme, so it replaces whatever the matched branch loaded. The
				// final hands depend only on "set_needle", and these three stay when the needle
				// value is not needle1 to needle4.
				minuteHand = BitmapFactory.decodeResource(getResources(),
						R.drawable.mmm1);
				hourHand = BitmapFactory.decodeResource(getResources(),
						R.drawable.hhh1);
				secondHand = BitmapFactory.decodeResource(getResources(),
						R.drawable.s4);

				// Defaults to "needle1", so a fresh install gets the mmm1, hhh1 and sss1 set.
				String needle = sharedPreferences.getString("set_needle", "needle1");

				if (needle.equals("needle1")) {
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.mmm1);
					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.hhh1);
					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.sss1);
				} else if (needle.equals("needle2")) {
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.mm2);
					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.hh2);
					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.ss2);
				} else if (needle.equals("needle3")) {
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.mmm3);
					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.hhh3);
					// needle3 keeps the same s4 second hand that the default block loads.
					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.s4);
				} else if (needle.equals("needle4")) {
					minuteHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.nnn4);
					hourHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.hhh4);
					secondHand = BitmapFactory.decodeResource(getResources(),
							R.drawable.sss1);
				}

			} catch (Exception e) {

			}

			// Keys "bg31" to "bg325" pick decoded images n1 to n25. A value that matches none,
			// such as the default "back31", leaves background as it was.
			try {
				if (backgroundName.length() > 0) {


					if (backgroundName.equals("bg31")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n1);
						// Scaled to the current surface size. Before the first surface change that
						// size is zero, so the call throws, the catch leaves the unscaled decode
						// in background, and drawForeground scales it later because the flag was
						// cleared.
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg32")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n2);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg33")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n3);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg34")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n4);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg35")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n5);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}

					if (backgroundName.equals("bg36")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n6);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg37")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n7);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg38")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n8);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg39")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n9);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg310")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n10);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg311")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n11);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg312")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n12);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg313")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n13);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}

					if (backgroundName.equals("bg314")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n14);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg315")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n15);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg316")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n16);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg317")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n17);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg318")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n18);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg319")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n19);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg320")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n20);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg321")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n21);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg322")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n22);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg323")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n23);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}

					if (backgroundName.equals("bg324")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n24);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					if (backgroundName.equals("bg325")) {

						background = BitmapFactory.decodeResource(
								getResources(), R.drawable.n25);
						background = Bitmap.createScaledBitmap(background,
								surfaceWidth, surfaceHeight,
								true);

					}
					// "random" matches but changes nothing, so background stays as before.
					if (backgroundName.equals("random")) {

					}
				}

			} catch (Exception e) {

			}

			// The shape name is fixed, so each preference change rebuilds the same vertex and edge
			// arrays. A failure here is not caught in this method.
			loadShape("cube");

		}

		// cube code

		public final void loadShape(String shape) {

			// getIdentifier returns 0 when no array with the built name exists, and getStringArray
			// then throws Resources.NotFoundException.
			int wPointsId = getResources().getIdentifier(
					NameBuilder.build(shape, "points"), "array",
					getPackageName());
			int wLinesId = getResources().getIdentifier(
					NameBuilder.build(shape, "lines"), "array",
					getPackageName());

			String[] worldPointDefs = getResources().getStringArray(wPointsId);

			// extract the data from the point definitions and create a Point3D
			// object
			// for each point

			worldPoints = new Point3D[worldPointDefs.length];
			// Projection slots are created alongside the vertices, so both arrays always have the
			// same length.
			screenPoints = new Point3D[worldPointDefs.length];
			for (int ii = 0; ii < worldPoints.length; ii++) {
				worldPoints[ii] = new Point3D();
				screenPoints[ii] = new Point3D();
				// Each entry must hold three numbers separated by single spaces, e.g. "100 -100
				// 50" becomes (100, -100, 50). A double space produces an empty token, and
				// Float.valueOf then throws NumberFormatException.
				String[] defs = worldPointDefs[ii].split(" ");

				worldPoints[ii].xCoord = Float.valueOf(defs[0]);
				worldPoints[ii].yCoord = Float.valueOf(defs[1]);
				worldPoints[ii].zCoord = Float.valueOf(defs[2]);
			}

			String[] lineDefs = getResources().getStringArray(wLinesId);

			// extract the data from the line definitions and create a LineIndex
			// object

			lines = new LineIndex[lineDefs.length];
			for (int ii = 0; ii < lines.length; ii++) {
				lines[ii] = new LineIndex();
				String[] defs = lineDefs[ii].split(" ");
				// Each entry is "start end", e.g. "0 1" joins the first two vertices; the indexes
				// are not checked against worldPoints here.
				lines[ii].startIndex = Integer.valueOf(defs[0]);
				lines[ii].endIndex = Integer.valueOf(defs[1]);
			}
		}

		/**
		 * Needs areaWidth and areaHeight set: a zero size makes the % operator throw
		 * ArithmeticException, which onSurfaceChanged catches.
		 */
		public void initParticles() {

			particles = new Particle[20];
			int rndX, rndY;
			boolean directionFlag;

			// Every slot is constructed first, so stopping the second loop early leaves no null
			// entries.
			for (int i = 0; i < particles.length; i++) {
				particles[i] = new Particle();
			}

			for (int i = 0; i < particles.length; i++) {

				directionFlag = random.nextBoolean();

				// Math.abs of the remainder keeps positions in 0 to size - 1; random.nextInt(1)
				// always returns 0, so that argument is always 1.
				rndX = Math.abs(random.nextInt() % areaWidth);
				rndY = Math.abs(random.nextInt() % areaHeight);
				particles[i].init(rndX, rndY, random.nextInt(2) + 1,
						random.nextInt(1) + 1, directionFlag);

				// kind is 0, 1 or 2. Kind 1 keeps the random position above; kinds 0 and 2 are
				// re-initialised at an edge.
				particles[i].kind = Math.abs(random.nextInt() % 3);

				if (particles[i].kind == 0) {
					// Kind 0 starts at the right edge in the lower half. For a height of 1920,
					// rndY = 960 + nextInt(960), which ranges over 960 to 1919. The two numeric
					// arguments after the position are made negative.
					rndX = areaWidth;
					rndY = Math.abs((areaHeight - areaHeight / 2)
							+ random.nextInt(areaHeight
									- (areaHeight - areaHeight / 2)));
					particles[i].init(rndX, rndY, -Math.abs(random.nextInt(2) + 1),
							-Math.abs(random.nextInt(1) + 1), directionFlag);
				}

				if (particles[i].kind == 2) {
					// Kind 2 starts at the left edge in the same lower-half range, with the first
					// numeric argument positive and the second negative.
					rndX = 0;
					rndY = Math.abs((areaHeight - areaHeight / 2)
							+ random.nextInt(areaHeight
									- (areaHeight - areaHeight / 2)));
					particles[i].init(rndX, rndY, Math.abs(random.nextInt(2) + 1),
							-Math.abs(random.nextInt(1) + 1), directionFlag);
				}

				// The loop ends at the first particle whose flag is true, so later particles keep
				// their freshly constructed state.
				if (directionFlag)
					break;

			}

		}

		@Override
		public void onSurfaceChanged(SurfaceHolder surfaceHolder, int format,
				int w, int h) {
			super.onSurfaceChanged(surfaceHolder, format, w, h);
			// Half sizes as floats keep odd dimensions exact, e.g. 1081 gives 540.5.
			centerX = w / 2f;
			centerY = h / 2f;

			surfaceWidth = w;
			surfaceHeight = h;

			// The size has changed, so the background must be scaled again on the next clock
			// frame.
			backgroundScaled=0;	
			try {

				initFrames();

			} catch (Exception e) {

			}

			// Set after initFrames and before initParticles, which needs these to be non-zero.
			areaWidth = surfaceWidth;
			areaHeight = surfaceHeight;

			try {

				initParticles();

			} catch (Exception e) {

			}
			// Draws at the new size and, if visible, starts or continues the frame loop.
			redraw();

		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);

		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			// Cleared before removing callbacks, so a redraw already running will not queue
			// another frame.
			visible = false;
			handler.removeCallbacks(frameCallback);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// Only moves record a position; down, up and cancel reset to -1. A tap without
			// movement therefore does not move the flower.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				touchX = event.getX();
				touchY = event.getY();
			} else {
				touchX = -1;
				touchY = -1;
			}
			super.onTouchEvent(event);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Forces a rescale on return, then redraw restarts the frame loop.
				backgroundScaled=0;
				
				redraw();

			} else {
				handler.removeCallbacks(frameCallback);
			}

		}

		/**
		 * Fills the canvas, runs a foreground pass with the origin at the surface centre, projects
		 * the shape points and advances the frame counters. Requires lines and worldPoints to be
		 * loaded by loadShape.
		 */
		public void drawScene(Canvas canvas) {
			canvas.save();

			// drawColor ignores this translation, but bitmaps drawn by the drawForeground call
			// below land shifted right and down by half the surface. The untranslated pass in
			// redraw paints over them.
			canvas.translate(centerX, centerY);

			// Black shows only when every colour fill below is skipped or fails.
			canvas.drawColor(Color.BLACK);

			// Used directly as radians, so the shape turns one radian per second, about 6.3
			// seconds per full turn.
			float elapsedSeconds = (SystemClock.elapsedRealtime() - startTime) / 1000.0f;
			// Maps offset 0 to 1 radian, 0.5 to 0 and 1 to -1 radian, so scrolling across the home
			// screens swings the shape by two radians.
			float dx = (0.5f - offset) * 2.0f;

			// Repeats the same colour fill once for each edge entry; with no edges, or with a name
			// that fails parseColor, nothing is painted here.
			for (LineIndex line : lines) {

				try {

					if (backgroundName.length() > 0)
						canvas.drawColor(Color.parseColor(backgroundName));

				} catch (Exception e) {

				}

			}

			drawForeground(canvas);

			float x, y, z;
			double cosA, sinA;
			float dy2, dz2;
			float perspective;

			for (int ii = 0; ii < worldPoints.length; ii++) {
				x = worldPoints[ii].xCoord;
				y = worldPoints[ii].yCoord;
				z = worldPoints[ii].zCoord;

				// rotate around the X axis by the elapsed time
				cosA = Math.cos(elapsedSeconds);
				sinA = Math.sin(elapsedSeconds);
				// Rotation about X: at about 1.571 seconds, cos is 0 and sin is 1, so dy2 = z and
				// dz2 = -y.
				dy2 = (float) ((cosA * y) + (sinA * z));
				dz2 = (float) ((cosA * z) - (sinA * y));

				// rotate around the Y axis by the scroll offset
				cosA = Math.cos(dx);
				sinA = Math.sin(dx);

				// zoom out
				perspective = 4.0f - (float) ((cosA * dz2) - (sinA * x)) / 400;
				screenPoints[ii].xCoord = (float) ((cosA * x) + (sinA * dz2)) / perspective;
				screenPoints[ii].yCoord = dy2 / perspective;

				// Projected points are relative to the translated origin, so (0, 0) is the surface
				// centre.
				screenPoints[ii].zCoord = 0.0f;
			}

			// Counters advance after this call's foreground pass but before redraw's second one,
			// so the two passes in a frame see consecutive values. tick runs 1 to 39, never
			// reaching 40.
			tick++;
			if (tick == 40) {
				tick = 1;
			}

			phaseA++;
			if (phaseA == 3) {
				phaseA = 0;
			}

			phaseB++;
			if (phaseB == 3) {
				phaseB = 0;
			}
			phaseC++;
			if (phaseC == 9) {
				phaseC = 1;
			}
			phaseD++;
			if (phaseD == 6) {
				phaseD = 1;
			}
			// Cycles 1 to 10, choosing the flower drawn on the next pass.
			flowerIndex++;
			if (flowerIndex == 11) {
				flowerIndex = 1;
			}

			// Undoes the translate, so the drawForeground call that redraw makes next draws at
			// true surface coordinates.
			canvas.restore();
		}

	}

	/**
	 * Plain coordinate holder used both for shape vertices and for their 2D projections, where
	 * zCoord is set to 0.
	 */
	public static class Point3D {
		public float xCoord, yCoord, zCoord;
	}

	/**
	 * Pair of indexes into the point arrays, describing one edge of the shape.
	 */
	public static class LineIndex {
		public int startIndex, endIndex;
	}

}
