package TW2006.renderer;

/**
 * A class that defines a 3D material used to define a face within the 
 * 3D engine. 
 * 
 * A material consists of a texture, a blend mode and an array of 
 * triangles.
 */
public class tMaterial3D
{
	/** Next material in the material list. */
	protected tMaterial3D nextMaterial = null;

	/** The texture for the material. */
	protected tTexture texture = null;
	
	/** The number of trianges that should be made visible
	 *  using this material. */
	protected int triangleCount = 0;
	
	/** The triangle list array. */
	protected tTriangle3D[] triangleList = null;
	
	/** Define blending mode for material. */
	protected byte type = 0;
}
