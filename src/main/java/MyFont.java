/*
 * Renders text with bitmap fonts kept as vertical strips of glyph cells, each CHAR_HEIGHT tall. A
 * character is drawn by clipping to its cell on screen and drawing the whole strip shifted up by
 * the cell index times CHAR_HEIGHT. charPos turns a character code into that index, and accented
 * letters go through iCodeSpecChar to the last 29 cells, which come from a second strip. setFont
 * sets the style, cell height and width table that every measuring and drawing method reads. The
 * nine-argument drawText wraps text with breakupText, keeps the lines, and draws a window of them
 * that scrollUp and scrollDown move.
 */
import TW2006.renderer.tEngine;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size and the font images are static, so every instance shares them and each constructor
 * call overwrites them for all. The width table, style, scroll position and wrapped lines belong
 * to each instance.
 */
class MyFont {
  
    /**
     * drawText sets this to maxWidth, and breakupText then replaces it with its estimate of the
     * widest line.
     */
    private int m_width, m_height;
    private static int m_screenWidth, m_screenHeight;
    /**
     * The most lines drawText shows at once. scrollDown also uses it to cap m_scroll.
     */
    public int m_maxlines;
    private int m_padding;
    private int borderColor, fillColor;
    private String m_text;
    /**
     * Holds the wrapped lines from the last nine-argument drawText. It is null until that call,
     * and scrollDown reads its length, so scrolling must wait for a first draw.
     */
    public String[] lines;
    private boolean usearrows;
    private int m_textWidth;
    static final int MAX_LINES = 14;
    
    /**
     * The main strips hold the cells below the special range of each table. The SCH strips hold
     * the 29 special cells, indexed from their own top.
     */
    public static Image menuFont1;
    private static Image imgfont2, imgfont3, imgfontgame;
    public static Image menuFont1SCH;
    private static Image imgfont2SCH, imgfont3SCH, imgfontgameSCH;
    
    //FONTY
    public static final int FTYPE_OUTLINE = 0;
    public static final int FTYPE_GAME = 1;
    public static final int FTYPE_BLACK = 2;
    /**
     * setFont has no branch for FTYPE_GREY, so selecting it keeps the previous height and widths.
     * The drawing switches have no case for it either. The grey outline look comes from the
     * greyfont flag instead.
     */
    public static final int FTYPE_GREY = 3;
    
    //dlzka font specialnych znakov
    public static final int SPECCHAR_LENGTH = 29;
    
    /**
     * Index of the first stored line that drawText shows. scrollUp and scrollDown keep it between
     * 0 and lines.length - m_maxlines.
     */
    int m_scroll;
    /**
     * Chooses the width table, the strip images and the special-cell offset (90 or 45) used while
     * drawing.
     */
    int style;
    
    /**
     * The three dialog frame pieces are drawn with anchor 17 (top, horizontal centre) at half the
     * screen width.
     */
    Image dialogTop, dialogBottom;
    Image dialogMiddle;
        
    //FONT SIZE
    public byte[] CHAR_WIDTH;
    /**
     * Height of one glyph cell. It is the vertical step between cells in a strip and the line step
     * in drawText.
     */
    public byte CHAR_HEIGHT = 10; //Height of all font chars
    
    //nahradny char
    private static final char REPLACE = '\n';

    /**
     * Used only to load the font and dialog images.
     */
    GolfMIDlet app;
    
    //SPECIALNE ZNAKY
        private static final String SpecChar =
        "ÀÁÂÄÇÆÈÉÊËÎÏÌÍÑÔÒÓÖÛÙÚÜ"
        +"«»¡¿"
        +"àáâäçæèéêëîïìíñôòóöß"
        +"ûùúü";
    
    /**
     * SpecChar lists the glyphs for codes 0 to 26 from iCodeSpecChar in the same order: the
     * upper-case letters À to Ü, then « » ¡ ¿. SCL is its full length, 51.
     */
    private static final int SCL = SpecChar.length();

    //KONSTRUKTOR
    public MyFont(int iWidth, int iHeight, GolfMIDlet gm)
    	{
	app = gm;
        style = FTYPE_OUTLINE;
        
        m_screenWidth = iWidth;
        m_screenHeight = iHeight;
        
        usearrows = false;
        
        //nastav pocet riadkov textu
        m_maxlines = MAX_LINES;
        
        lines = null;
                
        //NACITAJ FONTY
        imgfontgame = app.loadImage("font_game.png"); //FTYPE_GAME
        // The main strips load outside the try block. If a load inside the block throws, the loads
        // after it are skipped and only the message is printed.
        menuFont1 = app.loadImage("font_outline.png"); //FTYPE_OUTLINE
        imgfont2 = app.loadImage("font_grey.png"); // FTYPE_GREY
        imgfont3 = app.loadImage("font_black.png"); // FTYPE_BLACK
        
        //NACITAJ SPECIALNE ZNAKY FONTOV
        try {
            imgfontgameSCH = app.loadImage("font_gameSCH.png"); //FTYPE_GAME
            menuFont1SCH = app.loadImage("font_outlineSCH.png"); //FTYPE_OUTLINE
            imgfont2SCH = app.loadImage("font_greySCH.png"); // FTYPE_GREY
            imgfont3SCH = app.loadImage("font_blackSCH.png"); // FTYPE_BLACK
        } catch (Exception e) {
           System.out.println(" =====> IMAGE Specialncy znakov NENACITANE !!!!");
        }
        
        // dialog
        dialogTop=app.loadImage("dialog_top.png");
        dialogMiddle=app.loadImage("dialog_middle.png");
        dialogBottom=app.loadImage("dialog_bottom.png");
        
        //pad number
        m_padding = 3;
        
        m_scroll = 0;
        
        // Leaves the outline style active, so the width table is filled before any text is
        // measured.
        setFont(FTYPE_OUTLINE);
    	}
    
    //set font
    public void setFont(int s)
    	{
        // Each table has 29 more entries than its main strip has cells. Outline and black have 119
        // (main cells 0-89, special 90-118) and game has 74 (main 0-44, special 45-73). drawText
        // splits main from special at length minus SPECCHAR_LENGTH.
        style = s;
        if (style == FTYPE_OUTLINE) 
            {
            CHAR_HEIGHT = 10;
            CHAR_WIDTH = new byte[]
               {
                4, 7, 9, 8, 8, 4, 4, 2, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 4, 7, 8, 7, 10, 8, 7, 7, 8, 7, 7, 8, 7, 8, 10, 8, 8, 8, 7, 7, 7, 7, 6, 6, 8, 7, 4, 7, 8, 6, 9, 8, 7, 7, 8, 7, 7, 6, 7, 8, 10, 8, 8, 6, 5, 5, 5, 6, 3, 5, 5, 4, 8, 8, 5, 9, 8, 4, 5, 5, 7, 7, 7, 4, 7, 7, 7, 7, 7, 10, 7, 7, 7, 7, 4, 4, 4, 4, 8, 7, 7, 7, 7, 7, 7, 7, 7, 10, 10, 4, 6, 7, 10
               };
            }
        else if (style == FTYPE_GAME) 
            {
            // Game cells are 7 pixels tall, so game lines are also spaced 7 pixels apart in
            // drawText.
            CHAR_HEIGHT = 7;    
            CHAR_WIDTH = new byte[] {
                3, 3, 4, 6, 6, 6, 4, 3, 5, 4, 4, 4, 4, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 6, 6, 5, 5, 5, 5, 5, 4, 5, 6, 6, 4, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 5, 5, 4, 4, 4, 4, 6, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 2, 4, 5, 6
            };
            }
        else if (style == FTYPE_BLACK) {
             CHAR_HEIGHT = 10;
             // Entries 74 to 89 are zero. Glyphs mapped there, such as ':' (74) or ',' (83), add
             // no width and are drawn into an empty clip.
             CHAR_WIDTH = new byte[]{
                2, 5, 7, 6, 6, 2, 2, 2, 6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 3, 6, 7, 6, 9, 7, 6, 6, 7, 6, 6, 7, 6, 7, 9, 7, 7, 7, 6, 6, 6, 6, 5, 5, 7, 6, 3, 6, 7, 5, 9, 7, 6, 6, 7, 6, 6, 5, 6, 7, 8, 7, 7, 5, 4, 4, 4, 5, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 6, 6, 6, 6, 9, 6, 6, 6, 6, 4, 4, 4, 4, 7, 6, 6, 6, 6, 6, 6, 6, 6, 7, 7, 4, 7, 6, 9
             };
         }
    
    }
    
    //drawArrow
    public void drawArrow(Graphics g, int start_y, int dir)
    	{
        // Every branch draws from the outline strip using the current style's CHAR_HEIGHT. It
        // reads CHAR_WIDTH at 84 to 87, which exist only in the 119-entry outline and black
        // tables. Clips are one pixel shorter than a cell, and each branch resets the clip to the
        // full screen afterwards.
        if (dir == -1)
            {
            // dir -1 repaints the down-arrow cell at start_y by drawing tEngine.drawSurface at the
            // origin through the clip. This covers an arrow drawn there earlier.
            g.setClip((m_screenWidth>>1)-3, start_y, CHAR_WIDTH[87], CHAR_HEIGHT-1);
            g.drawImage(tEngine.drawSurface,0,0,20);
            g.setClip(0, 0, m_screenWidth, m_screenHeight);
            }
        else if (dir == 0)
            {
            // The clip starts one row above start_y while the strip is shifted by 87 rows, so the
            // cell shown is 86 (matching the width used), not 87.
            g.setClip((m_screenWidth>>1)-3, start_y-CHAR_HEIGHT, CHAR_WIDTH[86], CHAR_HEIGHT-1);
            g.drawImage(menuFont1, 
                    (m_screenWidth>>1)-3,
                    start_y-87*CHAR_HEIGHT,
                     20);
            g.setClip(0, 0, m_screenWidth, m_screenHeight);
            }
        else if (dir == 1)
            {
            // dir 1 shows cell 87 in the row that starts at start_y.
            g.setClip((m_screenWidth>>1)-3, start_y, CHAR_WIDTH[87], CHAR_HEIGHT-1);
            g.drawImage(menuFont1, 
                    (m_screenWidth>>1)-3,
                    start_y-87*CHAR_HEIGHT,
                     20);
            g.setClip(0, 0, m_screenWidth, m_screenHeight);
            }
        else if (dir == 2)
            {
            //levá šipka
            g.setClip(4, start_y-(CHAR_HEIGHT/2), CHAR_WIDTH[85], CHAR_HEIGHT-1);
            // Cell 85 sits 4 pixels from the left edge, centred vertically on start_y.
            g.drawImage(menuFont1, 
                    4,
                    start_y-(CHAR_HEIGHT/2)-85*CHAR_HEIGHT,
                     20);
            g.setClip(0, 0, m_screenWidth, m_screenHeight);
            }
        else if (dir == 3)
            {
            //pravá šipka
            g.setClip(m_screenWidth-4-CHAR_WIDTH[84], start_y-(CHAR_HEIGHT/2), CHAR_WIDTH[84], CHAR_HEIGHT-1);
            // Cell 84 is right-aligned 4 pixels inside the right edge, centred vertically on
            // start_y.
            g.drawImage(menuFont1, 
                    m_screenWidth-4-CHAR_WIDTH[84],
                    start_y-(CHAR_HEIGHT/2)-84*CHAR_HEIGHT,
                     20);
            g.setClip(0, 0, m_screenWidth, m_screenHeight);
            }
    	}
    
    //char position
    public int charPos(int n)
    	{
            // Returns the strip cell for a code. In outline or black, 'A' (65) gives 18, 'a' (97)
            // gives 44 and '5' (53) gives 13. A code matching nothing falls out of the switch to
            // 0, the same cell as '!'.
            switch (style) {
                case FTYPE_OUTLINE:
                case FTYPE_BLACK:
                    //high pos of ascii (A - Z)
                    if ((n >= 65) && (n <= 90)) { n -= 47; return n; }
                    //low pos of ascii (a - z)
                    if ((n >= 97) && (n <= 122)) { n -= 53; return n; }
                    if ((n >= 48) && (n <= 57)) { n -= 40; return n; }

                    switch (n)
                        {
                        case 33: return 0;
                        case 34: return 1;
                        case 35: return 2;
                        case 37: return 4;
                        case 39: return 5;
                        case 46: return 6;
                        case 153: return 79;
                        case 169: return 78;
                        case 42: return 81;
                        case 40: return 72;
                        case 41: return 71;
                        case 95: return 88;
                        case 47: return 77;
                        case 44: return 83;
                        case 58: return 74;
                        case 59: return 89;
                        case 45: return 70;
                        case 60: return 75;
                        case 62: return 76;
                        case 63: return 73;
                        case 61: return 80;
                        case 160: return 7;
                        // Ordinary space and code 160 share cell 7, which is 2 pixels wide in
                        // outline.
                        case 32: return 7;
                        case 64: return 82;


                        // 65535 is passed back unchanged. It lies outside every table, so
                        // getTextLength filters it first, and the range checks in drawText and
                        // breakupText skip it.
                        case 65535: return 65535;
                        default:
                            // Codes 160-260 not handled above go to cell 90 onward. One that
                            // iCodeSpecChar does not know lands on cell 90, the À glyph.
                            if (n >= 160 && n <= 260) return 90+iCodeSpecChar(n);
                        }
                        break;
                case FTYPE_GAME:
                    // Game style covers only space through 'Z', which is why drawText upper-cases
                    // game text first. For example, 'A' (65) gives 19 and 'Z' (90) gives 44, the
                    // last main cell.
                    if ((n >= 40) && (n < 58)) { n -= 39; return n; }
                    if ((n >= 58) && (n <= 90)) { n -= 46; return n; }

                    switch (n)
                        {
                        case 32: return 0;  //space
                        case 33: return 1;  //!
                        case 34: return 2;  //"
                        case 35: return 3;  //#
                        case 36: return 4;  //$
                        case 37: return 5;  //%
                        case 38: return 6;  //&
                        case 39: return 7;	// '
                        
                        default: 
                                // Game special cells start at 45, right after 'Z'. For example,
                                // 'é' becomes 52.
                                if (n >= 160 && n <= 260) return 45+iCodeSpecChar(n);
                        }
                        break;  
                }
        return 0;
    	}
    
    // vracia kod znaku v SpecChar
    private int iCodeSpecChar(int x)
        {
        // Upper- and lower-case forms share one code, except æ, which has its own code 28 after ß
        // at 27. Any other code returns 0.
        switch (x)
            {
            case 224: return 0;     //à
            case 192: return 0;     //À
            case 225: return 1;     //á
            case 193: return 1;     //Á
            case 226: return 2;     //â
            case 194: return 2;     //Â
            case 228: return 3;     //ä
            case 196: return 3;     //Ä
            case 231: return 4;     //ç
            case 199: return 4;     //Ç
            case 230: return 28;    //æ
            case 198: return 5;     //Æ
            case 232: return 6;     //è
            case 200: return 6;     //È
            case 233: return 7;     //é
            case 201: return 7;     //É
            case 234: return 8;     //ê
            case 202: return 8;     //Ê
            case 235: return 9;     //ë
            case 203: return 9;     //Ë
            case 238: return 10;    //î
            case 206: return 10;    //Î
            case 239: return 11;    //ï
            case 207: return 11;    //Ï
            case 236: return 12;    //ì
            case 204: return 12;    //Ì
            case 237: return 13;    //í
            case 205: return 13;    //Í
            case 241: return 14;    //ñ
            case 209: return 14;    //Ñ
            case 244: return 15;    //ô
            case 212: return 15;    //Ô
            case 242: return 16;    //ò
            case 210: return 16;    //Ò
            case 243: return 17;    //ó
            case 211: return 17;    //Ó
            case 246: return 18;    //ö
            case 214: return 18;    //Ö
            case 251: return 19;    //û
            case 219: return 19;    //Û
            case 249: return 20;    //ù
            case 217: return 20;    //Ù
            case 250: return 21;    //ú
            case 218: return 21;    //Ú
            case 252: return 22;    //ü
            case 220: return 22;    //Ü
            case 171: return 23;    //«
            case 187: return 24;    //»
            case 161: return 25;    //¡
            case 191: return 26;    //¿
            case 223: return 27;    //ß 
            default: return 0;
            }
        } 
    
    //text length
    public int getTextLength(String txt)
        {
        // Adds the width of each character's cell. It skips 65535, code 160 and a space in the
        // first or last position. In outline, " ab " gives 7 + 7 = 14, while "a b" gives 7 + 2 + 7
        // = 16.
        int length=0;
        for (int i = 0; i < txt.length(); i++)
            {
            char c = txt.charAt(i);
           
            if ((c != 65535) && (c != 160) && 
            !(((i == 0) || (i == txt.length() - 1)) && (c == 32))
            	) length += CHAR_WIDTH[charPos(c)];
            }
        return length;
    	}
    
    //draw text
    public void drawText(String message, Graphics g,
    		     int xPos, int yPos, int maxWidth, boolean vCentered, boolean set_bg, boolean greyfont, boolean dialog)
    	{
            // This value is replaced at once by breakupText's estimate of the widest line.
            m_width = maxWidth;
            m_text = message;
            // The wrapped lines are kept in the field so that the next draw and scrollDown both
            // work on the same list.
            lines = breakupText(m_text, maxWidth);

        int orig_y_pos=0;
        int endline = 0;

        //if the text is too long, draw the # of lines (m_maxlines) only
        if (lines.length > m_maxlines) endline = m_maxlines;
        else endline = lines.length;

        
        // The top frame piece goes half a line above yPos. A middle piece goes behind each text
        // row, and a bottom piece goes below the last row drawn.
        if (dialog)
            {
            g.drawImage(dialogTop, GCanvas.SCREEN_WIDTH/2, yPos-CHAR_HEIGHT/2 -2, 17);
            }

        // dir 0 draws the up arrow in the row above yPos, which is where the top frame piece is.
        if (m_scroll > 0) drawArrow(g, yPos, 0);
        
        for (int i = 0 + m_scroll; i < endline + m_scroll; i++)
            {
            if (dialog)
                {
                g.drawImage(dialogMiddle, GCanvas.SCREEN_WIDTH/2, yPos -2, 17);
                }
                        
            //kresli stvorcek,nastaví pozadie
            drawText(lines[i], g, xPos, yPos, vCentered, set_bg,greyfont);
            
            yPos += CHAR_HEIGHT;
            
            // Stops early once the next row would run past the bottom edge, even if endline has
            // not been reached.
            if (yPos > (m_screenHeight - CHAR_HEIGHT)) break;
        }
        
        //scroll down?
        if((m_maxlines + m_scroll) < lines.length)
            {
            // Lines remain below the window. The bottom frame is drawn first so the down arrow
            // (cell 87 at yPos) lands on top of it.
            if (dialog)
                {
                g.drawImage(dialogBottom, GCanvas.SCREEN_WIDTH/2, yPos -2, 17);
                }

        drawArrow(g, yPos, 1);
            
        }
        //scroll up
        else if (m_scroll>0)
            {
        // The window is at the end of a scrolled list. The down-arrow cell is repainted from the
        // draw surface first, then the bottom frame is drawn over that row.
        drawArrow(g, yPos, -1);
                if (dialog)
                    {
                    g.drawImage(dialogBottom, GCanvas.SCREEN_WIDTH/2, yPos -2, 17);
                    }
            }
        else
            {
            //žiadne scrollovacie šipky
                if (dialog)
                    {
                    g.drawImage(dialogBottom, GCanvas.SCREEN_WIDTH/2, yPos -2, 17);
                    }   
            }
        }

    //pismo
    public void drawText(String txt, Graphics g,
    			int iStart_x, int iStart_y, boolean vCentered, boolean set_bg, boolean greyfont)
    	{
        // The game strip has no lower-case cells, so text is upper-cased before lookup.
        if (style==FTYPE_GAME) txt=txt.toUpperCase();
    	// padding is a local 3, separate from m_padding.
    	int xPos = 0, yPos = 0, tw = 0, th = 0, padding=3;
    
    		//set start vertical position
                if (iStart_y!=-1) yPos = iStart_y;
                    else yPos = (m_screenHeight >> 1);
		
    		// draw horizontal centered
    		if (iStart_x!=-1)
                        xPos = iStart_x;
    			else xPos = (m_screenWidth >> 1);
    		
    		//if we draw the text centered
    		if (iStart_x==-1)
	            {
                    // With iStart_x -1 the text is centred: xPos is half the screen width minus
                    // half of getTextLength. For example, 14-pixel text on a 120-pixel screen
                    // starts at 60 - 7 = 53.
                    int m_textWidth = getTextLength(txt);
                    xPos = (m_screenWidth >> 1) - (m_textWidth >> 1);
	            }
            
            //Clears previously cropped image
            g.setClip(0, 0, m_screenWidth, m_screenHeight);
            
            //sets parameters for to draw background
            if (set_bg)
                {
                // The box is the text width + 6 wide and CHAR_HEIGHT + 3 tall, with its top 2
                // pixels above yPos. With CHAR_HEIGHT 10 it is 13 pixels tall, has corner arcs of
                // 10, is filled 0x8282CF and has a white outline.
                int m_textWidth = getTextLength(txt);
                g.setColor(0x8282CF);
                
                g.fillRoundRect(xPos - padding, yPos - padding + 1, m_textWidth + (padding << 1) - th, CHAR_HEIGHT + (padding << 1) - 3, 10, 10);
                
                g.setColor(0xffffff);
                //rec
                g.drawRoundRect(xPos - padding, yPos - padding + 1, m_textWidth + (padding << 1) - th, CHAR_HEIGHT + (padding << 1) - 3, 10, 10);
                }
    
    		//chars...
    		int charPosition = 0;
            // When vCentered is false, glyphs run left to right starting at xPos.
            if (! vCentered)	//normal direction
                    {
                    for (int i = 0; i < txt.length(); i++)
                            {
                            charPosition = charPos(txt.charAt(i));
                            
                            //normal font characters (ASCII) ---------------------------------------------
                            if ((charPosition > -1) && (charPosition < CHAR_WIDTH.length-SPECCHAR_LENGTH))
                                {
                                // Anchor 20 is top-left. Drawing the strip charPosition rows
                                // higher puts that cell exactly inside the clip.
                                g.setClip(xPos, yPos, CHAR_WIDTH[charPosition], CHAR_HEIGHT);
                                // A style with no case here, such as FTYPE_GREY, draws nothing,
                                // but xPos still advances.
                                switch (style)
                                    {
                                    case FTYPE_OUTLINE:
                                       // greyfont picks the grey strip only in outline style; game
                                       // and black ignore it.
                                       if (!greyfont) g.drawImage(menuFont1, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                       if (greyfont) g.drawImage(imgfont2, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                       break; 
                                    case FTYPE_GAME:
                                       g.drawImage(imgfontgame, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                       break;
                                    case FTYPE_BLACK:
                                        g.drawImage(imgfont3, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                        break;
                                    }
                                xPos += CHAR_WIDTH[charPosition];
                                }

                            //special chars ---------------------------------------------------------------
                            else
                            if ((CHAR_WIDTH.length-SPECCHAR_LENGTH <= charPosition)&&((charPosition<CHAR_WIDTH.length)))
                                {
                                // Codes outside both ranges, such as 65535, draw nothing and do
                                // not advance xPos. Special cells are counted from the top of
                                // their own strip, so 90 (45 for game) is subtracted. For example,
                                // 'é' in outline is cell 97, row 7 of the special strip.
                                g.setClip(xPos, yPos, CHAR_WIDTH[charPosition], CHAR_HEIGHT);
                                //90 - dlzka standardnej tabulky s fontami

                                switch (style)
                                    {
                                    case FTYPE_OUTLINE:
                                       if (!greyfont) g.drawImage(menuFont1SCH, xPos, yPos-((charPosition-90)*CHAR_HEIGHT),20);
                                       if (greyfont) g.drawImage(imgfont2SCH, xPos, yPos-((charPosition-90)*CHAR_HEIGHT),20);
                                       break; 
                                    case FTYPE_GAME:
                                       // Game special glyphs sit one pixel higher, because both
                                       // the clip and the strip are shifted up by 1.
                                       g.setClip(xPos, yPos-1, CHAR_WIDTH[charPosition], CHAR_HEIGHT);
                                       g.drawImage(imgfontgameSCH, xPos, yPos-((charPosition-45)*CHAR_HEIGHT)-1,20);
                                       break;
                                    case FTYPE_BLACK:
                                        g.drawImage(imgfont3SCH, xPos, yPos-((charPosition-90)*CHAR_HEIGHT),20);
                                        break;   
                                    }
                                xPos += CHAR_WIDTH[charPosition];
                                }
                            }
                    }
            else	//vcentered is true --reverse direction
                    {
                    //walks the text backwards, leftwards from xPos
                    for (int j = txt.length()-1; j > -1; j--)
                            {
                            charPosition = charPos(txt.charAt(j));
                            
                            //normal font characters (ASCII) ----- REVERSE DIRECTION !!!!!!!!!!!!!!!!!!
                            if ((charPosition > -1)&&(charPosition<CHAR_WIDTH.length-SPECCHAR_LENGTH))
                                {
                                // The width is subtracted before drawing, so each glyph ends where
                                // the next one begins. The whole string ends at xPos, which means
                                // vCentered gives right alignment to xPos.
                                xPos -= CHAR_WIDTH[charPosition];
                                g.setClip(xPos, yPos, CHAR_WIDTH[charPosition], CHAR_HEIGHT);
                                switch (style)
                                    {
                                    case FTYPE_OUTLINE:
                                       if (!greyfont) g.drawImage(menuFont1, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                       if (greyfont) g.drawImage(imgfont2, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                       break; 
                                    case FTYPE_GAME:
                                       g.drawImage(imgfontgame, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                       break;
                                    case FTYPE_BLACK:
                                        g.drawImage(imgfont3, xPos,yPos-(charPosition*CHAR_HEIGHT),20);
                                        break;
                                    }
                                }
                            //special chars -------------------------------- REVERESED DIRECTION  !!! !!!!!!!!!!!!
                            else 
                            if ((CHAR_WIDTH.length-SPECCHAR_LENGTH <= charPosition)&&((charPosition<CHAR_WIDTH.length)))
                                {
                                xPos -= CHAR_WIDTH[charPosition];
                                g.setClip(xPos, yPos, CHAR_WIDTH[charPosition], CHAR_HEIGHT);
                                //90 - dlzka standardnej tabulky s fontami
                                switch (style)
                                    {
                                    case FTYPE_OUTLINE:
                                       if (!greyfont) g.drawImage(menuFont1SCH, xPos,yPos-((charPosition-90)*CHAR_HEIGHT),20);
                                       if (greyfont) g.drawImage(imgfont2SCH, xPos,yPos-((charPosition-90)*CHAR_HEIGHT),20);
                                       break; 
                                    case FTYPE_GAME:
                                       g.setClip(xPos, yPos-1, CHAR_WIDTH[charPosition], CHAR_HEIGHT);
                                       g.drawImage(imgfontgameSCH, xPos, yPos-((charPosition-45)*CHAR_HEIGHT)-1,20);
                                       break;
                                    case FTYPE_BLACK:
                                        g.drawImage(imgfont3SCH, xPos,yPos-((charPosition-90)*CHAR_HEIGHT),20);
                                       break;
                                    }
                                }
                            }
                    }
            //Clears clip region
                g.setClip(0, 0, m_screenWidth, m_screenHeight);
        }

    //break up text
    public String[] breakupText(String message, int max_w)
    	{
    		// Greedy wrapping. Each pass adds widths until the sum reaches max_w - 7, then backs
    		// off one character if the sum exceeds max_w. It cuts at the last space before that
    		// point, or just after a newline if one is present. In outline with max_w 40, "ab cd
    		// ef" sums 38 over "ab cd e" and cuts at the space to give "ab cd". The rest, " ef",
    		// fits and becomes "ef".
    		int end=0, i=0, lenSum =0, th =0, trim = -1;

    		//create new vector object
    		Vector lines = new Vector();

    		//if the text is empty or null return nothing
    		if (message != null)
    		{
    			while (true)
    			{
    				lenSum =0;

    				if (message == "") break;
                                //sum char widths until the line is nearly full
                                while ((lenSum < max_w-7) && (i < message.length()))
    				{
    					int charIndex = charPos(message.charAt(i));
    					// A code outside the table, such as 65535, adds no width but still counts
    					// as a character.
    					if ((charIndex > -1) && (charIndex < CHAR_WIDTH.length)) lenSum += CHAR_WIDTH[charIndex];
    					i++;
    				}

    				// Steps back only when the sum went past max_w itself, not merely past max_w -
    				// 7.
    				if (lenSum > max_w) i--;
    				end = i; //end of substring
                                trim = -1;
                                String line = message;
    				
				// When the rest of the message fits, line stays the whole message and trim stays
				// -1, so the cut falls at end.
				if (message.length() > i)
    				{
    					//create a substring
    					line = message.substring(0, i);
    					
    					trim = line.lastIndexOf(' ');
                                }

                            // A space at index 0 is treated as no space, so a leading space cannot
                            // produce an empty cut.
                            if ((trim == -1) || (trim == 0)) trim = end; //no spaces in text
    				
                            th = line.indexOf('\n');
					
                            // A newline in the line takes priority: the cut goes just after it,
                            // and newlines in line become spaces before cutting. A message of ab,
                            // a newline and cd gives ab and then cd.
                            if ((th > -1) && (th <= end)) 
                                {
                                trim = th + 1;
                                line = line.replace(REPLACE, ' ');
                                }
    					
                            int len = trim; //trim text

                            // A cut at 0 or less falls back to the whole length of line.
                            if (len <= 0)
                                len = line.length();
    					
                            //end trimming
                            line = line.substring(0, len);

                            // Stored lines are trimmed, but message keeps the text from len
                            // onward. A space left at the front of the next part is removed when
                            // that line is trimmed.
                            lines.addElement(line.trim());
                            message =	message.substring(len, message.length());

                            i = 0; //reset for next string

                            //if text is done drawing, break out of the loop
                            if (message.length() == 0) break;
                        }
    		}
    		//create a new String object
    		String[] s = new String[lines.size()];
    		//set width
    		m_width = 0;
     		
    		// This pass estimates widths for m_width by its own rule. A code above 90 counts 7;
    		// any other code counts the table entry at the code minus 32, not its charPos cell.
    		// For example, 'A' (65) counts entry 33, which is 7 in outline.
    		for (int c = 0; c < lines.size(); c++)
                    {
                    int w = 0;
                    s[c] = (String)lines.elementAt(c);
                    s[c].trim();
                    
                    for (int l = 0; l < s[c].length(); l++)
                            {
                            if (((int)s[c].charAt(l))>90) w += 7;
                            else
                                {
                                int n = s[c].charAt(l) - 32;
                                if ((n > -1) && (n < CHAR_WIDTH.length)) w += CHAR_WIDTH[n];
                                }
                                          
                            }
                    // set width for text box
                    if (w > m_width) m_width = w;
                    }
    		return s;
    		}
    		
    /**
     * Moves the window up one line and stops at the first line.
     */
    public void scrollUp() { if (--m_scroll < 0) m_scroll = 0; }
    /**
     * Moves only when there are more lines than m_maxlines, and caps m_scroll at lines.length -
     * m_maxlines. With 20 lines and 14 visible, m_scroll ranges from 0 to 6.
     */
    public void scrollDown() { if ((lines.length > m_maxlines) && (++m_scroll > lines.length - m_maxlines)) m_scroll = lines.length - m_maxlines;}
    
    	
    	}
