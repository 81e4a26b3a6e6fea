package TW2006.renderer;

/**
 * The camera class is used to set the camera view in the 3D engine.
 * It holds information about the camera location, projection point 
 * and screen size. 
 * 
 * The class also features various useful methods for projecting and 
 * culling objects in a scene. 
 */
public final class tCamera
{
	/** The near-clip plane value for the camera. */
	protected int nearClip = 0;
	
	/** The camera X-axis scalar value - this is used to set the field-of-view accross the x-axis. */
	protected int scalarX = 0;
	/** The camera Y-axis scalar value - this is used to set the field-of-view accross the y-axis. */
	protected int scalarY = 0;
	/** The camera screen mid-point X value. */
	protected int midX = 0;
	/** The camera screen mid-point Y value. */
	protected int midY = 0;
	
	/** The camera position in world space. */
	protected tVertex3D position = new tVertex3D();
	
	/** Cosine of horizontal rotation, multiplied by 256 to keep it as an integer. */
	protected int cosH = 0;
	/** Sine of horizontal rotation, multiplied by 256 to keep it as an integer. */
	protected int sinH = 0;
	/** Cosine of pitching rotation, multiplied by 256 to keep it as an integer. */
	protected int cosP = 0;
	/** Sine of pitching rotation, multiplied by 256 to keep it as an integer. */
	protected int sinP = 0;

	/** The camera's heading in degrees. */
	protected int headingDeg = 0;
	/** The camera's pitching in degrees. */
	protected int pitchingDeg = 0;
	
	/** True if the camera is orthographic. */
	protected boolean ortho = false;
	/** Orthographic scale. */
	protected int orthoScale = tEngine.C3D_IntTo3DCoords(200);
	
	protected int screenXScroll = 0, screenYScroll = 0;
	protected int prevScreenXScroll = 0, prevScreenYScroll = 0;
	protected int accumScreenXScroll = 0, accumScreenYScroll = 0;

	/**
	 * Resets to heading 0 and pitch 0 (cos 256, sin 0) at the origin.
	 */
	protected final void init(tRenderScreen screen, boolean o)
	{
		setScreenProp(screen);
		// Compared against z from transformVertex, which is scaled by 256, so this is 64 units in
		// front of the camera.
		nearClip = 16384;
		cosH = 256; sinH = 0;
		cosP = 256; sinP = 0;
		headingDeg = 0; pitchingDeg = 0;
		position.x = 0; position.y = 0; position.z = 0;
		ortho = o;
	}

	protected final void setScreenProp(tRenderScreen screen)
	{
		midX = screen.width / 2;
		midY = screen.height / 2;

		// Both axes use the screen height so a unit covers the same number of pixels horizontally
		// and vertically.
		scalarX = screen.height;
		scalarY = screen.height;
	}
	
	protected final void setNearClip(int clip)
	{
		nearClip = clip;
	}
	
	protected final void setPosition(int x, int y, int z)
	{
		position.x = x;
		position.y = y;
		position.z = z;
		
		if(ortho)
		{
			// Rotated offsets stay scaled by 256; the extra <<8 on orthoScale cancels it.
			int x2 = -(x * cosH) - (z * sinH);
			int y2 = -(x * sinH) + (z * cosH);
			
			int orthoScaleFP = orthoScale << 8;
		
			// Scroll is updated only for orthographic cameras; perspective leaves it unchanged.
			screenXScroll = tMath.MulFraction(x2, scalarX, orthoScaleFP) + midX;
			screenYScroll = tMath.MulFraction(y2, scalarY, orthoScaleFP) + midY;
		}
	}

	protected final void setRotation(int heading, int pitching)
	{
		headingDeg = heading;
		pitchingDeg = pitching;
		
		cosH = tMath.COS(heading);
		sinH = tMath.SIN(heading);
		cosP = tMath.COS(pitching);
		sinP = tMath.SIN(pitching);
	}

	protected final boolean projectVertex(tVertex3D v, tProjVertex3D projV)
	{
		int z = v.z;
		
		// The view-space vertex is copied before the near-clip test, so projV.v is set even when
		// false is returned; projV.s is written only on success.
		projV.v.x = v.x;
		projV.v.y = v.y;
		projV.v.z = z;
				
		if(z < nearClip)
			return false;
			
		int divZ = ortho ? (orthoScale << 8) : z;
		// Example: x=100, z=200, scalarX=160, midX=120 gives 100*160/200+120 = 200.
		projV.s.x = tMath.MulFraction(v.x, scalarX, divZ) + midX;
		projV.s.y = tMath.MulFraction(v.y, scalarY, divZ) + midY;
		
		return true;
	}
	

	/**
	 * Outputs are scaled by 256: heading terms carry cos/sin directly and the pitch terms shift
	 * z2's extra factor back out. Offsets from the camera need |x|+|z| below 32768 so z2*sinP fits
	 * in an int.
	 */
	protected final void transformVertex(tVertex3D vertexIn, tVertex3D vertexOut)
	{
		int x = vertexIn.x - position.x;
		int y = vertexIn.y - position.y;
		int z = vertexIn.z - position.z;
		
		int x2 = x * cosH - z * sinH;
		int y2 = -y;
		int z2 = x * sinH + z * cosH;
		
		vertexOut.x = x2;
		vertexOut.y = (y2 * cosP - (z2 * sinP >> 8));
		vertexOut.z = (y2 * sinP + (z2 * cosP >> 8));
	}
	
	/**
	 * A point far ahead projects tan(pitch) * scalarY above midY. Example: pitch 30 gives sinP 128
	 * and cosP 222; with scalarY 160 the horizon sits 92 pixels above midY.
	 */
	protected final int getHorizonY()
	{
		int y2 = sinP * scalarY / cosP;
		return midY - y2;
	}
}
