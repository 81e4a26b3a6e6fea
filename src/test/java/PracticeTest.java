import static org.junit.Assert.*;

import org.junit.Test;

/** Job 6: practice rounds end where their mode says, back in the practice menu. */
public class PracticeTest
{
	@Test
	public void oneHoleThenTheFrontNine() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		MenuCanvas menu = app.canvas.g_menu;
		Game game = app.canvas.g_game;
		Emulator.autoHoleCode();
		Emulator.keys(-2, -5); // Practice
		assertEquals(MenuCanvas.MENU_PRACTICE, menu.m_currentMenu);
		Emulator.keys(-2, -4, -4, -6); // one hole: hole 3, play
		Emulator.play(3);
		assertEquals(1, game.player1.score[2]);
		assertEquals(MenuCanvas.MENU_PRACTICE, menu.m_currentMenu);

		Emulator.keys(-4, -4, -6); // mode: 18 holes, front nine; play
		for (int hole = 1; hole <= 9; hole++)
		{
			Emulator.play(hole);
			assertEquals(1, game.player1.score[hole - 1]);
		}
		assertEquals(MenuCanvas.MENU_PRACTICE, menu.m_currentMenu);
		assertEquals(0, game.player1.score[9]);
		assertEquals(10, app.canvas.gamedata.playerstats.stat[0]);
	}
}
