import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 10: an option changed while the ball is in flight is saved in its own byte. */
public class MovingSaveTest
{
	@Test
	public void optionSavedWhileTheBallMoves() throws Exception
	{
		Game game = LongShotTest.quickGame();
		GolfMIDlet app = Emulator.app;
		Emulator.driveAndPause();
		byte[] before = record();
		for (int i = 0; i < 3; i++) // past the greyed challenge info
			Emulator.key(-2);
		Emulator.key(-5); // Options
		assertEquals(MenuCanvas.MENU_OPTIONS, app.canvas.g_menu.m_currentMenu);
		Emulator.key(-5); // units: yards -> metres
		assertFalse(game.yards);
		byte[] after = record();
		assertEquals(0, after[13]);
		before[13] = 0;
		assertArrayEquals(before, after);
	}

	static byte[] record() throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore("TWRecord", false);
		byte[] r = rs.getRecord(1);
		rs.closeRecordStore();
		return r;
	}
}
