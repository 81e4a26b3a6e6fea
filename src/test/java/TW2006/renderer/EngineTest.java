package TW2006.renderer;

import static org.junit.Assert.*;

import org.junit.Test;

/** The engine's rules under every job's view: square roots, the horizon, clipped fills. */
public class EngineTest
{
	@Test
	public void squareRootOfLargeValues()
	{
		assertEquals(31622, tMath.SQRT_Int(1000000000));
		assertEquals(46340, tMath.SQRT_Int(Integer.MAX_VALUE));
	}

	/** The sky ends where a point far ahead at the camera's height is projected. */
	@Test
	public void horizonMeetsTheProjectedGround()
	{
		tEngine.screenWidth = 176;
		tEngine.screenHeight = 208;
		tCamera camera = new tRenderScreen(0, 0, 176, 208, false).camera;
		camera.setRotation(0, 30);
		tVertex3D far = new tVertex3D();
		far.z = 10000;
		tProjVertex3D projected = new tProjVertex3D();
		camera.transformVertex(far, projected.v);
		assertTrue(camera.projectVertex(projected.v, projected));
		assertEquals(projected.s.y, camera.getHorizonY(), 1);
	}

	/** A fill that starts left of the clip keeps its texture where it would be unclipped. */
	@Test
	public void clippedFillKeepsTheTextureInPlace()
	{
		tEngine.screenWidth = 8;
		tEngine.screenHeight = 1;
		tEngine.screen = new byte[8];
		tTexture texture = new tTexture(null, 4);
		texture.width = 4;
		texture.height = 1;
		texture.palIdx = new byte[] {1, 2, 3, 4};
		new tRenderScreen(0, 0, 8, 1, false).fillTextureStretchY(texture, 0, -3, 0, 7, 0);
		assertArrayEquals(new byte[] {4, 1, 2, 3, 4, 1, 2, 3}, tEngine.screen);
	}
}
