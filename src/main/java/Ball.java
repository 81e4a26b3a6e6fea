/*
 * Simulates and draws a golf ball in 16.16 fixed point, where 65536 is 1. A shot starts with
 * calcHit, which sets launch velocities and flight time t from the club tables. moveBall is then
 * called each frame and steps ballState from idle through air, bounce and roll, calling calcWind,
 * checkTerrain, calcBounce and calcShotRoll on the way, and returns false once the ball is at
 * rest. Putts take a separate path: rollBall calls calcRoll on its first call, then moves the ball
 * toward the target until it stops or drops. Every terrain lookup writes into the one shared
 * terrainInfo, and draw saves the screen positions that drawBG later paints over.
 */
import TW2006.renderer.tEngine;
import TW2006.renderer.tObject3DInfo;
import TW2006.renderer.tProjVertex3D;
import TW2006.renderer.tVertex3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Ball
{
	/**
	 * Fixed-point constants in the same 16.16 form as the GRAVITY note, where 65536 is 1.
	 */
	static final int TWO = Mathlib.intToFP(2);
	static final int ONEEIGHTY = Mathlib.intToFP(180);
	static final int GRAVITY = 682253;//65536*10.41;
	static final int SHOT_REDUC = 68812;//65536*1.05;
	static final int ONEHALF = 32768;
	
	static final int COS45 = Mathlib.Cos(Mathlib.FP16toRad(Mathlib.intToFP(45)));
	
	static final int NORMFACTOR = 11;
	
	/**
	 * Rolling decelerations in world units per second squared: about 0.29 on the green, 1.53 on
	 * fairway-type ground and 2.14 on rough, sand or desert.
	 */
	static final int GREENDECEL = 19000;
	static final int FAIRDECEL = 100000;
	static final int ROUGHDECEL = 140000;
	
	/**
	 * Full-swing table giving loft in degrees and carry per club index 0 to 11; the trailing zero
	 * lies outside the range incClub and decClub wrap within.
	 */
	static final int[] cloft = {11,15,18,21,24,27,31,35,39,43,48,53,0};
	static final int[] cdist = {275,247,192,182,173,164,156,149,139,132,124,98,0};
	
	/**
	 * Approach table for indices 0 to 9, wrapped the same way; which pair is read depends on
	 * table.
	 */
	static final int[] cloft2 = {18,21,24,27,31,35,39,43,48,53,0};
	static final int[] cdist2 = {151,138,124,110,97,83,69,55,42,28,0};
	
	static final byte FULL = 0;
	static final byte APPR = 1;
	
	/**
	 * table picks the club tables and club indexes into them.
	 */
	byte table = FULL;
	byte club = 0;
	
	//*Screen positions
	int screenX;
	int screenY;
	
	/**
	 * Screen position of the shadow, and in shadow the fixed-point terrain height under the ball
	 * that it was projected from.
	 */
	int shadowX;
	int shadowY;
	int shadow;
	
	/**
	 * Positions from the last draw, used by drawBG to repaint the background over the previous
	 * sprite; zero marks the first frame for putt smoothing.
	 */
	int oldScreenX;
	int oldScreenY;
	
	int oldShadowX;
	int oldShadowY;
	
	/**
	 * Ball position in world fixed point; terrain heights are shifted left 12 bits before being
	 * compared with worldY.
	 */
	int worldX;
	int worldY;
	int worldZ;
	
	int rollDist = 0;
	
	private int windCount = 0;
	
	/**
	 * t holds the planned flight time in seconds in the air phase and the roll time during rolls;
	 * vx, vy, vz are launch or roll velocities, ax, az decelerations, and bx, bz sidespin terms
	 * subtracted as a quadratic in flight.
	 */
	int t;
	int vx;
	int vy;
	int vz;
	int ax;
	int bx;
	int az;
	int bz;
	int dir;
	int xwind;
	int zwind;
	/**
	 * Wind velocity summed over every calcWind update of the current shot, added to the horizontal
	 * velocity in flight and bounce.
	 */
	int windOffsetx;
	int windOffsetz;
	
	/**
	 * Planned carry distance, later divided by 40 for the bounce, and the side angle in radians
	 * from the left/right input.
	 */
	int disti;
	int askew;
	
	static final byte BALL_IDLE = 0;
	static final byte BALL_AIR = 1;
	static final byte BALL_BOUNCE = 2;
	static final byte BALL_ROLL = 3;
	/**
	 * moveBall steps ballState through IDLE, AIR, BOUNCE, ROLL; rollBall uses only IDLE and ROLL.
	 */
	byte ballState = BALL_IDLE;
	
	static final byte BALL_DIST0 = -1;
	static final byte BALL_DIST1 = 0;
	static final byte BALL_DIST2 = 1;
	/**
	 * ballType is -1, 0 or 1 and selects one of three frames in the ball image strip and a shadow
	 * 2 - ballType pixels wide.
	 */
	byte ballType = BALL_DIST0;
	
	/**
	 * startTime is when flight began and bstartTime when the current bounce or roll began, both in
	 * milliseconds.
	 */
	long startTime;
	long bstartTime;
	long millis;
	
	Game game;
	
	int endDist = 0;
	
	/**
	 * Three origins: a is the launch point, b where the bounce started and c where the roll
	 * started; each phase adds its displacement to its own origin.
	 */
	int origXa;
	int origYa;
	int origZa;
	int origXb;
	int origYb;
	int origZb;
	int origXc;
	int origYc;
	int origZc;
	
	/**
	 * Slope drift summed every roll frame from the terrain normal and added on top of the planned
	 * roll path.
	 */
	int puttX;
	int puttZ;
	
	/**
	 * Putt displacement from origXc on the last frame, compared frame to frame to detect when the
	 * ball stops moving forward.
	 */
	int pChangeX;
	int pChangeZ;
	
	tVertex3D normal;	
	tObject3DInfo terrainInfo;
	
	/**
	 * landCam latches once the ball comes within about 15 units of the ground and switches
	 * projection to the 3D camera.
	 */
	boolean landCam = false;
	boolean puttCam = false;
	boolean puttCamDone = false;
	
	/**
	 * When viewChange is set, rollBall holds the putt displacement for one frame and shifts time
	 * by changeTS, in fixed-point seconds, then clears the flag.
	 */
	boolean viewChange = false;
	int changeTS = 0;
	
	/**
	 * Counts of consecutive frames the projected putt position moved each way, used to hold the
	 * screen position steady.
	 */
	int rights = 0, lefts = 0, ups = 0, downs = 0;	
	
	/**
	 * oldTime is the clock value of the last putt frame; pausedTime is subtracted from the clock
	 * in moveBall and rollBall and zeroed when a new phase starts.
	 */
	long oldTime = 0;
	long pausedTime;
	
	public Ball(Game game1)
	{
		// One terrain query object, reused by every lookup in this class.
		terrainInfo = new tObject3DInfo();
		
		game = game1;
		
		oldScreenX = 0;
		oldScreenY = 0;
		
		oldShadowX = 0;
		oldShadowY = 0;
	}
	
	public void reset()
	{
		// Putting all three origins on the current position makes the distance from origXa start
		// at zero, so updateScreen shows frame -1 until the ball moves.
		origXb = worldX;
		origZb = worldZ;
		origYb = worldY;
		origXc = worldX;
		origZc = worldZ;
		origYc = worldY;
		origXa = worldX;
		origZa = worldZ;
		origYa = worldY;
		puttX = 0;
		puttZ = 0;
		oldScreenX = 0;
		windCount = 0;
		ballType = BALL_DIST0;
		ballState = BALL_IDLE;
		windOffsetx = 0;
		windOffsetz = 0;
		landCam = false;
		pausedTime=0;
		oldTime=0;
		viewChange = false;
		changeTS = 0;
		pChangeX = 0;
		pChangeZ = 0;
	}
	
	//*Increments the club variable
	public int incClub()
	{
		// The && skips the increment when table does not match, so only one check changes club;
		// FULL wraps 11 to 0 and APPR wraps 9 to 0.
		if(table == FULL && ++club > 11)
			club = 0;
		if(table == APPR && ++club > 9)
			club = 0;
		
		return club;
	}
	
	//*Decrements the club variable
	public int decClub()
	{
		// Mirrors incClub: below zero wraps to 11 on the full table and to 9 on the approach
		// table.
		if(table == FULL && --club < 0)
			club = 11;
		if(table == APPR && --club < 0)
			club = 9;
		
		return club;
	}
	
	//*Calculates the wind acceleration
	public void calcWind(int time)
	{
		//Don't set new wind values until the time
		if(time < windCount) 
			return;
		

		// windSpeed divided by 10 (655360 is 10 in fixed point) gives the wind strength.
		int magnitude = Mathlib.Div(Mathlib.intToFP(game.windSpeed), 655360);
			
		int fpy = Mathlib.intToFP(-150);
		
		// windDir counts 32 steps around the circle: windDir/32 of 360 degrees, turned to radians,
		// so windDir 8 gives 90 degrees.
		int angleAdjust = Mathlib.FP16toRad(Mathlib.Mul(Mathlib.Div(Mathlib.intToFP(game.windDir), Mathlib.intToFP(32)), ONEEIGHTY*2));
		
		// Both components scale with the ball's height above the terrain over -150, so wind
		// vanishes at ground level; at 75 units up the factor is -0.5, making xwind
		// +0.5·magnitude·cos and zwind -0.5·magnitude·sin.
		xwind = -Mathlib.Mul(Mathlib.Mul(magnitude, Mathlib.Cos(angleAdjust)), Mathlib.Div(worldY - (terrainInfo.y << 12), fpy));
		zwind = Mathlib.Mul(Mathlib.Mul(magnitude, Mathlib.Sin(angleAdjust)), Mathlib.Div(worldY - (terrainInfo.y << 12), fpy));
		
		// Offsets accumulate, so wind pushes the ball further each update; the next update is
		// allowed 20000 (about 0.3 s) later.
		windOffsetx+=xwind;
		windOffsetz+=zwind;
		
		windCount+=20000;
	}
	
	//==================================== Ballistic Calculation Function ========================================//
	public void calcHit(int power, int leftright, int angleOffset)
	{
		// Loft comes from the active table in degrees and is turned into radians.
		int rad=0;
		
		if(table==FULL)
			rad = Mathlib.FP16toRad(Mathlib.intToFP(cloft[club]));
		else if(table==APPR)
			rad = Mathlib.FP16toRad(Mathlib.intToFP(cloft2[club]));
		

		
	 	int fraction = (Mathlib.PI_OVER_2-rad);
		
		//askew : shot offset, 0 = true shot
		askew = Mathlib.Mul(Mathlib.Mul(Mathlib.intToFP(leftright),Mathlib.PI),364);
		
		// askew above is leftright times PI times 364 (about 1/180), i.e. degrees to radians.
		// Carry is the table distance times lie over about 105 times power, so a lie of 105 leaves
		// only power scaling the table value.
		if(table==FULL)
			disti = Mathlib.Mul(Mathlib.Mul(Mathlib.intToFP(cdist[club]),(Mathlib.Div(Mathlib.intToFP(game.player1.lie), 6881200))),power);
		else if(table==APPR)
			disti = Mathlib.Mul(Mathlib.Mul(Mathlib.intToFP(cdist2[club]),(Mathlib.Div(Mathlib.intToFP(game.player1.lie), 6881200))),power);
		
		// Aim is the camera angle plus the offset, degrees to radians.
		dir = Mathlib.FP16toRad(Mathlib.intToFP(game.camAngle + angleOffset));
		
		// Launch speed from the range formula d = v² sin(2θ)/g; a 45 degree loft and disti 100
		// give sqrt(1041), about 32.3.
		int gut = Mathlib.Sqrt(Mathlib.Div(Mathlib.Mul(disti, GRAVITY), Mathlib.Sin(Mathlib.Mul(rad, TWO))));

		vz = Mathlib.Mul(Mathlib.Mul(gut, Mathlib.Cos(rad)), Mathlib.Cos(dir));
		vx = Mathlib.Mul(Mathlib.Mul(gut, Mathlib.Cos(rad)), Mathlib.Sin(dir));
		
		// Sidespin on each axis is half the square root of horizontal speed times sin(askew),
		// signed by game.quad; quadrant 3 leaves both positive.
		if(askew!= 0)
		{
			if(game.quad==2)
				askew = -askew;
			bx= Mathlib.Div(Mathlib.Sqrt(Mathlib.Abs(Mathlib.Mul(vx, Mathlib.Sin(askew)))),131072);
			bz= Mathlib.Div(Mathlib.Sqrt(Mathlib.Abs(Mathlib.Mul(vz, Mathlib.Sin(askew)))),131072);
			
			switch (game.quad)
			{
			case 1:		bx = -bx;
						bz = -bz;
						break;
			case 2:		bx = -bx;
						break;
			case 4:		bz = -bz;
						break;
			}
		}
		vy = Mathlib.Mul(gut, Mathlib.Sin(rad));
		
		// Horizontal travel time for disti, which on level ground equals the 2·vy/g the vertical
		// motion needs to return to launch height.
		t = Mathlib.Div(disti, Mathlib.Mul(gut, Mathlib.Cos(rad)));
		
		// Horizontal speed is raised by about 1.48 and a deceleration of vz/(1.5 t) added; at time
		// t the ball has covered 1.48 × (1 − 1/3), about 0.99, of the unscaled speed times t, so
		// carry stays near disti while the ball slows.
		vz = Mathlib.Mul(vz, 97000);
		az = -Mathlib.Div(vz, Mathlib.Mul(98304, t));
		
		vx = Mathlib.Mul(vx, 97000);
		ax = -Mathlib.Div(vx, Mathlib.Mul(98304, t));
	}
	
	
	
	//*Projectile motion calculation
	public boolean moveBall(long timeMillis)
	{
		int timeElapsed;
		
		// The first call after calcHit records the start time and launch point and moves to
		// BALL_AIR, then falls through so the air branch runs in the same call; timeMillis must be
		// on the System.currentTimeMillis clock since startTime is subtracted.
		if(ballState == BALL_IDLE)
		{
			startTime = System.currentTimeMillis();

			millis = Mathlib.toInt(Mathlib.Mul(t, Mathlib.intToFP(1000)));
			
			ballState++;
		
			timeMillis -= startTime;
			
			origXa = worldX;
			origYa = worldY;
			origZa = worldZ;
			
			terrainInfo.x = tEngine.C3D_FP16To3DCoords(worldX);
			terrainInfo.z = tEngine.C3D_FP16To3DCoords(worldZ);
			tEngine.getTerrainInfo(game.m_CurrHole3dData, terrainInfo);
		
		}
		else if(ballState == BALL_AIR)
			timeMillis -= startTime;

		if(ballState == BALL_AIR)
		{
			// Elapsed flight time in fixed-point seconds, less paused time.
			timeElapsed = Mathlib.Div(Mathlib.intToFP((int)(timeMillis - pausedTime)), Mathlib.intToFP(1000));
			
			
			//*Wind model
			calcWind(timeElapsed);
		
			//*New position
			worldZ = origZa + Mathlib.Mul(vz + windOffsetz, timeElapsed) + Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), az), 32768) - Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), bz), 32768);
			// Each horizontal axis is origin plus (velocity + accumulated wind)·t plus half the
			// drag deceleration·t², minus half the sidespin term·t²; 32768 is one half.
			worldX = origXa + Mathlib.Mul(vx + windOffsetx, timeElapsed) + Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), ax), 32768) - Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), bx), 32768);
			// Height follows vy·t − g·t²/2 doubled, which makes the arc twice as tall but lands at
			// the same time.
			worldY = origYa + Mathlib.Mul(Mathlib.Mul(vy, timeElapsed) - Mathlib.Div(Mathlib.Mul(GRAVITY, Mathlib.Mul(timeElapsed,timeElapsed)), TWO), Mathlib.intToFP(2));
		
			int distToPin = Mathlib.FP16Dist(game.player1.ball.worldX, game.player1.ball.worldZ, game.pin.x << 12, game.pin.z << 12);
			
			// Landing is tested only after half the planned flight, so ground near the launch
			// point above the early arc cannot end the flight.
			if(timeElapsed > t / 2)
			{
				if(checkTerrain())
				{
					// Landing in sand, water or out of bounds ends the shot with no bounce or roll.
					if(terrainInfo.type==tEngine.TERRAIN_TYPE_SANDTRAP || terrainInfo.type==tEngine.TERRAIN_TYPE_WATER || terrainInfo.type==tEngine.TERRAIN_TYPE_NULL)
					{
						worldY = terrainInfo.y << 12;
						
						ballState = BALL_IDLE;
						
						return false;
					}
					else
					{
						// Other ground bounces: calcBounce uses the normal kept by checkTerrain.
						calcBounce();
						ballState = BALL_BOUNCE;
					}
				}
				// Pinseeker trophy: within 20000 (about 0.3 units) of the pin and between 0 and 3
				// units above the terrain.
				if(distToPin<=20000 && (worldY - (terrainInfo.y << 12)) < Mathlib.intToFP(3) && (worldY - (terrainInfo.y << 12)) > 0)
					game.app.canvas.gamedata.trophies.pinseeker = true;
			}
			return true;
		}
		else if(ballState == BALL_BOUNCE)
		{
			// bounceBall returns false when the ball meets the terrain again; the roll is then set
			// up and the call still returns true.
			if(bounceBall(timeMillis - pausedTime))
			{
				return true;
			}
			
			calcShotRoll();
			ballState = BALL_ROLL;
		}
		else if(ballState == BALL_ROLL)
		{
			// False from any branch means the ball is at rest with ballState back at BALL_IDLE.
			if(rollShotBall(timeMillis - pausedTime))
				return true;
			
			ballState = BALL_IDLE;
				
			return false;
		}
		
		return true;
	}
	
	public void calcShotRoll()
	{
		// Restarts the roll clock; the stored roll origin is the landing point.
		pausedTime=0;
		this.origXc = worldX;
		origYc = worldY;
		this.origZc = worldZ;
		
		bstartTime = System.currentTimeMillis();
		
		// Angle between landing point and bounce start, and the full flight-plus-bounce distance
		// from launch.
		int accuracyAngle = Mathlib.Angle(this.origXc, this.origZc, origXb, origZb, 0);
		
		int bounceAccuracy=Mathlib.FP16Dist(worldX, worldZ, origXa, origZa);
		
		// Roll origin shifted back along the bounce direction; the stored origin stays at the landing point
		int origXc = this.origXc;
		int origZc = this.origZc;
		
		// The shift is one thirtieth of that distance (1966080 is 30 in fixed point), signed by
		// where the bounce start lies relative to the landing, so a 150-unit shot moves it about 5
		// units.
		if(origXb>origXc && origZb>origZc)
		{
			origXc -= Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Cos(accuracyAngle));
			origZc -= Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Sin(accuracyAngle));
		}
		else if(origXb>origXc && origZb<origZc)
		{
			origXc -= Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Cos(accuracyAngle));
			origZc += Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Sin(accuracyAngle));
		}
		else if(origXb<=origXc && origZb<=origZc)
		{
			origXc += Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Cos(accuracyAngle));
			origZc += Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Sin(accuracyAngle));
		}
		else if(origXb<origXc && origZb>origZc)
		{
			origXc += Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Cos(accuracyAngle));
			origZc -= Mathlib.Mul(Mathlib.Div(bounceAccuracy, 1966080), Mathlib.Sin(accuracyAngle));
		}
		
		// Velocity points from the ball toward the shifted point and deceleration back, so the
		// ball stops after covering rollDist.
		rollDist = Mathlib.FP16Dist(worldX, worldZ, origXc, origZc);
		int unitX = worldX - origXc;
		int unitZ = worldZ - origZc;
		
		terrainInfo.x = tEngine.C3D_FP16To3DCoords(worldX);
		terrainInfo.z = tEngine.C3D_FP16To3DCoords(worldZ);
		tEngine.getTerrainInfo(game.m_CurrHole3dData, terrainInfo);
		
		int decel;
		// Rough, sand and desert use the rough deceleration; every other type uses the fairway one.
		switch(terrainInfo.type)
		{
			case tEngine.TERRAIN_TYPE_ROUGH:
			case tEngine.TERRAIN_TYPE_SANDTRAP:
			case tEngine.TERRAIN_TYPE_DESERT:
				decel = ROUGHDECEL;
				break;
			default:
				decel = FAIRDECEL;
		}
		
		// From d = a·t²/2: t = sqrt(2d/a) and starting speed a·t; rollDist 5 on fairway (about
		// 1.53) gives t ≈ 2.56 s and speed ≈ 3.9.
		t = Mathlib.Sqrt(Mathlib.Div(Mathlib.Mul(rollDist, TWO), decel));
		
		int tempVel = Mathlib.Mul(t, decel);
		vx = -Mathlib.Mul(tempVel, Mathlib.Div(unitX, rollDist));
		vz = -Mathlib.Mul(tempVel, Mathlib.Div(unitZ, rollDist));
		ax = Mathlib.Mul(decel, Mathlib.Div(unitX, rollDist));
		az = Mathlib.Mul(decel, Mathlib.Div(unitZ, rollDist));
	}
	
	public boolean rollShotBall(long timeMillis)
	{
		// Roll time in fixed-point seconds since calcShotRoll set bstartTime.
		int timeElapsed = Mathlib.Div(Mathlib.intToFP((int)(timeMillis - bstartTime)), Mathlib.intToFP(1000));
		

		terrainInfo.x = tEngine.C3D_FP16To3DCoords(worldX);
		terrainInfo.z = tEngine.C3D_FP16To3DCoords(worldZ);
		tEngine.getTerrainInfo(game.m_CurrHole3dData, terrainInfo);
		
		// Normal components, read as degrees, add their sine to the drift every frame, so on a
		// slope drift grows with frame count, not time.
		if(terrainInfo.normal.x!=0)
			puttX += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(terrainInfo.normal.x, Mathlib.PI), ONEEIGHTY));				
		else
			puttX += Mathlib.Sin(0);	
		
		if(terrainInfo.normal.z!=0)
			puttZ += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(terrainInfo.normal.z, Mathlib.PI), ONEEIGHTY));				
		else
			puttZ += Mathlib.Sin(0);

		// Position is landing point plus drift plus the constant-deceleration path; height is
		// pinned to the terrain.
		worldX = origXc + puttX + Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), ax), 32768) + Mathlib.Mul(vx, timeElapsed);
		worldZ = origZc + puttZ + Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), az), 32768) + Mathlib.Mul(vz, timeElapsed);
		worldY = terrainInfo.y << 12;
		
		// Stops 30000 short of rollDist, after time t, or on a cliff, water or out of bounds.
		if(Mathlib.FP16Dist(worldX, worldZ, origXc, origZc) > rollDist - 30000 || timeElapsed > t 
													|| terrainInfo.type == tEngine.TERRAIN_TYPE_CLIFF || terrainInfo.type==tEngine.TERRAIN_TYPE_WATER || terrainInfo.type == tEngine.TERRAIN_TYPE_NULL)
		{
			ballState = BALL_IDLE;
			return false;
		}
		
		return true;
	}
	
	//*Check height against game board
	public boolean checkTerrain()
	{
		// Besides the landing test, this latches landCam the first time the ball is within 983025
		// (about 15 units) above the ground.
		terrainInfo.x = tEngine.C3D_FP16To3DCoords(worldX);
		terrainInfo.z = tEngine.C3D_FP16To3DCoords(worldZ);
		tEngine.getTerrainInfo(game.m_CurrHole3dData, terrainInfo);
		if(!landCam && (worldY < (terrainInfo.y << 12) + 983025))
			landCam = true;

		// Below the terrain counts as a landing: height is clamped to the surface and the normal
		// kept for calcBounce.
		if(worldY < (terrainInfo.y << 12))
		{
			normal = terrainInfo.normal;
			worldY = (terrainInfo.y << 12);
			
			return true;
		}
		
		return false;
	}
	
	public void calcBounce()
	{
		// Reuses the range formula with one fortieth of the carry, so a 200-unit shot bounces
		// about 5 units; disti is divided in place and keeps the reduced value.
		int rad=0;
		
		pausedTime =0;
		if(table==FULL)
			rad = Mathlib.FP16toRad(Mathlib.intToFP(cloft[club]));
		else if(table==APPR)
			rad = Mathlib.FP16toRad(Mathlib.intToFP(cloft2[club]));
		
		disti = Mathlib.Div(disti, Mathlib.intToFP(40));
		origXb = worldX;
		origYb = worldY;
		origZb = worldZ;
		
		int gut = Mathlib.Sqrt(Mathlib.Div(Mathlib.Mul(disti, GRAVITY), Mathlib.Sin(Mathlib.Mul(rad, TWO))));
		
		// Each horizontal speed has subtracted the cosine of the matching normal component, read
		// as degrees, and the size of gut·sin(askew/2).
		vz = Mathlib.Mul(Mathlib.Mul(gut, Mathlib.Cos(rad)), Mathlib.Cos(dir)) - Mathlib.Cos(Mathlib.Div(Mathlib.Mul(normal.z, Mathlib.PI), ONEEIGHTY)) - Mathlib.Abs(Mathlib.Mul(gut, Mathlib.Sin(Mathlib.Div(askew, TWO))));
		vx = Mathlib.Mul(Mathlib.Mul(gut, Mathlib.Cos(rad)), Mathlib.Sin(dir)) - Mathlib.Cos(Mathlib.Div(Mathlib.Mul(normal.x, Mathlib.PI), ONEEIGHTY)) - Mathlib.Abs(Mathlib.Mul(gut, Mathlib.Sin(Mathlib.Div(askew, TWO))));
		
		// Vertical speed loses gut times the sine of normal.y shifted right 8 bits, read as
		// degrees.
		vy = Mathlib.Mul(gut, Mathlib.Sin(rad)) - Mathlib.Mul(gut, Mathlib.Sin(Mathlib.Div(Mathlib.Mul(normal.y >> 8, Mathlib.PI), ONEEIGHTY)));
		
		bstartTime = System.currentTimeMillis();
	}
	
	public boolean bounceBall(long timeMillis)
	{
		// Bounce runs on its own clock from bstartTime; horizontal motion is linear with wind
		// frozen at its last flight value, since calcWind is not called here.
		long timeBF = timeMillis - bstartTime;
		long timeAF = timeMillis - startTime;
		
		int timeElapsed = Mathlib.Div(Mathlib.intToFP((int)timeBF), Mathlib.intToFP(1000));
		int tElapsed2 = Mathlib.Div(Mathlib.intToFP((int)timeAF), Mathlib.intToFP(1000));
		
		//*New first position from which to integrate
		worldZ = origZb + Mathlib.Mul(vz + windOffsetz, timeElapsed);
		worldX = origXb + Mathlib.Mul(vx + windOffsetx, timeElapsed);
		// Same doubled parabola as flight; true is returned while the ball is still above ground.
		worldY = origYb + Mathlib.Mul(Mathlib.Mul(vy, timeElapsed) - Mathlib.Div(Mathlib.Mul(GRAVITY, Mathlib.Mul(timeElapsed,timeElapsed)), TWO), Mathlib.intToFP(2));
		if(checkTerrain())
			return false;
		
		return true;
	}
	
	public void calcRoll()
	{
		// Putt roll toward game.target; this local rollDist shadows the field. A 2-unit putt on
		// the green gives t = sqrt(4/0.29) ≈ 3.7 s.
		int rollDist = Mathlib.FP16Dist(worldX, worldZ, game.target.worldX, game.target.worldZ);
		int unitX = worldX - game.target.worldX;
		int unitZ = worldZ - game.target.worldZ;
		
		t = Mathlib.Sqrt(Mathlib.Div(Mathlib.Mul(rollDist, TWO), GREENDECEL));
		
		int tempVel = Mathlib.Mul(t, GREENDECEL);
		// Velocity points from ball to target and deceleration against it, so before drift the
		// ball would rest on the target at time t.
		vx = -Mathlib.Mul(tempVel, Mathlib.Div(unitX, rollDist));
		vz = -Mathlib.Mul(tempVel, Mathlib.Div(unitZ, rollDist));
		ax = Mathlib.Mul(GREENDECEL, Mathlib.Div(unitX, rollDist));
		az = Mathlib.Mul(GREENDECEL, Mathlib.Div(unitZ, rollDist));
	}
	
	public boolean rollBall(long timeMillis)
	{
		int tempA = 0,tempB=0;
		int timeElapsed;
		// Paused time comes off the clock before any branch uses it.
		timeMillis -= pausedTime;
		switch(ballState)
		{
			// First call plans the roll, fixes the origin and starts the roll clock; movement
			// begins on the next call.
			case BALL_IDLE:
				calcRoll();
				ballState = BALL_ROLL;
				origXc = worldX;
				origYc = worldY;
				origZc = worldZ;
				bstartTime = System.currentTimeMillis();
				break;			
			case BALL_ROLL:
			
				int pDist = 8000;
				
				// On a viewChange frame timeElapsed equals changeTS as it was before the frame,
				// and changeTS keeps that minus the current elapsed time for later frames.
				if(viewChange) //change happened so adjust times accordingly
					changeTS-=Mathlib.Div(Mathlib.intToFP((int)(timeMillis - bstartTime)), Mathlib.intToFP(1000));
				timeElapsed = Mathlib.Div(Mathlib.intToFP((int)(timeMillis - bstartTime)), Mathlib.intToFP(1000)) + changeTS;
				if(!viewChange) //if this is the first time through after camera change
					if(oldTime!=0)
						tempA = Mathlib.Div(Mathlib.intToFP((int)(oldTime - bstartTime)), Mathlib.intToFP(1000));

				terrainInfo.x = tEngine.C3D_FP16To3DCoords(worldX);
				terrainInfo.z = tEngine.C3D_FP16To3DCoords(worldZ);
				tEngine.getTerrainInfo(game.m_CurrHole3dData, terrainInfo);
				// More than one unit from the hole the drift is multiplied by NORMFACTOR (11);
				// closer in it uses the raw normal, so drift is smaller near the hole.
				if(game.player1.holeDist>65536)
				{					
					if(terrainInfo.normal.x!=0)
						puttX += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(terrainInfo.normal.x*NORMFACTOR, Mathlib.PI), ONEEIGHTY));				

					if(terrainInfo.normal.z!=0)
						puttZ += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(terrainInfo.normal.z*NORMFACTOR, Mathlib.PI), ONEEIGHTY));				
				}
				else
				{
					if(terrainInfo.normal.x!=0)
						puttX += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(terrainInfo.normal.x, Mathlib.PI), ONEEIGHTY));				

					if(terrainInfo.normal.z!=0)
						puttZ += Mathlib.Sin(Mathlib.Div(Mathlib.Mul(terrainInfo.normal.z, Mathlib.PI), ONEEIGHTY));				
				}
				
				int diff = 0;
				int frameStep = 0;
				//Check to see if this is the first time through after camera change
				if(!viewChange)
				{
					tempA=Mathlib.Abs(pChangeX);
					tempB=Mathlib.Abs(pChangeZ);
					
					pChangeX = Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), ax), 32768) + Mathlib.Mul(vx, timeElapsed);
					pChangeZ = Mathlib.Mul(Mathlib.Mul(Mathlib.Mul(timeElapsed, timeElapsed), az), 32768) + Mathlib.Mul(vz, timeElapsed);

					// diff is how much absolute displacement grew since the last frame; once time
					// passes the stopping point v/a of the quadratic it shrinks, diff turns
					// negative and the putt ends.
					diff=Mathlib.Abs(pChangeX)-tempA;
					diff+=Mathlib.Abs(pChangeZ)-tempB;					
					
					frameStep = Mathlib.Div(diff, pDist);
				}

				if(diff<0)
				{
					ballState = BALL_IDLE;
					return false;
				}
				
				// tempA becomes the ball's horizontal distance to the pin after this move.
				worldX = origXc + puttX + pChangeX;
				worldZ = origZc + puttZ + pChangeZ;
				worldY = terrainInfo.y << 12;
				tempB=Mathlib.FP16Dist(origXc, origZc, game.pin.x << 12, game.pin.z << 12);
				tempA=Mathlib.FP16Dist(worldX, worldZ, game.pin.x << 12, game.pin.z << 12);

				// The ball drops only near the pin and only if it moved little this frame.
				// frameStep below 40000 means diff was under 40000*8000/65536, about 4883 units.
				if(tempA<Game.BALLHOLEDIST && frameStep<40000)
				{
					ballState = BALL_IDLE;
					return false;
				}
			
				if(viewChange)
					viewChange=false;

				oldTime = timeMillis;
				break;
		}
		return true;
	}
	
	public void updateScreen()
	{
		// Projection uses the 3D camera once landCam is set or on the long view, the 2D camera for
		// other non-putt views, and for putts 3D only from GamePutt.STATE_READY on.
		tVertex3D tempWorld = new tVertex3D();
		tProjVertex3D tempScreen = new tProjVertex3D();
		
		tempWorld.x = tEngine.C3D_FP16To3DCoords(worldX);
		tempWorld.y = tEngine.C3D_FP16To3DCoords(worldY);
		tempWorld.z = tEngine.C3D_FP16To3DCoords(worldZ);
		
		if(landCam || game.player1.gameArea == Game.GAME_LONG)
			tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_3D, tempWorld, tempScreen);
		else if(game.player1.gameArea != Game.GAME_PUTT)
			tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D, tempWorld, tempScreen);
		else
		{
			if(game.gputt.gameState>=GamePutt.STATE_READY)
				tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_3D, tempWorld, tempScreen);
			else
				tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D, tempWorld, tempScreen);
		}

		// Putt X follows the projection only after more than four consecutive frames moving the
		// same way, or when oldScreenX is zero; with screenX 100, projections 99, 101, 99 keep
		// resetting the counters and screenX stays put.
		if(game.player1.gameArea == Game.GAME_PUTT)
		{
			if(oldScreenX == 0)
				screenX = tempScreen.s.x;
			else
			{
				if(tempScreen.s.x < screenX)
				{
					lefts = 0;
					rights++;
				}
				else if(tempScreen.s.x > screenX)
				{
					rights = 0;
					lefts++;
				}
			}
			if(lefts > 4 || rights > 4)
				screenX = tempScreen.s.x;
			
			
			if(oldScreenY == 0)
				screenY = tempScreen.s.y;
			else
			{
				if(tempScreen.s.y < screenY)
				{
					downs = 0;
					ups++;
				}
				else if(tempScreen.s.y > screenY)
				{
					ups = 0;
					downs++;
				}
			}
			if(ups > 4 || downs > 4)
				screenY = tempScreen.s.y;
		}
		else
		{
			screenX = tempScreen.s.x;
		}
		
		screenY = tempScreen.s.y;
		tempWorld.x = tEngine.C3D_FP16To3DCoords(worldX);
		tempWorld.y = tEngine.C3D_FP16To3DCoords(worldY);
		tempWorld.z = tEngine.C3D_FP16To3DCoords(worldZ);
		
		// The shadow projects the terrain height under the ball; the overhead view shows height as
		// a z offset, so a ball 10 units up puts its shadow 10 units lower in z.
		if(game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD)	
		{
			terrainInfo.x = tEngine.C3D_FP16To3DCoords(worldX);
			terrainInfo.z = tEngine.C3D_FP16To3DCoords(worldZ);
			tEngine.getTerrainInfo(game.m_CurrHole3dData, terrainInfo);
			shadow = (terrainInfo.y << 12);
			
			if(landCam || game.player1.gameArea == Game.GAME_LONG)
			{
				tempWorld.y = tEngine.C3D_FP16To3DCoords(shadow);
				tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_3D, tempWorld, tempScreen);
			}
			else if(game.player1.gameArea == Game.GAME_OVERHEAD)
			{
				tempWorld.z = tEngine.C3D_FP16To3DCoords((worldZ - worldY) + shadow);
				tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D, tempWorld, tempScreen);
			}

			shadowX =  tempScreen.s.x;
			shadowY =  tempScreen.s.y;
		}
		
		// On the long view the frame follows horizontal distance from launch: under 1 gives -1,
		// between 1 and 60 gives 0, over 60 gives 1; exactly 1 or 60 keeps the previous value.
		if(game.player1.gameArea == Game.GAME_LONG)
		{
			if((worldX - origXa == 0) && (worldZ - origZa == 0))
				ballType = BALL_DIST0;
			else if(ballState == BALL_IDLE)
				ballType = BALL_DIST0;
			else
			{
				int distBall = Mathlib.toInt(Mathlib.FP16Dist(worldX, worldZ, origXa, origZa));
				
				if(distBall < 1) 
					ballType = BALL_DIST0;
				else if(distBall > 1 && distBall < 60) 
					ballType = BALL_DIST1;
				else if(distBall > 60)
					ballType = BALL_DIST2;
			}
		}
		else if(game.player1.gameArea == Game.GAME_OVERHEAD)
		{
			// Overhead uses whole units of height above launch: under 8 gives 1, between 8 and 20
			// gives 0, over 20 gives -1; exactly 8 or 20 keeps the previous value.
			int tempFPy = (Mathlib.toInt(worldY) - Mathlib.toInt(origYa));
			if(tempFPy < 8)
				ballType = BALL_DIST2;
			
			if(tempFPy > 8 && tempFPy < 20)
				ballType = BALL_DIST1;
			else if(tempFPy > 20)
				ballType = BALL_DIST0;	
		}
		else	
			ballType = BALL_DIST1;
		
		// With landCam on, the frame is forced to 1 in every view.
		if(landCam)
			ballType = BALL_DIST2;
	}
	
	public void drawBG(Graphics g, Image bg)
	{
		// Paints the background over where ball and shadow were last drawn, using positions draw
		// saved; it must run before draw, which overwrites them.
		if(game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD)
		{
			// The clip is one frame wide (a third of the strip) above the old ball position, plus
			// an 8 by 8 box at the old shadow.
			g.setClip(oldScreenX - game.ball.getWidth() / 3 / 2, oldScreenY - game.ball.getHeight() - 1, game.ball.getWidth() / 3, game.ball.getHeight() + 3);
			g.drawImage(bg, 0, 0, g.LEFT | g.TOP);
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
			
			g.setClip(oldShadowX, oldShadowY, 8, 8);
			g.drawImage(bg, 0, 0, g.LEFT | g.TOP);
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		}
		else if(game.player1.gameArea == Game.GAME_PUTT)
		{
			if(!puttCamDone)
			{
				g.setClip(oldScreenX - game.ball.getWidth() / 6, oldScreenY - game.ball.getHeight() / 2, game.ball.getWidth() / 3, game.ball.getHeight());
				g.drawImage(bg, 0, 0, g.LEFT | g.TOP);
			}
			
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		}
	}
	
	public void draw(Graphics g)
	{
		updateScreen();
		
		// The shadow is a black dot 2 - ballType pixels across: frame -1 gives 3 pixels, frame 1
		// gives 1.
		g.setColor(0x00000000);
		if(game.player1.gameArea == Game.GAME_LONG)
		{

			if(ballState!=BALL_IDLE)
				g.fillRoundRect(shadowX, shadowY, 2 - ballType, 2 - ballType, 45, 45);

			// The clip shows one third of the strip centred on screenX, and the image is shifted
			// by ballType frame widths so the chosen frame lands inside it.
			g.setClip(screenX - game.ball.getWidth() / 3 / 2, screenY - game.ball.getHeight() + ballType + 1, game.ball.getWidth() / 3, game.ball.getHeight());
			g.drawImage(game.ball, screenX - (game.ball.getWidth() / 3) * ballType, screenY + ballType + 1, g.HCENTER | g.BOTTOM);
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		
		}
		else if(game.player1.gameArea != Game.GAME_PUTT)
		{
			g.fillRoundRect(shadowX, shadowY, 2 - ballType, 2 - ballType, 45, 45);

			g.setClip(screenX - game.ball.getWidth() / 3 / 2, screenY - game.ball.getHeight() / 2, game.ball.getWidth() / 3, game.ball.getHeight());
			g.drawImage(game.ball, screenX - (game.ball.getWidth() / 3) * ballType, screenY + game.ball.getHeight() / 2, g.HCENTER | g.BOTTOM);
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);

			if (ballState == BALL_AIR && !landCam)
			{
				game.flagUpdateBG = true;
			}
		}
		else
		{
			// Putts draw the image unshifted, so the middle frame shows; nothing is drawn once
			// puttCamDone is set.
			if(!puttCamDone)
			{
				g.setClip(screenX - game.ball.getWidth() / 3 / 2, screenY - game.ball.getHeight() / 2, game.ball.getWidth() / 3, game.ball.getHeight());
				g.drawImage(game.ball, screenX, screenY + game.ball.getHeight() / 2, g.HCENTER | g.BOTTOM);
			}
			
			g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
		}
		

		// Saved for the next drawBG call.
		oldScreenX = screenX;
		oldScreenY = screenY;
		
		oldShadowX = shadowX;
		oldShadowY = shadowY;
	}
}
