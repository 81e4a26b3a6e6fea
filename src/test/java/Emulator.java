import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GolfMIDlet in this JVM as the host does (MicroEmulator headless, record stores in
 * memory) and presses its keys through the emulator's display. Surefire gives each test class a
 * fresh JVM, with the resources patched into java.base: MIDP code that asks a system class for
 * them (as "".getClass().getResourceAsStream does) finds them there, as on a phone.
 */
public class Emulator
{
	static GolfMIDlet app;
	static GCanvas canvas;
	static final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/** The JAD the MIDlet starts with. */
	static String jadFile = "golf.jad";
	/** "memory", or "file" for record stores kept on disk (under user.home) across starts. */
	static String rms = "memory";

	/**
	 * Starts the MIDlet with the JAD plus the given "Name: value" lines, up to the main menu.
	 * Called again, after the MIDlet was destroyed, it starts a new one: a restart.
	 */
	static GolfMIDlet start(String... properties) throws Exception
	{
		File jad = File.createTempFile("golf", ".jad");
		jad.deleteOnExit();
		FileWriter w = new FileWriter(jad);
		w.write(new String(java.nio.file.Files.readAllBytes(new File(jadFile).toPath())));
		for (String p : properties)
			w.write(p + "\n");
		w.close();
		if (app == null)
		{
			System.setOut(new PrintStream(new TeeStream(System.out), true));
			System.setErr(System.out);
		}
		GolfMIDlet before = app;
		Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--propertiesjad", jad.getPath(), "GolfMIDlet"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof GolfMIDlet && MIDletBridge.getCurrentMIDlet() != before
			&& ((GolfMIDlet) MIDletBridge.getCurrentMIDlet()).canvas != null, 10000);
		app = (GolfMIDlet) MIDletBridge.getCurrentMIDlet();
		canvas = app.canvas;
		waitFor(() -> canvas.g_gameType == GCanvas.GAME_MENU && canvas.g_menu != null && canvas.g_menu.m_currentMenu == MenuCanvas.MENU_MAIN, 30000);
		return app;
	}

	/** Record stores on disk, in a new home folder, so that they outlive a restart. */
	static void keepRecordStores() throws Exception
	{
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("home").toString());
		rms = "file";
	}

	/** Presses and releases a key, then lets the game run for a moment. */
	static void key(int code) throws Exception
	{
		hold(code, 60);
		Thread.sleep(100);
	}

	/** Holds a key down for ms milliseconds. */
	static void hold(int code, int ms) throws Exception
	{
		// the same display for the release: a key that exits has destroyed the MIDlet by then
		org.microemu.DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
		javax.microedition.lcdui.Display events = javax.microedition.lcdui.Display.getDisplay(app);
		display.keyPressed(code);
		handled(events);
		Thread.sleep(ms);
		display.keyReleased(code);
		handled(events);
	}

	/**
	 * Waits until the display has handled the events put before (its queue runs in order), so a
	 * key that loads a hole has done so. An exit ends the queue: then the MIDlet is gone.
	 */
	static void handled(javax.microedition.lcdui.Display events) throws Exception
	{
		java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
		events.callSerially(done::countDown);
		waitFor(() -> done.getCount() == 0 || MIDletBridge.getMIDletContext(app) == null, 10000);
	}

	static void keys(int... codes) throws Exception
	{
		for (int c : codes)
			key(c);
	}

	static void waitFor(java.util.function.BooleanSupplier condition, long ms) throws Exception
	{
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** Types the hidden main-menu sequence # 7 1 9 3 * that switches auto-hole. */
	static void autoHoleCode() throws Exception
	{
		keys(35, 55, 49, 57, 51, 42);
	}

	/**
	 * In the long game: closes the help or tip dialog if one is open, then swings: holds 5 for
	 * ms, lets go and presses 5 again. Waits until the ball has come to rest.
	 */
	static void swing(int ms) throws Exception
	{
		Game game = canvas.g_game;
		waitFor(() -> game.glong.gameState != GameLong.STATE_FEEDBACK && game.player1.ball.ballState == 0, 20000);
		while (game.glong.gameState == GameLong.STATE_TUTORIAL || game.glong.gameState == GameLong.STATE_INIT)
			key(-5);
		waitFor(() -> game.glong.gameState == GameLong.STATE_READY, 5000);
		hold(-5, ms);
		key(-5);
		waitFor(() -> game.card.active || game.doReset != -1 || game.glong.gameState == GameLong.STATE_READY
			&& game.player1.ball.ballState == 0, 30000);
	}

	/** In the long game, at READY: a full drive, and the pause key while the ball flies. */
	static void driveAndPause() throws Exception
	{
		hold(-5, 1000);
		key(-5);
		waitFor(() -> canvas.g_game.player1.ball.ballState != 0, 5000);
		key(-7);
	}

	/** Plays the hole with auto-hole on, one short swing, and closes its card. */
	static void play(int hole) throws Exception
	{
		Game game = canvas.g_game;
		org.junit.Assert.assertEquals(hole, game.hole);
		swing(400);
		waitFor(() -> game.card.active, 20000);
		key(-5);
		waitFor(() -> !game.card.active, 5000);
	}

	/** All that the program printed so far. */
	static String output()
	{
		return out.toString();
	}

	static class TeeStream extends java.io.OutputStream
	{
		final PrintStream console;

		TeeStream(PrintStream console)
		{
			this.console = console;
		}

		public void write(int b)
		{
			console.write(b);
			synchronized (out)
			{
				out.write(b);
			}
		}
	}
}
