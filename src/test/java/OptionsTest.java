/*
 * Keeps record stores on disk, changes each of the four option rows, checks the new values at
 * once, then destroys and restarts the MIDlet and checks that the same values were read back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 10: the options take effect at once and are the same after a restart. */
public class OptionsTest
{
	@Test
	public void optionsKeptAcrossRestart() throws Exception
	{
		// This has to run before start, because start passes the record store mode to the
		// emulator.
		Emulator.keepRecordStores();
		GolfMIDlet app = Emulator.start();
		for (int i = 0; i < 4; i++)
			Emulator.key(-2);
		Emulator.key(-5); // Options
		assertEquals(MenuCanvas.MENU_OPTIONS, app.canvas.g_menu.m_currentMenu);
		for (int row = 0; row < 4; row++)
		{
			Emulator.key(-4); // change
			Emulator.key(-2);
		}
		assertFalse(app.canvas.g_game.yards);
		assertTrue(app.soundOn);
		assertFalse(app.canvas.g_game.taps);
		assertFalse(app.canvas.g_game.tips);
		app.destroyApp(true);

		GolfMIDlet again = Emulator.start();
		assertFalse(again.canvas.g_game.yards);
		assertTrue(again.soundOn);
		assertFalse(again.canvas.g_game.taps);
		assertFalse(again.canvas.g_game.tips);
	}
}
