import static org.junit.Assert.*;

import org.junit.Test;

/** Jobs 2, 5 and 17: a quick round of 18 holes with auto-hole, a card after each hole. */
public class QuickGameTest
{
	@Test
	public void autoHoleRoundEndsBackAtTheMenu() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		Emulator.autoHoleCode();
		assertTrue(app.canvas.g_game.autoHole);
		Emulator.key(-5); // Quick Game
		Game game = app.canvas.g_game;
		assertEquals(GCanvas.GAME_GOLF, app.canvas.g_gameType);
		for (int hole = 1; hole <= 18; hole++)
		{
			Emulator.play(hole);
			assertEquals("one stroke on hole " + hole, 1, game.player1.score[hole - 1]);
			int column = (hole - 1) % 9 + 1; // both nines share the card's columns
			assertTrue("hole " + hole + " on its card", game.card.start <= column && column < game.card.end);
			assertEquals("no challenge index outside challenges", 0, game.s_challenge_index);
		}
		Emulator.waitFor(() -> app.canvas.g_gameType == GCanvas.GAME_MENU, 10000);
		assertEquals(MenuCanvas.MENU_MAIN, app.canvas.g_menu.m_currentMenu);
		assertEquals(18, app.canvas.gamedata.playerstats.stat[0]);
		assertEquals(18, app.canvas.gamedata.playerstats.stat[3]); // holes in one
	}
}
