import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Static player manager holding at most one Player in sound; actual is -1 whenever no player is
 * held.
 */
public class SoundMgr {
	public static final String RES_DIR = "";
	
	public static final int REPEAT_INFINITE = -1;
	
	protected static String[] sndTypes = { "audio/midi", "audio/x-wav" };
	
	public static int TYPE_MID = 0;
	public static int TYPE_WAV = 1;
	
	/*** The sound being played ***/
	protected static Player sound;

	protected static SoundMgr listener;

	/*** Sound and music muting flags **/
	protected static boolean enableSounds = true;
	protected static boolean enableMusic = true;
	public static boolean isPlay = false;

	private static int actual = -1;
	/**
	 * Arguments are copied into statics so the playback thread reads them; a later play() call
	 * overwrites them before an earlier thread may read them.
	 */
	private static int n = 0;
	private static int repeat = 0;

	public static void init() {
	}

	public static void unmuteSounds() {
		enableSounds(true);
	}

	public static void muteSounds() {
		enableSounds(false);
	}

	public static void unmuteMusic() {
		enableMusic(true);
	}

	public static void muteMusic() {
		enableMusic(false);
	}

	/*
	 * Global sound muting enabling true/false. When disable sounds it is stopped the actual sound.
	 */
	public static void enableSounds(boolean enabled) {
		// Stops the current player whether sounds are being enabled or disabled.
		enableSounds = enabled;
		stop();
	}

	/*
	 * Global music muting enabling true/false. When disable music it is stopped the actual sound.
	 */
	public static void enableMusic(boolean enabled) {
		enableMusic = enabled;
		stop();
	}

	

	/*
	 * Load the sound specified
	 */
	public static boolean load(int n) {
		try {
			try {

				// The content type is always audio/midi, whatever the file.
				sound = Manager.createPlayer(new Object().getClass().getResourceAsStream(RES_DIR + GolfMIDlet.sndFiles[n]), sndTypes[TYPE_MID]);
			} catch (Exception e) {
				System.out.println("Exception while loading file '" + GolfMIDlet.sndFiles[n] + "': " + e.getClass().getName());
			}
			return true;
		} catch (Exception e) {
			sound = null;
			return false;
		}
	}

	/*
	 * Stop the sound current playing an play the sound specified, setting also his repeat frequency
	 */
	public static void play(int n, int repeat) {
		// Stored before the mute check, so the request is recorded even while music is disabled.
		SoundMgr.n = n;
		SoundMgr.repeat = repeat;

		// Only the music flag gates playback here.
		if (!enableMusic)
			return;
		
		stop();

		// Loading and prefetching run off the caller's thread so play() returns at once.
		Thread t = new Thread() {
			public void run() {
				if (1 == 0)
					try {
						sleep(500);
					} catch (Exception e) {
					}
				
				int volume = 0;
				
				try {
					// If the tone throws, the outer catch skips loading altogether.
					Manager.playTone(50, 100, 100);
					
					try {
						load(SoundMgr.n);
						
						// Set before realize so stop() can release a player that is still
						// starting.
						actual = SoundMgr.n;
						sound.realize();
						sound.prefetch();
						sound.setLoopCount(SoundMgr.repeat);
						sound.start();
						isPlay = true;
					} catch (Exception e) {
						// On failure, release the player and reset actual so later stop() calls
						// return early.
						isPlay = false;
						try {
							sound.deallocate();
							sound.close();
						} catch (Exception ex) {
						}
						sound = null;
						actual = -1;
					}
				} catch (Exception e) {
				}
			}
		};
		
		t.start();
	}

	/*
	 * Stops the sound played
	 */
	public static void stop() {
		// A player the playback thread has loaded but not yet marked in actual is stopped too.
		if (actual == -1 && sound == null)
			return;
		
		// Stop and release are in separate try blocks so a failing stop still lets the player be
		// closed.
		try {
			sound.stop();
		} catch (Exception e) {
		}
		try {
			sound.deallocate();
			sound.close();
		} catch (Exception e) {
		}
		isPlay = false;
		sound = null;
		actual = -1;
	}

	public static boolean isPlaying() {
		// Reflects the player's real state, which can differ from isPlay.
		return (sound != null) && (sound.getState() == Player.STARTED);
	}

}
