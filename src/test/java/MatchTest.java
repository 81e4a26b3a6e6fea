import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the 18-hole match against the course's opponent, whose card is drawn hole by hole. */
public class MatchTest
{
	@Test
	public void opponentScoresEachHoleAndTheLowerTotalWins() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		MenuCanvas menu = app.canvas.g_menu;
		Game game = app.canvas.g_game;
		byte[] par = app.canvas.gamedata.courses.par[0];
		Emulator.autoHoleCode();
		Emulator.keys(-2, -2, -5, -6, -4, -4, -4); // Challenges, the course, challenge 4
		assertEquals(3, menu.s_sub_challenge);
		Emulator.key(-6);
		assertEquals("John Daly", game.player2.name);
		int over = 0;
		for (int hole = 1; hole <= 18; hole++)
		{
			Emulator.play(hole);
			int p2 = game.player2.score[hole - 1];
			assertTrue("opponent " + p2 + " on a par " + par[hole - 1], Math.abs(p2 - par[hole - 1]) <= 1);
			// the draw pulls the opponent back inside the course's band of -2..+2 against par
			assertTrue(over <= -2 ? p2 >= par[hole - 1] : over >= 2 ? p2 <= par[hole - 1] : true);
			over += p2 - par[hole - 1];
		}
		assertEquals(MenuCanvas.MENU_CHALLENGE_SUCCESS, menu.m_currentMenu);
		assertEquals(1, app.canvas.gamedata.playerstats.stat[1]);
		assertTrue(app.canvas.gamedata.trophies.legends[0]);
		Emulator.key(-5);
		assertEquals(MenuCanvas.MENU_CHALLENGE, menu.m_currentMenu);
	}
}
