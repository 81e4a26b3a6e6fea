/*
 * Draws a golf course mesh through one of three static render screens, a scrolling 2D overhead
 * view, a 3D perspective view and a minimap, picked by a CAM_TYPE constant. Setup runs in order:
 * initStageOne sizes the palette-index screen buffer, initStageTwo builds the 2D and 3D screens,
 * stages three to five load the tree, flag, sky, ground and hole textures, and initMiniMap builds
 * the map screen using the already loaded 2D flag. draw projects every mesh vertex into the
 * object's shared projection buffer, rasterises triangles material by material, then layers hole,
 * flag and tree sprites as the RENDERF bits ask. scrollDraw2DCamera reuses the last 2D frame by
 * shifting pixels and redrawing only the exposed strips. getTerrainInfo reports the terrain under
 * an x/z point, and loadCRS and loadGRS fill the public course, challenge and golfer fields from
 * binary files.
 */
package TW2006.renderer;

import TW2006.archive.tFileMgr;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field and method here is static, so the class works as one global renderer; initStageOne
 * calls the parent's initDeviceSpecifics.
 */
public final class tEngine extends tRenderer_MIDP_2_0
{	
	protected static int screenWidth = 0;
	protected static int screenHeight = 0;
	/**
	 * Frame of palette indices, one byte per pixel; the flag pole loop writes m_Flag.palIdx
	 * entries into it with a row stride of screenWidth, and scrollDraw2DCamera shifts it in place.
	 * Volatile covers only the array reference, not its contents.
	 */
	protected static volatile byte[] screen = null;
	protected static Graphics m_RenderContext = null;
	public static Image drawSurface = null;
	
	/**
	 * Bits OR-ed into draw's renderFlags: SCENE draws background and mesh, FLAG the flag, TREE the
	 * 3D tree sprites, TREEFIRST draws trees before hole and flag instead of after, WATER_BG picks
	 * the water fill for the area outside the mesh, MAP adds a minimap pass.
	 */
	public static final byte RENDERF_TREE = 0x01;
	public static final byte RENDERF_FLAG = 0x02;
	public static final byte RENDERF_MAP = 0x04;
	public static final byte RENDERF_SCENE = 0x08;
	public static final byte RENDERF_TREEFIRST = 0x10;
	public static final byte RENDERF_WATER_BG = 0x20;
	
	/**
	 * Compared against tMaterial3D.type; getTerrainInfo reports TERRAIN_TYPE_NULL when no
	 * upward-facing triangle covers the point.
	 */
	public static final byte TERRAIN_TYPE_NULL = 0x00;
	public static final byte TERRAIN_TYPE_FAIRWAY = 0x01;
	public static final byte TERRAIN_TYPE_GREEN = 0x02;
	public static final byte TERRAIN_TYPE_ROUGH = 0x03;
	public static final byte TERRAIN_TYPE_SANDTRAP = 0x04;
	public static final byte TERRAIN_TYPE_CLIFF = 0x05;
	public static final byte TERRAIN_TYPE_DESERT = 0x06;
	public static final byte TERRAIN_TYPE_TEE = 0x07;
	public static final byte TERRAIN_TYPE_WATER = 0x08;
	public static final byte TERRAIN_TYPE_TREES = 0x09;
	
	/**
	 * Select the render screen a call works on; the camera switches have no case for other values,
	 * so those calls do nothing.
	 */
	public static final byte CAM_TYPE_2D = 0x01;
	public static final byte CAM_TYPE_3D = 0x02;
	public static final byte CAM_TYPE_MAP = 0x03;
	
	/**
	 * The 2D and 3D screens come from initStageTwo and the map screen from initMiniMap; any call
	 * naming a camera dereferences its screen, so that step must have run.
	 */
	private static tRenderScreen m_3dRenderScreen = null;
	private static tRenderScreen m_2dRenderScreen = null;
	private static tRenderScreen m_MapRenderScreen = null;
	
	private static tTexture m_Flag = null;
	private static tTexture m_Flag2d = null;
	
	private static tTexture m_OutOfBounds = null;
	protected static tTexture m_OutOfBoundsWater = null;
	private static tTexture m_Background = null;
	private static tTexture[] m_Trees = null;
	private static tTexture m_HoleCloseup = null;
	
	/**
	 * When non-zero, a one-shot screen height for the hole close-up sprite: the next 3D draw that
	 * projects the hole uses it and sets it back to zero.
	 */
	private static int m_HoleScrHeight = 0;
	
	protected static int m_TreeCount = 0;
	
	/**
	 * Near clip swapped in while tree sprites are projected: 17 shifted to 3D coordinates is 272,
	 * times 256 gives 69632.
	 */
	private static int m_iTreeClipDist = C3D_IntTo3DCoords(17)*256;
	
	/**
	 * Filled once by initStageTwo from a zero starting seed passed through tMath.RAND.
	 */
	protected static short[] m_RandomTable = new short[32];
	protected static short m_RandomIdx = 0;
	
	/**
	 * Par and distance for 18 holes, written by loadCRS.
	 */
	public static byte[] par = new byte[18];
	public static short[] dist = new short[18];
	public static String prefixHole = null;
	public static String prefixAnim = null;
	public static String golferName = null;
	/**
	 * Four challenge slots written by loadCRS; chgType decides which of the other arrays a slot
	 * fills, each holding three ball positions, holes and start conditions.
	 */
	public static byte[] chgType = {0,0,0,0};
	public static byte[][] chgHoles = {{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
	public static int[][] chgBallX = {{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
	public static int[][] chgBallZ = {{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
	public static byte[][] chgInitCond = {{0,0,0},{0,0,0},{0,0,0},{0,0,0}};
	public static byte[] chgVicCond1 = {0,0,0,0};
	public static byte[] chgVicCond2 = {0,0,0,0};
	public static String[] chgText = {null,null,null,null};
	
	/**
	 * Records the screen size and tree count; an existing buffer is kept, so its size follows the
	 * first call that allocated it.
	 */
	public static void initStageOne( int width, int height, int treeCount )
	{
		screenWidth = width;
		screenHeight = height;
		
		if( screen == null )
			screen = new byte[screenWidth*screenHeight];
		
		tRenderer_MIDP_2_0.initDeviceSpecifics();
		
		m_TreeCount = treeCount;
	}
	
	public static void initStageTwo()
	{		
		m_2dRenderScreen = new tRenderScreen( true );
		m_3dRenderScreen = new tRenderScreen( false );
		
		// pregen a random list
		int seed = 0;
		// Each value is RAND of the previous seed divided by three, which also becomes the next
		// seed; the short cast keeps only the low 16 bits.
		for( int i = 0; i < 32; i++ )
		{
			seed = tMath.RAND( seed );
			seed /= 3;
			m_RandomTable[i] = (short)seed;
		}
	}
	
	public static void initStageThree()
	{
		if( m_TreeCount > 0 )
		{
			// Loads tree1.cpi to treeN.cpi; a tree entry's type indexes this array from zero, so
			// type 0 uses tree1.cpi. With a count of zero m_Trees stays null, so the tree pass
			// needs a positive count.
			m_Trees = new tTexture[m_TreeCount];
			for( int i = 0; i < m_TreeCount; i++ )
				m_Trees[i] = new tTexture( "tree" + Integer.toString(i+1) + ".cpi" );
		}
	}
	
	public static void initStageFour()
	{
		// The 3D and 2D flags and the sky; initMiniMap and every flag draw read these, so this
		// stage must run before them.
		m_Flag = new tTexture( "flag3d.cpi" );
		m_Flag2d = new tTexture( "tdflag.cpi" );
		m_Background = new tTexture( "sky.cpi" );
	}
	
	public static void initStageFive()
	{
		// Plain and water fills for the area outside the mesh, and the hole close-up sprite used
		// by the 3D pass.
		m_OutOfBounds = new tTexture( "outofbounds.cpi" );
		m_OutOfBoundsWater = new tTexture( "water.cpi" );
		m_HoleCloseup = new tTexture( "holeclose.cpi" );
	}
	
	public static final void initMiniMap( tObject3D holes, int left, int top, int right, int bottom )
	{
		// Dropping the old screen before System.gc lets the collector reclaim it before the new
		// one is allocated.
		if( m_MapRenderScreen != null )
			m_MapRenderScreen = null;
		System.gc();
		
		m_MapRenderScreen = new tRenderScreen( left, top, right, bottom, true );
		
		// camera needs look at rotation and position
		tVertex3D upperLeft = new tVertex3D();
		tVertex3D lowerRight = new tVertex3D();
		tVertex3D point = new tVertex3D();
		
		upperLeft.x = holes.minX;
		upperLeft.z = holes.minZ;
		
		// expand side to make room for the flag icon
		lowerRight.x = holes.maxX + (holes.maxX - holes.minX)*(m_Flag2d.height/2)/m_MapRenderScreen.iRenderClipH;
		lowerRight.z = holes.maxZ;
		// minScale is the z span and scale 1 adds the corner-to-corner distance, so the zoom grows
		// with course size; point receives the midpoint used to place the camera.
		setTwoPointOverheadZoom( CAM_TYPE_MAP, holes.maxZ - holes.minZ, 1, upperLeft, lowerRight, point );
		// The camera sits 10 units (160 in 3D coordinates) above the highest vertex, aimed by
		// heading 90 and pitch 90.
		setCameraPosition( CAM_TYPE_MAP, point.x, holes.maxY + C3D_IntTo3DCoords(10), point.z );
		setCameraRotation( CAM_TYPE_MAP, 90, 90 );
	}
	
	/**
	 * Sets the one-shot override read by the next 3D hole close-up.
	 */
	public static final void setHoleScrHeight( int height )
	{
		m_HoleScrHeight = height;
	}
	
	public static final void draw( byte camera, tObject3D object, int renderFlags )
	{
		int i;
		int tmpInt = 0;
		Object tmpObject = null;
		
		switch( camera )
		{
			case CAM_TYPE_2D:
			{
				// Only the current render clip is filled, so during scrolling just the exposed
				// strip is repainted; the fill texture origin stays at 0,0.
				if( (renderFlags & RENDERF_SCENE) != 0 )
				{
					if( (renderFlags & RENDERF_WATER_BG) != 0 )
						m_2dRenderScreen.fillTexture( m_OutOfBoundsWater, 0,0, m_2dRenderScreen.iRenderClipX, m_2dRenderScreen.iRenderClipY, m_2dRenderScreen.iRenderClipX+m_2dRenderScreen.iRenderClipW-1, m_2dRenderScreen.iRenderClipY+m_2dRenderScreen.iRenderClipH-1 );
					else
						m_2dRenderScreen.fillTexture( m_OutOfBounds, 0,0, m_2dRenderScreen.iRenderClipX, m_2dRenderScreen.iRenderClipY, m_2dRenderScreen.iRenderClipX+m_2dRenderScreen.iRenderClipW-1, m_2dRenderScreen.iRenderClipY+m_2dRenderScreen.iRenderClipH-1 );
						
					// transform all vertices
					for( i = 0; i < object.vertexCount; i++ )
					{
						// Each vertex is transformed into m_ProjVertexBuf[i].v and projected into
						// the same entry; triangles index this buffer, so it must be complete
						// before any triangle is drawn.
						m_2dRenderScreen.camera.transformVertex( object.vertexList[i], object.m_ProjVertexBuf[i].v );
						m_2dRenderScreen.camera.projectVertex( object.m_ProjVertexBuf[i].v, object.m_ProjVertexBuf[i] );
					}
					
					// render in order
					tMaterial3D nextMat = object.firstMaterial;
					// Materials form a linked list walked from firstMaterial; earlier materials
					// are drawn first and later ones after them.
					while( nextMat != null )
					{
						for( i = 0; i < nextMat.triangleCount; i++ )
							m_2dRenderScreen.drawTriangle3D( nextMat.triangleList[i], object.m_ProjVertexBuf, object.uvList, nextMat.texture );
						
						// advance
						nextMat = nextMat.nextMaterial;
					}
				}
			
				if( (renderFlags & RENDERF_FLAG) != 0 )
				{
					// The x passed is the projected hole x plus half the sprite width minus 2, the
					// y is the hole y minus half the height; projectVertex's result is not checked
					// here.
					tProjVertex3D flagVtx = new tProjVertex3D();
					m_2dRenderScreen.camera.transformVertex( object.holePos, flagVtx.v );	
					m_2dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx );
					// draw flag sprite
					m_2dRenderScreen.renderSprite( m_Flag2d, flagVtx.s.x + m_Flag2d.width/2 - 2, flagVtx.s.y - m_Flag2d.height/2, m_Flag2d.width, m_Flag2d.height );
				}
				// Restores the full clip after every 2D draw, so each strip clip set by
				// scrollDraw2DCamera covers one call only.
				m_2dRenderScreen.resetRenderClip();
				
				// The map case reads no flags, so 0 is passed.
				if( (renderFlags & RENDERF_MAP) != 0 )
					draw( CAM_TYPE_MAP, object, 0 );
			}
			break;
			
			case CAM_TYPE_3D:
			{
				// draw the scene
				if( (renderFlags & RENDERF_SCENE) != 0 )
				{
					// The horizon row splits the screen: sky fills rows above it and the ground
					// fill covers rows from it to the bottom.
					int iCameraDeg = m_3dRenderScreen.camera.getHorizonY();
					// draw background
					m_3dRenderScreen.fillTextureStretchY( m_Background, m_3dRenderScreen.camera.headingDeg*3, 0, 0, m_3dRenderScreen.width-1, iCameraDeg-1 );
					// out of bounds
					if( (renderFlags & RENDERF_WATER_BG) != 0 )
						m_3dRenderScreen.fillTexture( m_OutOfBoundsWater, 0, 0, 0, iCameraDeg, m_3dRenderScreen.width-1, m_3dRenderScreen.height-1 );
					else
						m_3dRenderScreen.fillTexture( m_OutOfBounds, 0, 0, 0, iCameraDeg, m_3dRenderScreen.width-1, m_3dRenderScreen.height-1 );
					
					// transform all vertices
					for( i = 0; i < object.vertexCount; i++ )
					{
						m_3dRenderScreen.camera.transformVertex( object.vertexList[i], object.m_ProjVertexBuf[i].v );
						m_3dRenderScreen.camera.projectVertex( object.m_ProjVertexBuf[i].v, object.m_ProjVertexBuf[i] );
					}
						
					// render
					tMaterial3D nextMat = object.firstMaterial;
					while( nextMat != null )
					{
						for( i = 0; i < nextMat.triangleCount; i++ )
							m_3dRenderScreen.drawTriangle3D( nextMat.triangleList[i], object.m_ProjVertexBuf, object.uvList, nextMat.texture );
						
						// advance
						nextMat = nextMat.nextMaterial;
					}
				}
				
				// draw close up hole
				int holeX = 0;
				int holeY = 0;
				// flagVtx and topVtx are scratch projections reused by the tree, hole and flag
				// steps, and holeX and holeY hold each sprite's width and height in turn.
				tProjVertex3D flagVtx = new tProjVertex3D();
				tProjVertex3D topVtx = new tProjVertex3D();
				
				// draw tree's on top of player
				if( (renderFlags & RENDERF_TREEFIRST) != 0 )
				{
					// Tree pass: project each entry's base and a point shifted 200 in y to get a
					// screen height, take width from the texture's aspect ratio, sort, then draw
					// from the last entry back.
					if( (object.m_TreeMat != null) && ((renderFlags & RENDERF_TREE) != 0) )
					{
						// trees
						int ov_nearClip = m_3dRenderScreen.camera.nearClip;
						// The tree clip distance replaces the camera's near clip for the whole
						// pass and the old value is put back after it, so hole and flag use the
						// normal clip.
						m_3dRenderScreen.camera.nearClip = m_iTreeClipDist;
						tVertex3D top = new tVertex3D();
						
						// One render entry per triangle of the tree material; an entry whose base
						// fails to project gets depth -1 and is skipped when drawing.
						for( i = 0; i < object.m_TreeMat.triangleCount; i++ )
						{
							m_3dRenderScreen.camera.transformVertex( object.m_TreeRenderList[i].worldPos, flagVtx.v );
							if( !m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx ) )
								object.m_TreeRenderList[i].iDepthZ = -1;
							else
							{
								int bottom = flagVtx.s.y;
								// worldPos.y is shifted, projected and shifted back, so the stored
								// position is unchanged after the pass.
								object.m_TreeRenderList[i].worldPos.y -= 200;
								m_3dRenderScreen.camera.transformVertex( object.m_TreeRenderList[i].worldPos, flagVtx.v );	
								m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx );
								object.m_TreeRenderList[i].worldPos.y += 200;
								// Height is the offset point's row minus the base row, and width
								// scales by the texture's aspect ratio. Example: base row 80,
								// offset row 120 give 40; a 16x32 texture then gives 40*16/32 =
								// 20.
								holeY = flagVtx.s.y - bottom;
								holeX = (holeY*m_Trees[object.m_TreeRenderList[i].type].width)/(m_Trees[object.m_TreeRenderList[i].type].height);
								// Width never drops below one pixel.
								if( holeX < 1 )
									holeX = 1;
								// Sorting depth is the camera-space z of the offset point, not of
								// the base.
								object.m_TreeRenderList[i].iDepthZ = flagVtx.v.z;
								object.m_TreeRenderList[i].iWidth = holeX;
								object.m_TreeRenderList[i].iHeight = holeY;
								object.m_TreeRenderList[i].iSrcX = flagVtx.s.x;
								// The offset point's row minus one and a half heights: row 120
								// with height 40 gives 120-40-20 = 60.
								object.m_TreeRenderList[i].iSrcY = flagVtx.s.y - holeY - (object.m_TreeRenderList[i].iHeight>>1);
							}
						}
						
						// Sorts entries 0 to count-1, including those marked -1; drawing then runs
						// from the last index down, so the entry left at index 0 is painted last.
						tSortTechniques.quickSort( object.m_TreeRenderList, 0, object.m_TreeMat.triangleCount-1 );
						
						for( i = object.m_TreeMat.triangleCount - 1; i >= 0; i-- )
						{
							if( object.m_TreeRenderList[i].iDepthZ == -1 )
								continue;
							
							m_3dRenderScreen.renderSprite( m_Trees[object.m_TreeRenderList[i].type], object.m_TreeRenderList[i].iSrcX, object.m_TreeRenderList[i].iSrcY, object.m_TreeRenderList[i].iWidth, object.m_TreeRenderList[i].iHeight );
						}
						m_3dRenderScreen.camera.nearClip = ov_nearClip; // finally reset
					}
					
					// Hole close-up: if the hole projects, its sprite height comes from the
					// one-shot m_HoleScrHeight or from a point 2 above it in 3D coordinates, an
					// eighth of a unit.
					m_3dRenderScreen.camera.transformVertex( object.holePos, flagVtx.v );	
					if( m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx ) )
					{
						if( m_HoleScrHeight == 0 )
						{
							// topVtx.v first holds the world point and is then transformed in
							// place, as both input and output.
							topVtx.v.copy( object.holePos );
							topVtx.v.y += 2;
							m_3dRenderScreen.camera.transformVertex( topVtx.v, topVtx.v );
							if( m_3dRenderScreen.camera.projectVertex( topVtx.v, topVtx ) )
								holeY = flagVtx.s.y - topVtx.s.y;
						}
						else
						{
							holeY = m_HoleScrHeight;
							// Reset so the override covers one draw.
							m_HoleScrHeight = 0;
						}
						// Nothing is drawn unless the height is positive; width follows the
						// close-up texture's aspect ratio.
						if( holeY > 0 )
						{
							holeX = (holeY*m_HoleCloseup.width)/(m_HoleCloseup.height);
							// draw tiny object at the hole position, have to calc height
							m_3dRenderScreen.renderSprite( m_HoleCloseup, flagVtx.s.x, flagVtx.s.y - (holeY>>1) - 1, holeX, holeY );
						}
					}
					// The flag's screen height is the distance from the projected hole to a point
					// 4 units (64 in 3D coordinates) above it; the sprite is drawn right of the
					// hole and a one-pixel pole is written separately.
					if( (renderFlags & RENDERF_FLAG) != 0 )
					{
						m_3dRenderScreen.camera.transformVertex( object.holePos, flagVtx.v );	
						if( m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx ) )
						{
							topVtx.v.copy( object.holePos );
							topVtx.v.y += C3D_IntTo3DCoords(4);
							m_3dRenderScreen.camera.transformVertex( topVtx.v, topVtx.v );
							if( m_3dRenderScreen.camera.projectVertex( topVtx.v, topVtx ) )
							{
								holeY = flagVtx.s.y - topVtx.s.y;
								if( holeY > 0 )
								{
									holeX = (holeY*m_Flag.width)/(m_Flag.height);
									
									// draw tiny object at the hole position, have to calc height
									m_3dRenderScreen.renderSprite( m_Flag, flagVtx.s.x + holeX/2 - 1, flagVtx.s.y - holeY/2 - 1, holeX, holeY );
									
									// +x to the right
									flagVtx.s.x--;
									// Moves the pole one pixel left and up from the hole point.
									flagVtx.s.y--;
									// draw strait up lock
									if( topVtx.s.x > m_3dRenderScreen.iRenderClipX && topVtx.s.x < m_3dRenderScreen.iRenderClipX+m_3dRenderScreen.iRenderClipW )
									{
										// The pole is written straight into screen, one pixel per
										// row in column flagVtx.s.x, sampling texture column 0 in
										// 16.16 fixed point. Example: flag height 32 and holeY 62
										// give texStep = (31<<16)/62 = 32768, half a texel per
										// row.
										int texSrc = 0;
										int texStep = ((m_Flag.height-1)<<16)/holeY;
										int top = topVtx.s.y;
										int bottom = flagVtx.s.y;
										// If the top is above the clip, start at the clip's top
										// row and advance texSrc by the skipped rows so the
										// texture stays aligned.
										if( topVtx.s.y < m_3dRenderScreen.iRenderClipY )
										{
											top = m_3dRenderScreen.iRenderClipY;
											texSrc = (m_3dRenderScreen.iRenderClipY - topVtx.s.y)*texStep;
										}
										// Clamps the bottom to the last clip row; the column test
										// above uses the top point's x.
										if( flagVtx.s.y >= m_3dRenderScreen.iRenderClipY + m_3dRenderScreen.iRenderClipH )
											bottom = m_3dRenderScreen.iRenderClipY + m_3dRenderScreen.iRenderClipH - 1;
										
										for( i = top; i <= bottom; i++ )
										{
											// Row times screenWidth plus column; texSrc>>16 is the
											// texture row, and times width selects that row's
											// first pixel.
											screen[screenWidth*i + flagVtx.s.x] = m_Flag.palIdx[(texSrc>>16)*m_Flag.width];
											texSrc += texStep;
										}
									}
								}
							}
						}
					}
				}
				else
				{
					// draw hole and flag
					m_3dRenderScreen.camera.transformVertex( object.holePos, flagVtx.v );	
					// Same hole and flag steps as the TREEFIRST branch, done before the trees here
					// so trees paint over them.
					if( m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx ) )
					{
						if( m_HoleScrHeight == 0 )
						{
							topVtx.v.copy( object.holePos );
							topVtx.v.y += 2;
							m_3dRenderScreen.camera.transformVertex( topVtx.v, topVtx.v );
							if( m_3dRenderScreen.camera.projectVertex( topVtx.v, topVtx ) )
								holeY = flagVtx.s.y - topVtx.s.y;
						}
						else
						{
							holeY = m_HoleScrHeight;
							m_HoleScrHeight = 0;
						}
						if( holeY > 0 )
						{
							holeX = (holeY*m_HoleCloseup.width)/(m_HoleCloseup.height);
							// draw tiny object at the hole position, have to calc height
							m_3dRenderScreen.renderSprite( m_HoleCloseup, flagVtx.s.x, flagVtx.s.y - (holeY>>1) - 1, holeX, holeY );
						}
					}
					if( (renderFlags & RENDERF_FLAG) != 0 )
					{
						m_3dRenderScreen.camera.transformVertex( object.holePos, flagVtx.v );	
						if( m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx ) )
						{
							topVtx.v.copy( object.holePos );
							topVtx.v.y += C3D_IntTo3DCoords(4);
							m_3dRenderScreen.camera.transformVertex( topVtx.v, topVtx.v );
							if( m_3dRenderScreen.camera.projectVertex( topVtx.v, topVtx ) )
							{
								holeY = flagVtx.s.y - topVtx.s.y;
								if( holeY > 0 )
								{
									holeX = (holeY*m_Flag.width)/(m_Flag.height);
									
									// draw tiny object at the hole position, have to calc height
									m_3dRenderScreen.renderSprite( m_Flag, flagVtx.s.x + holeX/2 - 1, flagVtx.s.y - holeY/2 - 1, holeX, holeY );
									
									// +x to the right
									flagVtx.s.x--;
									flagVtx.s.y--;
									// draw strait up lock
									if( topVtx.s.x > m_3dRenderScreen.iRenderClipX && topVtx.s.x < m_3dRenderScreen.iRenderClipX+m_3dRenderScreen.iRenderClipW )
									{
										int texSrc = 0;
										int texStep = ((m_Flag.height-1)<<16)/holeY;
										int top = topVtx.s.y;
										int bottom = flagVtx.s.y;
										if( topVtx.s.y < m_3dRenderScreen.iRenderClipY )
										{
											top = m_3dRenderScreen.iRenderClipY;
											texSrc = (m_3dRenderScreen.iRenderClipY - topVtx.s.y)*texStep;
										}
										if( flagVtx.s.y >= m_3dRenderScreen.iRenderClipY + m_3dRenderScreen.iRenderClipH )
											bottom = m_3dRenderScreen.iRenderClipY + m_3dRenderScreen.iRenderClipH - 1;
										
										for( i = top; i <= bottom; i++ )
										{
											screen[screenWidth*i + flagVtx.s.x] = m_Flag.palIdx[(texSrc>>16)*m_Flag.width];
											texSrc += texStep;
										}
									}
								}
							}
						}
					}
					
					// draw tree's on top of player
					if( (object.m_TreeMat != null) && ((renderFlags & RENDERF_TREE) != 0) )
					{
						// trees
						int ov_nearClip = m_3dRenderScreen.camera.nearClip;
						// Same tree pass as the TREEFIRST branch; the height, width, depth and
						// sort steps match it.
						m_3dRenderScreen.camera.nearClip = m_iTreeClipDist;
						tVertex3D top = new tVertex3D();
						
						for( i = 0; i < object.m_TreeMat.triangleCount; i++ )
						{
							m_3dRenderScreen.camera.transformVertex( object.m_TreeRenderList[i].worldPos, flagVtx.v );
							if( !m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx ) )
								object.m_TreeRenderList[i].iDepthZ = -1;
							else
							{
								int bottom = flagVtx.s.y;
								object.m_TreeRenderList[i].worldPos.y -= 200;
								m_3dRenderScreen.camera.transformVertex( object.m_TreeRenderList[i].worldPos, flagVtx.v );	
								m_3dRenderScreen.camera.projectVertex( flagVtx.v, flagVtx );
								object.m_TreeRenderList[i].worldPos.y += 200;
								holeY = flagVtx.s.y - bottom;
								holeX = (holeY*m_Trees[object.m_TreeRenderList[i].type].width)/(m_Trees[object.m_TreeRenderList[i].type].height);
								if( holeX < 1 )
									holeX = 1;
								object.m_TreeRenderList[i].iDepthZ = flagVtx.v.z;
								object.m_TreeRenderList[i].iWidth = holeX;
								object.m_TreeRenderList[i].iHeight = holeY;
								object.m_TreeRenderList[i].iSrcX = flagVtx.s.x;
								object.m_TreeRenderList[i].iSrcY = flagVtx.s.y - holeY - (object.m_TreeRenderList[i].iHeight>>1);
							}
						}
						
						tSortTechniques.quickSort( object.m_TreeRenderList, 0, object.m_TreeMat.triangleCount-1 );
						
						for( i = object.m_TreeMat.triangleCount - 1; i >= 0; i-- )
						{
							if( object.m_TreeRenderList[i].iDepthZ == -1 )
								continue;
							
							m_3dRenderScreen.renderSprite( m_Trees[object.m_TreeRenderList[i].type], object.m_TreeRenderList[i].iSrcX, object.m_TreeRenderList[i].iSrcY, object.m_TreeRenderList[i].iWidth, object.m_TreeRenderList[i].iHeight );
						}
						m_3dRenderScreen.camera.nearClip = ov_nearClip; // finally reset
					}
				}
				
				// The minimap is drawn last, over the finished 3D frame.
				if( (renderFlags & RENDERF_MAP) != 0 )
					draw( CAM_TYPE_MAP, object, 0 );
			}
			break;
			
			case CAM_TYPE_MAP:
			{
				// transform all vertices
				for( i = 0; i < object.vertexCount; i++ )
				{
					// The map pass reuses the object's m_ProjVertexBuf, overwriting the 2D or 3D
					// projections made just before; it paints no background fill.
					m_MapRenderScreen.camera.transformVertex( object.vertexList[i], object.m_ProjVertexBuf[i].v );
					m_MapRenderScreen.camera.projectVertex( object.m_ProjVertexBuf[i].v, object.m_ProjVertexBuf[i] );
				}
					
				// render
				tMaterial3D nextMat = object.firstMaterial;
				while( nextMat != null )
				{
					for( i = 0; i < nextMat.triangleCount; i++ )
						m_MapRenderScreen.drawTriangle3D( nextMat.triangleList[i],object.m_ProjVertexBuf, object.uvList, nextMat.texture );
					
					// advance
					nextMat = nextMat.nextMaterial;
				}
			
				// The flag is always drawn here at the same offsets as the 2D flag, whatever the
				// flags say.
				tProjVertex3D flagVtx =  new tProjVertex3D();
				m_MapRenderScreen.camera.transformVertex( object.holePos, flagVtx.v );	
				m_MapRenderScreen.camera.projectVertex( flagVtx.v, flagVtx );
				
				m_MapRenderScreen.renderSprite( m_Flag2d, flagVtx.s.x + m_Flag2d.width/2 - 2, flagVtx.s.y - m_Flag2d.height/2, m_Flag2d.width, m_Flag2d.height );
			}
			break;
		}
	}
	
	/**
	 * CAM_TYPE_3D and unknown values return without change; result receives the midpoint and the
	 * camera's orthoScale is set from the distance.
	 */
	public static final void setTwoPointOverheadZoom( byte camera, int minScale, int scale, tVertex3D start, tVertex3D end, tVertex3D result )
	{
		tRenderScreen pRS = null;
		Object tmpObject = null;
		
		switch( camera )
		{
			case CAM_TYPE_2D:
				pRS = m_2dRenderScreen;
			break;
			
			case CAM_TYPE_MAP:
				pRS = m_MapRenderScreen;
			break;
			
			default:
				return;
		}
		
		// Midpoint per axis; >>1 rounds toward negative infinity, so (-3+0)>>1 gives -2.
		result.x = (end.x + start.x)>>1;
		result.y = (end.y + start.y)>>1;
		result.z = (end.z + start.z)>>1;
		
		// Only x and z count. Example: corners (0,0) and (300,400) give 90000+160000 = 250000; a
		// squared difference overflows int once the difference exceeds 46340.
		int xDiff = start.x - end.x;
		int zDiff = start.z - end.z;
		int depth = xDiff*xDiff + zDiff*zDiff;
		// With minScale 100 and scale 1 the result is 100 plus SQRT_Int(250000).
		pRS.camera.orthoScale = minScale + tMath.SQRT_Int( depth )*scale;
	}
	
	/**
	 * Applies the scale only when that camera is already orthographic; a perspective camera is
	 * left as is.
	 */
	public static final void setOrthographicScale( byte camera, int orthoScale )
	{
		switch( camera )
		{
			case CAM_TYPE_2D:
				if( m_2dRenderScreen.camera.ortho )
					m_2dRenderScreen.camera.orthoScale = orthoScale;
			break;
			
			case CAM_TYPE_3D:
				if( m_3dRenderScreen.camera.ortho )
					m_3dRenderScreen.camera.orthoScale = orthoScale;
			break;
			
			case CAM_TYPE_MAP:
				if( m_MapRenderScreen.camera.ortho )
					m_MapRenderScreen.camera.orthoScale = orthoScale;
			break;
		}
	}
	
	public static final void scrollDraw2DCamera( tObject3D object, tVertex3D camPos, boolean forceRedraw, int renderFlags )
	{
		int i, j, k;
		
		// setPosition updates the camera's screen scroll; the change from the previous scroll is
		// how many pixels the old frame must move.
		m_2dRenderScreen.camera.setPosition( camPos.x, camPos.y, camPos.z );
		int xMoveDiff = m_2dRenderScreen.camera.screenXScroll - m_2dRenderScreen.camera.prevScreenXScroll;
		int yMoveDiff = m_2dRenderScreen.camera.screenYScroll - m_2dRenderScreen.camera.prevScreenYScroll;
		// The previous scroll is stored before any early return, so the next call measures from
		// here.
		m_2dRenderScreen.camera.prevScreenXScroll = m_2dRenderScreen.camera.screenXScroll;
		m_2dRenderScreen.camera.prevScreenYScroll = m_2dRenderScreen.camera.screenYScroll;
		
		// did the scren move? did some x cord move enough to cause a redraw
		if( (yMoveDiff == 0) && (xMoveDiff == 0) )
			return;
		
		// full redraw when forced or moved further than the clip area, otherwise move the old data
		if( forceRedraw || (xMoveDiff >= m_2dRenderScreen.iRenderClipW) || (xMoveDiff <= -m_2dRenderScreen.iRenderClipW) || (yMoveDiff >= m_2dRenderScreen.iRenderClipH) || (yMoveDiff <= -m_2dRenderScreen.iRenderClipH) )
		{
			// forceRedraw only acts once the camera has moved: with zero movement the method
			// returned above without drawing.
			draw( CAM_TYPE_2D, object, renderFlags );
			return;
		}
		// Only partial scrolls add to these totals; a full redraw leaves them unchanged.
		m_2dRenderScreen.camera.accumScreenXScroll += xMoveDiff;
		m_2dRenderScreen.camera.accumScreenYScroll += yMoveDiff;
		
		int offset;
		// Row shift treating screen as rows of m_2dRenderScreen.width from index 0: a positive
		// move shifts rows up, copying forward so each source is read before it is overwritten;
		// the bottom yMoveDiff rows hold stale pixels until redrawn.
		if( yMoveDiff > 0 )
		{
			offset = m_2dRenderScreen.width*yMoveDiff;
			i = m_2dRenderScreen.iTotalPixels - offset;
			for( k = 0; k < i; k++ )
				screen[k] = screen[k+offset];
		}
		else if( yMoveDiff < 0 )
		{
			// A negative move shifts rows down, so the copy runs backward from the end to avoid
			// overwriting unread pixels.
			offset = m_2dRenderScreen.width*(-yMoveDiff);
			i = m_2dRenderScreen.iTotalPixels - offset;
			for( k = m_2dRenderScreen.iTotalPixels-1; k >= offset; k-- )
				screen[k] = screen[k-offset];
		}
		
		// Column shift inside each row. Example: width 176 and xMoveDiff 3 move columns 3..175 to
		// 0..172, leaving 173..175 for the strip redraw.
		if( xMoveDiff > 0 )
		{
			for( j = 0; j < m_2dRenderScreen.height; j++ )
			{
				k = j*m_2dRenderScreen.width;
				
				for( i = 0; i < m_2dRenderScreen.width - xMoveDiff; i++ )
					screen[k + i] = screen[k + i + xMoveDiff];
			}
		}
		else if( xMoveDiff < 0 )
		{
			// A negative move copies right to left inside each row so every pixel is read before
			// it is replaced.
			for( j = 0; j < m_2dRenderScreen.height; j++ )
			{
				k = j*m_2dRenderScreen.width;
				
				for( i = m_2dRenderScreen.width-1; i >= -xMoveDiff; i-- )
					screen[k + i] = screen[k + i + xMoveDiff];
			}
		}
		
		// Each exposed strip is redrawn through draw with the clip set to that strip alone; draw
		// resets the clip afterwards. A diagonal move redraws a vertical and a horizontal strip,
		// which overlap at the corner.
		if( xMoveDiff > 0 )
		{
			m_2dRenderScreen.setRenderClip( m_2dRenderScreen.width-xMoveDiff, 0, xMoveDiff, m_2dRenderScreen.height );
			draw( CAM_TYPE_2D, object, renderFlags );
		}
		else if( xMoveDiff < 0 )
		{
			m_2dRenderScreen.setRenderClip( 0, 0, -xMoveDiff, m_2dRenderScreen.height );
			draw( CAM_TYPE_2D, object, renderFlags );
		}
		
		if( yMoveDiff > 0 )
		{
			// Example: yMoveDiff 5 on a 208-row screen redraws rows 203..207.
			m_2dRenderScreen.setRenderClip( 0, m_2dRenderScreen.height-yMoveDiff, m_2dRenderScreen.width, yMoveDiff );
			draw( CAM_TYPE_2D, object, renderFlags );
		}
		else if( yMoveDiff < 0 )
		{
			m_2dRenderScreen.setRenderClip( 0, 0, m_2dRenderScreen.width, -yMoveDiff );
			draw( CAM_TYPE_2D, object, renderFlags );
		}
	}
	
	/**
	 * 3D coordinates carry 4 fractional bits: 17 becomes 272, and C3D_3DCoordsToInt turns 272 back
	 * into 17.
	 */
	public static final int C3D_IntTo3DCoords( int x )
	{
		return (x<<4); 
	}
	
	/**
	 * Drops 4 of 8 fractional bits: FP8 value 256, meaning 1.0, gives 16.
	 */
	public static final int C3D_FP8To3DCoords( int x )
	{
		return (x>>4); 
	}
	
	/**
	 * 16.16 to 4 fractional bits: 65536 gives 16.
	 */
	public static final int C3D_FP16To3DCoords( int x )
	{
		return (x>>(16-4)); 
	}
	
	/**
	 * The arithmetic shift floors, so -1, minus one sixteenth, becomes -1 rather than 0.
	 */
	public static final int C3D_3DCoordsToInt( int x )
	{
		return (x>>4); 
	}
	
	public static final int C3D_3DCoordsToFP8( int x )
	{
		return (x<<4); 
	}
	
	/**
	 * Shifts left by 12; inputs above 524287 overflow int.
	 */
	public static final int C3D_3DCoordsToFP16( int x )
	{
		return (x<<(16-4)); 
	}
	
	/**
	 * Multiplies the distance by 256 before handing it to the camera, the same factor
	 * m_iTreeClipDist uses; CAM_TYPE_MAP needs initMiniMap first.
	 */
	public static final void setNearClip( byte camera, int clipDist )
	{
		switch( camera )
		{
			case CAM_TYPE_2D:
				m_2dRenderScreen.camera.setNearClip( clipDist*256 );
			break;
			
			case CAM_TYPE_3D:
				m_3dRenderScreen.camera.setNearClip( clipDist*256 );
			break;
			
			case CAM_TYPE_MAP:
				m_MapRenderScreen.camera.setNearClip( clipDist*256 );
			break;
		}
	}
	
	/**
	 * Stores clipDist times 256 with no 3D-coordinate shift, so passing 272 reproduces the default
	 * of C3D_IntTo3DCoords(17)*256.
	 */
	public static final void setTreeNearClip( int clipDist )
	{
		m_iTreeClipDist = clipDist*256;
	}
	
	/**
	 * The map camera exists only after initMiniMap.
	 */
	public static final void setCameraPosition( byte camera, int x, int y, int z )
	{
		switch( camera )
		{
			case CAM_TYPE_2D:
				m_2dRenderScreen.camera.setPosition( x, y, z );
			break;
			
			case CAM_TYPE_3D:
				m_3dRenderScreen.camera.setPosition( x, y, z );
			break;
			
			case CAM_TYPE_MAP:
				m_MapRenderScreen.camera.setPosition( x, y, z );
			break;
		}
	}
	
	public static final void setCameraRotation( byte camera, int headingDeg, int pitchDeg )
	{
		switch( camera )
		{
			case CAM_TYPE_2D:
				m_2dRenderScreen.camera.setRotation( headingDeg, pitchDeg );
			break;
			
			case CAM_TYPE_3D:
				m_3dRenderScreen.camera.setRotation( headingDeg, pitchDeg );
			break;
			
			case CAM_TYPE_MAP:
				m_MapRenderScreen.camera.setRotation( headingDeg, pitchDeg );
			break;
		}
	}
	
	/**
	 * Projects any world point through the chosen camera into output; projectVertex's visibility
	 * result is dropped, so this call gives no sign whether the point was accepted.
	 */
	public static final void getCameraProjectedInfo( byte camera, tVertex3D world3DCoord, tProjVertex3D output )
	{
		switch( camera )
		{
			case CAM_TYPE_2D:
			{
				m_2dRenderScreen.camera.transformVertex( world3DCoord, output.v );	
				m_2dRenderScreen.camera.projectVertex( output.v, output );
			}
			break;
			
			case CAM_TYPE_3D:
			{
				m_3dRenderScreen.camera.transformVertex( world3DCoord, output.v );	
				m_3dRenderScreen.camera.projectVertex( output.v, output );
			}
			break;
			
			case CAM_TYPE_MAP:
			{
				m_MapRenderScreen.camera.transformVertex( world3DCoord, output.v );	
				m_MapRenderScreen.camera.projectVertex( output.v, output );
			}
			break;
		}
	}
	
	public static final void getTerrainInfo( tObject3D object, tObject3DInfo objInfo )
	{
		int i;
		// Reset first so a point over no upward-facing triangle reports TERRAIN_TYPE_NULL, leaving
		// objInfo.y and normal as they were.
		objInfo.type = TERRAIN_TYPE_NULL;
		
		// ground up, ignore normals that face down
		// what is the terrain below the cords (x, z)
		
		// for each material
		tMaterial3D nextMat = object.firstMaterial;
		// Materials and triangles are scanned in list order and the first match returns. Each edge
		// test is a 2D cross product in x/z; a point passes when none of the three left products
		// exceeds its right one, so points on an edge count as inside for triangles wound the way
		// the test expects.
		while( nextMat != null )
		{
			// for each ordered triangle
			triCases:
			for( i = 0; i < nextMat.triangleCount; i++ )
			{
				// is this triangle facing up
				if( nextMat.triangleList[i].normal.y <= 0 )
					continue;
				
				// are the point including edges inside this triangle
				if( ((object.vertexList[nextMat.triangleList[i].vertex[0]].x - object.vertexList[nextMat.triangleList[i].vertex[2]].x)*(objInfo.z - object.vertexList[nextMat.triangleList[i].vertex[2]].z)) > ((object.vertexList[nextMat.triangleList[i].vertex[0]].z - object.vertexList[nextMat.triangleList[i].vertex[2]].z)*(objInfo.x - object.vertexList[nextMat.triangleList[i].vertex[2]].x)) )
					continue triCases;
				else if( ((object.vertexList[nextMat.triangleList[i].vertex[1]].x - object.vertexList[nextMat.triangleList[i].vertex[0]].x)*(objInfo.z - object.vertexList[nextMat.triangleList[i].vertex[0]].z)) > ((object.vertexList[nextMat.triangleList[i].vertex[1]].z - object.vertexList[nextMat.triangleList[i].vertex[0]].z)*(objInfo.x - object.vertexList[nextMat.triangleList[i].vertex[0]].x)) )
					continue triCases;
				else if( ((object.vertexList[nextMat.triangleList[i].vertex[2]].x - object.vertexList[nextMat.triangleList[i].vertex[1]].x)*(objInfo.z - object.vertexList[nextMat.triangleList[i].vertex[1]].z)) > ((object.vertexList[nextMat.triangleList[i].vertex[2]].z - object.vertexList[nextMat.triangleList[i].vertex[1]].z)*(objInfo.x - object.vertexList[nextMat.triangleList[i].vertex[1]].x)) )
					continue triCases;
				
				// y = (ax(0) + by(0) + c[z(0) - z] - ax)/b
				objInfo.y = ((nextMat.triangleList[i].normal.x>>6)*(object.vertexList[nextMat.triangleList[i].vertex[0]].x - objInfo.x)) + ((nextMat.triangleList[i].normal.y>>6)*object.vertexList[nextMat.triangleList[i].vertex[0]].y) + ((nextMat.triangleList[i].normal.z>>6)*(object.vertexList[nextMat.triangleList[i].vertex[0]].z - objInfo.z));
				// Height from the plane through vertex 0, n·(v0 - p) = 0 solved for y. Components
				// are shifted right 6 before multiplying to keep products in int range, so
				// normal.y must be at least 64 for a non-zero divisor. For a level triangle with
				// normal (0,n,0) the x and z terms vanish and y equals vertex 0's y.
				objInfo.y /= (nextMat.triangleList[i].normal.y>>6);
				objInfo.normal.copy( nextMat.triangleList[i].normal );
				objInfo.type = nextMat.type;
				// return right away
				return;
			}
			
			// advance
			nextMat = nextMat.nextMaterial;
		}
	}
	
	/**
	 * Returns false when the file is missing, a name or text read reports -1, a challenge type is
	 * unknown or any exception is thrown; fields are written as they are read, so a failed load
	 * leaves the earlier ones changed.
	 */
	public static final boolean loadCRS( String filename )
	{
		InputStream is = tFileMgr.getFileStream( filename );
		
		if( is == null )
			return false;
		
		try
		{
			int i;
			byte[] buff = new byte[3];
			int lenBuffer = 3;
			
			// Layout: 3-byte hole prefix, one length byte, the name, 18 par bytes, 18
			// little-endian distances, then four challenge records; new String uses the platform
			// default charset.
			tFileMgr.readData( is, 0, buff, 0, lenBuffer );
			prefixHole = new String( buff );
			tFileMgr.readData( is, 0, buff, 0, 1 );
			
			// The byte is one less than the name length, so 5 gives 6 bytes. It is signed: 0x80 to
			// 0xFE give a negative size, which the exception handler turns into false, and 0xFF
			// gives an empty name.
			lenBuffer = buff[0] + 1;
			byte[] data = new byte[lenBuffer];
			
			if( -1 == tFileMgr.readData( is, 0, data, 0, lenBuffer ) )
				return false;
			
			golferName = new String( data );
			for( i = 0; i < 18; i++ )
			{
				// is.read returns -1 at end of stream, which the cast stores as par -1.
				par[i] = (byte)is.read();
			}
			
			for( i = 0; i < 18; i++ )
			{
				tFileMgr.readData( is, 0, buff, 0, 2 );
				// Little-endian: bytes 0x2C 0x01 give 0x012C = 300; the short cast makes values
				// above 32767 negative.
				dist[i] = (short)( ((buff[1]&0xFF)<<8) | (buff[0]&0xFF) );
			}
			
			int m, j;
			for( m = 0; m < 4; m++ )
			{
				// Each record starts with a type byte; its payload depends on the type, and each
				// accepted type, 0 included, ends with a text block.
				tFileMgr.readData( is, 0, buff, 0, 1 );
				
				chgType[m] = buff[0];
				
				switch( chgType[m] )
				{
					case 0:
					break;
					
					case 1:
					{
						for( j = 0; j < 3; j++ )
						{
							tFileMgr.readData( is, 0, buff, 0, 2 );
							// Signed little-endian 16 bits: buff[1] lands in the top byte and the
							// arithmetic >>16 sign-extends, so 0xFE 0xFF gives -2 and 0x10 0x00
							// gives 16.
							chgBallX[m][j] = ( (((buff[1]&0xFF)<<24) | (((buff[0]&0xFF)<<16))  )>>16 );
							
							tFileMgr.readData( is, 0, buff, 0, 2 );
							chgBallZ[m][j] = ( (((buff[1]&0xFF)<<24) | (((buff[0]&0xFF)<<16))  )>>16 );
						}
						
						// Three hole bytes, then a single victory byte.
						tFileMgr.readData( is, 0, buff, 0, 3 );
						chgHoles[m][0] = buff[0];
						chgHoles[m][1] = buff[1];
						chgHoles[m][2] = buff[2];
						
						tFileMgr.readData( is, 0, buff, 0, 1 );
						chgVicCond1[m] = buff[0];
					}
					break;
					
					case 2:
					{
						for( j = 0; j < 3; j++ )
						{
							tFileMgr.readData( is, 0, buff, 0, 2 );
							chgBallX[m][j] = ( (((buff[1]&0xFF)<<24) | (((buff[0]&0xFF)<<16))  )>>16 );
							
							tFileMgr.readData( is, 0, buff, 0, 2 );
							chgBallZ[m][j] = ( (((buff[1]&0xFF)<<24) | (((buff[0]&0xFF)<<16))  )>>16 );
						}
						
						tFileMgr.readData( is, 0, buff, 0, 3 );
						chgHoles[m][0] = buff[0];
						chgHoles[m][1] = buff[1];
						chgHoles[m][2] = buff[2];
						
						// Type 2 differs from type 1 only by these three start-condition bytes
						// before the victory byte.
						tFileMgr.readData( is, 0, buff, 0, 3 );
						chgInitCond[m][0] = buff[0];
						chgInitCond[m][1] = buff[1];
						chgInitCond[m][2] = buff[2];
						
						tFileMgr.readData( is, 0, buff, 0, 1 );
						chgVicCond1[m] = buff[0];
					}
					break;
					
					case 3:
					{
						// Type 3 stores no ball positions; zeros replace any left from a previous
						// load.
						for( j = 0; j < 3; j++ )
						{
							chgBallX[m][j] = 0;
							chgBallZ[m][j] = 0;
						}
						
						tFileMgr.readData( is, 0, buff, 0, 3 );
						chgHoles[m][0] = buff[0];
						chgHoles[m][1] = buff[1];
						chgHoles[m][2] = buff[2];
						
						tFileMgr.readData( is, 0, buff, 0, 1 );
						chgVicCond1[m] = buff[0];
					}
					break;
					
					case 4:
					{
						for( j = 0; j < 3; j++ )
						{
							chgBallX[m][j] = 0;
							chgBallZ[m][j] = 0;
						}
						
						chgHoles[m][0] = 0;
						chgHoles[m][1] = 0;
						chgHoles[m][2] = 0;
						
						// Type 4 stores no holes and carries two victory bytes.
						tFileMgr.readData( is, 0, buff, 0, 2 );
						chgVicCond1[m] = buff[0];
						chgVicCond2[m] = buff[1];
					}
					break;
					
					default:
						// An unknown type ends the load; finally still closes the stream.
						return false;
				}
				
				tFileMgr.readData( is, 0, buff, 0, 2 );
				// Text length as unsigned little-endian 16 bits, 0 to 65535.
				lenBuffer = ( (((buff[1]&0xFF)<<8) | (buff[0]&0xFF)) );
				
				// big endian length prefix for readUTF
				byte[] newBuff = new byte[lenBuffer+2];
				// readUTF expects a big-endian length before the bytes, so the two length bytes
				// are swapped into the front of newBuff and the text follows from offset 2; the
				// text must be in Java's modified UTF-8.
				newBuff[0] = buff[1];
				newBuff[1] = buff[0];
				if( -1 == tFileMgr.readData( is, 0, newBuff, 2, lenBuffer ) )
					return false;
				
				ByteArrayInputStream byteStream = new ByteArrayInputStream( newBuff );
				DataInputStream dataStream = new DataInputStream( byteStream );
				
				try
				{
					// A decoding failure is ignored and chgText[m] keeps its previous value.
					chgText[m] = dataStream.readUTF();
				}
				catch( Exception exception )
				{}
				byteStream = null;
				dataStream = null;
				newBuff = null;
			}
			
			return true;
		}
		catch( Exception exception )
		{
			return false;
		}
		finally
		{
			// A close failure is swallowed so it cannot replace the result already returned.
			if( is != null )
			{
				try
				{
					is.close();
				}
				catch( Exception exception ) {}
				is = null;
			}
		}
	}
	
	/**
	 * Reads a golfer file: a length byte stored as length minus one, as in loadCRS, then the name
	 * and a 2-character animation prefix. It writes the same golferName as loadCRS, so the last
	 * load sets it.
	 */
	public static final boolean loadGRS( String filename )
	{
		InputStream is = tFileMgr.getFileStream( filename );
		
		if( is == null )
			return false;
		
		try
		{
			byte[] buff = new byte[3];
			int lenBuffer = 0;
			tFileMgr.readData( is, 0, buff, 0, 1 );
			
			lenBuffer = buff[0] + 1;
			byte[] data = new byte[lenBuffer];
			
			if( -1 == tFileMgr.readData( is, 0, data, 0, lenBuffer ) )
				return false;
			
			golferName = new String( data );
			tFileMgr.readData( is, 0, buff, 0, 2 );
			// Only the first two of buff's three bytes form the prefix.
			prefixAnim = new String( buff, 0, 2 );
			return true;
		}
		catch( Exception exception )
		{
			return false;
		}
		finally
		{
			if( is != null )
			{
				try
				{
					is.close();
				}
				catch( Exception exception ) {}
				is = null;
			}
		}
	}
}
