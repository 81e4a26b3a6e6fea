/*
 * Runs one golf round for a single player. It loads each hole's 3D terrain, places the ball,
 * judges the lie after each shot, picks a club, aims the cameras and draws the long, overhead,
 * putting or scorecard view. init(byte, ...) starts or resumes a game, and init() moves to the
 * next hole and decides when a quick round or a challenge is over; both load the hole through
 * loadHoleStageOne to Five, in that order, and end with reset(mode). reset samples the terrain
 * again, switches player1.gameArea between long game and putting, refreshes the GUI and saves, and
 * render, keyDown and keyUp then dispatch on that area. Ball positions use 16 fractional bits,
 * while pin and tee are shifted left by 12 to match them.
 */
import TW2006.archive.tFileMgr;
import TW2006.renderer.tEngine;
import TW2006.renderer.tObject3D;
import TW2006.renderer.tObject3DInfo;
import TW2006.renderer.tProjVertex3D;
import TW2006.renderer.tRenderer_MIDP_2_0;
import TW2006.renderer.tVertex3D;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class Game {
    //Game Types
    static final byte GAME_QUICK = 0;
    static final byte GAME_CHALLENGE = 1;

    byte gameType = GAME_QUICK; //0 = quick game; 1 = challenge

    //Game stats
    static final int BALLHOLEDIST = 7000; //in FIXed
    int SCREEN_WIDTH;
    int SCREEN_HEIGHT;
    GolfMIDlet app;
    GameUI gameui;
    Golfer golfer;
    Target target;

    //Game areas
    static final byte GAME_LONG = 0;
    /**
     * player1.gameArea holds one of these area values and render, keyDown and keyUp dispatch on
     * it; reset itself only ever chooses GAME_LONG or GAME_PUTT.
     */
    static final byte GAME_OVERHEAD = 1;
    static final byte GAME_PUTT = 2;
    static final byte GAME_CARD = 3;
    GamePutt gputt;
    GameLong glong;
    Scorecard card;
    boolean flagUpdateBG = true; //do we need to update the background?
    boolean flagUpdateGU = true; //do we need to update the game data?

    //for game
    int windDir;
    /**
     * Both are set by createWind when a hole is freshly loaded; in this class they are only passed
     * to gameui.setWind.
     */
    int windSpeed;
    /**
     * In use the hole is 1-based: scores and par are indexed with hole-1, so hole must be 1 to 18
     * whenever reset, setBallPosition or getResult run.
     */
    byte hole = 0; // 0 - 18;
    /**
     * Start at -1; loadHoleStageOne compares them with hole and course to skip a reload, and
     * writes them after every load attempt.
     */
    byte loadedHole = -1;
    byte loadedCourse = -1;

    /**
     * Written only by hitDist.
     */
    int shotDist;
    /**
     * Taken from the loaded hole in loadHoleStageFive; their coordinates are shifted left by 12
     * wherever they meet ball positions, as in tee.x << 12 for the ball's world X.
     */
    tVertex3D pin;
    tVertex3D tee;
    /**
     * newTerrainInfo holds the last terrain sample under the ball, from checkTerrain or hitDist,
     * and reset and chooseClub read its type; oldTerrainInfo keeps the type and height from before
     * the latest checkTerrain.
     */
    tObject3DInfo newTerrainInfo = new tObject3DInfo();
    tObject3DInfo oldTerrainInfo = new tObject3DInfo();
    /**
     * Set by checkTerrain for the last shot: water after a water drop, oob after a return to the
     * shot origin; both are cleared at the start of every checkTerrain call.
     */
    boolean water = false;
    boolean oob = false;
    /**
     * One-shot switch read by reset: when false, reset skips checkTerrain once and sets it back to
     * true.
     */
    boolean checkTerrain = true;

    //camera for gover
    int camAngle = 0;
    /**
     * camAngle and quad keep the yaw in degrees and the quadrant, 1 to 4, from the last
     * setScreenLong call; quad keeps its old value when no quadrant test matches.
     */
    int quad = 1;

    Image ball;

    /**
     * Static, so the loaded hole is shared by every Game instance; loadHoleStageOne drops it
     * before loading a different hole.
     */
    static tObject3D m_CurrHole3dData = null;

    int doReset = -1; //-1 = no pending reset, else reset with this mode on next render

    //global for all cameras
    int camOffset;

    //for gui
    int minix =0;
    /**
     * With minix, the minimap rectangle in pixels, computed in loadHoleStageFive as fractions of
     * the screen.
     */
    int miniy =0;
    int miniw =0;
    int minih =0;

    /**
     * Position within a three-hole challenge, 0 to 2; init() advances it and scores the challenge
     * when it reaches 3.
     */
    int s_challenge_index=0;

    //for scores
    Player1 player1;
    Player2 player2;
    /**
     * Screen position of the pin from the last projection in setScreenPutt or in the putting
     * branch of setScreenLong.
     */
    int pinx=0;
    int piny=0;
    /**
     * When true, init(byte, ...) keeps the saved scores and ball, and reset keeps the AI's score
     * for the hole; init(byte, ...) clears it at the end.
     */
    boolean resume=false;
    boolean roll = true;

    boolean autoHole = false; //autohole

    //options
    boolean yards = true; //or meters
    boolean tips = true;
    boolean doGimme = false;

    //game complete
    boolean done = false;

    boolean taps = true;

    //backup info
    byte course;
    byte resType;
    byte resArea;
    byte resHole1;
    byte resHole2;
    byte resp1;
    byte resp2;

    //challenge info
    int challenge;
    /**
     * challenge and sub_challenge index challenges.cinfo in every challenge check in this class.
     */
    int sub_challenge;

    boolean sinkBall = false; //forces the ball to count as holed

    boolean noRender = false;

    /**
     * init(byte, ...) restarts idleClock with IDLE_TIME; render draws nothing while neither it nor
     * either key clock has started.
     */
    Clock idleClock = new Clock();
    boolean gameIdle = false;
    static final int IDLE_TIME = 20000;

    /**
     * Builds the helper objects, each given this Game, then copies the saved hole, course, player
     * indices and display options from the MIDlet; no hole is loaded until init runs.
     */
    public Game( GolfMIDlet app, int screenWidth, int screenHeight)
    {
        this.app = app;
        SCREEN_WIDTH = screenWidth;
        SCREEN_HEIGHT = screenHeight;
        ball = app.loadImage("ball2.png");

        golfer = new Golfer(this);
        gameui = new GameUI(this);
        player1 = new Player1(this);
        player2 = new Player2();
        target = new Target(this);
        gputt = new GamePutt(this, golfer, target); //gputt initialized first
        glong = new GameLong(this, golfer, target);
        card = new Scorecard(this);

        // Overwritten by the hole1 argument when init(byte, ...) runs.
        hole = app.resumehole1;
        course = app.resumecrs;
        resp1 = app.resumep1;
        resp2 = app.resumep2;
        yards = app.yards;
        tips = app.tips;
        taps = app.taps;
    }

    /**
     * Moves to the next hole once one is finished, or ends the round or challenge; once done is
     * true the hole load and reset are skipped.
     */
    void init()
    {
        //show loading dialog
        app.canvas.loadin(app.gameTxtData[0][0], 1);

        done = false;

        doGimme = false;

        player1.reset();

        // Challenge entries whose first hole is -1 are full 18-hole matches against player2; the
        // others are three-hole challenges scored against a stroke target.
        switch (gameType)
        {
            case GAME_CHALLENGE:
                int p1Total=0;
                int p2Total=0;
                //game stays in challenge mode
                if (app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].holes[0] == -1)
                {
                    hole++;

                    if (hole == 19)
                    {
                        done=true;
                        hole=18;

                        // Sums all 18 entries on both cards; player2's come from the AI scores
                        // that reset draws per hole.
                        for (int h=0;h<18;h++)
                        {
                            p1Total += player1.score[h];
                            p2Total += player2.score[h];
                        }

                        // Only strictly fewer strokes than player2 wins; a tie fails like a loss.
                        if ( p1Total < p2Total )
                        {
                            //add one to the gold achievements
                            app.canvas.gamedata.playerstats.stat[GameData.PlayerStats.CHALLENGES_WON]++;
                            app.canvas.gamedata.playerstats.statsToRMS();
                            app.canvas.gotoMenu(MenuCanvas.MENU_CHALLENGE_SUCCESS);
                        }
                        else
                        {
                            app.canvas.gotoMenu(MenuCanvas.MENU_CHALLENGE_FAILED);
                        }
                    }
                }
                else
                {
                    // Three-hole challenge: the index goes 0, 1, 2, and at 3 the challenge is
                    // scored.
                    s_challenge_index++;

                    if (s_challenge_index < 3)
                    {
                        if (app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].holes[0] == -2)
                        {
                            // A first entry of -2 means the last three holes: init(byte, ...) maps
                            // -2 to hole 16, and indices 1 and 2 give 17 and 18.
                            hole=(byte)(16+s_challenge_index);
                        }
                        else
                        {
                            hole=app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].holes[s_challenge_index];
                        }
                    }
                    else
                    {
                        // Holes outside the challenge keep the zero written when init(byte, ...)
                        // starts a fresh game. Meeting the target exactly still wins, e.g. 11
                        // strokes against a target of 11.
                        for (int h=0;h<18;h++)
                        {
                            p1Total += player1.score[h];
                        }

                        if (p1Total <= app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].stroke)
                        {
                            //add one to the gold achievements
                            app.canvas.gamedata.playerstats.stat[GameData.PlayerStats.CHALLENGES_WON]++;
                            app.canvas.gamedata.playerstats.statsToRMS();
                            app.canvas.gotoMenu(MenuCanvas.MENU_CHALLENGE_SUCCESS);
                        }
                        else
                        {
                            app.canvas.gotoMenu(MenuCanvas.MENU_CHALLENGE_FAILED);
                        }
                        done = true;
                    }
                }
            break;
            default: //quick
                // Quick game: after hole 18 the main menu is shown; hole is set back to 18 so
                // hole-1 stays a valid index.
                hole++;

                if (hole == 19)
                {
                    done=true;
                    hole=18;
                    app.canvas.gotoMenu(MenuCanvas.MENU_MAIN);
                }
            break;
        }

        if (!done)
        {
            // Stages two to five run only when stage one loaded a new hole; otherwise the current
            // hole data, pin, tee, minimap and wind stay as they were.
            if (loadHoleStageOne())
            {
                loadHoleStageTwo();
                loadHoleStageThree();
                loadHoleStageFour();
                loadHoleStageFive();
            }

            // Runs after loading because it reads tee, pin and the hole data.
            setBallPosition();

            // Makes the following reset sample the terrain under the newly placed ball.
            checkTerrain = true;
            reset(GameLong.STATE_INIT);
        }

        //hide loading dialog
        app.canvas.loadStop();
    }

    /**
     * Starts a game or resumes a saved one. It stops sound and clocks, records the setup, loads
     * the first hole, sets up the scorecards and any challenge course data, then calls reset.
     */
    void init (byte gameType, byte gameArea, byte hole1, byte hole2, byte course, byte p1, byte p2,
                      int challenge, int subchallenge, int s_challenge_index)
    {
        app.canvas.loadin(app.gameTxtData[0][0], 2);
        app.stopSound();

        //stop clocks
        this.glong.cancelClocks();
        this.gputt.cancelClocks();

        this.gputt.setState(GamePutt.STATE_INIT);
        doGimme = false;

        this.challenge = challenge;
        this.sub_challenge = subchallenge;
        this.s_challenge_index = s_challenge_index;

        done = false;

        // Records the menu that launched the game, unless it is the pause menu.
        if (app.canvas.g_menu.m_currentMenu != MenuCanvas.MENU_PAUSE) { app.canvas.g_menu.m_launchMenu = app.canvas.g_menu.m_currentMenu; }

        //setup golfer
        golfer.loadGraphics(p1, p2);

        //set defaults
        this.resType = gameType;
        // Of these res* copies, only resHole1 is changed later, by the resume check below.
        this.resArea = gameArea;
        this.resHole1 = hole1;
        this.resHole2 = hole2;
        this.resp1 = p1;
        this.resp2 = p2;

        this.gameType = gameType;
        this.player1.gameArea = gameArea;
        this.player1.name = app.canvas.gamedata.golfers.names[p1];
        this.player1.doneHole = false;
        this.hole = hole1;
        this.course = course;
        // Challenge hole lists use -1 and -2 as their first entry; as a starting hole they become
        // 1 and 16.
        if (this.hole == -1) this.hole = 1;
        if (this.hole == -2) this.hole = 16;

        if (loadHoleStageOne())
        {
            loadHoleStageTwo();
            loadHoleStageThree();
            loadHoleStageFour();
            loadHoleStageFive();
        }

        // A fresh game clears all 18 holes on both cards; a resumed one keeps the saved strokes.
        if (!resume)
        {
            for (int h=0;h<18;h++) { player1.score[h] = 0; player2.score[h] = 0; }
            setBallPosition();
        }

        // Resumed with resHole2 at 18 and strokes on the first hole, and either not a challenge or
        // on sub-challenge 3: resHole1 becomes 1.
        if ((resume)&&(this.resHole2 == 18)&&(player1.score[0]!=0)&&((this.gameType != GAME_CHALLENGE) || (sub_challenge == 3)))
        {
           this.resHole1 = 1;
        }

        // Restarting a resumed hole clears its strokes for both players and puts the ball back at
        // its start.
        if ((resume)&&(app.canvas.g_menu.askRestart))
        {
            player1.score[hole-1] = 0; player2.score[hole-1] = 0;
            setBallPosition();
        }

        // Any hole with no strokes yet starts from the tee or the challenge spot, a resumed one
        // included.
        if (player1.score[hole-1] == 0) { setBallPosition(); }

        // Full-round challenge: the challenge's own course file is loaded through the engine.
        // Names starting with the shipped name use the shipped initials, with a 2 suffix when
        // NETWORK_ON is false; player2 takes the challenge golfer's name.
        if ((this.gameType == GAME_CHALLENGE)&&
            (app.canvas.gamedata.challenges.cinfo[this.challenge][this.sub_challenge].holes[0] == -1))
        {
            //reload course
            if (app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[this.challenge]]
                .startsWith(GameData.shippedCourseName))
            {
            if (GolfMIDlet.NETWORK_ON) tEngine.loadCRS(GolfMIDlet.translateFilename(GameData.shippedCourseInitials + ".crs"));
            else tEngine.loadCRS(GolfMIDlet.translateFilename(GameData.shippedCourseInitials + "2.crs"));
            }
            else
            {
            tEngine.loadCRS(GolfMIDlet.translateFilename(app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[this.challenge]] + ".crs"));
            }

            //setup person2's name
            player2.name = app.canvas.gamedata.golfers.names[app.canvas.gamedata.challenges.golfers[this.challenge]];
        }
        else if ((this.gameType == GAME_CHALLENGE)&&
            (app.canvas.gamedata.challenges.cinfo[this.challenge][sub_challenge].ballx[0] != -1)  &&
            ((!resume)||(player1.score[hole-1]==0)))
        {
            //reload course
            if (app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[this.challenge]]
                .startsWith(GameData.shippedCourseName))
            {
                if (GolfMIDlet.NETWORK_ON) tEngine.loadCRS(GolfMIDlet.translateFilename(GameData.shippedCourseInitials + ".crs"));
                else tEngine.loadCRS(GolfMIDlet.translateFilename(GameData.shippedCourseInitials + "2.crs"));

            }
            else
            {
                tEngine.loadCRS(GolfMIDlet.translateFilename(app.canvas.gamedata.courses.names[app.canvas.gamedata.challenges.courses[this.challenge]] + ".crs"));
            }

            //set the score to have it at the right position
            player1.score[hole-1] = tEngine.chgInitCond[sub_challenge][s_challenge_index];
        }        

        // Makes the reset below sample the terrain under the ball just placed.
        checkTerrain = true;
        // A quick game starts the long game at its tutorial, every other type at the hole's start.
        if (resType==GAME_QUICK) reset(GameLong.STATE_TUTORIAL);
        else reset(GameLong.STATE_INIT);

        // Cleared only after reset, which reads it to keep a resumed AI score.
        resume = false;

        // Cancelled before starting so the idle timer starts again from the beginning for every
        // new game.
        idleClock.cancel();
        idleClock.start(IDLE_TIME);

        //hide loading dialog
        app.canvas.loadStop();
    }

    /**
     * Needs tee and pin from loadHoleStageFive, and hole from 1 to 18.
     */
    void setBallPosition()
    {
        // Only a hole with no strokes puts the ball on the tee; a resumed ball in mid-hole keeps
        // its saved position.
        if ( player1.score[hole-1] == 0)
        {
            //set ball at tee
            player1.ball.worldX = tee.x << 12;
            player1.ball.worldY = tee.y << 12;
            player1.ball.worldZ = tee.z << 12;
        }

        // Challenges with preset positions override X and Z whatever the stroke count, reading
        // integer units from ballx and ballz at the current index. Y is then read from the terrain
        // at that point so the ball sits on the ground.
        if ((gameType == GAME_CHALLENGE)&&(app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].ballx[0] != -1))
        {
            tObject3DInfo info = new tObject3DInfo();

            player1.ball.worldX = Mathlib.intToFP(app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].ballx[s_challenge_index]);
            player1.ball.worldZ = Mathlib.intToFP(app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].ballz[s_challenge_index]);

            info.x = tEngine.C3D_FP16To3DCoords(player1.ball.worldX);
            info.z = tEngine.C3D_FP16To3DCoords(player1.ball.worldZ);

            tEngine.getTerrainInfo(m_CurrHole3dData,info);

            player1.ball.worldY = (info.y << 12);
        }

        // The distance uses X and Z only; height is ignored.
        player1.holeDist = Mathlib.FP16Dist(player1.ball.worldX, player1.ball.worldZ, pin.x<<12, pin.z<<12);
    }

    void reset(int mode)
    {
        // Clearing camOffset puts the long-game camera back on the ball-to-pin line.
        camOffset = 0;

        sinkBall = false;

        // checkTerrain may move the ball and add a penalty stroke, so it must run before the area,
        // distance, club and GUI are set.
        if (checkTerrain) { checkTerrain();  } else checkTerrain = true;

        // The green switches to the putting area, every other type to the long game.
        if (newTerrainInfo.type==tEngine.TERRAIN_TYPE_GREEN) player1.gameArea = GAME_PUTT;
        else player1.gameArea = GAME_LONG;

        // Computed again after checkTerrain, since a drop or an out-of-bounds return may have
        // moved the ball.
        player1.holeDist= Mathlib.FP16Dist(player1.ball.worldX, player1.ball.worldZ, pin.x<<12, pin.z<<12);

        // chooseClub reads gameArea and newTerrainInfo, so it runs after both are settled.
        chooseClub();

        //update GUI
        gameui.setName (player1.name);
        gameui.setClub (player1.ball.club);
        gameui.setWind (windSpeed, windDir);
        gameui.setDistance (player1.holeDist);
        gameui.setHole (hole, app.canvas.gamedata.courses.par[course][hole-1]);
        // The shot shown is strokes so far plus one, e.g. 2 after a single stroke.
        gameui.setShot (player1.score[hole-1]+1);
        gameui.setLie (player1.lie, player1.lieType);
        golfer.reset();
        player1.ball.reset();

        switch (player1.gameArea)
        {
            case GAME_LONG:
                //init variables
                glong.reset(mode);

                //temporarily raise the tee to position the overhead camera
                int teeY = m_CurrHole3dData.teePos.y;
                m_CurrHole3dData.teePos.y = tEngine.C3D_IntTo3DCoords(100);

                tEngine.scrollDraw2DCamera(m_CurrHole3dData, m_CurrHole3dData.teePos, true, 2);

                // Restoring the height means later readers of teePos see the real tee.
                m_CurrHole3dData.teePos.y = teeY;
            break;
            case GAME_PUTT:
                // A finished putt is not reset; it is only moved back to moving the cursor.
                if (gputt.gameState != GamePutt.STATE_DONE)
                {
                    gputt.reset();
                }
                else
                {
                    gputt.gameState = GamePutt.STATE_MOVECURSOR;
                }
            break;
        }

        //pick ai score for challenge
        if ((!resume)&&(gameType == GAME_CHALLENGE)&&
            (app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].holes[0] == -1))
        {
            // Full-round challenge: draws the AI's score for the current hole and pushes its total
            // back toward par. vic1 and vic2 are taken from entry 3 of the engine's victory
            // tables.
            int aiStroke = 0;
            int aiPar = 0;
            int diff = 0;
            int index= 3;
            byte vic1= tEngine.chgVicCond1[index];
            byte vic2= tEngine.chgVicCond2[index];
            byte theScore;

            //totals of the holes played so far
            for (int h=0;h<hole-1;h++)
            {
                // Totals cover only earlier holes, so running reset again on the same hole
                // replaces that hole's draw rather than adding to it.
                aiStroke += player2.score[h];
                aiPar += app.canvas.gamedata.courses.par[course][h];
            }

            //how far the ai is over or under par
            diff = aiStroke - aiPar;

            // At or below vic1 the draw is shifted up by one, at or above vic2 it comes from the
            // low range, and between them from the widest range.
            if (diff <= vic1)
            {
            theScore = (byte) (Mathlib.getRandomNum(2)+1);
            }
            else if (diff >= vic2)
            {
            theScore = (byte) (Mathlib.getRandomNum(2));
            }
            else
            {
            // The stored score is par + theScore - 1: on a par 4, theScore 0 gives 3, 1 gives 4
            // and 2 gives 5.
            theScore = (byte) (Mathlib.getRandomNum(3));
            }

            //set par with random score
            player2.score[hole-1] =
                (byte) (app.canvas.gamedata.courses.par[course][hole-1] + theScore - 1);
        }

        //trophies
        app.canvas.gamedata.trophies.resetIndex();

        // Makes the next render redraw both the background and the overlay.
        flagUpdateGU = true;
        flagUpdateBG = true;

        //save per hole
        app.resume = true;
        // Every reset marks the game as resumable and saves it.
        app.saveGame();
    }

    /**
     * Returns false when this hole and course are already loaded, so callers skip stages two to
     * five. Otherwise it drops the old hole, reads the course ID, loads the hole's 3D data and
     * tip, and returns true.
     */
    protected boolean loadHoleStageOne() {
        if (m_CurrHole3dData != null && hole == loadedHole && course == loadedCourse)
        {
            return false; //already loaded
        }

        //free memory
        m_CurrHole3dData = null;
        // Dropping the reference and collecting before the new hole is allocated lowers peak
        // memory use.
        System.gc();

        String courseID = "";
        String CRSname = "";

        // Course 0 loads from the shipped course initials, any other course from its name in the
        // course list.
        switch (course)
        {
        case 0:
            CRSname = GameData.shippedCourseInitials;
            break;
        default:
            CRSname = app.canvas.gamedata.courses.names[course];
            break;
        }

        //check if file exists
        if (tFileMgr.fileExist(GolfMIDlet.translateFilename(CRSname + ".crs")) != 0)
        {
            //get courseID
            try
            {
                // The first three bytes of the .crs file are the course ID that begins each hole
                // file name.
                InputStream input = tFileMgr.getFileStream(GolfMIDlet.translateFilename(CRSname + ".crs"));
                byte[] textIdentifier = new byte[3];
                tFileMgr.readData(input, 0, textIdentifier, 0, textIdentifier.length);
                courseID = new String(textIdentifier);
                courseID.trim();
                input.close();
            }
            catch (Exception e) { }

            //now try to load hole and its tip
            try
            {
                String name;
                // Holes below 10 get a leading zero: an ID of XYZ with hole 7 gives XYZ07.bin, and
                // hole 12 gives XYZ12.bin.
                if (hole < 10) name = courseID + "0" + hole+".bin";
                else name = courseID + hole+".bin";

                // Created before the tip is read, so a missing or bad tip leaves the hole loaded
                // with no tip set.
                m_CurrHole3dData = new tObject3D(name, true, true);

                // The tip file is copied into a fixed 1000-byte buffer; a longer file stops the
                // copy through the caught exception, and unused bytes stay zero.
                byte[] text = new byte[1000];

                InputStream input = this.getClass().getResourceAsStream(
                    courseID + "-tip"
                    + ((hole < 10) ? "0" : "")
                    + hole
                    +"_"+GolfMIDlet.Countries[GolfMIDlet.CountryIndex]
                    +".bin");
                // Fails on a missing tip file, which skips reading the tip below.
                new InputStreamReader(input);
                int index=0;
                int value=0;

                try
                {
                while ((value=input.read())!=-1)
                {
                    text[index]=(byte)value;
                    index++;
                }
                input.close();
                }
                catch (Exception e) {}

                ByteArrayInputStream bais = new ByteArrayInputStream(text);
                DataInputStream dataInputStream = new DataInputStream(bais);

                // readUTF expects a two-byte length followed by that many bytes of modified UTF-8
                // at the start of the buffer.
                try
                {
                    //read tip
                    m_CurrHole3dData.tip = dataInputStream.readUTF();
                } catch (Exception e){}
            }
            catch (Exception e) { }
        }

        // Recorded even when loading failed, so a repeat call for the same pair returns false
        // while m_CurrHole3dData is non-null.
        loadedHole = hole;
        loadedCourse = course;

        return true;
    }

    /**
     * Stages two to four just run the hole object's own init stages in the same order; each needs
     * m_CurrHole3dData from stage one.
     */
    protected void loadHoleStageTwo() {
        m_CurrHole3dData.initDataStageOne();
    }

    protected void loadHoleStageThree() {
        m_CurrHole3dData.initDataStageTwo();
    }

    protected void loadHoleStageFour() {
        m_CurrHole3dData.initDataStageThree();
    }

    /**
     * Last stage: lays out and draws the minimap, sets the near clip of the 3D and 2D cameras and
     * the 2D scale and angle, takes pin and tee from the hole, and picks new wind.
     */
    protected void loadHoleStageFive() {
        // On a 240x320 screen this gives x 172, y 35, width 67 and height 249, so the map ends at
        // pixel 239.
        minix = SCREEN_WIDTH  * 72 / 100;
        miniy = SCREEN_HEIGHT * 11 / 100;
        miniw = SCREEN_WIDTH  * 28 / 100;
        minih = SCREEN_HEIGHT * 78 / 100;

        tEngine.initMiniMap(m_CurrHole3dData,minix, miniy, miniw, minih);
        tEngine.draw(tEngine.CAM_TYPE_MAP, m_CurrHole3dData,0);
        tEngine.setNearClip(tEngine.CAM_TYPE_3D, 8);

        tEngine.setOrthographicScale(tEngine.CAM_TYPE_2D, 4000);
        tEngine.setCameraRotation(tEngine.CAM_TYPE_2D, 90,90);
        tEngine.setNearClip(tEngine.CAM_TYPE_2D, 8);

        //convenience pos

        pin = new tVertex3D();

        pin.copy(m_CurrHole3dData.holePos);
        tee = new tVertex3D();

        tee.copy(m_CurrHole3dData.teePos);

        // Wind changes only when a hole is loaded, not when the same hole is set up again.
        createWind();
    }

    /**
     * Challenges whose first entry is -2 get 10 + getRandomNum(5), the others 1 + getRandomNum(8),
     * so those challenges never fall below 10 while the rest can go down to 1.
     */
    void createWind () {
        windDir = Mathlib.getRandomNum(31);

        if ((gameType == GAME_CHALLENGE)&&
            (app.canvas.gamedata.challenges.cinfo[challenge][sub_challenge].holes[0] == -2))
        {
            windSpeed = Mathlib.getRandomNum(5)+10;
        }
        else
        {
            windSpeed = Mathlib.getRandomNum(8)+1;
        }
    }

    /**
     * Picks the starting club from the distance to the hole. Putting always uses club 12 on the full
     * table.
     */
    void chooseClub ()
    {
        byte c;

        // On the green the club is fixed and no distance search runs.
        if (player1.gameArea == GAME_PUTT) {
            player1.ball.table = Ball.FULL;
            player1.ball.club = 12;
            return;
        }

        // Past 100 units the full set (Ball.FULL, cdist) is used, otherwise the short set (Ball.APPR,
        // cdist2).
        if (Mathlib.toInt(player1.holeDist) > 100) {
            player1.ball.table = Ball.FULL;

            // A sand trap skips the search and uses a fixed club: 11 on the long table, 9 on
            // the short one.
            if (newTerrainInfo.type != tEngine.TERRAIN_TYPE_SANDTRAP)
            {
                // Scans from club 12 downward and stops at the first index whose cdist entry is
                // greater than the distance; if none from 12 to 1 is, c leaves the loop as 0.
                for (c=12; c>0; c--)
                {
                    if (Mathlib.toInt(player1.holeDist) < player1.ball.cdist[c]) { break; }
                }
            }
            else
            {
                c = 11;
            }
        } else {
            player1.ball.table = Ball.APPR;

            if (newTerrainInfo.type != tEngine.TERRAIN_TYPE_SANDTRAP)
            {
                // Same search over cdist2 starting at club 10; no match also leaves c at 0.
                for (c=10; c>0; c--) {
                    if (Mathlib.toInt(player1.holeDist) < player1.ball.cdist2[c]) { break; }
                }
            }
            else
            {
                c = 9;
            }
        }

        player1.ball.club = c;

    }

    /**
     * Samples the terrain under the ball and sets lie and lieType. Out of bounds and water each
     * move the ball and add one penalty stroke.
     */
    void checkTerrain() {
        water = false;
        oob = false;
        // Saves the previous sample before newTerrainInfo is overwritten.
        oldTerrainInfo.type = newTerrainInfo.type;
        oldTerrainInfo.y = newTerrainInfo.y;

        newTerrainInfo.x = tEngine.C3D_FP16To3DCoords(player1.ball.worldX);
        newTerrainInfo.z = tEngine.C3D_FP16To3DCoords(player1.ball.worldZ);
        tEngine.getTerrainInfo(m_CurrHole3dData,newTerrainInfo);
        // A height of 0 counts as no earlier sample, so the first call copies the new height.
        if (oldTerrainInfo.y == 0)
        {
            oldTerrainInfo.y = newTerrainInfo.y;
        }

        //set lie info
        switch (newTerrainInfo.type)
        {
            // Null ground or cliff: the ball returns to where the shot was played. lie and lieType
            // keep their old values, and newTerrainInfo still describes the landing spot.
            case tEngine.TERRAIN_TYPE_NULL:
            case tEngine.TERRAIN_TYPE_CLIFF:
                //out of bounds: back to the original position with a penalty
                player1.ball.worldX = player1.ball.origXa;
                player1.ball.worldY = player1.ball.origYa;
                player1.ball.worldZ = player1.ball.origZa;
                player1.score[hole-1]++;
                oob = true;
            break;
            case tEngine.TERRAIN_TYPE_FAIRWAY:
                player1.lieType = tEngine.TERRAIN_TYPE_FAIRWAY;
                // Lie values are percentages: fixed 100 for green and tee, random ranges for the
                // others.
                player1.lie = Mathlib.getRandomNum(15) + 80;
                break;
            case tEngine.TERRAIN_TYPE_GREEN:
                player1.lieType = tEngine.TERRAIN_TYPE_GREEN;
                player1.lie = 100;
                break;
            case tEngine.TERRAIN_TYPE_ROUGH:
            case tEngine.TERRAIN_TYPE_TREES:
                player1.lieType = tEngine.TERRAIN_TYPE_ROUGH;
                player1.lie = Mathlib.getRandomNum(25) + 60;
                break;
            case tEngine.TERRAIN_TYPE_SANDTRAP:
            case tEngine.TERRAIN_TYPE_DESERT:
                player1.lieType = tEngine.TERRAIN_TYPE_SANDTRAP;
                player1.lie = Mathlib.getRandomNum(30) + 40;
                break;
            case tEngine.TERRAIN_TYPE_TEE:
                player1.lieType = tEngine.TERRAIN_TYPE_TEE;
                player1.lie = 100;
                break;
            case tEngine.TERRAIN_TYPE_WATER:
            {
                //water: step back along the shot line until off the water, with a penalty
                int curX, curZ, slopeX, slopeZ;
                // Each step back is one twentieth of the shot: a 200-unit shot steps back 10 units
                // at a time.
                int wnlength = Mathlib.intToFP(20);

                curX = player1.ball.worldX;
                curZ = player1.ball.worldZ;

                slopeX = Mathlib.Div((curX-player1.ball.origXa), wnlength);
                slopeZ = Mathlib.Div((curZ-player1.ball.origZa), wnlength);

                // start looking on the water
                while (newTerrainInfo.type == tEngine.TERRAIN_TYPE_WATER) {
                    curX -= slopeX;
                    curZ -= slopeZ;

                    newTerrainInfo.x = tEngine.C3D_FP16To3DCoords(curX);
                    newTerrainInfo.z = tEngine.C3D_FP16To3DCoords(curZ);
                    tEngine.getTerrainInfo(m_CurrHole3dData,newTerrainInfo);
                }

                // One more step moves the ball a twentieth of the shot past the first sample that
                // is not water.
                curX -= slopeX;
                curZ -= slopeZ;

                newTerrainInfo.x = tEngine.C3D_FP16To3DCoords(curX);
                newTerrainInfo.z = tEngine.C3D_FP16To3DCoords(curZ);
                tEngine.getTerrainInfo(m_CurrHole3dData,newTerrainInfo);

                player1.ball.worldX = curX;
                // Height comes from the terrain at the final point, shifted by 12 to match the
                // ball's coordinates.
                player1.ball.worldY = (newTerrainInfo.y << 12);
                player1.ball.worldZ = curZ;

                player1.score[hole-1]++;

                // The recursive call sets the lie for the new spot and overwrites oldTerrainInfo
                // with the last stepped sample. It also clears water, so water must be set only
                // after it returns.
                checkTerrain();

                water = true;
            }
            break;
        }
    }

    /**
     * Returns true when the ball counts as holed: within BALLHOLEDIST, forced by sinkBall, or
     * after a gimme was granted on an earlier call.
     */
    boolean checkHole()
    {
        //for autoHole
        if (autoHole)
        {
            // autoHole moves the ball onto the pin, so the distance below comes out as zero.
            player1.ball.worldX = pin.x << 12;
            player1.ball.worldY = pin.y << 12;
            player1.ball.worldZ = pin.z << 12;
        }

        player1.holeDist = Mathlib.FP16Dist(player1.ball.worldX, player1.ball.worldZ, pin.x<<12, pin.z << 12);

        // BALLHOLEDIST is 7000 in 16.16, about 0.107 units.
        if ((player1.holeDist <= BALLHOLEDIST)||(sinkBall)||doGimme) {
            player1.holeDist=0;

            app.playSound((byte) 1);

            // Hole 18 is the last, so no next-hole save is made after it.
            if (hole != 18)
            app.saveGameNextHole();

            return true;
        } else if ((player1.holeDist > BALLHOLEDIST)&&(player1.holeDist <=32768)&&(taps)) 
        {
            //go into the gimme state
            doGimme = true;
        }

        // Reached when the ball is not holed. A ball more than 7000 but at most 32768 (half a
        // unit) away, with taps on, sets doGimme above, so the next call returns true; 20000 away
        // is one such case.
        return false;
    }

    public String getResult()
    {
        String ret = "";
        // x is strokes minus par for the current hole: 5 strokes on a par 4 gives 1 and text entry
        // 5.
        int x = player1.score[hole-1] - app.canvas.gamedata.courses.par[course][hole-1];

        // One stroke and twelve strokes have their own texts and are checked before the par
        // difference.
        if (player1.score[hole-1]==1) { ret = app.gameTxtData[1][0]; }
        else
        if (player1.score[hole-1]==12) { ret = app.gameTxtData[1][8]; }
        else
        switch (x)
        {
            case -3: ret = app.gameTxtData[1][1]; break;
            case -2: ret = app.gameTxtData[1][2]; break;
            case -1: ret = app.gameTxtData[1][3]; break;
            case  0: ret = app.gameTxtData[1][4]; break;
            case  1: ret = app.gameTxtData[1][5]; break;
            case  2: ret = app.gameTxtData[1][6]; break;
            // Every difference outside -3 to 2 shares entry 7.
            default: ret = app.gameTxtData[1][7]; break;
        }

        return ret;
    }

    /**
     * Returns -1 on water, -2 out of bounds, otherwise the 16.16 distance from where the shot was
     * played. A cliff is not reported here.
     */
    int hitDist () 
    {
        // Stores its sample in newTerrainInfo, so reset and chooseClub see it unless checkTerrain
        // replaces it first.
        newTerrainInfo.x = tEngine.C3D_FP16To3DCoords(player1.ball.worldX);
        newTerrainInfo.z = tEngine.C3D_FP16To3DCoords(player1.ball.worldZ);
        tEngine.getTerrainInfo(m_CurrHole3dData,newTerrainInfo);

        if (newTerrainInfo.type==tEngine.TERRAIN_TYPE_WATER)
        {
            return -1;
        }
        else if (newTerrainInfo.type==tEngine.TERRAIN_TYPE_NULL)
        {
            return -2;
        }

        // Measures X and Z only; the result is also kept in shotDist.
        shotDist = Mathlib.FP16Dist(player1.ball.worldX, player1.ball.worldZ, player1.ball.origXa, player1.ball.origZa);
        return shotDist;
    }

    /**
     * Places the 3D camera behind the ball. Long and overhead look along a line to the pin or
     * along the flight; putting looks at the target and also projects the pin to the screen. Any
     * other area leaves the camera unchanged.
     */
    void setScreenLong ()
    {
        if ((player1.gameArea != GAME_LONG)&&(player1.gameArea != GAME_OVERHEAD))
        {
            if (player1.gameArea == GAME_PUTT)
            {
                //putting: camera behind the ball, looking toward the target
                int origx;
                int origz;

                // While the putt is moving, the camera stays at the putt's start, origXc/origZc,
                // instead of following the ball.
                if (player1.ball.ballState != Ball.BALL_IDLE)
                {
                    origx = player1.ball.origXc;
                    origz = player1.ball.origZc;
                }
                else
                {
                    origx = player1.ball.worldX;
                    origz = player1.ball.worldZ;
                }

                // The camera sits 10 units back and 4 units up from the ball in 16.16, and angleY
                // 4 is passed as the second rotation angle.
                int r = (10 << 16);
                int angleY = 4;
                int camY = (4 << 16);
                int angle = Mathlib.Angle(origx, origz, target.worldX, target.worldZ, 0);
                int camX = Mathlib.Mul(r, Mathlib.Cos(angle));
                int camZ = Mathlib.Mul(r, Mathlib.Sin(angle));
                camAngle = 0;

                //radians to degrees
                int degrees = Mathlib.Div(Mathlib.Mul(angle, Ball.ONEEIGHTY), Mathlib.PI);

                // In quadrant 1 the target has lower x and z, so the positive offsets already
                // point away from it; quadrants 2 to 4 negate whichever parts face the target. A
                // case that fits no test, such as equal x with origz greater, keeps camAngle 0,
                // the offsets unflipped and the old quad.
                if ((origx > target.worldX)&&(origz > target.worldZ))
                {
                    quad = 1;
                    camAngle = 270 - Mathlib.toInt(degrees);
                }
                else if ((origx > target.worldX)&&(origz < target.worldZ))
                {
                    quad = 2;
                    camZ = -camZ;
                    camAngle = 270 + Mathlib.toInt(degrees);
                }
                else if ((origx <= target.worldX)&&(origz <= target.worldZ))
                {
                    quad = 3;
                    camZ = -camZ;
                    camX = -camX;
                    camAngle = 90 - Mathlib.toInt(degrees);
                }
                else if ((origx < target.worldX)&&(origz > target.worldZ))
                {
                    quad = 4;
                    camX = -camX;
                    camAngle = 90 + Mathlib.toInt(degrees);
                }

                // X and Z come from origx and origz, but the height from the ball's current Y plus
                // 4 units.
                tEngine.setCameraPosition(tEngine.CAM_TYPE_3D,
                    tEngine.C3D_FP16To3DCoords(origx + camX),
                    tEngine.C3D_FP16To3DCoords(player1.ball.worldY + camY),
                    tEngine.C3D_FP16To3DCoords(origz + camZ));
                tEngine.setCameraRotation(tEngine.CAM_TYPE_3D, camAngle, angleY);

                //project the pin to the screen
                tVertex3D pin3d = new tVertex3D();
                // The pin's projected screen position is stored in pinx and piny.
                tProjVertex3D pin2d = new tProjVertex3D();
                pin3d.x = tEngine.C3D_FP16To3DCoords(pin.x<<12);
                pin3d.y = tEngine.C3D_FP16To3DCoords(pin.y<<12);
                pin3d.z = tEngine.C3D_FP16To3DCoords(pin.z<<12);
                tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_3D, pin3d, pin2d);

                pinx = pin2d.s.x;
                piny = pin2d.s.y;
            }
        }
        else
        {
            //long game: camera behind the ball, on the line to the pin or along the shot
            int origx;
            int origy;
            int endx;
            int endy;

            // Long game: from the ball toward the pin. Overhead: from the shot origin toward the
            // ball, so the camera follows the flight line.
            if (player1.gameArea == GAME_LONG)
            {
                origx = player1.ball.worldX;
                origy = player1.ball.worldZ;
                endx  = pin.x << 12;
                endy  = pin.z << 12;
            }
            else
            {
                origx = player1.ball.origXa;
                origy = player1.ball.origZa;
                endx  = player1.ball.worldX;
                endy  = player1.ball.worldZ;
            }

            // camOffset is passed to Angle to turn the view away from that line; reset sets it
            // back to 0.
            int angle = Mathlib.Angle(origx, origy, endx, endy, camOffset);
            int r = (10 << 16);
            int camY = (4 << 16);
            int angleY = 4;

            // landCam pulls the camera back to 1400000, about 21.4 units, and takes its height
            // from the ground instead of the ball.
            if (player1.ball.landCam)
            {
                r = 1400000;

                if (player1.ball.terrainInfo.type == tEngine.TERRAIN_TYPE_NULL)
                {
                    tObject3DInfo info = player1.ball.terrainInfo;

                    int cx = player1.ball.worldX;
                    int cz = player1.ball.worldZ;
                    int slopeX;
                    int slopeZ;

                    int wnlength = Mathlib.intToFP(20);

                    slopeX = Mathlib.Div((cx-player1.ball.origXa), wnlength);
                    slopeZ = Mathlib.Div((cz-player1.ball.origZa), wnlength);

                    while (info.type == tEngine.TERRAIN_TYPE_WATER) {
                        cx -= slopeX;
                        cz -= slopeZ;

                        info.x = tEngine.C3D_FP16To3DCoords(cx);
                        info.z = tEngine.C3D_FP16To3DCoords(cz);
                        tEngine.getTerrainInfo(m_CurrHole3dData,info);
                    }

                    // The height is then taken from a point one twentieth of the shot further back
                    // toward the shot origin.
                    cx -= slopeX;
                    cz -= slopeZ;

                    info.x = tEngine.C3D_FP16To3DCoords(cx);
                    info.z = tEngine.C3D_FP16To3DCoords(cz);
                    tEngine.getTerrainInfo(m_CurrHole3dData,info);

                    // Since the camera is placed at ball Y plus camY, it ends 524288 (8 units)
                    // above the sampled ground: ground at 2 units puts it at 10 units, whatever
                    // the ball's height.
                    camY = (info.y << 12)+524288-player1.ball.worldY;
                }
                else
                {
                    camY = (player1.ball.terrainInfo.y << 12)+524288-player1.ball.worldY;
                }
            }

            int camX = Mathlib.Mul(r, Mathlib.Cos(angle));
            int camZ = Mathlib.Mul(r, Mathlib.Sin(angle));
            camAngle = 0;

            //radians to degrees
            int degrees = Mathlib.Div(Mathlib.Mul(angle, Ball.ONEEIGHTY), Mathlib.PI);

            // Same quadrant rules as the putting branch, using the chosen end point.
            if ((origx > endx)&&(origy > endy))
            {
                quad = 1;
                camAngle = 270 - Mathlib.toInt(degrees);
            }
            else if ((origx > endx)&&(origy < endy))
            {
                quad = 2;
                camZ = -camZ;
                camAngle = 270 + Mathlib.toInt(degrees);
            }
            else if ((origx <= endx)&&(origy <= endy))
            {
                quad = 3;
                camZ = -camZ;
                camX = -camX;
                camAngle = 90 - Mathlib.toInt(degrees);
            }
            else if ((origx < endx)&&(origy > endy))
            {
                quad = 4;
                camX = -camX;
                camAngle = 90 + Mathlib.toInt(degrees);
            }

            if (!player1.ball.landCam)
            {
                // Outside the landing view, the target is repositioned from the long game's
                // direction each time the camera is set.
                target.resetPosition(glong.dir);
            }

            tEngine.setCameraPosition(tEngine.CAM_TYPE_3D,
                tEngine.C3D_FP16To3DCoords(player1.ball.worldX + camX),
                tEngine.C3D_FP16To3DCoords(player1.ball.worldY + camY),
                tEngine.C3D_FP16To3DCoords(player1.ball.worldZ + camZ));
            tEngine.setCameraRotation(tEngine.CAM_TYPE_3D, camAngle, angleY);
        }
    }

    /**
     * Places the overhead camera (camera 1) 100 units above the hole's highest point. It centres
     * on the ball, or on the target while aiming.
     */
    void setScreenOver ()
    {
        tVertex3D pos = new tVertex3D();

            if (glong.gameState != GameLong.STATE_AIM)
            {
                pos.x = tEngine.C3D_FP16To3DCoords(player1.ball.worldX);
                pos.y = m_CurrHole3dData.maxY+tEngine.C3D_IntTo3DCoords(100);
                pos.z = tEngine.C3D_FP16To3DCoords(player1.ball.worldZ);
            }
            else if (glong.gameState == GameLong.STATE_AIM)
            {
                pos.x = tEngine.C3D_FP16To3DCoords(target.worldX);
                pos.y = m_CurrHole3dData.maxY+tEngine.C3D_IntTo3DCoords(100);
                pos.z = tEngine.C3D_FP16To3DCoords(target.worldZ);
            }

            // Set again on every call, with the same scale and angle as loadHoleStageFive.
            tEngine.setOrthographicScale(tEngine.CAM_TYPE_2D, 4000);
            tEngine.setCameraRotation(tEngine.CAM_TYPE_2D, 90,90);

            if (course == 0) //Pebble
            {
                tEngine.scrollDraw2DCamera(m_CurrHole3dData, pos, false, 34);
            }
            else
            {
                tEngine.scrollDraw2DCamera(m_CurrHole3dData, pos, false, 2);
            }

    }

    /**
     * Overhead putting view: setTwoPointOverheadZoom frames the pin and the ball and writes the
     * camera's ground point into topdown. The camera goes 10 units above the hole's highest point,
     * and the pin's screen position is stored.
     */
    void setScreenPutt ()
    {
        int cx, cy;
        tVertex3D pin3d = new tVertex3D();
        tVertex3D oldball3d = new tVertex3D();
        tVertex3D topdown = new tVertex3D();
        tProjVertex3D pin2d = new tProjVertex3D();

        cx = Mathlib.Div((pin.x<<12)+player1.ball.worldX, 131070);
        cy = Mathlib.Div((pin.z<<12)+player1.ball.worldZ, 131072);

        pin3d.x = tEngine.C3D_FP16To3DCoords(pin.x<<12);
        pin3d.y = tEngine.C3D_FP16To3DCoords(pin.y<<12);
        pin3d.z = tEngine.C3D_FP16To3DCoords(pin.z<<12);

        oldball3d.x = tEngine.C3D_FP16To3DCoords(player1.ball.worldX);
        oldball3d.y = tEngine.C3D_FP16To3DCoords(player1.ball.worldY);
        oldball3d.z = tEngine.C3D_FP16To3DCoords(player1.ball.worldZ);

        tEngine.setTwoPointOverheadZoom(tEngine.CAM_TYPE_2D, tEngine.C3D_IntTo3DCoords(10), 1, pin3d, oldball3d, topdown);
        tEngine.setCameraPosition(tEngine.CAM_TYPE_2D, topdown.x, m_CurrHole3dData.maxY+tEngine.C3D_IntTo3DCoords(10), topdown.z);
        tEngine.setCameraRotation(tEngine.CAM_TYPE_2D, 90,90);

        //convert to 2d before drawing
        tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D, pin3d,pin2d);

        pinx= pin2d.s.x;
        piny= pin2d.s.y;
    }

    /**
     * Draws one frame for the current area. A pending reset runs first; then nothing is drawn
     * unless the idle clock or a key clock has started.
     */
    void render (Graphics g) //draws the hole and ui
    {
    //do the extra reset
        if (doReset!=-1)
        {
            // Deferred reset: runs with the stored mode, then clears it so it runs once.
            reset(doReset);
            doReset = -1;
        }

    //update clocks
        idleClock.update();

    if ((!idleClock.flagStarted) && (!glong.keyClock.flagStarted)
        && (!gputt.keyClock.flagStarted))
    { return; }

        switch (player1.gameArea)
        {
            case GAME_LONG:
                // The 3D scene is redrawn only when flagUpdateBG is set; redrawing it covers the
                // overlay, so flagUpdateGU is then set to redraw that as well.
                if (flagUpdateBG) {
                //set camera
                setScreenLong();

                //render
                if (Mathlib.toInt(player1.holeDist) < 100)
                {
                    // Within 100 units of the hole, draw gets a different last argument than
                    // farther out, and both depend on the course.
                    if (course == 0) //Pebble
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,63);
                    }
                    else
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,31);
                    }
                }
                else
                {
                    if (course == 0) //Pebble
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,45);
                    }
                    else
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,13);
                    }
                }

                tRenderer_MIDP_2_0.presentBuffer(false);
                g.drawImage(tEngine.drawSurface,0,0,0);

                flagUpdateBG = false;

                flagUpdateGU = true;
                }

                // The long-game overlay is redrawn only when it reports a change or the background
                // was redrawn.
                if ((glong.checkUpdate())||(flagUpdateGU))
                {
                    flagUpdateGU = false;
                    //draw only updated animation
                    glong.render(g);
                }

                // With the scorecard open, the game UI is not drawn over it.
                if (card.active) return;

                gameui.draw(g);
                break;
            case GAME_OVERHEAD:
                if (flagUpdateBG) {
                    // Before landCam is set, the top-down 2D camera is used; once it is set, the
                    // 3D behind-the-ball view is used.
                    if (!player1.ball.landCam)
                    {
                    setScreenOver ();

                    if (course == 0) //Pebble
                    {
                        tEngine.draw(tEngine.CAM_TYPE_2D, m_CurrHole3dData,42);
                    }
                    else
                    {
                        tEngine.draw(tEngine.CAM_TYPE_2D, m_CurrHole3dData,10);
                    }
                    }
                    else
                    {
                    setScreenLong();

                    if (course == 0) //Pebble
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,43);
                    }
                    else
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,11);
                    }
                    }

                    tRenderer_MIDP_2_0.presentBuffer(false);
                    g.drawImage(tEngine.drawSurface,0,0,0);

                    flagUpdateBG = false;
                }

                // Unlike the long game, the overhead overlay and UI are drawn on every frame.
                glong.render(g);

                gameui.draw(g);
                break;
            case GAME_PUTT:
                if (flagUpdateBG) {
                    // From the ready state on, the behind-the-ball view is used; before that, the
                    // overhead putting view.
                    if (gputt.gameState >= GamePutt.STATE_READY)
                    {
                    setScreenLong();

                    if (course == 0) //Pebble
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,40);
                    }
                    else
                    {
                        tEngine.draw(tEngine.CAM_TYPE_3D, m_CurrHole3dData,8);
                    }
                    }
                    else
                    {
                    setScreenPutt();
                    //render

                    if (course == 0) //Pebble
                    {
                        tEngine.draw(tEngine.CAM_TYPE_2D, m_CurrHole3dData,40);
                    }
                    else
                    {
                        tEngine.draw(tEngine.CAM_TYPE_2D, m_CurrHole3dData,8);
                    }
                    }

                    tRenderer_MIDP_2_0.presentBuffer(false);
                    g.drawImage(tEngine.drawSurface,0,0,0);

                    flagUpdateBG = false;
                    flagUpdateGU = true;
                }

                // The putting overlay and UI are redrawn only on a putt change or after a
                // background redraw; flagUpdateGU is cleared either way.
                if ((gputt.checkUpdate())||(flagUpdateGU)) {
                    gputt.render(g);
                    gameui.draw(g);
                }
                flagUpdateGU = false;
                break;
            case GAME_CARD:
                // The scorecard draws itself on every frame.
                card.render(g);
                break;
        }
    }

    /**
     * Draws the loaded hole with the given camera and last draw argument.
     */
    public void drawEngine(byte camera, int data)
    {
        tEngine.draw(camera, m_CurrHole3dData,data);
    }

    boolean keyDown (int keyCode)
    {
        // The right soft key pauses the game, except on the scorecard where the card handles it. It
        // is always reported as handled.
        if (keyCode==KeyMap.AVK_RIGHTSOFT) { if (player1.gameArea == GAME_CARD) return card.keyDown(keyCode); else { app.canvas.pause(); } return true; }
        // Long and overhead keys both go to the long game.
        if ((player1.gameArea == GAME_LONG)||(player1.gameArea == GAME_OVERHEAD)) {
            return glong.keyDown(keyCode);
        } else if (player1.gameArea == GAME_PUTT) { //putting
            return gputt.keyDown(keyCode);
        } else if (player1.gameArea == GAME_CARD) {
            return card.keyDown(keyCode);
        }
        return false;
    }

    /**
     * The scorecard gets no key releases; they return false, as in any other unhandled area.
     */
    boolean keyUp (int keyCode)
    {
        if ((player1.gameArea == GAME_LONG)||(player1.gameArea == GAME_OVERHEAD)) {
            return glong.keyUp(keyCode);
        } else if (player1.gameArea == GAME_PUTT) { //putting
            return gputt.keyUp(keyCode);
        }
        return false;
    }

    /**
     * Formats a fixed-point distance with the unit text from gameTxtData[2]: yards through
     * Mathlib.MtoY, meters as Mathlib.toInt(n). Zero prints 0 without conversion.
     */
    String MtoY(int n) {
        if (yards) {
            if (n==0) return "0 "+app.gameTxtData[2][0];
            else return Mathlib.MtoY(n)+" "+app.gameTxtData[2][0];
        } else {
            if (n==0) return "0 "+app.gameTxtData[2][1];
            else return Mathlib.toInt(n)+" "+app.gameTxtData[2][1];
        }
    }


}
