import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: a new game while a round is saved asks first; no keeps the round, yes starts anew. */
public class LoseSaveTest
{
	@Test
	public void newGameAsksBeforeLosingTheSave() throws Exception
	{
		Game game = LongShotTest.quickGame();
		GolfMIDlet app = Emulator.app;
		Emulator.swing(1000);
		Emulator.waitFor(() -> game.doReset == -1 && game.glong.gameState == GameLong.STATE_READY, 10000);
		Emulator.key(-7); // pause
		for (int i = 0; i < 5; i++)
			Emulator.key(-2);
		Emulator.key(-5); // Main Menu
		Emulator.key(-2);
		Emulator.key(-5); // Quick Game
		assertTrue(app.canvas.g_menu.askLoseResume);
		Emulator.key(-7); // no
		assertEquals(MenuCanvas.MENU_MAIN, app.canvas.g_menu.m_currentMenu);
		assertTrue(app.resume);
		assertEquals(1, game.player1.score[0]);
		Emulator.key(-5); // Quick Game again
		Emulator.key(-6); // yes
		assertEquals(GCanvas.GAME_GOLF, app.canvas.g_gameType);
		assertEquals(0, game.player1.score[0]);
		assertEquals(game.tee.x << 12, game.player1.ball.worldX);
	}
}
