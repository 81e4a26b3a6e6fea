import static org.junit.Assert.*;

import org.junit.Test;

/** Job 3: clubs and the out-of-bounds penalty. */
public class PenaltyTest
{
	/** # and * change the club; a shot far off the hole is out of bounds: +1 and back to the tee. */
	@Test
	public void outOfBoundsAddsAStrokeAndReplacesTheBall() throws Exception
	{
		Game game = LongShotTest.quickGame();
		Emulator.key(42);
		assertEquals(1, game.player1.ball.club);
		Emulator.key(35);
		assertEquals(0, game.player1.ball.club);
		Emulator.hold(-3, 2500); // aim far to the left
		Emulator.swing(1000);
		Emulator.waitFor(() -> game.doReset == -1 && game.glong.gameState == GameLong.STATE_READY, 10000);
		assertEquals(2, game.player1.score[0]);
		assertEquals(game.tee.x << 12, game.player1.ball.worldX);
		assertEquals(game.tee.z << 12, game.player1.ball.worldZ);
	}
}
