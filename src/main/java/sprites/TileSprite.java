/*
 * Holds one tile placement's horizontal position as a public field.
 */
package sprites;

/**
 * One placement of the background tile; x is its horizontal position.
 */
public class TileSprite {
	public int x;
}
