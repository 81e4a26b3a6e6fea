/*
 * Hosts the game's display and main loop. run repaints about every 60 ms, and paint passes each
 * frame to renderFrame. On its first call renderFrame reads the screen size and starts the loading
 * screen; after that it draws by state: 2 for loading and the music question, 0 for the menu, 1
 * for the hole. Loading work is split into two stages run on later frames through pendingLoad and
 * stageLoaded, after which the canvas moves to the menu. Key events are remapped and passed to the
 * menu, the game or the question, while static flags tie key locking, pausing and resuming to
 * paint and run.
 */
import TW2006.renderer.FrameBuffer;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * 0 draws the menu, 1 the hole, 2 the loading screen or music question; setState also changes
     * painter mode and frees or loads resources.
     */
    byte state = 0;
    /**
     * State seen by the last pauseGame or resumeGame; endPause restores it.
     */
    byte lastState;
    boolean stopRequested = false;
    /**
     * Set by renderFrame when a loading stage is due and cleared at the end of processLoading, so
     * a stage runs on the paint after it was flagged.
     */
    boolean pendingLoad = false;
    boolean initPending = true;
    boolean waitingForInput = false;
    GolfMIDlet midlet;
    static int screenWidth;
    static int screenHeight;
    Thread gameThread;
    GolfHoleScreen game;
    MenuScreen menu;
    FrameAnimation loadScreen;
    Scene splash;
    /**
     * Holds the pause start time, then briefly the pause length inside endPause.
     */
    long pauseStart;
    /**
     * One flag per loading stage; entries 0 and 1 are set once each in processLoading, so neither
     * stage reruns.
     */
    boolean[] stageLoaded;
    Background background;
    MessageTimer overlay;
    Command leftCommand;
    Command rightCommand;
    private static final String[] questionTexts = new String[]{"Would you like music on?", "M\u00f6chten Sie den Ton an haben?", "\u00bfQuieres el sonido activado?", "Voulez-vous activer le son?", "Desideri l\'audio?"};
    private static final String[] yesTexts = new String[]{"Yes", "Ja", "S\u00ed", "Oui", "S\u00ec"};
    private static final String[] noTexts = new String[]{"No", "Nein", "No", "Non", "No"};
    private String[] questionLines = null;
    /**
     * While set, presses are ignored and the last release is held back; run clears it once
     * keyHoldPending has lasted over 2000 ms since keyHoldTime.
     */
    public static boolean keyLocked = false;
    public static boolean keyHoldPending = false;
    public static long keyHoldTime = 0L;
    public static boolean painting = false;
    /**
     * Time the finished loading screen was first seen; 0 means not yet.
     */
    private long promptStart = 0L;
    private boolean questionOpen = false;
    public static boolean hidden = false;
    public static long showTime = 0L;
    /**
     * Set by showNotify; paint renders nothing until 1000 ms have passed, then calls
     * resumeFromPause.
     */
    public static boolean resuming = false;
    int heldKey;
    boolean keyHeld;

    public GameCanvas(GolfMIDlet midlet) {
        this.gameThread = null;
        this.game = null;
        this.menu = null;
        this.loadScreen = null;
        this.splash = null;
        this.stageLoaded = new boolean[]{false, false, false, false, false, false, false, false, false, false, false, false, false};
        this.questionLines = null;
        this.heldKey = 0;
        this.keyHeld = false;
        this.midlet = midlet;
    }

    /**
     * Runs the stage matching the loading animation's current frame, guarded by its stageLoaded
     * flag. Stage 0 queues mockup.png as frame 1, builds the menu, sets up FrameBuffer and opens
     * the music question. Stage 1 builds the Scene and GolfHoleScreen, prepares the hole, lays out
     * the screens and loads the arrow and camera images. Both call background.advance between
     * steps and set playing on the loading screen.
     */
    private synchronized void processLoading() {
        switch(this.loadScreen.currentFrame) {
        case 0:
            if(!this.stageLoaded[0]) {
                this.stageLoaded[0] = true;
                this.midlet.game.background.advance(100);
                this.loadScreen.loadFrame("mockup.png", 1, 3000);
                if(GolfMIDlet.unityDeployed) {
                    NameInput.setup(this.midlet);
                }

                this.menu = new MenuScreen(this.midlet, screenWidth, screenHeight);
                this.midlet.game.background.advance(100);
                FrameBuffer.init(screenWidth, screenHeight, 1);
                FrameBuffer.initView();
                FrameBuffer.initTables();
                FrameBuffer.initBuffers();
                FrameBuffer.initScene();
                this.midlet.game.background.advance(100);
                this.loadScreen.playing = true;
                // Yes becomes the OK command and No the BACK command; while questionOpen is set,
                // keyPressed hands keys to handleSoftKey.
                this.setCommands(yesTexts[GolfMIDlet.langIndex], noTexts[GolfMIDlet.langIndex]);
                this.questionOpen = true;
            }
            break;
        case 1:
            if(!this.stageLoaded[1]) {
                this.stageLoaded[1] = true;
                this.midlet.game.background.advance(100);
                this.splash = new Scene(this.midlet);
                this.midlet.game.background.advance(100);
                this.game = new GolfHoleScreen(this.midlet, screenWidth, screenHeight);
                this.game.loadHoleData();
                GolfHoleScreen.prepareTerrain();
                GolfHoleScreen.prepareSurface();
                GolfHoleScreen.prepareObjects();
                this.midlet.game.background.advance(100);
                this.game.layoutScreen();
                this.menu.initPainter();
                this.midlet.game.background.advance(100);
                this.menu.setupScreen(this.menu.screenId);
                this.game.hud.loadArrow();
                this.game.cameraTarget.loadImages();
                this.midlet.game.background.advance(100);
                this.loadScreen.playing = true;
            }
        }

        this.pendingLoad = false;
    }

    /**
     * Switching to the menu (0) loads the grey outline font; any other state drops the background,
     * menu texts and outline image, calls loadTexts(24) and requests garbage collection.
     */
    public final void setState(byte newState) {
        MenuScreen.painter.setMode(newState);
        if(newState == 0) {
            BitmapFont.selectedOutlineImage = GolfMIDlet.loadImage("font_grey.png");
        } else {
            this.background = null;
            this.midlet.loadTexts(24);
            this.midlet.menuItems = (String[][])null;
            this.midlet.menuTitles = null;
            this.midlet.menuOptions = (String[][][])null;
            BitmapFont.selectedOutlineImage = null;
            System.gc();
        }

        this.state = newState;
    }

    public final void requestStop() {
        this.stopRequested = true;
    }

    /**
     * Lines are white on black, each taking font height plus 2 pixels, and the block is centred
     * vertically; two lines of a 20 pixel font on a 320 pixel screen start at y 138 and 160.
     */
    private void drawPrompt(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        if(this.questionLines == null) {
            // The width leaves a 30 pixel margin; size 16 is Font.SIZE_LARGE.
            this.questionLines = wrapText(questionTexts[GolfMIDlet.langIndex], screenWidth - 30, Font.getFont(0, 0, 16));
        }

        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(0, 0, 16));

        for(int line = 0; line < this.questionLines.length; ++line) {
            graphics.drawString(this.questionLines[line], screenWidth / 2, screenHeight / 2 - this.questionLines.length * (graphics.getFont().getHeight() + 2) / 2 + line * (graphics.getFont().getHeight() + 2), 17);
        }

    }

    /**
     * Codes 22 and -22 turn music on and start track 0; 21 and -21 turn it off. Either answer
     * closes the question, removes the commands and keeps state 2 so loading continues.
     */
    private void handleSoftKey(int keyCode) {
        if(keyCode == 22 || keyCode == -22) {
            this.midlet.musicEnabled = true;
            this.midlet.playTrack((byte)0);
            this.state = 2;
            this.setCommands(null, null);
            this.questionOpen = false;
        }

        if(keyCode == 21 || keyCode == -21) {
            this.midlet.musicEnabled = false;
            this.state = 2;
            this.setCommands(null, null);
            this.questionOpen = false;
        }

    }

    /**
     * Characters are added until the width passes maxWidth or a '|' is reached; '|' ends the line
     * and is dropped. On overflow the line is cut back to its last space, which is dropped;
     * without a space it ends just after the overflowing character. For example "ab|cd" gives "ab"
     * and "cd". Null text or font gives null.
     */
    private static String[] wrapText(String text, int maxWidth, Font font) {
        if(text != null && font != null) {
            int lineWidth = 0;
            int lineStart = 0;
            int pos = 0;
            int length = text.length();
            // Initial capacity is the estimated line count; a maxWidth of 0 throws
            // ArithmeticException here.
            Vector lines = new Vector(font.stringWidth(text) / maxWidth, 4);

            while(pos < length) {
                while(lineWidth <= maxWidth && pos < length && text.charAt(pos) != 124) {
                    lineWidth += font.charWidth(text.charAt(pos));
                    ++pos;
                }

                int next = pos;
                if(pos < length) {
                    if(text.charAt(pos) != 124) {
                        // step back to the last space on this line
                        while(pos >= lineStart && text.charAt(pos) != 32) {
                            --pos;
                        }
                    }

                    // pos below lineStart means no space was found, so the line is cut at the
                    // overflow point.
                    if(pos >= lineStart) {
                        next = pos + 1;
                    } else {
                        pos = next;
                    }
                }

                // Consecutive '|' characters produce empty lines.
                lines.addElement(lineStart == pos?"":text.substring(lineStart, pos));
                pos = next;
                lineStart = next;
                lineWidth = 0;
            }

            String[] result = new String[lines.size()];

            for(int index = 0; index < result.length; ++index) {
                result[index] = (String)lines.elementAt(index);
            }

            return result;
        } else {
            return null;
        }
    }

    /**
     * The painting flag keeps renderFrame from running while it is already in progress. While
     * resuming, frames are skipped until 1000 ms after showNotify, then the game is resumed once.
     * Any overlay message is drawn on top except in state 2, and exceptions are caught so the
     * frame is dropped.
     */
    public final void paint(Graphics graphics) {
        try {
            if(hidden) {
                return;
            }

            if(!painting && !resuming) {
                painting = true;
                this.renderFrame(graphics);
                painting = false;
            } else if(resuming && System.currentTimeMillis() - showTime > 1000L) {
                resuming = false;
                this.resumeFromPause();
                painting = false;
                this.menu.needsRepaint = true;
            }

            if(this.overlay.repaintRequested && this.state != 2) {
                this.overlay.paintMessage(graphics);
            }
        } catch (Exception e) {
            ;
        }

    }

    private void renderFrame(Graphics graphics) {
        if(!this.initPending) {
            if(this.state == 1) {
                // The hole is not painted while the overlay has a message pending, so paint's
                // overlay stays visible.
                if(!this.overlay.repaintRequested) {
                    this.game.paint(graphics);
                }
            } else if(this.state == 0) {
                this.menu.paint(graphics);
            } else if(this.state == 2) {
                if(this.questionOpen) {
                    this.drawPrompt(graphics);
                } else {
                    this.loadScreen.drawFrame(graphics);
                    this.background.paint(graphics);
                }

                // processLoading runs before the flags below are set, so a stage flagged in this
                // frame loads on the next one, after the loading frame has been drawn.
                if(this.pendingLoad) {
                    this.processLoading();
                }

                if(!this.stageLoaded[0] && this.loadScreen.currentFrame == 0) {
                    this.pendingLoad = true;
                }

                if((!this.stageLoaded[1] || !this.stageLoaded[2] || !this.stageLoaded[3] || !this.stageLoaded[4] || !this.stageLoaded[5] || !this.stageLoaded[6] || !this.stageLoaded[7] || !this.stageLoaded[8] || !this.stageLoaded[9] || !this.stageLoaded[10] || !this.stageLoaded[11]) && this.loadScreen.currentFrame == 1) {
                    this.pendingLoad = true;
                }

                // With the animation finished, both stages loaded and the question answered, the
                // screen is held for 3000 ms from the first such frame; then the loading resources
                // and music are released and the menu starts.
                if(this.loadScreen.finished && this.stageLoaded[0] && this.stageLoaded[1] && !this.questionOpen) {
                    if(this.promptStart == 0L) {
                        this.promptStart = System.currentTimeMillis();
                    }

                    if(System.currentTimeMillis() - this.promptStart > 3000L) {
                        this.background.finish();
                        this.setState((byte)0);
                        this.loadScreen = null;
                        this.midlet.stopMusic();
                        this.midlet.players[0] = null;
                        System.gc();
                    }
                }
            }

        } else if(graphics == null) {
            return;
        } else {
            // The first clip size becomes the screen size used by every later stage, so loading
            // starts only after this.
            screenWidth = graphics.getClipWidth();
            screenHeight = graphics.getClipHeight();
            this.midlet.loadRecord();
            this.midlet.startMusic();
            this.loadScreen = new FrameAnimation(2, screenWidth, screenHeight, this);
            this.loadScreen.loadFrame("tiger_title.png", 0, 3000);
            this.loadScreen.restart();
            this.overlay = new MessageTimer(this);
            this.background = new Background(this, 800);
            this.background.start();
            this.state = 2;
            this.initPending = false;
        }
    }

    /**
     * Records the state for endPause. In the hole, unless the overview was skipped, a timed ball
     * notes when the pause started and both meter timers stop.
     */
    public final void pauseGame() {
        this.lastState = this.state;
        switch(this.state) {
        default:
            return;
        case 0:
            if(this.menu != null) {
                this.menu.needsRepaint = true;
            }
            break;
        case 1:
            if(!this.game.overview.skipped) {
                if(this.game.ballState.ball.timed != 0) {
                    this.pauseStart = System.currentTimeMillis();
                }

                this.game.shotMeter.timer.stop();
                this.game.swingMeter.aimTimer.stop();
            }
        }

    }

    /**
     * In the hole this shows menu screen 1 through changeState, or marks a skipped overview
     * finished.
     */
    private void resumeFromPause() {
        switch(this.state) {
        case 1:
            if(!this.game.overview.skipped) {
                this.changeState((byte)1);
            } else {
                this.game.overview.finished = true;
            }
        default:
        }
    }

    /**
     * Same bookkeeping as pauseGame, but in the hole it also switches to menu screen 1.
     */
    public final void resumeGame() {
        this.lastState = this.state;
        switch(this.state) {
        default:
            return;
        case 0:
            if(this.menu != null) {
                this.menu.needsRepaint = true;
            }
            break;
        case 1:
            if(!this.game.overview.skipped) {
                if(this.game.ballState.ball.timed != 0) {
                    this.pauseStart = System.currentTimeMillis();
                }

                this.game.shotMeter.timer.stop();
                this.game.swingMeter.aimTimer.stop();
                this.menu.needsRepaint = true;
                this.changeState((byte)1);
            }
        }

    }

    /**
     * For a timed ball the pause length is added to totalTime: paused at 10000 ms and ended at
     * 13000 ms adds 3000.
     */
    public final void endPause() {
        this.setState(this.lastState);
        if(this.state == 1) {
            if(this.game.ballState.ball.timed != 0) {
                this.pauseStart = System.currentTimeMillis() - this.pauseStart;
                this.game.ballState.ball.totalTime += this.pauseStart;
                this.pauseStart = 0L;
            }

            this.game.repaintPending = true;
            this.game.frameDirty = true;
            this.game.skipDraw = true;
        }

    }

    public final void hideNotify() {
    }

    public final void showNotify() {
        resuming = true;
        showTime = System.currentTimeMillis();
        hidden = false;
    }

    /**
     * Each pass ends a key hold older than 2000 ms by unlocking, stopping the overlay message and
     * sending key code 0, then replays a release held back while locked, then repaints and sleeps
     * 60 ms.
     */
    public final void run() {
        while(!this.stopRequested) {
            if(keyHoldPending && System.currentTimeMillis() - keyHoldTime > 2000L) {
                keyLocked = false;
                keyHoldPending = false;
                this.clearKeys();
                this.keyPressed(0);
            }

            if(this.keyHeld && !keyLocked) {
                this.keyReleased(this.heldKey);
                this.keyHeld = false;
            }

            this.repaint();

            try {
                Thread.sleep(60L);
            } catch (Exception e) {
                ;
            }

            Thread.yield();
        }

        this.gameThread = null;
    }

    public final void changeState(byte screen) {
        this.menu.setupScreen(screen);
        this.setState((byte)0);
    }

    /**
     * Every press restarts the 20000 ms turn timer, even while keys are locked.
     */
    public final void keyPressed(int keyCode) {
        try {
            if(this.game != null && this.game.turnTimer != null) {
                this.game.turnTimer.stop();
                this.game.turnTimer.start(20000L);
            }

            if(keyLocked) {
                return;
            }

            // map number keys onto the game's direction and fire codes
            switch(keyCode) {
            // 50, 52, 53, 54 and 56 are Canvas.KEY_NUM2, KEY_NUM4, KEY_NUM5, KEY_NUM6 and
            // KEY_NUM8; other codes pass through unchanged.
            case 50:
                keyCode = 1;
                break;
            case 52:
                keyCode = 2;
                break;
            case 53:
                keyCode = 20;
                break;
            case 54:
                keyCode = 5;
                break;
            case 56:
                keyCode = 6;
                break;
            default:
                break;
            }

            switch(this.state) {
            case 0:
                this.menu.handleKey(keyCode);
                break;
            case 1:
                this.game.handleKey(keyCode);
            }

            // In state 2 neither the menu nor the game takes the key, so only the question sees
            // it.
            if(this.questionOpen) {
                this.handleSoftKey(keyCode);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * While locked, only the latest release is kept in heldKey for run to replay; otherwise
     * releases are remapped like presses and reach only the game.
     */
    public final void keyReleased(int keyCode) {
        try {
            if(this.game != null && this.game.turnTimer != null) {
                this.game.turnTimer.stop();
                this.game.turnTimer.start(20000L);
            }

            if(keyLocked) {
                this.heldKey = keyCode;
                this.keyHeld = true;
                return;
            }

            switch(keyCode) {
            case 50:
                keyCode = 1;
                break;
            case 52:
                keyCode = 2;
                break;
            case 53:
                keyCode = 20;
                break;
            case 54:
                keyCode = 5;
                break;
            case 56:
                keyCode = 6;
                break;
            default:
                break;
            }

            if(this.state == 1) {
                this.game.handleKeyRepeat(keyCode);
            }
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Clears the current screen's labels or overview text before showing the message, then forces
     * an immediate paint with serviceRepaints. In the hole with ball kind 3, the overlay reached
     * through midlet.game is marked busy.
     */
    public final void showMessage(String message, int duration) {
        switch(this.state) {
        case 0:
            this.menu.leftLabel = null;
            this.menu.rightLabel = null;
            break;
        case 1:
            this.game.overview.text = null;
            if(this.game.ballState.kind == 3) {
                this.game.midlet.game.overlay.busy = true;
            }
        }

        this.overlay.showMessage(message, duration);
        this.repaint();
        this.serviceRepaints();
    }

    public final void clearKeys() {
        this.overlay.stopMessage();
        keyLocked = false;
    }

    /**
     * A non-null backLabel becomes a Command of type BACK (2) and okLabel one of type OK (4), both
     * priority 1; a null label leaves that side empty.
     */
    public final void setCommands(String okLabel, String backLabel) {
        this.removeCommand(this.leftCommand);
        this.removeCommand(this.rightCommand);
        if(backLabel != null) {
            this.leftCommand = new Command(backLabel, 2, 1);
            this.addCommand(this.leftCommand);
        } else {
            this.leftCommand = null;
        }

        if(okLabel != null) {
            this.rightCommand = new Command(okLabel, 4, 1);
            this.addCommand(this.rightCommand);
        } else {
            this.rightCommand = null;
        }

    }
}
