/*
 * Loads and draws the golfer sprites: a swing strip, a side-view putt strip and a top-down putt
 * strip, each a row of equal-width frames cut out by clipping. setAnim picks the mode: -1 draws
 * the swing at the ball, -3 draws the side putt at a fixed spot low on screen, and any value from
 * 0 up is itself the top-down frame index. draw calls updateScreen whenever update is set (reset
 * sets it), and updateScreen chooses the mode from the game area and the putt state. loadGraphics
 * must run before drawing, since the frame sizes come from the loaded images.
 */
import TW2006.archive.tFileMgr;
import TW2006.renderer.tEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Golfer {
	
	Image wAnim;
	Image pAnim;
	Image oAnim;
	
	int swingBack = 7;
	int swingHit = 11;
	int swingLength = 640;
	int puttHit = 12;
	int puttBack = 7;
	
	/**
	 * legend[0] and legend[1] keep the grsNum and colNum last passed to loadGraphics.
	 */
	byte[] legend = new byte[2];

	/**
	 * Frame counts that divide the strip widths; setFrames fills them, and tweakHitFrames and
	 * tweakPuttFrames lower numFrames.
	 */
	int numFrames;
	int totFrames;
	int puttTdFrames;
	
	int wWidth;
	int wHeight;
	
	int pWidth;
	int pHeight;	
	
	int oWidth;
	int oHeight;
	
	/**
	 * frame is the current swing or putt frame; anim is the mode set by setAnim, or the top-down
	 * frame index when it is 0 or more.
	 */
	int frame;
	int anim;

	int screenX;
	int screenY;
	
	boolean update = true;
	
	boolean redArc = false;
	boolean blueArc = false;
	
	Game game;
	
	public Golfer(Game game) {
		this.game = game;
		reset();
		
		try {
            // A null property or any exception leaves swingLength at its default of 640.
            String platform = System.getProperty("microedition.platform");
            if (platform != null) {
                if (platform.startsWith("j2me"))
                    swingLength = 640;
                else if (platform.startsWith("Nokia36"))
                    swingLength = 750;
                else if (platform.startsWith("Nokia66"))
                    swingLength = 750; 
                else
                    swingLength = 1000;                
            }
        }
        catch (Exception e) {
        }
		
	}
	public void reset() {
		frame = 0;
		update = true;
	}
	public void setFrames() {
		puttTdFrames = 16;
		totFrames = 16;
		numFrames = 16;
	}	
	public void tweakHitFrames() {
		// Remaps the frame reached so far (0 to 6) to a later start frame and a smaller end count;
		// e.g. frame 3 becomes frame 10 with numFrames 14. Frames above 6 are left unchanged.
		switch (frame) {
		case 0: frame = 11; numFrames = 12; break;
		case 1: frame = 11; numFrames = 13; break;
		case 2: frame = 10; numFrames = 13; break;
		case 3: frame = 10; numFrames = 14; break;
		case 4: frame = 9; numFrames = 14; break;
		case 5: frame = 9; numFrames = 15; break;
		case 6: frame = 8; numFrames = 15; break;
		}
	}	
	public void tweakPuttFrames() {
		// Same remapping for putts over frames 0 to 7; e.g. frame 4 becomes frame 10 with
		// numFrames 15.
		switch (frame) {
		case 0: frame = 11; numFrames = 13; break;
		case 1: frame = 11; numFrames = 13; break;
		case 2: frame = 11; numFrames = 14; break;
		case 3: frame = 11; numFrames = 14; break;
		case 4: frame = 10; numFrames = 15; break;
		case 5: frame = 9; numFrames = 15; break;
		case 6: frame = 8; numFrames = 16; break;
		case 7: frame = 8; numFrames = 16; break;
		}
	}
	public void setAnim(int anim, int screenX, int screenY) {
		this.anim = anim;
		this.screenX = screenX;
		this.screenY = screenY;
		
		// Modes -1 and -3 replace the passed coordinates; every other value keeps them.
		switch (this.anim) {
		case -3:	// putt
			this.screenX = game.SCREEN_WIDTH/2 - pWidth/2 + 4;
			this.screenY = game.SCREEN_HEIGHT - 33;
			break;
		case -1:	// swing
			this.screenX = game.player1.ball.screenX;
			this.screenY = game.player1.ball.screenY;	
			break;
		default:	
			break;
		}
	}
	
	public void loadGraphics(byte grsNum, byte colNum) {
		legend[0] = grsNum; 		// Store numbers
		legend[1] = colNum;

		// Must run before the width divisions below, because numFrames and puttTdFrames are their
		// divisors.
		setFrames();
		
		// The archive name is the golfer's listed name with spaces turned into underscores and
		// lowercased, e.g. "Pro One" gives "pro_one.grs".
		String gName = game.app.canvas.gamedata.golfers.names[grsNum].replace(' ', '_').toLowerCase();
		gName += ".grs";
		
			tEngine.loadGRS(gName);

			// loadGRS sets the prefix that the three PNG names are built from.
			String root = tEngine.prefixAnim;
		
			byte[] imageB = tFileMgr.getFileByteArray(root + "_driv.png");
			try {
				wAnim = Image.createImage(imageB, 0, imageB.length);
			} catch (Exception e) {
			} 
			// Each frame is an equal slice of the strip; e.g. a 320 px wide strip with 16 frames
			// gives 20 px frames.
			wWidth = wAnim.getWidth()/numFrames;
			wHeight = wAnim.getHeight();
			
			imageB = tFileMgr.getFileByteArray(root + "_putt.png");
			try {
				pAnim = Image.createImage(imageB, 0, imageB.length);
			} catch (Exception e) {	
			}
			pWidth = pAnim.getWidth()/numFrames;
			pHeight = pAnim.getHeight();
			
			imageB = tFileMgr.getFileByteArray(root + "_putt_td.png");
			try {
				oAnim = Image.createImage(imageB, 0, imageB.length);
			} catch (Exception e) {	
			}
			oWidth = oAnim.getWidth()/puttTdFrames;
			oHeight = oAnim.getHeight();
		
		System.gc();
	}	
	
	void updateScreen() {

			if (game.player1.gameArea == Game.GAME_LONG) {
				setAnim(-1, 0, 0);	
			} else if (game.gputt.gameState >= GamePutt.STATE_READY) { 
				setAnim(-3, 0 , 0);	
			} else {
				// Converts the 16.16 radian angle between ball and target to whole degrees through
				// Ball.ONEEIGHTY over PI. Angle only yields 0 to 90 degrees, so the branches below
				// turn it into a full-circle heading by quadrant.
				int angle = Mathlib.toInt(Mathlib.Div(Mathlib.Mul(Ball.ONEEIGHTY, Mathlib.Angle(game.player1.ball.worldX, game.player1.ball.worldZ, game.target.worldX, game.target.worldZ, 0)), Mathlib.PI));
				
				// When both coordinates are equal, the first branch wins.
				if (game.player1.ball.worldX >= game.target.worldX && game.player1.ball.worldZ >= game.target.worldZ) {
					angle = 270 - angle;
				} else if (game.player1.ball.worldX >= game.target.worldX && game.player1.ball.worldZ <= game.target.worldZ) {
					angle = 270 + angle;
				} else if (game.player1.ball.worldX <= game.target.worldX && game.player1.ball.worldZ <= game.target.worldZ) {
					angle = 90 - angle;
				} else if (game.player1.ball.worldX <= game.target.worldX && game.player1.ball.worldZ >= game.target.worldZ) {
					angle = 90 + angle;				
				}
				
				// map the angle onto one of the top-down putt frames (22.5 degrees each)
				int back = Mathlib.toInt(Mathlib.Div(Mathlib.intToFP(angle - 11), 1474560));
				// Together these subtract 19 frames, rotating the index. For example, angle 101
				// gives (101 - 11) / 22.5 = 4, then 4 - 19 = -15, which the loop below wraps to 1.
				back -= 11;
				back -= 8;
				
				// Adds whole turns of totFrames until the index is no longer negative.
				while (back < 0) {
					back += totFrames;
				}
				
				setAnim(back, game.player1.ball.screenX, game.player1.ball.screenY);
			}
		
		// With update cleared, the mode is recomputed only after reset sets the flag again.
		update = false;
	}
	/**
	 * Redraws img inside the same rectangle that draw uses for the current mode, erasing the
	 * golfer. img is drawn at 0,0, so it must line up with the screen. Nothing is drawn outside
	 * the long and putt areas.
	 */
	public void drawBG(Graphics g, Image img) {	
		
		if (game.player1.gameArea == Game.GAME_LONG) {
			if (anim == -1) {
				g.setClip(screenX - wWidth + 4, screenY - wHeight + 4, wWidth, wHeight);
				g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);	
			}	
		} else {	
			if (game.player1.gameArea == Game.GAME_PUTT) { 
				if (anim == -3) {
					g.setClip(screenX - pWidth/2, screenY - pHeight, pWidth, pHeight);	
					g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);
				} else {
					g.setClip(screenX - oWidth/2, screenY - oHeight/2, oWidth, oHeight);	
					g.drawImage(img, 0, 0, Graphics.LEFT | Graphics.TOP);					
				}
			}
		}
		// Restores the full-screen clip so later drawing is not cut to the sprite rectangle.
		g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
	
	}	
	public void draw(Graphics g) {
		if (update) {
			updateScreen();
		}
	
		
		if (anim == -1) {
			if (game.player1.gameArea == Game.GAME_LONG) {
				g.setClip(screenX - wWidth + 4, screenY - wHeight + 4, wWidth, wHeight);
				// With a BOTTOM|LEFT anchor, the strip is shifted left by whole frame widths so
				// that only frame number frame lands in the clip; e.g. at frame 2 the strip starts
				// three frame widths left of screenX + 4.
				g.drawImage(wAnim, screenX - wWidth * frame - wWidth + 4 , screenY + 4, Graphics.BOTTOM | Graphics.LEFT); 
				if (frame != 0 && game.glong.gameState != GameLong.STATE_RESET) {
					if (redArc || blueArc) {
				    	// blueArc takes precedence and selects 0x0000FF. redArc alone selects
				    	// 0xFF0000.
				    	if (blueArc)
				    		g.setColor(0x0000FF);
				    	else if (redArc)
				    		g.setColor(0xFF0000);
						
				    	// The arc's clip moves 12 px left and 17 px up per frame; at frame 2 it
				    	// starts at 65, 140 and is 107 px square.
				    	g.setClip(89 - frame * 12, 174 - frame * 17, 107, 107);
						// The arc starts at 160 degrees and sweeps 90 degrees inside a box placed
						// around the golfer sprite.
						g.drawArc(screenX - wWidth * 3/4, screenY - wHeight - 20, wWidth * 2, wHeight + 25, 160, 90 );
					}
				}
			} 
		}		
		
		if (anim == -3) {
			g.setClip(screenX - pWidth/2, screenY - pHeight, pWidth, pHeight);
			g.drawImage(pAnim, screenX - pWidth * frame - pWidth/2, screenY, Graphics.BOTTOM | Graphics.LEFT);
		}		
	
		if (anim > -1) {		
			g.setClip(screenX - oWidth/2, screenY - oHeight/2, oWidth, oHeight);
			// The top-down strip is indexed by anim rather than frame, and the sprite is centred
			// on both axes at screenX, screenY.
			g.drawImage(oAnim, screenX - oWidth * anim - oWidth/2, screenY - oHeight/2, Graphics.TOP | Graphics.LEFT);		
		}
		
		
		// Resets the clip to the whole screen after whichever mode was drawn.
		g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
	}
}
