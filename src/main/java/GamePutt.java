/*
 * Runs the putting phase of a hole as a state machine held in gameState. reset() records which
 * quadrant around the pin the ball lies in, runs caddyTip() to fill the left/right and short/long
 * gauges, and then enters cursor aiming, or goes straight to the backswing for a gimme. Key events
 * move the aim through keyClock repeats and drive the swing through setState. render() draws the
 * current state and then calls onTimer(), which ticks every clock: it steps the golfer animation,
 * rolls the ball, and when the ball stops either ends the hole or waits on the camera clock.
 * Finishing chains delayClock1 into delayClock2, which opens the score card.
 */
import TW2006.renderer.tEngine;
import TW2006.renderer.tObject3DInfo;

import javax.microedition.lcdui.Graphics;

public class GamePutt {
	/**
	 * gameState is assigned only in setState, so entering a state always runs that state's side
	 * effects there.
	 */
	static final byte STATE_INIT		= 0;
	static final byte STATE_MOVECURSOR	= 1;
	static final byte STATE_READY		= 2;
	static final byte STATE_BACKSWING	= 3;
	static final byte STATE_SWINGPAUSE	= 4;
	static final byte STATE_FORESWING	= 5;
	static final byte STATE_RESET		= 6;
	static final byte STATE_CAMDELAY	= 8;
	static final byte STATE_DONE		= 9;

	byte gameState = STATE_INIT;
	
	Game game;
	Target target;
	Golfer golfer;
	Clock ballClock;
	Clock keyClock;
	Clock delayClock1;
	Clock delayClock2;
	Clock animClock;
	Clock camClock;
	
	int BALL_TIME = 55;
	int ANIM_TIME = 80;
	int KEY_TIME = 35;
	int keyDown;
	/**
	 * Aim offset passed to target.resetPosition; the left and right keys change it and wrap it by
	 * 360 inside a window that depends on game.quad.
	 */
	int dir;
	int dist;
	
	int leftright = 0;
	int longshort = 0;
	
	String result;
	String feedback;
	
	/**
	 * holeDist captured when the ball stops, before checkHole runs, so the long-putt stat in
	 * STATE_DONE uses the distance of the putt just played.
	 */
	int tempHoleDist;
	
	int endAnim;
	
	/**
	 * backSwingTime is set on entering SWINGPAUSE, backSwingStop when the club reaches puttBack,
	 * and backSwingStart on entering BACKSWING; a backswing older than backSwingLength + 400 is
	 * reset.
	 */
	long backSwingTime;
	long backSwingStop;
	long backSwingStart;
	long backSwingLength = 1000;
	
	public GamePutt(Game _game, Golfer _golfer, Target _target) {
		game = _game;
		golfer = _golfer;
		target = _target;

		ballClock = new Clock();
		animClock = new Clock();
		keyClock = new Clock();
		
		delayClock1 = new Clock();
		delayClock2 = new Clock();
		
		camClock = new Clock();
	} //constructor
	
	public void reset() {

		dir = 0;

		ballClock.cancel();
		animClock.cancel();
		backSwingStop=0;
		backSwingTime=0;
		
		// The pin is stored 12 bits coarser than ball world coordinates, so it is shifted before
		// comparing; if the ball equals the pin on either axis, no branch matches and game.quad
		// keeps its previous value.
		if ((game.player1.ball.worldX > game.pin.x << 12) && (game.player1.ball.worldZ > game.pin.z << 12)) {
			game.quad = 1;
		}
		else if((game.player1.ball.worldX > game.pin.x << 12) && (game.player1.ball.worldZ < game.pin.z << 12)) {
			game.quad = 2;
		}
		else if((game.player1.ball.worldX < game.pin.x << 12) && (game.player1.ball.worldZ < game.pin.z << 12)) {
			game.quad = 3;
		}
		else if((game.player1.ball.worldX < game.pin.x << 12) && (game.player1.ball.worldZ > game.pin.z << 12)) {
			game.quad = 4;
		}
		
		target.resetHole();
		
		caddyTip();
		
		// A gimme skips aiming; the backswing animation later switches itself to the foreswing
		// once the club reaches puttBack.
		if (!game.doGimme) {			
			setState(STATE_MOVECURSOR);
		}
		else {
			setState(STATE_BACKSWING);
			animClock.start(ANIM_TIME);
		}
	} //reset()
	
	/**
	 * Called when the reset animation reaches frame 0; dir is not touched, so the aim survives a
	 * cancelled swing.
	 */
	public void resetAnim() {
		ballClock.cancel();
		animClock.cancel();
		backSwingStop=0;
		backSwingTime=0;
		setState(STATE_READY);
	} //resetAnim()
	
	public void cancelClocks() {
		ballClock.cancel();
		keyClock.cancel();
		delayClock1.cancel();
		delayClock2.cancel();
		animClock.cancel();
		camClock.cancel();
	} //cancelClocks()
	
	public void posDetails() {
		int vx = game.player1.ball.worldX - game.target.worldX;
		int vz = game.player1.ball.worldZ - game.target.worldZ;
		
		// Squared length in 16.16; the square root is skipped when the ball sits on the target.
		dist = Mathlib.Mul(vx, vx) + Mathlib.Mul(vz, vz);
		
		if(dist != 0) {
			dist = Mathlib.Sqrt(dist);
		}
		
		game.flagUpdateGU = true;
	}
	
	/**
	 * Searches for an aim point for at most 20 passes. Each pass simulates a roll from the ball
	 * toward (travx, travz), stops if the end point lands within 7000 of the pin, and otherwise
	 * moves the aim along one axis. The final aim is then turned into gauge readings.
	 */
	public void caddyTip() {
		int worldx;
		int worldz;
		int travx = game.target.worldX;
		int travz = game.target.worldZ;
		int i = 0;
		int sumX = 0;
		int sumZ = 0;
		int t = 0;
		
		tObject3DInfo mInfo = new tObject3DInfo();
		
		int dx = 0;
		int dz = 0;
		
		do{
			worldx = game.player1.ball.worldX;
			worldz = game.player1.ball.worldZ;
			
			dx = Mathlib.Abs(worldx)-Mathlib.Abs(travx);
			dz = Mathlib.Abs(worldz)-Mathlib.Abs(travz);
			
			dx = Mathlib.Abs(Mathlib.FP16toFP12(dx));
			dz = Mathlib.Abs(Mathlib.FP16toFP12(dz));
			
			//calculate distance from ball initial position to the target
			int hole3d = 0;
			// Computed at 12-bit fraction precision and converted back to 16.16.
			hole3d = Mathlib.FP12toFP16(Mathlib.Sqrt12(Mathlib.Mul12( dx , dx )+Mathlib.Mul12( dz , dz )));
			
			int vx = worldx - travx;
			int vz = worldz - travz;
			
			int pTwo = Ball.TWO;

			int temp;
			// With a constant deceleration of 19000, sqrt(hole3d * Ball.TWO / 19000) is the time
			// for a roll to stop over hole3d (t = sqrt(2d/a) if Ball.TWO is 2.0). Example: hole3d
			// = 2.0 gives t ≈ 3.71, and the speed computed below is ≈ 1.08.
			temp = Mathlib.Mul(hole3d, pTwo);
				
			int ay_time;
			ay_time = 19000;

			ay_time = Mathlib.Div(temp, ay_time);
			ay_time = Mathlib.Sqrt(ay_time);

			//simulated travel time, used as the loop limit below
			int flightTime = ay_time;

			ay_time = Mathlib.Mul(ay_time, 19000);
			
			int vx_time;
			int vz_time;

			// vx = ball - aim, so the negated speed times the unit vector points from the ball
			// toward the aim; ax_time and az_time point back against the motion, which decelerates
			// the roll.
			vx_time = -Mathlib.Mul(ay_time, Mathlib.Div(vx,hole3d));
		
			vz_time = -Mathlib.Mul(ay_time, Mathlib.Div(vz,hole3d));
			
			int ax_time;
			int az_time;

			ax_time = Mathlib.Mul(19000, Mathlib.Div(vx,hole3d));
			az_time = Mathlib.Mul(19000, Mathlib.Div(vz,hole3d));
			
			int startx = worldx;
			int startz = worldz;
			
			sumX = 0;
			sumZ = 0;
			
			
			// Steps time by 8000, so a 3.71 flight takes 31 steps; the terrain is sampled at each
			// simulated position.
			for (t = 0; t < flightTime; t += 8000) { 
			
				mInfo.x = tEngine.C3D_FP16To3DCoords(worldx);
				mInfo.z = tEngine.C3D_FP16To3DCoords(worldz);
				
				tEngine.getTerrainInfo(game.m_CurrHole3dData, mInfo); 

				// The slope drift sums, over all steps, the sine of each terrain normal component
				// taken as degrees; on putts with holeDist over 40000 the drift is multiplied by
				// 11.
				if (game.player1.holeDist>40000){
					sumX += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(11*mInfo.normal.x, Mathlib.PI), Ball.ONEEIGHTY));
					sumZ += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(11*mInfo.normal.z, Mathlib.PI), Ball.ONEEIGHTY));
				}
				else{
					sumX += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(mInfo.normal.x, Mathlib.PI), Ball.ONEEIGHTY));
					sumZ += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(mInfo.normal.z, Mathlib.PI), Ball.ONEEIGHTY));
				}
				
				//32768 is 0.5 in 16.16 fixed point
				worldz = startz + sumZ + Mathlib.Mul( Mathlib.Mul( Mathlib.Mul( t , t ) , az_time ) , 32768 ) + Mathlib.Mul( vz_time , t ); 
				worldx = startx + sumX + Mathlib.Mul( Mathlib.Mul( Mathlib.Mul( t , t ) , ax_time ) , 32768 ) + Mathlib.Mul( vx_time , t );
			}
			
			int ballPinDist = Mathlib.FP16Dist(worldx, worldz, game.pin.x<<12, game.pin.z<<12);
			
			// Breaking here leaves travx and travz as the chosen aim; after 20 misses the last
			// corrected aim is used.
			if(ballPinDist < 7000) {
				//consider this to be 'on the button'
				break;
			}
			else {
				int ball_X_z_Dist = Mathlib.Abs(Mathlib.Abs(worldx) - Mathlib.Abs(game.pin.x<<12)) ;
				int ball_Z_z_Dist = Mathlib.Abs(Mathlib.Abs(worldz) - Mathlib.Abs(game.pin.z<<12)) ;
			
				// Only the axis with the larger miss is corrected in a pass, by that miss divided
				// by Ball.TWO, pushed to the far side of the pin.
				if(ball_X_z_Dist > ball_Z_z_Dist) {
					if( worldx < (game.pin.x<<12)) {
						//ball is mostly west of the pin - need to target east of the pin
						travx = travx + Mathlib.Div(ball_X_z_Dist, Ball.TWO);
					}
					else {
						//ball is mostly east of the pin - need to target west of the pin
						travx = travx - Mathlib.Div(ball_X_z_Dist, Ball.TWO);
					}
				}
				else {
					if( worldz < (game.pin.z<<12)) {
						//ball is mostly north of the pin - need to target south of the pin 
						travz = travz + Mathlib.Div(ball_Z_z_Dist, Ball.TWO);
					}
					else {
						//ball is mostly south of the pin - need to target north of the pin 
						travz = travz - Mathlib.Div(ball_Z_z_Dist, Ball.TWO);
					}
				}
			}
			
			i++;
		}
		while(i < 20);
		
		int tiltAngle = 0;
		
		int traveledDist = Mathlib.FPDist(game.player1.ball.worldX, game.player1.ball.worldZ, travx, travz);
		int remainingDist = Mathlib.FPDist(game.player1.ball.worldX, game.player1.ball.worldZ, game.pin.x<<12, game.pin.z<<12);

		//get hypothetical angle between ball, target and x-axis
		tiltAngle = Mathlib.Div(Mathlib.Mul(Ball.ONEEIGHTY, Mathlib.ArcSin(Mathlib.Div(Mathlib.Abs(game.player1.ball.worldZ - travz), traveledDist))), Mathlib.PI);
	
		//get hypothetical angle between ball, pin and x-axis
		int tiltAngle2 = Mathlib.intToFP(90) - Mathlib.Div(Mathlib.Mul(Ball.ONEEIGHTY, Mathlib.ArcSin(Mathlib.Div(Mathlib.Abs(game.player1.ball.worldZ - (game.pin.z<<12)), remainingDist))), Mathlib.PI);
		
		//get the angle between the ball and the pin from z_z
		int tempAngle = Mathlib.intToFP(90) - tiltAngle - tiltAngle2;
		
		//convert the angle from degrees to radians
		tempAngle = Mathlib.Div(Mathlib.Mul(tempAngle, Mathlib.PI), Ball.ONEEIGHTY);
		
		// Projecting the aim onto the pin line: the sine part is the sideways offset, and pin
		// distance minus the cosine part is how far the projection falls short.
		leftright = Mathlib.Mul(traveledDist, Mathlib.Sin(tempAngle));
		longshort = -Mathlib.Mul(traveledDist, Mathlib.Cos(tempAngle)) + remainingDist;		
		
		// Quadrants 1 and 3 flip the left/right sign so the gauge reads the same way from every
		// side of the pin.
		if(game.quad == 1 || game.quad == 3) leftright = -leftright;
		
		longshort -= 10000;

		int maxLongGauge = 20 << 16;
		int maxRightLeftGauge = 20 << 16; 
		
		// Only an upper bound of 20.0 in 16.16 is applied before the values go to the gauges.
		if(leftright > maxRightLeftGauge) leftright = maxRightLeftGauge;
		if(longshort > maxLongGauge) longshort = maxLongGauge;
		
		game.gameui.setRightLeft(leftright);
		game.gameui.setShortLong(longshort);
	}
	
	public void setState(byte state) {
		byte laststate = gameState;
		gameState = state;
		
		game.flagUpdateGU = true;
		
		switch(gameState) {
		case STATE_MOVECURSOR:
			game.gameui.leftsoft = game.app.gameTxtData[3][1];
			golfer.update = true;
			game.flagUpdateBG = true;
			game.player1.ball.oldScreenX = 0;
			break;
		case STATE_READY:
			game.gameui.leftsoft = game.app.gameTxtData[3][0];
			golfer.updateScreen();
			// Coming back from RESET through resetAnim skips the background redraw.
			if(laststate != STATE_RESET) {
				game.flagUpdateBG = true;
			}
			game.player1.ball.oldScreenX = 0;
			break;
		case STATE_BACKSWING:
			backSwingStart = System.currentTimeMillis();
			break;
		case STATE_SWINGPAUSE:
			backSwingTime = System.currentTimeMillis();
			// A release before the golfer reaches frame 2 cancels the swing at once, so gameState
			// ends as RESET, not SWINGPAUSE.
			if(golfer.frame < 2) {
				setState(STATE_RESET);
			}
			break;
		case STATE_FORESWING:
			// A stroke is counted when the foreswing starts; game.hole is 1-based.
			game.player1.score[game.hole-1]++;
			golfer.tweakPuttFrames();
			break;
		case STATE_RESET:
			animClock.start(ANIM_TIME);
			break;
		case STATE_CAMDELAY:
			camClock.start(1500);
			break;
		case STATE_DONE:				
			game.gameui.setRightLeft(0);
			game.gameui.setShortLong(0);
			
			// A challenge gets no feedback text and no long-putt stat.
			result = game.getResult();
			
			if(game.gameType != Game.GAME_CHALLENGE) feedback = genFeedback();
			else feedback = "";
			
			game.app.canvas.gamedata.trophies.checkPuttShotTrophies();
			
			if(game.gameType != Game.GAME_CHALLENGE) game.app.canvas.gamedata.playerstats.checkLongPutt(tempHoleDist);
			
			game.glong.setState(GameLong.STATE_INIT);
			
			// delayClock1 then starts delayClock2 in onTimer, whose expiry opens the card.
			delayClock1.start(2000);
			break;
		}
	} //setState()
	
	/**
	 * True while any of the six clocks is started.
	 */
	boolean checkUpdate() {
		if(keyClock.flagStarted) {
			return true;
		}
		if(ballClock.flagStarted) {
			return true;
		}
		if(animClock.flagStarted) {
			return true;
		}
		if(camClock.flagStarted) {
			return true;
		}
		if(delayClock1.flagStarted) {
			return true;
		}
		if(delayClock2.flagStarted) {
			return true;
		}
		
		return false;
	} //checkUpdate()
	
	public void onTimer() 
	{		
		if(ballClock.update()) {

			long currentTime = System.currentTimeMillis();
			
			// rollBall reports whether the ball is still moving; while it is, the ball clock is
			// restarted.
			if (game.player1.ball.rollBall(currentTime)) ballClock.start(BALL_TIME);
			else
			{
				tempHoleDist = game.player1.holeDist;
				
				// The hole also ends once this hole's score passes 11, so play stops at 12
				// strokes.
				if(game.checkHole() || game.player1.score[game.hole-1] > 11) {	
					
					game.app.canvas.gamedata.trophies.checkHoleTrophies();
					
					// On the last hole of the played range, round trophies need the full 1–18
					// range, and a challenge is won by a strictly lower 18-hole total than
					// player2.
					if(game.hole==game.resHole2) {
						if(game.resHole1==1 && game.resHole2==18){
							if(game.gameType != Game.GAME_CHALLENGE) game.app.canvas.gamedata.trophies.checkRoundTrophies();
						}
						
						if(game.gameType == Game.GAME_CHALLENGE) {
							int score1 = 0;
							int score2 = 0;
							
							for(int i = 0; i < 18; i++ ) {
								score1 += game.player1.score[i];
								score2 += game.player2.score[i];
							}								
							if(score1 < score2) {														 
								game.app.canvas.gamedata.trophies.legends[game.challenge] = true;
								game.app.canvas.gamedata.trophies.checkLegendTrophies();
							}
						}						
					}
					
					if(game.gameType != Game.GAME_CHALLENGE) game.app.canvas.gamedata.playerstats.stat[GameData.PlayerStats.HOLES_PLAYED]++;
										
					setState(STATE_DONE);
						
				}
				else
				{
					// The ball stopped short; camClock runs for 1500, then asks for
					// GameLong.STATE_READY through game.doReset.
					setState(STATE_CAMDELAY);
				}
			}
		}
		
		if(animClock.update()) {
			switch(gameState){
			case STATE_BACKSWING:
				// Each tick moves the club back one frame until puttBack; a gimme switches to the
				// foreswing there.
				if(golfer.frame < golfer.puttBack) {
					golfer.frame = golfer.frame + 1;
					if(golfer.frame == golfer.puttBack) {
						backSwingStop = System.currentTimeMillis();
						if (game.doGimme){
							setState(STATE_FORESWING);
						}
					}
				}
				// Holding the backswing longer than backSwingLength + 400 since it started cancels
				// the swing.
				if(backSwingStart + backSwingLength + 400 < System.currentTimeMillis()) {
					setState(STATE_RESET);
				}
				animClock.start(ANIM_TIME);
				break;
			case STATE_SWINGPAUSE:
				animClock.start(ANIM_TIME);
				// After a release the player has 400 to press select or up, or the swing resets.
				if(backSwingTime + 400 < System.currentTimeMillis()) {
					setState(STATE_RESET);
				}
				break;
			case STATE_FORESWING:
				if(golfer.frame < golfer.numFrames-1) golfer.frame = golfer.frame + 1;
				// The ball starts rolling exactly on the puttHit frame.
				if (golfer.frame == golfer.puttHit){
					ballClock.start(BALL_TIME);
					game.app.playSound((byte) 2);
				}
				animClock.start(ANIM_TIME);
				break;
			case STATE_RESET:
				// Steps the club back to frame 0, then resetAnim returns to READY.
				if(golfer.frame > 0) golfer.frame = golfer.frame - 1;
				animClock.start(ANIM_TIME);
				
				if(golfer.frame == 0) {
					resetAnim();
				}
				break;
			}
		}
		
		if(keyClock.update()) {
			keyClock.start(KEY_TIME);
			switch(keyDown) {
			case KeyMap.AVK_UP:
				// Each repeat adds 1966 in yards mode or 6554 otherwise, capped so holeDist +
				// puttDist stays at most 3276800 (50.0 in 16.16).
				target.puttDist += game.yards ? 1966 : 6554;
				
				if(target.puttDist > (3276800 - game.player1.holeDist)) {
					target.puttDist = 3276800 - game.player1.holeDist;
				}
				
				break;
			case KeyMap.AVK_DOWN:
				target.puttDist -= game.yards ? 1966 : 6554;
				
				// The floor keeps holeDist + puttDist at least one step; with holeDist 65536 and a
				// step of 6554, puttDist stops at -58982.
				if(target.puttDist < (0 - game.player1.holeDist + (game.yards ? 1966 : 6554) )) {					
					target.puttDist = 0 - game.player1.holeDist + (game.yards ? 1966 : 6554);
				}
				break;
			case KeyMap.AVK_LEFT:
				// Nearer targets (smaller targd) turn faster: 1, 2, 3 or 4 per repeat.
				if (target.targd > 750000) dir--;
				else if (target.targd > 500000) dir-=2;
				else if (target.targd > 250000) dir-=3;
				else dir-=4;
				
				if(game.quad == 1 || game.quad == 3) {
					// Quadrants 1 and 3 keep dir within -320..100, the others within -100..320;
					// for example, -321 wraps to 39.
					if(dir < -320) dir += 360;
				}
				else {
					if(dir < -100) dir += 360;
				}
				
				break;
			case KeyMap.AVK_RIGHT:
				if (target.targd > 750000) dir++;
				else if (target.targd > 500000) dir+=2;
				else if (target.targd > 250000) dir+=3;
				else dir+=4;

				if(game.quad == 1 || game.quad == 3) {
					if(dir > 100) dir -= 360;
				}
				else {
					if(dir > 320) dir -= 360;
				}

				break;
			}//end switch
			
			target.resetPosition(dir);
			golfer.updateScreen();
		}
		
		if(delayClock1.update()) {
			delayClock2.start(750);
		}
		if(delayClock2.update()) {
			
			setState(STATE_INIT);
			game.card.init(0);
		}
		
		if(camClock.update()) {
			game.doReset = GameLong.STATE_READY;
			game.flagUpdateGU = true;
		}
	} //onTimer()
	
	public void render(Graphics g) {
		if(game.card.active) return;

		g.setColor(0xFF000000);
		
		// In a gimme, READY reached through resetAnim restarts the backswing automatically.
		if(gameState == STATE_READY && game.doGimme) {
			setState(STATE_BACKSWING);
			animClock.start(ANIM_TIME);
		}
		
		switch(gameState) {
		case STATE_MOVECURSOR:
			game.player1.ball.drawBG(g, tEngine.drawSurface);
			golfer.drawBG(g, tEngine.drawSurface);
			target.drawBG(g, tEngine.drawSurface);
			g.fillRoundRect(game.pinx-3,game.piny-3, 6, 6, 90, 90);
				
			game.player1.ball.draw(g);				
			golfer.draw(g);
			target.draw(g);

			break;
		case STATE_READY:
		case STATE_BACKSWING:
		case STATE_SWINGPAUSE:
		case STATE_FORESWING:
		case STATE_RESET:
			game.player1.ball.drawBG(g, tEngine.drawSurface);
			golfer.drawBG(g, tEngine.drawSurface);
					
			game.player1.ball.draw(g);
			golfer.draw(g);
			
			if (game.doGimme)
			{
				game.app.canvas.g_menu.m_font.setFont(0);
				game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][12], g, -1,45,176,false,false,false,false);								
			}
			
			break;
		case STATE_CAMDELAY:
			game.player1.ball.drawBG(g, tEngine.drawSurface);
			golfer.drawBG(g, tEngine.drawSurface);
			game.player1.ball.draw(g);
			golfer.draw(g);
			break;
		case STATE_DONE:
			game.player1.ball.drawBG(g, tEngine.drawSurface);
			golfer.drawBG(g, tEngine.drawSurface);
			game.app.canvas.g_menu.m_font.setFont(0);
			
			golfer.draw(g);

			game.app.canvas.g_menu.m_font.setFont(0);
			
			game.app.canvas.g_menu.m_font.drawText(result + "\n" + feedback, g, -1, 55, 176, false, false, false, false);
			
			game.app.canvas.gamedata.trophies.drawTrophy(g);	
			
			break;
		} //end switch
		
		// Clocks are ticked once per drawn frame.
		onTimer();
	} //render()
	
	boolean keyDown(int keyCode) {
		
		// Releases any direction still repeating first, so only one held key moves the aim.
		if(keyClock.flagStarted) keyUp(keyDown);
		
		// During a gimme all keys are ignored.
		if(!game.doGimme) {
			
			switch(gameState) {
			case STATE_MOVECURSOR:
				switch(keyCode) {
				case KeyMap.AVK_LEFTSOFT:
				case KeyMap.AVK_SELECT: //fire
					setState(STATE_READY);
					break;
				case KeyMap.AVK_RIGHT:
				case KeyMap.AVK_LEFT:
				case KeyMap.AVK_DOWN:
				case KeyMap.AVK_UP:
					keyDown = keyCode;
					keyClock.start(KEY_TIME);
					break;
				}
				break;
			case STATE_READY:
				
				switch(keyCode) {
				case KeyMap.AVK_LEFTSOFT:
					setState(STATE_MOVECURSOR);
				break;
				case KeyMap.AVK_SELECT: //fire
				case KeyMap.AVK_DOWN:
					setState(STATE_BACKSWING);
					animClock.start(ANIM_TIME);
				break;
				}
				break;
			case STATE_SWINGPAUSE:
				switch (keyCode){
					case KeyMap.AVK_SELECT: //fire
					case KeyMap.AVK_UP:
						setState(STATE_FORESWING);
						break;
					default:
					break;
				}
				break;
			}
		}			
		return true;
	} //keyDown()
	
	boolean keyUp(int keyCode) {
		if(!game.doGimme) {
			switch(gameState) {
			case STATE_MOVECURSOR:
				
				switch(keyCode) {
				case KeyMap.AVK_RIGHT:
				case KeyMap.AVK_LEFT:
				case KeyMap.AVK_DOWN:
				case KeyMap.AVK_UP:
					keyClock.cancel();
					target.resetPosition(dir);
					golfer.updateScreen();
					game.flagUpdateGU = true;
					break;
				}
				
				break;
			case STATE_BACKSWING:
				switch(keyCode) {
				// Releasing during the backswing freezes it; how long the key was held decides how
				// far the club went back.
				case KeyMap.AVK_SELECT: //fire
				case KeyMap.AVK_DOWN:
					setState(STATE_SWINGPAUSE);
					break;
				}
			break;
			}
		}
		return true;
	} //keyUp
	
	public String genFeedback() {
		// A 12-stroke hole gets no feedback text.
		if(game.player1.score[game.hole-1] == 12) return "";
		
		// Larger values of game.gameui.num pick harsher messages; 10 or less counts as a good
		// shot.
		if (game.gameui.num > 60) return game.app.gameTxtData[6][0];
		else if (game.gameui.num > 40) return game.app.gameTxtData[6][1];
		else if (game.gameui.num > 20) return game.app.gameTxtData[6][2];
		else if (game.gameui.num > 10) return game.app.gameTxtData[6][3];
		else return ""; //good shot 
	} //genFeedback
}
