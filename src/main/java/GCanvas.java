/*
 * Full-screen canvas that routes painting and input to a menu, golf game or splash screen, chosen
 * by g_gameType. The run thread requests a repaint every 25 ms. The first paint measures the
 * screen, loads sound and creates the splash, load bar and load text. Later splash paints run
 * loadGame in two stages, and the canvas switches to the menu once both stages are done.
 * pause/resume and hideNotify/showNotify save and restore the active screen across interruptions.
 */
import TW2006.renderer.tEngine;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GCanvas extends Canvas implements Runnable
{
	static final byte GAME_MENU			= 0;
	static final byte GAME_GOLF			= 1;
	static final byte GAME_SPLASH		= 2;
	
	/**
	 * Decides which object gets paint, key and command events.
	 */
	byte g_gameType = GAME_MENU;
	/**
	 * Screen type saved by pause so that resume can return to it.
	 */
	byte g_returntoGame;

	// If there are arrays in this class then map their sizes as static constants here!
	static final int TREE_COUNT			= 1;

	// Boolean flag indicating if user wants to exit
	boolean g_stop = false;
	// Boolean flag indicating if game has been paused by the user
	boolean g_flagPaused = false;


	/**
	 * Set by paint to ask the next paint to run loadGame.
	 */
	boolean load = false;
	/**
	 * True until the first paint has run its one-time setup.
	 */
	boolean startup = true;
	boolean loading = false;
	
	// Local variables for class
	GolfMIDlet app = null;
    
	// Screen variables
	static int SCREEN_WIDTH;
	static int SCREEN_HEIGHT;

	// Game variables
	Thread g_gameThread = null;

	Game g_game = null;
	MenuCanvas g_menu = null;
	Splash splash = null;

	GameData gamedata = null;

	long pauseTime;
	
	byte g_currentMenu = MenuCanvas.MENU_PAUSE;
	
	/**
	 * Index 0 marks menu and engine loading done, index 1 game data loading done.
	 */
	boolean[] done =
	{
		false,// menu canvas
		false,// game canvas
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false,
		false
	};

	LoadBar loadbar;
	LoadText loadtext;

	int count = 0;
	
	public GCanvas(GolfMIDlet application)
	{
		app = application;
		
		// Make canvas full screen
		this.setFullScreenMode(true);
    }

	// load graphics (in thread)
	public synchronized void loadGame()
	{
		
		// The splash index picks the stage, and each stage's done flag makes it run once. Stage 1
		// uses g_menu, which stage 0 creates, so stage 0 must come first.
		switch(splash.m_index)
		{
			case 0:// load menu and engine data		
			
				if (!done[0])
				{
					done[0] = true;

					splash.setImage("mockup.png", 1, 3000);
					
					// init network							
					if (GolfMIDlet.NETWORK_ON)
					{
						TWUnity.init(app);
					}
					
					g_menu = new MenuCanvas(app, SCREEN_WIDTH, SCREEN_HEIGHT);

					tEngine.initStageOne(SCREEN_WIDTH, SCREEN_HEIGHT, 1);
					tEngine.initStageTwo();
					tEngine.initStageThree();
					tEngine.initStageFour();
					tEngine.initStageFive();					
					
					// Lets the splash know the work behind its current image has finished.
					splash.loadStageComplete = true;
				}
		        
				break;
			
			case 1:// load game data
				if (!done[1])
				{
					done[1] = true;
					
					gamedata = new GameData(app);
					
	    			g_game = new Game(app, SCREEN_WIDTH, SCREEN_HEIGHT);	
	    			g_game.loadHoleStageOne();

					g_game.loadHoleStageTwo();

					g_game.loadHoleStageThree();

					g_game.loadHoleStageFour();

					g_game.loadHoleStageFive();

					// setup screen
		        	g_menu.loadGraphics();
		        	g_menu.setMenuItems(g_menu.m_currentMenu);

					g_game.glong.loadGraphics();
		        	
		        	g_game.gameui.loadGraphics();
		        	g_game.target.loadGraphics();

		        	splash.loadStageComplete = true;
				}

				break;
			
		}
		
		// Cleared so loadGame runs again only when paint requests it.
		load = false;
	}
	
	// Called when we want to start/ change the main game
	public void startGame(byte screenType)
	{
		// The menu's font is switched before the new screen type takes effect.
		g_menu.m_font.setFont(screenType);

		
		if(screenType == GAME_MENU)
			g_menu.updateCam = true;

		// Set the type of game
		g_gameType = screenType;
	}

	// Call this to stop the game
	public void exitGame()
	{
		// The game should now be stopping all running threads
		g_stop = true;
	}
 
	// Paint called for screen refresh
	public void paint(Graphics g)
	{
		if (!startup)
		{			
			if (g_gameType == GAME_GOLF)
			{
				g_game.render(g);
			}
			else if (g_gameType == GAME_MENU)
			{
				g_menu.render(g);
			}
			else if (g_gameType == GAME_SPLASH)
			{
				splash.render(g);		
				loadbar.render(g);		
				
				// loadGame runs one paint after load is set, so a splash frame is drawn before the
				// blocking load. For example, the first splash paint finds done[0] false at index
				// 0, sets load, and the next paint runs stage 0.
				if (load)
				{
					loadGame();
				}
				
				if (!done[0] && splash.m_index == 0)
				{
					load = true;
				}
				else if ((!done[1] || !done[2] || !done[3] || !done[4] || !done[5] || !done[6] || !done[7] || !done[8]
				 || !done[9] || !done[10] || !done[11]) && splash.m_index == 1)
				{
					load = true;
				}
								
				// Once the splash has ended and both stages are loaded, the menu takes over and
				// the splash is released for collection.
				if (splash.m_stop && done[0] && done[1])
				{
					loadbar.stop();
					
					startGame(GAME_MENU);
					
					splash = null;
					
					System.gc();
				}
			}
			
			// The load text is drawn over the menu or game, never over the splash.
			if (loadtext.update && g_gameType != GAME_SPLASH)
			{
				loadtext.render(g);	
			}
			

			if (g_gameType == GAME_MENU)
			{

				// MIDP setColor uses only the low 24 bits, so this draws white.
				g.setColor(0xFFFFFFFF);

				Font f = Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);

				g.setFont(f);
				
				if(g_menu.rightsofttext != null)
				{
					// rightsofttext is anchored bottom-left and leftsofttext bottom-right, 5
					// pixels above the bottom edge.
					g.drawString(g_menu.rightsofttext, 2, SCREEN_HEIGHT - 5, Graphics.BOTTOM|Graphics.LEFT);
				}
				if(g_menu.leftsofttext != null)
				{
					g.drawString(g_menu.leftsofttext, SCREEN_WIDTH - 2, SCREEN_HEIGHT - 5, Graphics.BOTTOM|Graphics.RIGHT);
				}	
				
			}
			
			
		}
		else
		{	
			// One-time setup on the first paint.
			if (g == null)
				return;

			// With full-screen mode set, the clip size stands for the screen size used by every
			// later object.
			SCREEN_WIDTH = g.getClipWidth();
			SCREEN_HEIGHT = g.getClipHeight();

			app.loadGame();
			
			app.loadSound();
			
			app.playSound((byte) 3);
			
			splash = new Splash(2, SCREEN_WIDTH, SCREEN_HEIGHT, this);
			splash.setImage("tiger_title.png", 0, 3000);	
			
			splash.redrawAll();	
			
			loadtext = new LoadText(this);
			loadbar = new LoadBar(this);
			loadbar.start();
			
			g_gameType = GAME_SPLASH;

			// Leaving startup mode makes later paints take the normal branch.
			startup = false;
		}
			

	}
	
	// Called if the app needs to pause for some reason (like a phone call!)
	public void pause()
	{
		g_flagPaused = true;
		// Saved before the menu switch below changes g_gameType.
		g_returntoGame = g_gameType;
		
		switch(g_gameType)
		{
			case GAME_MENU:
				// The scroll position is kept across gotoMenu.
				int currentScroll = app.canvas.g_menu.m_font.m_scroll;			
				gotoMenu(g_currentMenu);	
				app.canvas.g_menu.m_font.m_scroll = currentScroll;
				break;
				
			case GAME_GOLF:
				// While the card is active, the screen stays as it is, though g_flagPaused is
				// still set.
				if (!g_game.card.active)
				{
					// A moving ball records the pause start. resume turns this into a duration:
					// paused at 10,000 ms and resumed at 12,500 ms adds 2,500 to the ball's
					// pausedTime.
					if (g_game.player1.ball.ballState != Ball.BALL_IDLE)
						pauseTime = System.currentTimeMillis();

					// Cancels pending key timers so no shot input fires while paused.
					g_game.glong.keyClock.cancel();
					g_game.gputt.keyClock.cancel();

					g_menu.flagUpdateBack = true;
					
					gotoMenu(MenuCanvas.MENU_PAUSE);	
				}
				break;
			case GAME_SPLASH:
				break;
		}
	}
	
	// Called if the app needs to continue after a pause
	public void resume()
	{
		// Restores the screen saved by pause.
		startGame(g_returntoGame);
		
		if (g_gameType == GAME_GOLF)
		{
			if (g_game.player1.ball.ballState != Ball.BALL_IDLE)
			{
				pauseTime = (System.currentTimeMillis() - pauseTime);
				
				g_game.player1.ball.pausedTime += pauseTime;
			}
			
			// Asks the game to redraw its background and UI after the menu covered them.
			g_game.flagUpdateBG = true;
			g_game.flagUpdateGU = true;
		}

		g_flagPaused = false;
			
	}
	
	public void hideNotify()
	{
		app.stopSound();
		
		
		// Key timers are stopped even when already paused.
		if (g_game != null)
		{
			g_game.gputt.keyClock.cancel();
			g_game.glong.keyClock.cancel();
		}
		
		if (g_gameType != GAME_SPLASH)
		{
			// Captured before pause, whose menu case reopens this menu.
			g_currentMenu = g_menu.m_currentMenu;
			
			if (!g_flagPaused)
			{
				pause();
			}	
		}
	}
	
	public void showNotify()
	{
		// Only a paused menu is unpaused here; a paused golf game waits for resume.
		if (g_returntoGame != GAME_SPLASH && g_flagPaused && g_returntoGame == GAME_MENU)
		{
			g_flagPaused = false;
		}
		
		if(g_menu != null)
		{
			g_menu.flagUpdateBack = true;
		}
	}
	
	// Main thread method
	public void run()
	{		
		while(!g_stop)
		{
			repaint();
			try {Thread.sleep(25);} catch(Exception e) {}
		}
	    // Cleared once exitGame has set g_stop and the loop ends.
	    g_gameThread = null;
	}
		
	public void gotoMenu(byte menuType)
	{
		g_menu.setMenuItems(menuType);
		
		startGame(GAME_MENU);
	}

	public void commandPressed(Command c)
	{		
		// OK commands act as the right soft key and all others as the left.
		int keyCode = 0;
		
		// map commands onto the soft key codes
		if(c.getCommandType() == Command.OK)
			keyCode = KeyMap.AVK_RIGHTSOFT;
		else
			keyCode = KeyMap.AVK_LEFTSOFT;
		
		switch(g_gameType)
		{
			case GAME_MENU:
				g_menu.keyDown(keyCode);
				break;

			case GAME_GOLF:
				g_game.keyDown(keyCode);
				break;
		}

	}
	
	// User Input
	public void keyPressed(int keyCode)
	{
		// Any key press or release restarts the game's idle timer.
		if(g_game != null)
		{
			if (g_game.idleClock != null)
			{
				g_game.idleClock.cancel();
				g_game.idleClock.start(Game.IDLE_TIME);
			}
		}
		
		
		// map number keys onto the direction key codes
		switch(keyCode)
		{
            case Canvas.KEY_NUM2:
            	keyCode = KeyMap.AVK_UP;
            	break;
            
            case Canvas.KEY_NUM4:
            	keyCode = KeyMap.AVK_LEFT;
            	break;
            
            case Canvas.KEY_NUM6:
            	keyCode = KeyMap.AVK_RIGHT;
            	break;
            
            case Canvas.KEY_NUM5:
            	keyCode = KeyMap.AVK_SELECT;
            	break;
            
            case Canvas.KEY_NUM8:
            	keyCode = KeyMap.AVK_DOWN;
            	break;
		}
		
		switch(g_gameType)
		{
			case GAME_MENU:
				g_menu.keyDown(keyCode);
				break;

			case GAME_GOLF:
				g_game.keyDown(keyCode);
				break;
		}

	}

	public void keyReleased(int keyCode)
	{
		if(g_game != null)
		{
			if (g_game.idleClock != null)
			{
				g_game.idleClock.cancel();
				g_game.idleClock.start(Game.IDLE_TIME);
			}
		}
		
		// map number keys onto the direction key codes
		switch(keyCode)
		{
        case Canvas.KEY_NUM2:
        	keyCode = KeyMap.AVK_UP;
        	break;
        
        case Canvas.KEY_NUM4:
        	keyCode = KeyMap.AVK_LEFT;
        	break;
        
        case Canvas.KEY_NUM6:
        	keyCode = KeyMap.AVK_RIGHT;
        	break;
        
        case Canvas.KEY_NUM5:
        	keyCode = KeyMap.AVK_SELECT;
        	break;
        
        case Canvas.KEY_NUM8:
        	keyCode = KeyMap.AVK_DOWN;
        	break;
		}

		// Only the golf game receives key releases.
		switch(g_gameType)
		{
			case GAME_GOLF:
				g_game.keyUp(keyCode);
				break;
		}

	}
	
	public void loadin(String text, int duration)
	{
		// Soft-key labels are cleared so they don't show under the load text.
		switch(g_gameType)
		{
			case GAME_MENU:
				g_menu.leftsofttext = null;
				g_menu.rightsofttext = null;
				break;

			case GAME_GOLF:
				g_game.card.softtext = null;
				break;
		}
		
		loadtext.start(text, duration);
		
		// serviceRepaints blocks until the paint is done, so the text appears before the caller
		// goes on with its work.
		repaint();
		serviceRepaints();
	}
	
	public void loadStop()
	{
		loadtext.stop();
	}
}
