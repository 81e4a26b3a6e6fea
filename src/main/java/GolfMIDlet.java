/*
 * Runs the golf game as a MIDlet. The constructor turns the device or forced locale into a
 * language index, and startApp shows a GCanvas and starts a thread on it. initTextData builds
 * string tables from localised UTF resources by calling nextStringArray again and again; each call
 * parses one line and shrinks the shared textBuffer field. loadSound realises four MIDI players
 * once, and playSound and stopSound switch between them through currentTrack. saveGame and
 * loadGame copy the ball position, options and per-hole scores between the resume fields and
 * record 1 of the TWRecord store.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class GolfMIDlet extends MIDlet
{
  
  Display display = null;
  
  GCanvas canvas = null;
  
  public String[][] gameTxtData = null;
  /**
   * The trailing brackets apply only to menuMiscTxtData, which makes it a String[][] holding one
   * string array per menu screen.
   */
  public String[] menuTitleTxtData = null, menuMiscTxtData[] = null;
  /**
   * menuSoftKeyTxtData is a String[][][] indexed by screen, then 0 or 1 for the two soft-key
   * arrays read for that screen, then item.
   */
  public String[][] menuItemTxtData = null, menuSoftKeyTxtData[] = null;
  
  /**
   * startApp sets this to true when the UNITYDEPLOYED application property starts with any
   * character other than '0'.
   */
  static boolean NETWORK_ON = false;
  
  /**
   * Holds the text not yet parsed, and nextStringArray replaces it after every call, so it has to
   * be a field rather than a local.
   */
  private String textBuffer = null;
  
  /**
   * Index into players of the last track started; stopSound acts only on this one.
   */
  byte currentTrack = 0;
  // Index 0 drive, 1 holed, 2 putt, 3 title music.
  static String[] sndFiles = {"/drive.mid", "/holed.mid", "/putt.mid", "/Stand_Up_single_061805.mid"};
  /**
   * An entry stays null when loadSound cannot create the player for that file.
   */
  Player[] players = new Player[sndFiles.length];
  boolean soundOn = false;
  boolean tips = true;
  
  boolean taps = true;
  boolean yards = true;
  
  /**
   * Mirrors byte 16 of the saved record. saveGameNextHole clears it once the round or challenge
   * has no hole left.
   */
  boolean resume = false;

  /**
   * These resume fields hold the same values, in the same order, as the bytes saveGame writes and
   * loadGame reads.
   */
  int resumex, resumey, resumez;


  byte resumearea;
  byte resumehole1;
  byte resumehole2;
  byte resumetype;
  byte resumecrs;
  byte resumep1;
  byte resumep2;
  byte resumechal;
  byte resumesubchal;
  /**
   * loadGame allocates these with 18 entries, one per hole, and saveGame stores into them, so
   * loadGame must run before a score save.
   */
  byte[] resumescore1;
  byte[] resumescore2;
  byte resumechalindex;
  
  public String locale = null;
  public static String[] Countries = {"EN","DE","ES","FR","IT"};
  /**
   * Set by the constructor and used by initTextData and translateFilename to pick the language
   * suffix.
   */
  public static int CountryIndex = 0;

  /**
   * Resource names are passed without the leading slash, which is added here. The method returns
   * null if createImage throws for any reason.
   */
  public static Image loadImage(String imageName)
  {
    Image img = null;
    
    try
    {
      img = Image.createImage("/" + imageName);
    }
    catch(Exception e)
    {

    }
    
    return img;
  }
  
  /**
   * Each of the numberOfMenuItems screens takes five non-blank lines from the menu file, in order:
   * the title, the items, two soft-key arrays and the misc strings. Ten more lines then come from
   * the game file. If any step throws, only the error is printed and the tables stay partly
   * filled.
   */
  public final void initTextData(int numberOfMenuItems)
  {
    // Menu texts
    gameTxtData = new String[10][];
    menuTitleTxtData = new String[numberOfMenuItems];
    menuItemTxtData = new String[numberOfMenuItems][];
    menuSoftKeyTxtData = new String[numberOfMenuItems][2][];
    menuMiscTxtData = new String[numberOfMenuItems][];
    String[] tempArray = null;
    
    DataInputStream inStream = null;
    // For example "/menu_DE.txt" when CountryIndex is 1.
    String filename = "/menu_" + Countries[CountryIndex] + ".txt";
    System.out.println("Load File: " + filename);
    
                
    
    try
    {
        // readUTF expects a two-byte length followed by modified UTF-8, so each text resource must
        // be stored in that format and be under 65536 bytes.
        inStream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
        textBuffer = inStream.readUTF();
        System.out.println(" velkost stringu = " + textBuffer.length());
        tempArray = null;
        
        if (textBuffer != null)
        {
            for (int i = 0; i < numberOfMenuItems; i++)
            {
                // nextStringArray returns null for blank and comment lines, and this empty loop
                // skips them. The file must hold enough non-blank lines, because the loop ends
                // only when one is found.
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }

               
                // Only the first quoted string on a title line is kept.
                menuTitleTxtData[i] = tempArray[0];
                 
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuItemTxtData[i] = tempArray;
                
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuSoftKeyTxtData[i][0] = tempArray;
                
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuSoftKeyTxtData[i][1] = tempArray;
                
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuMiscTxtData[i] = tempArray;
                
                
            }
        }
        inStream.close();
                
        // Dropping the buffer and the stream before collecting frees the menu text before the
        // second file is read.
        textBuffer = null;
        inStream = null;
        System.gc();
        
        filename = "/game_" + Countries[CountryIndex] + ".txt";
        System.out.println("Load File: " + filename);
        
        inStream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
        textBuffer = inStream.readUTF();
        System.out.println(" velkost stringu = " + textBuffer.length());
        tempArray = null;
        
        // Exactly ten lines fill gameTxtData, which matches the size allocated above.
        for (int i = 0; i < 10; i++)
        {
            while ((tempArray = nextStringArray(textBuffer)) == null)
            {
            }
            gameTxtData[i] = tempArray;
        }
        inStream.close();
        textBuffer = null;
        inStream = null;
        System.gc();
    
        System.out.println("Uspesne nacitanie textov.");
    }
    catch (Exception e)
    {
    	System.out.println("ERROR Strings not loaded!!!");
    }
  }
  
  /**
   * Parses one line of quoted strings from the buffer; the rest of the
   * buffer is kept in textBuffer.
   **/
  private String[] nextStringArray(String data)
  {
    Vector tempVector = new Vector();
    String[] toRet = null;
    boolean insideString = false;
    StringBuffer tempSB = new StringBuffer();
    char tempChar;
    String temp;
    
    int i = 0;

    // Outside quotes, every character is ignored except a newline, which ends the line, and '#',
    // which starts a comment. For example, the line "Play" "" "Options" followed by a newline
    // yields {"Play", null, "Options"}, and textBuffer keeps the text after that newline.
    int limita = data.length();
    
    try
    {
      scan:
      while (i < limita)
      {
        tempChar = data.charAt(i++);


        switch (tempChar)
        {

          case '"' :
            if (insideString)
            {
              insideString = false;
              
            // An empty quoted string is stored as null, so its slot in the result is kept.
            if((temp = tempSB.toString()).length()>0)
            {
              tempVector.addElement(temp);
            }
            else
            {
                tempVector.addElement(null);
            }
              tempSB.delete(0,tempSB.length());
            }
            else
            {
              insideString = true;
            }
            continue;
            
          // A newline inside quotes becomes part of the string, so one string can run over several
          // lines.
          case '\n' :
            if(insideString)
            	tempSB.append(tempChar);
            else
             break scan;
            continue;
          	
          // Strings before the '#' are still returned. For example, "A" # note yields {"A"}, and
          // the comment up to its newline is consumed.
          case '#' :
            if(insideString)
            {
              tempSB.append(tempChar);
            }
            else
            {
              // a comment runs to the end of the line
              while(tempChar != '\n')
              {
                tempChar = data.charAt(i++);
                // This stops at the end of the data, so a comment on the last line with no newline
                // is not read past.
                if(i == limita)
                	break;
              }

              break scan;
            }
            continue;
            
           default :
            if (insideString)
            {
              tempSB.append(tempChar);
            }
            continue;
        }
      }
      
        // With no strings found, toRet stays null and the caller treats the line as blank.
        if (tempVector.size() > 0)
        {
            toRet = new String[tempVector.size()];
            
            for (int j = 0; j < tempVector.size(); j++)
            {
                toRet[j] = (String)tempVector.elementAt(j);
            }
        }
    }
    
    catch (final Exception e)
    {
    }
    
    // i now points just past the newline that ended the line, or at the end of the data, so the
    // next call starts on the following line.
    textBuffer = data.substring(i);
    return toRet;
  }
  /**
   * The try sits inside the loop, so one file that fails leaves only its own entry null. A loop
   * count of 1 makes each clip play once.
   */
  public final void loadSound()
  {
    for (int i = 0; i < sndFiles.length; i++)
    {
    try
    {
      players[i] = Manager.createPlayer(getClass().getResourceAsStream(sndFiles[i]), "audio/midi");
      players[i].realize();
      players[i].setLoopCount(1);
    }
    catch(final Exception e)
    {
    }
    }
  }
  /**
   * trackNo indexes players, one for each of sndFiles. Nothing plays while sound is off.
   */
  public final void playSound(byte trackNo)
  {
    if(soundOn)
    {
      try
      {
        // A running track is stopped first, so only one track plays at a time. Any exception from
        // start is swallowed, and currentTrack then keeps its old value.
        if (players[currentTrack] != null && players[currentTrack].getState() == Player.STARTED)
        {
          stopSound();
        }
        
        players[trackNo].start();
        currentTrack = trackNo;
      }
      catch(final Exception e)
      {
      }
    }
  }

  public final void stopSound()
  {
    if(players[currentTrack] != null)
    {
      try
      {
        if (players[currentTrack].getState() == Player.STARTED)
        {
          // Rewinding before stopping makes the next start of this track play from the beginning.
          players[currentTrack].setMediaTime(0L);
          players[currentTrack].stop();
        }
      }
      catch(final Exception e)
      {
    	 
      }
    }
  }

  public GolfMIDlet()
  {
	 
	  // The Force-Locale application property, when present, overrides the device locale.
	  locale = getAppProperty("Force-Locale");
      if (locale == null)
    	  locale = System.getProperty("microedition.locale");
      
      System.out.println(" lokalizace = " + locale);
 
      if (locale == null) {
    	  locale = "en";
      }
      // Prefix matching maps "de-DE" to index 1. Unknown locales fall back to English. Indices
      // must follow the order of Countries.
      if (locale.toLowerCase().startsWith("en")) {
    	  CountryIndex = 0;
      }
      else if (locale.toLowerCase().startsWith("de")) {
    	  CountryIndex = 1;
      }
      else if (locale.toLowerCase().startsWith("es")) {
    	  CountryIndex = 2;
      }
      else if (locale.toLowerCase().startsWith("fr")) {
    	  CountryIndex = 3;
      }
      else if (locale.toLowerCase().startsWith("it")) {
    	  CountryIndex = 4;
      }
      else {
    	  CountryIndex = 0;
      }
  }

  /**
   * Default MIDlet method. Starts this MIDlet
   **/
  protected final void startApp()
  {
    try
    {
      // The null check makes only the first startApp build the canvas and thread. A later call
      // after pauseApp changes nothing.
      if (display == null)
      {
        String tmpS;
        
        if ((tmpS = getAppProperty("UNITYDEPLOYED")) != null)
        {
          if (tmpS.charAt(0)!='0')
          {
            NETWORK_ON = true;
          }
        }

        canvas = new GCanvas(this);
            

        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        // The canvas is the Runnable, so this thread runs its run method.
        canvas.g_gameThread = new Thread(canvas);
        canvas.g_gameThread.start();
      }
    }
    catch(Exception e)
    {
    }
  }
  
  /**
   * Default MIDlet method. Pauses this MIDlet
   **/
  protected final void pauseApp()
  {
	  
	try 
    {
      // Only a game in play is paused.
      if(canvas.g_gameType == GCanvas.GAME_GOLF)
      {
      	 canvas.pause();
      	 }

      // The current track is stopped whatever the game type.
      stopSound();
    }
    catch (Exception e)
    {
    }
  }
  
  /**
   * Default MIDlet method. Destroys and stops this MIDlet
   **/
  protected final void destroyApp(boolean isUnconditional)
  {
    stopSound();
    // join blocks until the thread started in startApp has returned from run.
    canvas.exitGame();
    try
    {
    	if(canvas.g_gameThread != null)
    		canvas.g_gameThread.join();
    }
    catch(Exception e)
    {
    	
    }
    try
    {
      notifyDestroyed();
    }
    catch (Exception e)
    {
    }
  }
  
  public final void toggleSound()
  {
    // Stopping first silences a track at once when sound is switched off. Switching sound on does
    // not restart a track.
    stopSound();
    
    if(soundOn)
    {
      soundOn = false;
    }
    else
    {
      soundOn = true;
    }
  }


  /**
   * Reads the 64-byte layout that saveGame writes: bytes 0-11 hold three big-endian ints, 12-16
   * five flag bytes, 17-27 eleven state bytes with one skipped, and 28-63 eighteen interleaved
   * pairs for resumescore1 and resumescore2.
   */
  public final boolean loadGame()
  {
    // Fresh arrays are made before the read, so they exist even when it fails.
    resumescore1 = new byte[18];
    resumescore2 = new byte[18];
    
    try
    {
      RecordStore recordStore = null;
      byte[] recordData;
      
      // With false, openRecordStore throws when TWRecord does not exist yet. That goes to the
      // catch, which leaves defaults of no resume, course 0 and hole 1.
      if ((recordData = (recordStore = RecordStore.openRecordStore("TWRecord", false)).getRecord(1)) != null)
      {
        int offset = 0;
        int shift = 0;
        
      shift = 32;
      // Each int is read big-endian, with shifts of 24, 16, 8 and 0. For example, the bytes 00 00
      // 01 2C combine to 300.
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        resumex += (recordData[offset++] & 0xFF) << shift;
      }
      
      shift = 32;
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        resumey += (recordData[offset++] & 0xFF) << shift;
      }
      
      shift = 32;
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        resumez += (recordData[offset++] & 0xFF) << shift;
      }
      
      //Music
      if ((recordData[offset++]) == 1 )
      {
        soundOn = true;
      }
      else
      {
        soundOn = false;
      }
      
      //Yards
      if ((recordData[offset++]) == 1 )
      {
    	  yards = true;
      }
      else
      {
    	  yards = false;
      }
      
      //Tips
      if ((recordData[offset++]) == 1 )
      {
        tips = true;
      }
      else
      {
        tips = false;
      }
      
      //Taps
      if ((recordData[offset++]) == 1 )
      {
        taps = true;
      }
      else
      {
        taps = false;
      }
      
      //Save loaded
      if ((recordData[offset++]) == 1 )
      {
          resume = true;
      }
      else
      {
          resume = false;
      }
      
      resumetype = recordData[offset++]; //gameType
      resumehole1 = recordData[offset++]; //hole
      resumehole2 = recordData[offset++]; //resHole2
      resumearea = recordData[offset++]; //player1.gameArea
      
      //player1.score[hole - 1], not restored
      offset++;
      
      resumecrs = recordData[offset++]; //course
      resumep1 = recordData[offset++]; //golfer.legend[0]
      resumep2 = recordData[offset++]; //golfer.legend[1]
      resumechal = recordData[offset++]; //challenge
      resumesubchal = recordData[offset++]; //sub_challenge
      resumechalindex = recordData[offset++]; //s_challenge_index
      
      for(int i = 0; i < 18; i++)
      {
        //player1.score[i]
        resumescore1[i] = recordData[offset++];
        
        //player2.score[i]
        resumescore2[i] = recordData[offset++];
      }

        
      }
      recordStore.closeRecordStore();
    }
    catch(Exception e)
    {
      resume = false;
      resumecrs = 0;
      resumehole1 = 1;
    }
    // Returns the stored resume flag, or false if the record could not be read.
    return resume;
  }
  
  /**
   * Works out the hole that follows the current one and writes it into the live game just for the
   * call to saveGame. It then puts the hole and challenge index back, so only the stored record
   * moves ahead.
   */
  public final void saveGameNextHole()
  {
    boolean goNext = false;
    byte nextHole;
    byte originalHole = nextHole = canvas.g_game.hole;
    int originalIndex = canvas.g_game.s_challenge_index;
  
    switch(canvas.g_game.gameType)
    {
      case Game.GAME_CHALLENGE:
       
        // A first entry of -1 makes the challenge run straight through the course and end after
        // hole 18.
        if(canvas.gamedata.challenges.cinfo[canvas.g_game.challenge][canvas.g_game.sub_challenge].holes[0] == -1)
        {

          if(++nextHole == 19)
          {
            goNext = true;
          }
        
        }
        else
        {
          // This pre-increment changes the live challenge index, which is restored after the save.
          // A challenge of this kind plays at most three holes.
          if(++canvas.g_game.s_challenge_index < 3)
          {
            if(canvas.gamedata.challenges.cinfo[canvas.g_game.challenge][canvas.g_game.sub_challenge].holes[0] == -2)
            {
              // The -2 marker picks holes 17 and 18 in turn. For example, index 1 gives 16 + 1 =
              // 17.
              nextHole = (byte)(16 + canvas.g_game.s_challenge_index);
            }
            else
            {
              nextHole = canvas.gamedata.challenges.cinfo[canvas.g_game.challenge][canvas.g_game.sub_challenge].holes[canvas.g_game.s_challenge_index];
            }

            goNext = false;
          }
          else
          {
            goNext = true;
          }
        }
        
        break;
        
      default:
        
        // A normal round ends once the current hole equals resHole2, or when the next hole would
        // be 19.
        if(canvas.g_game.hole == canvas.g_game.resHole2)
        {
          goNext = true;
        }
        else
        {
          if(++nextHole == 19)
          {
            goNext = true;
          }
          
          
        }
        
        break;
    }
    
    canvas.g_game.hole = nextHole;
    
    if(goNext)
    {
      // With no hole left, the saved record has its resume byte cleared, so loadGame does not
      // offer to resume.
      resume = false;
    }

    // zaloz novy zaznam so zmeneneym paramsom hodu
    saveGame();
    
    // vrat zaznam do povodneho stavu
    canvas.g_game.hole = originalHole;
    canvas.g_game.s_challenge_index = originalIndex;
  }
  
 
  /**
   * Writes record 1 of TWRecord, either fully when the ball is idle or as an option update of the
   * stored bytes while it moves.
   */
  public final void saveGame()
  {
	   int offset = 0;
    int shift;
    byte [] recordData;
    RecordStore recordStore;
    
    // 64 bytes matches the layout read by loadGame: 12 + 5 + 11 + 36.
    recordData = new byte [64];
    
    // While the ball is moving, only the three option bytes (13-15) of the stored record are
    // overwritten and the rest is kept.
    if(canvas.g_game.player1.ball.ballState != Ball.BALL_IDLE)
    {
      recordData = null;
      
      try
      {
        recordData = (recordStore = RecordStore.openRecordStore("TWRecord", false)).getRecord(1);
        recordStore.closeRecordStore();
      }
      catch(Exception e)
      {
    	  
      }
      
      // Layout: byte 12 is sound, 13 yards, 14 tips, 15 taps and 16 resume, each 1 or 0.
      if(canvas.g_game.yards)
      {
        recordData[13] = 1;
      }
      else
      {
        recordData[13] = 0;
      }
      
      if(canvas.g_game.tips)
      {
        recordData[14] = 1;
      }
      else
      {
        recordData[14] = 0;
      }
      
      if(canvas.g_game.taps)
      {
        recordData[15] = 1;
      }
      else
      {
        recordData[15] = 0;
      }
    }
    else
    {
      // Ints are stored big-endian. For example, worldX 300 becomes the bytes 00 00 01 2C at
      // offsets 0 to 3.
      shift = 32;
      // The resume fields are updated as well as the record.
      resumex = canvas.g_game.player1.ball.worldX;
      
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        recordData[offset++] = (byte) ((resumex >> shift) & 0xFF);
      }
      
      shift = 32;
      resumey = canvas.g_game.player1.ball.worldY;
      
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        recordData[offset++] = (byte) ((resumey >> shift) & 0xFF);
      }
      
      shift = 32;
      resumez = canvas.g_game.player1.ball.worldZ;
      
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        recordData[offset++] = (byte) ((resumez >> shift) & 0xFF);
      }

      if(soundOn)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(canvas.g_game.yards)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(canvas.g_game.tips)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(canvas.g_game.taps)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(resume)
      {
    	  recordData[offset++] = 1;
      }
      else
      {
    	  recordData[offset++] = 0;
      }
      
      // Each assignment updates the resume field and the record byte together, keeping the two in
      // step. Bytes 17 to 27 follow this order.
      recordData[offset++] = (resumetype = canvas.g_game.gameType);
      recordData[offset++] = (resumehole1 = canvas.g_game.hole);
      recordData[offset++] = (resumehole2 = canvas.g_game.resHole2);
      recordData[offset++] = (resumearea = canvas.g_game.player1.gameArea);
      // Byte 21 holds the score of the current one-based hole, so hole - 1 indexes it; loadGame
      // skips this byte.
      recordData[offset++] = canvas.g_game.player1.score[canvas.g_game.hole - 1];
      recordData[offset++] = (resumecrs = canvas.g_game.course);
      recordData[offset++] = (resumep1 = canvas.g_game.golfer.legend[0]);
      recordData[offset++] = (resumep2 = canvas.g_game.golfer.legend[1]);
      recordData[offset++] = (resumechal = (byte)canvas.g_game.challenge);
      recordData[offset++] = (resumesubchal = (byte)canvas.g_game.sub_challenge);
      recordData[offset++] = (resumechalindex = (byte)canvas.g_game.s_challenge_index);
      
      // Bytes 28 to 63 alternate between player 1 and player 2 for holes 1 to 18.
      for(int i = 0; i < 18; i++)
      {
        recordData[offset++] = (resumescore1[i] = canvas.g_game.player1.score[i]);
        recordData[offset++] = (resumescore2[i] = canvas.g_game.player2.score[i]);
      }
      
    }
    
    try
    {
      // With true, the store is created if it is missing. If even that fails, nothing is saved.
      recordStore = RecordStore.openRecordStore("TWRecord", true);
    }
    catch (Exception e)
    {
      return;
    }
    try
    {
      // setRecord fails when record 1 does not exist yet. addRecord then creates it, and in a new
      // store the first record added gets id 1.
      recordStore.setRecord(1, recordData, 0, recordData.length);
    }
    catch (Exception e1)
    {
      try
      {
        recordStore.addRecord(recordData, 0, recordData.length);
      }
      catch (Exception f)
      {
      }
    }
    try
    {
      recordStore.closeRecordStore();
      
    }
    catch (Exception e1)
    {
      return;
    }
  }
  
  /**
   * Inserts the language code before a .crs extension unless the name already contains it. With
   * CountryIndex 1, course1.crs becomes course1_DE.crs. Other names are returned unchanged.
   */
  public static String translateFilename(String hole)
  {
	  if( hole.endsWith(".crs") && hole.indexOf(Countries[CountryIndex]) < 0 ) {
	      hole = hole.substring(0,hole.length()-4) + "_" + Countries[CountryIndex] + ".crs";
	  }
	  return hole;
  }
}
