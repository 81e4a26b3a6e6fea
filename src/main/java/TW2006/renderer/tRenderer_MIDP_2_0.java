/*
 * Converts the palette-indexed tEngine.screen into ARGB and draws it onto the MIDP off-screen
 * image. initDeviceSpecifics must run first: it loads the palette, creates tEngine.drawSurface and
 * its Graphics, and allocates screenARGB. presentBuffer then maps each byte through the palette
 * and blits the whole frame.
 */
package TW2006.renderer;

import TW2006.archive.tFileMgr;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class tRenderer_MIDP_2_0 {

	protected static int[] m_Palette = null;


	// Screen buffer
	protected static volatile int[] screenARGB          = null;



	public final static void presentBuffer(boolean dithering) {
	  for (int i = 0; i < tEngine.screen.length; i++) {
  	    // Masking with 0xFF maps negative bytes to indices 128 to 255.
  	    screenARGB[i] = m_Palette[tEngine.screen[i]&0xFF];
	  }
	  // The flag is passed as drawRGB's processAlpha argument; every palette entry is opaque.
	  tEngine.m_RenderContext.drawRGB(screenARGB, 0, tEngine.screenWidth, 0, 0, tEngine.screenWidth, tEngine.screenHeight, dithering);
  }


	// BEGIN:  Platform Specific calls

	public static void initDeviceSpecifics() {
		InputStream is = null;
		try {
		  // Load palette
		  is = tFileMgr.getFileStream("TW2006.pal");

          // The first byte holds the entry count minus one, allowing at most 256 entries; each
          // entry then takes three bytes, red, green and blue, with alpha forced to 0xFF.
          int mPaletteSize = is.read() +1;
          m_Palette = new int[mPaletteSize];
          byte[] buffer = new byte[3];

		  for (int i = 0; i < mPaletteSize; i++) {
   		    tFileMgr.readData(is,0,buffer,0,3);

		    m_Palette[i] = 
              0xFF000000 |
		      ((buffer[0] & 0xFF) << 16) | 
		      ((buffer[1] & 0xFF) << 8) | 
		      ((buffer[2] & 0xFF));  
          }

		} catch (Exception e) { e.printStackTrace(); throw new RuntimeException(e.getClass().toString() + e.getMessage()); }
        finally {
          try {
            is.close(); is = null;
          } catch(Exception e) {};
        }

		// Set up screen for drawing to.
		tEngine.drawSurface = Image.createImage(tEngine.screenWidth,tEngine.screenHeight);
		tEngine.m_RenderContext = tEngine.drawSurface.getGraphics();

		// Kept across calls, so the buffer is allocated only once.
		if (screenARGB == null)
			screenARGB = new int[tEngine.screenWidth * tEngine.screenHeight];
	}


	// END:  Platform Specific calls

	
}
