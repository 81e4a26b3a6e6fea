/*
 * Holds the golf game's persistent data: trophies, player statistics, course pars and distances,
 * golfer names and challenge setups. Trophies and stats are read from record stores when built and
 * written back whenever a value changes. The check methods read the current game's hole, scores
 * and shot data through the app's canvas. Courses and challenges fill their tables by calling
 * tEngine.loadCRS and copying its static arrays, so each copy must follow the load it depends on,
 * and tEngine is left holding the last file loaded.
 */
import TW2006.renderer.tEngine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class GameData
{
	final static byte PLAYMODES=4;
	final static byte HOLES=18;
	GolfMIDlet app;

	//shipped course
	final static String shippedCourseName="Pebble Beach";
	final static String shippedCourseInitials="peb";

	Golfers golfers;
	Courses courses;
	Challenges challenges;
	Trophies trophies;
	PlayerStats playerstats;

	/**
	 * Challenges is built last because its constructor reads course names from the Courses
	 * instance built just before it.
	 */
	public GameData(GolfMIDlet app)
	{
		this.app=app;

		//data objects
		golfers=new Golfers();
		courses=new Courses();
		trophies=new Trophies(this.app);
		playerstats=new PlayerStats(this.app);
		challenges=new Challenges(courses);
	}

	/**
	 * Trophy state is 16 obtained flags plus 5 legend flags, saved together as one 21-byte record,
	 * one byte per flag.
	 */
	class Trophies {

		GolfMIDlet app;
		boolean[] obtained;
		boolean[] legends;
		String[] names;
		String[] descriptions;
		boolean pinseeker=false;
		/**
		 * Marks trophies won since the last resetIndex so drawTrophy can list them; these flags
		 * are never saved.
		 */
		boolean[] drawIndex=new boolean[16];
		static final char NEXT_LINE=0x0A;

		public Trophies(GolfMIDlet app) {
			this.app=app;
			obtained=new boolean[] {false, false, false, false, false,
								   false, false, false, false, false,
								   false, false, false, false, false,
								   false};
			legends=new boolean[]{false, false, false, false, false};
			// If the store or record is missing, the exception is swallowed and every flag stays
			// false.
			try {
				byte[] data=null;
				RecordStore rs = RecordStore.openRecordStore("TWTrophy", false);
				data = rs.getRecord(1);
				int ii = 0;
				// ii is declared outside the loop so the legend bytes can be read from offset 16
				// onward.
				for (; ii < 16; ii++) {
					if (data[ii] == 1) {
						obtained[ii] = true;
					}
					else {
						obtained[ii] = false;
					}
					drawIndex[ii] = false;
				}
				for (int jj = 0; jj < 5; jj++) {
					if (data[ii + jj] == 1) {
						legends[jj] = true;
					}
					else {
						legends[jj] = false;
					}
				}
				rs.closeRecordStore();
			}
			catch (Exception e) {
			}
		}

		void drawTrophy(Graphics g) {
			boolean newtro=false;
			// The text is a header line followed by one line per newly won trophy; nothing is
			// drawn unless at least one drawIndex flag is set.
			String str=app.gameTxtData[9][9];

			//find new obtained trophies, add to new obtained string
			for(int ii=0;ii<16;ii++) {
				if(drawIndex[ii]) {
					newtro=true;
					str+=NEXT_LINE;
					// Trophy names are read at ii+1 in the menu text row, so trophy 0 uses entry
					// 1.
					str+=app.menuMiscTxtData[MenuCanvas.MENU_TROPHY][ii+1];
				}
			}
			if(newtro) {
				MenuCanvas.m_font.drawText(str,g,-1,120,170,false,false,false,false);
			}
		}

		void resetIndex() {
			for (int ii=0;ii<16;ii++) {
			   drawIndex[ii]=false;
			}
		}

		public void trophiesToRMS() {
			byte[] data=new byte[21];
			int ii;
			try {
				RecordStore rs = RecordStore.openRecordStore("TWTrophy",true);
				// Bytes 0 to 15 hold the obtained flags, as 1 or 0.
				for (ii=0;ii<16;ii++) {
					if(obtained[ii]) {
						data[ii]=1;
					}
					else {
						data[ii]=0;
					}
				}
				// ii is 16 after the first loop, so the legends fill bytes 16 to 20.
				for(int jj=0;jj<5;jj++) {
					if(legends[jj]) {
						data[ii+jj]=1;
					}
					else {
						data[ii+jj]=0;
					}
				}
				// setRecord fails when record 1 doesn't exist yet, as in a freshly created store,
				// so the data is added as a new record instead.
				try {
					rs.setRecord(1,data,0,data.length);
				}
				catch(Exception rse) {
					try {
						rs.addRecord(data,0,data.length);
					}
					catch (Exception e){
						//can't write to RMS
					}
				}
				try {
					rs.closeRecordStore();
				}
				catch(Exception rse) {
				}
			}
			catch(Exception e) {
			}
		}

		/**
		 * Each award is saved right away and also flagged for drawTrophy.
		 */
		void obtained(int index) {
			obtained[index]=true;
			drawIndex[index]=true;
			trophiesToRMS();
		}

		public void checkPuttShotTrophies() {
			if(obtained[2]==false)
				if(app.canvas.g_game.gameui.num>45)
					obtained(2);
		}

		public void checkLongShotTrophies() {
			if(obtained[1]==false)  //pinseeker trophy
				if(pinseeker)
					obtained(1);
			// The current hole's score sits at index hole-1 because hole counts from 1; a score of
			// 1 means a hole in one.
			if(obtained[3]==false)  //long hole in one
				if(Mathlib.toInt(app.canvas.g_game.shotDist)>273)
					if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==1)
						obtained(3);
			// Needs the shot to have ended on green terrain, a one-stroke score and a par of 4.
			if(obtained[4]==false)  //hole in one on a par 4
				if(app.canvas.g_game.newTerrainInfo.type==tEngine.TERRAIN_TYPE_GREEN)
					if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==1)
						if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]==4)
							obtained(4);
		}

		public void checkHoleTrophies() {
			if(obtained[5]==false)
			if(Mathlib.toInt(app.canvas.g_game.shotDist)<54 && Mathlib.toInt(app.canvas.g_game.shotDist)>27)
				if(app.canvas.g_game.glong.init)
					if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]!=1)
						obtained(5);
			if(obtained[0]==false)  //eagle trophy
				if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==2)
					if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]!=3)
						obtained(0);
			if(obtained[10]==false) //eagles on two holes in a row
				if(app.canvas.g_game.hole>1)
					if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==2)
						if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-2]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-2]==2)
							if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]!=3)
								if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-2]!=3)
										obtained(10);
			if(obtained[8]==false)  //birdie streak trophy
				if(app.canvas.g_game.hole>4)
					if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]!=0)
						if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-2]!=0)
							if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-3]!=0)
								if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-4]!=0)
									if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-5]!=0)
										if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]>=1)
											if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-2]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-2]>=1)
												if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-3]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-3]>=1)
													if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-4]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-4]>=1)
														if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-5]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-5]>=1)
															obtained(8);
			if(obtained[9]==false)  //albatross trophy
				if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]!=1)
					if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]-app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==3)
						obtained(9);
			if(obtained[11]==false)  //hole in one
				if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==1)
					obtained(11);
		}

		public void checkRoundTrophies() {
			// Counts over all 18 holes: hole in one (score 1), birdie (par-score 1), eagle (2),
			// albatross (3) and bogey (-1), plus the total strokes.
			int albs=0,eags=0,bgs=0,bds=0,hios=0, score=0;
			for(int ii=0;ii<HOLES;ii++) {
				if(app.canvas.g_game.player1.score[ii]==1) {
					hios++;
				}
				if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][ii]-app.canvas.g_game.player1.score[ii]==1) {
					bds++;
				}
				if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][ii]-app.canvas.g_game.player1.score[ii]==2) {
					eags++;
				}
				if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][ii]-app.canvas.g_game.player1.score[ii]==3) {
					albs++;
				}
				if(app.canvas.gamedata.courses.par[app.canvas.g_game.course][ii]-app.canvas.g_game.player1.score[ii]==-1) {
					bgs++;
				}
				score+=app.canvas.g_game.player1.score[ii];
			}
			if(obtained[6]==false)  //bogey free
				if(bgs==0)
					obtained(6);
			// Counts holes under par by summing birdies, eagles and albatrosses; e.g. 7 birdies
			// and 3 eagles reach 10.
			if(obtained[12]==false) //ten holes under par
				if(bds+eags+albs>=10)
					obtained(12);
			if(obtained[7]==false)  //round under 60
				if(score<60)
					obtained(7);
			if(obtained[13]==false) //four eagle trophy
				if(eags>=4)
					obtained(13);
			if(obtained[14]==false) //two hole in one trophy
				if(hios>=2)
					obtained(14);
		}

		public void checkLegendTrophies() {
			//legend trophy: all legends with network on, the first legend without
			if(app.NETWORK_ON && !obtained[15]) {
				if(legends[0] && legends[1] && legends[2] && legends[3] && legends[4]) {
					obtained(15);
					// Returns right away because obtained() has already saved the flags.
					return;
				}
			}
			else if(!app.NETWORK_ON && !obtained[15]) {
				if(legends[0]) {
					obtained(15);
					return;
				}
			}
			// Reached when no legend trophy was awarded; the flags are still saved.
			trophiesToRMS();
		}
	}

	class PlayerStats {

		GolfMIDlet app;

		static final byte HOLES_PLAYED=0;
		static final byte CHALLENGES_WON=1;
		static final byte BEST_ROUND=2;
		static final byte HOLES_IN_ONE=3;
		static final byte BIRDIES=4;
		static final byte EAGLES=5;
		static final byte DBL_EAGLES=6;
		static final byte LONGEST_PUTT=7;
		static final byte LONGEST_DRIVE=8;
		/**
		 * Nine counters, indexed by the constants above and saved as 4 bytes each.
		 */
		int[] stat;
		int num_stats=9;

		public PlayerStats(GolfMIDlet app) {
			this.app=app;
			// Counters start at zero because statsFromRMS adds into them; with no saved record
			// they stay zero.
			stat=new int[num_stats];
			for(int ii=0;ii<num_stats;ii++) {
				stat[ii]=0;
			}
			statsFromRMS();
		}

		public void statsFromRMS() {

			byte[] data=null;
			int ii=0,jj=0,ll=0,yy=0;
			int bit=24;

			try {
				RecordStore rs = RecordStore.openRecordStore("TWStats",false);
				data=rs.getRecord(1);
				for(;ii<num_stats;ii++) {
					// Each stat is rebuilt big-endian from four bytes, e.g. bytes 0,0,1,44 give
					// (1<<8)+44 = 300.
					bit=24;
					for(ll=0;ll<4;ll++) {
						// Masking with 0xff stops a negative byte from sign-extending before the
						// shift.
						jj=(data[yy++]&0x000000ff);
						jj=(jj<<bit);
						stat[ii]+=jj;
						bit-=8;
					}
				}
				rs.closeRecordStore();
			}
			catch(Exception e){
				//nothing to import
			}
		}

		public void statsToRMS() {

			// 9 stats times 4 bytes gives a 36-byte record.
			byte[] data=new byte[num_stats*4];
			int ii=0,jj=0,yy=0,bit=24;

			try {
				RecordStore rs = RecordStore.openRecordStore("TWStats",true);
				for(ii=0;ii<num_stats;ii++) {
					bit=24;
					for(jj=0;jj<4;jj++) {
						// Writes the highest byte first, shifting by 24, 16, 8 then 0, to match
						// statsFromRMS.
						data[yy++]=(byte)((stat[ii]>>bit)&0xff);
						bit-=8;
					}
				}
				// As with trophies, the record is added when record 1 can't be set yet.
				try {
					rs.setRecord(1,data,0,data.length);
				}
				catch(Exception rse) {
					try {
						rs.addRecord(data,0,data.length);
					}
					catch (Exception e){
						//can't write to RMS
					}
				}
				try {
					rs.closeRecordStore();
				}
				catch(Exception rse) {
				}
			}
			catch(Exception e) {}
		}

		/**
		 * Keeps the lowest score and saves only when it improves. 0 is also the value before any
		 * round (and after a reset), so the first round is kept whatever its score.
		 */
		public void checkBestScore(int score) {
			if(score<stat[BEST_ROUND] || stat[BEST_ROUND]==0) {
				stat[BEST_ROUND]=score;
				statsToRMS();
			}
		}

		public void checkLongShot(int dist) {
			// The distance is converted with Mathlib.toInt both for the comparison and for what is
			// stored, so the stat holds the converted value.
			if(Mathlib.toInt(dist)>stat[LONGEST_DRIVE]) {
				stat[LONGEST_DRIVE]=Mathlib.toInt(dist);
				statsToRMS();
			}
		}

		public void checkLongPutt(int dist) {
			if(Mathlib.toInt(dist)>stat[LONGEST_PUTT]) {
				stat[LONGEST_PUTT]=Mathlib.toInt(dist);
				statsToRMS();
			}
		}

		/**
		 * A score of 0 on the current hole is skipped. Otherwise a hole in one is tested first, so
		 * a par-3 ace counts only as a hole in one and not as an eagle. The stats are saved on
		 * every call.
		 */
		public void checkScores() {
			if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]!=0) {
				if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]==1)
					stat[HOLES_IN_ONE]++;
				else if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]-app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]==-1)
					stat[BIRDIES]++;
				else if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]-app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]==-2)
					stat[EAGLES]++;
				else if(app.canvas.g_game.player1.score[app.canvas.g_game.hole-1]-app.canvas.gamedata.courses.par[app.canvas.g_game.course][app.canvas.g_game.hole-1]==-3)
					stat[DBL_EAGLES]++;
			}
			statsToRMS();
		}
	}

	class Courses {

		//courses
		static final int PEBBLE=0;
		static final int BAY=1;
		static final int SHERWOOD=2;
		static final int SAWGRASS=3;
		static final int SCOTTSDALE=4;

		/**
		 * Sets the size of the par and dists tables, which are indexed by the course constants.
		 */
		int num_courses=5;
		String[] names={"Pebble Beach Golf Links",
				  "Bay Hill Club",
				  "Sherwood Country Club",
				  "TPC at Sawgrass",
				  "TPC at Scottsdale"};
		int[][] dists;
		byte[][] par;

		public Courses()
		{
			loadCourses();
		}

		public void loadCourses()
		{
			int ii,jj;

			// Each course gets 18 holes of par and distance copied from tEngine after its file is
			// loaded.
			par = new byte[num_courses][18];
			dists = new int[num_courses][18];

			//course data
			for (ii = 0; ii < num_courses; ii++)
			{
				// The file name comes from the course's full name plus ".crs", passed through
				// GolfMIDlet.translateFilename.
				tEngine.loadCRS(GolfMIDlet.translateFilename(names[ii] + ".crs"));
				for (jj = 0; jj < 18; jj++)
				{
					par[ii][jj] = tEngine.par[jj];
					dists[ii][jj] = tEngine.dist[jj];
				}
			}
				//special: shipped crs
			if(app.NETWORK_ON) {
				// Course 0 is then replaced by the shipped course file; the network setting
				// chooses between the two files.
				tEngine.loadCRS(GolfMIDlet.translateFilename(shippedCourseInitials+".crs"));
			}
			else
				tEngine.loadCRS(GolfMIDlet.translateFilename(shippedCourseInitials+"2.crs"));

			for (ii = 0; ii < 18; ii++)
			{
				par[0][ii] = tEngine.par[ii];
				dists[0][ii] = tEngine.dist[ii];
			}
		}
	}

	class Golfers {

		//golfer data (globals)
		static final int WOODS=0;
		static final int PALMER=1;
		static final int NICKLAUS=2;
		static final int DALY=3;
		static final int SINGH=4;

		/**
		 * Names are indexed by the golfer constants above.
		 */
		String[] names={"Tiger Woods",
						"Arnold Palmer",
						"Jack Nicklaus",
						"John Daly",
						"Vijay Singh"};
		int num_golfers=5;

		public Golfers()
		{
		}
	}

	class Challenges {

		Courses course;
		class CInfo {
			byte[] holes;
			int[] ballx, ballz;
			int stroke;
		}
		/**
		 * The two tables pair up by challenge index, e.g. challenge 1 uses course BAY with golfer
		 * SINGH.
		 */
		int[] courses;               				 //indexes to courses
		int[] golfers;               				 //indexes to golfers
		int num_challenges=5, num_sub_challenges=4;	 //total amt of challenges and sub challenges per challenge
		/**
		 * Set to true when a course file holds no challenge data, which is detected when its first
		 * challenge type is 0.
		 */
		boolean[] chalNull;                          //challenges without challenge data
		String[][] descrips;                         //string[challenges][subchallenges]
		CInfo[][] cinfo;                             //cinfo[challenges][subchallenges]

		public Challenges(Courses course) {
			this.course=course;
			courses=new int[]{Courses.PEBBLE, Courses.BAY, Courses.SHERWOOD, Courses.SAWGRASS, Courses.SCOTTSDALE};
			golfers=new int[]{Golfers.DALY, Golfers.SINGH, Golfers.PALMER, Golfers.WOODS, Golfers.NICKLAUS};
			chalNull=new boolean[num_challenges];
			cinfo=new CInfo[num_challenges][num_sub_challenges];
			reloadChallenges();
		}

		/**
		 * Rebuilds every challenge entry with fresh 3-element arrays. Entry 0 comes from the
		 * shipped course file and is always marked as present. Entries 1 to 4 come from their
		 * course files.
		 */
		public void reloadChallenges() {
			int ii,jj;
			//create challenge structs
			for (ii=0;ii<num_challenges;ii++)
				for(jj=0;jj<4;jj++) {
					cinfo[ii][jj]=new CInfo();
					cinfo[ii][jj].holes=new byte[3];
					cinfo[ii][jj].ballx=new int[3];
					cinfo[ii][jj].ballz=new int[3];
				}
			descrips=new String[num_challenges][4];
			//get Shipped challenge
			if(app.NETWORK_ON) {
				tEngine.loadCRS(GolfMIDlet.translateFilename(shippedCourseInitials+".crs"));
			}
			else
				tEngine.loadCRS(GolfMIDlet.translateFilename(shippedCourseInitials+"2.crs"));
			// not all crs have challenges (null corresponding challenge)
			chalNull[0]=false;
			loadChallengesInfo(0);
			//get standard challenges
			for (ii = 1; ii < num_challenges; ii++)
			{
				// loadCRS refills tEngine's challenge arrays, so loadChallengesInfo must run
				// before the next course is loaded.
				tEngine.loadCRS(GolfMIDlet.translateFilename(course.names[courses[ii]] + ".crs"));
				if (tEngine.chgType[0] == 0) {
					chalNull[ii] = true;
				}
				else { // challenge data exists, so put in challenge array
					loadChallengesInfo(ii);
					chalNull[ii] = false;
				}
			}
		}

		public void loadChallengesInfo(int index) {
			for (int ii=0; ii<4; ii++)
			{
				// Type 1 copies holes and sets the ball positions to -1. Type 2 copies holes and
				// ball positions. Types 3 and 4 set ball positions to -1 and put -2 or -1 in
				// holes[0]. Any other type leaves the fresh arrays at zero.
				switch (tEngine.chgType[ii])
				{
					case 1:
						for (int jj = 0; jj < 3; jj++)
							{
							cinfo[index][ii].holes[jj] = tEngine.chgHoles[ii][jj];
							cinfo[index][ii].ballx[jj] = -1;
							cinfo[index][ii].ballz[jj] = -1;
						}
						break;
					case 2:
						for(int jj=0; jj<3; jj++)
						{
							cinfo[index][ii].holes[jj] = tEngine.chgHoles[ii][jj];
							cinfo[index][ii].ballx[jj] = tEngine.chgBallX[ii][jj];
							cinfo[index][ii].ballz[jj] = tEngine.chgBallZ[ii][jj];
						}
						break;
					case 3:
						for(int jj=0; jj<3; jj++)
							{
								cinfo[index][ii].ballx[jj] = -1;
								cinfo[index][ii].ballz[jj] = -1;
							}
						cinfo[index][ii].holes[0] = -2;
						break;
					case 4:
						for(int jj=0; jj<3; jj++)
							{
								cinfo[index][ii].ballx[jj] = -1;
								cinfo[index][ii].ballz[jj] = -1;
							}
						cinfo[index][ii].holes[0] = -1;
						break;

				}
				// stroke and the description are copied for all four sub-challenges whatever their
				// type.
				cinfo[index][ii].stroke=tEngine.chgVicCond1[ii];
				descrips[index][ii]=tEngine.chgText[ii];
			}
		}

	}
}
