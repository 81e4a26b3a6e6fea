import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: the long game. */
public class LongShotTest
{
	/** A full swing with the driver carries the ball about the club's distance down the hole. */
	@Test
	public void driveMovesTheBallAndCountsAStroke() throws Exception
	{
		Game game = quickGame();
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
