import static org.junit.Assert.*;

import org.junit.Test;

/** Job 7: the three-hole challenges of the shipped course, lost and retried, won, and the next. */
public class ChallengeTest
{
	@Test
	public void lostRetriedWonThenTheNextChallenges() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		MenuCanvas menu = app.canvas.g_menu;
		Game game = app.canvas.g_game;
		int[] stat = app.canvas.gamedata.playerstats.stat;
		Emulator.keys(-2, -2, -5, -6); // Challenges, open the course's challenges
		assertEquals(MenuCanvas.MENU_SUB_CHALLENGE, menu.m_currentMenu);
		assertEquals(0, menu.s_sub_challenge);
		Emulator.key(-6); // holes 1, 2 and 3 in 13 strokes
		assertEquals(1, game.hole);
		// six drives out of bounds: 12 strokes end the hole
		for (int shot = 0; shot < 6; shot++)
		{
			Emulator.waitFor(() -> game.doReset == -1 && game.player1.ball.ballState == 0
				&& (game.glong.gameState == GameLong.STATE_READY || game.glong.gameState == GameLong.STATE_INIT), 20000);
			if (game.glong.gameState == GameLong.STATE_INIT)
				Emulator.key(-5); // close the tip
			Emulator.hold(-3, 2500);
			Emulator.swing(1000);
		}
		Emulator.waitFor(() -> game.card.active, 20000);
		assertEquals(12, game.player1.score[0]);
		Emulator.key(-5);
		Emulator.waitFor(() -> !game.card.active, 5000);
		Emulator.keys(-7, -2, -2, -2, -5); // pause, Challenge Info: this challenge, read-only
		assertEquals(MenuCanvas.MENU_SUB_CHALLENGE, menu.m_currentMenu);
		Emulator.keys(-4, -7);
		assertEquals(0, menu.s_sub_challenge);
		assertEquals(MenuCanvas.MENU_PAUSE, menu.m_currentMenu);
		Emulator.autoHoleCode(); // auto-hole on, resume
		Emulator.key(-5);
		Emulator.play(2);
		Emulator.play(3);
		assertEquals(MenuCanvas.MENU_CHALLENGE_FAILED, menu.m_currentMenu);
		assertEquals(0, stat[1]);

		Emulator.key(-5); // retry
		assertEquals(MenuCanvas.MENU_SUB_CHALLENGE, menu.m_currentMenu);
		assertEquals(0, menu.s_sub_challenge);
		Emulator.key(-6);
		for (int hole = 1; hole <= 3; hole++)
			Emulator.play(hole);
		assertEquals(MenuCanvas.MENU_CHALLENGE_SUCCESS, menu.m_currentMenu);
		assertEquals(1, stat[1]);

		Emulator.keys(-5, -6); // next: holes 5, 6 and 8 from a preset spot, one stroke taken
		assertEquals(1, menu.s_sub_challenge);
		int[] holes = {5, 6, 8};
		for (int hole : holes)
		{
			Emulator.waitFor(() -> game.hole == hole && !game.card.active, 10000);
			assertEquals(160 << 16, game.player1.ball.worldX);
			assertEquals(1, game.player1.score[hole - 1]);
			Emulator.play(hole);
			assertEquals(2, game.player1.score[hole - 1]);
		}
		assertEquals(MenuCanvas.MENU_CHALLENGE_SUCCESS, menu.m_currentMenu);
		assertEquals(2, stat[1]);

		Emulator.keys(-5, -6); // next: holes 16, 17 and 18 in a strong wind
		assertEquals(2, menu.s_sub_challenge);
		for (int hole = 16; hole <= 18; hole++)
		{
			assertTrue(game.windSpeed >= 10);
			Emulator.play(hole);
		}
		assertEquals(MenuCanvas.MENU_CHALLENGE_SUCCESS, menu.m_currentMenu);
		assertEquals(3, stat[1]);
		Emulator.key(-5);
		assertEquals(MenuCanvas.MENU_SUB_CHALLENGE, menu.m_currentMenu);
		assertEquals(3, menu.s_sub_challenge);
	}
}
