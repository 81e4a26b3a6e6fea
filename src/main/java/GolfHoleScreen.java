/*
 * Runs play on a golf hole. It loads the hole's terrain and a localized tip from the course
 * archive, places the ball, and samples the ground under it to choose a view and a club. It then
 * renders either a full-shot camera or a putt camera into the shared FrameBuffer and draws HUD
 * overlays on top. beginHole sets up the first hole, and advanceTurn moves on or ends the round;
 * both go through refreshScreen, which also rolls the challenge opponent's score. holeData and
 * holeReady are static and shared, and loadHoleData must run before the prepare and layout steps
 * that read holeData.
 */
import TW2006.archive.ArchiveIndex;
import TW2006.renderer.FrameBuffer;
import TW2006.renderer.HoleData;
import TW2006.renderer.SurfaceSample;
import TW2006.renderer.PngEncoder;
import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Vec3;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the per-hole state that the HUD, indicator, camera, shot controller and scorecard view
 * read; each of those helpers is built with a reference back to this screen.
 */
final class GolfHoleScreen {
  /**
   * Play mode. The value 1 applies challenge rules in advanceTurn, beginHole, setBallStart,
   * refreshScreen and rollWind; any other value plays holes in order.
   */
  byte gameState = 0;
  GolfMIDlet midlet;
  int ui_w;
  int ui_h;
  ShotHud hud;
  ShotIndicator indicator;
  Camera cam;
  ShotController shotController;
  ShotScreen ss;
  ScorecardView stats;
  /**
   * refreshScreen sets both flags. paint clears redrawScene after rendering a frame and then sets
   * redrawOverlay, so the overlay is redrawn on top of the new frame.
   */
  boolean redrawScene = true;
  boolean redrawOverlay = true;
  int windDirection;
  int windSpeed;
  byte hole = 0;
  /**
   * Identify the hole currently held in holeData; -1 matches no hole, so the first loadHoleData
   * call always loads.
   */
  byte loadedHole = -1;
  byte loadedCourse = -1;
  int distance;
  Vec3 pinPos;
  Vec3 teePos;
  /**
   * Before resampling, sampleLie copies the type and height of surfaceSample into
   * lastSurfaceSample, so the previous lie is kept.
   */
  SurfaceSample surfaceSample = new SurfaceSample();
  SurfaceSample lastSurfaceSample = new SurfaceSample();
  boolean hitWater = false;
  boolean wentOutOfBounds = false;
  boolean firstFrame = true;
  int aim = 0;
  int quadrant = 1;
  Image ballImage;
  /**
   * Static, so the static prepare methods can reach it; every instance shares the one loaded hole.
   */
  static HoleData holeData = null;
  /**
   * The value -1 means nothing is pending; any other value is passed to refreshScreen at the start
   * of the next paint and then reset.
   */
  int pendingRefresh = -1;
  int angleOffset;
  int viewX = 0;
  int viewY = 0;
  int viewW = 0;
  int viewH = 0;
  int stroke = 0;
  BallState ball;
  ScoreCard sc;
  int markerX = 0;
  int markerY = 0;
  boolean resuming = false;
  boolean snapToPin = false;
  boolean convertUnits = true;
  boolean sfxEnabled = true;
  boolean gimme = false;
  boolean roundOver = false;
  boolean hintsEnabled = true;
  byte course;
  byte initMode;
  byte initView;
  byte initHole;
  byte initLastHole;
  byte ballX;
  byte ballY;
  int challenge;
  int round;
  boolean holeReached = false;
  boolean skipRender = false;
  boolean showLoading = false;
  CountdownTimer timer = new CountdownTimer();
  /**
   * beginHole clears this on entry and sets it as the last step of its try block, so it stays
   * false while setup attempts keep failing.
   */
  public static boolean holeReady = true;

  /**
   * Helpers are created in order: ShotController and ShotScreen receive the indicator and camera,
   * so those two must exist first. Hole, course, player and option settings are then copied from
   * the midlet.
   */
  public GolfHoleScreen(GolfMIDlet midlet, int W, int H) {
    this.midlet = midlet;
    ui_w = W;
    ui_h = H;
    ballImage = GolfMIDlet.loadImage("ball2.png");
    indicator = new ShotIndicator(this);
    hud = new ShotHud(this);
    ball = new BallState(this);
    sc = new ScoreCard();
    cam = new Camera(this);
    shotController = new ShotController(this, indicator, cam);
    ss = new ShotScreen(this, indicator, cam);
    stats = new ScorecardView(this);
    hole = midlet.holeNumber;
    course = midlet.par;
    ballX = midlet.ballX;
    ballY = midlet.ballY;
    convertUnits = midlet.soundEnabled;
    sfxEnabled = midlet.sfxEnabled;
    hintsEnabled = midlet.hintsEnabled;
  }

  /**
   * Called after a hole is finished. In free play it steps to the next hole and ends after 18. In
   * challenge mode, a round whose holes[0] is -1 plays all 18 holes against the opponent's card;
   * otherwise stroke indexes up to three listed holes, and the round is judged against
   * targetScore. It reloads the hole only when it changed.
   */
  final void advanceTurn() {
    try {
      midlet.game.showMessage(midlet.gameTexts[0][0], 1);

      roundOver = false;
      gimme = false;

      ball.reset();

      switch (gameState) {
        case 1: {
          int playerTotal = 0;
          int opponentTotal = 0;

          // A holes[0] value of -1 marks a full 18-hole challenge against the opponent's
          // scorecard.
          if (midlet.game.data.challenges.rounds[challenge][round].holes[0] == -1) {
            hole++;

            // After the 18th hole, hole is set back to 18 so hole - 1 stays a valid index. Totals
            // over all 18 holes decide the result: for example, 72 player strokes against the
            // opponent's 74 wins (state 5, with progress count 1 incremented and saved). A tie
            // goes to state 6.
            if (hole == 19) {
              hole = 18;

              roundOver = true;

              for (int i = 0; i < 18; i++) {
                playerTotal += ball.strokes[i];
                opponentTotal += sc.scores[i];
              }

              if (playerTotal < opponentTotal) {
                midlet.game.data.progress.counts[1]++;
                midlet.game.data.progress.save();
                midlet.game.changeState((byte) 5);
              }
              else
                midlet.game.changeState((byte) 6);
            }
          } else {
            // Here stroke counts the holes played within the challenge round; once it reaches 3,
            // the round is judged instead of loading another hole.
            stroke++;

            if (stroke < 3) {
              // A holes[0] value of -2 means the fixed holes 16 + stroke, which gives 17 and then
              // 18 after beginHole started at 16. Otherwise the next hole is read from the holes
              // list.
              if (midlet.game.data.challenges.rounds[challenge][round].holes[0] == -2)
                hole = (byte) (16 + stroke);
              else
                hole = midlet.game.data.challenges.rounds[challenge][round].holes[stroke];
            }
            else {
              for (int i = 0; i < 18; i++)
                playerTotal += ball.strokes[i];

              // Reaching the target is enough: with targetScore 10, a total of exactly 10 wins.
              // All 18 stroke slots are summed, and beginHole zeroes them when a round starts
              // without resuming.
              if (playerTotal <= midlet.game.data.challenges.rounds[challenge][round].targetScore) {
                midlet.game.data.progress.counts[1]++;
                midlet.game.data.progress.save();
                midlet.game.changeState((byte) 5);
              }
              else
                midlet.game.changeState((byte) 6);

              roundOver = true;
            }
          }
          break;
        }

        // Any other mode plays holes in order and changes to state 0 after hole 18.
        default:
          hole++;

          if (hole == 19) {
            roundOver = true;
            hole = 18;

            midlet.game.changeState((byte) 0);
          }
          break;
      }

      // loadHoleData returns false when the hole is already loaded. The prepare and layout steps,
      // including the wind roll inside layoutScreen, therefore run only for a new hole.
      if (!roundOver) {
        if (loadHoleData()) {
          prepareTerrain();
          prepareSurface();
          prepareObjects();
          layoutScreen();
        }

        // Runs after layoutScreen, because setBallStart reads teePos and pinPos, which
        // layoutScreen creates.
        setBallStart();

        // With firstFrame set, refreshScreen samples the lie at the new ball position.
        firstFrame = true;

        refreshScreen(0);
      }
      midlet.game.hideMessage();
    }
    catch(Exception e) {}
  }

  /**
   * Starts or resumes a round. It stores the start arguments in the init fields and maps the
   * challenge marker holes, then loads the hole. Next it clears or restores the stroke cards
   * depending on resuming. In challenge mode it may load a course file and preset the stroke
   * count. Finally it refreshes the screen and restarts the countdown with 20000.
   */
  final void beginHole(
    byte mode, byte view, byte startHole, byte lastHole,
    byte course, byte ballX, byte ballY, int challenge, int round, int stroke) {

    holeReady = false;

    // retried until the hole has been set up without an exception
    do {
      try {
        midlet.game.showMessage(midlet.gameTexts[0][0], 2);

        skipRender = false;
        ss.reset();
        shotController.reset();
        shotController.setPhase((byte) 0);

        gimme = false;
        this.challenge = challenge;
        this.round = round;
        this.stroke = stroke;

        roundOver = false;

        // Camera mode 1 is never copied into lastCameraMode, so that field keeps the most recent
        // other mode.
        if(midlet.game.options.cameraMode != 1)
          midlet.game.options.lastCameraMode = midlet.game.options.cameraMode;

        indicator.setup(ballX, ballY);

        initMode = mode;
        initView = view;
        initHole = startHole;
        initLastHole = lastHole;
        this.ballX = ballX;
        this.ballY = ballY;

        this.gameState = mode;

        ball.view = view;

        // ballX also serves as the index into the player names.
        ball.name = midlet.game.data.players.names[ballX];

        this.hole = startHole;
        this.course = course;

        // Marker values are mapped to real holes: -1 starts the full round at hole 1, and -2
        // starts at hole 16, which matches advanceTurn's 16 + stroke.
        if(this.hole == -1)
          this.hole = 1;

        if(this.hole == -2) {
          this.hole = 16;
        }

        if(loadHoleData()) {
          prepareTerrain();
          prepareSurface();
          prepareObjects();
          layoutScreen();
        }

        // A fresh round zeroes both the player's strokes and the opponent's scores for all 18
        // holes before placing the ball.
        if(!resuming) {
          int i;

          for(i = 0; i < 18; i++) {
            ball.strokes[i] = 0;
            sc.scores[i] = 0;
          }

          setBallStart();

        }

        // When resuming a round saved at hole 18 in which hole 1 already has strokes, initHole
        // becomes 1, except in challenge mode when the round is not 3.
        if(resuming && initLastHole == 18) {
          if(ball.strokes[0] != 0) {
            if((this.gameState != 1) || (this.round == 3))
              initHole = 1;
          }
        }

        if(resuming) {
          // replayHole wipes the current hole on both cards, so the ball goes back to its start.
          if(midlet.game.options.replayHole) {
            ball.strokes[this.hole - 1] = 0;
            sc.scores[this.hole - 1] = 0;

            setBallStart();
          }
        }

        // A hole without strokes, including one restored but never started, starts from the tee or
        // from the challenge start position.
        if(ball.strokes[this.hole - 1] == 0)
          setBallStart();

        if(this.gameState == 1) {
          if(midlet.game.data.challenges.rounds[this.challenge][this.round].holes[0] == -1) {
            // A course with one particular name loads one of two alternate files, chosen by
            // unityDeployed; any other course loads its name plus ".crs", localized.
            if(midlet.game.data.courses.names[midlet.game.data.challenges.courseIndex[this.challenge]].compareTo("Pebble Beach") == 0) {
              if(GolfMIDlet.unityDeployed)
                FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName("peb.crs"));
              else
                FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName("peb2.crs"));
            }
            else
              FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName(midlet.game.data.courses.names[midlet.game.data.challenges.courseIndex[this.challenge]]+".crs"));

            sc.name = midlet.game.data.players.names[midlet.game.data.challenges.opponentIndex[this.challenge]];
          }
          else {
            // When holeModes for this round is 2 and the hole is unstarted or not resumed, the
            // course is loaded and the player's stroke count for the hole is seeded from
            // presetStrokes[round][stroke].
            if(FrameBuffer.holeModes[this.round] == 2) {
              if(!resuming || (ball.strokes[this.hole - 1] == 0)) {
                if(midlet.game.data.courses.names[midlet.game.data.challenges.courseIndex[this.challenge]].compareTo("Pebble Beach") == 0) {
                  if(GolfMIDlet.unityDeployed)
                    FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName("peb.crs"));
                  else
                    FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName("peb2.crs"));
                }
                else
                  FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName(midlet.game.data.courses.names[midlet.game.data.challenges.courseIndex[this.challenge]]+".crs"));

                ball.strokes[this.hole - 1] = FrameBuffer.presetStrokes[this.round][this.stroke];
              }
            }
          }
        }

        firstFrame = true;

        // Mode 0 passes -1, which refreshScreen hands to ss.enterState when the view is 0.
        if(mode == 0)
          refreshScreen(-1);
        else
          refreshScreen(0);

        // resuming applies to one setup only; it is cleared so later holes start fresh.
        resuming = false;

        timer.reset();
        timer.start(20000L);
        midlet.game.hideMessage();

        holeReady = true;
      }
      catch(Exception e) {}
    } while(!holeReady);
  }

  /**
   * Puts the ball on the tee when the hole has no strokes. Tee and pin coordinates are shifted
   * left by 12 into the scale of ball.physics. Challenge rounds with start positions then override
   * x and z per stroke. distanceToPin is recomputed last, so it matches the final position.
   */
  private void setBallStart() {
    if(ball.strokes[hole - 1] == 0) {
      ball.physics.x = teePos.x << 12;
      ball.physics.y = teePos.y << 12;
      ball.physics.z = teePos.z << 12;
    }

    // A startX[0] value of -1 means the round has no fixed start positions.
    if(gameState == 1 && midlet.game.data.challenges.rounds[challenge][round].startX[0] != -1) {

      SurfaceSample start = new SurfaceSample();

      ball.physics.x = FixedMath.toFixed(midlet.game.data.challenges.rounds[challenge][round].startX[stroke]);
      ball.physics.z = FixedMath.toFixed(midlet.game.data.challenges.rounds[challenge][round].startZ[stroke]);

      // The terrain sampler takes FrameBuffer coordinates, so the position is converted back with
      // fromFixed. The sampled height is then shifted left by 12 to match the other ball
      // coordinates.
      start.x = FrameBuffer.fromFixed(ball.physics.x);
      start.z = FrameBuffer.fromFixed(ball.physics.z);
      FrameBuffer.sample(holeData, start);

      ball.physics.y = start.height << 12;
    }

    ball.distanceToPin = FixedMath.distanceScaled(ball.physics.x, ball.physics.z, pinPos.x<<12, pinPos.z<<12);
  }

  /**
   * Sets up the next shot. It resamples the lie when firstFrame is set; otherwise it only sets
   * firstFrame again. It then picks the view from the lie, selects a club, loads the HUD, resets
   * the indicator and physics, and enters the shot screen or shot controller. It ends by updating
   * the display data and saving the record.
   */
  private void refreshScreen(int state) {
    midlet.game.showMessage(midlet.gameTexts[0][0], 1);

    angleOffset = 0;
    holeReached = false;

    if(firstFrame)
      sampleLie();
    else
      firstFrame = true;

    // Lie type 2 selects view 2, whose paint path uses positionPuttCamera while
    // shotController.state is below 2; every other lie uses view 0.
    switch (surfaceSample.type) {
      case 2:
        ball.view = 2;
        break;
      default:
        ball.view = 0;
        break;
    }

    ball.distanceToPin = FixedMath.distanceScaled(ball.physics.x, ball.physics.z, pinPos.x << 12, pinPos.z << 12);
    selectClub();

    hud.setPlayerName(ball.name);
    hud.setClub(ball.physics.club);
    hud.setPower(windSpeed, windDirection);
    hud.setDistance(ball.distanceToPin);
    hud.setStrokesAndPar(hole, midlet.game.data.courses.pars[course][hole - 1]);

    // The shot number shown is the strokes taken so far plus one.
    hud.setShots(ball.strokes[hole - 1] + 1);
    hud.noteValues(ball.liePower, ball.lieType);
    indicator.reset();
    ball.physics.reset();

    switch (ball.view) {
      case 0:
        ss.enterState(state);
        break;

      case 2:
        // When the shot controller is already in state 9, it is only set back to state 1 instead
        // of being restarted with beginHole.
        if (shotController.state != 9) {
          shotController.beginHole();
          break;
        }

        shotController.state = 1;
        break;
      default:
        break;
    }

    // the opponent's score for this hole, based on how far it is ahead of par so far
    if (!resuming && gameState == 1 && midlet.game.data.challenges.rounds[challenge][round].holes[0] == -1) {
      int totalScore = 0;
      int totalPar = 0;

      int bonus = 0;

      // Index 3 of the two FrameBuffer threshold tables splits the opponent's running score-to-par
      // into three bands, and each band uses a different random range for bonus.
      int eagleLimit = FrameBuffer.lowThresholds[3];
      int birdieLimit = FrameBuffer.highThresholds[3];

      // Only holes before the current one are summed. On hole 4 with pars 4, 3, 5 and opponent
      // scores 5, 4, 5, totalScore is 14, totalPar is 12 and diff is 2.
      for(int i = 0; i < (hole - 1); i++) {
        totalScore += sc.scores[i];
        totalPar += midlet.game.data.courses.pars[course][i];
      }

      int diff = totalScore - totalPar;

      if(diff <= eagleLimit)
        bonus = FixedMath.randomInt(2)+1;
      else {
        if(diff >= birdieLimit)
          bonus = FixedMath.randomInt(2);
        else
          bonus = FixedMath.randomInt(3);
      }

      // The stored score is par + bonus - 1, so on a par 4 a bonus of 1 gives 4 and a bonus of 2
      // gives 5.
      sc.scores[hole - 1] = (byte) (midlet.game.data.courses.pars[course][hole - 1] + bonus - 1);
    }

    // Saving on every refresh means a resumed game restarts from the start of the current shot.
    midlet.game.data.display.update();
    redrawOverlay = true;
    redrawScene = true;
    midlet.saveLoaded = true;
    midlet.saveRecord();
    midlet.game.hideMessage();
  }

  /**
   * Returns false and does nothing when holeData already holds this hole of this course. Otherwise
   * it drops the old data and reads a 3-byte prefix from the course archive entry. It then loads
   * prefix + two-digit hole + ".bin" and the localized tip, and records the hole as loaded. It
   * returns true after any attempt, because each exception inside is caught.
   */
  protected final boolean loadHoleData() {
    if(holeData != null && hole == loadedHole && course == loadedCourse)
      return false;

    // The previous hole is released and the collector is asked to run before the next hole is
    // allocated, so both need not be held at once.
    holeData = null;
    System.gc();

    String prefix = "";
    String courseFile;

    // Course 0 uses the fixed base name "peb"; any other course uses its name from the course
    // list.
    switch(course) {
      case 0:
        courseFile = "peb";
        break;

      default:
        courseFile = midlet.game.data.courses.names[course];
        break;
    }

    // When the archive entry has size 0, loading is skipped, but the hole and course are still
    // recorded as loaded below.
    if(ArchiveIndex.sizeOf(GolfMIDlet.localizeCourseName(courseFile + ".crs")) != 0) {

      try {
        InputStream input = ArchiveIndex.open(GolfMIDlet.localizeCourseName(courseFile + ".crs"));

        // The first three bytes of the course entry are read as text and become the file prefix.
        // For hole 7, the names are prefix + "07.bin" and prefix + "-tip07_" + language + ".bin".
        byte header[] = new byte[3];

        ArchiveIndex.read(input, 0, header, 0, 3);

        prefix = new String(header);
        prefix.trim();

        input.close();
      }
      catch(Exception _ignored) {
      }

      try {
        String s = prefix;
        s = s + (hole < 10 ? "0" : "");
        s = s + hole + ".bin";

        holeData = new HoleData(s, true, false);

        // The tip is copied into a fixed 1000-byte buffer. A longer tip throws inside the inner
        // try, and that exception is caught, leaving the bytes read so far.
        byte buff[] = new byte[1000];

        InputStream in =
            this.getClass().getResourceAsStream(prefix + "-tip" +
            (hole < 10 ? "0" : "")  + hole + "_" +
            GolfMIDlet.languages[GolfMIDlet.langIndex] + ".bin");

        // fails on a missing tip file, which skips the hole setup below
        new InputStreamReader(in);

        int idx = 0;

        try {
          int ch;

          while((ch = in.read()) != -1) {
            buff[idx] = (byte) ch;
            idx++;
          }
          in.close();
        }
        catch(Exception _ignored) {
        }

        // readUTF expects a two-byte length followed by modified UTF-8. When the bytes don't form
        // one, holeData.tip keeps whatever HoleData set.
        ByteArrayInputStream bai = new ByteArrayInputStream(buff);
        DataInputStream stream = new DataInputStream(bai);

        try {
          holeData.tip = stream.readUTF();
        }
        catch(Exception _ignored) {
        }

        // These builds run only when every earlier step in this try block succeeded.
        holeData.buildTerrain();
        holeData.buildSurface();
        holeData.buildObjects();
      }
      catch(Exception _ignored) {
      }

    }

    // These are recorded even after a failed load, so the next call with the same hole returns
    // false unless holeData is null.
    loadedHole = hole;
    loadedCourse = course;

    return true;
  }

  /**
   * Static wrappers that rebuild one part of the shared holeData; loadHoleData must have set it
   * first.
   */
  protected static void prepareTerrain() {
    holeData.buildTerrain();
  }

  protected static void prepareSurface() {
    holeData.buildSurface();
  }

  protected static void prepareObjects() {
    holeData.buildObjects();
  }

  /**
   * The overview viewport takes the right 28% of the screen. On a 240×320 screen that is x=172,
   * y=35, w=67, h=249 after integer division. The method then configures renderer contexts 1 to 3,
   * copies the pin and tee, and rolls new wind.
   */
  protected final void layoutScreen() {
    viewX = ui_w * 72 / 100;
    viewY = ui_h * 11 / 100;
    viewW = ui_w * 28 / 100;
    viewH = ui_h * 78 / 100;
    FrameBuffer.setViewport(holeData, viewX, viewY, viewW, viewH);
    FrameBuffer.render((byte) 3, holeData, 0);
    FrameBuffer.setZoom((byte) 2, 8);
    FrameBuffer.setDepth((byte) 1, 4000);
    FrameBuffer.setAngles((byte) 1, 90, 90);
    FrameBuffer.setZoom((byte) 1, 8);

    // New vectors are created for each laid-out hole; setBallStart, isBallAtHole, shotDistance and
    // both cameras read them.
    pinPos = new Vec3();
    pinPos.set(holeData.pin);
    teePos = new Vec3();
    teePos.set(holeData.tee);

    rollWind();
  }

  /**
   * Direction comes from randomInt(7). Speed is randomInt(5) + 10 on challenge rounds with
   * holes[0] of -2 and randomInt(8) + 1 otherwise, so those rounds add 10 instead of 1.
   */
  private void rollWind() {
    windDirection = FixedMath.randomInt(7);

    if(gameState == 1 && midlet.game.data.challenges.rounds[challenge][round].holes[0] == -2)
      windSpeed = FixedMath.randomInt(5) + 10;
    else
      windSpeed = FixedMath.randomInt(8) + 1;
  }

  /**
   * View 2 always uses club 12 with clubType 0. Otherwise a distance above 100 uses clubType 0 and
   * the long table, and anything else uses clubType 1 and the short table. Lie type 4 fixes club
   * 11 or 9. Otherwise the search starts at the top index and steps down while the distance
   * reaches that entry: if the distance is at least longClubRanges[12] and [11] but below [10],
   * club ends at 10. It never goes below 0.
   */
  private void selectClub() {
    byte club;

    if(ball.view == 2) {
      club = 12;
      ball.physics.clubType = 0;
    }
    else {
      if(FixedMath.toInt(ball.distanceToPin) > 100) {
        ball.physics.clubType = 0;

        if(surfaceSample.type == 4)
          club = 11;
        else {
          club = 12;

          while(club > 0 && FixedMath.toInt(ball.distanceToPin) >= Lookup.longClubRanges[club])
            club--;
        }
      }
      else {
        ball.physics.clubType = 1;

        if(surfaceSample.type == 4)
          club = 9;
        else {
          club = 10;

          while(club > 0 && FixedMath.toInt(ball.distanceToPin) >= Lookup.shortClubRanges[club])
            club--;
        }
      }

    }

    ball.physics.club = club;
  }

  /**
   * Samples the terrain under the ball and sets lieType and liePower from the surface type; some
   * surface types share a lie type. Types 0 and 5 and type 8 move the ball and add a penalty
   * stroke to the current hole. Types not listed leave the lie values from the previous shot.
   */
  final void sampleLie() {
    hitWater = false;
    wentOutOfBounds = false;

    lastSurfaceSample.type = surfaceSample.type;
    lastSurfaceSample.height = surfaceSample.height;

    surfaceSample.x = FrameBuffer.fromFixed(ball.physics.x);
    surfaceSample.z = FrameBuffer.fromFixed(ball.physics.z);
    FrameBuffer.sample(holeData, surfaceSample);

    // A zero previous height, as on the first sample, is treated as unset and takes the new
    // height.
    if(lastSurfaceSample.height == 0)
      lastSurfaceSample.height = surfaceSample.height;

    switch(surfaceSample.type) {
      case 0:
      case 5:
        // out of bounds: back to the previous position with a penalty stroke
        ball.physics.x = ball.physics.lastX;
        ball.physics.y = ball.physics.lastY;
        ball.physics.z = ball.physics.lastZ;
        ball.strokes[hole - 1]++;
        wentOutOfBounds = true;
        return;

      case 1:
        ball.lieType = 1;
        ball.liePower = FixedMath.randomInt(15) + 80;
        return;

      case 2:
        ball.lieType = 2;
        ball.liePower = 100;
        return;

      case 3:
      case 9:
        ball.lieType = 3;
        ball.liePower = FixedMath.randomInt(25) + 60;
        return;

      case 4:
      case 6:
        ball.lieType = 4;
        ball.liePower = FixedMath.randomInt(30) + 40;
        return;

      case 7:
        ball.lieType = 7;
        ball.liePower = 100;
        return;

      case 8: {
        // water: step back towards the previous position until dry, with a penalty stroke
        int x, z;

        x = ball.physics.x;
        z = ball.physics.z;

        int stepX, stepZ;

        // Each step is the last shot's travel divided by 20 in fixed point, so the search walks
        // back along the shot line toward lastX and lastZ.
        stepX = FixedMath.divFixed(x - ball.physics.lastX, FixedMath.toFixed(20));
        stepZ = FixedMath.divFixed(z - ball.physics.lastZ, FixedMath.toFixed(20));

        while (surfaceSample.type == 8) {
          x -= stepX;
          z -= stepZ;
          surfaceSample.x = FrameBuffer.fromFixed(x);
          surfaceSample.z = FrameBuffer.fromFixed(z);
          FrameBuffer.sample(holeData, surfaceSample);
        }

        // One further step past the last water sample moves the ball one step inside the dry
        // ground.
        x -= stepX;
        z -= stepZ;
        surfaceSample.x = FrameBuffer.fromFixed(x);
        surfaceSample.z = FrameBuffer.fromFixed(z);
        FrameBuffer.sample(holeData, surfaceSample);

        ball.physics.x = x;
        ball.physics.y = surfaceSample.height << 12;
        ball.physics.z = z;
        ball.strokes[hole - 1]++;

        // The recursive call classifies the new lie and clears hitWater on entry, so hitWater must
        // be set after it returns.
        sampleLie();
        hitWater = true;
        break;
      }

      default:
        break;
    }
  }

  /**
   * With snapToPin, the ball is first moved onto the pin. The ball counts as holed when
   * distanceToPin is at most 7000, or when gimme or holeReached is already set. Between 7000 and
   * 32768 with hints on, gimme is set: a ball at 20000 returns false once, and the next call holes
   * it. On holing, distanceToPin is zeroed and, except on hole 18, midlet.advanceTurn is called.
   */
  final boolean isBallAtHole() {
    if(snapToPin) {
      ball.physics.x = pinPos.x << 12;
      ball.physics.y = pinPos.y << 12;
      ball.physics.z = pinPos.z << 12;
    }

    ball.distanceToPin = FixedMath.distanceScaled(ball.physics.x, ball.physics.z, pinPos.x<<12, pinPos.z<<12);

    if(ball.distanceToPin > 7000 && !gimme && !holeReached) {
      if((ball.distanceToPin > 7000) && (ball.distanceToPin <= 32768) && hintsEnabled)
        gimme = true;

      return false;
    }

    ball.distanceToPin = 0;

    if(hole != 18)
      midlet.advanceTurn();

    return true;
  }

  /**
   * One stroke and twelve strokes are checked before par, so a hole in one on a par 3 gives text
   * 0, not the text for -2. Otherwise strokes minus par from -3 to +2 picks texts 1 to 6; for
   * example, 5 strokes on a par 4 is +1, which gives text 5. Anything else gives text 7.
   */
  public final String scoreName() {
    int scoringCategory = ball.strokes[hole - 1] - midlet.game.data.courses.pars[course][hole - 1];

    if(ball.strokes[hole-1] == 1)
      return midlet.gameTexts[1][0];

    if(ball.strokes[hole-1] == 12)
      return midlet.gameTexts[1][8];

    switch(scoringCategory) {
      case -3:
        return midlet.gameTexts[1][1];
      case -2:
        return midlet.gameTexts[1][2];
      case -1:
        return midlet.gameTexts[1][3];
      case 0:
        return midlet.gameTexts[1][4];
      case 1:
        return midlet.gameTexts[1][5];
      case 2:
        return midlet.gameTexts[1][6];
      default:
        return midlet.gameTexts[1][7];
    }
  }

  /**
   * Returns -1 on surface type 8 and -2 on type 0, the types sampleLie treats as water and out of
   * bounds. Otherwise it returns the distance from the previous position and also stores it in
   * distance.
   */
  final int shotDistance() {
    surfaceSample.x = FrameBuffer.fromFixed(ball.physics.x);
    surfaceSample.z = FrameBuffer.fromFixed(ball.physics.z);
    FrameBuffer.sample(holeData, surfaceSample);

    if(surfaceSample.type == 8)
      return -1;
    if(surfaceSample.type == 0)
      return -2;

    distance = FixedMath.distanceScaled(ball.physics.x, ball.physics.z, ball.physics.lastX, ball.physics.lastZ);

    return distance;
  }

  /**
   * Places renderer context 2 for the full-shot views. In view 0 the camera is offset dist from
   * the ball along the yaw toward the pin; while tracking, it sits farther away and its height
   * follows the tracked terrain sample. In view 2 it looks from the ball, or from the roll
   * position while rollTime is non-zero, toward cam.target. It then projects the pin to set
   * markerX and markerY.
   */
  private void positionCamera() {
    if(showLoading)
      midlet.game.showMessage(midlet.gameTexts[0][0], 1);

    if(ball.view == 0)
    {
      int fromX;
      int fromZ;
      int toX;
      int toZ;
      int pitch;
      int yaw;
      int dist;

      if(ball.view == 0) {
        fromX = ball.physics.x;
        fromZ = ball.physics.z;
        toX = pinPos.x << 12;
        toZ = pinPos.z << 12;
      }
      else {
        fromX = ball.physics.lastX;
        fromZ = ball.physics.lastZ;
        toX = ball.physics.x;
        toZ = ball.physics.z;
      }

      yaw = FixedMath.computeAngle(fromX, fromZ, toX, toZ, angleOffset);

      dist = 1310720;
      pitch = 524288;


      if(ball.physics.tracking) {
        dist = 1400000;

        if(ball.physics.trackSample.type == 0) {
          SurfaceSample sample = ball.physics.trackSample;

          int x = ball.physics.x;
          int z = ball.physics.z;
          int stepX, stepZ;

          stepX = FixedMath.divFixed(x - ball.physics.lastX, FixedMath.toFixed(20));
          stepZ = FixedMath.divFixed(z - ball.physics.lastZ, FixedMath.toFixed(20));

          while(sample.type == 8) {
            x -= stepX;
            z -= stepZ;
            sample.x = FrameBuffer.fromFixed(x);
            sample.z = FrameBuffer.fromFixed(z);
            FrameBuffer.sample(holeData, sample);
          }

          x -= stepX;
          z -= stepZ;
          sample.x = FrameBuffer.fromFixed(x);
          sample.z = FrameBuffer.fromFixed(z);
          FrameBuffer.sample(holeData, sample);

          pitch = (sample.height << 12) + 524288 - ball.physics.y;
        }
        else
          pitch = (ball.physics.trackSample.height << 12) + 524288 - ball.physics.y;
      }

      int offsetX = FixedMath.mulFixed(dist, FixedMath.cosFixed(yaw));
      int offsetY = FixedMath.mulFixed(dist, FixedMath.sinFixed(yaw));

      aim = 0;

      int angle = FixedMath.divFixed(FixedMath.mulFixed(yaw, Lookup.angleScale), 205887);

      // The quadrant comes from comparing the source and target on both axes. From (10,10) toward
      // (0,0) is quadrant 1: the offsets are unchanged and aim is 270 - angle. From (0,0) toward
      // (10,10) is quadrant 3: both offsets are negated and aim is 90 - angle. When fromX equals
      // toX and fromZ is greater, no case matches, so aim stays 0 and quadrant keeps its old
      // value.
      if(fromX > toX && fromZ > toZ) {
        quadrant = 1;
        aim = 270 - FixedMath.toInt(angle);
      }
      else {
        if(fromX > toX && fromZ < toZ) {
          quadrant = 2;
          offsetY = -offsetY;
          aim = 270 + FixedMath.toInt(angle);
        }
        else {
          if(fromX <= toX && fromZ <= toZ) {
            quadrant = 3;
            offsetY = -offsetY;
            offsetX = -offsetX;
            aim = 90 - FixedMath.toInt(angle);
          }
          else {
            if(fromX < toX && fromZ > toZ) {
              quadrant = 4;
              offsetX = -offsetX;
              aim = 90 + FixedMath.toInt(angle);
            }
          }
        }
      }

      // The swing offset adjusts the camera aim only when physics is not tracking the ball.
      if(!ball.physics.tracking)
        cam.updateAim(ss.swingOffset);

      FrameBuffer.setPosition((byte) 2, FrameBuffer.fromFixed(ball.physics.x+offsetX),
                       FrameBuffer.fromFixed(ball.physics.y+pitch),
                       FrameBuffer.fromFixed(ball.physics.z+offsetY));

      FrameBuffer.setAngles((byte) 2, aim, 8);
    }
    else if(ball.view == 2) {
      int fromX;
      int fromY;

      int yaw;

      int pitch;

      int dist;

      if(ball.physics.rollTime != 0) {
        fromX = ball.physics.rollX;
        fromY = ball.physics.rollZ;
      }
      else {
        fromX = ball.physics.x;
        fromY = ball.physics.z;
      }

      dist = 1310720;
      pitch = 524288;

      yaw = FixedMath.computeAngle(fromX, fromY, cam.targetX, cam.targetZ, 0);

      int offsetX = FixedMath.mulFixed(dist, FixedMath.cosFixed(yaw));
      int offsetY = FixedMath.mulFixed(dist, FixedMath.sinFixed(yaw));

      aim = 0;

      int angle = FixedMath.divFixed(FixedMath.mulFixed(yaw, Lookup.angleScale), 205887);

      // The same quadrant rules as view 0, with the camera target as the destination.
      if(fromX > cam.targetX && fromY > cam.targetZ) {
        quadrant = 1;
        aim = 270 - FixedMath.toInt(angle);
      }
      else {
        if(fromX > cam.targetX && fromY < cam.targetZ) {
          quadrant = 2;
          offsetY = -offsetY;
          aim = 270 + FixedMath.toInt(angle);
        }
        else {
          if(fromX <= cam.targetX && fromY <= cam.targetZ) {
            quadrant = 3;
            offsetY = -offsetY;
            offsetX = -offsetX;
            aim = 90 - FixedMath.toInt(angle);
          }
          else {
            if(fromX < cam.targetX && fromY > cam.targetZ) {
              quadrant = 4;
              offsetX = -offsetX;
              aim = 90 + FixedMath.toInt(angle);
            }
          }
        }
      }

      FrameBuffer.setPosition((byte) 2, FrameBuffer.fromFixed(fromX+offsetX),
                       FrameBuffer.fromFixed(ball.physics.y+pitch),
                       FrameBuffer.fromFixed(fromY+offsetY));

      FrameBuffer.setAngles((byte) 2, aim, 8);

      Vec3 l_3D = new Vec3();
      ProjectedPoint l_2D = new ProjectedPoint();

      l_3D.x = FrameBuffer.fromFixed(pinPos.x << 12);
      l_3D.y = FrameBuffer.fromFixed(pinPos.y << 12);
      l_3D.z = FrameBuffer.fromFixed(pinPos.z << 12);

      FrameBuffer.project((byte) 2, l_3D, l_2D);

      markerX = l_2D.screen.x;
      markerY = l_2D.screen.y;
    }

    if(showLoading) {
      midlet.game.hideMessage();
      showLoading = false;
    }
  }

  /**
   * Places renderer context 1 from the pin and ball positions, at baseHeight plus a scaled height
   * of 10. It then projects the pin so markerX and markerY follow it on screen.
   */
  private void positionPuttCamera() {
    Vec3 l_3DE = new Vec3();
    Vec3 l_3DS = new Vec3();
    Vec3 eye = new Vec3();

    ProjectedPoint l_2D = new ProjectedPoint();

    l_3DE.x = FrameBuffer.fromFixed(pinPos.x << 12);
    l_3DE.y = FrameBuffer.fromFixed(pinPos.y << 12);
    l_3DE.z = FrameBuffer.fromFixed(pinPos.z << 12);

    l_3DS.x = FrameBuffer.fromFixed(ball.physics.x);
    l_3DS.y = FrameBuffer.fromFixed(ball.physics.y);
    l_3DS.z = FrameBuffer.fromFixed(ball.physics.z);

    FrameBuffer.placeBehind((byte) 1, FrameBuffer.scale(10), 1, l_3DE, l_3DS, eye);
    FrameBuffer.setPosition((byte) 1, eye.x, holeData.baseHeight+FrameBuffer.scale(10), eye.z);
    FrameBuffer.setAngles((byte) 1, 90, 90);
    FrameBuffer.project((byte) 1, l_3DE, l_2D);

    markerX = l_2D.screen.x;
    markerY = l_2D.screen.y;
  }


  /**
   * First runs any deferred refresh, records the start of a key hold, and updates the timer.
   * Nothing is drawn unless one of three countdowns is running. In views 0 and 2, the 3D frame is
   * rendered only when redrawScene is set and then encoded and drawn, before the overlays. The
   * render flag depends on whether the course is 0 and, in view 0, on whether the pin is nearer
   * than 100. View 3 is drawn entirely by stats.
   */
  final void paint(Graphics g) {
    if(pendingRefresh != -1) {
      refreshScreen(pendingRefresh);
      pendingRefresh = -1;
    }

    // The hold start time is taken once per key lock, on the first paint after the lock.
    if(InputState.keyLocked && !InputState.keyHoldPending) {
      InputState.keyHoldPending = true;
      InputState.keyHoldTime = System.currentTimeMillis();
    }

    timer.update();

    if(!timer.running && !ss.timer.running && !shotController.timer.running)
      return;

    switch(ball.view) {
      case 0:
        if(redrawScene) {
          midlet.game.showTitles(ss.subtitle, ss.title);

          // skipRender suppresses one render; the previous FrameBuffer image is encoded and drawn
          // again.
          if(!skipRender) {
            positionCamera();

            if(FixedMath.toInt(ball.distanceToPin) < 100) {
              if(course == 0)
                FrameBuffer.render((byte) 2, holeData, 63);
              else
                FrameBuffer.render((byte) 2, holeData, 31);
            }
            else {
              if(course == 0)
                FrameBuffer.render((byte) 2, holeData, 45);
              else
                FrameBuffer.render((byte) 2, holeData, 13);
            }
          }
          else
            skipRender = false;

          PngEncoder.encode();
          g.drawImage(FrameBuffer.screen, 0, 0, 0);

          redrawScene = false;
          redrawOverlay = true;
        }

        if(ss.needsRedraw() || redrawOverlay) {
          redrawOverlay = false;
          ss.drawState(g);
        }

        // While stats is loading, the HUD is skipped; it is also skipped when ss.state is 3.
        if(stats.loading)
          return;

        if(ss.state != 3) {
          hud.draw(g);
          return;
        }
        break;

      case 2:
        if(redrawScene) {
          midlet.game.showTitles(shotController.titleText, shotController.subtitleText);

          if(!skipRender) {
            // Before state 2 the putt camera in context 1 is used; from state 2 on, the full
            // camera in context 2 follows the shot.
            if(shotController.state >= 2) {
              positionCamera();

              if(course == 0)
                FrameBuffer.render((byte) 2, holeData, 40);
              else
                FrameBuffer.render((byte) 2, holeData, 8);
            }
            else {
              positionPuttCamera();

              if(course == 0)
                FrameBuffer.render((byte) 1, holeData, 40);
              else
                FrameBuffer.render((byte) 1, holeData, 8);
            }
          }
          else
            skipRender = false;

          PngEncoder.encode();
          g.drawImage(FrameBuffer.screen, 0, 0, 0);

          redrawScene = false;
          redrawOverlay = true;
        }

        if(shotController.needsRedraw() || redrawOverlay) {
          shotController.draw(g);
          hud.draw(g);
        }

        // Clearing here limits the overlay redraw that follows a new frame to one pass.
        if(redrawOverlay) {
          redrawOverlay = false;
          return;
        }

        break;

      case 3:
        stats.paint(g);
        break;

      default:
        break;
    }
  }

  /**
   * Keys other than 21 and -21 go to the handler for the current view, or return false in any
   * other view. Keys 21 and -21 go to stats in view 3; otherwise they open the menu once the frame
   * has been drawn, with redrawScene false, and return true.
   */
  final boolean keyPressed(int key) {
    if(key != 21 && key != -21) {
      if(ball.view == 0)
        return ss.onKeyPressed(key);

      if(ball.view == 2)
        return shotController.onKeyPressed(key);

      if(ball.view == 3)
        return stats.handleKey(key);

      return false;
    }

    if(ball.view == 3)
      return stats.handleKey(key);

    if(!redrawScene)
      midlet.game.openMenu();

    return true;
  }


  /**
   * Releases are forwarded only when ss.state is 1 or more and no frame redraw is pending, and
   * only in views 0 and 2; every other case returns false.
   */
  final boolean keyReleased(int key) {
    if(ss.state >= 1 && !redrawScene) {
      if(ball.view == 0)
        return ss.onKeyReleased(key);

      if(ball.view == 2)
        return shotController.onKeyReleased(key);

      return false;
    }

    return false;
  }

  /**
   * With convertUnits, the value goes through convertDistance with unit text 0; otherwise it goes
   * through toInt with unit text 1. Zero is written directly as "0" with the matching unit.
   */
  final String formatDistance(int value) {
    if(convertUnits) {
      if(value == 0)
        return "0 " + midlet.gameTexts[2][0];

      return String.valueOf(FixedMath.convertDistance(value)) + " " + midlet.gameTexts[2][0];
    }

    if(value == 0)
      return "0 " + midlet.gameTexts[2][1];

    return String.valueOf(FixedMath.toInt(value)) + " " + midlet.gameTexts[2][1];
  }
}
