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
  
  GameCanvas game = null;
  
  public String[][] gameTexts = null;
  public String[] menuTitles = null, menuExtras[] = null;
  public String[][] menuItems = null, menuOptions[] = null;
  
  static boolean unityDeployed = false;
  
  private String textBuffer = null;
  
  byte currentTrack = 0;
  Player[] players = new Player[1];
  boolean musicEnabled = false;
  boolean sfxEnabled = true;
  
  boolean hintsEnabled = true;
  boolean soundEnabled = true;
  
  boolean saveLoaded = false;

  int statOne, statTwo, statThree;


  byte courseId;
  byte holeNumber;
  byte strokeLimit;
  byte gameState;
  byte par;
  byte ballX;
  byte ballY;
  byte cursorX;
  byte cursorY;
  byte[] savedTableA;
  byte[] savedTableB;
  byte shotCount;
  
  public String locale = null;
  public static String[] languages = {"EN","DE","ES","FR","IT"};
  public static int langIndex = 0;

  /**
   * Returns null when the image cannot be loaded, so callers must check.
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
  
  public final void loadTexts(int numberOfMenuItems)
  {
    // Menu texts
    gameTexts = new String[10][];
    menuTitles = new String[numberOfMenuItems];
    menuItems = new String[numberOfMenuItems][];
    menuOptions = new String[numberOfMenuItems][2][];
    menuExtras = new String[numberOfMenuItems][];
    String[] tempArray = null;
    
    DataInputStream inStream = null;
    // For example "/menu_DE.txt" when langIndex is 1.
    String filename = new StringBuffer().append("/menu_").append(languages[langIndex]).append(".txt").toString();
    System.out.println((new StringBuffer()).append("Load File: ").append(filename).toString());
    
                
    
    try
    {
        inStream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
        // readUTF expects a two-byte length prefix, which caps each text file at 65535 encoded
        // bytes.
        textBuffer = new String(inStream.readUTF());
        System.out.println((new StringBuffer()).append(" velkost stringu = ").append(textBuffer.length()).toString());
        tempArray = null;
        
        if (textBuffer != null)
        {
            // Each menu item takes five non-empty lines in this order: title (only its first
            // string is kept), items, two option lists, then extras.
            for (int i = 0; i < numberOfMenuItems; i++)
            {
                // Repeats until a line yields at least one quoted string, so blank and comment
                // lines are skipped.
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }

               
                menuTitles[i] = tempArray[0];
                 
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuItems[i] = tempArray;
                
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuOptions[i][0] = tempArray;
                
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuOptions[i][1] = tempArray;
                
                
                while ((tempArray = nextStringArray(textBuffer)) == null)
                {
                }
                menuExtras[i] = tempArray;
                
                
            }
        }
        inStream.close();
                
        textBuffer = null;
        inStream = null;
        // The first buffer is dropped before the second file is read, so both texts are never held
        // at once.
        System.gc();
        
        filename = new StringBuffer().append("/game_").append(languages[langIndex]).append(".txt").toString();
        System.out.println((new StringBuffer()).append("Load File: ").append(filename).toString());
        
        inStream = new DataInputStream(filename.getClass().getResourceAsStream(filename));
        textBuffer = new String(inStream.readUTF());
        System.out.println((new StringBuffer()).append(" velkost stringu = ").append(textBuffer.length()).toString());
        tempArray = null;
        
        for (int i = 0; i < 10; i++)
        {
            while ((tempArray = nextStringArray(textBuffer)) == null)
            {
            }
            gameTexts[i] = tempArray;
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
            
          case '\n' :
            if(insideString)
            	tempSB.append(tempChar);
            else
             break scan;
            continue;
          	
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
    
    textBuffer = data.substring(i);
    return toRet;
  }
  public final void startMusic()
  {
    try
    {
      players[0] = Manager.createPlayer(getClass().getResourceAsStream("/Stand_Up_single_061805.mid"), "audio/midi");
      players[0].realize();
      // A loop count of 1 plays the track once.
      players[0].setLoopCount(1);
    }
    catch(final Exception e)
    {
    }
  }
  /**
   * trackNo must index players, which holds one entry. Nothing plays while music is off.
   */
  public final void playTrack(byte trackNo)
  {
    if(musicEnabled)
    {
      try
      {
        if (players[currentTrack].getState() == Player.STARTED)
        {
          stopMusic();
        }
        
        players[trackNo].start();
        currentTrack = trackNo;
      }
      catch(final Exception e)
      {
      }
    }
  }

  public final void stopMusic()
  {
    if(players[currentTrack] != null)
    {
      try
      {
        if (players[currentTrack].getState() == Player.STARTED)
        {
          // Rewinding makes the next start play from the beginning.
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
	 
	  // A Force-Locale application property overrides the device locale.
	  locale = getAppProperty("Force-Locale");
      if (locale == null)
    	  locale = System.getProperty("microedition.locale");
      
      System.out.println((new StringBuffer()).append(" lokalizace = ").append(locale).toString());
 
      if (locale == null) {
    	  locale = "en";
      }
      // Prefix matching maps "de-DE" to index 1. Unknown locales fall back to English. Indices
      // must follow the order of languages.
      if (locale.toLowerCase().startsWith("en")) {
    	  langIndex = 0;
      }
      else if (locale.toLowerCase().startsWith("de")) {
    	  langIndex = 1;
      }
      else if (locale.toLowerCase().startsWith("es")) {
    	  langIndex = 2;
      }
      else if (locale.toLowerCase().startsWith("fr")) {
    	  langIndex = 3;
      }
      else if (locale.toLowerCase().startsWith("it")) {
    	  langIndex = 4;
      }
      else {
    	  langIndex = 0;
      }
  }

  /**
   * Default MIDlet method. Starts this MIDlet
   **/
  protected final void startApp()
  {
    try
    {
      // On resume after a pause, display is already set, so no second canvas or thread is created.
      if (display == null)
      {
        String tmpS;
        
        if ((tmpS = getAppProperty("UNITYDEPLOYED")) != null)
        {
          // Any value not starting with '0' counts as deployed.
          if (tmpS.charAt(0)!='0')
          {
            unityDeployed = true;
          }
        }

        game = new GameCanvas(this);
            

        display = Display.getDisplay(this);
        display.setCurrent(game);
        game.gameThread = new Thread(game);
        game.gameThread.start();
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
    	GameCanvas.resuming = false;
		GameCanvas.hidden = true;
       
    
  
      // State 0 skips the in-game pause.
      if(game.state != 0)
      {
      	 game.pauseGame();
      	 }

      stopMusic();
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
    stopMusic();
    // Joining waits for the game thread to finish before notifyDestroyed.
    game.requestStop();
    try
    {
    	if(game.gameThread != null)
    		game.gameThread.join();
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
  
  public final void toggleMusic()
  {
    // Stops first so turning music off silences it at once.
    stopMusic();
    
    if(musicEnabled)
    {
      musicEnabled = false;
    }
    else
    {
      musicEnabled = true;
    }
  }


  /**
   * Reads the 64-byte layout that saveRecord writes: bytes 0-11 hold three big-endian ints, 12-16
   * five flag bytes, 17-27 eleven state bytes with one skipped, and 28-63 eighteen interleaved
   * pairs for savedTableA and savedTableB.
   */
  public final boolean loadRecord()
  {
    savedTableA = new byte[18];
    savedTableB = new byte[18];
    
    try
    {
      RecordStore recordStore = null;
      byte[] recordData;
      
      if ((recordData = (recordStore = RecordStore.openRecordStore("TWRecord", false)).getRecord(1)) != null)
      {
        int offset = 0;
        int shift = 0;
        
      shift = 32;
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        // Masking stops sign extension: byte 0x80 would otherwise add -128. The bytes 00 00 01 2C
        // give 300 with shifts 24, 16, 8, 0. The value is added to the field's current contents.
        statOne += (recordData[offset++] & 0xFF) << shift;
      }
      
      shift = 32;
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        statTwo += (recordData[offset++] & 0xFF) << shift;
      }
      
      shift = 32;
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        statThree += (recordData[offset++] & 0xFF) << shift;
      }
      
      //Music
      if ((recordData[offset++]) == 1 )
      {
        musicEnabled = true;
      }
      else
      {
        musicEnabled = false;
      }
      
      //Sound
      if ((recordData[offset++]) == 1 )
      {
    	  soundEnabled = true;
      }
      else
      {
    	  soundEnabled = false;
      }
      
      //SFX
      if ((recordData[offset++]) == 1 )
      {
        sfxEnabled = true;
      }
      else
      {
        sfxEnabled = false;
      }
      
      //Hints
      if ((recordData[offset++]) == 1 )
      {
        hintsEnabled = true;
      }
      else
      {
        hintsEnabled = false;
      }
      
      //Save loaded
      if ((recordData[offset++]) == 1 )
      {
          saveLoaded = true;
      }
      else
      {
          saveLoaded = false;
      }
      
      gameState = recordData[offset++]; //shotState
      holeNumber = recordData[offset++]; //currentHole
      strokeLimit = recordData[offset++]; //lastHoleStatus
      courseId = recordData[offset++]; //ballState.courseNo
      
      //holeParams[currentHole - 1], not restored
      offset++;
      
      par = recordData[offset++]; //courseIndex
      ballX = recordData[offset++]; //viewport.origin[0]
      ballY = recordData[offset++]; //viewport.origin[1]
      cursorX = recordData[offset++]; //courseSlot
      cursorY = recordData[offset++]; //holeSlot
      shotCount = recordData[offset++]; //shotCount
      
      for(int i = 0; i < 18; i++)
      {
        //ballState.holeParams[i]
        savedTableA[i] = recordData[offset++];
        
        //scoreCard.values[i]
        savedTableB[i] = recordData[offset++];
      }

        
      }
      recordStore.closeRecordStore();
    }
    catch(Exception e)
    {
      saveLoaded = false;
      par = 0;
      holeNumber = 1;
    }
    return saveLoaded;
  }
  
  /**
   * Saves the state for the next hole or shot, then restores the in-memory hole. Holes run 1-18,
   * and reaching 19 means the round is over.
   */
  public final void advanceTurn()
  {
    boolean goNext = false;
    byte nextHole;
    byte originalHole = nextHole = game.game.currentHole;
  
    switch(game.game.shotState)
    {
      case 1:
       
        // A -1 marker means holes are played in plain order.
        if(game.splash.courses.holes[game.game.courseSlot][game.game.holeSlot].bytes[0] == -1)
        {

          if(++nextHole == 19)
          {
            goNext = true;
          }
        
        }
        else
        {
          // The shot count gets two chances to pick a next hole (counts 1 and 2). A third ends the
          // sequence.
          if(++game.game.shotCount < 3)
          {
            if(game.splash.courses.holes[game.game.courseSlot][game.game.holeSlot].bytes[0] == -2)
            {
              // A -2 marker sends count 1 to hole 17 and count 2 to hole 18.
              nextHole = (byte)(16 + game.game.shotCount);
            }
            else
            {
              nextHole = game.splash.courses.holes[game.game.courseSlot][game.game.holeSlot].bytes[game.game.shotCount];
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
        
        if(game.game.currentHole == game.game.lastHoleStatus)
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
    
    game.game.currentHole = nextHole;
    
    if(goNext == true)
    {
      // A finished round is saved without the resumable flag.
      saveLoaded = false;
    }

    // zaloz novy zaznam so zmeneneym paramsom hodu
    saveRecord();
    
    // vrat zaznam do povodneho stavu
    game.game.currentHole = originalHole;
    game.game.shotCount--;
  }
  
 
  public final void saveRecord()
  {
	   int offset = 0;
    int shift;
    int [] intArray;
    byte [] recordData;
    RecordStore recordStore;
    
    // 64 bytes matches the layout read by loadRecord: 12 + 5 + 11 + 36.
    recordData = new byte [64];
    
    // With savedFlag set, only three bytes of the stored record are overwritten and the rest is
    // kept.
    if(game.game.ballState.tally.savedFlag != 0)
    {
      recordData = null;
      
      try
      {
        recordData = (recordStore = RecordStore.openRecordStore("TWRecord", false)).getRecord(1);
      }
      catch(Exception e)
      {
    	  
      }
      
      if(game.game.metric)
      {
        recordData[3] = 1;
      }
      else
      {
        recordData[3] = 0;
      }
      
      if(game.game.hintsOn)
      {
        recordData[4] = 1;
      }
      else
      {
        recordData[4] = 0;
      }
      
      if(game.game.autoPutt)
      {
        recordData[5] = 1;
      }
      else
      {
        recordData[5] = 0;
      }
    }
    else
    {
      intArray = new int[1];
      
      shift = 32;
      // The chained assignment updates the cached fields as well as the record.
      statOne = (intArray[0] = game.game.ballState.tally.countOne);
      
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        recordData[offset++] = (byte) ((intArray[0] >> shift) & 0xFF);
      }
      
      shift = 32;
      statTwo = (intArray[0] = game.game.ballState.tally.countTwo);
      
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        recordData[offset++] = (byte) ((intArray[0] >> shift) & 0xFF);
      }
      
      shift = 32;
      statThree = (intArray[0] = game.game.ballState.tally.countThree);
      
      for(int i = 0; i < 4; i++)
      {
        shift -= 8;
        recordData[offset++] = (byte) ((intArray[0] >> shift) & 0xFF);
      }

      if(musicEnabled)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(game.game.metric)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(game.game.hintsOn)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(game.game.autoPutt)
      {
        recordData[offset++] = 1;
      }
      else
      {
        recordData[offset++] = 0;
      }
      
      if(saveLoaded)
      {
    	  recordData[offset++] = 1;
      }
      else
      {
    	  recordData[offset++] = 0;
      }
      
      recordData[offset++] = (gameState = game.game.shotState);
      recordData[offset++] = (holeNumber = game.game.currentHole);
      recordData[offset++] = (strokeLimit = game.game.lastHoleStatus);
      recordData[offset++] = (courseId = game.game.ballState.courseNo);
      // currentHole is 1-based, so hole 1 reads index 0.
      recordData[offset++] = game.game.ballState.holeParams[game.game.currentHole - 1];
      recordData[offset++] = (par = game.game.courseIndex);
      recordData[offset++] = (ballX = game.game.viewport.origin[0]);
      recordData[offset++] = (ballY = game.game.viewport.origin[1]);
      // The byte cast keeps only the low 8 bits, so values above 127 turn negative.
      recordData[offset++] = (cursorX = (byte)game.game.courseSlot);
      recordData[offset++] = (cursorY = (byte)game.game.holeSlot);
      recordData[offset++] = (shotCount = (byte)game.game.shotCount);
      
      for(int i = 0; i < 18; i++)
      {
        recordData[offset++] = (savedTableA[i] = game.game.ballState.holeParams[i]);
        recordData[offset++] = (savedTableB[i] = game.game.scoreCard.values[i]);
      }
      
    }
    
    try
    {
      // true creates the store on first save.
      recordStore = RecordStore.openRecordStore("TWRecord", true);
    }
    catch (Exception e)
    {
      return;
    }
    try
    {
      // In a fresh store record 1 does not exist yet, so setRecord fails and addRecord creates it.
      // RMS numbers the first record 1.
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
  
  public static String localizeCourseName(String hole)
  {
	  // "a.crs" with DE becomes "a_DE.crs". A name already containing the code anywhere is left
	  // unchanged.
	  if( hole.endsWith(".crs") && hole.indexOf(languages[langIndex]) < 0 ) {
	      String newFileName = hole.substring(0,hole.length()-4);
	      newFileName = new StringBuffer().append(newFileName).append("_").append(languages[langIndex]).append(".crs").toString();
	      hole = newFileName;
	  }
	  return hole;
  }
}
