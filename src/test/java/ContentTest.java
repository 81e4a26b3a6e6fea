import static org.junit.Assert.*;

import java.io.DataOutputStream;
import java.io.File;

import org.junit.Test;

import TW2006.archive.tFileMgr;

/** Job 13: downloads from the content service's stand-in (stubs/ContentServer, golf-content.jad). */
public class ContentTest
{
	/** The stand-in made to sell: every purchase is granted, with terms to accept. */
	static class PaidServer extends ContentServer
	{
		PaidServer()
		{
			super(new File("stubs/content"));
		}

		void purchase(String item, DataOutputStream out) throws java.io.IOException
		{
			purchases.put(purchases.size() + 1, item);
			out.writeInt(purchases.size());
			out.writeUTF("Terms: for this phone only.");
		}
	}

	@Test
	public void refusedThenBoughtPlayedAndDeleted() throws Exception
	{
		ContentServer server = new ContentServer(new File("stubs/content"));
		server.start(8099);
		Emulator.jadFile = "golf-content.jad";
		GolfMIDlet app = Emulator.start();
		MenuCanvas menu = app.canvas.g_menu;
		Emulator.autoHoleCode();
		Emulator.keys(-2, -2, -2, -5, -2, -5); // Game Data, Courses
		assertEquals(MenuCanvas.MENU_COURSES, menu.m_currentMenu);
		assertTrue(menu.greyed[1]);
		Emulator.keys(-2, -6); // Bay Hill Club: download
		Emulator.waitFor(() -> menu.m_currentMenu == MenuCanvas.MENU_ERROR, 10000);
		assertEquals(ContentServer.REFUSED, menu.errorText);
		assertEquals(0, tFileMgr.fileExist("Bay Hill Club"));
		Emulator.key(-7);
		assertEquals(MenuCanvas.MENU_COURSES, menu.m_currentMenu);
		server.stop();

		server = new PaidServer();
		server.start(8099);
		Emulator.keys(-2, -6);
		Emulator.waitFor(() -> menu.m_currentMenu == MenuCanvas.MENU_TNCS, 10000);
		Emulator.key(-6); // accept the terms
		Emulator.waitFor(() -> menu.m_currentMenu == MenuCanvas.MENU_COURSES, 10000);
		assertFalse(menu.greyed[1]);
		assertTrue(tFileMgr.fileExist("Bay Hill Club_EN.crs") > 0);

		Emulator.keys(-7, -7, -2, -5); // Main Menu, Practice
		Emulator.keys(-2, -4, -6); // course: Bay Hill Club; play hole 1
		Game game = app.canvas.g_game;
		assertEquals(1, game.course);
		Emulator.play(1);
		assertEquals(1, game.player1.score[0]);
		assertEquals(MenuCanvas.MENU_PRACTICE, menu.m_currentMenu);

		Emulator.keys(-7, -2, -2, -2, -5, -2, -2, -2, -2, -5); // Game Data, Delete Data
		assertEquals(MenuCanvas.MENU_DELETE_DATA, menu.m_currentMenu);
		assertFalse(menu.greyed[0]);
		Emulator.keys(-6, -6); // Bay Hill Club, yes
		assertTrue(menu.greyed[0]);
		assertEquals(0, tFileMgr.fileExist("Bay Hill Club_EN.crs"));
		server.stop();
	}
}
