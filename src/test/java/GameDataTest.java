import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 11, 12 and 16: statistics and trophies won in play, About and Credits, exit. */
public class GameDataTest
{
	@Test
	public void statsTrophiesHelpAndExit() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		MenuCanvas menu = app.canvas.g_menu;
		GameData data = app.canvas.gamedata;
		Emulator.autoHoleCode();
		Emulator.key(-5); // Quick Game
		Emulator.play(1);
		Emulator.keys(-7, -2, -2, -2, -2, -2, -5); // pause, Main Menu
		assertEquals(MenuCanvas.MENU_MAIN, menu.m_currentMenu);

		Emulator.keys(-2, -2, -2, -2, -5, -5); // Game Data, Statistics
		assertEquals(MenuCanvas.MENU_STATS, menu.m_currentMenu);
		assertEquals(1, data.playerstats.stat[0]); // holes played
		assertEquals(1, data.playerstats.stat[3]); // holes in one
		data.playerstats.checkBestScore(3); // the first round, over par, is the best so far
		assertEquals(3, data.playerstats.stat[2]);
		data.playerstats.checkBestScore(5);
		assertEquals(3, data.playerstats.stat[2]);
		Emulator.keys(-6, -6); // Reset, yes
		assertEquals(0, data.playerstats.stat[0]);
		assertEquals(0, data.playerstats.stat[3]);

		Emulator.keys(-7, -2, -5); // Trophies
		assertEquals(MenuCanvas.MENU_TROPHY, menu.m_currentMenu);
		assertTrue(data.trophies.obtained[11]); // hole in one
		Emulator.keys(-2, -2, -4, -4, -4); // its cell shows its name
		assertEquals(app.menuMiscTxtData[22][12], menu.menuItemText[0]);
		Emulator.keys(-6, -6); // Reset, yes
		assertFalse(data.trophies.obtained[11]);

		Emulator.keys(-7, -7, -2, -2, -2, -2, -2, -2, -5); // Help
		assertEquals(MenuCanvas.MENU_HELP, menu.m_currentMenu);
		Emulator.keys(-2, -2, -2, -5); // About
		assertTrue(menu.menuItemText[0].indexOf("Version 1.0.0") >= 0);
		Emulator.keys(-7, -2, -2, -2, -2, -5); // Credits
		assertTrue(menu.menuItemText[0].indexOf("Golf Developers") >= 0);

		Emulator.keys(-7, -7, -7, -6); // Exit, yes
		Emulator.waitFor(() -> MIDletBridge.getMIDletContext(app) == null, 5000);
	}
}
