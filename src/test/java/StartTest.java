import static org.junit.Assert.*;

import org.junit.Test;

/** Job 1: the MIDlet starts, runs the splash and load stages and shows the main menu. */
public class StartTest
{
	@Test
	public void startsToTheMainMenu() throws Exception
	{
		GolfMIDlet app = Emulator.start();
		assertEquals(GCanvas.GAME_MENU, app.canvas.g_gameType);
		assertEquals(MenuCanvas.MENU_MAIN, app.canvas.g_menu.m_currentMenu);
		assertEquals("Main Menu", app.canvas.g_menu.title);
		// no saved game: the menu starts at Quick Game
		assertEquals("Quick Game", app.canvas.g_menu.menuItemText[0]);
		assertNotNull(app.canvas.g_game);
		assertFalse(Emulator.output(), Emulator.output().contains("Exception\n"));
	}
}
