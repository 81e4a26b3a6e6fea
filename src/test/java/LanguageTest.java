/*
 * Starts the MIDlet once per locale, adding Force-Locale as an extra JAD line, and checks that the
 * main menu title and one challenge description came out in that language.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 15: Force-Locale picks the texts and the course file of the language. */
public class LanguageTest
{
	@Test
	public void eachLanguageReachesItsMainMenu() throws Exception
	{
		String[][] languages = {{"de-DE", "Hauptmenü", "Schlage deinen Gegner über 18 Löcher."},
			{"es", "Menú principal", "Vence a tu rival en 18 hoyos."},
			{"fr", "Menu principal", "Battez votre adversaire sur 18 trous."},
			{"it", "Menu principale", "Batti il tuo avversario su 18 buche."}};
		for (String[] language : languages)
		{
			GolfMIDlet app = Emulator.start("Force-Locale: " + language[0]);
			assertEquals(language[1], app.canvas.g_menu.title);
			assertEquals(language[2], app.canvas.gamedata.challenges.descrips[0][3]);
			// Destroys this MIDlet before the next pass, so that Emulator.start brings up a new
			// one as a restart.
			app.destroyApp(true);
		}
	}
}
