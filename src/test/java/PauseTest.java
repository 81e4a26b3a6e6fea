import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 8 and 16: the pause menu in play, and exit from it. */
public class PauseTest
{
	@Test
	public void resumeScorecardRestartAndExit() throws Exception
	{
		Game game = LongShotTest.quickGame();
		GCanvas canvas = Emulator.canvas;
		MenuCanvas menu = canvas.g_menu;
		// pause while the drive flies: the ball waits, and flies on after resume
		Emulator.driveAndPause();
		assertEquals(MenuCanvas.MENU_PAUSE, menu.m_currentMenu);
		assertEquals(GCanvas.GAME_MENU, canvas.g_gameType);
		int x = game.player1.ball.worldX;
		Thread.sleep(1500);
		assertEquals(x, game.player1.ball.worldX);
		Emulator.key(-5); // Resume
		assertEquals(GCanvas.GAME_GOLF, canvas.g_gameType);
		Emulator.waitFor(() -> game.doReset == -1 && game.glong.gameState == GameLong.STATE_READY, 20000);
		int metres = game.player1.ball.worldX >> 16;
		assertTrue("drive of " + metres + " m", metres > 220 && metres < 330);
		assertEquals(1, game.player1.score[0]);

		Emulator.keys(-7, -2, -2, -5); // Scorecard
		assertTrue(game.card.active);
		Emulator.key(-7);
		assertFalse(game.card.active);
		assertEquals(MenuCanvas.MENU_PAUSE, menu.m_currentMenu);

		Emulator.keys(-1, -5); // Restart, then its question
		assertTrue(menu.askRestart);
		Emulator.key(-6);
		assertEquals(GCanvas.GAME_GOLF, canvas.g_gameType);
		assertEquals(1, game.hole);
		assertEquals(0, game.player1.score[0]);
		assertEquals(game.tee.x << 12, game.player1.ball.worldX);

		Emulator.keys(-7, -2, -2, -2, -2, -2, -2, -5); // Exit, then its question
		assertTrue(menu.askExit);
		Emulator.key(-6);
		Emulator.waitFor(() -> MIDletBridge.getMIDletContext(Emulator.app) == null, 5000);
		assertNull(canvas.g_gameThread);
	}
}
