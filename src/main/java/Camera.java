/*
 * Places and draws the golf aiming cursor. initPosition or updateAim set a world-space target on x
 * and z, at the 12-bit left-shifted scale of the hole position, from the ball, the hole and either
 * the selected club or the hole distance. While active, drawCursor projects that target and the
 * ball through FrameBuffer, stores their screen positions and a ball-to-target distance, and draws
 * either the target image with a red line or the aim image with a distance label, depending on
 * ballState.kind. drawHighlight reads the position saved by the previous drawCursor call to
 * repaint background over that old cursor.
 */
import TW2006.renderer.FrameBuffer;
import TW2006.renderer.ScreenResult;
import TW2006.renderer.ProjectedPoint;
import TW2006.renderer.Vec3;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Camera {

    int screenX;
    int screenY;
    /**
     * Copy of screenX and screenY taken at the end of each drawCursor call, so drawHighlight can
     * erase what was drawn there.
     */
    int prevScreenX;
    int prevScreenY;
    /**
     * Aim target in world coordinates; targetY is not set by updateAim but recomputed from the
     * terrain projection in computeTrajectory.
     */
    int targetX;
    int targetY;
    int targetZ;
    GolfHoleScreen game;
    Image targetImage;
    Image aimImage;
    int angleOffset;
    /**
     * Endpoints of the kind 0 line, from projection mode 3 of the target (first pair) and of the
     * ball (second pair); they are panel-relative and get the panel origin added when drawn.
     */
    int lineX1;
    int lineY1;
    int lineX2;
    int lineY2;
    int power = 0;
    /**
     * Until initPosition or updateAim sets this, drawCursor skips computeTrajectory and
     * drawHighlight erases nothing.
     */
    boolean active = false;

    public Camera(GolfHoleScreen game) {
        this.game = game;
        this.targetY = 0;
        this.angleOffset = 0;
    }

    public final void loadImages() {
        this.targetImage = GolfMIDlet.loadImage("target1.png");
        this.aimImage = GolfMIDlet.loadImage("aimcursor.png");
    }

    /**
     * Puts the target on the hole itself, shifting each hole coordinate left by 12 bits, the same
     * shift updateAim applies to the hole before combining it with ball positions, and clears
     * angleOffset.
     */
    public final void initPosition() {
        this.targetX = this.game.holePosition.x << 12;
        this.targetY = this.game.holePosition.y << 12;
        this.targetZ = this.game.holePosition.z << 12;
        this.angleOffset = 0;
        this.active = true;
    }

    /**
     * Recomputes targetX and targetZ around the ball along an angle from computeAngle, which gets
     * the ball, the hole and frameCounter minus angleDelta. Kind 0 reaches as far as a club length
     * from Lookup (driveLengths when clubGroup is 0, puttLengths otherwise); kind 2 reaches the
     * ball-to-hole distance plus angleOffset. Any other kind leaves the target unchanged but still
     * sets active.
     */
    public final void updateAim(int angleDelta) {
        int angle;
        int dx;
        int dz;
        if(this.game.ballState.kind == 0) {
            if(this.game.quadrant == 2 || this.game.quadrant == 4) {
                angleDelta = -angleDelta;
            }

            angle = FixedMath.computeAngle(this.game.ballState.ball.posX, this.game.ballState.ball.posZ, this.game.holePosition.x << 12, this.game.holePosition.z << 12, -angleDelta + this.game.frameCounter);
            dx = 0;
            dz = 0;
            if(this.game.ballState.kind == 0) {
                if(this.game.ballState.ball.clubGroup == 0) {
                    dx = FixedMath.mulFixed(FixedMath.toFixed(Lookup.driveLengths[this.game.ballState.ball.clubIndex]), FixedMath.cosFixed(angle));
                    dz = FixedMath.mulFixed(FixedMath.toFixed(Lookup.driveLengths[this.game.ballState.ball.clubIndex]), FixedMath.sinFixed(angle));
                } else {
                    dx = FixedMath.mulFixed(FixedMath.toFixed(Lookup.puttLengths[this.game.ballState.ball.clubIndex]), FixedMath.cosFixed(angle));
                    dz = FixedMath.mulFixed(FixedMath.toFixed(Lookup.puttLengths[this.game.ballState.ball.clubIndex]), FixedMath.sinFixed(angle));
                }
            }

            // The quadrant picks the signs of dx and dz; quadrant 2, for example, subtracts dx and
            // adds dz. A quadrant outside 1 to 4 leaves targetX and targetZ as they were.
            if(this.game.quadrant == 1) {
                this.targetX = this.game.ballState.ball.posX - dx;
                this.targetZ = this.game.ballState.ball.posZ - dz;
            } else if(this.game.quadrant == 2) {
                this.targetX = this.game.ballState.ball.posX - dx;
                this.targetZ = this.game.ballState.ball.posZ + dz;
            } else if(this.game.quadrant == 3) {
                this.targetX = this.game.ballState.ball.posX + dx;
                this.targetZ = this.game.ballState.ball.posZ + dz;
            } else if(this.game.quadrant == 4) {
                this.targetX = this.game.ballState.ball.posX + dx;
                this.targetZ = this.game.ballState.ball.posZ - dz;
            }
        } else if(this.game.ballState.kind == 2) {
            int distance = FixedMath.distanceScaled(this.game.ballState.ball.posX, this.game.ballState.ball.posZ, this.game.holePosition.x << 12, this.game.holePosition.z << 12);
            if(this.game.quadrant == 2 || this.game.quadrant == 4) {
                angleDelta = -angleDelta;
            }

            angle = FixedMath.computeAngle(this.game.ballState.ball.posX, this.game.ballState.ball.posZ, this.game.holePosition.x << 12, this.game.holePosition.z << 12, -angleDelta + this.game.frameCounter);
            dx = FixedMath.mulFixed(distance + this.angleOffset, FixedMath.cosFixed(angle));
            dz = FixedMath.mulFixed(distance + this.angleOffset, FixedMath.sinFixed(angle));
            if(this.game.quadrant == 1) {
                this.targetX = this.game.ballState.ball.posX - dx;
                this.targetZ = this.game.ballState.ball.posZ - dz;
            } else if(this.game.quadrant == 2) {
                this.targetX = this.game.ballState.ball.posX - dx;
                this.targetZ = this.game.ballState.ball.posZ + dz;
            } else if(this.game.quadrant == 3) {
                this.targetX = this.game.ballState.ball.posX + dx;
                this.targetZ = this.game.ballState.ball.posZ + dz;
            } else if(this.game.quadrant == 4) {
                this.targetX = this.game.ballState.ball.posX + dx;
                this.targetZ = this.game.ballState.ball.posZ - dz;
            }
        }

        this.active = true;
    }

    /**
     * The target's height comes from projectHole on its screen-scaled x and z: the depth shifted
     * left 12 bits, or holeData.surfaceHeight when the result is not visible. The cursor uses
     * trace mode 2 for kind 0 and mode 1 for kind 2, while mode 3 gives both line endpoints,
     * target first and ball second. power ends as the ball-to-target distance over x and z.
     */
    private void computeTrajectory() {
        Vec3 point = new Vec3();
        ScreenResult ground = new ScreenResult();
        new ScreenResult();
        ground.screenX = FrameBuffer.toScreen(this.targetX);
        ground.screenY = FrameBuffer.toScreen(this.targetZ);
        FrameBuffer.projectHole(GolfHoleScreen.holeData, ground);
        this.targetY = ground.depth << 12;
        if(ground.visible == 0) {
            this.targetY = GolfHoleScreen.holeData.surfaceHeight;
        }

        point.x = FrameBuffer.toScreen(this.targetX);
        point.y = FrameBuffer.toScreen(this.targetY);
        point.z = FrameBuffer.toScreen(this.targetZ);
        ProjectedPoint projected = new ProjectedPoint();
        if(this.game.ballState.kind == 0) {
            FrameBuffer.traceLine((byte)2, point, projected);
        } else if(this.game.ballState.kind == 2) {
            FrameBuffer.traceLine((byte)1, point, projected);
        }

        this.screenX = projected.screen.x;
        this.screenY = projected.screen.y;
        FrameBuffer.traceLine((byte)3, point, projected);
        this.lineX1 = projected.screen.x;
        this.lineY1 = projected.screen.y;
        // point is reused, so its target coordinates are overwritten here; every target trace has
        // to happen before this.
        point.x = FrameBuffer.toScreen(this.game.ballState.ball.posX);
        point.y = FrameBuffer.toScreen(this.game.ballState.ball.posY);
        point.z = FrameBuffer.toScreen(this.game.ballState.ball.posZ);
        FrameBuffer.traceLine((byte)3, point, projected);
        this.lineX2 = projected.screen.x;
        this.lineY2 = projected.screen.y;
        FrameBuffer.traceLine((byte)1, point, projected);
        this.power = FixedMath.distanceScaled(this.game.ballState.ball.posX, this.game.ballState.ball.posZ, this.targetX, this.targetZ);
    }

    /**
     * Redraws the background image clipped to the old cursor's rectangle, resetting the clip to
     * the full screen after each redraw. For kind 0 the rectangle fits targetImage drawn
     * bottom-centred, and the panel plus one pixel each side is redrawn too, clearing the red
     * line. For kind 2 it fits aimImage centred with one extra pixel above and below, plus a 65 by
     * 20 area where the label starts. Nothing is erased when the old position is on or past a
     * screen edge.
     */
    public final void drawHighlight(Graphics graphics, Image background) {
        if(this.active && this.prevScreenX > 0 && this.prevScreenX < this.game.screenWidth && this.prevScreenY > 0 && this.prevScreenY < this.game.screenHeight) {
            if(this.game.ballState.kind == 0) {
                graphics.setClip(this.prevScreenX - this.targetImage.getWidth() / 2, this.prevScreenY - this.targetImage.getHeight(), this.targetImage.getWidth(), this.targetImage.getHeight());
                // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the whole background lines up with
                // the screen origin and only the clipped part changes.
                graphics.drawImage(background, 0, 0, 20);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.setClip(this.game.panelX - 1, this.game.panelY - 1, this.game.panelWidth + 2, this.game.panelHeight + 2);
                graphics.drawImage(background, 0, 0, 20);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            } else if(this.game.ballState.kind == 2) {
                graphics.setClip(this.prevScreenX - this.aimImage.getWidth() / 2, this.prevScreenY - this.aimImage.getHeight() / 2 - 1, this.aimImage.getWidth(), this.aimImage.getHeight() + 2);
                graphics.drawImage(background, 0, 0, 20);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
                graphics.setClip(this.prevScreenX + 5, this.prevScreenY - 2, 65, 20);
                graphics.drawImage(background, 0, 0, 20);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            }
        }

    }

    /**
     * Builds the distance text from power. With metric set, power goes through two fixed
     * multiplications, its integer part becomes whole, and its low 16 bits multiplied again become
     * fraction, shown as whole' fraction". Otherwise fraction is the low 16 bits divided by 6553;
     * low bits of 32768, for example, give 5, so the text reads whole.5 followed by
     * gameTexts[2][1].
     */
    private String formatLabel() {
        int whole;
        int fraction;
        if(this.game.metric) {
            // feet and inches
            int scaled = FixedMath.mulFixed(FixedMath.mulFixed(this.power, 71671), 196608);
            whole = FixedMath.toInt(scaled);
            fraction = FixedMath.toInt(FixedMath.mulFixed(FixedMath.absFixed(scaled % 65536), 786432));
        } else {
            int distance = this.power;
            whole = FixedMath.toInt(distance);
            fraction = FixedMath.absFixed(distance % 65536 / 6553);
        }

        return this.game.metric?String.valueOf(String.valueOf(whole)) + "\' " + String.valueOf(fraction) + "\"":String.valueOf(String.valueOf(whole)) + "." + String.valueOf(fraction) + " " + this.game.midlet.gameTexts[2][1];
    }

    /**
     * Recomputes projections only when active, then draws if screenX and screenY lie within the
     * screen, edges included; the x bound simplifies to screenWidth. The position is saved for the
     * next drawHighlight even when nothing was drawn.
     */
    public final void drawCursor(Graphics graphics) {
        if(this.active) {
            this.computeTrajectory();
        }

        if(this.screenX >= 0 && this.screenX <= this.game.screenHeight - this.game.screenHeight + this.game.screenWidth && this.screenY >= 0 && this.screenY <= this.game.screenHeight) {
            if(this.game.ballState.kind == 0) {
                // Anchor 33 is Graphics.HCENTER | Graphics.BOTTOM, so the target image stands on
                // the projected point.
                graphics.drawImage(this.targetImage, this.screenX, this.screenY, 33);
                // -65536 is 0xFFFF0000, red as an RGB value; the line is clipped to the panel.
                graphics.setColor(-65536);
                graphics.setClip(this.game.panelX, this.game.panelY, this.game.panelWidth, this.game.panelHeight);
                graphics.drawLine(this.lineX1 + this.game.panelX, this.lineY1 + this.game.panelY, this.lineX2 + this.game.panelX, this.lineY2 + this.game.panelY);
                graphics.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            } else if(this.game.ballState.kind == 2) {
                // Adding half the image height under the bottom anchor centres the aim image
                // vertically on the point.
                graphics.drawImage(this.aimImage, this.screenX, this.screenY + this.aimImage.getHeight() / 2, 33);
                MenuScreen.painter.setMode(0);
                // The label is drawn only when its start, 5 pixels right and 2 up from the cursor,
                // is on screen; drawHighlight clears the area from that same offset.
                if(this.screenX + 5 >= 0 && this.screenX + 5 <= this.game.screenWidth && this.screenY - 2 >= 0 && this.screenY - 2 <= this.game.screenHeight) {
                    MenuScreen.painter.drawText(this.formatLabel(), graphics, this.screenX + 5, this.screenY - 2, false, false, false);
                }
            }
        }

        this.prevScreenX = this.screenX;
        this.prevScreenY = this.screenY;
    }
}
