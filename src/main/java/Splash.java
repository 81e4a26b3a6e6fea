/*
 * Shows a sequence of splash images, each centred on a white screen and held for its own wait time
 * in milliseconds. The owner builds it with an image count, fills each slot through setImage, then
 * calls render on each paint. Render draws the current image and calls update, which starts a
 * clock on first use and moves to the next image only once loadStageComplete is true and the wait
 * has passed. After the last image the index stays on it and m_stop is set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Splash
{
  ////////////////////////////////////////////////////////////////////////////////////
  // -----VARIABLES-----
  ////////////////////////////////////////////////////////////////////////////////////

  Image[] m_splashImage;
  int m_totalImage;
  boolean m_stop;
  long m_watch;
  int m_index;
  boolean m_started;
  int[] m_timeLast;

  int SCREEN_WIDTH;
  int SCREEN_HEIGHT;

  GCanvas canvas;

  public void render( Graphics g )
  {
    //	resets the flags since we are going to redraw the screen
    g.setColor(0xffffffff);
    g.fillRect(0,0,SCREEN_WIDTH,SCREEN_HEIGHT);
    g.drawImage( m_splashImage[m_index], SCREEN_WIDTH/2, SCREEN_HEIGHT/2, Graphics.HCENTER|Graphics.VCENTER );
    // The timer advances only when the screen is painted, since update is reached only through
    // render.
    update();
    if( m_flagRequestUpdate == false )
    {
      return;
    }
    m_flagRequestUpdate = false;
  }

  boolean m_flagRequestUpdate = true;
  public void redrawAll()
  {
    m_flagRequestUpdate = true;
  }


  public Splash( int totalImage, int screenWidth, int screenHeight, GCanvas canvas )
  {
	this.canvas = canvas;
    m_totalImage = totalImage;

    m_splashImage = new Image[m_totalImage];
    m_timeLast = new int[m_totalImage];
    m_index = 0;
    m_stop = false;
    m_started = false;
    SCREEN_WIDTH=screenWidth;
    SCREEN_HEIGHT=screenHeight;

  }


  public void setImage( String imgPath , int index, int waitTime)
  {
    m_timeLast[index] = waitTime;
    m_splashImage[index] = canvas.app.loadImage( imgPath );
  }


  boolean loadStageComplete = false;
  public void update()
  {
    if( m_started == false )
    {
      // start the watch now.
      m_watch = System.currentTimeMillis();
      m_started = true;
    }

    // Check if the state is completed first
    if( loadStageComplete == false )
    {
      return;
    }

    // Elapsed time is measured from the last advance, or from the first update for image 0.
    if ( System.currentTimeMillis() - m_watch >= m_timeLast[m_index] )
    {
      m_index++;
      loadStageComplete = false;
      m_watch = System.currentTimeMillis();
      if( m_index < m_totalImage-1 )
      {
        // With three images, moving to index 1 frees image 0 (1 < 2), but moving to index 2 keeps
        // image 1 (2 < 2 is false).
        m_splashImage[m_index-1] = null;

      }

      //	we have displayed all the images
      if ( m_index == m_totalImage )
      {
        // The index is pulled back to the last slot so render still has an image to draw after the
        // sequence ends.
        m_index = m_totalImage-1;
        m_stop = true;
      }
      m_flagRequestUpdate = true;


      if( m_stop == false )
      {

        // No repaint is forced once stopped.
        canvas.repaint();
        canvas.serviceRepaints();

      }
    }
  }

}
