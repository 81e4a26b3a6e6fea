/*
 * Runs the game's menu screens. setMenuItems builds the rows, greyed flags, soft-key labels and
 * layout for one numbered menu state, keyDown turns key presses into cursor moves, value changes
 * or screen changes, and render paints a 3D hole view behind the text whenever flagUpdateBack is
 * set. Confirmation questions are held in the ask* flags: while one is pending, keyDown lets only
 * the soft keys through, and checkPosMenuFlags or checkNegMenuFlags carries out or cancels the
 * action. Choices made in the menus build up in the s_* fields and are passed to g_game.init just
 * before startGame. Most text comes from per-menu tables on the GolfMIDlet, indexed by the MENU_*
 * constant.
 */
import TW2006.archive.tFileMgr;
import TW2006.renderer.tEngine;
import TW2006.renderer.tRenderer_MIDP_2_0;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class MenuCanvas {

    /**
     * Shared by every instance and set in the constructor. Every text table, the game canvas and
     * the game state are reached through it.
     */
    static GolfMIDlet app;
    int SCREEN_WIDTH;
    int SCREEN_HEIGHT;

    /**
     * drawText moves m_yPos down by FONT_HEIGHT - 1 + Y_PITCH = 8 - 1 + 5 = 12 pixels per row.
     * drawMenu uses the same 12 to find the highlighted row, so the two values must stay in step.
     */
    static final byte FONT_HEIGHT = 8;
    static final byte Y_PITCH = 5;
    static final byte FONT_WIDTH = 7;
    static final char NEXT_LINE = '\n';
    /**
     * Taken, together with FONT_HEIGHT, from the trophy cell width to get the cell height. For
     * example, a 42-pixel cell width gives 42 - 8 - 6 = 28.
     */
    static final int TROPHY_CELL_SUBSTRACT = 6;
  
    //logic
    //current selected index
    int m_currentIndex;
    /**
     * Copied from m_currentIndex at the start of keyDown. setMenuItems resets the cursor to 0, so
     * handlers that rebuild the current menu copy this value back afterwards to keep the
     * selection.
     */
    int m_oldIndex;
    /**
     * One of the MENU_* constants. It is used as the first index into menuItemTxtData,
     * menuSoftKeyTxtData, menuTitleTxtData and menuMiscTxtData.
     */
    byte m_currentMenu;
    /**
     * The screen to go back to from help, options, T&C and error screens, and the menu a download
     * was started from. When it equals MENU_PAUSE, the sub-challenge screen is read-only.
     */
    byte m_oldMenu;
    byte m_launchMenu;
    /**
     * Set to menuItemText.length at the end of setMenuItems. The cursor methods wrap inside this
     * count.
     */
    int m_curentMenuItemNum;
    String[] menuItemText;
    /**
     * Runs parallel to menuItemText. A greyed row is drawn grey. In most menus the cursor skips
     * it; in the store-backed menus it marks content not stored on the device, and the cursor may
     * rest on it so the player can start a download.
     */
    boolean[] greyed;
    /**
     * First row drawMenu draws. Here it is only ever decremented or reset to 0.
     */
    int m_menuShift = 0;
    /**
     * When set, drawMenu does not redraw the selected row marked, so info and result screens show
     * no cursor.
     */
    boolean flagDisableHighLight = false;

    //drawing
    static MyFont m_font = null;
    /**
     * Passed to MyFont.drawText as the x position for every row. It is -1 by default and 8 on the
     * stats screen.
     */
    int m_xAlign;
    /**
     * Y position of the first row. setMenuItems sets it per menu.
     */
    int m_yAlign;
    /**
     * Running y position. drawText advances it after each row.
     */
    int m_yPos;
    /**
     * Menu height at 13 pixels per row, set in setMenuItems along with a fixed width of 100.
     */
    int m_menuH;
    int m_menuW;
    /**
     * render returns at once unless this is set, so any change that should appear on screen must
     * set it. setMenuItems, the cursor methods and most keyDown branches do.
     */
    boolean flagUpdateBack;
    boolean flagPauseMenu;

    //MENU FLAGS
    static final byte MENU_MAIN = 0;
    static final byte MENU_PAUSE = 1;
    static final byte MENU_PRACTICE = 2;
    static final byte MENU_CHALLENGE = 3;
    static final byte MENU_SUB_CHALLENGE = 4;
    static final byte MENU_CHALLENGE_SUCCESS = 5;
    static final byte MENU_CHALLENGE_FAILED = 6;

    //main menu-----------------
    static final byte MENU_GAMEDATA = 7;
    //gamedata submenu
    static final byte MENU_LEGENDS = 8;
    static final byte MENU_COURSES = 9;

    static final byte MENU_OPTIONS = 10;

    //help menu-----------------
    static final byte MENU_HELP = 11;
    static final byte MENU_HELP_MODES = 12;
    static final byte MENU_HELP_PLAY = 13;
    static final byte MENU_HELP_CONTROLS = 14;
    static final byte MENU_HELP_LEGENDS = 15;
    static final byte MENU_HELP_COURSES = 16;
    static final byte MENU_ABOUT = 17;
    static final byte MENU_CREDITS = 18;

    //terms and conditions
    static final byte MENU_TNCS = 19;
    static final byte MENU_ERROR = 20;
    //end main menu---------------

    //pause screen menu---------------
    static final byte MENU_STATS = 21;
    static final byte MENU_TROPHY = 22;
    static final byte MENU_DELETE_DATA = 23;
    //end pause screen menu-----------


    static final byte GAME_TEXT_RECSIZES = 10;
    String leftsofttext;
    String rightsofttext;
    String title;
    Image menustrip;
    Image menulogo;

    /**
     * The ask* flags mean a question is on screen. While askExit, askLoseResume, askRestart or
     * askDelData is set, keyDown ignores everything except the soft keys. Left soft or select goes
     * through checkPosMenuFlags to carry out the action; right soft goes through checkNegMenuFlags
     * to cancel it.
     */
    boolean askExit = false;
    boolean askRestart = false;
    boolean unlocked = false;
    boolean askLoseResume = false;
    boolean askDelData = false;
    /**
     * When true, render rebuilds the 3D background and then clears this flag. Later renders reuse
     * the existing tEngine.drawSurface.
     */
    boolean updateCam = true;
    boolean askStatReset = false;
    boolean askTrophyReset = false;

    //menu vars
    public int s_golfer1 = 0;
    public int s_golfer2 = 0;
    public int s_course = 0;
    public int s_hole1 = 0;
    public int s_hole2 = 0;
    public int s_type = Game.GAME_QUICK;
    public int s_mode = 0;
    public int s_area = Game.GAME_LONG;
    public int s_challenge = 0;
    public int s_sub_challenge = 0;
    public int s_challenge_index;
    public int s_legend = 0;
    /**
     * Selected cell in the 4x4 trophy grid, from 0 to 15. Up and down move by 4 and left and right
     * by 1, each wrapping modulo 16.
     */
    int s_trophy = 0;
    Image trophyball;

    /**
     * Text shown by MENU_ERROR. The T&C handler fills it when a download fails.
     */
    String errorText = null;
    String successText = null;

    /**
     * itemToDL is passed to TWUnity.completeDownload when the terms are accepted. Neither field is
     * set in this class.
     */
    int downloadType;
    int itemToDL;

    /**
     * While its started flag is true, keyDown ignores every key.
     */
    UnityTask unityTask;
    /**
     * How far the player has got through the hidden key sequence handled at the top of keyDown,
     * from 0 to 5.
     */
    int autoHole = 0;

    /**
     * Stores the MIDlet, creates the download task, loads the menu text and fills the %W
     * placeholders in the About and Credits text. Graphics are loaded later by loadGraphics.
     */
    public MenuCanvas(GolfMIDlet application, int width, int height) {

        app = application;

        //set constants
        m_currentMenu = MENU_MAIN;
        SCREEN_WIDTH = width;
        SCREEN_HEIGHT = height;

        unityTask = new UnityTask(this);

        // Must run before the two substitutions below, because they read and rewrite
        // menuItemTxtData.
        app.initTextData(24);

        // Replaces the first "%W" in the About text with the MIDlet-Version property, for example
        // "Ver %W" becomes "Ver " followed by that value. If the property is missing, string
        // concatenation inserts the text "null".
        String txt = STRrepl(app.menuItemTxtData[MENU_ABOUT][0], 'W', app.getAppProperty("MIDlet-Version"));

        app.menuItemTxtData[MENU_ABOUT][0] = txt;

        txt = STRrepl(app.menuItemTxtData[MENU_CREDITS][0], 'W', app.getAppProperty("MIDlet-Vendor"));
        app.menuItemTxtData[MENU_CREDITS][0] = txt;
    }

    /**
     * Must run before the first setMenuItems call, because setMenuItems writes m_font.m_scroll and
     * drawMenu uses m_font.
     */
    public void loadGraphics() {

        m_font = new MyFont(SCREEN_WIDTH, SCREEN_HEIGHT, app);


        trophyball = app.loadImage("ball1.png");
        menustrip = app.loadImage("menu_stripe.png");
        menulogo = app.loadImage("eamenulogo.png");

    }


    /**
     * Scans for the first '%' followed by c and splices newstr over both characters, leaving later
     * placeholders untouched. For example, STRrepl("a%Wb%W", 'W', "X") gives "aXb%W". The i + 1 <
     * inputlen check stops a '%' at the very end from reading past the string. If nothing matches,
     * input is returned as is.
     */
    public static String STRrepl(String input, char c, String newstr) {
        String result = input;

        int inputlen = input.length();


        for (int i = 0; i < inputlen; i++) {
            if (input.charAt(i) == '%' && i + 1 < inputlen && input.charAt(i + 1) == c) {
                result = input.substring(0, i) + newstr + input.substring(i + 2, inputlen);
                break;
            }
        }

        return result;
    }

    /**
     * Loads the default soft keys, title and rows for menu from the tables, then lets the switch
     * replace rows, greyed flags, alignment and soft keys. It also resets the cursor to 0 and the
     * font scroll, so callers that want to keep the selection must save m_oldIndex first and
     * restore it after this returns.
     */
    public void setMenuItems(byte menu) {
        flagDisableHighLight = false;
        m_currentMenu = menu;
        m_currentIndex = 0;
        m_xAlign = -1;
        m_yAlign = SCREEN_HEIGHT / 4;
        m_font.m_scroll = 0;

        // set the soft key text but only if it continues to be needed
        leftsofttext = app.menuSoftKeyTxtData[menu][0][0];
        rightsofttext = app.menuSoftKeyTxtData[menu][1][0];
        title = app.menuTitleTxtData[menu];
        menuItemText = app.menuItemTxtData[menu];

        switch (menu) {
            case MENU_MAIN:

                // The table holds seven entries. Entry 0 is only offered when a saved game exists,
                // so without one the list becomes six rows, and keyDown adds 1 to the index to
                // keep the item numbers the same.
                greyed = new boolean[]{false, false, false, false, false, false, false};

                if (!app.resume) {
                    menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][1], app.menuItemTxtData[m_currentMenu][2], app.menuItemTxtData[m_currentMenu][3], app.menuItemTxtData[m_currentMenu][4], app.menuItemTxtData[m_currentMenu][5], app.menuItemTxtData[m_currentMenu][6]};
                }
                // Variant-1 soft keys appear only when no question is pending. During a question
                // the variant-0 defaults set above stay in place.
                if (!askExit && !askLoseResume) {
                    leftsofttext = app.menuSoftKeyTxtData[m_currentMenu][0][1];
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                }
                break;

            case MENU_PAUSE:

                // Row 3, the challenge info, is only available in a challenge.
                if (app.canvas.g_game.gameType == Game.GAME_CHALLENGE) {
                    greyed = new boolean[]{false, false, false, false, false, false, false, false};
                } else {
                    greyed = new boolean[]{false, false, false, true, false, false, false, false};
                }

                if (!askExit && !askRestart) {
                    leftsofttext = null;
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                }

                break;

            // Rows alternate between a label (even index) and its value (odd index). The cursor
            // moves two rows at a time over the labels, and greyed[index + 1] tells whether the
            // value under the selected label is missing. Mode 0 (one hole) adds a hole row pair,
            // giving 8 rows instead of 6.
            case MENU_PRACTICE:
                if (s_mode == 0) {
                    if (app.NETWORK_ON) {
                        greyed = new boolean[]{false, false, false, false, false, false, false, false};
                        // Online, the golfer and course values get "< >" arrows because left and
                        // right can cycle them. The hole is shown 1-based, so s_hole1 = 0 appears
                        // as "< 1 >".
                        menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], "< " + app.canvas.gamedata.golfers.names[s_golfer1] + " >", app.menuItemTxtData[m_currentMenu][1], "< " + app.canvas.gamedata.courses.names[s_course] + " >", app.menuItemTxtData[m_currentMenu][2], "< " + app.menuMiscTxtData[m_currentMenu][s_mode] + " >", app.menuItemTxtData[m_currentMenu][3], "< " + Integer.toString(s_hole1 + 1) + " >"};

                    } else {
                        greyed = new boolean[]{false, false, false, false, false, false, false, false};
                        menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.golfers.names[s_golfer1], app.menuItemTxtData[m_currentMenu][1], app.canvas.gamedata.courses.names[s_course], app.menuItemTxtData[m_currentMenu][2], "< " + app.menuMiscTxtData[m_currentMenu][s_mode] + " >", app.menuItemTxtData[m_currentMenu][3], "< " + Integer.toString(s_hole1 + 1) + " >"};
                        // Offline, the golfer and course cannot be changed, so the cursor starts
                        // on the mode label at row 4.
                        m_currentIndex = 4;
                    }

                } else {
                    if (app.NETWORK_ON) {
                        greyed = new boolean[]{false, false, false, false, false, false};
                        menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], "< " + app.canvas.gamedata.golfers.names[s_golfer1] + " >", app.menuItemTxtData[m_currentMenu][1], "< " + app.canvas.gamedata.courses.names[s_course] + " >", app.menuItemTxtData[m_currentMenu][2], "< " + app.menuMiscTxtData[m_currentMenu][s_mode] + " >"};
                    } else {
                        greyed = new boolean[]{false, false, false, false, false, false};
                        menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.golfers.names[s_golfer1], app.menuItemTxtData[m_currentMenu][1], app.canvas.gamedata.courses.names[s_course], app.menuItemTxtData[m_currentMenu][2], "< " + app.menuMiscTxtData[m_currentMenu][s_mode] + " >"};
                        m_currentIndex = 4;

                    }

                }

                // The golfer file name is the name with spaces turned into underscores,
                // lowercased, plus ".grs": "Big Hitter" gives "big_hitter.grs". Golfer 0 is never
                // greyed here.
                if (tFileMgr.fileExist(app.canvas.gamedata.golfers.names[s_golfer1].replace(' ', '_').toLowerCase() + ".grs") == 0 && s_golfer1 != 0) {

                    greyed[1] = true;
                }

                // Courses are looked up through app.translateFilename(name + ".crs"). Course 0 is
                // never greyed.
                if (tFileMgr.fileExist(app.translateFilename(app.canvas.gamedata.courses.names[s_course] + ".crs")) == 0 && s_course != 0) {

                    greyed[3] = true;
                }

                // If the cursor is on a label whose value is missing, the right soft key shows
                // variant 1. Otherwise it is blanked when a missing value exists and the previous
                // cursor was not on that value's label.
                if ((greyed[3] && m_currentIndex == 2) || (greyed[1] && m_currentIndex == 0)) {

                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                } else if ((greyed[3] && m_oldIndex != 2) || (greyed[1] && m_oldIndex != 0)) {
                    rightsofttext = "";
                }

                // A pending question about losing the saved game overrides both soft keys with its
                // own labels.
                if (askLoseResume) {
                    leftsofttext = app.menuSoftKeyTxtData[m_currentMenu][0][1];
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][2];
                }

                break;

            case MENU_CHALLENGE:
                // Places the rows lower on the screen, at two fifths of its height.
                m_yAlign = SCREEN_HEIGHT / 5 * 2;
                greyed = new boolean[]{false, false, false, false};

                // The greyed array always has 4 entries, but offline only 3 rows are built, with
                // the golfer fixed to golfers.names[0] and no highlight. drawMenu reads greyed
                // only up to the row count.
                if (app.NETWORK_ON) {
                    menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], "< " + app.canvas.gamedata.golfers.names[app.canvas.gamedata.challenges.golfers[s_challenge]] + " >", app.menuItemTxtData[m_currentMenu][1], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]]};
                } else {
                    menuItemText = new String[]{app.canvas.gamedata.golfers.names[0], app.menuItemTxtData[m_currentMenu][1], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]]};
                    flagDisableHighLight = true;
                }

                // Marks the challenge's course as missing, with challenge 0 exempt. Selecting then
                // opens the download, and drawMenu shows a hint line.
                if (tFileMgr.fileExist(app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]]) == 0 && s_challenge != 0) {
                    greyed[3] = true;
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                }

                break;

            case MENU_SUB_CHALLENGE:

                // Subtracted from the SCREEN_HEIGHT / 4 set at the top of this method.
                m_yAlign -= 10;
                greyed = new boolean[]{false, false, false, false, false, false, false, false};

                if (app.NETWORK_ON) {
                    // Row layout: 0 challenge golfer, 1 label, 2 course, 3 blank, 4 player-golfer
                    // label, 5 player golfer, 6 blank, 7 sub-challenge number (shown 1-based). The
                    // cursor only rests on rows 4 and 7.
                    menuItemText = new String[]{app.canvas.gamedata.golfers.names[app.canvas.gamedata.challenges.golfers[s_challenge]], app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]], "", app.menuItemTxtData[m_currentMenu][1], "< " + app.canvas.gamedata.golfers.names[s_golfer1] + " >", "", "< " + app.menuItemTxtData[m_currentMenu][2] + (s_sub_challenge + 1) + " >"};
                    m_currentIndex = 4;
                } else {
                    menuItemText = new String[]{app.canvas.gamedata.golfers.names[0], app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]], "", app.menuItemTxtData[m_currentMenu][1], app.canvas.gamedata.golfers.names[s_golfer1], "", "< " + app.menuItemTxtData[m_currentMenu][2] + (s_sub_challenge + 1) + " >"};
                    // Offline, the golfer is fixed, so only the sub-challenge row at 7 can be
                    // selected.
                    m_currentIndex = 7;
                }

                // A missing player golfer greys row 5. Selecting row 4 then opens the download,
                // and the right soft key shows variant 2.
                if (tFileMgr.fileExist(app.canvas.gamedata.golfers.names[s_golfer1].replace(' ', '_').toLowerCase() + ".grs") == 0 && s_golfer1 != 0) {
                    greyed[5] = true;
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][2];
                }

                // When opened from the pause menu, the screen is read-only: the arrows are removed
                // from rows 5 and 7, the highlight is off and there is no right soft key. keyDown
                // also ignores select, left and right here.
                if (m_oldMenu == MENU_PAUSE) {
                    rightsofttext = null;
                    menuItemText[5] = app.canvas.gamedata.golfers.names[s_golfer1];
                    menuItemText[7] = app.menuItemTxtData[m_currentMenu][2] + (s_sub_challenge + 1);
                    flagDisableHighLight = true;

                }

                if (askLoseResume) {
                    leftsofttext = app.menuSoftKeyTxtData[m_currentMenu][0][1];
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                }

                break;

            case MENU_CHALLENGE_SUCCESS:
                m_yAlign = SCREEN_HEIGHT * 1 / 3;

                // Sub-challenge 3 is the last of four. Online, a fifth row with entry 4 is added;
                // offline only the first three rows are shown. Earlier sub-challenges use entry 3
                // for the last row.
                if (s_sub_challenge == 3) {
                    if (app.NETWORK_ON) {
                        greyed = new boolean[]{false, false, false, false, false, false, false};
                        menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]], app.menuItemTxtData[m_currentMenu][1] + (s_sub_challenge + 1) + " " + app.menuItemTxtData[m_currentMenu][2], "", app.menuItemTxtData[m_currentMenu][4]};
                    } else {
                        greyed = new boolean[]{false, false, false, false, false};
                        menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]], app.menuItemTxtData[m_currentMenu][1] + (s_sub_challenge + 1) + " " + app.menuItemTxtData[m_currentMenu][2]};
                    }

                } else {
                    greyed = new boolean[]{false, false, false, false, false};
                    menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[s_challenge]], app.menuItemTxtData[m_currentMenu][1] + (+s_sub_challenge + 1) + " " + app.menuItemTxtData[m_currentMenu][2], "", app.menuItemTxtData[m_currentMenu][3]};
                }

                flagDisableHighLight = true;
                break;

            case MENU_CHALLENGE_FAILED:

                m_yAlign = SCREEN_HEIGHT * 1 / 3;
                greyed = new boolean[]{false, false, false};
                menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], "", app.menuItemTxtData[m_currentMenu][1]};
                flagDisableHighLight = true;

                break;

            case MENU_GAMEDATA:
                // Offline, only table entries 2 and 3 are listed. keyDown maps offline rows 0 and
                // 1 to MENU_STATS and MENU_TROPHY.
                if (app.NETWORK_ON) {
                    greyed = new boolean[]{false, false, false, false, false};
                } else {
                    greyed = new boolean[]{false, false};
                    menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][2], app.menuItemTxtData[m_currentMenu][3]};
                    break;
                }
                break;

            case MENU_LEGENDS:
                // One row per golfer. Entry 0 is never greyed; every other entry is greyed when
                // its .grs file is not stored.
                greyed = new boolean[app.canvas.gamedata.golfers.num_golfers];
                menuItemText = new String[app.canvas.gamedata.golfers.num_golfers];

                for (int i = 0; i < app.canvas.gamedata.golfers.num_golfers - 1; i++) {
                    if (tFileMgr.fileExist(app.canvas.gamedata.golfers.names[i + 1].replace(' ', '_').toLowerCase() + ".grs") != 0) {

                        greyed[i + 1] = false;

                    } else {

                        greyed[i + 1] = true;
                    }

                    menuItemText[i + 1] = app.canvas.gamedata.golfers.names[i + 1];
                }

                // The cursor was reset to 0 above, so this clears the right soft key on entry.
                // keyDown sets it again when the cursor lands on a greyed entry.
                if (m_currentIndex == 0) {
                    rightsofttext = null;
                }

                greyed[0] = false;
                menuItemText[0] = app.canvas.gamedata.golfers.names[0];

                break;

            case MENU_COURSES:

                // Same layout as the legends list, built from courses and their translated .crs
                // file names.
                greyed = new boolean[app.canvas.gamedata.courses.num_courses];
                menuItemText = new String[app.canvas.gamedata.courses.num_courses];

                for (int i = 0; i < app.canvas.gamedata.courses.num_courses - 1; i++) {

                    if (tFileMgr.fileExist(app.translateFilename(app.canvas.gamedata.courses.names[i + 1] + ".crs")) != 0) {

                        greyed[i + 1] = false;
                    } else {

                        greyed[i + 1] = true;
                    }

                    menuItemText[i + 1] = app.canvas.gamedata.courses.names[i + 1];
                }

                if (m_currentIndex == 0) {
                    rightsofttext = null;
                }

                greyed[0] = false;
                menuItemText[0] = app.canvas.gamedata.courses.names[0];

                break;

            // Four toggle rows in the form "< label: value >". Entry 4 or 5 is the unit shown on
            // row 0, and entries 6 and 7 are the on and off words for the other rows.
            case MENU_OPTIONS:
                greyed = new boolean[]{false, false, false, false};

                if (app.canvas.g_game.yards) {

                    menuItemText = new String[]{"< " + app.menuItemTxtData[m_currentMenu][0] + ": " + app.menuItemTxtData[m_currentMenu][4] + " >", "< " + app.menuItemTxtData[m_currentMenu][1], "< " + app.menuItemTxtData[m_currentMenu][2], "< " + app.menuItemTxtData[m_currentMenu][3]};
                } else {
                    menuItemText = new String[]{"< " + app.menuItemTxtData[m_currentMenu][0] + ": " + app.menuItemTxtData[m_currentMenu][5] + " >", "< " + app.menuItemTxtData[m_currentMenu][1], "< " + app.menuItemTxtData[m_currentMenu][2], "< " + app.menuItemTxtData[m_currentMenu][3]};
                }

                if (app.soundOn) {
                    menuItemText[1] += ": " + app.menuItemTxtData[m_currentMenu][6];
                } else {
                    menuItemText[1] += ": " + app.menuItemTxtData[m_currentMenu][7];
                }

                if (app.canvas.g_game.taps) {
                    menuItemText[2] += ": " + app.menuItemTxtData[m_currentMenu][6];
                } else {
                    menuItemText[2] += ": " + app.menuItemTxtData[m_currentMenu][7];
                }

                if (app.canvas.g_game.tips) {
                    menuItemText[3] += ": " + app.menuItemTxtData[m_currentMenu][6];
                } else {
                    menuItemText[3] += ": " + app.menuItemTxtData[m_currentMenu][7];
                }

                //add arrows after
                menuItemText[1] += " >";
                menuItemText[2] += " >";
                menuItemText[3] += " >";

                break;
            case MENU_HELP:
                // Offline, table entries 3 and 4 are dropped, leaving five rows. keyDown has a
                // separate mapping in which row 3 opens About and row 4 opens Credits.
                if (app.NETWORK_ON) {
                    greyed = new boolean[]{false, false, false, false, false, false, false};
                    menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.menuItemTxtData[m_currentMenu][1], app.menuItemTxtData[m_currentMenu][2], app.menuItemTxtData[m_currentMenu][3], app.menuItemTxtData[m_currentMenu][4], app.menuItemTxtData[m_currentMenu][5], app.menuItemTxtData[m_currentMenu][6]};
                } else {
                    greyed = new boolean[]{false, false, false, false, false, false};
                    menuItemText = new String[]{app.menuItemTxtData[m_currentMenu][0], app.menuItemTxtData[m_currentMenu][1], app.menuItemTxtData[m_currentMenu][2], app.menuItemTxtData[m_currentMenu][5], app.menuItemTxtData[m_currentMenu][6]};
                }
                break;
            case MENU_HELP_MODES:
                // Text screens keep their table rows, show at most 14 lines and scroll with up and
                // down instead of moving the cursor.
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;
                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;

            case MENU_HELP_PLAY:
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;
                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;

            case MENU_HELP_CONTROLS:
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;
                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;

            case MENU_HELP_LEGENDS:
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;

                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;

            case MENU_HELP_COURSES:
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;

                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;

            case MENU_ABOUT:
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;

                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;

            case MENU_CREDITS:
                m_yAlign = SCREEN_HEIGHT / GAME_TEXT_RECSIZES * 2 + 10;
                m_font.m_maxlines = 14;

                greyed = new boolean[]{false};
                flagDisableHighLight = true;
                break;
            // The one row holds the whole terms text. Accepting with select or left soft finishes
            // the pending download.
            case MENU_TNCS:
                m_yAlign = SCREEN_HEIGHT * 2 / 3;

                greyed = new boolean[]{false};
                menuItemText = new String[]{TWUnity.TandCs.toString()};
                flagDisableHighLight = true;

                break;
            case MENU_ERROR:
                greyed = new boolean[]{false};
                menuItemText = new String[]{errorText};
                flagDisableHighLight = true;
                break;
            case MENU_STATS:
                // Nine labels are drawn on the left at x = 8. drawMenu draws their values at
                // SCREEN_WIDTH - 8 starting from the same y, SCREEN_HEIGHT / 5 + 2, with the same
                // 12-pixel pitch.
                m_xAlign = 8;
                m_yAlign = SCREEN_HEIGHT / 5 + 2;
                greyed = new boolean[]{false, false, false, false, false, false, false, false, false};

                // Here the left soft key takes the right-key table entry and the right soft key
                // takes the left-key entry.
                if (!askStatReset) {
                    leftsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][0][1];
                }
                flagDisableHighLight = true;

                break;
            case MENU_TROPHY:
                // Two rows sit under the grid: the trophy name and its description, taken from
                // misc entries s_trophy + 1 and s_trophy + 17. For s_trophy = 5 these are entries
                // 6 and 22. While the reset question shows, both rows are blank.
                m_yAlign = SCREEN_HEIGHT - 44;

                greyed = new boolean[]{false, false};
                if (askTrophyReset == true) {
                    menuItemText = new String[]{"", ""};
                } else {
                    menuItemText = new String[]{app.menuMiscTxtData[m_currentMenu][s_trophy + 1], app.menuMiscTxtData[m_currentMenu][s_trophy + 1 + 16]};
                    leftsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][0][1];
                }

                flagDisableHighLight = true;

                break;
            case MENU_DELETE_DATA:

                // One flat list: courses 1 to n-1 at indexes 0 to n-2, then golfers 1 to m-1 at
                // n-1 to n+m-3, where n is the number of courses and m the number of golfers. With
                // n = 4 and m = 3 there are 5 rows: courses at 0, 1 and 2, golfers at 3 and 4.
                // Entry 0 of each list is left out.
                int index = 0;
                int sizeRemaining = 0;

                greyed = new boolean[app.canvas.gamedata.courses.num_courses + app.canvas.gamedata.golfers.num_golfers - 2];
                menuItemText = new String[app.canvas.gamedata.courses.num_courses + app.canvas.gamedata.golfers.num_golfers - 2];

                for (int i = 1; i < app.canvas.gamedata.courses.num_courses; i++) {
                    menuItemText[i - 1] = app.canvas.gamedata.courses.names[i];

                    // grey out courses that are not stored
                    if (tFileMgr.fileExist(app.translateFilename(app.canvas.gamedata.courses.names[i] + ".crs")) == 0) {
                        greyed[i - 1] = true;
                        // The right soft key is cleared if any entry is missing, and is given back
                        // below only when the row under the cursor is stored.
                        rightsofttext = null;
                    }
                }

                for (int i = 1; i < app.canvas.gamedata.golfers.num_golfers; i++) {
                    menuItemText[app.canvas.gamedata.courses.num_courses - 2 + i] = app.canvas.gamedata.golfers.names[i];

                    // grey out legends that are not stored
                    if (tFileMgr.fileExist(app.canvas.gamedata.golfers.names[i].replace(' ', '_').toLowerCase() + ".grs") == 0) {
                        greyed[app.canvas.gamedata.courses.num_courses - 2 + i] = true;
                        rightsofttext = null;
                    }
                }

                if (!greyed[m_currentIndex]) {
                    rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                }
                break;
                
                
            default:
                break;
        }

        // The row count comes from the final menuItemText, so every case must leave greyed at
        // least this long, or drawMenu will index past its end.
        m_curentMenuItemNum = menuItemText.length;
        m_menuH = m_curentMenuItemNum * 13;
        m_menuW = 100;

        // Asks render to repaint with the new rows on the next frame.
        flagUpdateBack = true;
    }

    /**
     * Draws every row from m_menuShift down at a 12-pixel pitch, then redraws the selected row
     * marked at m_yAlign + m_currentIndex * 12 so it covers the same spot. After that it adds the
     * extras for the current menu and, last of all, the lose-saved-game question, which can appear
     * over any menu.
     */
    public void drawMenu(Graphics g) {
        // width and position of the dialog text
        int textWidth = 168;
        // Questions and hints are drawn 50 pixels above the bottom edge.
        int dialogY = SCREEN_HEIGHT - 50;

        //set y position of text
        m_yPos = m_yAlign;

        for (int i = m_menuShift; i < m_curentMenuItemNum; i++) {
            drawText(g, menuItemText[i], false, greyed[i]);
        }

        //draw highlighted item
        if (!flagDisableHighLight) {
            m_yPos = m_yAlign + m_currentIndex * 12;
            drawText(g, menuItemText[m_currentIndex], true, greyed[m_currentIndex]);
        }

        //special drawing in places
        switch (m_currentMenu) {
            case MENU_MAIN:
                if (askExit) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, 145, false, false, false, true);
                }
                break;

            case MENU_PAUSE:
                //draw dialog
                if (askRestart && !app.canvas.loading) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, textWidth, false, false, false, true);
                } else if (askExit) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][1], g, -1, dialogY, textWidth, false, false, false, true);
                }

                break;

            case MENU_PRACTICE:
                //lock course if didnt download
                if (greyed[1] && m_currentIndex == 0) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][5], g, -1, dialogY, textWidth, false, false, false, false);
                }

                if (greyed[3] && m_currentIndex == 2) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][4], g, -1, dialogY, textWidth, false, false, false, false);
                }
                break;

            case MENU_CHALLENGE:
                if (greyed[3]) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, textWidth, false, false, false, false);
                }
                break;

            case MENU_SUB_CHALLENGE:

                if (greyed[5] && m_currentIndex == 4) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, textWidth, false, false, false, false);

                } else {
                    // Otherwise the description of the selected sub-challenge is drawn 63 pixels
                    // above the bottom, across almost the full width.
                    m_font.drawText(app.canvas.gamedata.challenges.descrips[s_challenge][s_sub_challenge], g, -1, SCREEN_HEIGHT - 63, SCREEN_WIDTH - 2, false, false, false, false);
                }
                break;
            case MENU_LEGENDS:
            case MENU_COURSES:
                if (greyed[m_currentIndex]) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, textWidth, false, false, false, false);
                }

                break;
            case MENU_TROPHY:
                // Cell width is a quarter of the dialogTop image width, and the grid is centred.
                // With an image 170 wide on a 176-wide screen: incX = 42, grid width 168, curX =
                // (176 - 168) / 2 = 4, and incY = 42 - 8 - 6 = 28.
                int curX = (SCREEN_WIDTH - (m_font.dialogTop.getWidth() / 4 * 4)) / 2;
                int curY = 44;
                int incX = m_font.dialogTop.getWidth() / 4;
                int incY = (m_font.dialogTop.getWidth() / 4) - FONT_HEIGHT - TROPHY_CELL_SUBSTRACT;

                int trophy_index = 0;

                // draw the top of the border
                g.drawImage(m_font.dialogTop, SCREEN_WIDTH / 2, 44, Graphics.HCENTER | Graphics.BOTTOM);

                for (int j = 0; j < 4; j++) {
                    for (int i = 0; i < 4; i++) {
                        // check if this is the currently selected trophy (for color change purposes)
                        if (trophy_index++ == s_trophy) {
                            // The filled selected cell is one pixel wider so it meets the next
                            // cell's border. The last column is kept one pixel narrower so the
                            // right edge stays at curX + 4 * incX.
                            if (i != 3) {
                                g.fillRect(curX + incX * i, curY + incY * j, incX + 1, incY);
                            } else {
                                g.fillRect(curX + incX * i, curY + incY * j, incX, incY);
                            }

                        } else {

                            if (i != 3) {
                                g.drawRect(curX + incX * i, curY + incY * j, incX, incY);
                            } else {
                                g.drawRect(curX + incX * i, curY + incY * j, incX - 1, incY);
                            }
                        }

                        if (app.canvas.gamedata.trophies.obtained[trophy_index - 1] == true) {
                            // Obtained trophies show the ball image centred horizontally in the
                            // cell, 2 pixels below its top.
                            g.drawImage(trophyball, curX + incX * i + incX / 2 + 1, curY + incY * j + 2, Graphics.HCENTER | Graphics.TOP);
                        }
                    }

                }
                // draw the bottom of the border
                g.drawImage(m_font.dialogBottom, SCREEN_WIDTH / 2, curY + (incY * 4), Graphics.HCENTER | Graphics.TOP);

                //draw dialog
                if (askTrophyReset) {
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, SCREEN_HEIGHT - 38, textWidth, false, false, false, true);
                }
                break;
            case MENU_DELETE_DATA:
                if (askDelData) {
                    // change the string
                    String temp = app.menuMiscTxtData[m_currentMenu][1];
                    temp += menuItemText[m_currentIndex];
                    temp += app.menuMiscTxtData[m_currentMenu][2];

                    m_font.drawText(temp, g, -1, SCREEN_HEIGHT - 38, textWidth, false, false, false, true);

                } else {
                    // Opens the record store named TWTestData, creating it if absent, to read the
                    // free space. Any exception leaves the shown value at 0.
                    int sizeRemaining = 0;

                    // get the available memory space
                    try {
                        RecordStore record = RecordStore.openRecordStore("TWTestData", true);
                        sizeRemaining = record.getSizeAvailable();
                        record.closeRecordStore();

                    } catch (Exception e) {
                    }

                    m_font.drawText(sizeRemaining + " " + app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, textWidth, false, false, false, false);
                }
                break;
            case MENU_STATS:

                int statY = SCREEN_HEIGHT * 1 / 5 + 2;
                int statX = SCREEN_WIDTH - 8;

                for (int i = 0; i < 9; i++) {

                    switch (i) {
                        // Stats 7 and 8 are converted to fixed point and passed through MtoY
                        // before drawing. The other stats are drawn as plain integers.
                        case 7:
                        case 8:
                            m_font.drawText(app.canvas.g_game.MtoY(Mathlib.intToFP(app.canvas.gamedata.playerstats.stat[i])), g, statX, statY, true, false, false);
                            break;
                        default:

                            m_font.drawText("" + app.canvas.gamedata.playerstats.stat[i], g, statX, statY, true, false, false);
                            break;
                    }
                    statY += 12;
                }

                //draw dialog
                if (askStatReset) {
                    // Clips to a 25-pixel strip at the question line and redraws the background
                    // surface there to erase the rows beneath, then restores the full clip before
                    // drawing the question.
                    g.setClip(0, dialogY, SCREEN_WIDTH, 25);
                    g.drawImage(tEngine.drawSurface, 0, 0, 0);
                    g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
                    m_font.drawText(app.menuMiscTxtData[m_currentMenu][0], g, -1, dialogY, textWidth, false, false, false, true);
                }

                break;

            default:
                break;
        }

        // The same erase-and-draw step, starting 5 pixels higher. It uses MENU_MAIN's misc entry 1
        // whatever menu is showing.
        if (askLoseResume) {
            g.setClip(0, dialogY - 5, SCREEN_WIDTH, 25);
            g.drawImage(tEngine.drawSurface, 0, 0, 0);
            g.setClip(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
            m_font.drawText(app.menuMiscTxtData[MENU_MAIN][1], g, -1, dialogY, textWidth, false, false, false, true);
        }

    }

    /**
     * Places the 3D camera near the origin, offset along the direction to the pin and raised above
     * the pin, turns it to face the hole, draws the hole data and presents the buffer. render then
     * copies tEngine.drawSurface to the screen.
     */
    public void drawBackground(Graphics g) {

        int camx = 0;
        int camy = 0;

        int angleoff = 0;

        // angle from the camera to the pin
        int angle = Mathlib.Angle(camx, camy, app.canvas.g_game.pin.x << 12, app.canvas.g_game.pin.z << 12, 0);

        // camera offset of 10 units along that angle
        int x = Mathlib.Mul(655360, Mathlib.Cos(angle));
        int z = Mathlib.Mul(655360, Mathlib.Sin(angle));

        // angle in degrees (angle * 180 / PI)
        int degrees = Mathlib.Div(Mathlib.Mul(angle, Ball.ONEEIGHTY), 205887);

        int anglereal;

        // ne
        if (camx > app.canvas.g_game.pin.x << 12 && camy > app.canvas.g_game.pin.z << 12) {
            anglereal = 270 - Mathlib.toInt(degrees);
        } // se
        else if (camx > app.canvas.g_game.pin.x << 12 && camy < app.canvas.g_game.pin.z << 12) {
            z = -z;
            anglereal = 270 + Mathlib.toInt(degrees);
        } // sw
        else if (camx < app.canvas.g_game.pin.x << 12 && camy < app.canvas.g_game.pin.z << 12) {
            z = -z;
            x = -x;
            anglereal = 90 - Mathlib.toInt(degrees);
        } // nw
        else if (camx < app.canvas.g_game.pin.x << 12 && camy > app.canvas.g_game.pin.z << 12) {
            x = -x;
            anglereal = 90 + Mathlib.toInt(degrees);
        } else {
            anglereal = 90;
        }

        // camera 15 units above the pin
        int cameraY = (app.canvas.g_game.pin.y << 12) + 983040;
        tEngine.setCameraPosition(tEngine.CAM_TYPE_3D, tEngine.C3D_FP16To3DCoords(camx + x), tEngine.C3D_FP16To3DCoords(cameraY), tEngine.C3D_FP16To3DCoords(camy + z));
        tEngine.setCameraRotation(tEngine.CAM_TYPE_3D, anglereal, 10);

        if (app.canvas.g_game.course == 0) {
            tEngine.draw(tEngine.CAM_TYPE_3D, Game.m_CurrHole3dData, 43);
        } else {
            tEngine.draw(tEngine.CAM_TYPE_3D, Game.m_CurrHole3dData, 11);
        }
        tRenderer_MIDP_2_0.presentBuffer(false);


    }

    /**
     * Does nothing unless flagUpdateBack is set, then clears it. Drawing order matters:
     * background, then menu rows, then the strip and logo, then the title at y = 20, so later
     * items sit on top.
     */
    public void render(Graphics g) {

        if (!flagUpdateBack) {
            return;
        }

        flagUpdateBack = false;

        //draw the background
        if (updateCam == true) {
            drawBackground(g);
            updateCam = false;
        }
        g.drawImage(tEngine.drawSurface, 0, 0, 0);

        m_font.setFont(0);
        drawMenu(g);

        m_font.setFont(0);

        g.drawImage(menustrip, GCanvas.SCREEN_WIDTH, 10, Graphics.RIGHT | Graphics.TOP);
        g.drawImage(menulogo, GCanvas.SCREEN_WIDTH - 41, 2, Graphics.TOP | Graphics.LEFT);

        m_font.drawText(title, g, -1, 20, false, false, false);

    }

    /**
     * Moves the cursor up by steps. Below 0 it wraps to count - steps: for example, from row 0 of
     * an 8-row practice menu with steps = 2 it goes to row 6. The menu cases below then adjust the
     * result.
     */
    public void cursorMoveUp(int steps) {
        flagUpdateBack = true;
        int oldIndex = m_currentIndex;
        int oldShift = m_menuShift;

        m_currentIndex -= steps;

        if (m_currentIndex < 0) {
            m_currentIndex = m_curentMenuItemNum - steps;
        }

        if (m_menuShift > 0) {
            m_menuShift--;
        }

        switch (m_currentMenu) {
            case MENU_PRACTICE:
                // Offline practice rows 0 to 3 cannot be selected, so any landing below 4 jumps to
                // the last label. From 4 with steps = 2 in an 8-row menu this gives 6.
                if (!app.NETWORK_ON && m_currentIndex < 4) {
                    m_currentIndex = m_curentMenuItemNum - steps;
                }
                break;
            case MENU_SUB_CHALLENGE:
                // Online, only rows 4 and 7 are stops. Going up from 7 reaches 6 and snaps to 4;
                // going up from 4 reaches 3 and wraps to 7.
                if (app.NETWORK_ON) {
                    if (m_currentIndex == 6) {
                        m_currentIndex = 4;
                    } else if (m_currentIndex == 3) {
                        m_currentIndex = 7;
                    }
                } else {
                    m_currentIndex = 7;
                }
                break;
            case MENU_LEGENDS:
            // These lists do not skip greyed rows, so a missing entry can be selected to start its
            // download.
            case MENU_COURSES:
            case MENU_DELETE_DATA:
                break;
            default:
                // Other menus step again past a greyed row by calling this method recursively.
                if (greyed[m_currentIndex]) {
                    cursorMoveUp(steps);
                }
                break;
        }
    }

    /**
     * Moves the cursor down by steps. Past the last row it wraps to 0 and resets the shift. The
     * menu cases below then adjust the result the same way cursorMoveUp does.
     */
    public void cursorMoveDown(int steps) {
        flagUpdateBack = true;
        int oldIndex = m_currentIndex;
        int oldShift = m_menuShift;

        m_currentIndex += steps;

        if (m_currentIndex > m_curentMenuItemNum - 1) {
            m_currentIndex = 0;
            m_menuShift = 0;
        }

        switch (m_currentMenu) {
            case MENU_PRACTICE:
                // Offline practice: a wrap to 0 jumps back to the first selectable label at 4. For
                // example, in 6 rows from 4 with steps = 2: 6 is over the end, wraps to 0, and
                // becomes 4.
                if (!app.NETWORK_ON && m_currentIndex == 0) {
                    m_currentIndex = 4;
                }
                break;
            case MENU_SUB_CHALLENGE:
                if (app.NETWORK_ON) {
                    // Online: 4 + 1 = 5 snaps to 7, and 7 + 1 = 8 wraps to 0 and snaps to 4.
                    if (m_currentIndex == 5) {
                        m_currentIndex = 7;
                    } else if (m_currentIndex == 0) {
                        m_currentIndex = 4;
                    }
                } else {
                    m_currentIndex = 7;
                }
                break;
            case MENU_LEGENDS:
            case MENU_COURSES:
            case MENU_DELETE_DATA:
                break;
            default:
                if (greyed[m_currentIndex]) {
                    cursorMoveDown(steps);
                }
                break;
        }
    }

    /**
     * Handles one key press in this order: ignore it while a download task runs, record the
     * cursor, track the hidden key sequence, block non-soft keys during questions, remap select
     * for some menus, then dispatch by key and current menu.
     */
    public void keyDown(int key) {

        if (unityTask.started == true) {
            return;
        }

        m_oldIndex = m_currentIndex;

        // the key sequence # 7 1 9 3 * toggles automatic hole play
        switch (key) {
            case Canvas.KEY_STAR:
                if (autoHole == 5) {
                    if (app.canvas.g_game.autoHole) {
                        app.canvas.g_game.autoHole = false;
                    } else {
                        app.canvas.g_game.autoHole = true;
                    }
                }
                autoHole = 0;
                return;
            case Canvas.KEY_POUND:
                if (autoHole == 0) {
                    autoHole++;
                } else {
                    autoHole = 0;
                }
                return;
        }

        switch (key) {
            case Canvas.KEY_NUM7:
                if (autoHole == 1) {
                    autoHole++;
                } else {
                    autoHole = 0;
                }
                return;
            case Canvas.KEY_NUM1:
                if (autoHole == 2) {
                    autoHole++;
                } else {
                    autoHole = 0;
                }
                return;
            case Canvas.KEY_NUM9:
                if (autoHole == 3) {
                    autoHole++;
                } else {
                    autoHole = 0;
                }
                return;
            case Canvas.KEY_NUM3:
                if (autoHole == 4) {
                    autoHole++;
                } else {
                    autoHole = 0;
                }
                return;
            default:
                autoHole = 0;
        }


        // while a question is shown only the soft keys are handled
        if ((askExit || askLoseResume || askRestart || askDelData) && !(key == KeyMap.AVK_LEFTSOFT || key == KeyMap.AVK_RIGHTSOFT)) {
            return;
        }

        // remap the select key on menus where it does not confirm
        if (m_currentMenu == MENU_CHALLENGE || m_currentMenu == MENU_PRACTICE) {
            if (key == KeyMap.AVK_SELECT) {
                key = KeyMap.AVK_RIGHT;
            }
        } else if (m_currentMenu == MENU_SUB_CHALLENGE) {
            // The read-only sub-challenge view opened from pause ignores select completely.
            if (m_oldMenu == MENU_PAUSE) {
                if (key == KeyMap.AVK_SELECT) {
                    return;
                }
            }

            if (key == KeyMap.AVK_SELECT) {
                key = KeyMap.AVK_RIGHT;
            }

        } else if (m_currentMenu == MENU_STATS || m_currentMenu == MENU_TROPHY) {

            if (key == KeyMap.AVK_SELECT) {
                key = KeyMap.AVK_0;
            }
        }

        switch (key) {
            case KeyMap.AVK_DOWN:
                // Up and down are ignored while these questions show.
                if (askExit || askLoseResume || askRestart) {
                    return;
                }

                switch (m_currentMenu) {
                    case MENU_CHALLENGE:
                        break;
                    case MENU_PRACTICE:
                        // Moves two rows to the next label. The right soft key follows the value
                        // under that label: variant 1 if it is missing, variant 0 if golfer and
                        // course are both stored, otherwise blank.
                        cursorMoveDown(2);
                        rightsofttext = null;
                        if (greyed[m_currentIndex + 1]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                        } else if (!greyed[1] && !greyed[3]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                        }
                        break;

                    case MENU_SUB_CHALLENGE:
                        cursorMoveDown(1);
                        // Row 7 with a missing golfer has no right soft key. Row 4 with a missing
                        // golfer shows variant 2, the same as setMenuItems.
                        if (m_currentIndex == 7 && greyed[5]) {
                            rightsofttext = null;
                        }
                        if (m_currentIndex == 4 && greyed[5]) {
                            rightsofttext = app.menuSoftKeyTxtData[MENU_SUB_CHALLENGE][1][2];
                        }

                        break;

                    case MENU_TROPHY:
                        if (!askTrophyReset) {
                            // Moves down one grid row, wrapping to the same column: 13 + 4 = 17
                            // becomes 1. Rebuilding refreshes the name and description rows.
                            s_trophy += 4;
                            if (s_trophy > 15) {
                                s_trophy -= 16;
                            }
                            setMenuItems(m_currentMenu);
                        }
                        break;

                    case MENU_LEGENDS:
                    case MENU_COURSES:
                        cursorMoveDown(1);
                        rightsofttext = null;
                        // In these lists the right soft key appears only on a greyed,
                        // not-yet-stored entry.
                        if (greyed[m_currentIndex]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                        }
                        break;

                    case MENU_DELETE_DATA:
                        if (!askDelData) {
                            rightsofttext = null;
                            cursorMoveDown(1);
                            if (!greyed[m_currentIndex]) {
                                rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                            }
                        }
                        break;

                    case MENU_HELP_MODES:
                    case MENU_HELP_PLAY:
                    case MENU_HELP_CONTROLS:
                    case MENU_HELP_LEGENDS:
                    case MENU_HELP_COURSES:
                    case MENU_ABOUT:
                    case MENU_CREDITS:
                        // Text screens scroll the font instead of moving the cursor. The return
                        // skips the shared flag update below, so it is set here.
                        m_font.scrollDown();
                        flagUpdateBack = true;
                        return;

                    default:
                        cursorMoveDown(1);
                }
                flagUpdateBack = true;
                break;

            case KeyMap.AVK_UP:
                if (askExit || askLoseResume || askRestart) {
                    return;
                }

                switch (m_currentMenu) {
                    case MENU_CHALLENGE:
                        break;
                    case MENU_PRACTICE:
                        cursorMoveUp(2);
                        rightsofttext = null;
                        if (greyed[m_currentIndex + 1]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                        } else if (!greyed[1] && !greyed[3]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                        }
                        break;

                    case MENU_SUB_CHALLENGE:
                        cursorMoveUp(1);
                        if (m_currentIndex == 7 && greyed[5]) {
                            rightsofttext = null;
                        }
                        if (m_currentIndex == 4 && greyed[5]) {
                            rightsofttext = app.menuSoftKeyTxtData[MENU_SUB_CHALLENGE][1][2];
                        }
                        break;

                    case MENU_TROPHY:
                        if (!askTrophyReset) {
                            // Moves up one grid row with wrap: 2 - 4 = -2 becomes 14.
                            s_trophy -= 4;
                            if (s_trophy < 0) {
                                s_trophy += 16;
                            }
                            setMenuItems(m_currentMenu);
                        }
                        break;

                    case MENU_LEGENDS:
                    case MENU_COURSES:
                        cursorMoveUp(1);
                        rightsofttext = null;
                        if (greyed[m_currentIndex]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                        }
                        break;

                    case MENU_DELETE_DATA:
                        if (!askDelData) {
                            cursorMoveUp(1);
                            rightsofttext = null;
                            if (!greyed[m_currentIndex]) {
                                rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                            }
                        }
                        break;

                    case MENU_HELP_MODES:
                    case MENU_HELP_PLAY:
                    case MENU_HELP_CONTROLS:
                    case MENU_HELP_LEGENDS:
                    case MENU_HELP_COURSES:
                    case MENU_ABOUT:
                    case MENU_CREDITS:
                        m_font.scrollUp();
                        flagUpdateBack = true;
                        return;

                    default:
                        cursorMoveUp(1);
                }
                flagUpdateBack = true;
                break;

            case KeyMap.AVK_BACK:
            case KeyMap.AVK_LEFTSOFT:
            case KeyMap.AVK_SELECT:

                // Select, back and left soft confirm. Where a question is pending,
                // checkPosMenuFlags handles the confirm first.
                m_oldIndex = m_currentIndex;
                switch (m_currentMenu) {
                    case MENU_MAIN:

                        m_oldMenu = m_currentMenu;
                        if (checkPosMenuFlags()) {
                            return;
                        }
                        // Without a saved game the first row is missing, so adding 1 keeps item
                        // numbers equal to table positions: offline row 0 becomes item 1.
                        int item = m_currentIndex;

                        if (app.resume == false) {
                            item++;
                        }
                        switch (item) {
                            case 0:
                                // Restores scores, ball position and challenge from the saved
                                // fields on app, then starts the game with the saved settings.
                                if (app.resume == true) {
                                    //Game
                                    app.canvas.g_game.resume = true;

                                    s_challenge = app.resumechal;
                                    s_sub_challenge = app.resumesubchal;

                                    for (int i = 0; i < 18; i++) {
                                        app.canvas.g_game.player1.score[i] = app.resumescore1[i];
                                        app.canvas.g_game.player2.score[i] = app.resumescore2[i];
                                    }

                                    // Ball
                                    app.canvas.g_game.player1.ball.worldX = app.resumex;
                                    app.canvas.g_game.player1.ball.worldY = app.resumey;
                                    app.canvas.g_game.player1.ball.worldZ = app.resumez;

                                    app.canvas.g_game.init(app.resumetype, app.resumearea, app.resumehole1, app.resumehole2, app.resumecrs, app.resumep1, app.resumep2, app.resumechal, app.resumesubchal, app.resumechalindex);

                                    app.canvas.g_game.golfer.update = true;

                                    app.canvas.startGame(GCanvas.GAME_GOLF);
                                    return;
                                }
                                break;
                            case 1:
                                m_oldIndex = m_currentIndex;

                                // When a saved game exists, starting a new game would lose it. The
                                // settings are staged in s_* and askLoseResume is set; the game
                                // only starts when checkPosMenuFlags confirms.
                                if (app.resume == true) {

                                    s_type = Game.GAME_QUICK;
                                    s_area = Game.GAME_LONG;
                                    s_hole1 = 1;
                                    s_hole2 = 18;
                                    s_course = app.resumecrs;
                                    s_golfer1 = 0;
                                    s_golfer2 = -1;
                                    s_challenge = 0;
                                    s_sub_challenge = 0;
                                    s_challenge_index = 0;

                                    askLoseResume = true;
                                    setMenuItems(MenuCanvas.MENU_MAIN);

                                    m_currentIndex = m_oldIndex;
                                    break;
                                }

                                // With no saved game, the game starts at once: holes 1 to 18 on
                                // resumecrs with golfer 0 and no second golfer.
                                app.canvas.g_game.init((byte) 0, (byte) 0, (byte) 1, (byte) 18, (byte) app.resumecrs, (byte) 0, (byte) -1, 0, 0, 0);
                                app.canvas.startGame(GCanvas.GAME_GOLF);

                                return;

                            case 2:
                                // Practice always opens on the first hole.
                                s_hole1 = 0;
                                setMenuItems(MENU_PRACTICE);
                                break;
                            case 3:
                                setMenuItems(MENU_CHALLENGE);
                                break;
                            case 4:
                                setMenuItems(MENU_GAMEDATA);
                                break;
                            case 5:
                                setMenuItems(MENU_OPTIONS);
                                break;
                            case 6:
                                setMenuItems(MENU_HELP);
                                break;
                            default:
                                break;
                        }
                        break;

                    case MENU_PAUSE:
                        m_oldMenu = m_currentMenu;
                        if (checkPosMenuFlags()) {
                            return;
                        }
                        switch (m_currentIndex) {
                            case 0: // Resume.
                                // Unpauses and resumes play. Later screens that go back to
                                // m_oldMenu will go to the main menu.
                                app.canvas.g_flagPaused = false;
                                app.canvas.resume();
                                m_oldMenu = MENU_MAIN;
                                break;

                            case 1: // Restart.
                                // Asks before restarting. setMenuItems shows the question's soft
                                // keys, and the cursor is put back.
                                askRestart = true;
                                setMenuItems(MenuCanvas.MENU_PAUSE);
                                m_currentIndex = m_oldIndex;
                                break;

                            case 2: // View Score Card.
                                app.canvas.g_game.card.init(1);
                                break;

                            case 3: // Achievements.
                                // Row 3 is greyed outside a challenge, so selecting it there does
                                // nothing.
                                if (!greyed[3]) {
                                    setMenuItems(MENU_SUB_CHALLENGE);
                                }

                                break;

                            case 4: // Options.
                                setMenuItems(MENU_OPTIONS);
                                break;

                            case 5: // Help.
                                setMenuItems(MENU_HELP);
                                break;

                            case 6: // Main Menu.
                                app.canvas.g_flagPaused = false;
                                setMenuItems(MENU_MAIN);
                                break;

                            case 7: // Exit.
                                askExit = true;
                                setMenuItems(MENU_PAUSE);
                                m_currentIndex = m_oldIndex;
                                break;
                        }
                        break;

                    case MENU_PRACTICE:

                        // if the legend or course is not stored redirect to the store
                        if (greyed[1] || greyed[3]) {
                            if (greyed[3] && m_currentIndex == 2) {
                                m_oldMenu = m_currentMenu;

                                downloadContent();
                                return;
                            } else if (greyed[1] && m_currentIndex == 0) {
                                m_oldMenu = m_currentMenu;

                                downloadContent();
                                return;
                            }

                            setMenuItems(MENU_PRACTICE);
                            m_currentIndex = m_oldIndex;
                            return;
                        }

                        // The hole range comes from the mode. Mode 0 is one hole from s_hole1
                        // (zero-based) to s_hole1 + 1, mode 2 is 1 to 9, mode 3 is 10 to 18, and
                        // any other mode is 1 to 18.
                        int hole1a = 1;
                        int hole1b = 18;
                        switch (s_mode) {
                            case 0: //1 hole
                                hole1a = s_hole1;
                                hole1b = s_hole1 + 1;
                                break;
                            case 2: //front nine
                                hole1b = 9;
                                break;
                            case 3: //back nine
                                hole1a = 10;
                                break;
                            default: //18 holes
                                break;
                        }

                        if (!checkPosMenuFlags()) {

                            if (app.resume == false) {

                                // Makes the one-hole start 1-based. With "< 5 >" shown, s_hole1 is
                                // 4, so init gets holes 5 to 5.
                                if (s_mode == 0) {
                                    hole1a++;
                                }

                                app.canvas.g_game.init((byte) 0, (byte) 0, (byte) hole1a, (byte) hole1b, (byte) s_course, (byte) s_golfer1, (byte) -1, 0, 0, 0);
                                app.canvas.startGame(GCanvas.GAME_GOLF);
                                return;
                            }

                            // With a saved game the range is only staged, with the start still
                            // zero-based for mode 0. checkPosMenuFlags adds the 1 when the
                            // question is confirmed.
                            s_type = Game.GAME_QUICK;
                            s_area = Game.GAME_LONG;
                            s_hole1 = hole1a;
                            s_hole2 = hole1b;
                            s_golfer2 = -1;
                            s_challenge = 0;
                            s_sub_challenge = 0;
                            s_challenge_index = 0;
                            askLoseResume = true;
                        }

                        // Rebuilt so the lose-saved-game soft keys appear, with the cursor kept.
                        setMenuItems(MENU_PRACTICE);
                        m_currentIndex = m_oldIndex;
                        break;

                    case MENU_CHALLENGE:

                        // if the course is not stored redirect to the store
                        if (greyed[3]) {
                            m_oldMenu = m_currentMenu;

                            downloadContent();
                            return;
                        }

                        // A newly chosen challenge always opens on its first sub-challenge.
                        s_sub_challenge = 0;
                        setMenuItems(MENU_SUB_CHALLENGE);
                        break;

                    case MENU_SUB_CHALLENGE:

                        // if the legend is not stored and is selected then redirect to the store
                        if (greyed[5] && m_currentIndex == 4) {
                            m_oldMenu = m_currentMenu;

                            downloadContent();
                            return;
                        }

                        // A game can only start from this screen when it was not opened from pause
                        // and neither the golfer row nor the sub-challenge row is greyed.
                        if (m_oldMenu != MENU_PAUSE && !greyed[5] && !greyed[7]) {
                            if (!checkPosMenuFlags()) {
                                if (app.resume == true) {
                                    s_type = Game.GAME_CHALLENGE;
                                    s_area = Game.GAME_LONG;
                                    // When staging over a saved game, a first hole of -1 in the
                                    // challenge data becomes hole 1.
                                    if (app.canvas.gamedata.challenges.cinfo[s_challenge][s_sub_challenge].holes[0] == -1) {
                                        s_hole1 = 1;
                                    } else {
                                        s_hole1 = app.canvas.gamedata.challenges.cinfo[s_challenge][s_sub_challenge].holes[0];
                                    }
                                    s_course = app.canvas.gamedata.challenges.courses[s_challenge];
                                    s_hole2 = 18;
                                    s_golfer2 = -1;

                                    s_challenge_index = 0;
                                    askLoseResume = true;
                                } else if (tFileMgr.fileExist(app.canvas.gamedata.golfers.names[s_golfer1].replace(' ', '_').toLowerCase() + ".grs") != 0) {
                                    app.canvas.g_game.init((byte) 1, (byte) 0, app.canvas.gamedata.challenges.cinfo[s_challenge][s_sub_challenge].holes[0], (byte) 18, (byte) app.canvas.gamedata.challenges.courses[s_challenge], (byte) s_golfer1, (byte) -1, s_challenge, s_sub_challenge, 0);
                                    app.canvas.startGame(GCanvas.GAME_GOLF);
                                    return;
                                }
                            }

                            setMenuItems(MENU_SUB_CHALLENGE);
                            m_currentIndex = m_oldIndex;
                        }
                        break;

                    case MENU_CHALLENGE_SUCCESS:

                        // go to the next achievement
                        m_oldMenu = m_currentMenu;

                        // After a success, the next sub-challenge opens until sub-challenge 3,
                        // then the challenge list.
                        if (s_sub_challenge < 3) {
                            s_sub_challenge++;
                            setMenuItems(MENU_SUB_CHALLENGE);
                        } else {
                            setMenuItems(MENU_CHALLENGE);
                        }

                        break;

                    case MENU_CHALLENGE_FAILED:

                        m_oldMenu = m_currentMenu;

                        setMenuItems(MENU_SUB_CHALLENGE);
                        break;

                    case MENU_GAMEDATA:

                        m_oldMenu = m_currentMenu;
                        // Row meanings differ online and offline, matching the row lists built in
                        // setMenuItems.
                        if (app.NETWORK_ON) {
                            switch (m_currentIndex) {
                                case 0:
                                    setMenuItems(MENU_LEGENDS);
                                    break;

                                case 1:
                                    setMenuItems(MENU_COURSES);
                                    break;

                                case 2:
                                    setMenuItems(MENU_STATS);
                                    break;

                                case 3:
                                    setMenuItems(MENU_TROPHY);
                                    break;

                                case 4:
                                    setMenuItems(MENU_DELETE_DATA);
                                    break;
                            }
                        } else {
                            switch (m_currentIndex) {
                                case 0:
                                    setMenuItems(MENU_STATS);
                                    break;

                                case 1:
                                    setMenuItems(MENU_TROPHY);
                                    break;
                            }
                        }

                        break;

                    case MENU_LEGENDS:
                    case MENU_COURSES:
                        // Only an entry that is not stored starts a download. Selecting a stored
                        // one does nothing.
                        if (greyed[m_currentIndex]) {
                            m_oldMenu = m_currentMenu;
                            downloadContent();
                        }
                        break;

                    case MENU_OPTIONS:
                        toggleOptions();
                        break;

                    case MENU_HELP:

                        if (app.NETWORK_ON) {
                            switch (m_currentIndex) {
                                case 0: // Game modes.
                                    setMenuItems(MENU_HELP_MODES);
                                    break;

                                case 1: // How to Play.
                                    setMenuItems(MENU_HELP_PLAY);
                                    break;

                                case 2: // Controls.
                                    setMenuItems(MENU_HELP_CONTROLS);
                                    break;

                                case 3: // Legends.
                                    setMenuItems(MENU_HELP_LEGENDS);
                                    break;

                                case 4: // Courses.
                                    setMenuItems(MENU_HELP_COURSES);
                                    break;

                                case 5: // About.
                                    setMenuItems(MENU_ABOUT);
                                    break;

                                case 6: // Credits.
                                    setMenuItems(MENU_CREDITS);
                                    break;
                            }
                        } else {
                            switch (m_currentIndex) {
                                case 0: // Game modes.
                                    setMenuItems(MENU_HELP_MODES);
                                    break;

                                case 1: // How to Play.
                                    setMenuItems(MENU_HELP_PLAY);
                                    break;

                                case 2: // Controls.
                                    setMenuItems(MENU_HELP_CONTROLS);
                                    break;

                                case 3: // About.
                                    setMenuItems(MENU_ABOUT);
                                    break;

                                case 4: // Credits.
                                    setMenuItems(MENU_CREDITS);
                                    break;
                            }
                        }
                        break;

                    case MENU_TNCS:
                        boolean success = false;
                        // display the loadin gif
                        app.canvas.loadin(app.menuMiscTxtData[m_currentMenu][0], 1);

                        // Download the file
                        if (m_oldMenu == MENU_COURSES) {
                            success = TWUnity.completeDownload(itemToDL, 0);

                            if (success == true) {

                                // reinit the directories
                                app.canvas.gamedata.courses.loadCourses();

                                // re init the challenges to draw the new array list
                                app.canvas.gamedata.challenges.reloadChallenges();

                                setMenuItems(MENU_COURSES);
                            }
                        } else if (m_oldMenu == MENU_LEGENDS) {
                            success = TWUnity.completeDownload(itemToDL, 1);

                            if (success) {
                                setMenuItems(MENU_LEGENDS);
                            }
                        }

                        // if something went wrong with saving the swing or course go to the error screen
                        if (success == false) {
                            // The error screen's right soft key goes back to m_oldMenu, the list
                            // the download started from.
                            app.canvas.loadStop();
                            errorText = app.menuMiscTxtData[MENU_ERROR][0];

                            setMenuItems(MENU_ERROR);
                            break;

                        } else {
                            break;
                        }

                    case MENU_STATS:
                        // If a reset question is pending, this confirms it. Otherwise it opens the
                        // question.
                        if (checkPosMenuFlags()) {
                            return;
                        }

                        askStatReset = true;
                        setMenuItems(MENU_STATS);
                        break;

                    case MENU_TROPHY:
                        if (checkPosMenuFlags()) {
                            return;
                        }

                        askTrophyReset = true;
                        m_oldIndex = m_currentIndex;
                        setMenuItems(MENU_TROPHY);
                        m_currentIndex = m_oldIndex;
                        break;

                    case MENU_DELETE_DATA:
                        // Stored-content rows only. A greyed row has nothing to delete.
                        if (greyed[m_currentIndex] == true) {
                            return;
                        }

                        if (!checkPosMenuFlags()) {
                            askDelData = true;
                            // change the softkeys
                            leftsofttext = app.menuSoftKeyTxtData[MENU_DELETE_DATA][0][1];
                            rightsofttext = app.menuSoftKeyTxtData[MENU_DELETE_DATA][1][1];
                        }

                        flagUpdateBack = true;
                        break;
                }

                break;

            case KeyMap.AVK_LEFT:

                switch (m_currentMenu) {

                    case MENU_PRACTICE:

                        switch (m_currentIndex) {

                            case 0:
                                if (app.NETWORK_ON) {
                                    // Golfer and course can only be cycled online. Decrementing
                                    // below 0 wraps to the last entry.
                                    s_golfer1--;

                                    if (s_golfer1 == -1) {
                                        s_golfer1 = app.canvas.gamedata.golfers.num_golfers - 1;
                                    }
                                }
                                break;
                            case 2:
                                if (app.NETWORK_ON) {
                                    s_course--;
                                    if (s_course == -1) {
                                        s_course = app.canvas.gamedata.courses.num_courses - 1;
                                    }
                                }
                                break;
                            case 4:
                                // Mode cycles through 0 to 3 and hole through 0 to 17, both
                                // wrapping.
                                s_mode--;

                                if (s_mode == -1) {
                                    s_mode = 3;
                                }
                                break;
                            case 6:
                                s_hole1--;

                                if (s_hole1 == -1) {
                                    s_hole1 = 17;
                                }
                                break;

                            default:
                                break;
                        }

                        // setMenuItems resets the cursor, so the soft-key check uses m_oldIndex +
                        // 1 (the value under the label). The cursor itself is restored after the
                        // switch.
                        setMenuItems(m_currentMenu);
                        rightsofttext = null;
                        if (greyed[m_oldIndex + 1]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                        } else if (!greyed[1] && !greyed[3]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                        }

                        break;

                    case MENU_CHALLENGE:

                        if (app.NETWORK_ON) {
                            // Steps at least once and keeps stepping past challenges flagged in
                            // chalNull, wrapping at both ends. The loop only ends on an entry
                            // whose chalNull is false.
                            do {
                                s_challenge--;
                                if (s_challenge < 0) {
                                    s_challenge = app.canvas.gamedata.challenges.num_challenges - 1;
                                }
                            } while (app.canvas.gamedata.challenges.chalNull[s_challenge] == true);

                            setMenuItems(m_currentMenu);
                        }
                        break;

                    case MENU_SUB_CHALLENGE:

                        // The read-only view from pause ignores left and right.
                        if (m_oldMenu == MENU_PAUSE) {
                            return;
                        }

                        switch (m_currentIndex) {
                            case 4:
                                if (app.NETWORK_ON) {
                                    s_golfer1--;

                                    if (s_golfer1 == -1) {
                                        s_golfer1 = app.canvas.gamedata.golfers.num_golfers - 1;
                                    }
                                }
                                break;

                            case 7:
                                s_sub_challenge--;

                                if (s_sub_challenge < 0) {
                                    s_sub_challenge = app.canvas.gamedata.challenges.num_sub_challenges - 1;
                                }
                                break;

                            default:
                                break;
                        }

                        setMenuItems(m_currentMenu);
                        // Same soft-key rule as up and down, using the row held before the
                        // rebuild.
                        if (m_oldIndex == 7 && greyed[5]) {
                            rightsofttext = null;
                        }
                        if (m_oldIndex == 4 && greyed[5]) {
                            rightsofttext = app.menuSoftKeyTxtData[MENU_SUB_CHALLENGE][1][2];
                        }
                        break;

                    case MENU_OPTIONS:
                        toggleOptions();
                        break;

                    case MENU_TROPHY:
                        if (!askTrophyReset) {
                            s_trophy--;
                            if (s_trophy < 0) {
                                s_trophy += 16;
                            }
                            setMenuItems(m_currentMenu);
                        }
                        break;
                }
                // Puts back the row that setMenuItems reset to 0.
                m_currentIndex = m_oldIndex;
                flagUpdateBack = true;
                break;

            case KeyMap.AVK_RIGHT:

                switch (m_currentMenu) {

                    case MENU_PRACTICE:

                        switch (m_currentIndex) {

                            case 0:
                                if (app.NETWORK_ON) {
                                    s_golfer1++;

                                    // Wraps past the last golfer back to 0.
                                    if (s_golfer1 == app.canvas.gamedata.golfers.num_golfers) {
                                        s_golfer1 = 0;
                                    }
                                }


                                break;
                            case 2:
                                if (app.NETWORK_ON) {
                                    s_course++;
                                    if (s_course == app.canvas.gamedata.courses.num_courses) {
                                        s_course = 0;
                                    }
                                }

                                break;
                            case 4:
                                s_mode++;

                                if (s_mode == 4) {
                                    s_mode = 0;
                                }

                                break;
                            case 6:
                                s_hole1++;

                                // One-hole practice wraps from hole index 17 back to 0.
                                if (s_hole1 == 18) {
                                    s_hole1 = 0;
                                }
                                break;

                            default:
                                break;
                        }

                        setMenuItems(m_currentMenu);
                        rightsofttext = null;
                        if (greyed[m_oldIndex + 1]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][1];
                        } else if (!greyed[1] && !greyed[3]) {
                            rightsofttext = app.menuSoftKeyTxtData[m_currentMenu][1][0];
                        }

                        break;

                    case MENU_SUB_CHALLENGE:

                        if (m_oldMenu == MENU_PAUSE) {
                            return;
                        }


                        switch (m_currentIndex) {
                            case 4:
                                if (app.NETWORK_ON) {
                                    s_golfer1++;

                                    if (s_golfer1 == app.canvas.gamedata.golfers.num_golfers) {
                                        s_golfer1 = 0;
                                    }
                                }
                                break;

                            case 7:
                                s_sub_challenge++;

                                // Wraps after the last sub-challenge back to 0.
                                if (s_sub_challenge == app.canvas.gamedata.challenges.num_sub_challenges) {
                                    s_sub_challenge = 0;
                                }
                                break;

                            default:
                                break;
                        }

                        setMenuItems(m_currentMenu);
                        if (m_oldIndex == 7 && greyed[5]) {
                            rightsofttext = null;
                        }
                        if (m_oldIndex == 4 && greyed[5]) {
                            rightsofttext = app.menuSoftKeyTxtData[MENU_SUB_CHALLENGE][1][2];
                        }
                        break;

                    case MENU_CHALLENGE:

                        if (app.NETWORK_ON) {
                            do {
                                s_challenge++;
                                if (s_challenge == app.canvas.gamedata.challenges.num_challenges) {
                                    s_challenge = 0;
                                }
                            } while (app.canvas.gamedata.challenges.chalNull[s_challenge] == true);

                            setMenuItems(m_currentMenu);
                        }
                        break;

                    case MENU_OPTIONS:
                        toggleOptions();

                        break;

                    case MENU_TROPHY:
                        if (!askTrophyReset) {
                            s_trophy++;
                            if (s_trophy > 15) {
                                s_trophy -= 16;
                            }
                            setMenuItems(m_currentMenu);
                        }
                        break;
                }
                // Same cursor restore as for the left key.
                m_currentIndex = m_oldIndex;
                flagUpdateBack = true;
                break;

            case KeyMap.AVK_RIGHTSOFT:
                //reset index (before we continue)
                m_oldIndex = m_currentIndex;
                // A pending question is cancelled first and the key does nothing more.
                if (checkNegMenuFlags()) {
                    return;
                }

                switch (m_currentMenu) {
                    case MENU_MAIN:

                        // On the main menu the right soft key asks before exiting.
                        askExit = true;
                        setMenuItems(MENU_MAIN);
                        m_currentIndex = m_oldIndex;
                        break;

                    case MENU_PRACTICE:
                    case MENU_GAMEDATA:

                        setMenuItems(MENU_MAIN);
                        break;

                    case MENU_CHALLENGE:

                        // Leaving the challenge list also resets the second golfer to 0.
                        s_golfer2 = 0;
                        setMenuItems(MENU_MAIN);

                        break;

                    case MENU_SUB_CHALLENGE:

                        // Backing out of the read-only view returns to pause; otherwise it returns
                        // to the challenge list.
                        if (m_oldMenu == MENU_PAUSE) {
                            setMenuItems(m_oldMenu);
                        } else {
                            setMenuItems(MENU_CHALLENGE);
                        }

                        break;

                    case MENU_LEGENDS:
                    case MENU_COURSES:
                    case MENU_DELETE_DATA:

                        setMenuItems(MENU_GAMEDATA);
                        break;

                    case MENU_STATS:
                        if (key == KeyMap.AVK_BACK) {
                            askTrophyReset = false;
                            setMenuItems(MENU_GAMEDATA);
                            return;
                        }
                        setMenuItems(MENU_GAMEDATA);
                        break;

                    case MENU_TROPHY:
                        if (key == KeyMap.AVK_BACK) {
                            askStatReset = false;
                            setMenuItems(MENU_GAMEDATA);
                            return;
                        }
                        setMenuItems(MENU_GAMEDATA);
                        break;

                    case MENU_HELP:
                    case MENU_OPTIONS:

                        // Help and options go back to whichever of the main or pause menu opened
                        // them, as recorded in m_oldMenu.
                        setMenuItems(m_oldMenu);

                        break;

                    case MENU_TNCS:
                        // Declining the terms cancels the pending download and returns to the list
                        // that started it.
                        TWUnity.cancelDownload();
                        setMenuItems(m_oldMenu);
                        break;

                    case MENU_HELP_MODES:
                    case MENU_HELP_PLAY:
                    case MENU_HELP_CONTROLS:
                    case MENU_HELP_LEGENDS:
                    case MENU_HELP_COURSES:
                    case MENU_ABOUT:
                    case MENU_CREDITS:

                        setMenuItems(MENU_HELP);
                        break;

                    case MENU_ERROR:
                        // go back to the last menu
                        setMenuItems(m_oldMenu);
                        break;
                }
                break;
        }
    }

    /**
     * Cancels the first pending question it finds, rebuilds that menu and returns true so keyDown
     * stops. Returns false when nothing was pending. Exit, restart and lose-saved-game restore the
     * cursor from m_oldIndex.
     */
    boolean checkNegMenuFlags() {

        if (askExit) {
            askExit = false;
            setMenuItems(m_currentMenu);

            m_currentIndex = m_oldIndex;
            return true;
        } else if (askRestart) {
            askRestart = false;
            setMenuItems(m_currentMenu);
            m_currentIndex = m_oldIndex;
            return true;
        }

        if (askLoseResume) {
            askLoseResume = false;

            setMenuItems(m_currentMenu);
            m_currentIndex = m_oldIndex;
            return true;
        }

        if (askStatReset) {
            askStatReset = false;
            setMenuItems(MENU_STATS);
            return true;
        }

        if (askTrophyReset) {
            askTrophyReset = false;
            setMenuItems(MENU_TROPHY);
            return true;
        }

        if (askDelData) {
            askDelData = false;

            // The default soft keys are set first, and setMenuItems then loads its own defaults
            // for the delete menu.
            leftsofttext = app.menuSoftKeyTxtData[MENU_DELETE_DATA][0][0];
            rightsofttext = app.menuSoftKeyTxtData[MENU_DELETE_DATA][1][0];

            setMenuItems(MENU_DELETE_DATA);
            return true;
        }

        return false;

    }

    /**
     * Carries out the first pending question it finds and returns true, or returns false when none
     * is pending. Starting a game, exiting or resetting data all happen only here.
     */
    boolean checkPosMenuFlags() {

        if (askExit == true) {
            try {
                // Any exception from destroyApp is swallowed, and true is still returned.
                app.destroyApp(true);
            } catch (Exception e) {
            }
            return true;
        } else if (askLoseResume) {
            // One-hole practice staged s_hole1 zero-based, so 1 is added here. Every other staged
            // case passes s_hole1 unchanged.
            if (s_mode == 0 && m_currentMenu == MENU_PRACTICE) {
                app.canvas.g_game.init((byte) s_type, (byte) s_area, (byte) (s_hole1 + 1), (byte) s_hole2, (byte) s_course, (byte) s_golfer1, (byte) s_golfer2, s_challenge, s_sub_challenge, s_challenge_index);
            } else {

                app.canvas.g_game.init((byte) s_type, (byte) s_area, (byte) s_hole1, (byte) s_hole2, (byte) s_course, (byte) s_golfer1, (byte) s_golfer2, s_challenge, s_sub_challenge, s_challenge_index);
            }
            askLoseResume = false;

            app.canvas.startGame(GCanvas.GAME_GOLF);
            return true;
        } else if (askTrophyReset) {

            askTrophyReset = false;

            // clear out all the trophies and the legend success
            for (int i = 0; i < 16; i++) {
                app.canvas.gamedata.trophies.obtained[i] = false;
            }

            for (int i = 0; i < 5; i++) {
                app.canvas.gamedata.trophies.legends[i] = false;
            }

            // save the trophies to the record store
            app.canvas.gamedata.trophies.trophiesToRMS();

            // go back to the trophy menu
            setMenuItems(MENU_TROPHY);
            m_currentIndex = m_oldIndex;

            return true;

        } else if (askStatReset) {

            askStatReset = false;

            // clear out the current stats
            for (int i = 0; i < 9; i++) {
                app.canvas.gamedata.playerstats.stat[i] = 0;
            }

            // save the stats that were just reset to memory
            app.canvas.gamedata.playerstats.statsToRMS();

            // go back to the stats menu
            setMenuItems(MENU_STATS);
            return true;

        } else if (askDelData) {

            // Maps the flat list index back to a name. A course row i is courses.names[i + 1], and
            // a golfer row i is golfers.names[i - n + 2]. With n = 4, row 3 is golfer 1.
            if (m_currentIndex < app.canvas.gamedata.courses.num_courses - 1) {

                // The loading screen is drawn before the delete, because repaint and
                // serviceRepaints force a paint before it starts.
                app.canvas.loadin(app.gameTxtData[0][2], 2);
                app.canvas.repaint();
                app.canvas.serviceRepaints();
                tFileMgr.deleteFile(app.canvas.gamedata.courses.names[m_currentIndex + 1]);

                app.canvas.loadStop();

                // if this deleted course was the one selected when you hit resume then turn off resume
                if (app.resumecrs == m_currentIndex + 1) {

                    app.canvas.g_game.course = 0;
                    app.resume = false;
                    app.saveGame();
                }
            } else {
                app.canvas.loadin(app.gameTxtData[0][2], 2);
                app.canvas.repaint();
                app.canvas.serviceRepaints();
                tFileMgr.deleteFile(app.canvas.gamedata.golfers.names[m_currentIndex - app.canvas.gamedata.courses.num_courses + 2]);

                app.canvas.loadStop();

                // if this deleted legend was the one selected when you hit resume then turn off resume
                if (app.resumep1 == (m_currentIndex - app.canvas.gamedata.courses.num_courses + 2)) {
                    app.canvas.g_game.golfer.legend[0] = 0;
                    app.resume = false;
                    app.saveGame();

                }
            }

            askDelData = false;
            setMenuItems(MENU_DELETE_DATA);
            return true;
        } else if (askRestart == true) {

            leftsofttext = null;
            rightsofttext = null;

            flagUpdateBack = true;
            // A quick game restarts on the current hole. Challenges restart from the challenge's
            // first hole through 18 with the index reset.
            if (app.canvas.g_game.gameType == Game.GAME_QUICK) {
                app.canvas.g_game.resume = true;
                app.canvas.g_flagPaused = false;
                app.canvas.g_game.init(app.canvas.g_game.resType, app.canvas.g_game.resArea, app.canvas.g_game.hole, app.canvas.g_game.resHole2, app.canvas.g_game.course, app.canvas.g_game.resp1, app.canvas.g_game.resp2, app.canvas.g_game.challenge, app.canvas.g_game.sub_challenge, app.canvas.g_game.s_challenge_index);
            } else {
                app.canvas.g_game.s_challenge_index = 0;
                app.canvas.g_flagPaused = false;
                app.canvas.g_game.init(app.canvas.g_game.resType, app.canvas.g_game.resArea, app.canvas.gamedata.challenges.cinfo[app.canvas.g_game.challenge][app.canvas.g_game.sub_challenge].holes[0], (byte) 18, app.canvas.g_game.course, app.canvas.g_game.resp1, app.canvas.g_game.resp2, app.canvas.g_game.challenge, app.canvas.g_game.sub_challenge, app.canvas.g_game.s_challenge_index);
            }

            askRestart = false;
            app.canvas.startGame(GCanvas.GAME_GOLF);
            return true;

        }
        return false;
    }

    /**
     * Draws one row at m_yPos using the menu alignment, then moves m_yPos down 12 pixels for the
     * next row.
     */
    public void drawText(Graphics g, String text, boolean mark, boolean grey) {

        m_font.drawText(text, g, m_xAlign, m_yPos, SCREEN_WIDTH, false, mark, grey, false);
        m_yPos = m_yPos + FONT_HEIGHT - 1 + Y_PITCH;
    }

    /**
     * Flips the setting on the selected row and rebuilds the options menu with the cursor kept.
     * Then it saves, so the options persist whether or not a saved game exists.
     */
    public void toggleOptions() {
        m_oldIndex = m_currentIndex;

        switch (m_currentIndex) {
            case 0: // Yards on/off. 
                if (app.canvas.g_game.yards) {
                    app.canvas.g_game.yards = false;
                } else {
                    app.canvas.g_game.yards = true;
                }

                setMenuItems(m_currentMenu);
                m_currentIndex = m_oldIndex;
                break;

            case 1: // Sounds on/off. 
                app.toggleSound();
                setMenuItems(m_currentMenu);
                m_currentIndex = m_oldIndex;
                break;

            case 2: // Taps on/off. 
                if (app.canvas.g_game.taps) {
                    app.canvas.g_game.taps = false;
                } else {
                    app.canvas.g_game.taps = true;
                }
                setMenuItems(m_currentMenu);
                m_currentIndex = m_oldIndex;
                break;

            case 3: // Tips on/off. 
                if (app.canvas.g_game.tips) {
                    app.canvas.g_game.tips = false;
                } else {
                    app.canvas.g_game.tips = true;
                }
                setMenuItems(m_currentMenu);
                m_currentIndex = m_oldIndex;
                break;
            default:
                break;

        }
        //save options
        if (app.resume == false) {
            app.saveGame();
            app.resume = false;
        } else {
            app.saveGame();
        }
    }

    // run the Unity Task to download a file
    public void downloadContent() {
        // Starts the download task. keyDown ignores all keys while the task's started flag is
        // true.
        unityTask.start();
    }
}
