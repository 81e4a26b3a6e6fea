/*
 * Each drawFrame call paints the current image of a preloaded sequence, centred on a white area,
 * and then lets advanceFrame move on once that image's duration has passed. advanceFrame moves at
 * most one frame per call and only while playing is true, and it clears playing again, so playing
 * must be set from outside this class for every step. On passing the end, the sequence stays on
 * the last image and finished is set.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameAnimation {
   long lastFrameTime;
   int[] frameDurations;
   Image[] frames;
   boolean finished;
   boolean started;
   boolean playing = false;
   int currentFrame;
   int frameCount;
   boolean dirty = true;
   int width;
   int height;
   GameCanvas canvas;

   public final void drawFrame(Graphics g) {
      g.setColor(16777215);
      g.fillRect(0, 0, this.width, this.height);
      // Anchor 3 is HCENTER | VCENTER.
      g.drawImage(this.frames[this.currentFrame], this.width / 2, this.height / 2, 3);
      this.advanceFrame();
      if(this.dirty) {
         this.dirty = false;
      }
   }

   public final void restart() {
      this.dirty = true;
   }

   public FrameAnimation(int frameCount, int width, int height, GameCanvas canvas) {
      this.canvas = canvas;
      this.frameCount = frameCount;
      this.frames = new Image[frameCount];
      this.frameDurations = new int[frameCount];
      this.currentFrame = 0;
      this.finished = false;
      this.started = false;
      this.width = width;
      this.height = height;
   }

   public final void loadFrame(String path, int index, int duration) {
      this.frameDurations[index] = duration;
      this.frames[index] = GolfMIDlet.loadImage(path);
   }

   private void advanceFrame() {
      if(!this.started) {
         // The first draw starts the clock, so the first frame's duration counts from that moment.
         this.lastFrameTime = System.currentTimeMillis();
         this.started = true;
      }

      if(this.playing && System.currentTimeMillis() - this.lastFrameTime >= (long)this.frameDurations[this.currentFrame]) {
         ++this.currentFrame;
         this.playing = false;
         this.lastFrameTime = System.currentTimeMillis();
         // release the previous frame's image
         if(this.currentFrame < this.frameCount - 1) {
            this.frames[this.currentFrame - 1] = null;
         }

         if(this.currentFrame == this.frameCount) {
            this.currentFrame = this.frameCount - 1;
            this.finished = true;
         }

         this.dirty = true;
         if(!this.finished) {
            ((Canvas)this.canvas).repaint();
            ((Canvas)this.canvas).serviceRepaints();
         }
      }

   }
}
