/*
 * Renders text from bitmap glyph strips. Each strip image stacks its glyphs vertically at a pitch
 * of lineHeight, and a glyph is drawn by clipping a cell as wide as the glyph and shifting the
 * image up by the glyph's row. setMode chooses the width table and row pitch. getGlyphIndex, with
 * getAccentIndex for accented letters, turns a character into a row that indexes both charWidths
 * and the strip. drawText draws one line and measureWidth sizes it for centring and boxes;
 * wrapText splits text into lines, and drawWrapped shows a window of those lines that scrollUp and
 * scrollDown move. screenWidth and screenHeight are static, so the last constructed instance sets
 * them for all instances.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BitmapFont
{
  /**
   * Set to the wrap width by drawWrapped, then replaced inside wrapText by the widest estimated
   * line width.
   */
  private int maxLineWidth;
  /**
   * Static and written by every constructor call, so all instances clip and centre against the
   * most recently given screen size.
   */
  private static int screenWidth;
  private static int screenHeight;
  /**
   * Maximum number of wrapped lines drawWrapped draws at once; scrollDown also uses it to bound
   * scrollOffset.
   */
  public int visibleLines;
  private String text;
  /**
   * Lines produced by the last drawWrapped call; null until then, so scrollDown must not be called
   * before the first drawWrapped.
   */
  public String[] lines;
  public static Image outlineImage;
  public static Image selectedOutlineImage;
  public static Image specialOutlineImage;
  private static Image specialGreyImage;
  public static Image specialGameImage;
  public static Image gameImage;
  /**
   * Index of the first wrapped line shown; scrollUp and scrollDown keep it between 0 and
   * lines.length - visibleLines.
   */
  int scrollOffset;
  /**
   * 0 selects the outline font and 1 the smaller uppercase-only game font; setMode turns a request
   * for 2 into 0.
   */
  int fontMode;
  GolfMIDlet midlet;
  /**
   * Pixel advance for each glyph row, indexed by the result of getGlyphIndex.
   */
  public byte[] charWidths;
  /**
   * Vertical distance between glyph rows in the strip images, and between drawn lines of text.
   */
  public byte lineHeight = 10;

  static
  {
    // Accented characters supported by the font
    "ÀÁÂÄÇÆÈÉÊËÎÏÌÍÑÔÒÓÖÛÙÚÜ«»¡¿àáâäçæèéêëîïìíñôòóößûùúü".length();
  }

  /**
   * The outline strip is loaded outside the try block, while the three special-character strips
   * are inside it, so a failure there only prints a message and leaves those fields unassigned.
   * The font starts in mode 0 with 13 visible lines and no scroll.
   */
  public BitmapFont(int width, int height, GolfMIDlet midlet)
  {
    this.midlet = midlet;
    this.fontMode = 0;
    screenWidth = width;
    screenHeight = height;
    this.visibleLines = 13;
    this.lines = null;
    outlineImage = GolfMIDlet.loadImage("font_outline.png");
    try
    {
      specialOutlineImage = GolfMIDlet.loadImage("font_outlineSCH.png");
      specialGreyImage = GolfMIDlet.loadImage("font_greySCH.png");
      specialGameImage = GolfMIDlet.loadImage("font_gameSCH.png");
    }
    catch (Exception e)
    {
      System.out.println("Special char images NOT loaded!!!");
    }
    this.scrollOffset = 0;
    // Fills charWidths and lineHeight; nothing can be measured or drawn until this has run.
    setMode(0);
  }

  /**
   * The mode 0 table holds 119 widths, and indices 90 to 118 are the accented characters that
   * getGlyphIndex places at getAccentIndex + 90.
   */
  public final void setMode(int mode)
  {
    if (mode == 2)
      mode = 0;
    this.fontMode = mode;
    if (this.fontMode == 0)
    {
      this.lineHeight = 10;
      this.charWidths = new byte[] { 4, 7, 9, 8, 8, 4, 4, 2, 7, 6, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 8, 7, 4, 7, 8, 7, 10, 8, 7, 7, 8, 7, 7, 8, 
        7, 8, 10, 8, 8, 8, 7, 7, 7, 7, 6, 6, 8, 7, 4, 7, 8, 6, 9, 8, 7, 7, 8, 7, 7, 6, 7, 8, 10, 8, 
        8, 6, 5, 5, 5, 6, 3, 5, 5, 4, 8, 8, 5, 9, 8, 4, 5, 5, 7, 7, 7, 4, 7, 7, 7, 7, 7, 10, 
        7, 7, 7, 7, 4, 4, 4, 4, 8, 7, 7, 7, 7, 7, 7, 7, 7, 10, 10, 4, 6, 7, 10 };
    }
    else if (this.fontMode == 1)
    {
      this.lineHeight = 6;
      this.charWidths = new byte[] { 3, 3, 4, 5, 5, 5, 5, 3, 5, 5, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 6, 
        5, 5, 5, 5, 5, 5, 4, 5, 6, 6, 4, 5, 5, 4, 5, 6, 6, 4, 5, 5, 5, 5, 5, 5, 5, 6, 5, 5, 
        5, 5, 4, 4, 4, 4, 6, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6, 2, 4, 5, 6 };
    }
    else if (this.fontMode == 2)
    {
      this.lineHeight = 10;
      this.charWidths = new byte[] { 2, 5, 7, 6, 6, 2, 2, 2, 6, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 7, 6, 3, 6, 7, 6, 9, 7, 
        6, 6, 7, 6, 6, 7, 6, 7, 9, 7, 7, 7, 6, 6, 6, 6, 5, 5, 7, 6, 3, 6, 7, 5, 9, 7, 6, 6, 7, 6, 
        6, 5, 6, 7, 8, 7, 7, 5, 4, 4, 4, 5, 6, 6, 6, 6, 6, 9, 6, 6, 6, 6, 4, 4, 4, 4, 7, 6, 
        6, 6, 6, 6, 6, 6, 6, 7, 7, 4, 7, 6, 9 };
    }
  }

  // direction: -1 restores the background, 0 above the text, 1 below, 2 at the left edge, 3 at the right edge
  private void drawArrow(Graphics graphics, int y, int direction)
  {
    // Each arrow is a glyph row of outlineImage (rows 84 to 87). It is drawn by clipping a cell as
    // wide as that glyph and lifting the image by the row times lineHeight. The clip is reset to
    // the full screen afterwards.
    if (direction == -1)
    {
      // Uses the same cell as direction 1 and repaints it from the background image, which erases
      // the down arrow once the list has reached its end.
      graphics.setClip((screenWidth >> 1) - 3, y, this.charWidths[87], this.lineHeight - 1);
      graphics.drawImage(TW2006.renderer.FrameBuffer.backgroundImage, 0, 0, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    else if (direction == 0)
    {
      graphics.setClip((screenWidth >> 1) - 3, y - this.lineHeight, this.charWidths[86], this.lineHeight - 1);
      graphics.drawImage(outlineImage, (screenWidth >> 1) - 3, y - 87 * this.lineHeight, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    else if (direction == 1)
    {
      graphics.setClip((screenWidth >> 1) - 3, y, this.charWidths[87], this.lineHeight - 1);
      graphics.drawImage(outlineImage, (screenWidth >> 1) - 3, y - 87 * this.lineHeight, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    else if (direction == 2)
    {
      // The left and right arrows are centred vertically on y and sit 4 px in from the screen
      // edge.
      graphics.setClip(4, y - this.lineHeight / 2, this.charWidths[85], this.lineHeight - 1);
      graphics.drawImage(outlineImage, 4, y - this.lineHeight / 2 - 85 * this.lineHeight, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    else if (direction == 3)
    {
      graphics.setClip(screenWidth - 4 - this.charWidths[84], y - this.lineHeight / 2, this.charWidths[84], this.lineHeight - 1);
      graphics.drawImage(outlineImage, screenWidth - 4 - this.charWidths[84], y - this.lineHeight / 2 - 84 * this.lineHeight, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
    }
  }

  /**
   * Modes 0 and 2 map contiguous ranges: 'A'–'Z' go to 18–43, 'a'–'z' to 44–69 and '0'–'9' to
   * 8–17; for example 'A' (65) gives 65 - 47 = 18. A character with no match keeps index 0, which
   * is the row used for '!'.
   */
  private int getGlyphIndex(int ch)
  {
    int index = 0;
    switch (this.fontMode)
    {
    case 0:
    case 2:
      if ((ch >= 65) && (ch <= 90))
      {
        index = ch - 47;
      }
      else if ((ch >= 97) && (ch <= 122))
      {
        index = ch - 53;
      }
      else if ((ch >= 48) && (ch <= 57))
      {
        index = ch - 40;
      }
      else
      {
        switch (ch)
        {
        case 32:
        // Both the plain space and the non-breaking space (160) use row 7.
        case 160:
          index = 7;
          break;
        case 46:
          index = 6;
          break;
        case 33:
          index = 0;
          break;
        case 34:
          index = 1;
          break;
        case 37:
          index = 4;
          break;
        case 39:
          index = 5;
          break;
        case 45:
          index = 70;
          break;
        case 40:
          index = 72;
          break;
        case 41:
          index = 71;
          break;
        case 44:
          index = 83;
          break;
        case 63:
          index = 73;
          break;
        case 58:
          index = 74;
          break;
        case 60:
          index = 75;
          break;
        case 62:
          index = 76;
          break;
        case 64:
          index = 82;
          break;
        case 42:
          index = 81;
          break;
        case 61:
          index = 80;
          break;
        case 95:
          index = 88;
          break;
        case 59:
          index = 89;
          break;
        case 47:
          index = 77;
          break;
        case 35:
          index = 2;
          break;
        case 169:
          index = 78;
          break;
        case 153:
          index = 79;
          break;
        // U+FFFF returns 65535, which is past every width table, so drawText neither draws nor
        // advances for it and wrapText adds no width.
        case 65535:
          index = 65535;
          break;
        default:
          // Other codes from 160 to 260 go to the accent rows, which start at 90; 'é' (233) gives
          // 7 + 90 = 97. An unlisted code in that range gets accent index 0, the same row as 'À'.
          if ((ch >= 160) && (ch <= 260))
            index = getAccentIndex(ch) + 90;
          break;
        }
      }
      break;
    case 1:
      // Mode 1 has no lowercase range, which is why drawText uppercases text first. '(' (40) to
      // '9' (57) map to 1–18 and ':' (58) to 'Z' (90) map to 12–44; for example 'A' (65) gives 19.
      if ((ch >= 40) && (ch < 58))
        index = ch - 39;
      else if ((ch >= 58) && (ch <= 90))
        index = ch - 46;
      else
        switch (ch)
        {
        case 32:
          index = 0;
          break;
        case 37:
          index = 5;
          break;
        default:
          // In mode 1 the accent rows start at 45 instead of 90.
          if ((ch >= 160) && (ch <= 260))
            index = getAccentIndex(ch) + 45;
          break;
        }
      break;
    }
    return index;
  }

  /**
   * A lowercase letter shares the slot of its uppercase form, so 'é' (233) and 'É' (201) both give
   * 7. The exception is æ, which gets 28 while Æ gets 5; ß gets 27. Any code not listed returns 0.
   */
  private static int getAccentIndex(int ch)
  {
    byte index = 0;
    switch (ch)
    {
    case 192:
      index = 0;
      break;
    case 193:
      index = 1;
      break;
    case 194:
      index = 2;
      break;
    case 196:
      index = 3;
      break;
    case 199:
      index = 4;
      break;
    case 198:
      index = 5;
      break;
    case 200:
      index = 6;
      break;
    case 201:
      index = 7;
      break;
    case 202:
      index = 8;
      break;
    case 203:
      index = 9;
      break;
    case 206:
      index = 10;
      break;
    case 207:
      index = 11;
      break;
    case 204:
      index = 12;
      break;
    case 205:
      index = 13;
      break;
    case 209:
      index = 14;
      break;
    case 212:
      index = 15;
      break;
    case 210:
      index = 16;
      break;
    case 211:
      index = 17;
      break;
    case 214:
      index = 18;
      break;
    case 219:
      index = 19;
      break;
    case 217:
      index = 20;
      break;
    case 218:
      index = 21;
      break;
    case 220:
      index = 22;
      break;
    case 171:
      index = 23;
      break;
    case 187:
      index = 24;
      break;
    case 161:
      index = 25;
      break;
    case 191:
      index = 26;
      break;
    case 223:
      index = 27;
      break;
    case 230:
      index = 28;
      break;
    case 224:
      index = 0;
      break;
    case 225:
      index = 1;
      break;
    case 226:
      index = 2;
      break;
    case 228:
      index = 3;
      break;
    case 231:
      index = 4;
      break;
    case 232:
      index = 6;
      break;
    case 233:
      index = 7;
      break;
    case 234:
      index = 8;
      break;
    case 235:
      index = 9;
      break;
    case 238:
      index = 10;
      break;
    case 239:
      index = 11;
      break;
    case 236:
      index = 12;
      break;
    case 237:
      index = 13;
      break;
    case 241:
      index = 14;
      break;
    case 244:
      index = 15;
      break;
    case 242:
      index = 16;
      break;
    case 243:
      index = 17;
      break;
    case 246:
      index = 18;
      break;
    case 251:
      index = 19;
      break;
    case 249:
      index = 20;
      break;
    case 250:
      index = 21;
      break;
    case 252:
      index = 22;
    }
    return index;
  }

  /**
   * Sums charWidths over the glyph rows and is used by drawText for centring and box size. In mode
   * 0, " Hi " gives 'H' (row 25, width 7) plus 'i' (row 52, width 4) = 11. Only a space in the
   * first or last position is skipped, so the second of two leading spaces is counted.
   */
  private int measureWidth(String text)
  {
    int width = 0;
    int glyph = 0;
    char ch;
    for (int i = 0; i < text.length(); i++)
    {
      // Skips U+FFFF, non-breaking spaces and leading or trailing spaces
      if (((ch = text.charAt(i)) == '\uffff') || (ch == '\u00a0') || (((i == 0) || (i == text.length() - 1)) && 
        (ch == ' ')))
        continue;
      glyph = getGlyphIndex(ch);
      width += this.charWidths[glyph];
    }
    return width;
  }

  /**
   * Re-wraps the text on every call and stores the result in lines, then draws up to visibleLines
   * lines from scrollOffset on, each lineHeight below the one before. scrollOffset must not exceed
   * lines.length minus the drawn count, or lines[i] goes out of range.
   */
  public final void drawWrapped(String text, Graphics graphics, int x, int y, int maxWidth, boolean rightAligned, boolean boxed, boolean selected)
  {
    this.maxLineWidth = maxWidth;
    this.text = text;
    this.lines = wrapText(this.text, maxWidth);
    int i = 0;
    int count;
    if (this.lines.length > this.visibleLines)
      count = this.visibleLines;
    else
      count = this.lines.length;
    // When the list is scrolled down, an up arrow is drawn at the starting y before y advances.
    if (this.scrollOffset > 0)
      drawArrow(graphics, y, 0);
    for (i = 0 + this.scrollOffset; i < count + this.scrollOffset; i++)
    {
      drawText(this.lines[i], graphics, x, y, rightAligned, boxed, selected);
      y += this.lineHeight;
      // Stops early once the next line would fall below screenHeight - lineHeight, so y then marks
      // where the bottom arrow goes.
      if (y > screenHeight - this.lineHeight)
        break;
    }
    // Example: with 20 lines, 13 visible and offset 7, 13 + 7 = 20 is not below 20. No down arrow
    // is drawn, and because the offset is above 0, the down-arrow cell is repainted with the
    // background.
    if (count + this.scrollOffset < this.lines.length)
      drawArrow(graphics, y, 1);
    else if (this.scrollOffset > 0)
      drawArrow(graphics, y, -1);
  }

  /**
   * x = -1 centres the line horizontally using measureWidth, and y = -1 puts its top at mid-screen
   * height. rightAligned treats x as the right edge and walks the string backwards. boxed first
   * draws a rounded panel extending 3 px around the text. selected switches mode 0 to
   * selectedOutlineImage and specialGreyImage.
   */
  public final void drawText(String text, Graphics graphics, int x, int y, boolean rightAligned, boolean boxed, boolean selected)
  {
    // Mode 1 maps only codes 40 to 90 plus a few symbols, so lowercase letters must be raised
    // first.
    if (this.fontMode == 1)
      text = text.toUpperCase();
    int glyph = 0;
    int drawY = y != -1 ? y : screenHeight >> 1;
    int drawX = x == -1 ? (screenWidth >> 1) - (measureWidth(text) >> 1) : x;
    // Resets the clip so that the box fill is not cut by a clip left over from earlier drawing.
    graphics.setClip(0, 0, screenWidth, screenHeight);
    int width;
    if (boxed)
    {
      width = measureWidth(text);
      graphics.setColor(8553167);
      graphics.fillRoundRect(drawX - 3, drawY - 3, width + 6 - 0, this.lineHeight + 6 - 1, 10, 10);
      graphics.setColor(16777215);
      graphics.drawRoundRect(drawX - 3, drawY - 3, width + 6 - 0 - 2, this.lineHeight + 6 - 2, 10, 10);
    }
    // The last 29 glyphs are taken from the special-character images
    if (!rightAligned)
      for (int i = 0; i < text.length(); i++)
      {
        // A regular row is drawn by clipping a cell charWidths[glyph] wide and lineHeight - 1 tall
        // at the pen and lifting the strip by glyph * lineHeight; anchor 20 is TOP|LEFT. For
        // example, 'A' in mode 0 is row 18, so outlineImage is drawn at drawY - 180.
        if (((glyph = getGlyphIndex(text.charAt(i))) > -1) && (glyph < this.charWidths.length - 29))
        {
          graphics.setClip(drawX, drawY, this.charWidths[glyph], this.lineHeight - 1);
          if ((this.fontMode == 0) && (!selected))
            graphics.drawImage(outlineImage, drawX, drawY - glyph * this.lineHeight, 20);
          if ((this.fontMode == 0) && (selected))
            graphics.drawImage(selectedOutlineImage, drawX, drawY - glyph * this.lineHeight, 20);
          if (this.fontMode == 1)
            graphics.drawImage(gameImage, drawX, drawY - glyph * this.lineHeight + 1, 20);
          drawX += this.charWidths[glyph];
        }
        else if ((this.charWidths.length - 29 <= glyph) && (glyph < this.charWidths.length))
        {
          graphics.setClip(drawX, drawY, this.charWidths[glyph], this.lineHeight - 1);
          if ((this.fontMode == 0) && (!selected))
            graphics.drawImage(specialOutlineImage, drawX, drawY - (glyph - 90) * this.lineHeight, 20);
          if ((this.fontMode == 0) && (selected))
            graphics.drawImage(specialGreyImage, drawX, drawY - (glyph - 90) * this.lineHeight, 20);
          if (this.fontMode == 1)
          {
            graphics.setClip(drawX - this.charWidths[glyph], drawY - 1, drawX, this.lineHeight);
            graphics.drawImage(specialGameImage, drawX, drawY - (glyph - 45) * (this.lineHeight + 1) - 2, 20);
          }
          drawX += this.charWidths[glyph];
        }
      }
    else
      for (int i = text.length() - 1; i > -1; i--)
      {
        if (((glyph = getGlyphIndex(text.charAt(i))) > -1) && (glyph < this.charWidths.length - 29))
        {
          drawX -= this.charWidths[glyph];
          graphics.setClip(drawX - this.charWidths[glyph], drawY, drawX, this.lineHeight - 1);
          if ((this.fontMode == 0) && (!selected))
            graphics.drawImage(outlineImage, drawX, drawY - glyph * this.lineHeight, 20);
          if ((this.fontMode == 0) && (selected))
            graphics.drawImage(selectedOutlineImage, drawX, drawY - glyph * this.lineHeight, 20);
          if (this.fontMode == 1)
            graphics.drawImage(gameImage, drawX, drawY - glyph * this.lineHeight + 1, 20);
        }
        else if ((this.charWidths.length - 29 <= glyph) && (glyph < this.charWidths.length))
        {
          drawX -= this.charWidths[glyph];
          graphics.setClip(drawX - this.charWidths[glyph], drawY, drawX, this.lineHeight - 1);
          if ((this.fontMode == 0) && (!selected))
            graphics.drawImage(specialOutlineImage, drawX, drawY - (glyph - 90) * this.lineHeight, 20);
          if ((this.fontMode == 0) && (selected))
            graphics.drawImage(specialGreyImage, drawX, drawY - (glyph - 90) * this.lineHeight, 20);
          if (this.fontMode == 1)
          {
            graphics.setClip(drawX - this.charWidths[glyph], drawY - 1, drawX, this.lineHeight);
            graphics.drawImage(specialGameImage, drawX, drawY - (glyph - 45) * (this.lineHeight + 1) - 2, 20);
          }
        }
      }
    // Restores the full-screen clip so later drawing is not cut to the last glyph cell.
    graphics.setClip(0, 0, screenWidth, screenHeight);
  }

  /**
   * Fills each line greedily. It adds glyph widths until the total reaches maxWidth - 7 or the
   * text ends, and steps back one character if the total went past maxWidth. It then breaks at the
   * last space in that prefix, or breaks hard at the measured length if there is no space or the
   * space is at position 0. For example, with maxWidth 50 the adding stops once the width reaches
   * 43.
   */
  public final String[] wrapText(String text, int maxWidth)
  {
    int breakIndex = -1;
    Vector lineList = new Vector();
    String line;
    if (text != null)
    {
      do
      {
        int end = 0;
        int width = 0;
        if (text == "")
          break;
        while (width < maxWidth - 7)
        {
          if (end >= text.length())
            break;
          int glyph;
          if ((glyph = getGlyphIndex(text.charAt(end))) > -1)
            if (glyph < this.charWidths.length)
              width += this.charWidths[glyph];
          end++;
        }
        if (width > maxWidth)
          end--;
        line = text;
        breakIndex = -1;
        if (text.length() > end)
        {
          line = text.substring(0, end);
          breakIndex = line.lastIndexOf(' ');
        }
        if ((breakIndex == -1) || (breakIndex == 0))
          breakIndex = end;
        int newline;
        // A newline inside the prefix forces the break just after it, and the newline then becomes
        // a space that trim removes. "Hi\nthere" gives "Hi" and then "there".
        if (((newline = line.indexOf('\n')) > -1) && (newline <= end))
        {
          breakIndex = newline + 1;
          line = line.replace('\n', ' ');
        }
        if (breakIndex > 0)
          line = line.substring(0, breakIndex);
        else
          breakIndex = line.length();
        lineList.addElement(line.trim());
        // The remainder starts at the break space, which trim strips from the next line.
        text = text.substring(breakIndex, text.length());
      }
      while (text.length() != 0);
    }
    String[] result = new String[lineList.size()];
    // maxLineWidth is recomputed from zero over the returned lines and ends as the largest
    // estimate among them.
    this.maxLineWidth = 0;
    for (int i = 0; i < lineList.size(); i++)
    {
      result[i] = ((String)lineList.elementAt(i));
      result[i].trim();
      // Estimated width: characters above 'Z' count as 7, the rest by their offset from the space character
      int width = 0;
      for (int k = 0; k < result[i].length(); k++)
      {
        int ch;
        if ((ch = result[i].charAt(k)) > 90)
        {
          width += 7;
        }
        else
        {
          // Codes up to 'Z' index charWidths by their distance from the space (32); a code below
          // 32 gives a negative index and adds nothing.
          ch -= 32;
          if ((ch > -1) && (ch < this.charWidths.length))
            width += this.charWidths[ch];
        }
      }
      if (width > this.maxLineWidth)
        this.maxLineWidth = width;
    }
    return result;
  }

  /**
   * Moves the window up one line and never goes below 0.
   */
  public final void scrollUp()
  {
    if (--this.scrollOffset < 0)
      this.scrollOffset = 0;
  }

  /**
   * Scrolls only when there are more lines than visibleLines, and clamps to lines.length -
   * visibleLines; 20 lines with 13 visible allow offsets 0 to 7. It reads lines, so it needs an
   * earlier drawWrapped.
   */
  public final void scrollDown()
  {
    if ((this.lines.length > this.visibleLines) && (++this.scrollOffset > this.lines.length - this.visibleLines))
      this.scrollOffset = (this.lines.length - this.visibleLines);
  }
}
