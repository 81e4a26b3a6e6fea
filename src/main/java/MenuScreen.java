/*
 * Runs the game's numbered menu screens. setupScreen builds the rows, their flags, the soft-key
 * labels and the layout for one screen from the MIDlet's text tables. paint draws that state over
 * the shared FrameBuffer background, and handleKey moves the cursor, cycles values or moves to
 * another screen by calling setupScreen again. Prompts are boolean fields: fire goes through
 * confirmPending to carry out the open one, and back goes through resumePending to close it.
 * needsRepaint links input to drawing, since handleKey ignores keys until paint has cleared it.
 * initPainter must run before setupScreen or paint, because both use the static painter.
 */
import TW2006.renderer.FrameBuffer;
import TW2006.renderer.PngEncoder;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * All state lives in instance fields that the menu methods share. Each key press changes those
 * fields and then rebuilds the current screen through setupScreen, so no list or label is kept
 * apart from the screen being shown.
 */
final class MenuScreen {
	/**
	 * Stored statically so the static drawGlobe can reach the game objects without an instance.
	 */
	static GolfMIDlet midlet;
	int width;
	int height;
	/**
	 * Row in items that is drawn highlighted and that fire and the arrow keys act on. setupScreen
	 * resets it to 0 or to a screen's first editable row.
	 */
	int selectedIndex;
	/**
	 * Cursor saved before setupScreen runs, because setupScreen overwrites selectedIndex. Callers
	 * copy it back afterwards, and the left/right handlers also use it to pick soft-key labels.
	 */
	int previousIndex;
	/**
	 * Current screen number; it picks the branch taken in setupScreen, paintContent, moveUp,
	 * moveDown and handleKey.
	 */
	byte screenId;
	/**
	 * Screen on which the last fire action was taken. Back on screens 10, 11 and 20 returns to it.
	 * On screen 4, a value of 1 marks entry from the pause menu, which makes the screen read-only.
	 */
	byte pendingAction;
	byte status;
	/**
	 * Always equal to items.length once setupScreen finishes; the movement wrap-around uses it.
	 */
	int itemCount;
	String[] items;
	/**
	 * Parallel to items and passed to drawWrapped as its last flag. In the default case of
	 * moveUp/moveDown a flagged row is stepped over. On the list screens, a row is flagged when
	 * its archive index lookup returns 0.
	 */
	boolean[] itemEnabled;
	/**
	 * First row drawn by paintContent. moveUp decrements it down to 0, and moveDown resets it to 0
	 * when it wraps.
	 */
	int scrollOffset = 0;
	/**
	 * When true, paintContent skips the second pass that redraws the selected row highlighted.
	 */
	boolean suppressHighlight = false;
	static BitmapFont painter = null;
	/**
	 * X position passed to drawWrapped for every row. setupScreen sets it to -1 except on screen
	 * 21, which uses 8 to leave room for right-aligned values.
	 */
	int textX;
	/**
	 * Y of the first row. setupScreen derives it from height per screen; for example, height 208
	 * gives 208/5 = 41 by default.
	 */
	int startY;
	/**
	 * Running Y used while rows are drawn; drawLine advances it by 13 after each row.
	 */
	int currentY;
	/**
	 * Set by setupScreen, the movement methods and loadSelection, and cleared by paint. While it
	 * is set, handleKey drops keys.
	 */
	boolean needsRepaint;
	/**
	 * Soft-key labels handed to midlet.game.setCommands on every paint; null or "" leaves that
	 * side empty.
	 */
	String leftLabel;
	String rightLabel;
	String titleText;
	/**
	 * The prompt flags below are checked in a fixed order by confirmPending and resumePending, so
	 * the first true one decides what fire or back does.
	 */
	boolean exitPrompt = false;
	boolean deletePrompt = false;
	boolean popupOpen = false;
	boolean savePrompt = false;
	boolean firstPaint = true;
	boolean settingsOpen = false;
	boolean gridOpen = false;
	/**
	 * Choices staged for beginHole. They are copied into the game only when confirmPending handles
	 * an open popup.
	 */
	public int selectedCourse = 0;
	public int selectedSlot = 0;
	public int selectedFile = 0;
	public int selectedLevel = 0;
	public int levelCount = 0;
	public int mode = 0;
	public int variant = 0;
	public int subMode = 0;
	public int selectedGroup = 0;
	public int selectedStage = 0;
	public int extra;
	/**
	 * Cell of the 4x4 grid on screen 22, kept in 0..15 by the arrow handlers.
	 */
	int gridCursor = 0;
	/**
	 * Text shown as the single row of screen 20.
	 */
	String errorMessage = null;
	/**
	 * Set by loadSelection: type 1 for courses (".grs" names) and 0 for levels (".crs" names). The
	 * index is the list position less one. Screen 19 reuses both when the player confirms a name.
	 */
	int pendingType;
	int pendingIndex;
	
	/**
	 * Loads the text tables and inserts the MIDlet-Version and MIDlet-Vendor properties into
	 * entries 17 and 18 at fixed character offsets. setupScreen later reloads the texts and
	 * substitutes a %W token instead.
	 */
	public MenuScreen(GolfMIDlet midlet, int width, int height) {
		MenuScreen.midlet = midlet;
		this.screenId = 0;
		this.width = width;
		this.height = height;
		midlet.loadTexts(24);
		StringBuffer s = new StringBuffer(midlet.menuItems[17][0]);
		s.insert(37, ((MIDlet)midlet).getAppProperty("MIDlet-Version"));
		midlet.menuItems[17][0] = s.toString();
		StringBuffer x = new StringBuffer(midlet.menuItems[18][0]);
		x.insert(25, ((MIDlet)midlet).getAppProperty("MIDlet-Vendor"));
		midlet.menuItems[18][0] = x.toString();
	}
	
	/**
	 * Must be called before setupScreen or paint, because both dereference the static painter.
	 */
	public final void initPainter() {
		painter = new BitmapFont(width, height, midlet);
	}
	
	/**
	 * Replaces only the first "%" immediately followed by token, removing both characters. For
	 * example, "v%W." with token 'W' and "1.2" becomes "v1.2.". If no such pair is found, source
	 * is returned unchanged.
	 */
	private static String replaceToken(String source, char token, String replacement) {
		String result = source;
		source.length();
		int len = source.length();
		
		for (int i = 0; i < len; i++) {
			if (source.charAt(i) == '%' && source.charAt(i + 1) == token) {
				result = new StringBuffer()
					.append(source.substring(0, i))
					.append(replacement)
					.append(source.substring(i + 2, len))
					.toString();
				break;
			}
		}
		return result;
	}
	
	/**
	 * Rebuilds the whole screen state for screenType. It first resets the cursor, text x, start y
	 * and painter scroll, then takes the default labels, title and rows from the MIDlet tables,
	 * and lets the switch override them. Callers that want to keep the cursor must restore
	 * previousIndex after calling it.
	 */
	public final void setupScreen(byte screenType) {
		// Texts are reloaded on every call so that the token substitutions below start from fresh
		// strings.
		midlet.loadTexts(24);
		String version = replaceToken(midlet.menuItems[17][0], 'W', ((MIDlet)midlet).getAppProperty("MIDlet-Version"));
		midlet.menuItems[17][0] = new String(version);
		String vendor = replaceToken(midlet.menuItems[18][0], 'W', ((MIDlet)midlet).getAppProperty("MIDlet-Vendor"));
		midlet.menuItems[18][0] = new String(vendor);
		this.suppressHighlight = false;
		this.screenId = screenType;
		this.selectedIndex = 0;
		this.textX = -1;
		this.startY = this.height / 5;
		painter.scrollOffset = 0;
		// Default soft keys come from column 0 of both option rows; many cases switch them to
		// column 1 or 2.
		this.rightLabel = midlet.menuOptions[screenType][0][0];
		this.leftLabel = midlet.menuOptions[screenType][1][0];
		this.titleText = midlet.menuTitles[screenType];
		this.items = midlet.menuItems[screenType];
		
		switch (screenType) {
		// When no save exists, the resume entry (row 0) is dropped and six rows remain; handleKey
		// adds 1 to the chosen row to map back to the full list.
		case 0:
			this.itemEnabled = new boolean[] { false, false, false, false, false, false, false };
			if (!midlet.saveLoaded) {
				this.items = new String[] {
						midlet.menuItems[screenType][1],
						midlet.menuItems[screenType][2],
						midlet.menuItems[screenType][3],
						midlet.menuItems[screenType][4],
						midlet.menuItems[screenType][5],
						midlet.menuItems[screenType][6]
				};
			}
			// Alternate labels are used only when neither the exit prompt nor the popup is
			// showing; those prompts keep the column-0 labels.
			if (!this.exitPrompt && !this.popupOpen) {
				this.rightLabel = midlet.menuOptions[screenType][0][1];
				this.leftLabel = midlet.menuOptions[screenType][1][1];
			}
			break;
		// Pause menu. Unless musicEnabled is 1, row 3 is flagged, so the cursor steps over it and
		// fire on it does nothing.
		case 1:
			if (midlet.game.game.musicEnabled == 1) {
				this.itemEnabled = new boolean[] { false, false, false, false, false, false, false, false };
			} else {
				this.itemEnabled = new boolean[] { false, false, false, true, false, false, false, false };
			}
			if (!this.exitPrompt && !this.deletePrompt) {
				this.rightLabel = null;
				this.leftLabel = midlet.menuOptions[screenType][1][1];
			}
			break;
		// Variant 0 adds a fourth label/value pair for the single hole number, giving 8 rows
		// instead of 6. With unityDeployed the course and file values get arrows and can be
		// cycled. Without it they are fixed, and the cursor starts on row 4, the variant value.
		case 2:
			if (this.variant == 0) {
				if (GolfMIDlet.unityDeployed) {
					this.itemEnabled = new boolean[] { false, false, false, false, false, false, false, false };
					this.items = new String[] {
							midlet.menuItems[screenType][0],
							"< " + midlet.game.splash.courses.names[this.selectedCourse] + " >",
							midlet.menuItems[screenType][1],
							"< " + midlet.game.splash.levels.names[this.selectedFile] + " >",
							midlet.menuItems[screenType][2],
							"< " + midlet.menuExtras[screenType][this.variant] + " >",
							midlet.menuItems[screenType][3],
							"< " + Integer.toString(this.selectedLevel + 1) + " >"
					};
				} else {
					this.itemEnabled = new boolean[] { false, false, false, false, false, false, false, false };
					this.items = new String[] {
							midlet.menuItems[screenType][0],
							midlet.game.splash.courses.names[this.selectedCourse],
							midlet.menuItems[screenType][1],
							midlet.game.splash.levels.names[this.selectedFile],
							midlet.menuItems[screenType][2],
							"< " + midlet.menuExtras[screenType][this.variant] + " >",
							midlet.menuItems[screenType][3],
							"< " + Integer.toString(this.selectedLevel + 1) + " >"
					};
					this.selectedIndex = 4;
				}
			} else if (GolfMIDlet.unityDeployed) {
				this.itemEnabled = new boolean[] { false, false, false, false, false, false };
				this.items = new String[] {
						midlet.menuItems[screenType][0],
						"< " + midlet.game.splash.courses.names[this.selectedCourse] + " >",
						midlet.menuItems[screenType][1],
						"< " + midlet.game.splash.levels.names[this.selectedFile] + " >",
						midlet.menuItems[screenType][2],
						"< " + midlet.menuExtras[screenType][this.variant] + " >"
				};
			} else {
				this.itemEnabled = new boolean[] { false, false, false, false, false, false };
				this.items = new String[] {
						midlet.menuItems[screenType][0],
						midlet.game.splash.courses.names[this.selectedCourse],
						midlet.menuItems[screenType][1],
						midlet.game.splash.levels.names[this.selectedFile],
						midlet.menuItems[screenType][2],
						"< " + midlet.menuExtras[screenType][this.variant] + " >"
				};
				this.selectedIndex = 4;
			}
			// A course name is lower-cased with spaces turned into underscores and given ".grs",
			// so "Pine Hill" is looked up as "pine_hill.grs". A result of 0 flags the course row,
			// except for course 0.
			if (TW2006.archive.ArchiveIndex
					.indexOf(midlet.game.splash.courses.names[this.selectedCourse]
							.replace(' ', '_').toLowerCase() + ".grs") == 0
					&& this.selectedCourse != 0) {
				this.itemEnabled[1] = true;
			}
			// The file row is flagged the same way, using localizeCourseName on the name plus
			// ".crs", again skipping entry 0.
			if (TW2006.archive.ArchiveIndex
					.indexOf(GolfMIDlet.localizeCourseName(midlet.game.splash.levels.names[this.selectedFile] + ".crs")) == 0
					&& this.selectedFile != 0) {
				this.itemEnabled[3] = true;
			}
			// The left label is shown when the cursor sits on a flagged pair. It is blanked when a
			// pair is flagged but the cursor was not on it before this rebuild.
			if ((this.itemEnabled[3] && this.selectedIndex == 2)
					|| (this.itemEnabled[1] && this.selectedIndex == 0)) {
				this.leftLabel = midlet.menuOptions[screenType][1][1];
			} else if ((this.itemEnabled[3] && this.previousIndex != 2)
					|| (this.itemEnabled[1] && this.previousIndex != 0)) {
				this.leftLabel = "";
			}
			// An open popup replaces both labels, overriding the choice above.
			if (this.popupOpen) {
				this.rightLabel = midlet.menuOptions[screenType][0][1];
				this.leftLabel = midlet.menuOptions[screenType][1][2];
			}
			break;
		// Two-fifths down the screen; height 208 gives 208/5*2 = 82.
		case 3:
			this.startY = this.height / 5 * 2;
			this.itemEnabled = new boolean[] { false, false, false, false };
			// With unityDeployed, the group's course name is shown with arrows and can be cycled.
			// Otherwise there are three fixed rows and no highlight. itemEnabled keeps four slots
			// in both cases, because index 3 is read by paint and handleKey.
			if (GolfMIDlet.unityDeployed) {
				this.items = new String[] {
						midlet.menuItems[screenType][0],
						"< " + midlet.game.splash.courses.names[midlet.game.splash.groups.courseIndex[this.selectedGroup]] + " >",
						midlet.menuItems[screenType][1],
						midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]]
				};
			} else {
				this.items = new String[] {
						midlet.game.splash.courses.names[0],
						midlet.menuItems[screenType][1],
						midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]]
				};
				this.suppressHighlight = true;
			}
			// The group's level name is looked up directly. A result of 0 flags slot 3 (except for
			// group 0), which shows a message in paint and makes fire start loadSelection.
			if (TW2006.archive.ArchiveIndex
					.indexOf(midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]]) == 0
					&& this.selectedGroup != 0) {
				this.itemEnabled[3] = true;
				this.leftLabel = midlet.menuOptions[screenType][1][1];
			}
			break;
		case 4:
			// Nine pixels up from height/5 so that eight rows fit; rows 3 and 6 are blank spacers
			// that moveUp and moveDown jump over.
			this.startY -= 9;
			this.itemEnabled = new boolean[] { false, false, false, false, false, false, false, false };
			if (GolfMIDlet.unityDeployed) {
				this.items = new String[] {
						midlet.game.splash.courses.names[midlet.game.splash.groups.courseIndex[this.selectedGroup]],
						midlet.menuItems[screenType][0],
						midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]],
						"",
						midlet.menuItems[screenType][1],
						"< " + midlet.game.splash.courses.names[this.selectedCourse] + " >",
						"",
						"< " + midlet.menuItems[screenType][2] + (this.selectedStage + 1) + " >"
				};
				// The cursor starts on the cyclable course row; in the other layout it starts on
				// the stage row 7.
				this.selectedIndex = 4;
			} else {
				this.items = new String[] {
						midlet.game.splash.courses.names[0],
						midlet.menuItems[screenType][0],
						midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]],
						"",
						midlet.menuItems[screenType][1],
						midlet.game.splash.courses.names[this.selectedCourse],
						"",
						"< " + midlet.menuItems[screenType][2] + (this.selectedStage + 1) + " >"
				};
				this.selectedIndex = 7;
			}
			// The course row at index 5 is flagged by the same ".grs" lookup as on screen 2, and
			// the label switches to column 2.
			if (TW2006.archive.ArchiveIndex
					.indexOf(midlet.game.splash.courses.names[this.selectedCourse]
							.replace(' ', '_').toLowerCase() + ".grs") == 0
					&& this.selectedCourse != 0) {
				this.itemEnabled[5] = true;
				this.leftLabel = midlet.menuOptions[screenType][1][2];
			}
			// When entered from the pause menu, the arrows are stripped from the course and stage
			// rows, the left label and highlight are removed, and handleKey ignores fire and
			// left/right.
			if (this.pendingAction == 1) {
				this.leftLabel = null;
				this.items[5] = midlet.game.splash.courses.names[this.selectedCourse];
				this.items[7] = midlet.menuItems[screenType][2] + (this.selectedStage + 1);
				this.suppressHighlight = true;
			}
			if (this.popupOpen) {
				this.rightLabel = midlet.menuOptions[screenType][0][1];
				this.leftLabel = midlet.menuOptions[screenType][1][1];
			}
			break;
		case 5:
			this.startY = this.height * 1 / 3;
			// Stage 3 is the last one handled here. With unityDeployed it still gets a blank row
			// and entry 4; otherwise only three rows are shown. Earlier stages show entry 3 after
			// a blank row, and fire on screen 5 either advances the stage or returns to screen 3.
			if (this.selectedStage == 3) {
				if (GolfMIDlet.unityDeployed) {
					this.itemEnabled = new boolean[] { false, false, false, false, false, false, false };
					this.items = new String[] {
							midlet.menuItems[screenType][0],
							midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]],
							midlet.menuItems[screenType][1] + (this.selectedStage + 1) + " "
									+ midlet.menuItems[screenType][2],
									"",
									midlet.menuItems[screenType][4]
					};
				} else {
					this.itemEnabled = new boolean[] { false, false, false, false, false };
					this.items = new String[] {
							midlet.menuItems[screenType][0],
							midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]],
							midlet.menuItems[screenType][1] + (this.selectedStage + 1) + " "
									+ midlet.menuItems[screenType][2]
					};
				}
			} else {
				this.itemEnabled = new boolean[] { false, false, false, false, false };
				this.items = new String[] {
						midlet.menuItems[screenType][0],
						midlet.game.splash.levels.names[midlet.game.splash.groups.levelIndex[this.selectedGroup]],
						midlet.menuItems[screenType][1] + (this.selectedStage + 1) + " "
								+ midlet.menuItems[screenType][2],
								"",
								midlet.menuItems[screenType][3]
				};
			}
			this.suppressHighlight = true;
			break;
		case 6:
			// One third down; height 208 gives 69. Fire returns to screen 4.
			this.startY = this.height * 1 / 3;
			this.itemEnabled = new boolean[] { false, false, false };
			this.items = new String[] {
					midlet.menuItems[screenType][0],
					"",
					midlet.menuItems[screenType][1]
			};
			this.suppressHighlight = true;
			break;
		case 7:
			// With unityDeployed, items keeps the full menuItems row and five flags. Otherwise
			// only entries 2 and 3 are offered, and handleKey maps rows 0 and 1 to screens 21 and
			// 22.
			if (GolfMIDlet.unityDeployed) {
				this.itemEnabled = new boolean[] { false, false, false, false, false };
			} else {
				this.itemEnabled = new boolean[] { false, false };
				this.items = new String[] {
						midlet.menuItems[screenType][2],
						midlet.menuItems[screenType][3]
				};
			}
			break;
		// One row per course name. Row 0 always holds names[0] unflagged; the loop fills rows
		// 1..count-1 and flags those whose ".grs" lookup returns 0.
		case 8:
			this.itemEnabled = new boolean[midlet.game.splash.courses.count];
			this.items = new String[midlet.game.splash.courses.count];
			for (int i = 0; i < midlet.game.splash.courses.count - 1; i++) {
				if (TW2006.archive.ArchiveIndex
						.indexOf(midlet.game.splash.courses.names[i + 1]
								.replace(' ', '_').toLowerCase() + ".grs") != 0) {
					this.itemEnabled[i + 1] = false;
				} else {
					this.itemEnabled[i + 1] = true;
				}
				this.items[i + 1] = midlet.game.splash.courses.names[i + 1];
			}
			// selectedIndex was reset to 0 above, so entering the list always clears the left
			// label; the up and down handlers set it again as the cursor moves.
			if (this.selectedIndex == 0) {
				this.leftLabel = null;
			}
			this.itemEnabled[0] = false;
			this.items[0] = midlet.game.splash.courses.names[0];
			break;
		// Same layout as screen 8, built from the level names with the localized ".crs" lookup.
		case 9:
			this.itemEnabled = new boolean[midlet.game.splash.levels.count];
			this.items = new String[midlet.game.splash.levels.count];
			for (int i = 0; i < midlet.game.splash.levels.count - 1; i++) {
				if (TW2006.archive.ArchiveIndex
						.indexOf(GolfMIDlet.localizeCourseName(midlet.game.splash.levels.names[i + 1] + ".crs")) != 0) {
					this.itemEnabled[i + 1] = false;
				} else {
					this.itemEnabled[i + 1] = true;
				}
				this.items[i + 1] = midlet.game.splash.levels.names[i + 1];
			}
			if (this.selectedIndex == 0) {
				this.leftLabel = null;
			}
			this.itemEnabled[0] = false;
			this.items[0] = midlet.game.splash.levels.names[0];
			break;
		case 10:
			this.itemEnabled = new boolean[] { false, false, false, false };
			// Row 0 names the unit with entry 4 when metric is set and entry 5 otherwise. Rows 1
			// to 3 get ": " plus entry 6 when their option is on or entry 7 when off, and then a
			// closing " >".
			if (midlet.game.game.metric) {
				this.items = new String[] {
						"< " + midlet.menuItems[screenType][0] + ": "
								+ midlet.menuItems[screenType][4] + " >",
								"< " + midlet.menuItems[screenType][1],
								"< " + midlet.menuItems[screenType][2],
								"< " + midlet.menuItems[screenType][3]
				};
			} else {
				this.items = new String[] {
						"< " + midlet.menuItems[screenType][0] + ": "
								+ midlet.menuItems[screenType][5] + " >",
								"< " + midlet.menuItems[screenType][1],
								"< " + midlet.menuItems[screenType][2],
								"< " + midlet.menuItems[screenType][3]
				};
			}
			if (midlet.musicOn) {
				this.items[1] = (new StringBuffer(this.items[1])).append(": ")
						.append(midlet.menuItems[screenType][6]).toString();
			} else {
				this.items[1] = (new StringBuffer(this.items[1])).append(": ")
						.append(midlet.menuItems[screenType][7]).toString();
			}
			if (midlet.game.game.autoPutt) {
				this.items[2] = (new StringBuffer(this.items[2])).append(": ")
						.append(midlet.menuItems[screenType][6]).toString();
			} else {
				this.items[2] = (new StringBuffer(this.items[2])).append(": ")
						.append(midlet.menuItems[screenType][7]).toString();
			}
			if (midlet.game.game.autoAim) {
				this.items[3] = (new StringBuffer(this.items[3])).append(": ")
						.append(midlet.menuItems[screenType][6]).toString();
			} else {
				this.items[3] = (new StringBuffer(this.items[3])).append(": ")
						.append(midlet.menuItems[screenType][7]).toString();
			}
			this.items[1] = (new StringBuffer(this.items[1])).append(" >").toString();
			this.items[2] = (new StringBuffer(this.items[2])).append(" >").toString();
			this.items[3] = (new StringBuffer(this.items[3])).append(" >").toString();
			break;
		case 11:
			// With unityDeployed, all seven help topics are listed. Otherwise entries 3 and 4 are
			// left out, and handleKey maps the five rows to screens 12, 13, 14, 17 and 18.
			if (GolfMIDlet.unityDeployed) {
				this.itemEnabled = new boolean[] { false, false, false, false, false, false, false };
				this.items = new String[] {
						midlet.menuItems[screenType][0],
						midlet.menuItems[screenType][1],
						midlet.menuItems[screenType][2],
						midlet.menuItems[screenType][3],
						midlet.menuItems[screenType][4],
						midlet.menuItems[screenType][5],
						midlet.menuItems[screenType][6]
				};
			} else {
				this.itemEnabled = new boolean[] { false, false, false, false, false, false };
				this.items = new String[] {
						midlet.menuItems[screenType][0],
						midlet.menuItems[screenType][1],
						midlet.menuItems[screenType][2],
						midlet.menuItems[screenType][5],
						midlet.menuItems[screenType][6]
				};
			}
			break;
		case 12:
			// Text pages keep the menuItems row as their text. The painter scrolls a 13-line
			// window that the up and down keys move; height 208 gives a start y of 208/10*2 + 10 =
			// 50.
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 13:
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 14:
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 15:
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 16:
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 17:
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 18:
			this.startY = this.height / 10 * 2 + 10;
			painter.visibleLines = 13;
			this.itemEnabled = new boolean[] { false };
			this.suppressHighlight = true;
			break;
		case 19:
			this.startY = this.height * 2 / 3;
			this.itemEnabled = new boolean[] { false };
			// Shows the name typed so far as the only row, two-thirds down the screen.
			this.items = new String[] { NameInput.input.toString() };
			this.suppressHighlight = true;
			break;
		case 20:
			this.itemEnabled = new boolean[] { false };
			this.items = new String[] { this.errorMessage };
			this.suppressHighlight = true;
			break;
		case 21:
			// Labels start at x 8, while paintContent right-aligns the values at width-8 from the
			// same start y, so each value lines up with its label. Soft-key columns are swapped
			// here compared with the other screens.
			this.textX = 8;
			this.startY = this.height / 5 + 2;
			this.itemEnabled = new boolean[] { false, false, false, false, false, false, false, false, false };
			if (!this.settingsOpen) {
				this.leftLabel = midlet.menuOptions[screenType][0][1];
				this.rightLabel = midlet.menuOptions[screenType][1][1];
			}
			this.suppressHighlight = true;
			break;
		case 22:
			// Two text rows sit 42 pixels above the bottom, below the grid. They come from
			// menuExtras at gridCursor+1 and gridCursor+17, so cursor 5 shows entries 6 and 22.
			// While the reset prompt is open, both rows are blank.
			this.startY = this.height - 42;
			this.itemEnabled = new boolean[] { false, false };
			if (this.gridOpen) {
				this.items = new String[] { "", "" };
			} else {
				this.items = new String[] {
						midlet.menuExtras[screenType][this.gridCursor + 1],
						midlet.menuExtras[screenType][this.gridCursor + 17]
				};
				this.leftLabel = midlet.menuOptions[screenType][0][1];
				this.rightLabel = midlet.menuOptions[screenType][1][1];
			}
			this.suppressHighlight = true;
			break;
		case 23:
			// Levels 1..L-1 fill indices 0..L-2, and courses 1..C-1 follow from index L-1. For
			// example, L=4 and C=3 give five rows, with courses at 3 and 4. confirmPending maps a
			// selected index back with the same offsets.
			this.itemEnabled = new boolean[midlet.game.splash.levels.count
					+ midlet.game.splash.courses.count - 2];
			this.items = new String[midlet.game.splash.levels.count
					+ midlet.game.splash.courses.count - 2];
			for (int i = 1; i < midlet.game.splash.levels.count; i++) {
				this.items[i - 1] = midlet.game.splash.levels.names[i];
				if (TW2006.archive.ArchiveIndex
						.indexOf(GolfMIDlet.localizeCourseName(midlet.game.splash.levels.names[i] + ".crs")) == 0) {
					this.itemEnabled[i - 1] = true;
					this.leftLabel = null;
				}
			}
			for (int i = 1; i < midlet.game.splash.courses.count; i++) {
				this.items[midlet.game.splash.levels.count - 2 + i] = midlet.game.splash.courses.names[i];
				if (TW2006.archive.ArchiveIndex
						.indexOf(midlet.game.splash.courses.names[i]
								.replace(' ', '_').toLowerCase() + ".grs") == 0) {
					this.itemEnabled[midlet.game.splash.levels.count - 2 + i] = true;
					this.leftLabel = null;
				}
			}
			// selectedIndex is 0 here, so the right label depends only on whether the first row is
			// flagged.
			if (!this.itemEnabled[this.selectedIndex]) {
				this.rightLabel = midlet.menuOptions[screenType][1][0];
			}
			break;
		default:
			break;
		}
		
		// Every case leaves items set, so the row count always matches the array the painter
		// walks.
		this.itemCount = this.items.length;
		this.needsRepaint = true;
	}
	
	/**
	 * Draws every row plainly, then redraws the selected row highlighted, then draws the screen's
	 * bottom message or custom content. y is the bottom message line, 28 pixels above the bottom
	 * edge and adjusted per screen.
	 */
	private void paintContent(Graphics g) {
		int y = this.height - 28;
		this.currentY = this.startY;
		// Screens 4 and 22 shift all rows up 10 pixels to make room; screen 4 moves its message up
		// too, and screen 21 moves its message 5 pixels.
		if (this.screenId == 22 || this.screenId == 4) {
			this.currentY -= 10;
		}
		if (this.screenId == 4) {
			y -= 10;
		}
		if (this.screenId == 21) {
			y -= 5;
		}
		
		for (int i = this.scrollOffset; i < this.itemCount; i++) {
			this.drawLine(g, this.items[i], false, this.itemEnabled[i]);
		}
		
		if (!this.suppressHighlight) {
			// The highlight is placed by index at the fixed 13-pixel row pitch that drawLine uses;
			// it repeats the 10-pixel shift on screen 4.
			this.currentY = this.startY + this.selectedIndex * 13;
			if (this.screenId == 4) {
				this.currentY -= 10;
			}
			this.drawLine(g, this.items[this.selectedIndex], true,
					this.itemEnabled[this.selectedIndex]);
		}
		
		switch (this.screenId) {
		case 0:
			if (this.exitPrompt) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, y, 145, false, false, false);
			}
			// Lowering y here lifts the popup text drawn after the switch by 20 pixels on screens
			// 0 and 2.
			y -= 20;
			break;
		case 1:
			// The delete message is hidden while the game waits for input; the exit message is
			// used otherwise.
			if (this.deletePrompt && !midlet.game.waitingForInput) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, y, 145, false, false, false);
			} else if (this.exitPrompt) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][1], g,
						-1, y, 145, false, false, false);
			}
			break;
		case 2:
			// Each flagged pair shows its own message only while the cursor is on the label row
			// above its value.
			if (this.itemEnabled[1] && this.selectedIndex == 0) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][5], g,
						-1, y, 145, false, false, false);
			}
			if (this.itemEnabled[3] && this.selectedIndex == 2) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][4], g,
						-1, y, 145, false, false, false);
			}
			y -= 20;
			break;
		case 3:
			if (this.itemEnabled[3]) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, y, 145, false, false, false);
			}
			break;
		case 4:
			// The message for the flagged course shows only with the cursor on row 4. Otherwise
			// the stage description is wrapped across almost the full width, 61 pixels above the
			// bottom, unless the popup is open.
			if (this.itemEnabled[5] && this.selectedIndex == 4) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, y, 145, false, false, false);
			} else if (!this.popupOpen) {
				painter.drawWrapped(
						midlet.game.splash.groups.labels[this.selectedGroup][this.selectedStage],
						g, -1, this.height - 61, this.width - 2, false, false,
						false);
			}
			break;
		case 8:
		case 9:
			if (this.itemEnabled[this.selectedIndex]) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, y, 145, false, false, false);
			}
			break;
		case 21:
			int statY = this.height * 1 / 5 + 2;
			int statX = this.width - 8;
			// Nine values, one per 13-pixel row. Indices 7 and 8 are converted with
			// FixedMath.toFixed and formatted as distances; the rest are printed as plain
			// integers.
			for (int i = 0; i < 9; i++) {
				switch (i) {
				case 7:
				case 8:
					painter.drawText(
							midlet.game.game.formatDistance(FixedMath
									.toFixed(midlet.game.splash.stats.values[i])),
									g, statX, statY, true, false, false);
					break;
				default:
					painter.drawText(
							"" + midlet.game.splash.stats.values[i], g, statX,
							statY, true, false, false);
				}
				statY += 13;
			}
			if (this.settingsOpen) {
				// Repaints the background below y to cover the rows before drawing the reset
				// prompt, then restores the full clip.
				g.setClip(0, y, this.width, this.height - y);
				g.drawImage(FrameBuffer.image, 0, 0, 0);
				g.setClip(0, 0, this.width, this.height);
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, y, 145, false, false, false);
			}
			break;
		case 22:
			// Cell size comes from the width. With width 176, (176-62)/4 - 1 = 27, so the
			// 108-pixel grid starts at x (176-108)/2 = 34 and y 20.
			int cellW = (this.width - 62) / 4 - 1;
			int cellH = cellW;
			
			g.setColor(0x000000);
			int cellNum = 0;
			
			for (int i = 0; i < 4; i++) {
				for (int j = 0; j < 4; j++) {
					cellNum++;
					// The cursor cell is filled and the others are outlined. The last column is
					// drawn one pixel narrower, and filled cells one pixel wider except in that
					// column.
					if (cellNum - 1 != this.gridCursor) {
						if (j != 3) {
							g.drawRect((this.width - cellW * 4) / 2 + cellW * j,
									20 + cellH * i, cellW, cellH);
						} else {
							g.drawRect((this.width - cellW * 4) / 2 + cellW * j,
									20 + cellH * i, cellW - 1, cellH);
						}
					} else if (j != 3) {
						g.fillRect((this.width - cellW * 4) / 2 + cellW * j,
								20 + cellH * i, cellW + 1, cellH);
					} else {
						g.fillRect((this.width - cellW * 4) / 2 + cellW * j,
								20 + cellH * i, cellW, cellH);
					}
					if (midlet.game.splash.unlocks.unlocked[cellNum - 1]) {
						// The clip window is a third of the ball image wide and centred on the
						// cell. Anchor 3 (HCENTER|VCENTER) draws the image centred a third of its
						// width to the right, so only the image's leftmost third shows through.
						g.setClip(
								(this.width - cellW * 4) / 2 + cellW * j
								+ cellW / 2 + 1
								- midlet.game.game.ballImage.getWidth() / 6,
								44 + cellH * i + 2
								- midlet.game.game.ballImage.getHeight() / 2,
								midlet.game.game.ballImage.getWidth() / 3,
								midlet.game.game.ballImage.getHeight());
						g.drawImage(
								midlet.game.game.ballImage,
								(this.width - cellW * 4) / 2 + cellW * j
								+ cellW / 2 + 1
								+ midlet.game.game.ballImage.getWidth() / 3,
								44 + cellH * i + 2, 3);
						g.setClip(0, 0, this.width, this.height);
					}
				}
			}
			if (this.gridOpen) {
				painter.drawWrapped(midlet.menuExtras[this.screenId][0], g,
						-1, this.height - 38, 145, false, false, false);
			}
			break;
		case 23:
			// The save prompt wraps the selected row's name between two fixed texts; otherwise the
			// screen shows the free size reported by the record store.
			if (this.savePrompt) {
				painter.drawWrapped(
						midlet.menuExtras[this.screenId][1]
								+ this.items[this.selectedIndex]
										+ midlet.menuExtras[this.screenId][2],
										g, -1, this.height - 38, 145, false, false, false);
			} else {
				int available = 0;
				try {
					// Opening with create=true makes the store exist. Any failure is swallowed,
					// and the count then stays 0.
					RecordStore store = RecordStore.openRecordStore("TWTestData", true);
					available = store.getSizeAvailable();
					store.closeRecordStore();
				} catch (Exception exception) {
				}
				painter.drawWrapped("" + available + " "
						+ midlet.menuExtras[this.screenId][0], g, -1, y, 145,
						false, false, false);
			}
			break;
		default:
			break;
		}
		
		// Restores a 25-pixel background strip starting 5 pixels above y before drawing the popup
		// text, so the text does not overlap earlier drawing.
		if (this.popupOpen) {
			g.setClip(0, y - 5, this.width, 25);
			g.drawImage(FrameBuffer.image, 0, 0, 0);
			g.setClip(0, 0, this.width, this.height);
			painter.drawWrapped(midlet.menuExtras[0][1], g, -1, y, 145, false,
					false, false);
		}
	}
	
	// Points the background camera from the hole position and renders the scene.
	private static void drawGlobe() {
		// Hole coordinates are shifted left 12 bits before FixedMath uses them, and that shift is
		// repeated in each sign test below.
		int heading = FixedMath.computeAngle(0, 0,
				midlet.game.game.holePosition.x << 12,
				midlet.game.game.holePosition.z << 12, 0);
		// The camera offset is a fixed distance along the heading, split into its cosine and sine
		// parts.
		int offsetX = FixedMath.mulFixed(655360, FixedMath.cosFixed(heading));
		int offsetZ = FixedMath.mulFixed(655360, FixedMath.sinFixed(heading));
		// Converts the heading into the angular value that the yaw formulas below pass through
		// FixedMath.toInt.
		int angle = FixedMath.divFixed(FixedMath.mulFixed(heading, Lookup.angles),
				205887);
		int yaw;
		// The signs of x and z choose a quadrant. Each quadrant picks a yaw base of 270 or 90,
		// adds or subtracts the angle, and negates offset components. When either coordinate is
		// exactly 0, no branch matches, so yaw falls back to 90 with the offsets left as computed.
		if (0 > midlet.game.game.holePosition.x << 12
				&& 0 > midlet.game.game.holePosition.z << 12) {
			yaw = 270 - FixedMath.toInt(angle);
		} else if (0 > midlet.game.game.holePosition.x << 12
				&& 0 < midlet.game.game.holePosition.z << 12) {
			offsetZ = -offsetZ;
			yaw = 270 + FixedMath.toInt(angle);
		} else if (0 < midlet.game.game.holePosition.x << 12
				&& 0 < midlet.game.game.holePosition.z << 12) {
			offsetZ = -offsetZ;
			offsetX = -offsetX;
			yaw = 90 - FixedMath.toInt(angle);
		} else if (0 < midlet.game.game.holePosition.x << 12
				&& 0 > midlet.game.game.holePosition.z << 12) {
			offsetX = -offsetX;
			yaw = 90 + FixedMath.toInt(angle);
		} else {
			yaw = 90;
		}
		// Camera height is the hole height, shifted the same way, plus a fixed lift.
		FrameBuffer.setCamera((byte) 2,
				FrameBuffer.toFixedValue(0 + offsetX),
				FrameBuffer.toFixedValue((midlet.game.game.holePosition.height << 12)
						+ 983040),
						FrameBuffer.toFixedValue(0 + offsetZ));
		FrameBuffer.setCameraParam((byte) 2, yaw, 10);
		// Course 0 sets parameter 43 of the hole data on camera 2; every other course sets
		// parameter 11.
		if (midlet.game.game.courseIndex == 0) {
			FrameBuffer.setCameraParam((byte) 2,
					GolfHoleScreen.holeData, 43);
		} else {
			FrameBuffer.setCameraParam((byte) 2,
					GolfHoleScreen.holeData, 11);
		}
		PngEncoder.encode();
	}
	
	public final void paint(Graphics g) {
		// Skipped when nothing has changed, so repeated paint calls are cheap and the previous
		// frame stays on screen.
		if (!this.needsRepaint) {
			return;
		}
		this.needsRepaint = false;
		// The scene is rendered into FrameBuffer.image only on the first paint; later paints, and
		// the strip restores in paintContent, reuse that image.
		if (this.firstPaint) {
			drawGlobe();
			this.firstPaint = false;
		}
		g.drawImage(FrameBuffer.image, 0, 0, 0);
		painter.setMode(0);
		this.paintContent(g);
		painter.setMode(0);
		// Title y is 8 on the grid screen, 5 on the crowded screen 4 and 15 elsewhere.
		if (this.screenId == 22) {
			painter.drawText(this.titleText, g, -1, 8, false, false, false);
		} else if (this.screenId == 4) {
			painter.drawText(this.titleText, g, -1, 5, false, false, false);
		} else {
			painter.drawText(this.titleText, g, -1, 15, false, false, false);
		}
		// Soft keys are pushed on every paint, so label changes made by key handlers take effect
		// at the next paint.
		midlet.game.setCommands(this.leftLabel, this.rightLabel);
	}
	
	/**
	 * Moves the cursor up by amount and wraps to itemCount - amount. For example, 8 rows and
	 * amount 2 turn 0 into 6, which keeps screen 2 on its label rows.
	 */
	private void moveUp(int amount) {
		this.needsRepaint = true;
		this.selectedIndex -= amount;
		if (this.selectedIndex < 0) {
			this.selectedIndex = this.itemCount - amount;
		}
		if (this.scrollOffset > 0) {
			--this.scrollOffset;
		}
		switch (this.screenId) {
		case 2:
			// On screen 2 without unityDeployed, rows 0 to 3 are fixed, so any move below 4 wraps
			// to the last pair. With 8 rows, going up from 4 gives 2 and then 6; with 6 rows it
			// returns to 4.
			if (!GolfMIDlet.unityDeployed && this.selectedIndex < 4) {
				this.selectedIndex = this.itemCount - amount;
				return;
			}
			break;
		case 4:
			// With unityDeployed, up from 7 skips spacer 6 to reach 4, and up from 4 lands on 3
			// and wraps to 7. Without it, the cursor stays on stage row 7.
			if (GolfMIDlet.unityDeployed) {
				if (this.selectedIndex == 6) {
					this.selectedIndex = 4;
					return;
				}
				if (this.selectedIndex == 3) {
					this.selectedIndex = 7;
					return;
				}
			} else {
				this.selectedIndex = 7;
				return;
			}
			break;
		// The list screens move one row at a time, and flagged rows remain selectable.
		case 8:
		case 9:
		case 23:
			return;
		default:
			// When the new row is flagged, the method recurses to step again, so the cursor lands
			// on an unflagged row.
			if (this.itemEnabled[this.selectedIndex]) {
				this.moveUp(amount);
			}
			return;
		}
	}
	
	/**
	 * Moves down by amount; passing the last row wraps to 0 and resets scrolling.
	 */
	private void moveDown(int amount) {
		this.needsRepaint = true;
		this.selectedIndex += amount;
		if (this.selectedIndex > this.itemCount - 1) {
			this.selectedIndex = 0;
			this.scrollOffset = 0;
		}
		switch (this.screenId) {
		case 2:
			// Without unityDeployed, a wrap to 0 is redirected to 4. With 8 rows, going down from
			// 6 gives 8, then 0, then 4.
			if (!GolfMIDlet.unityDeployed) {
				if (this.selectedIndex == 0) {
					this.selectedIndex = 4;
					return;
				}
				return;
			}
			break;
		case 4:
			if (GolfMIDlet.unityDeployed) {
				// Down from 4 lands on spacer 5 and jumps to 7; down from 7 wraps to 0 and jumps
				// to 4.
				if (this.selectedIndex == 5) {
					this.selectedIndex = 7;
					return;
				}
				if (this.selectedIndex == 0) {
					this.selectedIndex = 4;
					return;
				}
			} else {
				this.selectedIndex = 7;
				return;
			}
			break;
		case 8:
		case 9:
		case 23:
			return;
		default:
			// Flagged rows are skipped by recursion, as in moveUp.
			if (this.itemEnabled[this.selectedIndex]) {
				this.moveDown(amount);
			}
		}
	}
	
	/**
	 * The values 1, 2, 5 and 6 used for up, left, right and down match the MIDP Canvas game-action
	 * constants. 20, 22 and -22 act as fire, and 21, -21 and -8 act as back.
	 */
	public final void handleKey(int keyCode) {
		// Keys arriving before the last change was painted are dropped, so fast presses cannot act
		// on a state the player has not seen.
		if (this.needsRepaint) {
			return;
		}
		this.previousIndex = this.selectedIndex;
		// On screens 21 and 22 with no prompt open, the 21 and -21 keys become -8, so back goes
		// straight to screen 7 instead of opening a prompt.
		if (!this.gridOpen && !this.settingsOpen) {
			switch (this.screenId) {
			case 21:
			case 22:
				if (keyCode == 21 || keyCode == -21) {
					keyCode = -8;
				}
			}
		}
		// && binds tighter than ||, so while any prompt is open only the 21/22 keys get through,
		// and the arrows are ignored.
		if (!this.exitPrompt && !this.popupOpen && !this.deletePrompt
				&& !this.savePrompt || keyCode == 21 || keyCode == -21
				|| keyCode == 22 || keyCode == -22) {
			switch (this.screenId) {
			// From the pause menu, screen 4 drops fire. Otherwise the case falls through so that
			// fire acts like right on screens 2, 3 and 4.
			case 4:
				if (this.pendingAction == 1 && keyCode == 20) {
					return;
				}
			case 2:
			case 3:
				if (keyCode == 20) {
					keyCode = 5;
				}
				break;
			case 21:
			case 22:
				// Fire becomes 48, which no case below handles, so it does nothing on these
				// screens.
				if (keyCode == 20) {
					keyCode = 48;
				}
			}
			
			switch (keyCode) {
			case -22:
			case 20:
			case 22:
				this.previousIndex = this.selectedIndex;
				
				switch (this.screenId) {
				case 0:
					// Records screen 0 as the return target. confirmPending then handles an open
					// exit prompt or popup before any row is acted on.
					this.pendingAction = this.screenId;
					if (this.confirmPending()) {
						return;
					}
					// Maps the shortened no-save list back to the full row numbers; for example,
					// row 0 without a save means choice 1.
					int choice = this.selectedIndex;
					if (!midlet.saveLoaded) {
						++choice;
					}
					
					switch (choice) {
					// Resume copies the 18 saved per-hole values, score card and three stats back
					// into the game, then calls beginHole with every saved parameter.
					case 0:
						if (midlet.saveLoaded) {
							midlet.game.game.resumed = true;
							this.selectedGroup = midlet.cursorX;
							this.selectedStage = midlet.cursorY;
							for (int i1 = 0; i1 < 18; i1++) {
								midlet.game.game.ballState.holeValues[i1] = midlet.savedTableA[i1];
								midlet.game.game.scoreCard.values[i1] = midlet.savedTableB[i1];
							}
							midlet.game.game.ballState.stats.statOne = midlet.statOne;
							midlet.game.game.ballState.stats.statTwo = midlet.statTwo;
							midlet.game.game.ballState.stats.statThree = midlet.statThree;
							
							midlet.game.game.beginHole(midlet.gameState, midlet.courseId,
									midlet.holeNumber, midlet.strokeLimit,
									midlet.par, midlet.ballX, midlet.ballY,
									midlet.cursorX, midlet.cursorY,
									midlet.shotCount);
							midlet.game.game.viewport.dirty = true;
							midlet.game.changeState((byte) 1);
						}
						break;
					case 1:
						this.previousIndex = this.selectedIndex;
						// With a save present, a new game does not start at once. It stages a full
						// 18-hole round on file midlet.par and opens the popup, and the next fire
						// starts it through confirmPending.
						if (midlet.saveLoaded) {
							this.mode = 0;
							this.subMode = 0;
							this.selectedLevel = 1;
							this.levelCount = 18;
							this.selectedFile = midlet.par;
							this.selectedCourse = 0;
							this.selectedSlot = -1;
							this.selectedGroup = 0;
							this.selectedStage = 0;
							this.extra = 0;
							this.popupOpen = true;
							this.setupScreen((byte) 0);
							this.selectedIndex = this.previousIndex;
							break;
						}
						// With no save, the round starts immediately on holes 1 to 18.
						midlet.game.game.beginHole((byte) 0, (byte) 0, (byte) 1,
								(byte) 18, midlet.par, (byte) 0,
								(byte) -1, 0, 0, 0);
						midlet.game.changeState((byte) 1);
						return;
					case 2:
						this.selectedLevel = 0;
						this.setupScreen((byte) 2);
						break;
					case 3:
						this.setupScreen((byte) 3);
						break;
					case 4:
						this.setupScreen((byte) 7);
						break;
					case 5:
						this.setupScreen((byte) 10);
						break;
					case 6:
						this.setupScreen((byte) 11);
						break;
					default:
						break;
					}
					return;
				case 1:
					// Marks the pause menu as the origin so that screens 4, 10 and 11 return here
					// on back.
					this.pendingAction = this.screenId;
					if (!this.confirmPending()) {
						switch (this.selectedIndex) {
						// Continue shows a message, removes the right command, ends the pause and
						// clears the origin mark.
						case 0:
							midlet.game.showMessage(midlet.gameTexts[0][0], 1);
							((Displayable) midlet.game).removeCommand(midlet.game.rightCommand);
							midlet.game.endPause();
							this.pendingAction = 0;
							midlet.game.clearKeys();
							break;
						case 1:
							// Opens the restart prompt; the next fire restarts through
							// confirmPending.
							this.deletePrompt = true;
							this.setupScreen((byte) 1);
							this.selectedIndex = this.previousIndex;
							break;
						case 2:
							midlet.game.game.statsPanel.moveCursor(1);
							break;
						// A flagged row 3 does nothing.
						case 3:
							if (!this.itemEnabled[3]) {
								this.setupScreen((byte) 4);
							}
							break;
						case 4:
							this.setupScreen((byte) 10);
							break;
						case 5:
							this.setupScreen((byte) 11);
							break;
						case 6:
							this.setupScreen((byte) 0);
							break;
						case 7:
							this.exitPrompt = true;
							this.setupScreen((byte) 1);
							this.selectedIndex = this.previousIndex;
							break;
						default:
							break;
						}
						return;
					}
					break;
				case 2:
					// Computes the hole range s..p from the variant: 1 for 1..18, 2 for 1..9 and 3
					// for 10..18. Variant 0 first sets s and p to selectedLevel and
					// selectedLevel+1. For example, row "< 5 >" has selectedLevel 4, which gives
					// s=4 and p=5.
					if (!this.itemEnabled[1] && !this.itemEnabled[3]) {
						this.previousIndex = this.selectedIndex;
						int s = 1;
						int p = 18;
						switch (this.variant) {
						case 0:
							s = this.selectedLevel;
							p = this.selectedLevel + 1;
							break;
						case 2:
							p = 9;
							break;
						case 3:
							s = 10;
							break;
						default:
							break;
						}
						if (!this.confirmPending()) {
							// Without a save, variant 0 raises s to match p, so the game starts on
							// hole 5 with limit 5. With a save, s is staged unchanged, and
							// confirmPending adds the 1 back for variant 0 on this screen.
							if (!midlet.saveLoaded) {
								if (this.variant == 0) {
									++s;
								}
								midlet.game.game.beginHole((byte) 0, (byte) 0, (byte) s, (byte) p,
										(byte) this.selectedFile, (byte) this.selectedCourse,
										(byte) -1, 0, 0, 0);
								midlet.game.changeState((byte) 1);
								return;
							}
							this.mode = 0;
							this.subMode = 0;
							this.selectedLevel = s;
							this.levelCount = p;
							this.selectedSlot = -1;
							this.selectedGroup = 0;
							this.selectedStage = 0;
							this.extra = 0;
							this.popupOpen = true;
						}
					} else {
						// A flagged pair under the cursor starts loadSelection for that course or
						// file instead of a game.
						if (this.itemEnabled[3] && this.selectedIndex == 2) {
							this.pendingAction = this.screenId;
							this.loadSelection();
							return;
						}
						if (this.itemEnabled[1] && this.selectedIndex == 0) {
							this.pendingAction = this.screenId;
							this.loadSelection();
							return;
						}
					}
					// Rebuilds the screen so that the popup labels appear, and keeps the cursor
					// where it was.
					this.setupScreen((byte) 2);
					this.selectedIndex = this.previousIndex;
					return;
				case 3:
					// A flagged level for the group is loaded first. Otherwise the group's stages
					// start at stage 0 on screen 4.
					if (this.itemEnabled[3]) {
						this.pendingAction = this.screenId;
						this.loadSelection();
						return;
					}
					this.selectedStage = 0;
					this.setupScreen((byte) 4);
					return;
				case 4:
					if (this.itemEnabled[5] && this.selectedIndex == 4) {
						this.pendingAction = this.screenId;
						this.loadSelection();
						return;
					}
					// Play is only possible when not entered from the pause menu and with no
					// flagged row.
					if (this.pendingAction != 1 && !this.itemEnabled[5]
							&& !this.itemEnabled[7]) {
						if (!this.confirmPending()) {
							if (midlet.saveLoaded) {
								this.mode = 1;
								this.subMode = 0;
								// A first hole of -1 in the stage data is staged as hole 1.
								if (midlet.game.splash.groups.levelData[this.selectedGroup][this.selectedStage].holes[0] == -1) {
									this.selectedLevel = 1;
								} else {
									this.selectedLevel = midlet.game.splash.groups.levelData[this.selectedGroup][this.selectedStage].holes[0];
								}
								this.selectedFile = midlet.game.splash.groups.levelIndex[this.selectedGroup];
								this.levelCount = 18;
								this.selectedSlot = -1;
								this.extra = 0;
								this.popupOpen = true;
							} else if (TW2006.archive.ArchiveIndex.indexOf(midlet.game.splash.courses.names[this.selectedCourse]
									.replace(' ', '_').toLowerCase() + ".grs") != 0) {
								// Without a save, the stage starts right away, but only when the
								// chosen course's ".grs" lookup does not return 0.
								midlet.game.game.beginHole((byte) 1, (byte) 0,
										midlet.game.splash.groups.levelData[this.selectedGroup][this.selectedStage].holes[0],
										(byte) 18,
										(byte) midlet.game.splash.groups.levelIndex[this.selectedGroup],
										(byte) this.selectedCourse, (byte) -1,
										this.selectedGroup, this.selectedStage, 0);
								midlet.game.changeState((byte) 1);
								return;
							}
						}
						this.setupScreen((byte) 4);
						this.selectedIndex = this.previousIndex;
						return;
					}
					break;
				case 5:
					// Stages 0 to 2 advance to the next stage's screen 4; after stage 3 the screen
					// returns to the group list.
					this.pendingAction = this.screenId;
					if (this.selectedStage < 3) {
						++this.selectedStage;
						this.setupScreen((byte) 4);
						return;
					}
					this.setupScreen((byte) 3);
					return;
				case 6:
					this.pendingAction = this.screenId;
					this.setupScreen((byte) 4);
					return;
				case 7:
					this.pendingAction = this.screenId;
					if (GolfMIDlet.unityDeployed) {
						switch (this.selectedIndex) {
						case 0:
							this.setupScreen((byte) 8);
							break;
						case 1:
							this.setupScreen((byte) 9);
							break;
						case 2:
							this.setupScreen((byte) 21);
							break;
						case 3:
							this.setupScreen((byte) 22);
							break;
						case 4:
							this.setupScreen((byte) 23);
							break;
						default:
							break;
						}
						return;
					}
					// Without unityDeployed, only the two rows built by setupScreen exist.
					switch (this.selectedIndex) {
					case 0:
						this.setupScreen((byte) 21);
						break;
					case 1:
						this.setupScreen((byte) 22);
						break;
					default:
						break;
					}
					return;
				case 8:
				case 9:
					// Only flagged names can be loaded; pendingAction records which list to
					// rebuild after a name is confirmed.
					if (this.itemEnabled[this.selectedIndex]) {
						this.pendingAction = this.screenId;
						this.loadSelection();
						return;
					}
					break;
				case 10:
					this.toggleOption();
					return;
				case 11:
					if (GolfMIDlet.unityDeployed) {
						switch (this.selectedIndex) {
						case 0:
							this.setupScreen((byte) 12);
							break;
						case 1:
							this.setupScreen((byte) 13);
							break;
						case 2:
							this.setupScreen((byte) 14);
							break;
						case 3:
							this.setupScreen((byte) 15);
							break;
						case 4:
							this.setupScreen((byte) 16);
							break;
						case 5:
							this.setupScreen((byte) 17);
							break;
						case 6:
							this.setupScreen((byte) 18);
							break;
						default:
							break;
						}
						return;
					}
					switch (this.selectedIndex) {
					case 0:
						this.setupScreen((byte) 12);
						break;
					case 1:
						this.setupScreen((byte) 13);
						break;
					case 2:
						this.setupScreen((byte) 14);
						break;
					case 3:
						this.setupScreen((byte) 17);
						break;
					case 4:
						this.setupScreen((byte) 18);
						break;
					default:
						break;
					}
					return;
				case 19: {
					boolean confirmed = false;
					midlet.game.showMessage(null, 1);
					// Only loads started from screens 8 and 9 are confirmed here. Confirming a
					// level also resets the level and group lists before the list is rebuilt. For
					// any other pendingAction, confirmed stays false and the error screen is
					// shown.
					if (this.pendingAction == 9) {
						if (confirmed = NameInput.confirm(this.pendingIndex, 0)) {
							midlet.game.splash.levels.reset();
							midlet.game.splash.groups.reset();
							this.setupScreen((byte) 9);
						}
					} else if (this.pendingAction == 8 && (confirmed = NameInput.confirm(this.pendingIndex, 1))) {
						this.setupScreen((byte) 8);
					}
					if (!confirmed) {
						this.errorMessage = midlet.menuExtras[20][0];
						this.setupScreen((byte) 20);
						return;
					}
					break;
				}
				case 21:
					// The first fire opens the reset prompt; a second fire reaches confirmPending,
					// which clears the stats or the unlocks.
					if (!this.confirmPending()) {
						this.settingsOpen = true;
						this.setupScreen((byte) 21);
						return;
					}
					break;
				case 22:
					if (!this.confirmPending()) {
						this.gridOpen = true;
						this.previousIndex = this.selectedIndex;
						this.setupScreen((byte) 22);
						this.selectedIndex = this.previousIndex;
						return;
					}
					break;
				case 23:
					// Flagged rows cannot be chosen here.
					if (this.itemEnabled[this.selectedIndex]) {
						return;
					}
					if (!this.confirmPending()) {
						this.savePrompt = true;
						this.rightLabel = midlet.menuOptions[23][0][1];
						this.leftLabel = midlet.menuOptions[23][1][1];
					}
					// Only the labels change, so a repaint is requested without a rebuild.
					this.needsRepaint = true;
					break;
				default:
					break;
				}
				break;
			case -21:
			case -8:
			case 21:
				this.previousIndex = this.selectedIndex;
				// Back first closes whatever prompt is open, and goes to another screen only when
				// none is open.
				if (this.resumePending()) {
					return;
				}
				switch (this.screenId) {
				case 0:
					this.exitPrompt = true;
					this.setupScreen((byte) 0);
					this.selectedIndex = this.previousIndex;
					break;
				// Clears the slot and falls through to the same return to the main menu as screens
				// 2 and 7.
				case 3:
					this.selectedSlot = 0;
				case 2:
				case 7:
					this.setupScreen((byte) 0);
					break;
				case 4:
					if (this.pendingAction == 1) {
						this.setupScreen(this.pendingAction);
						break;
					}
					this.setupScreen((byte) 3);
					break;
				case 8:
				case 9:
				case 23:
					this.setupScreen((byte) 7);
					break;
				// Options and help return to their origin: screen 0 or the pause menu.
				case 10:
				case 11:
					this.setupScreen(this.pendingAction);
					break;
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 18:
					this.setupScreen((byte) 11);
					break;
				// Leaving name entry discards the typed name and returns to the level list.
				case 19:
					NameInput.reset();
					this.setupScreen((byte) 9);
					break;
				case 20:
					// Returns to pendingAction. For loads started on screens 8 or 9 that is the list
					// itself.
					this.setupScreen(this.pendingAction);
					break;
				// Reached with 21 only when prompts were open at the key mapping step, which
				// reopens the reset prompt.
				case 21:
					if (keyCode == -8) {
						this.gridOpen = false;
						this.setupScreen((byte) 7);
						return;
					}
					this.settingsOpen = true;
					this.setupScreen((byte) 21);
					break;
				case 22:
					if (keyCode == -8) {
						this.settingsOpen = false;
						this.setupScreen((byte) 7);
						return;
					}
					this.gridOpen = true;
					this.setupScreen((byte) 22);
					this.selectedIndex = this.previousIndex;
					break;
				default:
					break;
				}
				return;
			case 1:
				if (!this.exitPrompt && !this.popupOpen && !this.deletePrompt) {
					switch (this.screenId) {
					// Screen 2 moves between label/value pairs in steps of 2. The left label
					// reflects whether the value row under the new label is flagged.
					case 2:
						this.moveUp(2);
						this.leftLabel = null;
						if (this.itemEnabled[this.selectedIndex + 1]) {
							this.leftLabel = midlet.menuOptions[this.screenId][1][1];
						} else if (!this.itemEnabled[1] && !this.itemEnabled[3]) {
							this.leftLabel = midlet.menuOptions[this.screenId][1][0];
						}
						break;
					// The group screen has no vertical movement; its value is changed with left
					// and right.
					case 3:
						break;
					case 4:
						this.moveUp(1);
						if (this.selectedIndex == 7 && this.itemEnabled[5]) {
							this.leftLabel = null;
						}
						if (this.selectedIndex == 4 && this.itemEnabled[5]) {
							this.leftLabel = midlet.menuOptions[4][1][2];
						}
						break;
					// The list screens show the left label only while a flagged, loadable row is
					// selected.
					case 8:
					case 9:
						this.moveUp(1);
						this.leftLabel = null;
						if (this.itemEnabled[this.selectedIndex]) {
							this.leftLabel = midlet.menuOptions[this.screenId][1][0];
						}
						break;
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
						painter.scrollUp();
						this.needsRepaint = true;
						break;
					case 22:
						if (!this.gridOpen) {
							// Moves up one grid row and wraps within 16 cells; for example, cell 1
							// gives -3 and then 13.
							this.gridCursor = this.gridCursor - 4;
							if (this.gridCursor < 0) {
								this.gridCursor += 16;
							}
							this.setupScreen(this.screenId);
						}
						break;
					case 23:
						if (!this.savePrompt) {
							this.moveUp(1);
							this.leftLabel = null;
							if (!this.itemEnabled[this.selectedIndex]) {
								this.leftLabel = midlet.menuOptions[this.screenId][1][0];
							}
						}
						break;
					default:
						this.moveUp(1);
					}
					this.needsRepaint = true;
					return;
				}
				return;
			// Left cycles the value that belongs to the current row. setupScreen then resets the
			// cursor, so the labels are decided from previousIndex, and the cursor is restored at
			// the end.
			case 2:
				switch (this.screenId) {
				case 2:
					switch (this.selectedIndex) {
					case 0:
						// Courses and files can only be cycled with unityDeployed. The variant
						// wraps within 0..3 and the hole within 0..17.
						if (GolfMIDlet.unityDeployed && --this.selectedCourse == -1) {
							this.selectedCourse = midlet.game.splash.courses.count - 1;
						}
						break;
					case 2:
						if (GolfMIDlet.unityDeployed && --this.selectedFile == -1) {
							this.selectedFile = midlet.game.splash.levels.count - 1;
						}
						break;
					case 4:
						if (--this.variant == -1) {
							this.variant = 3;
						}
						break;
					case 6:
						if (--this.selectedLevel == -1) {
							this.selectedLevel = 17;
						}
						break;
					default:
						break;
					}
					this.setupScreen(this.screenId);
					this.leftLabel = null;
					if (this.itemEnabled[this.previousIndex + 1]) {
						this.leftLabel = midlet.menuOptions[this.screenId][1][1];
					} else if (!this.itemEnabled[1] && !this.itemEnabled[3]) {
						this.leftLabel = midlet.menuOptions[this.screenId][1][0];
					}
					break;
				case 3:
					if (GolfMIDlet.unityDeployed) {
						// Steps back through the groups, wrapping at 0 and skipping locked ones.
						do {
							if (--this.selectedGroup < 0) {
								this.selectedGroup = midlet.game.splash.groups.groupCount - 1;
							}
						} while (midlet.game.splash.groups.locked[this.selectedGroup]);
						this.setupScreen(this.screenId);
					}
					break;
				// Values on screen 4 are read-only when it was entered from the pause menu.
				case 4:
					if (this.pendingAction == 1) {
						return;
					}
					switch (this.selectedIndex) {
					case 4:
						if (GolfMIDlet.unityDeployed && --this.selectedCourse == -1) {
							this.selectedCourse = midlet.game.splash.courses.count - 1;
						}
						break;
					// Stages wrap within groups.stageCount.
					case 7:
						if (--this.selectedStage < 0) {
							this.selectedStage = midlet.game.splash.groups.stageCount - 1;
						}
						break;
					default:
						break;
					}
					this.setupScreen(this.screenId);
					if (this.previousIndex == 7 && this.itemEnabled[5]) {
						this.leftLabel = null;
					}
					if (this.previousIndex == 4 && this.itemEnabled[5]) {
						this.leftLabel = midlet.menuOptions[4][1][2];
					}
					break;
				case 10:
					this.toggleOption();
					break;
				case 22:
					if (!this.gridOpen) {
						// Moves one cell left with wrap; cell 0 becomes 15.
						if (--this.gridCursor < 0) {
							this.gridCursor += 16;
						}
						this.setupScreen(this.screenId);
					}
					break;
				default:
					break;
				}
				this.selectedIndex = this.previousIndex;
				this.needsRepaint = true;
				return;
			// Mirrors the left-key handling with increments and wraps at the upper bounds.
			case 5:
				switch (this.screenId) {
				case 2:
					switch (this.selectedIndex) {
					case 0:
						if (GolfMIDlet.unityDeployed && ++this.selectedCourse == midlet.game.splash.courses.count) {
							this.selectedCourse = 0;
						}
						break;
					case 2:
						if (GolfMIDlet.unityDeployed && ++this.selectedFile == midlet.game.splash.levels.count) {
							this.selectedFile = 0;
						}
						break;
					case 4:
						if (++this.variant == 4) {
							this.variant = 0;
						}
						break;
					case 6:
						if (++this.selectedLevel == 18) {
							this.selectedLevel = 0;
						}
						break;
					default:
						break;
					}
					this.setupScreen(this.screenId);
					this.leftLabel = null;
					if (this.itemEnabled[this.previousIndex + 1]) {
						this.leftLabel = midlet.menuOptions[this.screenId][1][1];
					} else if (!this.itemEnabled[1] && !this.itemEnabled[3]) {
						this.leftLabel = midlet.menuOptions[this.screenId][1][0];
					}
					break;
				case 3:
					if (GolfMIDlet.unityDeployed) {
						do {
							if (++this.selectedGroup == midlet.game.splash.groups.groupCount) {
								this.selectedGroup = 0;
							}
						} while (midlet.game.splash.groups.locked[this.selectedGroup]);
						this.setupScreen(this.screenId);
					}
					break;
				case 4:
					if (this.pendingAction == 1) {
						return;
					}
					switch (this.selectedIndex) {
					case 4:
						if (GolfMIDlet.unityDeployed && ++this.selectedCourse == midlet.game.splash.courses.count) {
							this.selectedCourse = 0;
						}
						break;
					case 7:
						if (++this.selectedStage == midlet.game.splash.groups.stageCount) {
							this.selectedStage = 0;
						}
						break;
					default:
						break;
					}
					this.setupScreen(this.screenId);
					if (this.previousIndex == 7 && this.itemEnabled[5]) {
						this.leftLabel = null;
					}
					if (this.previousIndex == 4 && this.itemEnabled[5]) {
						this.leftLabel = midlet.menuOptions[4][1][2];
					}
					break;
				case 10:
					this.toggleOption();
					break;
				case 22:
					if (!this.gridOpen) {
						// Moves one cell right; cell 15 wraps to 0.
						if (++this.gridCursor > 15) {
							this.gridCursor -= 16;
						}
						this.setupScreen(this.screenId);
					}
					break;
				default:
					break;
				}
				this.selectedIndex = this.previousIndex;
				this.needsRepaint = true;
				return;
			case 6:
				if (!this.exitPrompt && !this.popupOpen && !this.deletePrompt) {
					switch (this.screenId) {
					case 2:
						this.moveDown(2);
						this.leftLabel = null;
						if (this.itemEnabled[this.selectedIndex + 1]) {
							this.leftLabel = midlet.menuOptions[this.screenId][1][1];
						} else if (!this.itemEnabled[1] && !this.itemEnabled[3]) {
							this.leftLabel = midlet.menuOptions[this.screenId][1][0];
						}
						break;
					case 3:
						break;
					case 4:
						this.moveDown(1);
						if (this.selectedIndex == 7 && this.itemEnabled[5]) {
							this.leftLabel = null;
						}
						if (this.selectedIndex == 4 && this.itemEnabled[5]) {
							this.leftLabel = midlet.menuOptions[4][1][2];
						}
						break;
					case 8:
					case 9:
						this.moveDown(1);
						this.leftLabel = null;
						if (this.itemEnabled[this.selectedIndex]) {
							this.leftLabel = midlet.menuOptions[this.screenId][1][0];
						}
						break;
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
						painter.scrollDown();
						this.needsRepaint = true;
						break;
					case 22:
						if (!this.gridOpen) {
							// Moves down one grid row; for example, cell 14 gives 18 and then 2.
							this.gridCursor += 4;
							if (this.gridCursor > 15) {
								this.gridCursor -= 16;
							}
							this.setupScreen(this.screenId);
						}
						break;
					case 23:
						if (!this.savePrompt) {
							this.leftLabel = null;
							this.moveDown(1);
							if (!this.itemEnabled[this.selectedIndex]) {
								this.leftLabel = midlet.menuOptions[this.screenId][1][0];
							}
						}
						break;
					default:
						this.moveDown(1);
					}
					this.needsRepaint = true;
					return;
				}
				return;
			default:
				break;
			}
			return;
		}
	}

	/**
	 * Closes the first open prompt in a fixed order and returns true, or returns false when none
	 * is open so that back can leave the screen. The first three keep the cursor; the reset
	 * prompts rebuild their own screens.
	 */
	private boolean resumePending() {
		if (this.exitPrompt) {
			this.exitPrompt = false;
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			return true;
		} else if (this.deletePrompt) {
			this.deletePrompt = false;
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			return true;
		} else if (this.popupOpen) {
			this.popupOpen = false;
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			return true;
		} else if (this.settingsOpen) {
			this.settingsOpen = false;
			this.setupScreen((byte) 21);
			return true;
		} else if (this.gridOpen) {
			this.gridOpen = false;
			this.setupScreen((byte) 22);
			return true;
		} else if (this.savePrompt) {
			this.savePrompt = false;
			this.rightLabel = midlet.menuOptions[23][0][0];
			this.leftLabel = midlet.menuOptions[23][1][0];
			this.setupScreen((byte) 23);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Carries out the first open prompt in the same order as resumePending and returns true, or
	 * returns false so that fire acts on the selected row instead.
	 */
	private boolean confirmPending() {
		// destroyApp is attempted, and true is returned whether or not it throws.
		if (this.exitPrompt) {
			try {
				midlet.destroyApp(true);
				return true;
			} catch (Exception exception) {
				return true;
			}
		} else if (this.popupOpen) {
			// Starts the staged game. Variant 0 on screen 2 adds 1 because that path staged the
			// zero-based hole.
			if (this.variant == 0 && this.screenId == 2) {
				midlet.game.game.beginHole((byte) this.mode, (byte) this.subMode,
						(byte) (this.selectedLevel + 1),
						(byte) this.levelCount,
						(byte) this.selectedFile,
						(byte) this.selectedCourse,
						(byte) this.selectedSlot,
						this.selectedGroup,
						this.selectedStage,
						this.extra);
			} else {
				midlet.game.game.beginHole((byte) this.mode, (byte) this.subMode,
						(byte) this.selectedLevel,
						(byte) this.levelCount,
						(byte) this.selectedFile,
						(byte) this.selectedCourse,
						(byte) this.selectedSlot,
						this.selectedGroup,
						this.selectedStage,
						this.extra);
			}
			this.popupOpen = false;
			midlet.game.changeState((byte) 1);
			return true;
		} else if (this.gridOpen) {
			// Clears all 16 grid unlocks and the 5 bonus unlocks, saves them, and rebuilds the
			// grid with the cursor unchanged.
			this.gridOpen = false;
			for (int i = 0; i < 16; i++) {
				midlet.game.splash.unlocks.unlocked[i] = false;
			}
			for (int i = 0; i < 5; i++) {
				midlet.game.splash.unlocks.bonusUnlocked[i] = false;
			}
			midlet.game.splash.unlocks.save();
			this.setupScreen((byte) 22);
			this.selectedIndex = this.previousIndex;
			return true;
		} else if (this.settingsOpen) {
			// Zeroes the nine displayed stats before resetting the stats store.
			this.settingsOpen = false;
			for (int i = 0; i < 9; i++) {
				midlet.game.splash.stats.values[i] = 0;
			}
			midlet.game.splash.stats.reset();
			this.setupScreen((byte) 21);
			return true;
		} else if (this.savePrompt) {
			// Indices below levels.count-1 are levels at names[index+1]. Higher indices are
			// courses at index - L + 2; with L=4, index 3 is course 1.
			if (this.selectedIndex < midlet.game.splash.levels.count - 1) {
				// The message is forced onto the screen with repaint and serviceRepaints before
				// the blocking archive call.
				midlet.game.showMessage(midlet.gameTexts[0][2], 2);
				((Canvas) midlet.game).repaint();
				((Canvas) midlet.game).serviceRepaints();
				TW2006.archive.ArchiveIndex.load(midlet.game.splash.levels.names[this.selectedIndex + 1]);
				midlet.game.clearKeys();
				// When the loaded level is the one in the save, the course index is zeroed, the
				// save flag cleared and the record written.
				if (midlet.par == this.selectedIndex + 1) {
					midlet.game.game.courseIndex = 0;
					midlet.saveLoaded = false;
					midlet.saveRecord();
				}
			} else {
				midlet.game.showMessage(midlet.gameTexts[0][2], 2);
				((Canvas) midlet.game).repaint();
				((Canvas) midlet.game).serviceRepaints();
				TW2006.archive.ArchiveIndex.load(midlet.game.splash.courses.names[this.selectedIndex - midlet.game.splash.levels.count + 2]);
				midlet.game.clearKeys();
				if (midlet.ballX == this.selectedIndex - midlet.game.splash.levels.count + 2) {
					midlet.game.game.viewport.positions[0] = 0;
					midlet.saveLoaded = false;
					midlet.saveRecord();
				}
			}
			this.savePrompt = false;
			this.setupScreen((byte) 23);
			return true;
		} else if (this.deletePrompt) {
			// Clears the labels and restarts play. With musicEnabled 0, the current hole resumes
			// with every current parameter. Otherwise the stage restarts from its first hole with
			// a zero seed.
			this.rightLabel = null;
			this.leftLabel = null;
			this.needsRepaint = true;
			if (midlet.game.game.musicEnabled == 0) {
				midlet.game.game.resumed = true;
				midlet.game.game.beginHole(midlet.game.game.mode, midlet.game.game.subMode,
						midlet.game.game.holeIndex, midlet.game.game.strokeCount,
						midlet.game.game.courseIndex, midlet.game.game.holeSlot,
						midlet.game.game.targetIndex, midlet.game.game.selectedGroup,
						midlet.game.game.selectedStage, midlet.game.game.windSeed);
			} else {
				midlet.game.game.windSeed = 0;
				midlet.game.game.beginHole(midlet.game.game.mode, midlet.game.game.subMode,
						midlet.game.splash.groups.levelData[midlet.game.game.selectedGroup][midlet.game.game.selectedStage].holes[0],
						(byte) 18,
						midlet.game.game.courseIndex,
						midlet.game.game.holeSlot,
						midlet.game.game.targetIndex,
						midlet.game.game.selectedGroup,
						midlet.game.game.selectedStage,
						midlet.game.game.windSeed);
			}
			this.deletePrompt = false;
			midlet.game.changeState((byte) 1);
			return true;
		} else {
			return false;
		}
	}

	private void drawLine(Graphics g, String text, boolean highlighted, boolean enabled) {
		painter.drawWrapped(text, g, this.textX, this.currentY, this.width, false, highlighted, enabled);
		// The 13-pixel pitch (8 plus 5) must match the pitch that paintContent uses to place the
		// highlighted row.
		this.currentY = this.currentY + 8 + 5;
	}

	private void toggleOption() {
		// Each toggle rebuilds the screen so that the row text shows the new value, then puts the
		// cursor back.
		this.previousIndex = this.selectedIndex;
		switch (this.selectedIndex) {
		case 0:
			if (!midlet.game.game.metric) {
				midlet.game.game.metric = true;
			} else {
				midlet.game.game.metric = false;
			}
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			break;
		case 1:
			midlet.toggleMusic();
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			break;
		case 2:
			if (!midlet.game.game.autoPutt) {
				midlet.game.game.autoPutt = true;
			} else {
				midlet.game.game.autoPutt = false;
			}
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			break;
		case 3:
			if (!midlet.game.game.autoAim) {
				midlet.game.game.autoAim = true;
			} else {
				midlet.game.game.autoAim = false;
			}
			this.setupScreen(this.screenId);
			this.selectedIndex = this.previousIndex;
			break;
		default:
			break;
		}
		// Settings are written after every toggle. When no save was loaded, saveLoaded is set back
		// to false after the write.
		if (!midlet.saveLoaded) {
			midlet.saveRecord();
			midlet.saveLoaded = false;
		} else {
			midlet.saveRecord();
		}
	}

	/**
	 * Works out which name to load from the current screen and row, asks NameInput to check it,
	 * and then moves to the name entry, error or rebuilt list screen based on the result.
	 */
	private void loadSelection() {
		byte result;
		// Index 0 of each name list is never flagged, so the stored index is one less than the row
		// or selection.
		if (this.screenId == 8) {
			this.pendingType = 1;
			this.pendingIndex = this.selectedIndex - 1;
		} else if (this.screenId == 9) {
			this.pendingType = 0;
			this.pendingIndex = this.selectedIndex - 1;
		} else if (this.screenId == 2) {
			if (this.selectedIndex == 0) {
				this.pendingType = 1;
				this.pendingIndex = this.selectedCourse - 1;
			} else if (this.selectedIndex == 2) {
				this.pendingType = 0;
				this.pendingIndex = this.selectedFile - 1;
			}
		} else if (this.screenId == 3) {
			this.pendingType = 0;
			this.pendingIndex = this.selectedGroup - 1;
		} else if (this.screenId == 4) {
			this.pendingType = 1;
			this.pendingIndex = this.selectedCourse - 1;
		}
		
		this.needsRepaint = true;
		
		// A non-zero slot check ends with the generic error, before validation runs.
		if (NameInput.checkSlot(this.pendingType) != 0) {
			this.errorMessage = midlet.menuExtras[20][0];
			this.setupScreen((byte) 20);
			return;
		}
		
		this.needsRepaint = true;
		result = NameInput.validate(this.pendingIndex, this.pendingType);
		this.needsRepaint = true;
		
		// The validate result decides the next screen.
		switch (result) {
		// -100 shows its own error text.
		case -100:
			this.errorMessage = midlet.menuExtras[20][2];
			this.setupScreen((byte) 20);
			break;
		// 1 asks for a name on screen 19; the confirm there uses pendingIndex and pendingType.
		case 1:
			this.setupScreen((byte) 19);
			break;
		// 2 shows the text held in NameInput.input if there is any, or the generic error when it
		// is empty.
		case 2:
			if (NameInput.input.length() != 0) {
				this.errorMessage = new String(NameInput.input.toString());
			} else {
				this.errorMessage = midlet.menuExtras[20][0];
			}
			this.setupScreen((byte) 20);
			break;
		// 3 confirms at once. On success the same screen is rebuilt, and a level also resets the
		// level and group lists; on failure the error screen is shown.
		case 3:
			if (!NameInput.confirm(this.pendingIndex, this.pendingType)) {
				if (NameInput.input.length() == 0) {
					this.errorMessage = midlet.menuExtras[20][0];
				} else {
					this.errorMessage = new String(NameInput.input.toString());
				}
				this.setupScreen((byte) 20);
			} else if (this.pendingType == 1) {
				this.setupScreen(this.screenId);
			} else {
				midlet.game.splash.levels.reset();
				midlet.game.splash.groups.reset();
				this.setupScreen(this.screenId);
			}
			break;
		// 4 shows the generic error.
		case 4:
			this.errorMessage = midlet.menuExtras[20][0];
			this.setupScreen((byte) 20);
			break;
		default:
			break;
		}
		
		// Drops NameInput's cached names and requests garbage collection, then pauses the calling
		// thread for 500 ms.
		NameInput.lastName = null;
		NameInput.cachedName = null;
		System.gc();
		
		try {
			Thread.sleep(500L);
		} catch (Exception exception) {
		}
	}
}
