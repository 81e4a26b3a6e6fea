/*
 * Draws the golfer sprite that goes with a shot. While the ball phase is 0 it shows a driver
 * sprite beside the ball; once the swing meter stage reaches 2 it shows a putting sprite at the
 * bottom centre; otherwise it shows a top-down putting frame chosen from the angle between the
 * ball and the camera target. Each sprite is a one-row strip, and a frame is shown by clipping one
 * cell and shifting the strip left by the frame number times the frame width. draw calls updateAim
 * while dirty is set, which the constructor and reset do; updateAim places the sprite and calls
 * loadImages, which reloads the strip only when the mode or golfer changed. stateIndex picks the
 * swing frame and is set by incrementState and incrementStateAlt.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShotIndicator
{
  /**
   * Supplies the ball state, screen size, swing and shot meters, and the golfer names.
   */
  GolfHoleScreen game;
  /**
   * Anchor point of the sprite: the ball for the driver, a fixed spot for the putt, and the ball
   * again for top-down frames.
   */
  int posX;
  int posY;
  Image driverImage;
  Image puttImage;
  Image puttTopDownImage;
  int gridColumns = 6;
  int gridRows = 9;
  int maxWidth = 640;
  int padding = 10;
  int margin = 7;
  /**
   * Index 0 is the golfer index into the golfer names and index 1 is a variant; updateAim passes
   * both back to loadImages.
   */
  byte[] selection = new byte[2];
  /**
   * Number of frames the driver and putt strips are divided into when frame widths are computed.
   */
  int framesPerRow;
  int angleStep;
  int framesPerRowTopDown;
  int driverFrameWidth;
  int driverFrameHeight;
  int puttFrameWidth;
  int puttFrameHeight;
  int puttTopDownFrameWidth;
  int puttTopDownFrameHeight;
  /**
   * Column of the swing frame shown from the driver and putt strips.
   */
  int stateIndex;
  /**
   * -1 means driver, -3 means putt, and 0 or more is the top-down frame column itself.
   */
  int mode;
  /**
   * When true, the next draw recomputes position and mode through updateAim.
   */
  boolean dirty = true;
  /**
   * Either flag turns on the swing arc in draw; red takes precedence when both are set.
   */
  boolean blueHighlight = false;
  boolean redHighlight = false;
  /**
   * Cache key for loadImages; the initial -1 values force the first load.
   */
  int lastMode = -1;
  int lastSelection = -1;

  public ShotIndicator(GolfHoleScreen game)
  {
    this.game = game;
    reset();
    this.maxWidth = 800;
  }

  public final void reset()
  {
    this.stateIndex = 0;
    this.dirty = true;
  }

  /**
   * Called by loadImages before frame widths are computed, so each strip is divided into 14
   * frames, and top-down frames wrap in steps of 14.
   */
  private void resetFrameCounts()
  {
    this.framesPerRowTopDown = 14;
    this.angleStep = 14;
    this.framesPerRow = 14;
  }

  /**
   * Maps stateIndex 0–7 to a later frame (9 down to 6) and sets framesPerRow to match. Values of 8
   * and above stay unchanged, and 6 and 7 both map to 6.
   */
  public final void incrementState()
  {
    switch (this.stateIndex)
    {
    case 0:
      this.stateIndex = 9;
      this.framesPerRow = 11;
      break;
    case 1:
      this.stateIndex = 9;
      this.framesPerRow = 12;
      break;
    case 2:
      this.stateIndex = 8;
      this.framesPerRow = 12;
      break;
    case 3:
      this.stateIndex = 8;
      this.framesPerRow = 13;
      break;
    case 4:
      this.stateIndex = 7;
      this.framesPerRow = 13;
      break;
    case 5:
      this.stateIndex = 7;
      this.framesPerRow = 13;
      break;
    case 6:
      this.stateIndex = 6;
      this.framesPerRow = 14;
      break;
    case 7:
      this.stateIndex = 6;
      this.framesPerRow = 14;
    }
  }

  /**
   * The same kind of mapping shifted one frame later: 0–7 go to 10 down to 7, and 7 maps to
   * itself.
   */
  public final void incrementStateAlt()
  {
    switch (this.stateIndex)
    {
    case 0:
      this.stateIndex = 10;
      this.framesPerRow = 10;
      break;
    case 1:
      this.stateIndex = 10;
      this.framesPerRow = 11;
      break;
    case 2:
      this.stateIndex = 9;
      this.framesPerRow = 12;
      break;
    case 3:
      this.stateIndex = 9;
      this.framesPerRow = 12;
      break;
    case 4:
      this.stateIndex = 8;
      this.framesPerRow = 12;
      break;
    case 5:
      this.stateIndex = 8;
      this.framesPerRow = 13;
      break;
    case 6:
      this.stateIndex = 7;
      this.framesPerRow = 13;
      break;
    case 7:
      this.stateIndex = 7;
      this.framesPerRow = 14;
      break;
    }
  }

  // mode -1: drive, -3: putt, 0 or more: top-down putt frame
  private void setPosition(int mode, int x, int y)
  {
    // For -1 the sprite follows the ball's screen position, 5 px higher; for -3 it sits at a fixed
    // point near the bottom centre; any other mode keeps the given x and y.
    this.mode = mode;
    this.posX = x;
    this.posY = y;
    switch (this.mode)
    {
    case -1:
      this.posX = this.game.ballState.ball.screenX;
      this.posY = (this.game.ballState.ball.screenY - 5);
      break;
    case -3:
      this.posX = (this.game.screenWidth / 2 - 6);
      this.posY = (this.game.screenHeight - 45);
    }
  }

  /**
   * Returns at once when the mode and golfer match the last load. Otherwise it drops all three
   * strips and runs the garbage collector before loading, then loads only the strip for the
   * current mode. The golfer name, with spaces turned into underscores and lower-cased, plus
   * ".grs" names the file for FrameBuffer.load, so "Ab Cd" becomes "ab_cd.grs".
   * FrameBuffer.loadedName then gets "_driv.png", "_putt.png" or "_putt_td.png" appended. The
   * frame height is the whole image height, so each strip holds a single row.
   */
  public final void loadImages(byte golferIndex, byte variant)
  {
    if ((this.lastMode == this.mode) && (this.lastSelection == golferIndex))
      return;
    this.driverImage = null;
    this.puttImage = null;
    this.puttTopDownImage = null;
    System.gc();
    String prefix = null;
    byte[] data = null;
    this.selection[0] = golferIndex;
    this.selection[1] = variant;
    resetFrameCounts();
    TW2006.renderer.FrameBuffer.load(this.game.midlet.game.data.golfers.names[golferIndex].replace(' ', '_').toLowerCase() + ".grs");
    prefix = TW2006.renderer.FrameBuffer.loadedName;
    if (this.mode == -1)
    {
      data = TW2006.archive.ArchiveIndex.readFile(prefix + "_driv.png");
      try
      {
        this.driverImage = Image.createImage(data, 0, data.length);
      }
      catch (Exception ignored)
      {
      }
      this.driverFrameWidth = (this.driverImage.getWidth() / this.framesPerRow);
      this.driverFrameHeight = this.driverImage.getHeight();
    }
    else if (this.mode == -3)
    {
      data = TW2006.archive.ArchiveIndex.readFile(prefix + "_putt.png");
      try
      {
        this.puttImage = Image.createImage(data, 0, data.length);
      }
      catch (Exception ignored)
      {
      }
      this.puttFrameWidth = (this.puttImage.getWidth() / this.framesPerRow);
      this.puttFrameHeight = this.puttImage.getHeight();
    }
    else
    {
      data = TW2006.archive.ArchiveIndex.readFile(prefix + "_putt_td.png");
      try
      {
        this.puttTopDownImage = Image.createImage(data, 0, data.length);
      }
      catch (Exception ignored)
      {
      }
      this.puttTopDownFrameWidth = (this.puttTopDownImage.getWidth() / this.framesPerRowTopDown);
      this.puttTopDownFrameHeight = this.puttTopDownImage.getHeight();
    }
    // Recorded only after loading. Because top-down modes are frame numbers, a change of frame
    // counts as a change of mode and loads the strip again.
    this.lastMode = this.mode;
    this.lastSelection = this.selection[0];
    System.gc();
  }

  // Picks the top-down putt frame from the angle between ball and target
  final void updateAim()
  {
    int angle = 0;
    if (this.game.ballState.phase == 0)
    {
      setPosition(-1, 0, 0);
    }
    else if (this.game.swingMeter.stage >= 2)
    {
      setPosition(-3, 0, 0);
    }
    else
    {
      // Converts the angle from the ball to the camera target in the ground plane into whole
      // degrees, then folds it into a full turn according to which side of the target the ball
      // lies on in x and z.
      angle = FixedMath.toInt(FixedMath.divFixed(FixedMath.mulFixed(Lookup.halfTurnDegrees, FixedMath.computeAngle(this.game.ballState.ball.worldX, this.game.ballState.ball.worldZ, this.game.cameraTarget.x, this.game.cameraTarget.z, 0)), 205887));
      if ((this.game.ballState.ball.worldX >= this.game.cameraTarget.x) && (this.game.ballState.ball.worldZ >= this.game.cameraTarget.z))
        angle = 270 - angle;
      else if ((this.game.ballState.ball.worldX >= this.game.cameraTarget.x) && (this.game.ballState.ball.worldZ <= this.game.cameraTarget.z))
        angle = 270 + angle;
      else if ((this.game.ballState.ball.worldX <= this.game.cameraTarget.x) && (this.game.ballState.ball.worldZ <= this.game.cameraTarget.z))
        angle = 90 - angle;
      else if ((this.game.ballState.ball.worldX <= this.game.cameraTarget.x) && (this.game.ballState.ball.worldZ >= this.game.cameraTarget.z))
        angle = 90 + angle;
      // Example: if the fixed-point division gives 3, the frame is 3 - 16 = -13, and one angleStep
      // of 14 lifts it to 1.
      int frame = FixedMath.toInt(FixedMath.divFixed(FixedMath.toFixed(angle - 11), 1685211)) - 8 - 8;
      while (frame < 0)
        frame += this.angleStep;
      setPosition(frame, this.game.ballState.ball.screenX, this.game.ballState.ball.screenY);
    }
    // Reloads the strip only if the mode just chosen or the golfer differs from the last load.
    loadImages(this.selection[0], this.selection[1]);
    this.dirty = false;
  }

  /**
   * Draws the image at the screen origin, clipped to the current sprite cell, so a full-screen
   * image repaints only the area the sprite covers. Phase 0 draws only in driver mode, and phase 2
   * covers both the putt and top-down cells. The clip is always reset afterwards.
   */
  public final void drawImageAt(Graphics graphics, Image image)
  {
    if (this.game.ballState.phase == 0)
    {
      if (this.mode == -1)
      {
        graphics.setClip(this.posX - this.driverFrameWidth + 4, this.posY - this.driverFrameHeight + 4, this.driverFrameWidth, this.driverFrameHeight);
        graphics.drawImage(image, 0, 0, 20);
      }
    }
    else if (this.game.ballState.phase == 2)
      if (this.mode == -3)
      {
        graphics.setClip(this.posX - this.puttFrameWidth / 2, this.posY - this.puttFrameHeight, this.puttFrameWidth, this.puttFrameHeight);
        graphics.drawImage(image, 0, 0, 20);
      }
      else
      {
        graphics.setClip(this.posX - this.puttTopDownFrameWidth / 2, this.posY - this.puttTopDownFrameHeight / 2, this.puttTopDownFrameWidth, this.puttTopDownFrameHeight);
        graphics.drawImage(image, 0, 0, 20);
      }
    graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
  }

  public final void draw(Graphics graphics)
  {
    if (this.dirty)
      updateAim();
    // Anchor 36 is BOTTOM|LEFT at posY + 4, and the strip is shifted left by stateIndex frames so
    // that frame lands in the clipped cell.
    if ((this.mode == -1) && (this.game.ballState.phase == 0))
    {
      graphics.setClip(this.posX - this.driverFrameWidth + 4, this.posY - this.driverFrameHeight + 4, this.driverFrameWidth, this.driverFrameHeight);
      graphics.drawImage(this.driverImage, this.posX - this.driverFrameWidth * this.stateIndex - this.driverFrameWidth + 4, this.posY + 4, 36);
      // The arc appears only once stateIndex is nonzero, the shot meter is not in state 6, and a
      // highlight flag is set.
      if ((this.stateIndex != 0) && (this.game.shotMeter.state != 6) && ((this.blueHighlight) || (this.redHighlight)))
      {
        if (this.redHighlight)
          graphics.setColor(16711680);
        else if (this.blueHighlight)
          graphics.setColor(255);
        // The clip box moves 12 px left and 17 px up per stateIndex step; stateIndex 6 gives an
        // origin of (17, 72).
        graphics.setClip(89 - this.stateIndex * 12, 174 - this.stateIndex * 17, 107, 107);
        graphics.drawArc(this.posX - this.driverFrameWidth * 3 / 4, this.posY - this.driverFrameHeight - 20, this.driverFrameWidth * 2, this.driverFrameHeight + 25, 160, 90);
      }
    }
    if (this.mode == -3)
    {
      graphics.setClip(this.posX - this.puttFrameWidth / 2, this.posY - this.puttFrameHeight, this.puttFrameWidth, this.puttFrameHeight);
      graphics.drawImage(this.puttImage, this.posX - this.puttFrameWidth * this.stateIndex - this.puttFrameWidth / 2, this.posY, 36);
    }
    // The mode value itself is the column of the top-down strip; anchor 20 is TOP|LEFT, and the
    // frame is centred on posX, posY.
    if (this.mode > -1)
    {
      graphics.setClip(this.posX - this.puttTopDownFrameWidth / 2, this.posY - this.puttTopDownFrameHeight / 2, this.puttTopDownFrameWidth, this.puttTopDownFrameHeight);
      graphics.drawImage(this.puttTopDownImage, this.posX - this.puttTopDownFrameWidth * this.mode - this.puttTopDownFrameWidth / 2, this.posY - this.puttTopDownFrameHeight / 2, 20);
    }
    graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
  }
}
