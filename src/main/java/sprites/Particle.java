/*
 * Holds one particle's position, speeds, direction flag and kind as public fields that callers
 * change directly.
 */
package sprites;

/**
 * A floating particle: its position, its speeds along x and y, its direction flag and its kind.
 */
public class Particle {

	public int x, y;
	public int speedX, speedY;
	public boolean direction;
	public int kind;

	/**
	 * Leaves kind unchanged, so a reused particle keeps its earlier kind.
	 */
	public void init(int x, int y, int speedX, int speedY, boolean direction) {
		this.x = x;
		this.y = y;
		this.speedX = speedX;
		this.speedY = speedY;
		this.direction = direction;
	}
}
