/*
 * Builds and draws the golf heads-up display: bar corners, club and lie icons, wind dial, player
 * name, hole info, club distance and putting guidance. Setters store the current state as fields,
 * and loadGraphics must run before draw because draw reads its images and frame widths. Each draw
 * call rebuilds its text from those fields and from game.app.gameTxtData. Distances are
 * fixed-point values with 65536 as one unit, as the % 65536 fraction steps show. The getters
 * format them as whole.tenths with a unit, or as two whole counts split by ' and " when game.yards
 * is set.
 */
import TW2006.renderer.tEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameUI {
	/**
	 * Owning game, read for text tables, player state, the unit flag and the screen size.
	 */
	Game game;
	Image windImg;
	Image botleft, botright, topleft;
	Image clubsImg;
	Image lieImg;
	Image windCirc;
	
	/**
	 * Frame number in the 32-frame wind arrow strip.
	 */
	int windDir;

	/**
	 * clubIndex is 0, -1 or -2 and is multiplied by CLUBS_WIDTH in draw to slide the club strip
	 * left by that many frames.
	 */
	int clubIndex, lieIndex;

	/**
	 * holeDist is fixed-point; num is rewritten by every getDistString call.
	 */
	int holeDist, clubDist, targDist,num;
	String name, lie, lietype, hole, par, shot,club;
	int windSp;

	/**
	 * Signed fixed-point putt offsets, where the sign picks the direction word and zero counts as
	 * non-negative.
	 */
	int rightleft,shortlong;
	String targdist;
	String leftsoft,rightsoft;
	

	/**
	 * Frame offsets for the three-frame club strip: WOOD shows frame 0, IRON frame 1 and PUTT
	 * frame 2.
	 */
	static final byte IRON = -1, WOOD = 0, PUTT = -2;
	
	/**
	 * Zero until loadGraphics divides each strip width by its frame count.
	 */
	int WIND_WIDTH, CLUBS_WIDTH, LIE_WIDTH;
		
	public GameUI(Game g) {
		try {
		game = g;
		shortlong=rightleft=0;
		targdist="";
		leftsoft="";
		rightsoft = game.app.gameTxtData[8][0];
		} catch (Exception e) {}
	}
	
	public void loadGraphics() {
		windImg = game.app.loadImage("windarrow.png");
		clubsImg = game.app.loadImage("clubs.png");
		lieImg = game.app.loadImage("lie.png");
		
		windCirc = game.app.loadImage("windcircle.png");
		
		botleft = game.app.loadImage("bar_botleft.png");
		botright = game.app.loadImage("bar_botright.png");
		topleft = game.app.loadImage("bar_topleft.png");
		
		// Clubs has 3 frames, lie 5 and the wind arrow 32, so a 96-pixel clubs strip gives
		// 32-pixel frames.
		CLUBS_WIDTH = clubsImg.getWidth()/3;
		LIE_WIDTH = lieImg.getWidth()/5;
		WIND_WIDTH = windImg.getWidth()/32;
	}
	
	public void setName(String n) {
		name = n;
	}
	
	public void setLie(int i, int lieType) {
		
		lie = String.valueOf(i);
		
		// Any other lieType keeps the previous lieIndex. Lie frames are counted from the right
		// edge of the strip.
		if (lieType == tEngine.TERRAIN_TYPE_TEE) 			{ lieIndex = 0; }
		else if (lieType == tEngine.TERRAIN_TYPE_GREEN)	{ lieIndex = 2; }
		else if (lieType == tEngine.TERRAIN_TYPE_FAIRWAY) 	{ lieIndex = 1;	}
		else if (lieType == tEngine.TERRAIN_TYPE_SANDTRAP)	{ lieIndex = 3; } 
		else if (lieType == tEngine.TERRAIN_TYPE_ROUGH) 		{ lieIndex = 4;	}


	}
	
	public void setHole(int i, int p) {
		hole = String.valueOf(i);
		par = String.valueOf(p);
	}
	
	public void setShot(int i) {
		shot = String.valueOf(i);
	}
	
	/**
	 * Stores the club's distance from the table the ball uses and its display name, and shifts the
	 * index when the second table is in use.
	 */
	public void setClub(int i) {
			//Get the dist for that club
		 if (game.player1.ball.table == Ball.FULL) 
			 clubDist = Ball.cdist[i];
		 else
		 {
			 // second table starts two clubs further in the text list
			 clubDist = Ball.cdist2[i];
			 i+=2;
		 }
		// The mapping is applied after any +2 shift, so with the second table an input of 10
		// becomes 12 and selects PUTT.
		if (i == 0) 		{ clubIndex = WOOD;	}
		else if (i == 1) 		{ clubIndex = WOOD;	}
		else if (i == 12)	{ clubIndex = PUTT;	} 
		else 			{ clubIndex = IRON; }

			// Keeps the array element itself, which lets draw spot the index-12 entry by
			// reference.
			club = game.app.gameTxtData[7][i];

	}
	
	public void setDistance(int d) {
			holeDist = d;
	}
	
	public void setWind(int ws, int wd) {
		windSp = ws;
		windDir = wd;
	}	
  
	/**
	 * Example without yards: shortlong 163840 gives toInt 2, remainder 32768 and 32768/6553 = 5,
	 * so "2.5" plus the unit and the [8][1] word. At -163840 Java's % gives -32768, so Abs keeps
	 * the digit at 5 and the [8][2] word is used.
	 */
	public String getShortLongString()
	{
		int mp=0,flpt=0,shrt=0;
		if (game.yards)	
		{
			// Scales the offset by two fixed-point factors; the whole part becomes the first
			// count.
			mp = Mathlib.Mul(Mathlib.Mul(shortlong,71671),196608);
					
			int tr = Mathlib.Abs(mp);
			shrt = Mathlib.toInt(tr);
			
			tr = Mathlib.Abs(mp % 65536);
			// Multiplying the leftover fraction by 786432 (12 units) turns it into a whole count
			// from 0 to 11, so half a unit becomes 6.
			tr = Mathlib.Mul(tr,786432);
			flpt = Mathlib.toInt(tr);
		}
		else
		{
			shrt = Mathlib.toInt(Mathlib.Abs(shortlong));
			// 6553 is about a tenth of 65536, so this yields the tenths digit.
			flpt = Mathlib.Abs( (shortlong % 65536) / 6553);
			
		}
		if (game.yards)	{
			// Offsets past this size come back as a zero string, which draw treats the same as a
			// real zero.
			if (shrt > 25) return "0'0";
		} else {
			if (shrt > 23) return "0.0";
		}
		
		if (shortlong < 0) {		
			if (game.yards)
				return String.valueOf(shrt)+"'"+String.valueOf(flpt)+"\" "+game.app.gameTxtData[8][2];
			else
				return String.valueOf(shrt)+"."+String.valueOf(flpt)+game.app.gameTxtData[2][1]+" "+game.app.gameTxtData[8][2];
		} else {
			if (game.yards)
				return String.valueOf(shrt)+"'"+String.valueOf(flpt)+"\" "+game.app.gameTxtData[8][1];
			else
				return String.valueOf(shrt)+"."+String.valueOf(flpt)+game.app.gameTxtData[2][1]+" "+game.app.gameTxtData[8][1];
		}
	}
	
	/**
	 * Same formatting as getShortLongString, using the [8][3] word for negative offsets and [8][4]
	 * otherwise.
	 */
	public String getRightLeftString() {
		int mp=0,flpt=0,shrt=0;
		if (game.yards)	{			
			mp = Mathlib.Mul(Mathlib.Mul(rightleft,71671),196608);
						
			int tr = Mathlib.Abs(mp);
			shrt = Mathlib.toInt(tr);
			
			tr = Mathlib.Abs(mp % 65536);
		
			tr = Mathlib.Mul(tr,786432);
			flpt = Mathlib.toInt(tr);
		}
		else {
			shrt = Mathlib.toInt(Mathlib.Abs(rightleft));
			flpt = Mathlib.Abs( (rightleft % 65536) / 6553);			
		}

		if (game.yards)	{
			if (shrt > 25) return "0'0";
		} else {
			if (shrt > 23) return "0.0";
		}
		
		if (rightleft < 0) {		
			if (game.yards)
				return String.valueOf(shrt)+"'"+String.valueOf(flpt)+"\" "+game.app.gameTxtData[8][3];
			else
				return String.valueOf(shrt)+"."+String.valueOf(flpt)+game.app.gameTxtData[2][1]+" "+game.app.gameTxtData[8][3];
		} else {
			if (game.yards)
				return String.valueOf(shrt)+"'"+String.valueOf(flpt)+"\" "+game.app.gameTxtData[8][4];
			else
				return String.valueOf(shrt)+"."+String.valueOf(flpt)+game.app.gameTxtData[2][1]+" "+game.app.gameTxtData[8][4];
		}
	}
	public void setShortLong(int sl){
		shortlong = sl;
	}
	public void setRightLeft(int rl){
		rightleft = rl;
	}
	/**
	 * Formats holeDist without a direction word; in yards mode there is a space after the ' mark.
	 */
	public String getDistString() {
		int flpt=0;
		if (game.yards)	 {
			int t = Mathlib.Mul(holeDist,71671);			
			t = Mathlib.Mul(t,196608);
			num = Mathlib.toInt(t);
			int tr = Mathlib.Abs(t % 65536);
			tr = Mathlib.Mul(tr,786432);
			flpt = Mathlib.toInt(tr);
			
		}
		else {
			num = Mathlib.toInt(holeDist);	
			flpt = Mathlib.Abs( (holeDist % 65536) / 6553);
		}
			
		if (game.yards)
			return String.valueOf(num)+"' "+String.valueOf(flpt)+"\"";
		else
			return String.valueOf(num)+"."+String.valueOf(flpt)+" "+game.app.gameTxtData[2][1];
	}
	
	/**
	 * Copies a 76 by 40 region of the engine surface to the same screen place, then restores the
	 * full clip.
	 */
	public void drawBG(Graphics g) {
		g.setClip(100, 168, 76, 40);
		g.drawImage(tEngine.drawSurface, 0, 0, 0);
		g.setClip(0,0,game.SCREEN_WIDTH,game.SCREEN_HEIGHT);
	}
	
	public void draw(Graphics g) {
		
		// Nothing is drawn while the card is shown.
		if (game.card.active) return;

		game.app.canvas.g_menu.m_font.setFont(0);
		
		if (game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD) {
			g.drawImage(topleft,    0, 4, Graphics.TOP|Graphics.LEFT);
			g.drawImage(botright, GCanvas.SCREEN_WIDTH, game.SCREEN_HEIGHT-10, Graphics.BOTTOM|Graphics.RIGHT);
		}
		
		g.drawImage(botleft,	0, game.SCREEN_HEIGHT-10, Graphics.BOTTOM|Graphics.LEFT);

	// CLUBS
			g.setClip(0, game.SCREEN_HEIGHT-10-clubsImg.getHeight(), CLUBS_WIDTH, clubsImg.getHeight());
			// With the clip one frame wide at x 0, shifting the strip left by the frame offset
			// leaves the chosen club visible.
			g.drawImage(clubsImg, CLUBS_WIDTH*clubIndex, game.SCREEN_HEIGHT-10, Graphics.BOTTOM|Graphics.LEFT);
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		
	// LIE
		if (game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD) {
		g.setClip(GCanvas.SCREEN_WIDTH-LIE_WIDTH, game.SCREEN_HEIGHT-10-1-lieImg.getHeight(), LIE_WIDTH, lieImg.getHeight());
		// The clip is the rightmost LIE_WIDTH strip, and moving the image left by lieIndex frames
		// puts frame lieIndex in that window.
		g.drawImage(lieImg, (GCanvas.SCREEN_WIDTH-LIE_WIDTH-LIE_WIDTH*lieIndex), game.SCREEN_HEIGHT-10-1, Graphics.BOTTOM|Graphics.LEFT);
		g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		
	// WIND CIRCLE & ARROW
				g.drawImage(windCirc, 2, 0, Graphics.TOP|Graphics.LEFT);
				g.setClip(4, 4, WIND_WIDTH, windImg.getHeight());
				// Clip at x 4 is one arrow wide; windDir frames of offset select the direction
				// image.
				g.drawImage(windImg, 4-WIND_WIDTH*windDir, 4, Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		}
	
	//NAME
		game.app.canvas.g_menu.m_font.drawText( name,  g, GCanvas.SCREEN_WIDTH-4, 4, true, false, false);		
	
	// HOLE INFO
		if ((game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD) && game.glong.gameState < GameLong.STATE_SWINGPAUSE) {
			// Before the swing pause, shows hole, par, shot and converted distance below the wind
			// dial at y 25, while putting shows them at y 4 with getDistString.
			game.app.canvas.g_menu.m_font.drawText( 	game.app.gameTxtData[8][6]+hole+"\n"+
							game.app.gameTxtData[8][7]+par+"\n"+
							game.app.gameTxtData[8][8]+shot+"\n"+
							game.app.gameTxtData[8][9]+String.valueOf(game.MtoY(holeDist)), 
  										g, 4, 25, GCanvas.SCREEN_WIDTH, false, false, false, false);
		} else if (game.player1.gameArea == Game.GAME_PUTT) {

			
			game.app.canvas.g_menu.m_font.drawText( 	game.app.gameTxtData[8][6]+hole+"\n"+
							game.app.gameTxtData[8][7]+par+"\n"+
							game.app.gameTxtData[8][8]+shot+"\n"+
							game.app.gameTxtData[8][9]+ getDistString(), 
													g, 4, 4, GCanvas.SCREEN_WIDTH, false, false, false, false);

		}
		
	// CLUB DISTANCE & WEATHER BAR
		game.app.canvas.g_menu.m_font.setFont(2);
		// Reference test: only the club set from entry 12 skips the distance figure.
		if (club != game.app.gameTxtData[7][12])
			game.app.canvas.g_menu.m_font.drawText(club+" "+String.valueOf(game.MtoY(Mathlib.intToFP(clubDist))), g, 10, game.SCREEN_HEIGHT-10-10, false, false, false);
		else {
			game.app.canvas.g_menu.m_font.drawText(club, g, 10, game.SCREEN_HEIGHT-10-10, false, false, false);
		}
		
	int yy = game.SCREEN_HEIGHT-10-10;
	
		if (game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD) {
			String wind = "";
				if (game.yards) { 
					wind = String.valueOf(windSp)+game.app.gameTxtData[2][2];
		} else {
					// Without yards the wind speed is scaled by a fixed-point factor and gets the
					// [2][3] unit.
					int m = Mathlib.toInt(Mathlib.Mul(Mathlib.intToFP(windSp),104569));
					wind = String.valueOf(m)+game.app.gameTxtData[2][3];
		} 
				
					game.app.canvas.g_menu.m_font.drawText( wind, g, 30, 5, false, false, false);				
				
					// Lie percentage from setLie, placed relative to the bottom-right bar's width.
					game.app.canvas.g_menu.m_font.drawText( lie+"%", g, GCanvas.SCREEN_WIDTH-botright.getWidth()+20, yy, false, false, false);	
		}				

	//SOFTKEYS
        game.app.canvas.g_menu.m_font.setFont(0);
					
						// While putting is not done, shows a heading two lines up, then the two
						// offsets or one replacement line.
						if (game.player1.gameArea == Game.GAME_PUTT && game.gputt.gameState<GamePutt.STATE_DONE) {
							game.app.canvas.g_menu.m_font.drawText( game.app.gameTxtData[8][10], g, GCanvas.SCREEN_WIDTH-4, yy-game.app.canvas.g_menu.m_font.CHAR_HEIGHT*2, GCanvas.SCREEN_WIDTH, true, false, false,false);							
							String rightLeftWord=getRightLeftString();
							String shortLongWord= getShortLongString();
							
						// Both strings start with the zero form when both offsets are zero, below
						// a tenth or out of range, and then the [8][5] text replaces them.
						if ((rightLeftWord.startsWith("0.0") && shortLongWord.startsWith("0.0")) || (rightLeftWord.startsWith("0'0") && shortLongWord.startsWith("0'0"))   ) {						
							game.app.canvas.g_menu.m_font.drawText( game.app.gameTxtData[8][5], g, GCanvas.SCREEN_WIDTH-4, yy-game.app.canvas.g_menu.m_font.CHAR_HEIGHT, GCanvas.SCREEN_WIDTH, true, false, false,false);							
							
						}
						else
						{
							game.app.canvas.g_menu.m_font.drawText( rightLeftWord, g, GCanvas.SCREEN_WIDTH-4, yy-game.app.canvas.g_menu.m_font.CHAR_HEIGHT, GCanvas.SCREEN_WIDTH, true, false, false,false);
							game.app.canvas.g_menu.m_font.drawText( shortLongWord, g, GCanvas.SCREEN_WIDTH-4, yy, GCanvas.SCREEN_WIDTH, true, false, false,false);
						}
							
							
						}								
			
			game.app.canvas.g_menu.m_font.setFont(1);
			game.app.canvas.g_menu.m_font.drawText( leftsoft, g, 1, game.SCREEN_HEIGHT-8, false, false, false);
			// Right softkey label comes straight from the text table.
			game.app.canvas.g_menu.m_font.drawText( game.app.gameTxtData[8][0], g, game.SCREEN_WIDTH-1, game.SCREEN_HEIGHT-8, true, false, false);
		
	}
		
}
