/*
 * Shows a message in a dark red band across the middle of the game canvas, with zero to two dots
 * cycling after it. showMessage stores the text, sets the static GameCanvas.keyLocked, and
 * schedules a one-shot task that repaints the canvas. paintMessage draws the band on the Graphics
 * it is given and advances the dots, and stopMessage cancels the task and clears the flags.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class MessageTimer extends Timer
{
    TimerTask task;
    
    boolean visible = false;
    boolean repaintRequested = false;
    String message;
    boolean busy = false;
    private int dotCount = 0;

    GameCanvas game;
    
    public MessageTimer(GameCanvas game)
    {
        super();
        this.game = game;
    }

    public final void showMessage(String message, int delay)
    {
        this.message = message;
        visible = true;
    	GameCanvas.keyLocked = true;

        // The task runs once and forces an immediate repaint through serviceRepaints.
        task = new TimerTask()
        {
          public final synchronized void run()
          {
            if (!visible) visible = true;
            repaintRequested = true;
          	game.repaint();
            game.serviceRepaints();
          }
        };

        // With a delay of 0, the task runs as soon as the timer thread is free.
        this.schedule(task, 0);
        repaintRequested = true;
    }
    
    public final void paintMessage(Graphics g)
    {    
        // Resetting the clip to the whole screen lets the band draw wherever the caller clipped.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        
        if(game != null && game.menu != null && MenuScreen.painter != null)
        {
        MenuScreen.painter.setMode(0);

        if (game.state == 0)
        {
            if (game.menu.screenId == 4)
            {
                drawMessageBox(g);
    
                // dotCount cycles 0, 1, 2, so a message such as Loading shows as Loading, Loading.
                // and Loading.. on successive paints.
                MenuScreen.painter.drawWrapped(message + "...".substring(0, dotCount),
                g, -1, GameCanvas.screenHeight/2 - MenuScreen.painter.lineHeight/2,
                176, false, false, false);
            }
            else
            {
                drawMessageBox(g);
                
                MenuScreen.painter.drawWrapped(message + "...".substring(0, dotCount),
                g, -1, GameCanvas.screenHeight/2 - MenuScreen.painter.lineHeight/2,
                176, false, false, false);
            }
        }
        
        else if (game.state == 1 && !busy)
        {
            drawMessageBox(g);

            MenuScreen.painter.drawWrapped(message + "...".substring(0, dotCount),
            g, -1, GameCanvas.screenHeight/2 - MenuScreen.painter.lineHeight/2,
            176, false, false, false);
        }
        else
        {
            drawMessageBox(g);

            MenuScreen.painter.drawWrapped(message + "...".substring(0, dotCount),
            g, -1, GameCanvas.screenHeight/2 - MenuScreen.painter.lineHeight/2,
            176, false, false, false);
        }
        }

        repaintRequested = false;
        // The dots advance even when the painter is missing and nothing is drawn.
        if (++dotCount > 2) dotCount = 0;
    }
    
    private static void drawMessageBox(Graphics g)
    {
        g.setColor(0x960000);
        // The band is 20 pixels high and centred vertically, with white lines along its top and
        // bottom edges.
        g.fillRect(0, GameCanvas.screenHeight/2 - 10, GameCanvas.screenWidth, 20);
        g.setColor(0xFFFFFF);
        g.drawLine(0, GameCanvas.screenHeight/2 - 10, GameCanvas.screenWidth, GameCanvas.screenHeight/2 - 10);
        g.drawLine(0, GameCanvas.screenHeight/2 + 10, GameCanvas.screenWidth, GameCanvas.screenHeight/2 + 10);
    }

    public final synchronized void stopMessage()
    {
        // Cancelling stops a run that has not started yet. Clearing busy and the flags readies the
        // timer for the next showMessage.
        if (task != null) task.cancel();
        task = null;
        visible = false;
        repaintRequested = false;
        busy = false;
    }
}
