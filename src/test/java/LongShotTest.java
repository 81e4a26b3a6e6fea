import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: the long game. */
public class LongShotTest
{
	/**
	 * In the aim view a target short of the next club picks that club, and the club cursor shows
	 * its full distance; aim angles across the hole come out as a right angle. A full swing with
	 * the driver carries the ball about the club's distance down the hole.
	 */
	@Test
	public void driveMovesTheBallAndCountsAStroke() throws Exception
	{
		assertEquals(Mathlib.PI_OVER_2, Mathlib.Angle(0, 0, 0, 10 << 16, 0));
		assertEquals(Mathlib.PI_OVER_2, FixedMath.computeAngle(0, 0, 0, 10 << 16, 0));
		Game game = quickGame();
		Ball ball = game.player1.ball;
		Emulator.waitFor(() -> game.glong.gameState == GameLong.STATE_READY, 10000);
		Emulator.key(-6); // aim view
		assertEquals(1, game.player1.gameArea);
		game.target.swingDist = Ball.cdist[1] - Ball.cdist[0] - 10;
		game.target.resetPosition(game.glong.dir);
		assertEquals(1, ball.club);
		assertEquals(Ball.cdist[1], Math.hypot(game.target.worldX2 - ball.worldX, game.target.worldZ2 - ball.worldZ) / 65536, 2);
		assertEquals(Ball.cdist[1] - 10, Math.hypot(game.target.worldX - ball.worldX, game.target.worldZ - ball.worldZ) / 65536, 2);
		Emulator.keys(-6, 35); // back, the driver again
		assertEquals(0, game.player1.ball.club);
		Emulator.swing(1000);
		int metres = game.player1.ball.worldX >> 16;
		assertTrue("drive of " + metres + " m", metres > 220 && metres < 330);
		assertEquals(1, game.player1.score[0]);
	}

	/** A quick game at its first shot, the help and the tip closed. */
	static Game quickGame() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		Emulator.key(-5);
		Emulator.key(-5); // close the help
		Emulator.key(-5); // and the tip
		return app.canvas.g_game;
	}
}
