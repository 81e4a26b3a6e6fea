/*
 * Keeps the values shown on the shot HUD and draws them. GolfHoleScreen and ShotController push
 * values in through the setters: title, strokes and par, shots, club, distance, power with arrow
 * frame, and two slope readings. draw lays them out according to game.ballState.mode: mode 0 shows
 * a wind-arrow frame, the stroke panel and the power figure; mode 2 shows the panel with
 * formatYards and, while game.aimMeter.stage is below 9, the slope readout. formatYards also
 * stores the whole part in yards, which ShotController.getScoreLabel reads.
 */
import TW2006.renderer.FrameBuffer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ShotHud
{
    GolfHoleScreen game;
    int distance;
    String title;
    String strokesText;
    String parText;
    String shotsText;
    String clubText;
    int clubDistance;
    int power; 
    /**
     * arrowOffset is the index of the arrow frame to show; power is shown as text in mode 0.
     */
    int arrowOffset; 
    int slopeAngle;
    int slopeAngle2;
    int arrowWidth; 
    
    Image arrowImage;
    
    /**
     * Written by formatYards during a mode 2 draw, and read by ShotController.getScoreLabel.
     */
    int yards;  


    public ShotHud(GolfHoleScreen game)
    {
        try
        {
            this.game = game;

            slopeAngle = 0;
            slopeAngle2 = 0;

        } catch (Exception e)
        {

        }
    }


    /**
     * The arrow image is a strip of 8 equal frames laid side by side. This must run before a mode
     * 0 draw, which reads arrowImage.
     */
    public final void loadArrow()
    {
        arrowImage = GolfMIDlet.loadImage("windarrow.png");
        arrowWidth = arrowImage.getWidth() / 8;
    }
    
    
    public final void setTitle(String what) 
    {
        title = what;
    }
    
    public final void noteValues(int strokes, int par)
    {
        String s = String.valueOf(strokes);
    }
    
    
    public final void setStrokesAndPar(int strokes, int par)
    {
        strokesText = String.valueOf(strokes);
        parText = String.valueOf(par);
    }
    
    public final void setShots(int shots)
    {
        shotsText = String.valueOf(shots);
    }
    
    
    /**
     * Lie 0 uses Lookup.clubDistances. Any other lie uses Lookup.clubDistancesAlt, and its label
     * index is moved up by 2, so club 1 on that lie shows gameTexts[7][3].
     */
    public final void setClub(int clubID)
    {
        if (game.ballState.body.lie == 0)
        {
            clubDistance = Lookup.clubDistances[clubID];
        }
        else
        {
            clubDistance = Lookup.clubDistancesAlt[clubID];
            clubID += 2;
        }

        clubText = game.midlet.gameTexts[7][clubID];
    }
    
    public final void setDistance(int val)
    {
        distance = val;
    }
    
    
    public final void setPower(int power, int arrowOffset)
    {
        this.power = power;
        this.arrowOffset = arrowOffset;
    }

    
    /**
     * Formats slopeAngle, the value ShotController sends from cameraDistance, as whole and
     * fractional parts: degrees'minutes" in metric mode, degrees.tenths plus a unit otherwise. Its
     * sign picks the direction label.
     */
    private String formatSlopeAngle()  
    {
        int degrees = 0;
        int spare = 0; 
        int minutes = 0;
        int tmp = 0;
        
        if (game.metric)
        {
            // Metric path: the value is scaled first, and its fractional part, times 786432, gives
            // the minutes figure.
            tmp = FixedMath.mulFixed(slopeAngle, 71671);
            tmp = FixedMath.mulFixed(tmp, 196608);

            degrees = FixedMath.toInt(FixedMath.absFixed(tmp));
            minutes = FixedMath.absFixed(tmp%65536);
            minutes = FixedMath.mulFixed(minutes, 786432);
            minutes = FixedMath.toInt(minutes);
        }
        else 
        {
            degrees = FixedMath.toInt(FixedMath.absFixed(slopeAngle));
                        
            // fractional part of the 16.16 value in tenths
            tmp = (slopeAngle%65536);
            spare = tmp/6553;  
            minutes = FixedMath.absFixed(spare);
        }
        
        // Readings above 25 (metric) or 23 are shown as "0'0" or "0.0", which draw treats as a
        // flat reading.
        if (game.metric)
        {
            if (degrees > 25)  
            {
                return "0'0";
            }
        }
        else 
        {
            if (degrees > 23)  
            {
                return "0.0";
            }    
        }  
        
        // Java's % keeps the sign of the dividend, which is why the parts above are made positive;
        // the sign is read here from slopeAngle itself. Negative uses gameTexts[8][2], otherwise
        // [8][1].
        if (slopeAngle < 0)
        {
            if (game.metric)
            {
                return String.valueOf(degrees) + "'" + String.valueOf(minutes) + "\" " + game.midlet.gameTexts[8][2];
            }
            else 
            {
                return String.valueOf(degrees) + "." + String.valueOf(minutes) + game.midlet.gameTexts[2][1] + " " + game.midlet.gameTexts[8][2];
            }            
        }
        else 
        {
            if (game.metric)
            {
                return String.valueOf(degrees) + "'" + String.valueOf(minutes) + "\" " + game.midlet.gameTexts[8][1];
            }
            else 
            {
                return String.valueOf(degrees) + "." + String.valueOf(minutes) + game.midlet.gameTexts[2][1] + " " + game.midlet.gameTexts[8][1];
            }
        }        
    }
    
    
    /**
     * Same format as formatSlopeAngle, but for slopeAngle2 (sent from cameraPitch), with direction
     * labels gameTexts[8][3] for negative and [8][4] otherwise.
     */
    private String formatSlopeAngle2()  
    {
        int degrees = 0;
        int spare = 0; 
        int minutes = 0;
        int tmp = 0;

        if (game.metric)
        {
            tmp = FixedMath.mulFixed(slopeAngle2, 71671);
            tmp = FixedMath.mulFixed(tmp, 196608);

            degrees = FixedMath.toInt(FixedMath.absFixed(tmp));
            minutes = FixedMath.absFixed(tmp%65536);
            minutes = FixedMath.mulFixed(minutes, 786432);
            minutes = FixedMath.toInt(minutes);
        }
        else 
        {
            degrees = FixedMath.toInt(FixedMath.absFixed(slopeAngle2));
                        
            // fractional part of the 16.16 value in tenths
            tmp = (slopeAngle2%65536);
            spare = tmp/6553;  
            minutes = FixedMath.absFixed(spare);
        } 
        
        if (game.metric)
        {
            if (degrees > 25)  
            {
                return "0'0";
            }
        }
        else 
        {
            if (degrees > 23)  
            {
                return "0.0";
            }    
        }  
                   
        if (slopeAngle2 < 0)
        {            
            if (game.metric)
            {
                return String.valueOf(degrees) + "'" + String.valueOf(minutes) + "\" " + game.midlet.gameTexts[8][3];
            }
            else 
            {
                return String.valueOf(degrees) + "." + String.valueOf(minutes) + game.midlet.gameTexts[2][1] + " " + game.midlet.gameTexts[8][3];
            }            
        }
        else 
        {
            if (game.metric)
            {
                return String.valueOf(degrees) + "'" + String.valueOf(minutes) + "\" " + game.midlet.gameTexts[8][4];
            }
            else 
            {
                return String.valueOf(degrees) + "." + String.valueOf(minutes) + game.midlet.gameTexts[2][1] + " " + game.midlet.gameTexts[8][4];
            }
        }        
    }
    
    
    public final void setSlopeAngle(int angle)
    {
        slopeAngle = angle;
    }
    
    
    public final void setSlopeAngle2(int angle)
    {
        slopeAngle2 = angle;
    }
    
        
    /**
     * Formats distance the same way as the slope readings and also stores the whole part in yards.
     */
    private String formatYards()
    {
        int feet = 0;
        int tmp = 0;
        int feet2 = 0;
        
        if (game.metric)
        {
            tmp = FixedMath.mulFixed(distance, 71671);
            tmp = FixedMath.mulFixed(tmp, 196608);

            yards = FixedMath.toInt(tmp);
            feet2 = FixedMath.absFixed(tmp%65536);
            feet2 = FixedMath.mulFixed(feet2, 786432);
            feet = FixedMath.toInt(feet2);
        }
        else 
        {
            yards = FixedMath.toInt(distance);
                        
            // A fractional part of 32768 gives 32768 / 6553 = 5, shown as ".5".
            tmp = (distance%65536);
            feet2 = tmp/6553;  
            feet = FixedMath.absFixed(feet2);
        }

        if (game.metric)
        {return String.valueOf(yards) + "' " + String.valueOf(feet) + "\"";}
        else return String.valueOf(yards) + "." + String.valueOf(feet) + " " + game.midlet.gameTexts[2][1];
    }
    
    
    /**
     * Draws nothing while the overview is showing. Whenever the clip is narrowed, it is set back
     * to the full screen.
     */
    public final void draw(Graphics g)
    { 
        if (game.overview.started) 
        return;
       
        MenuScreen.painter.setMode(0);
        
        if (game.ballState.mode == 0)
        {
            // Clips to one frame-wide box at (4, 4) and shifts the strip left by arrowOffset
            // frames. With arrowWidth 16 and offset 3, the strip is drawn at x = -44, so frame 3
            // fills the box.
            g.setClip(4, 4, arrowWidth, arrowImage.getHeight()); 
            g.drawImage(arrowImage, 4 - (arrowWidth * arrowOffset), 4, g.LEFT | g.TOP);
      
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }
        
        MenuScreen.painter.drawText(title, g, 172, 4, true, false, false);
        
        if (game.ballState.mode == 0 && game.swingMeter.stage < 3)
        {
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][6] + strokesText + "\n" + game.midlet.gameTexts[8][7] + parText + "\n" + game.midlet.gameTexts[8][8] + shotsText + "\n" + game.midlet.gameTexts[8][9] + String.valueOf(game.formatDistance(distance)), g, 4, 25, 176, false, false, false);
        }
        else if (game.ballState.mode == 2)
        {
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][6] + strokesText + "\n" + game.midlet.gameTexts[8][7] + parText + "\n" + game.midlet.gameTexts[8][8] + shotsText + "\n" + game.midlet.gameTexts[8][9] + formatYards(), g, 4, 4, 176, false, false, false);
        }
        
        MenuScreen.painter.setMode(2);
        
        // This compares string references, not text. Unless clubText is the same object as
        // gameTexts[7][12], the bottom-left 80×18 area is first repainted from FrameBuffer.image
        // so the old text is cleared, and the club's distance is added.
        if (clubText != game.midlet.gameTexts[7][12])
        {
            g.setClip(0, game.screenHeight - 18, 80, 18);
            g.drawImage(FrameBuffer.image, 0, 0, g.LEFT | g.TOP);
            g.setClip(0, 0, game.screenWidth, game.screenHeight);

            MenuScreen.painter.drawText(clubText + " " + String.valueOf(game.formatDistance(FixedMath.toFixed(clubDistance))), g, 10, game.screenHeight - 18, false, false, false);
        }
        else
        {
            MenuScreen.painter.drawText(clubText, g, 10, game.screenHeight - 18, false, false, false);
        }
        
        if (game.ballState.mode == 0)
        {
            String mph = null;
            
            if (game.metric)
            {
                mph = String.valueOf(power) + game.midlet.gameTexts[2][2];
            }
            else
            {
                // In non-metric mode, power is rescaled through fixed point before it is shown.
                mph = String.valueOf(FixedMath.toInt(FixedMath.mulFixed(FixedMath.toFixed(power), 104569))) + game.midlet.gameTexts[2][3];
            }
            
            MenuScreen.painter.drawText(mph, g, 30, 5, false, false, false);
        }
        
        MenuScreen.painter.setMode(0);

        if (game.ballState.mode == 2 && (game.aimMeter.stage < 9))
        {
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][10], g, 172, game.screenHeight - 18 - (MenuScreen.painter.lineHeight * 2), 176, true, false, false);

            String sa1 = formatSlopeAngle2();
            String sa2 = formatSlopeAngle();

            // When both readings are flat, whether out of range or zero, a single gameTexts[8][5]
            // line replaces the two values.
            if ((sa1.startsWith("0.0") && sa2.startsWith("0.0")) || (sa1.startsWith("0'0") && sa2.startsWith("0'0")))
            {
                MenuScreen.painter.drawText(game.midlet.gameTexts[8][5], g, 172, game.screenHeight - 18 - MenuScreen.painter.lineHeight, 176, true, false, false);
            }
            else
            {
                MenuScreen.painter.drawText(sa1, g, 172, game.screenHeight - 18 - MenuScreen.painter.lineHeight, 176, true, false, false);
                MenuScreen.painter.drawText(sa2, g, 172, game.screenHeight - 18, 176, true, false, false);
            }
        }
    }
}
