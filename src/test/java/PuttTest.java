import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 4 and 5: a putt from the green holes out, and the card shows the hole's strokes. */
public class PuttTest
{
	@Test
	public void puttHolesOutAndTheCardShowsIt() throws Exception
	{
		Game game = LongShotTest.quickGame();
		// the ball on the green, 5 m short of the pin; the next shot is set up from there
		game.player1.ball.worldX = (game.pin.x << 12) - (5 << 16);
		game.doReset = 1;
		Emulator.waitFor(() -> game.player1.gameArea == Game.GAME_PUTT && game.gputt.gameState == GamePutt.STATE_MOVECURSOR, 5000);
		Emulator.key(-5); // behind the ball
		assertEquals(GamePutt.STATE_READY, game.gputt.gameState);
		Emulator.hold(-5, 400);
		Emulator.key(-5);
		Emulator.waitFor(() -> game.card.active, 20000);
		assertEquals(1, game.player1.score[0]);
		assertEquals(0, game.player1.holeDist);
	}
}
