/*
 * Shows an animated loading message. start stores the text and schedules a task every 400 ms that
 * sets update and forces a repaint. render draws the text with a shrinking number of trailing
 * characters cut off, and stop cancels the task and clears both flags.
 */
import TW2006.renderer.tEngine;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public class LoadText extends Timer {
	DrawLoadText tt;
	
	long m_watch;
	
	GCanvas canvas;
	
	boolean started = false;
	boolean update = false;
	int dots;
	int cliplines = 1;
	String loadtext;
	
	public LoadText( GCanvas canvas ) {
		this.canvas = canvas;
	}
	
    public void start( String loadtext, int cliplines ) { 
    	this.loadtext = loadtext;
    	this.cliplines = cliplines;
    	
    	this.dots = 3;
    	started = true;
    	// A text already showing is replaced, its task with it.
    	if (tt != null)
    		tt.cancel();
    	tt = new DrawLoadText( this );
        schedule( tt, 0, 400 );
        update = true;
        
    }
    
    public void render( Graphics g ) {
    	
    	if (canvas.g_gameType == GCanvas.GAME_MENU) {
	        // On the menu, this copies drawSurface over the dialog area to erase the old text.
	        // The height covers cliplines lines plus 2 px each.
	        g.setClip(canvas.g_menu.SCREEN_WIDTH/2 - canvas.g_menu.m_font.dialogTop.getWidth()/2, canvas.g_menu.SCREEN_HEIGHT - 33 - 6, canvas.g_menu.m_font.dialogTop.getWidth(), canvas.g_menu.m_font.dialogMiddle.getHeight()*cliplines+cliplines*2);
	        g.drawImage(tEngine.drawSurface, 0, 0, 0);
	        g.setClip(0, 0, canvas.g_menu.SCREEN_WIDTH, canvas.g_menu.SCREEN_HEIGHT);
    	}
	    canvas.g_menu.m_font.setFont(0);
	    // Drops the last dots characters, so a text ending in three dots shows none, then one, two
	    // and three as dots counts 3, 2, 1, 0 before wrapping. The text needs at least three
	    // characters, or substring throws.
	    canvas.g_menu.m_font.drawText(loadtext.substring(0, loadtext.length() - dots), g, -1, canvas.g_menu.SCREEN_HEIGHT - 38, 176, false, false, false, true);
	    
	    dots--;
	    if (dots < 0) {
	    	dots = 3;
	    }
	    
	    update = false;
    	
    }
    
	static class DrawLoadText extends java.util.TimerTask {
		
	    private final LoadText owner;
	    	    	    	
	    DrawLoadText( LoadText owner ) {
	    	this.owner = owner;
	    }
	
	    public synchronized void run( ) {
 	    	// If started has been cleared, the dot count restarts at 3 before the repaint.
 	    	if ( !owner.started ) {
	    		owner.dots = 3;
	    		owner.started = true;
	    	}
	    		owner.update = true;
 	    		owner.canvas.repaint( );
		        owner.canvas.serviceRepaints();
	    	
	    }
	}
	
	public synchronized void stop() {
		if (tt != null)
			tt.cancel();
		tt = null;
		started = false;	
		update = false;
	}	
}
