/*
 * Holds integer 3D coordinates, starting at the origin, copied field-by-field.
 */
package TW2006.renderer;

public class tVertex3D {

	public int x,y,z;
	
	public tVertex3D()
	{
		x = 0;
		y = 0;
		z = 0;
	}
	public void copy(tVertex3D vertex3d)
	{
		x=vertex3d.x;
		y=vertex3d.y;
		z=vertex3d.z;
	}
}
