/*
 * Places and draws the golf aiming target. resetHole puts it on the pin. resetPosition sets its
 * world x/z from the ball, an aim angle and, off the green, the club distance tables; in overhead
 * view it also places a second cursor at the current club's full distance and may change club.
 * Both resetHole and resetPosition raise update. While update is set, draw calls updateScreen,
 * which reads terrain height and projects the points to screen and minimap; draw then draws
 * cursors and text and stores the positions, which drawBG uses to repaint the background over
 * them.
 */
import TW2006.renderer.tEngine;
import TW2006.renderer.tObject3DInfo;
import TW2006.renderer.tProjVertex3D;
import TW2006.renderer.tVertex3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds the state passed between calls: resetPosition writes world coordinates, updateScreen turns
 * them into screen coordinates, and draw copies those into the old fields that drawBG reads next
 * time.
 */
public class Target
{
	/**
	 * Target's projected screen point for the current camera; the old pair keeps last frame's
	 * values so drawBG can paint over them.
	 */
	int screenX;
	int screenY;
	int oldScreenX;
	int oldScreenY;
	/**
	 * World position of the aim cursor, on the same scale as the ball's worldX/worldZ; worldY
	 * comes from terrain height in updateScreen.
	 */
	int worldX;
	int worldY;
	int worldZ;
	/**
	 * Second set, used only in overhead view: the club cursor at the full distance of the ball's
	 * current club.
	 */
	int screenX2;
	int screenY2;
	int oldScreenX2;
	int oldScreenY2;
	int worldX2;
	int worldY2;
	int worldZ2;
	Game game;
	Image target;
	Image aimt;
	Image clubt;
	/**
	 * puttDist is extra distance added past the pin on the green; swingDist is added to the table
	 * distance for the aim cursor in overhead view. resetHole clears both.
	 */
	int puttDist;
	int swingDist;
	int newangle;
	/**
	 * Minimap points of the target and ball, relative to game.minix and game.miniy.
	 */
	int minitx,minity,minibx,miniby;
	/**
	 * Ball's 2D-camera screen point, one end of the overhead line.
	 */
	int ballx,bally;
	/**
	 * perc is the target distance as a percent of the current club's full distance; targd is the
	 * ball-to-target distance, recomputed by updateScreen.
	 */
	int perc = 0;
	int targd = 0;
	int club = 0;
	/**
	 * Bounding box of the ball-to-club-cursor line last repainted by drawBG.
	 */
	int x=0;
	int y=0;
	int w=0;
	int h=0;

	/**
	 * update makes draw reproject and lets drawBG erase; autoClub false skips automatic club
	 * choice in one resetPosition call.
	 */
	boolean update = false;
	boolean autoClub = true;
	public Target(Game game)
	{
		this.game = game;
		this.worldY = 0;
		this.puttDist = 0;
		this.club = 0;
	}
	public void loadGraphics()
	{
		target = game.app.loadImage("target1.png");
		aimt = game.app.loadImage("aimcursor.png");
		clubt = game.app.loadImage("clubcursor.png");
	}
	public void resetHole()
	{
		// Pin coordinates are shifted left by 12 to match the ball's world scale, as resetPosition
		// also does.
		worldX = game.pin.x << 12;
		worldY = game.pin.y << 12;
		worldZ = game.pin.z << 12;
		puttDist = 0;
		swingDist = 0;
		update = true;
	}
	/**
	 * Only the next resetPosition call is affected, because it sets autoClub back to true at its
	 * end.
	 */
	public void auto()
	{
		autoClub = false;
	}

	/**
	 * Sets the target from the ball along a direction from Mathlib.Angle toward the pin, offset by
	 * angle and camOffset; long and overhead views use club table distances, the green uses the
	 * pin distance.
	 */
	public void resetPosition(int angle)
	{
		if(game.player1.gameArea == Game.GAME_LONG || game.player1.gameArea == Game.GAME_OVERHEAD)
		{
			// Kept so the recursive calls below get the angle from before the quad 2/4 negation
			// and do not flip it twice.
			int passedAngle = angle;
			if(game.quad== 2 || game.quad == 4) angle = -angle;
			int tang = Mathlib.Angle(game.player1.ball.worldX,game.player1.ball.worldZ,game.pin.x << 12,game.pin.z << 12,-angle + game.camOffset);
			int tang2 = tang;
			int tdist = 0;
			int tdist2 = 0;
			int newclubdist = 0;
			int newclubdist2 = 0;
			int nextclubx = 0;
			int nextclubz = 0;
			int nextclubdist = 0;
			if(game.player1.gameArea == Game.GAME_LONG)
			{
				// Long view puts the target at the full table distance of the ball's club; table
				// FULL selects cdist, otherwise cdist2. tdist and tdist2 are the cos and sin
				// parts.
				if(game.player1.ball.table == Ball.FULL) tdist = Mathlib.Mul(Mathlib.intToFP(Ball.cdist[game.player1.ball.club]),Mathlib.Cos(tang));
				else tdist = Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[game.player1.ball.club]),Mathlib.Cos(tang));
				if(game.player1.ball.table == Ball.FULL) tdist2 = Mathlib.Mul(Mathlib.intToFP(Ball.cdist[game.player1.ball.club]),Mathlib.Sin(tang));
				else tdist2 = Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[game.player1.ball.club]),Mathlib.Sin(tang));
			}
			else if(game.player1.gameArea == Game.GAME_OVERHEAD)
			{
				// The aim cursor uses this object's club plus swingDist, while newclubdist places
				// the club cursor at the ball club's table distance.
				if(game.player1.ball.table == Ball.FULL) tdist = Mathlib.Mul(Mathlib.intToFP(Ball.cdist[club] + swingDist),Mathlib.Cos(tang));
				else tdist = Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[club] + swingDist),Mathlib.Cos(tang));
				if(game.player1.ball.table == Ball.FULL) tdist2 = Mathlib.Mul(Mathlib.intToFP(Ball.cdist[club] + swingDist),Mathlib.Sin(tang));
				else tdist2 = Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[club] + swingDist),Mathlib.Sin(tang));
				if(game.player1.ball.table == Ball.FULL) newclubdist = Mathlib.Mul(Mathlib.intToFP(Ball.cdist[game.player1.ball.club]),Mathlib.Cos(tang));
				else newclubdist = Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[game.player1.ball.club]),Mathlib.Cos(tang));
				if(game.player1.ball.table == Ball.FULL) newclubdist2 = Mathlib.Mul(Mathlib.intToFP(Ball.cdist[game.player1.ball.club]),Mathlib.Sin(tang));
				else newclubdist2 = Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[game.player1.ball.club]),Mathlib.Sin(tang));
				// Distance of the next table entry, the lower bound for the automatic club change;
				// skipped at 12 so club + 1 stays in range.
				if(game.player1.ball.club < 12)
				{
					if(game.player1.ball.table == Ball.FULL) nextclubx = Mathlib.FP16toFP12(Mathlib.Mul(Mathlib.intToFP(Ball.cdist[game.player1.ball.club + 1]),Mathlib.Cos(tang2)));
					else nextclubx = Mathlib.FP16toFP12(Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[game.player1.ball.club + 1]),Mathlib.Cos(tang2)));
					if(game.player1.ball.table == Ball.FULL) nextclubz = Mathlib.FP16toFP12(Mathlib.Mul(Mathlib.intToFP(Ball.cdist[game.player1.ball.club + 1]),Mathlib.Sin(tang2)));
					else nextclubz = Mathlib.FP16toFP12(Mathlib.Mul(Mathlib.intToFP(Ball.cdist2[game.player1.ball.club + 1]),Mathlib.Sin(tang2)));
					int nextsq = Mathlib.Mul12(nextclubx,nextclubx) + Mathlib.Mul12(nextclubz,nextclubz);
					// With a zero sum, nextclubdist stays 0, so the increase test below cannot
					// pass.
					if(nextsq != 0)
					{
						nextclubdist = Mathlib.Sqrt12(nextsq);
						nextclubdist = Mathlib.FP12toFP16(nextclubdist);
					}
				}
				targd = 0;
				int pt = 0;
				// Lengths are taken on the 12-bit scale: tdist values are shifted right by 4
				// before Mul12 and Sqrt12, and targd is brought back with FP12toFP16 so it
				// compares with pt2 and nextclubdist.
				int t2 = Mathlib.Mul12((tdist >> 4),(tdist >> 4)) + Mathlib.Mul12((tdist2 >> 4),(tdist2 >> 4));
				int t3 = Mathlib.Mul12((newclubdist >> 4),(newclubdist >> 4)) + Mathlib.Mul12((newclubdist2 >> 4),(newclubdist2 >> 4));
				if(t2 != 0)
				{
					targd = Mathlib.Sqrt12(t2);
				}
				if(t3 != 0)
				{
					pt = Mathlib.Sqrt12(t3);
				}
				// Guarding both sums keeps Div12 from dividing by a zero pt. Example: targd 150
				// and pt 200 give 100 × 0.75 = 75.
				if(t2 != 0 && t3 != 0)
				{
					int temp1 = Mathlib.FP12toInt(Mathlib.Mul12((100 << 12), Mathlib.Div12(targd,pt)));
					perc = temp1;
				}
				else perc = 0;
				targd = Mathlib.FP12toFP16(targd);
				int pt2 = Mathlib.FP12toFP16(pt);
				if(autoClub)
				{
					// Each step changes the club by one and recurses with the angle as it was passed
					// in; the inner call places both cursors for the new club. The club > 0 and
					// club < 12 guards keep decClub and the club + 1 table lookup inside the 0..12
					// range.
					if(targd > pt2 && game.player1.ball.club > 0)				//if our target is greater than max club, drop it down to the next lowest club
					{
						game.player1.ball.decClub();
						game.gameui.setClub(game.player1.ball.club);
						resetPosition(passedAngle);
						return;
					}
					else if(targd < nextclubdist && game.player1.ball.club < 12)			//if we're less than the next clubs distance, bump it up
					{
						game.player1.ball.incClub();
						game.gameui.setClub(game.player1.ball.club);
						resetPosition(passedAngle);
						return;
					}
				}
			}
			// quad picks the signs: 1 subtracts from both x and z, 2 subtracts x and adds z, 3
			// adds both, 4 adds x and subtracts z.
			if(game.quad== 1)
			{
				worldX = game.player1.ball.worldX - tdist;
				worldZ = game.player1.ball.worldZ - tdist2;
				worldX2 = game.player1.ball.worldX - newclubdist;
				worldZ2 = game.player1.ball.worldZ - newclubdist2;
			}
			else if(game.quad== 2)
			{
				tang2 = -tang;
				worldX = game.player1.ball.worldX - tdist;
				worldZ = game.player1.ball.worldZ + tdist2;
				worldX2 = game.player1.ball.worldX - newclubdist;
				worldZ2 = game.player1.ball.worldZ + newclubdist2;
			}
			else if(game.quad== 3)
			{
				worldX = game.player1.ball.worldX + tdist;
				worldZ = game.player1.ball.worldZ + tdist2;
				worldX2 = game.player1.ball.worldX + newclubdist;
				worldZ2 = game.player1.ball.worldZ + newclubdist2;
			}
			else if(game.quad== 4)
			{
				tang2 = -tang;
				worldX = game.player1.ball.worldX + tdist;
				worldZ = game.player1.ball.worldZ - tdist2;
				worldX2 = game.player1.ball.worldX + newclubdist;
				worldZ2 = game.player1.ball.worldZ - newclubdist2;
			}
		}
		else if(game.player1.gameArea == Game.GAME_PUTT)
		{
			// On the green the distance is straight to the pin plus puttDist, not a club table
			// value.
			int pd = Mathlib.FP16Dist(game.player1.ball.worldX,game.player1.ball.worldZ,game.pin.x << 12,game.pin.z << 12);
			if(game.quad== 2 || game.quad == 4) angle = -angle;
			int tang = Mathlib.Angle(game.player1.ball.worldX,game.player1.ball.worldZ,game.pin.x << 12,game.pin.z << 12,-angle + game.camOffset);
			int tdist = Mathlib.Mul(pd + puttDist,Mathlib.Cos(tang));			//optional extra distance for the putter
			int tdist2 = Mathlib.Mul(pd + puttDist,Mathlib.Sin(tang));
			if(game.quad== 1)
			{

				worldX = game.player1.ball.worldX - tdist;
				worldZ = game.player1.ball.worldZ - tdist2;
			}
			else if(game.quad== 2)
			{
				worldX = game.player1.ball.worldX - tdist;
				worldZ = game.player1.ball.worldZ + tdist2;
			}
			else if(game.quad== 3)
			{
				worldX = game.player1.ball.worldX + tdist;
				worldZ = game.player1.ball.worldZ + tdist2;
			}
			else if(game.quad== 4)
			{
				worldX = game.player1.ball.worldX + tdist;
				worldZ = game.player1.ball.worldZ - tdist2;
			}
		}
		// Restores automatic club choice after a one-shot auto() call; update makes the next draw
		// reproject.
		autoClub = true;

		update = true;
	}
	/**
	 * Reads the target height from the terrain, then projects target, ball and, in overhead view,
	 * the club cursor into screen and minimap coordinates.
	 */
	public void updateScreen()
	{
		tVertex3D v = new tVertex3D();
		tObject3DInfo tgi = new tObject3DInfo();

		tObject3DInfo tgi2 = new tObject3DInfo();

		tgi.x = tEngine.C3D_FP16To3DCoords(worldX);
		tgi.z = tEngine.C3D_FP16To3DCoords(worldZ);

		tEngine.getTerrainInfo(Game.m_CurrHole3dData,tgi);

		worldY = tgi.y << 12;

		// If the target lands out of bounds, this walks back toward the ball in twentieths
		// of the offset until another type is found, then takes one more step. Only the height is
		// taken from that point. With an offset of 100, each step is 5.
		if(tgi.type == tEngine.TERRAIN_TYPE_NULL)
		{
			//find out newy
			int px = worldX;
			int pz = worldZ;
			int px2 = Mathlib.Div(worldX - game.player1.ball.worldX,Mathlib.intToFP(20));
			int pz2 = Mathlib.Div(worldZ - game.player1.ball.worldZ,Mathlib.intToFP(20));

			while(tgi.type == tEngine.TERRAIN_TYPE_NULL)
			{
				px -= px2;
				pz -= pz2;

				tgi.x = tEngine.C3D_FP16To3DCoords(px);
				tgi.z = tEngine.C3D_FP16To3DCoords(pz);

				tEngine.getTerrainInfo(Game.m_CurrHole3dData,tgi);
			}
			// The extra step moves one more twentieth past the first point found, further from the
			// edge.
			px -= px2;
			pz -= pz2;
			tgi.x = tEngine.C3D_FP16To3DCoords(px);
			tgi.z = tEngine.C3D_FP16To3DCoords(pz);

			tEngine.getTerrainInfo(Game.m_CurrHole3dData,tgi);

			worldY = tgi.y << 12;

		}

		v.x = tEngine.C3D_FP16To3DCoords(worldX);
		v.y = tEngine.C3D_FP16To3DCoords(worldY);
		v.z = tEngine.C3D_FP16To3DCoords(worldZ);


			// pv is reused; each projected point is copied out before the next projection.
			tProjVertex3D pv = new tProjVertex3D();

			// The target uses the 3D camera in long view and the 2D camera on the green and
			// overhead.
			if(game.player1.gameArea == Game.GAME_LONG) tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_3D,v,pv);
			else if(game.player1.gameArea == Game.GAME_PUTT) tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D,v,pv);
			else if(game.player1.gameArea == Game.GAME_OVERHEAD) tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D,v,pv);


			screenX = pv.s.x;
			screenY = pv.s.y;

			// The map camera gives the minimap ends of the line drawn in long view.
			tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_MAP,v,pv);

			minitx = pv.s.x;
			minity = pv.s.y;

			v.x = tEngine.C3D_FP16To3DCoords(game.player1.ball.worldX);
			v.y = tEngine.C3D_FP16To3DCoords(game.player1.ball.worldY);
			v.z = tEngine.C3D_FP16To3DCoords(game.player1.ball.worldZ);

			tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_MAP,v,pv);

			minibx = pv.s.x;
			miniby = pv.s.y;

			// The ball's 2D point is used for the overhead line.
			tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D,v,pv);

			ballx = pv.s.x;
			bally = pv.s.y;

			if(game.player1.gameArea == Game.GAME_OVERHEAD)
			{

				tgi.x = tEngine.C3D_FP16To3DCoords(worldX2);
				tgi.z = tEngine.C3D_FP16To3DCoords(worldZ2);

				tEngine.getTerrainInfo(Game.m_CurrHole3dData,tgi);

				this.worldY2 = tgi.y << 12;

				// Off the terrain, the club cursor takes the hole's minimum height instead of
				// walking back like the target.
				if(tgi.type == tEngine.TERRAIN_TYPE_NULL) worldY2 = tEngine.C3D_3DCoordsToFP16(game.m_CurrHole3dData.minY);

				v.x = tEngine.C3D_FP16To3DCoords(worldX2);
				v.y = tEngine.C3D_FP16To3DCoords(worldY2);
				v.z = tEngine.C3D_FP16To3DCoords(worldZ2);

				if(game.player1.gameArea == Game.GAME_OVERHEAD) tEngine.getCameraProjectedInfo(tEngine.CAM_TYPE_2D,v,pv);

				screenX2 = pv.s.x;
				screenY2 = pv.s.y;
			}
		// Replaces the targd from resetPosition with the straight x/z distance to the target,
		// which getDistString and the overhead label show.
		this.targd = Mathlib.FP16Dist(this.game.player1.ball.worldX, this.game.player1.ball.worldZ, this.worldX, this.worldZ);
	}
	/**
	 * Repaints bg under last frame's cursors and labels, only while update is set and the old
	 * point lies strictly inside the screen. Each region is set as clip, the whole bg is drawn so
	 * only that region changes, then the clip is reset to the full screen.
	 */
	public void drawBG(Graphics g, Image bg)
	{
		if(update)
		{
			if(oldScreenX > 0 && oldScreenX < game.SCREEN_WIDTH && oldScreenY > 0 && oldScreenY < game.SCREEN_HEIGHT)
			{
				if(game.player1.gameArea == Game.GAME_LONG)
				{
					// target is drawn anchored bottom-centre, so its area lies above the point;
					// the minimap is repainted with a 1-pixel margin to clear the old line.
					g.setClip(oldScreenX - target.getWidth()/2,oldScreenY - target.getHeight(),target.getWidth(), target.getHeight());
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);

					g.setClip(game.minix - 1, game.miniy - 1,game.miniw + 2, game.minih + 2);
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
				}
				else if(game.player1.gameArea == Game.GAME_PUTT)
				{
					g.setClip(oldScreenX - aimt.getWidth()/2,oldScreenY - aimt.getHeight()/2 - 1,aimt.getWidth(), aimt.getHeight() + 2);
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
					// Same 65x20 box where draw puts the distance text, 5 right of and 2 above the
					// point.
					g.setClip(oldScreenX + 5, oldScreenY - 2,65,20);
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
				}
				else if(game.player1.gameArea == Game.GAME_OVERHEAD)
				{
					g.setClip(oldScreenX + 5, oldScreenY - 2,65,20);
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);

					g.setClip(oldScreenX - aimt.getWidth()/2 - 2,oldScreenY - aimt.getHeight()/2 - 2,aimt.getWidth() + 4, aimt.getHeight() + 4);
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);

					g.setClip(oldScreenX2 - clubt.getWidth()/2 - 2,oldScreenY2 - clubt.getHeight()/2 - 2,clubt.getWidth()+ 4, clubt.getHeight() + 4);
					g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);

					//redraw the area covered by the line from the ball to the club cursor


					if(oldScreenX2 < screenX2) oldScreenX2 = screenX2;
					if(oldScreenY2 > screenY2) oldScreenY2 = screenY2;
					// Box around the ball-to-club-cursor line: 4 pixels of margin left and top,
					// size from the gap between the old club point and the ball plus 8, cut to the
					// screen. draw resets oldScreenX2 and oldScreenY2 at its end.
					if(oldScreenX2 < ballx)
					{
						x = oldScreenX2;
						if(screenX2 < x) x = screenX2;
					}
					else x = ballx;
					if(oldScreenY2 < bally)
					{
						y = oldScreenY2;
						if(screenY2 < y) y = screenY2;
					}
					else y = bally;

					x -= 4;
					y -= 4;
					if(x < 0) x = 0;
					if(y < 0) y = 0;
					w = Mathlib.Abs(oldScreenX2 - ballx)+8;
					h = Mathlib.Abs(oldScreenY2 - bally)+8;
					if(x + w > game.SCREEN_WIDTH) w = game.SCREEN_WIDTH - x;
					if(y + h > game.SCREEN_HEIGHT) h = game.SCREEN_HEIGHT - y;


						g.setClip(x,y,w,h);
						g.drawImage(bg, 0, 0,Graphics.LEFT | Graphics.TOP);
					g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);


				}
			}
		}
	}
	/**
	 * Formats targd, a 16-bit fraction value, as feet and inches when game.yards is set, else as
	 * metres with one decimal and the unit text from gameTxtData[2][1].
	 */
	public String getDistString()
	{
		int km = 0;
		int kp = 0;
		int yd = 0;
		if(game.yards)
		{
			// meters to yards, then to feet
			int yards = Mathlib.Mul(Mathlib.Mul(targd,71671),(3 << 16));
			km = Mathlib.toInt(yards);
			// The remainder by 65536 is the fraction; times 12 it gives inches. Example: 10.5 feet
			// leaves 32768, and 32768 × 12 / 65536 is 6, giving 10' 6".
			int mp = yards % 65536;
			mp = Mathlib.Abs(mp);
			kp = Mathlib.toInt(Mathlib.Mul(mp,(12 << 16)));
		}
		else
		{
			int meters = targd;
			km = Mathlib.toInt(meters);
			// Dividing the fraction by 6553 gives tenths: 12.5 m leaves 32768, and 32768 / 6553 is
			// 5, giving 12.5.
			kp = Mathlib.Abs(meters % 65536 / 6553);
		}

		if(game.yards)
		{
			return "" + km + "\' " + kp + "\"";
		}
		else return "" + km + "." + kp + " " + game.app.gameTxtData[2][1];
	}
	/**
	 * Draws only when the target's screen point is on screen, edges included; the old positions
	 * are stored either way, so drawBG can erase what was just placed.
	 */
	public void draw(Graphics g)
	{
		if(update) updateScreen();
		if(screenX >= 0 && screenX <= game.SCREEN_WIDTH && screenY >= 0 && screenY <= game.SCREEN_HEIGHT)
		{
			if(game.player1.gameArea == Game.GAME_LONG)
			{
				g.drawImage(target,screenX,screenY,Graphics.BOTTOM | Graphics.HCENTER);
				g.setColor(0xffff0000);
				// Minimap line from target to ball, clipped to the minimap.
				g.setClip(game.minix, game.miniy,game.miniw, game.minih);
				g.drawLine(game.minix + minitx, game.miniy + minity, game.minix + minibx, game.miniy + miniby);
				g.setClip(0, 0,game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
			}
			else if(game.player1.gameArea == Game.GAME_PUTT)
			{
				// Moving the bottom anchor down by half the image height centres the cursor on the
				// point.
				g.drawImage(aimt,screenX,screenY + aimt.getHeight()/2,Graphics.BOTTOM | Graphics.HCENTER);
				game.app.canvas.g_menu.m_font.setFont(0);
				if(screenX + 5 >= 0 && screenX + 5 <= game.SCREEN_WIDTH && screenY - 2 >= 0 && screenY - 2 <= game.SCREEN_HEIGHT)
					game.app.canvas.g_menu.m_font.drawText(getDistString(), g, screenX + 5,screenY - 2, false, false, false);
			}
			else if(game.player1.gameArea == Game.GAME_OVERHEAD)
			{
				g.setColor(0xffff0000);
				g.drawLine(screenX2,screenY2,ballx,bally);
				// Within 40 pixels of an edge, or past it, the game is flagged to redraw its
				// background and game UI.
				if(screenX >= 40 && screenX <= game.SCREEN_WIDTH - 40 && screenY >= 40 && screenY <= game.SCREEN_HEIGHT - 40);
				else
				{
					game.flagUpdateBG = true;
					game.flagUpdateGU = true;
				}
				g.drawImage(aimt,screenX,screenY + aimt.getHeight()/2,Graphics.BOTTOM | Graphics.HCENTER);
				g.drawImage(clubt,screenX2,screenY2 + clubt.getHeight()/2,Graphics.BOTTOM | Graphics.HCENTER);
				game.app.canvas.g_menu.m_font.setFont(0);
				// Club label from gameui, text from gameTxtData[8][11] and perc, drawn below the
				// distance line.
				game.app.canvas.g_menu.m_font.drawText(game.app.canvas.g_game.gameui.club + game.app.gameTxtData[8][11] + perc + "%", g, screenX + 5,screenY + 6, false, false, false);
				game.app.canvas.g_menu.m_font.drawText(game.MtoY(targd), g, screenX + 5,screenY - 2, false, false, false);
			}
		}
		oldScreenX = screenX;
		oldScreenY = screenY;
		oldScreenX2 = screenX2;
		oldScreenY2 = screenY2;
	}

}
