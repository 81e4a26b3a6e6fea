package TW2006.renderer;

// Describes a triangle of a mesh.
public class tTriangle3D
{

	public short[] vertex = new short[3];		// Vertex indices of this triangle
	public short[] uvCoords = null;			// Indices into the parent object's uv coord array
	public boolean[] edgeShared = new boolean[] { false, false, false };	// Array properly indicates whether a triangle's
	// edge is shared or not
	public tVertex3D normal = new tVertex3D();			// Face normal

	/**
	 * uvCoords exists only for textured triangles. drawTriangle3D reads it only when a uv array is
	 * passed.
	 */
	public tTriangle3D(boolean texture)
	{
		if (texture) {
		  uvCoords = new short[3];
		}
	}

}
