/*
 * Joins a shape name and a data kind with an underscore.
 */
package naming;

/**
 * Builds resource names for shape data, such as "cube_points" for the shape "cube" and the kind
 * "points".
 */
public class NameBuilder {

	public static String build(String shape, String kind) {
		return shape + "_" + kind;
	}
}
