import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * Job 14: with sound on, the title, drive, putt and holed sounds start in turn; with sound off
 * none does. A player that was started is no longer only REALIZED (MicroEmulator closes it at
 * the end of its media). The machine's sound device is stubs/asound.conf.
 */
public class SoundTest
{
	@Test
	public void soundsStartInTurnWhenOnAndNoneWhenOff() throws Exception
	{
		Emulator.keepRecordStores();
		GolfMIDlet first = Emulator.start();
		assertFalse(first.soundOn);
		Emulator.key(-5); // Quick Game
		Emulator.swing(1000);
		for (Player p : first.players)
			assertEquals(Player.REALIZED, p.getState());
		Emulator.keys(-7, -2, -2, -2, -5, -2, -5); // pause, Options, sound on
		assertTrue(first.soundOn);

		first.destroyApp(true);
		GolfMIDlet app = Emulator.start();
		assertTrue(app.soundOn);
		assertNotEquals(Player.REALIZED, app.players[3].getState()); // title
		Emulator.key(-5); // Resume
		Game game = app.canvas.g_game;
		assertEquals(Player.REALIZED, app.players[0].getState());
		Emulator.swing(1000);
		assertNotEquals(Player.REALIZED, app.players[0].getState()); // drive
		Emulator.waitFor(() -> game.doReset == -1 && game.player1.ball.ballState == 0, 10000);
		// the ball on the green, 5 m short of the pin; the next shot is set up from there
		game.player1.ball.worldX = (game.pin.x << 12) - (5 << 16);
		game.player1.ball.worldZ = game.pin.z << 12;
		game.doReset = 1;
		Emulator.waitFor(() -> game.doReset == -1 && game.player1.gameArea == Game.GAME_PUTT
			&& game.gputt.gameState == GamePutt.STATE_MOVECURSOR, 20000);
		Emulator.key(-5);
		Emulator.hold(-5, 400);
		Emulator.key(-5);
		Emulator.waitFor(() -> app.players[2].getState() != Player.REALIZED, 10000); // putt
		assertEquals(Player.REALIZED, app.players[1].getState());
		Emulator.waitFor(() -> game.card.active, 20000);
		assertNotEquals(Player.REALIZED, app.players[1].getState()); // holed
	}
}
