/*
 * Runs one long-game shot as a state machine: an optional hole tip or tutorial, then ready, aim,
 * back swing, swing pause, fore swing, a reset path for aborted swings, and a feedback screen.
 * keyDown and keyUp move between states through setState, which does each state's entry work.
 * render draws the current state and ends by calling onTimer, so the clocks only advance while
 * frames are drawn. onTimer repeats held aim keys, steps the golfer's animation frames, moves the
 * ball, schedules the end-of-shot delays and bobs the pin marker. gameState, dir, power, skew, the
 * back-swing timestamps and clipInfo are shared across these paths.
 */
import TW2006.renderer.tEngine;
import TW2006.renderer.tProjVertex3D;
import TW2006.renderer.tVertex3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameLong
{
	/**
	 * gameState holds one of these values; every switch in the class compares against them.
	 */
	static final byte STATE_TUTORIAL = -1;
	static final byte STATE_INIT = 0;
	static final byte STATE_READY = 1;
	static final byte STATE_AIM = 2;
	static final byte STATE_BACKSWING = 3;
	static final byte STATE_SWINGPAUSE = 4;
	static final byte STATE_FORESWING = 5;
	static final byte STATE_RESET = 6;
	static final byte STATE_FEEDBACK = 7;
	
	/**
	 * Change this only through setState, which also runs the state's entry work and sets
	 * game.flagUpdateGU.
	 */
	int gameState = STATE_INIT;
	/**
	 * backSwingStart is stamped on entering STATE_BACKSWING and backSwingTime on entering
	 * STATE_SWINGPAUSE; both are System.currentTimeMillis values.
	 */
	long backSwingStart, backSwingTime;
	/**
	 * backSwing sums (start minus pause) over each back-swing hold, so it is zero or negative and
	 * its size is the total held time in ms; backSwingStop is stamped when the golfer reaches
	 * frame swingBack.
	 */
	long backSwing, backSwingStop;

	/**
	 * Periods passed to animClock.start for each animation phase.
	 */
	int ANIM_TIME1 = 70; // back swing
	int ANIM_TIME2 = 50; // forward swing
	int ANIM_TIME3 = 70; // reset

	/**
	 * Periods for ball steps and for repeating a held direction key.
	 */
	int BALL_TIME = 10;
	int KEY_TIME = 30;

	/**
	 * The key code that keyClock repeats in onTimer; it shares its name with the method
	 * keyDown(int).
	 */
	int keyDown;
	/**
	 * Fixed-point shot strength set in STATE_FORESWING and passed to calcHit; render and
	 * genFeedback show it as Mathlib.toInt(power * 100).
	 */
	int power;
	/**
	 * Side spin passed to calcHit: 18 after key 7, -18 after key 9, otherwise 0.
	 */
	int skew;
	/**
	 * Small aim offset: each key repeat moves it by 1 and it folds into game.camOffset past 20;
	 * keys 7 and 9 shift it by 8, and STATE_RESET undoes that shift.
	 */
	int dir;
	/**
	 * Fixed-point distance from game.hitDist, shown via MtoY and tested in genFeedback.
	 */
	int fdist;

	Game game;
	Target target;
	Golfer golfer;
	Clock ballClock, animClock, keyClock, delayClock1, delayClock2;

	/**
	 * Set when the back swing is held too long; while true, DOWN in STATE_RESET cannot restart the
	 * swing, and resetAnim clears it.
	 */
	boolean hardReset = false;
	/**
	 * Tells render to repaint a screen area from tEngine.drawSurface once, erasing an overlay
	 * (dialog box, percent text, pin marker), and is then cleared.
	 */
	boolean clipInfo = false;
	/**
	 * True once the hole is over (holed, or more than 11 strokes); it makes the feedback delay
	 * open the score card instead of resetting to STATE_READY.
	 */
	boolean init = false;

	String feedback = "";
	
	Image hoverFlag;
	Clock hoverClock;
	/**
	 * hoverOffset bounces between 0 and 5 each 100-period tick to lift the pin marker; hoverDir
	 * says which way it moves.
	 */
	byte HOVER_UP = 0, HOVER_DOWN = 1, hoverDir = HOVER_UP, hoverOffset = 0;
	/**
	 * Last projected screen position of the pin, kept so STATE_BACKSWING can erase the marker.
	 */
	int hoverx, hovery;
	/**
	 * Tip scroll position, kept here because the font's m_scroll is shared and is set back to 0
	 * after each use.
	 */
	int tipscroll;
	
	/**
	 * Only stores references and creates the clocks; loadGraphics must run before render needs
	 * hoverFlag.
	 */
	public GameLong(Game game, Golfer golfer, Target target)
	{
		this.game = game;
		this.golfer = golfer;
		this.target = target;
		ballClock = new Clock();
		animClock = new Clock();
		keyClock = new Clock();
		delayClock1 = new Clock();
		delayClock2 = new Clock();
		hoverClock = new Clock();
	}

	void loadGraphics() {
		hoverFlag = game.app.loadImage("flagpointer.png");
	}
	
	/**
	 * Cancels only the ball and animation clocks, clears swing values, tip scroll and dir, then
	 * enters the given state, going straight to STATE_READY when STATE_INIT is asked for but tips
	 * are off.
	 */
	void reset(int state)
	{
		// stop active clocks
		ballClock.cancel();
		animClock.cancel();

		// reset vars
		backSwingTime = backSwingStop = backSwing = 0;
		power = 0;
		skew = 0;
		dir = 0;
		tipscroll = 0;
		
		// start with the hole tip if tips are enabled
		init = false;
		if (state == STATE_INIT && game.tips) {
			setState(STATE_INIT);
		} else if (state == STATE_INIT && !game.tips) {
			setState(STATE_READY);
		} else {
			setState(state);
		}
	}

	/**
	 * Ends an aborted swing: like reset but keeps dir and tipscroll, clears hardReset and always
	 * returns to STATE_READY.
	 */
	void resetAnim()
	{
		// stop active clocks
		ballClock.cancel();
		animClock.cancel();

		// reset vars
		backSwingTime = backSwingStop = backSwing = 0;
		power = 0;
		skew = 0;
		hardReset = false;
		
		setState(STATE_READY);
	}

	/**
	 * True while any of the six clocks is running, so a caller can tell whether frames still need
	 * drawing.
	 */
	boolean checkUpdate()
	{
		if (keyClock.flagStarted) return true;
		if (ballClock.flagStarted) return true;
		if (delayClock1.flagStarted) return true;
		if (delayClock2.flagStarted) return true;
		if (animClock.flagStarted) return true;
		if (hoverClock.flagStarted) return true;
		return false;
	}

	void cancelClocks()
	{
		keyClock.cancel();
		ballClock.cancel();
		delayClock1.cancel();
		delayClock2.cancel();
		animClock.cancel();
		hoverClock.cancel();
	}

	/**
	 * Each block runs when its clock's update() returns true; most blocks restart their own clock
	 * to keep ticking.
	 */
	void onTimer()
	{
		// key timer
		if (keyClock.update())
		{			
			// Restarted first so the key keeps repeating until keyUp cancels it.
			keyClock.start(KEY_TIME);
			
			switch (keyDown)
			{
				case KeyMap.AVK_DOWN:
				{
					if (gameState == STATE_AIM)
					{
						// Clamped so swingDist never goes below -cdist[club]; the UP branch caps
						// it at cdist[0] - cdist[club]. With cdist[0] = 200 and cdist[club] = 150
						// the range is -150 to 50, keeping cdist[club] + swingDist between 0 and
						// 200. ball.table picks cdist or cdist2.
						target.swingDist -= 2;
						if (game.player1.ball.table == Ball.FULL)
						{
							if (target.swingDist < 0 - game.player1.ball.cdist[target.club])
							{
								target.swingDist = 0 - game.player1.ball.cdist[target.club];
							}
						}
						else
						{
							if (target.swingDist < 0 - game.player1.ball.cdist2[target.club])
							{
								target.swingDist = 0 - game.player1.ball.cdist2[target.club];
							}
						}
					}
					break;
				}
				case KeyMap.AVK_UP:
				{
					if (gameState == STATE_AIM)
					{
						target.swingDist += 2;
						if (game.player1.ball.table == Ball.FULL)
						{
							if (target.swingDist > game.player1.ball.cdist[0] - game.player1.ball.cdist[target.club])
							{
								target.swingDist = game.player1.ball.cdist[0] - game.player1.ball.cdist[target.club];
							}
						}
						else
						{
							if (target.swingDist > game.player1.ball.cdist2[0] - game.player1.ball.cdist2[target.club])
							{
								target.swingDist = game.player1.ball.cdist2[0] - game.player1.ball.cdist2[target.club];
							}
						}
					}
					
					break;
				}
				case KeyMap.AVK_RIGHT:
				{
					// Once dir passes 20, its value (21) is moved into camOffset, with the sign
					// set by the quadrant, and dir restarts at 0; e.g. in quad 1 camOffset drops
					// by 21.
					dir++;

					if (dir > 20)
					{
						if (game.quad == 2 || game.quad == 4)
						{
							game.camOffset += dir;
						} else {
							game.camOffset -= dir;
						}
						dir = 0;
						// Wraps camOffset by 360 so it stays between -100 and 320.
						if (game.camOffset < -100) game.camOffset += 360;
						if (game.camOffset > 320) game.camOffset -= 360;
						if (game.player1.gameArea == Game.GAME_LONG) game.flagUpdateBG = true;
					}
					break;
				}
				case KeyMap.AVK_LEFT:
				{
					dir--;

					if (dir < -20)
					{
						if (game.quad == 2 || game.quad == 4)
						{
							game.camOffset += dir;
						} else {
							game.camOffset -= dir;
						}
						dir = 0;
						if (game.camOffset < -100) game.camOffset += 360;
						if (game.camOffset > 320) game.camOffset -= 360;
						if (game.player1.gameArea == Game.GAME_LONG) game.flagUpdateBG = true;
					}
					break;
				}
			}

			// Runs on every repeat, including AIM up/down, so the target follows swingDist and
			// dir.
			target.resetPosition(dir);
		}

		// ball timer
		if (ballClock.update())
		{
			long currTime = System.currentTimeMillis();
			// moveBall returns true while the ball is still moving; once it stops, the shot is
			// scored in STATE_FEEDBACK.
			if (game.player1.ball.moveBall(currTime)) ballClock.start(BALL_TIME);
			else setState(STATE_FEEDBACK);
		}

		// animation timer
		if (animClock.update())
		{
			switch (gameState)
			{
				case STATE_BACKSWING:
				{
					// Frames advance only up to swingBack, the top of the back swing, where
					// backSwingStop is stamped.
					if (golfer.frame < golfer.swingBack)
					{
						golfer.frame++;
						if (golfer.frame == golfer.swingBack)
						{
							backSwingStop = System.currentTimeMillis();
						}
					}
					
					// A back swing held past swingLength + 400 ms forces a hard reset; e.g. with
					// swingLength 1000, the reset comes 1400 ms after backSwingStart.
					if (backSwingStart + (long)golfer.swingLength + 400 < System.currentTimeMillis())
					{
						setState(STATE_RESET);
						hardReset = true;
					} else {
						animClock.start(ANIM_TIME1);
					}
					break;
				}
				case STATE_SWINGPAUSE:
				{
					// A pause longer than 400 ms after the key was released aborts the swing with
					// a soft reset, so DOWN can still restart it.
					animClock.start(ANIM_TIME1);

					if (backSwingTime + 400 < System.currentTimeMillis())
					{
						setState(STATE_RESET);
					}
					break;
				}
				case STATE_FORESWING:
				{
					// At frame swingHit the ball clock starts, launching the ball in step with the
					// club; at the last frame the clock is not restarted and the view switches to
					// overhead.
					if (golfer.frame < golfer.numFrames - 1)
					{
						animClock.start(ANIM_TIME2);

						if (golfer.frame == golfer.swingHit)
						{
							ballClock.start(BALL_TIME);
						}
						golfer.frame++;
					} else {
						game.player1.gameArea = Game.GAME_OVERHEAD;
						game.flagUpdateBG = true;
					}
					break;
				}
				case STATE_RESET:
				{
					// Frames count back to 0, then resetAnim returns to STATE_READY; resetAnim
					// also cancels the clock started just before it.
					if (golfer.frame > 0)
					{
						golfer.frame--;
					}
					
					animClock.start(ANIM_TIME3);

					if (golfer.frame == 0)
					{
						resetAnim();
					}
					break;
				}
			}
		}

		// feedback text timer
		if (delayClock1.update())
		{
			// Runs 2000 after STATE_FEEDBACK: a finished hole waits 750 more and opens the score
			// card, otherwise game.doReset asks for a new STATE_READY shot.
			if (init)
			{
				delayClock2.start(750);
			} else {
				game.doReset = STATE_READY;
			}
		}

		if (delayClock2.update())
		{
			game.card.init(0);
		}
		
		if (hoverClock.update()) {
			// Bounces 0 to 5 and back to 0, one step per tick.
			if (hoverDir == HOVER_UP) {
				if (++hoverOffset == 5) hoverDir = HOVER_DOWN;
			} else {
				if (--hoverOffset == 0) hoverDir = HOVER_UP;
			}
			hoverClock.start(100);
		}

	}

	/**
	 * Sets the state, flags the UI for redraw, and runs the state's entry work; some cases call
	 * setState again to redirect at once.
	 */
	void setState(int gameState)
	{
		this.gameState = gameState;
		game.flagUpdateGU = true;

		switch (this.gameState)
		{
			case STATE_TUTORIAL:
			{
				clipInfo = true;
				game.gameui.leftsoft = "";
				break;
			}
			case STATE_INIT:
			{
				clipInfo = true;
				game.gameui.leftsoft = "";
				if (!game.tips) setState(STATE_READY);
				break;
			}
			case STATE_READY:
			{
				// Left soft key labels come from gameTxtData row 3.
				game.gameui.leftsoft = game.app.gameTxtData[3][0];
				hoverClock.start(100);
				break;
			}
			case STATE_AIM:
			{
				// Aiming uses the overhead view and starts with swingDist 0 for the current club.
				target.club = game.player1.ball.club;
				game.gameui.leftsoft = game.app.gameTxtData[3][1];
				game.player1.gameArea = Game.GAME_OVERHEAD;
				target.swingDist = 0;
				target.resetPosition(dir);
				game.flagUpdateBG = true;
				break;
			}
			case STATE_BACKSWING:
			{
				hoverClock.cancel();
				clipInfo = true;
				// Each back-swing hold restarts this stamp; SWINGPAUSE adds the hold's length into
				// backSwing.
				backSwingStart = System.currentTimeMillis();
				break;
			}
			case STATE_SWINGPAUSE:
			{
				backSwingTime = System.currentTimeMillis();
				// Adds a negative span: a 600 ms hold lowers backSwing by 600.
				backSwing += backSwingStart - backSwingTime;

				// Under two frames counts as too short and soft-resets; a total hold past twice
				// swingLength (e.g. -1600 with swingLength 800) hard-resets.
				if (golfer.frame < 2)
				{
					setState(STATE_RESET);
				} else {
					if (backSwing < -golfer.swingLength * 2)
					{
						hardReset = true;
						setState(STATE_RESET);
					}
				}
				break;
			}
			case STATE_FORESWING:
			{
				// Clearing the arcs here keeps the ±8 dir shift from keys 7 and 9 in the shot,
				// since only STATE_RESET would undo it.
				golfer.blueArc = false;
				golfer.redArc = false;
				golfer.tweakHitFrames();
				
				if (this.gameState == STATE_FORESWING)
				{
					// power is 65536 less the scaled gap between the held time and swingLength; a
					// hold summing to exactly swingLength gives a zero gap and the top value.
					power = 65536 - Mathlib.Abs(Mathlib.Div(Mathlib.Div(
							Mathlib.intToFP((int)(backSwing + (long)golfer.swingLength)), 65535),
							Mathlib.intToFP(golfer.swingLength)));
					if (power < 100) power++;

					// The stroke is counted before the hit; score is indexed by hole - 1.
					game.player1.score[game.hole - 1]++;
					game.player1.ball.calcHit(power, skew, dir);
					game.app.playSound((byte) 0);
				}
				break;
			}
			case STATE_RESET:
			{
				// Undoes the dir shift made by key 7 or 9: key 7 set blueArc with dir -= 8, and
				// this adds 8 back.
				animClock.start(ANIM_TIME3);
				
				if (golfer.blueArc)
				{
					golfer.blueArc = false;
					dir += 8;
				}

				if (golfer.redArc)
				{
					golfer.redArc = false;
					dir -= 8;
				}
				break;
			}
			case STATE_FEEDBACK:
			{
				game.checkTerrain();
				game.checkTerrain = false;
				
				fdist = game.hitDist();

				// Holed: show the result text, check trophies, and on the last hole check the
				// round and challenge trophies.
				if (game.checkHole())
				{
					// A challenge shows no result text and keeps no player stats.
					if (game.gameType != Game.GAME_CHALLENGE)
					{
						genResult();
					} else {
						feedback = "";
					}
					init = true;
					
					game.app.canvas.gamedata.trophies.checkHoleTrophies();
					if (game.hole == game.resHole2) { // ie: last hole of game
						if (game.resHole1 == 1 && game.resHole2 == 18) { // ie: full round
							game.app.canvas.gamedata.trophies.checkRoundTrophies();
						}
						if (game.gameType == Game.GAME_CHALLENGE) {
							// Sums all 18 holes; player1 beating player2's total unlocks the
							// legend for this challenge.
							int score = 0, par = 0;
							for (int i = 0; i < 18; i++) {
								score += game.player1.score[i];
								par += game.player2.score[i];
							}
							if (score < par) {
								game.app.canvas.gamedata.trophies.legends[game.challenge] = true;
								game.app.canvas.gamedata.trophies.checkLegendTrophies();
							}
						}
					}
					
					if (game.gameType != Game.GAME_CHALLENGE) game.app.canvas.gamedata.playerstats.stat[GameData.PlayerStats.HOLES_PLAYED]++;
				} else {
					// More than 11 strokes ends the hole like holing out, but without the hole
					// trophies.
					if (game.player1.score[game.hole - 1] > 11)
					{
						if (game.gameType != Game.GAME_CHALLENGE)
						{
							genResult();
						} else {
							feedback = "";
						}

						if (game.gameType != Game.GAME_CHALLENGE) game.app.canvas.gamedata.playerstats.stat[GameData.PlayerStats.HOLES_PLAYED]++;

						init = true;
					} else {
						if (game.gameType != Game.GAME_CHALLENGE)
						{
							genFeedback();
						} else {
							feedback = "";
						}
						
						// Long-shot stats only count shots hit from the tee and outside
						// challenges.
						game.app.canvas.gamedata.trophies.checkLongShotTrophies();
						if (game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_TEE) {
							if (game.gameType != Game.GAME_CHALLENGE) {
								game.app.canvas.gamedata.playerstats.checkLongShot(fdist);
							}
						}
						
						init = false;
					}
				}	

				// Every feedback path ends in this delay; onTimer decides what follows from init.
				delayClock1.start(2000);
				break;
			}
		}
	}

	/**
	 * Draws nothing while the score card is up; each case first repaints any stale area from
	 * tEngine.drawSurface, then draws on top.
	 */
	public void render(Graphics g)
	{
		if (game.card.active) return;

		switch (gameState)
		{
			case STATE_TUTORIAL:
			{
				game.app.canvas.g_menu.m_font.setFont(0);
				// Repaints the dialog area from the draw surface before drawing the tutorial text
				// over it.
				int tX = game.SCREEN_WIDTH / 2 - game.app.canvas.g_menu.m_font.dialogTop.getWidth() / 2;
				int tY = 70;
				g.setClip(tX, tY, game.app.canvas.g_menu.m_font.dialogTop.getWidth(), 65);
				g.drawImage(tEngine.drawSurface, 0, 0, 0);
				g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
				game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[4][0], g, -1,
						75, 145, false, false, false, true);
				break;
			}
			case STATE_INIT:
			{
				game.app.canvas.g_menu.m_font.setFont(0);
				int tX = game.SCREEN_WIDTH / 2 - game.app.canvas.g_menu.m_font.dialogTop.getWidth() / 2;
				int tY = 70;
				g.setClip(tX, tY, game.app.canvas.g_menu.m_font.dialogTop.getWidth(), 85);
				g.drawImage(tEngine.drawSurface, 0, 0, 0);
				g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
				// The tip is drawn at most 8 lines high from tipscroll, and the shared font scroll
				// is then reset to 0.
				game.app.canvas.g_menu.m_font.m_maxlines = 8;
				game.app.canvas.g_menu.m_font.m_scroll = tipscroll;
				game.app.canvas.g_menu.m_font.drawText(game.m_CurrHole3dData.tip, g, -1,
						75, 145, false, false, false, true);
				game.app.canvas.g_menu.m_font.m_scroll = 0;
				break;
			}
			case STATE_AIM:
			{
				target.drawBG(g, tEngine.drawSurface);
				target.draw(g);
				break;
			}

			case STATE_READY:
			{
				// The first READY frame after a dialog repaints the band it covered.
				if (clipInfo)
				{
					g.setClip(0, 65, game.SCREEN_WIDTH, 100);
					g.drawImage(tEngine.drawSurface, 0, 0, 0);
					g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
					clipInfo = false;
				}

				target.drawBG(g, tEngine.drawSurface);
				game.player1.ball.drawBG(g, tEngine.drawSurface);
				golfer.drawBG(g, tEngine.drawSurface);
				
				// The pin marker appears only when the hole is more than 100 away.
				if (Mathlib.toInt(game.player1.holeDist) > 100) drawHoverFlag(g);
				
				game.player1.ball.draw(g);
				golfer.draw(g);
				target.draw(g);
				break;
			}
			case STATE_BACKSWING:
			{
				// The first back-swing frame erases the dialog band and the pin marker at hoverx
				// and hovery, then falls into the shared drawing below.
				if (clipInfo)
				{
					game.target.drawBG(g, tEngine.drawSurface);
					g.setClip(game.SCREEN_WIDTH / 2 - game.app.canvas.g_menu.m_font.dialogTop.getWidth() / 2, 80, game.app.canvas.g_menu.m_font.dialogTop.getWidth(), 90);
					g.drawImage(tEngine.drawSurface, 0, 0, 0);
					g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
					g.setClip(hoverx - hoverFlag.getWidth() / 2, hovery - hoverFlag.getHeight() - 5, hoverx + hoverFlag.getWidth() / 2, hovery + 10);
					g.drawImage(tEngine.drawSurface, 0, 0, 0);
					g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
					clipInfo = false;
				}
				// fall through
			}
			default:
			{
				// Also covers STATE_SWINGPAUSE and STATE_RESET; the golfer is drawn only in the
				// long view.
				if (game.player1.gameArea == Game.GAME_LONG)
				{
					game.player1.ball.drawBG(g, tEngine.drawSurface);
					golfer.drawBG(g, tEngine.drawSurface);
				} else {
					game.player1.ball.drawBG(g, tEngine.drawSurface);
				}
				game.player1.ball.draw(g);

				if (game.player1.gameArea == Game.GAME_LONG)
				{
					golfer.draw(g);
				}

				// The power percent appears once the ball leaves idle; clipInfo makes
				// STATE_FEEDBACK erase that text area.
				if (gameState == STATE_FORESWING)
				{
					if (game.player1.ball.ballState != Ball.BALL_IDLE)
					{
						game.app.canvas.g_menu.m_font.setFont(0);
						game.app.canvas.g_menu.m_font.drawText
						(
							Mathlib.toInt(power * 100) + " %",
							g,
							-1,
							40,
							false,
							false,
							false
						);
						clipInfo = true;
					}
				}
				break;
			}
			case STATE_FEEDBACK:
			{
				if (clipInfo)
				{
					g.setClip(game.SCREEN_WIDTH / 2 - 30, 35, 60, 20);
					g.drawImage(tEngine.drawSurface, 0, 0, 0);
					g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
					clipInfo = false;
				}

				game.player1.ball.drawBG(g, tEngine.drawSurface);

				game.app.canvas.g_menu.m_font.setFont(0);
				
				// The distance is hidden for an out-of-bounds shot.
				if (!game.oob) {
					game.app.canvas.g_menu.m_font.drawText(game.MtoY(fdist), g, -1,
							40, 172, false, false, false, false);
				}
				game.app.canvas.g_menu.m_font.drawText(feedback, g, -1,
						50, 172, false, false, false, false);
				
				game.app.canvas.gamedata.trophies.drawTrophy(g);

				// The ball is not drawn once the hole is over.
				if (!init) game.player1.ball.draw(g);

				break;
			}
		}

		// update timers
		onTimer();
	}

	/**
	 * Moves the pin's coordinates left by 12 bits, raises y by 10, projects the point to the
	 * screen, repaints the marker area, and draws the marker lifted by hoverOffset.
	 */
	void drawHoverFlag(Graphics g) {
		tVertex3D pin = new tVertex3D();
		tProjVertex3D spin = new tProjVertex3D();
		pin.x = tEngine.C3D_FP16To3DCoords(game.pin.x << 12);
		pin.y = tEngine.C3D_FP16To3DCoords((game.pin.y << 12) + Mathlib.intToFP(10));
		pin.z = tEngine.C3D_FP16To3DCoords(game.pin.z << 12);

		tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_3D, pin, spin);
		hoverx = spin.s.x;
		hovery = spin.s.y;
		
		g.setClip(hoverx - hoverFlag.getWidth() / 2, hovery - hoverFlag.getHeight() - 5, hoverx + hoverFlag.getWidth() / 2, hovery + 10);
		g.drawImage(tEngine.drawSurface, 0, 0, 0);
		g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		g.drawImage(hoverFlag, hoverx, hovery - hoverOffset, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * A running key repeat is released first, so only one key repeats at a time; returns true in
	 * every case.
	 */
	boolean keyDown(int k)
	{
		if (keyClock.flagStarted)
		{
			keyUp(keyDown);
		}

		switch (gameState)
		{
			case STATE_TUTORIAL:
			{
				switch (k)
				{
					case KeyMap.AVK_SELECT:
					{
						setState(STATE_INIT);
						break;
					}
				}
				break;
			}
			case STATE_INIT:
			{
				switch (k)
				{
					case KeyMap.AVK_UP:
					{
						game.app.canvas.g_menu.m_font.setFont(0);
						// The tip is broken into lines at width 145, scrolled from tipscroll, and
						// the result saved back to tipscroll.
						game.app.canvas.g_menu.m_font.lines = game.app.canvas.g_menu.m_font.breakupText(game.m_CurrHole3dData.tip, 145);
						game.app.canvas.g_menu.m_font.m_scroll = tipscroll;
						game.app.canvas.g_menu.m_font.scrollUp();
						game.flagUpdateGU = true;
						tipscroll = game.app.canvas.g_menu.m_font.m_scroll;
						game.app.canvas.g_menu.m_font.m_scroll = 0;
						break;
					}
					case KeyMap.AVK_DOWN:
					{
						game.app.canvas.g_menu.m_font.setFont(0);
						game.app.canvas.g_menu.m_font.lines = game.app.canvas.g_menu.m_font.breakupText(game.m_CurrHole3dData.tip, 145);
						game.app.canvas.g_menu.m_font.m_scroll = tipscroll;
						game.app.canvas.g_menu.m_font.scrollDown();
						game.flagUpdateGU = true;
						tipscroll = game.app.canvas.g_menu.m_font.m_scroll;
						game.app.canvas.g_menu.m_font.m_scroll = 0;
						break;
					}
					case KeyMap.AVK_SELECT:
					{
						setState(STATE_READY);
						break;
					}
				}
				break;
			}
			case STATE_READY:
			{
				switch (k)
				{
					case KeyMap.AVK_POUND:	// club -
					{
						// Changing club moves the target and redraws the golfer for the new club.
						game.gameui.setClub(game.player1.ball.decClub());
						target.resetPosition(dir);
						golfer.updateScreen();
						game.flagUpdateGU = true;
						break;
					}
					case KeyMap.AVK_STAR:	// club +
					{
						game.gameui.setClub(game.player1.ball.incClub());
						target.resetPosition(dir);
						golfer.updateScreen();
						game.flagUpdateGU = true;
						break;
					}
					case KeyMap.AVK_RIGHT:
					case KeyMap.AVK_LEFT:
					{
						keyDown = k;
						keyClock.start(KEY_TIME);
						break;
					}
					case KeyMap.AVK_7:
					{
						// Keys 7 and 9 start the back swing with an arc, a dir shift of 8 and skew
						// of 18, with opposite signs.
						golfer.blueArc = true;
						dir -= 8;
						skew = 18;
						setState(STATE_BACKSWING);
						animClock.start(ANIM_TIME1);
						break;
					}
					case KeyMap.AVK_9:
					{
						golfer.redArc = true;
						dir += 8;
						skew = -18;
						setState(STATE_BACKSWING);
						animClock.start(ANIM_TIME1);
						break;
					}
					case KeyMap.AVK_SELECT:
					// Starts a plain back swing; releasing the key in keyUp moves it to
					// STATE_SWINGPAUSE.
					case KeyMap.AVK_DOWN:	// back swing
					{
						setState(STATE_BACKSWING);
						animClock.start(ANIM_TIME1);
						break;
					}
					case KeyMap.AVK_LEFTSOFT:
					{
						setState(STATE_AIM);
						break;
					}
				}
				break;
			}
			case STATE_AIM:
			{
				switch (k)
				{
					case KeyMap.AVK_POUND:	// club -
					{
						game.gameui.setClub(game.player1.ball.decClub());
						// In aim mode a club change also re-aims the target automatically and
						// resets swingDist.
						target.auto();
						target.club = game.player1.ball.club;
						target.swingDist = 0;
						target.resetPosition(dir);
						game.flagUpdateBG = true;
						break;
					}
					case KeyMap.AVK_STAR:	// club +
					{
						game.gameui.setClub(game.player1.ball.incClub());
						target.auto();
						target.club = game.player1.ball.club;
						target.swingDist = 0;
						target.resetPosition(dir);
						game.flagUpdateBG = true;
						break;
					}
					case KeyMap.AVK_RIGHT:
					case KeyMap.AVK_LEFT:
					case KeyMap.AVK_DOWN:
					case KeyMap.AVK_UP:
					{
						keyDown = k;
						keyClock.start(KEY_TIME);
						break;
					}
					case KeyMap.AVK_LEFTSOFT:
					case KeyMap.AVK_SELECT:
					{
						// Leaving aim mode returns to the long view.
						game.player1.gameArea = Game.GAME_LONG;
						game.flagUpdateBG = true;
						setState(STATE_READY);
						break;
					}
				}
				break;
			}
			case STATE_SWINGPAUSE:
			{
				switch (k)
				{
					case KeyMap.AVK_SELECT:
					case KeyMap.AVK_UP:
					case KeyMap.AVK_1:
					case KeyMap.AVK_3:	// swing
					{
						// Starts the fore swing, which computes power from backSwing and hits the
						// ball.
						setState(STATE_FORESWING);
						break;
					}
					case KeyMap.AVK_DOWN:
					{
						// DOWN resumes the back swing and adds another hold to backSwing.
						setState(STATE_BACKSWING);
						break;
					}
				}
				break;
			}
			case STATE_RESET:
			{
				switch (k)
				{
					case KeyMap.AVK_DOWN:
					{
						// A soft reset lets DOWN resume the back swing from the current frame.
						if (!hardReset)
						{
							setState(STATE_BACKSWING);
						}
						break;
					}
				}
				break;
			}
			case STATE_FORESWING:
			{
				break;
			}
			case STATE_FEEDBACK:
			{
				break;
			}
		}
		
		return true;
	}

	/**
	 * Releasing a direction key stops its repeat; releasing a swing key ends the back-swing hold.
	 * Returns true in every case.
	 */
	boolean keyUp(int k)
	{
		switch (gameState)
		{
			case STATE_READY:
			{
				switch (k)
				{
					case KeyMap.AVK_RIGHT:
					case KeyMap.AVK_LEFT:
					{
						keyClock.cancel();
						target.resetPosition(dir);
						break;
					}
				}
				break;
			}
			case STATE_AIM:
			{
				switch (k)
				{
					case KeyMap.AVK_RIGHT:
					case KeyMap.AVK_LEFT:
					case KeyMap.AVK_DOWN:
					case KeyMap.AVK_UP:
					{
						keyClock.cancel();
						target.resetPosition(dir);
						game.flagUpdateGU = true;
						break;
					}
				}
				break;
			}
			case STATE_BACKSWING:
			{
				switch (k)
				{
					case KeyMap.AVK_SELECT:
					case KeyMap.AVK_DOWN:
					case KeyMap.AVK_7:
					case KeyMap.AVK_9:
					{
						// The clock is started before the state change; STATE_SWINGPAUSE may
						// redirect at once to STATE_RESET, which restarts it.
						animClock.start(ANIM_TIME1);
						setState(STATE_SWINGPAUSE);
						break;
					}
				}
				break;
			}
		}

		return true;
	}

	public void genResult()
	{
		// Result text for a finished hole comes from game.getResult.
		feedback = game.getResult();
	}

	public void genFeedback()
	{
		// The checks run in order and later matches overwrite earlier ones, so trees, oob
		// and water win over everything above them.
		feedback = "";

		// Power tiers are strictly above 74, 89 and 99 percent, each with a tee and an off-tee
		// message; e.g. 95 off the fairway picks [5][3] unless a later check matches.
		int powerperc = Mathlib.toInt(power * 100);

		if (powerperc > 74 && game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_TEE)
		{
			feedback = game.app.gameTxtData[5][0];
		}

		if (powerperc > 74 && game.oldTerrainInfo.type != tEngine.TERRAIN_TYPE_TEE)
		{
			feedback = game.app.gameTxtData[5][1];
		}

		if (powerperc > 89 && game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_TEE)
		{
			feedback = game.app.gameTxtData[5][2];
		}

		if (powerperc > 89 && game.oldTerrainInfo.type != tEngine.TERRAIN_TYPE_TEE)
		{
			feedback = game.app.gameTxtData[5][3];
		}

		if (powerperc > 99 && game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_TEE)
		{
			feedback = game.app.gameTxtData[5][4];
		}

		if (powerperc > 99 && game.oldTerrainInfo.type != tEngine.TERRAIN_TYPE_TEE)
		{
			feedback = game.app.gameTxtData[5][5];
		}

		// A second stroke that lands on the fairway.
		if (game.player1.score[game.hole - 1] == 2 && game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_FAIRWAY)
		{
			feedback = game.app.gameTxtData[5][6];
		}

		if (game.player1.score[game.hole - 1] < game.app.canvas.gamedata.courses.par[game.app.canvas.g_game.course][game.hole - 1] &&
			(game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_FAIRWAY || game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_GREEN) && (game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_ROUGH || game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_SANDTRAP))
		{
			feedback = game.app.gameTxtData[5][9];
		}

		// A third stroke to the fairway on a par 5: one message when coming from off the fairway,
		// another when coming from the fairway with a distance under 150.
		if (game.player1.score[game.hole - 1] == 3 && game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_FAIRWAY && game.app.canvas.gamedata.courses.par[game.app.canvas.g_game.course][game.hole - 1] == 5
			&& game.oldTerrainInfo.type != tEngine.TERRAIN_TYPE_FAIRWAY)
		{
			feedback = game.app.gameTxtData[5][7];
		} else
		if (game.player1.score[game.hole - 1] == 3 && game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_FAIRWAY && game.app.canvas.gamedata.courses.par[game.app.canvas.g_game.course][game.hole - 1] == 5
			&& game.oldTerrainInfo.type == tEngine.TERRAIN_TYPE_FAIRWAY && Mathlib.toInt(fdist) < 150)
		{
			feedback = game.app.gameTxtData[5][8];
		}

		// Lie values of exactly 60 in sand, or 70 in rough, match neither branch and keep the
		// earlier message.
		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_SANDTRAP && game.player1.lie < 60)
		{
			feedback = game.app.gameTxtData[5][10];
		} else
		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_SANDTRAP && game.player1.lie > 60)
		{
			feedback = game.app.gameTxtData[5][11];
		}

		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_ROUGH && game.player1.lie < 70)
		{
			feedback = game.app.gameTxtData[5][12];
		} else
		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_ROUGH && game.player1.lie > 70)
		{
			feedback = game.app.gameTxtData[5][13];
		}

		// Green under par; a second stroke onto the green then replaces it.
		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_GREEN && game.player1.score[game.hole - 1] < game.app.canvas.gamedata.courses.par[game.app.canvas.g_game.course][game.hole - 1])
		{
			feedback = game.app.gameTxtData[5][14];
		}

		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_GREEN && game.player1.score[game.hole - 1] == 2)
		{
			feedback = game.app.gameTxtData[5][15];
		}

		// Clubs above 8 hit a distance of 60000 or less from off the green.
		if (game.oldTerrainInfo.type != tEngine.TERRAIN_TYPE_GREEN && game.player1.ball.club > 8 && fdist <= 60000)
		{
			feedback = game.app.gameTxtData[5][16];
		}

		if (game.water)
		{
			feedback = game.app.gameTxtData[5][17];
		}

		if (game.oob)
		{
			feedback = game.app.gameTxtData[5][18];
		}

		if (game.newTerrainInfo.type == tEngine.TERRAIN_TYPE_TREES)
		{
			feedback = game.app.gameTxtData[5][19];
		}
	}
}
