/*
 * Integer 2D point, also used for texture coordinates; copy overwrites both fields.
 */
package TW2006.renderer;

public class tVertex2D {
	public int x = 0;
	public int y = 0;

	public void copy(tVertex2D s){
		x = s.x;
		y = s.y;
	}
}
