/*
 * Makes one drive in a quick game with record stores kept on disk, then leaves for the main menu
 * and destroys the MIDlet. After a restart, Resume Game must bring back hole 1, one stroke and the
 * exact ball position.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 9: leaving a round keeps it, and Resume continues it after a restart of the MIDlet. */
public class SaveTest
{
	@Test
	public void resumeAfterRestart() throws Exception
	{
		Emulator.keepRecordStores();
		Game game = LongShotTest.quickGame();
		GolfMIDlet app = Emulator.app;
		Emulator.swing(1000);
		// Waits until the next shot is set up, so that the position read below is where the ball
		// ended up.
		Emulator.waitFor(() -> game.doReset == -1 && game.glong.gameState == GameLong.STATE_READY, 10000);
		// These fixed-point coordinates are compared exactly with the resumed ball after the
		// restart.
		int x = game.player1.ball.worldX, z = game.player1.ball.worldZ;
		Emulator.key(-7); // pause
		assertEquals(MenuCanvas.MENU_PAUSE, app.canvas.g_menu.m_currentMenu);
		for (int i = 0; i < 5; i++) // past the greyed challenge info
			Emulator.key(-2);
		assertEquals(6, app.canvas.g_menu.m_currentIndex);
		Emulator.key(-5); // Main Menu
		assertEquals(MenuCanvas.MENU_MAIN, app.canvas.g_menu.m_currentMenu);
		assertEquals("Resume Game", app.canvas.g_menu.menuItemText[0]);
		app.destroyApp(true);

		GolfMIDlet again = Emulator.start();
		assertTrue(again.resume);
		assertEquals("Resume Game", again.canvas.g_menu.menuItemText[0]);
		Emulator.key(-5); // Resume
		Game resumed = again.canvas.g_game;
		assertEquals(GCanvas.GAME_GOLF, again.canvas.g_gameType);
		assertEquals(1, resumed.hole);
		assertEquals(1, resumed.player1.score[0]);
		assertEquals(x, resumed.player1.ball.worldX);
		assertEquals(z, resumed.player1.ball.worldZ);
	}
}
