/*
 * Shows a looping progress bar while loading. start schedules a task every 40 ms that adds 24 to
 * perc and forces a repaint, render draws the bar from perc, and stop cancels the task.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class LoadBar extends Timer {
	DrawLoadBar tt;
	
	int perc = 0;
	
	Canvas canvas;
	
	boolean started = false;
	
	public LoadBar( Canvas canvas ) {
		this.canvas = canvas;
	}
	
    public void start( ) { 
    	started = true;
    	tt = new DrawLoadBar( this );
        schedule( tt, 0, 40 );
    }
    
    public void render( Graphics g ) {
    	g.setColor( 0 );
    	g.drawRect( g.getClipWidth()/2 - 50, g.getClipHeight() - 8, 100 + 1, 2 );
    	
    	g.setColor( 0xFF0000 );
    	// perc % 100 makes the fill wrap; e.g. perc reaches 120 after five ticks and draws a 20 px
    	// fill.
    	g.fillRect( g.getClipWidth()/2 - 49, (g.getClipHeight() - 8) + 1, perc%100, 1 );
    }
    
	static class DrawLoadBar extends java.util.TimerTask {

	    private final LoadBar owner;
	    	    	    	
	    DrawLoadBar( LoadBar owner ) {
	    	this.owner = owner;
	    }
	
	    public synchronized void run( ) {
	    	if ( owner.started ) {
	    		owner.perc += 24;
		        owner.canvas.repaint( );
		        owner.canvas.serviceRepaints();
	    	} else {
	    		// The task cancels itself once started has been cleared.
	    		this.cancel();
	    	}
	    }
	}
	
	public synchronized void stop() {
		tt.cancel();
		tt = null;
		started = false;	
	}	
}
