/*
 * Drives one shot as a state machine held in state: aiming, a timed swing, the strike, a rewind
 * after an unfinished swing, and a result screen. handleKey and handleKeyUp mostly change state or
 * start one of five CountdownTimers. Those timers are polled only in updateState, which drawState
 * calls after painting, so timed steps advance only while the screen is drawn and the overview
 * hasn't started. setState does each state's entry work: it turns the hold time into swingPower
 * for ballFlight.setPosition, and in state 7 it scores the shot and picks the message. All text
 * goes through the shared MenuScreen.painter, and backgrounds are restored from the renderer's
 * frame buffer.
 */
import javax.microedition.lcdui.Graphics;

public final class ShotScreen {
   /**
    * -1 shows a text until key 20, and 0 shows the scrollable intro. 1 aims, and 3 grows the
    * indicator while a swing key is held. 4 waits for a strike key after release, and 5 strikes
    * and steps the indicator on. 6 rewinds the indicator and returns to 1, and 7 shows the result.
    * 2 has no handling of its own.
    */
   int state = 0;
   long swingStartTime;
   long releaseTime;
   /**
    * Sum of start minus release time over each hold since the last reset, so it is zero or
    * negative; a value of −maxWidth means full power.
    */
   long swingElapsed;
   int swingTickDelay = 70;
   int powerTickDelay = 50;
   int rewindTickDelay = 70;
   int blinkDelay = 10;
   int timerDelay = 30;
   int pendingKey;
   int swingPower;
   /**
    * 18 or −18 for the side shots of keys 55 and 57, otherwise 0; it is handed to setPosition
    * along with the power.
    */
   int sideOffsetStep;
   /**
    * Aim nudge, changed by one on each key repeat; past ±20 it is folded into game.frameCounter
    * and cleared. Side shots shift it by 8, and entering state 6 takes that shift back.
    */
   int swingOffset;
   int shotResult;
   GolfHoleScreen game;
   Camera trajectory;
   ShotIndicator ball;
   CountdownTimer blinkTimer;
   CountdownTimer tickTimer;
   CountdownTimer keyTimer;
   CountdownTimer pauseTimer;
   CountdownTimer finishTimer;
   String subtitle;
   String title;
   /**
    * Set when a swing is abandoned by overholding. In state 6 it stops key 6 from resuming the
    * swing, and resetSwing clears it.
    */
   boolean aborted = false;
   /**
    * Asks the next drawState to copy that state's region back from the frame buffer, once.
    */
   boolean redrawPending = false;
   /**
    * Set in state 7 when the hole ends. It makes the pause lead to overview.hide(0) and keeps the
    * ball sprites off the result screen.
    */
   boolean roundOver = false;
   String message = new String();
   /**
    * Intro scroll position, kept here because the shared painter's scrollOffset is put back to 0
    * after each use.
    */
   int textScroll;

   public ShotScreen(GolfHoleScreen game, ShotIndicator ball, Camera trajectory) {
      this.game = game;
      this.ball = ball;
      this.trajectory = trajectory;
      this.blinkTimer = new CountdownTimer();
      this.tickTimer = new CountdownTimer();
      this.keyTimer = new CountdownTimer();
      this.pauseTimer = new CountdownTimer();
      this.finishTimer = new CountdownTimer();
      this.subtitle = null;
      this.title = null;
   }

   /**
    * Resets the swing values and enters startState, sending 0 straight to 1 when the intro is
    * disabled. Unlike resetSwing, it also clears swingOffset, textScroll and roundOver.
    */
   final void enterState(int startState) {
      this.title = this.game.midlet.gameTexts[8][0];
      this.blinkTimer.stop();
      this.tickTimer.stop();
      this.releaseTime = 0L;
      this.swingElapsed = 0L;
      this.swingPower = 0;
      this.sideOffsetStep = 0;
      this.swingOffset = 0;
      this.textScroll = 0;
      this.roundOver = false;
      this.game.midlet.game.setCommands((String)null, this.title);
      if(startState == 0 && this.game.introEnabled) {
         this.setState(0);
      } else if(startState == 0 && !this.game.introEnabled) {
         this.setState(1);
      } else {
         this.setState(startState);
      }
   }

   /**
    * Returns to aiming after a rewind. swingOffset and textScroll are kept, so the aim survives a
    * retry, and aborted is cleared.
    */
   private void resetSwing() {
      this.blinkTimer.stop();
      this.tickTimer.stop();
      this.releaseTime = 0L;
      this.swingElapsed = 0L;
      this.swingPower = 0;
      this.sideOffsetStep = 0;
      this.aborted = false;
      this.setState(1);
   }

   /**
    * True while any of the five timers is running.
    */
   final boolean isBusy() {
      return this.keyTimer.active?true:(this.blinkTimer.active?true:(this.pauseTimer.active?true:(this.finishTimer.active?true:this.tickTimer.active)));
   }

   final void stopTimers() {
      this.keyTimer.stop();
      this.blinkTimer.stop();
      this.pauseTimer.stop();
      this.finishTimer.stop();
      this.tickTimer.stop();
   }

   /**
    * Polls each timer once per paint, and the branches that repeat restart their own timer.
    */
   private void updateState() {
      if(this.keyTimer.isExpired()) {
         this.game.frameDirty = true;
         // Rearmed before the step, so the nudge repeats every timerDelay until handleKeyUp stops
         // it.
         this.keyTimer.start(this.timerDelay);
         switch(this.pendingKey) {
         case 2:
            --this.swingOffset;
            // Past −20 the offset moves into frameCounter, with the sign set by quadrant, and
            // frameCounter is then wrapped by 360. For example, quadrant 1 with offset −21 and
            // frameCounter 305 gives 326, which becomes −34.
            if(this.swingOffset < -20) {
               if(this.game.quadrant == 2 || this.game.quadrant == 4) {
                  this.game.frameCounter += this.swingOffset;
               } else {
                  this.game.frameCounter -= this.swingOffset;
               }

               this.swingOffset = 0;
               if(this.game.frameCounter < -100) {
                  this.game.frameCounter += 360;
               }

               if(this.game.frameCounter > 320) {
                  this.game.frameCounter -= 360;
               }

               if(this.game.ballState.phase == 0) {
                  this.game.repaintPending = true;
               }

               this.game.busyFlag = true;
            }
            break;
         case 5:
            ++this.swingOffset;
            if(this.swingOffset > 20) {
               if(this.game.quadrant == 2 || this.game.quadrant == 4) {
                  this.game.frameCounter += this.swingOffset;
               } else {
                  this.game.frameCounter -= this.swingOffset;
               }

               this.swingOffset = 0;
               if(this.game.frameCounter < -100) {
                  this.game.frameCounter += 360;
               }

               if(this.game.frameCounter > 320) {
                  this.game.frameCounter -= 360;
               }

               if(this.game.ballState.phase == 0) {
                  this.game.repaintPending = true;
               }

               this.game.busyFlag = true;
            }
         }

         this.trajectory.updateAim(this.swingOffset);
      }

      // Keeps blinking while the ball flight is ready at the current time; once it isn't, the shot
      // ends in state 7.
      if(this.blinkTimer.isExpired()) {
         long now = System.currentTimeMillis();
         if(this.game.ballState.ballFlight.isReady(now)) {
            this.blinkTimer.start(this.blinkDelay);
         } else {
            this.setState(7);
         }
      }

      if(this.tickTimer.isExpired()) {
         switch(this.state) {
         case 3:
            if(this.ball.stateIndex < this.ball.gridColumns) {
               ++this.ball.stateIndex;
               if(this.ball.stateIndex == this.ball.gridColumns) {
                  System.currentTimeMillis();
               }
            }

            // Overholding aborts: with maxWidth 1000, a hold past 1400 ms goes to state 6 with
            // aborted set, so key 6 can't resume the swing there.
            if(this.swingStartTime + 400L + (long)this.ball.maxWidth < System.currentTimeMillis()) {
               this.setState(6);
               this.aborted = true;
            } else {
               this.tickTimer.start(this.swingTickDelay);
            }
            break;
         case 4:
            this.tickTimer.start(this.swingTickDelay);
            // If no strike key comes within 400 ms of release, the swing rewinds without setting
            // aborted, so key 6 may still resume it. The restart just above is replaced by the one
            // in setState(6).
            if(this.releaseTime + 400L < System.currentTimeMillis()) {
               this.setState(6);
            }
            break;
         case 5:
            // Steps the indicator up to framesPerRow − 1 at powerTickDelay and starts the blink
            // when it reaches gridRows; after that the tick is no longer rearmed.
            if(this.ball.stateIndex < this.ball.framesPerRow - 1) {
               this.tickTimer.start(this.powerTickDelay);
               if(this.ball.stateIndex == this.ball.gridRows) {
                  this.blinkTimer.start(this.blinkDelay);
               }

               ++this.ball.stateIndex;
            }
            break;
         case 6:
            // Moves down one step per rewindTickDelay, and reaching 0 calls resetSwing.
            if(this.ball.stateIndex > 0) {
               --this.ball.stateIndex;
            }

            this.tickTimer.start(this.rewindTickDelay);
            if(this.ball.stateIndex == 0) {
               this.resetSwing();
            }
         }
      }

      // After the 200 result pause, a finished hole waits 100 more and then hides the overview;
      // otherwise the game gets pendingRefresh.
      if(this.pauseTimer.isExpired()) {
         if(this.roundOver) {
            this.finishTimer.start(100L);
         } else {
            this.game.pendingRefresh = 1;
         }
      }

      if(this.finishTimer.isExpired()) {
         this.game.overview.hide(0);
      }

   }

   /**
    * Stores the state and runs its entry work. Some cases redirect through a nested setState, and
    * cases without a break fall into the next one.
    */
   final void setState(int newState) {
      this.state = newState;
      this.game.frameDirty = true;
      switch(this.state) {
      // No break: −1 also runs case 0, including its redirect to 1 when the intro is disabled.
      case -1:
         this.redrawPending = true;
         this.game.midlet.game.setCommands((String)null, this.game.midlet.gameTexts[8][0]);
      case 0:
         this.redrawPending = true;
         this.game.midlet.game.setCommands((String)null, this.game.midlet.gameTexts[8][0]);
         if(!this.game.introEnabled) {
            this.setState(1);
         }
         break;
      case 1:
         this.game.midlet.game.setCommands((String)null, this.game.midlet.gameTexts[8][0]);
         break;
      case 3:
         this.redrawPending = true;
         this.swingStartTime = System.currentTimeMillis();
         break;
      case 4:
         this.releaseTime = System.currentTimeMillis();
         // Adds minus this hold's length, so a 600 ms hold adds −600. A release, then key 6, then
         // another release keep adding to the total.
         this.swingElapsed = this.swingElapsed + this.swingStartTime - this.releaseTime;
         // Fewer than two indicator steps counts as no real swing, and a total hold over twice
         // maxWidth aborts; both cases rewind. Otherwise control falls through to the default
         // break and waits for a strike key.
         if(this.ball.stateIndex < 2) {
            this.setState(6);
            break;
         }

         if(this.swingElapsed < (long)(-this.ball.maxWidth * 2)) {
            this.aborted = true;
            this.setState(6);
            break;
         }
      case 2:
      default:
         break;
      case 5:
         this.ball.redHighlight = false;
         this.ball.blueHighlight = false;
         this.ball.reset();
         // The abort rule keeps the hold within 2·maxWidth, so the ratio stays near 0..1. For
         // example, maxWidth 1000 with a 500 ms hold gives swingElapsed −500, a ratio of about 0.5
         // and swingPower 32768, shown as 50 %.
         if(this.state == 5) {
            // full power (1.0 in 16.16) when the swing was held exactly maxWidth ms, less the further off
            this.swingPower = 65536 - FixedMath.absFixed(FixedMath.divFixed(FixedMath.divFixed(FixedMath.toFixed((int)(this.swingElapsed + (long)this.ball.maxWidth)), '\uffff'), FixedMath.toFixed(this.ball.maxWidth)));
            if(this.swingPower < 100) {
               ++this.swingPower;
            }

            // currentHole is 1-based, so hole 1 counts into strokes[0]. The stroke is counted at
            // the moment the ball is struck.
            this.game.ballState.strokes[this.game.currentHole - 1]++;
            this.game.ballState.ballFlight.setPosition(this.swingPower, this.sideOffsetStep, this.swingOffset);
         }
         break;
      case 6:
         this.game.midlet.game.setCommands((String)null, this.game.midlet.gameTexts[8][0]);
         // Undoes a side shot by clearing its highlight and its ±8 aim shift.
         this.tickTimer.start(this.rewindTickDelay);
         if(this.ball.redHighlight) {
            this.ball.redHighlight = false;
            this.swingOffset += 8;
         }

         if(this.ball.blueHighlight) {
            this.ball.blueHighlight = false;
            this.swingOffset -= 8;
         }
         break;
      case 7:
         // Settles the lie and measures the shot into shotResult, then takes one of three paths. A
         // settled ball or a 12th stroke sets roundOver, so the pause ends by hiding the overview.
         // Otherwise a message is chosen and play continues.
         this.game.resolveLie();
         this.game.ballMoving = false;
         this.shotResult = this.game.measureDistance();
         if(this.game.isBallSettled()) {
            if(this.game.shotState != 1) {
               this.setMessageFromBuffer();
            } else {
               this.message = "";
            }

            this.roundOver = true;
            this.game.midlet.game.stats.scorePanel.reset();
            if(this.game.currentHole == this.game.lastHoleStatus) {
               if(this.game.lieType == 1 && this.game.lastHoleStatus == 18) {
                  this.game.midlet.game.stats.scorePanel.finish();
               }

               if(this.game.shotState == 1) {
                  int parTotal = 0;
                  int strokeTotal = 0;

                  // Adds up strokes and scoreCard values over all 18 holes. A stroke total below
                  // the scoreCard sum unlocks courseSlot and commits the panel.
                  for(int hole = 0; hole < 18; ++hole) {
                     strokeTotal += this.game.ballState.strokes[hole];
                     parTotal += this.game.scoreCard.values[hole];
                  }

                  if(strokeTotal < parTotal) {
                     this.game.midlet.game.stats.scorePanel.unlocked[this.game.courseSlot] = true;
                     this.game.midlet.game.stats.scorePanel.commit();
                  }
               }
            }

            if(this.game.shotState != 1) {
               ++this.game.midlet.game.stats.tally.counts[0];
            }
         } else if(this.game.ballState.strokes[this.game.currentHole - 1] > 11) {
            this.setMessageFromBuffer();
            if(this.game.shotState != 1) {
               ++this.game.midlet.game.stats.tally.counts[0];
            }

            this.roundOver = true;
         } else {
            // With shotState 1, the message is blank unless the ball sank or bounced off.
            if(this.game.shotState == 1 && !this.game.sunk && !this.game.bouncedOff) {
               this.message = "";
            } else {
               this.chooseMessage();
            }

            this.game.midlet.game.stats.scorePanel.refresh();
            if(this.game.lastSurfaceSample.kind == 7 && this.game.shotState != 1) {
               this.game.midlet.game.stats.tally.record(this.shotResult);
            }

            this.roundOver = false;
         }

         // Each entry into state 7 starts the 200 pause, which updateState turns into the next
         // step.
         this.pauseTimer.start(200L);
      }

   }

   /**
    * Draws the current state and then polls the timers; while the overview has started, neither
    * happens.
    */
   public final void drawState(Graphics g) {
      if(!this.game.overview.started) {
         switch(this.state) {
         case -1:
            MenuScreen.painter.setMode(0);
            MenuScreen.painter.drawWrapped(this.game.midlet.gameTexts[4][0], g, -1, 75, 145, false, false, false);
            break;
         case 0:
            MenuScreen.painter.setMode(0);
            g.setClip(this.game.screenWidth / 2 - 73, 75, 146, 85);
            // Restores the intro box from the frame buffer under the text, then resets the clip to
            // the full screen.
            g.drawImage(TW2006.renderer.frameBuffer.image, 0, 0, 0);
            g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
            MenuScreen.painter.visibleLines = 8;
            // The shared painter takes this screen's scroll only for this call.
            MenuScreen.painter.scrollOffset = this.textScroll;
            MenuScreen.painter.drawWrapped(GolfHoleScreen.holeInfo.intro, g, -1, 75, 145, false, false, false);
            MenuScreen.painter.scrollOffset = 0;
            break;
         case 1:
            // The band at y 65 is copied back once per redrawPending, not on every frame.
            if(this.redrawPending) {
               g.setClip(0, 65, this.game.screenWidth, 100);
               g.drawImage(TW2006.renderer.frameBuffer.image, 0, 0, 0);
               g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
               this.redrawPending = false;
            }

            this.trajectory.drawHighlight(g, TW2006.renderer.frameBuffer.image);
            this.game.ballState.ballFlight.drawImageAt(g, TW2006.renderer.frameBuffer.image);
            this.ball.drawImageAt(g, TW2006.renderer.frameBuffer.image);
            this.game.ballState.ballFlight.draw(g);
            this.ball.draw(g);
            this.trajectory.drawCursor(g);
            break;
         // No break: state 3 restores its region once and then draws like the default states.
         case 3:
            if(this.redrawPending) {
               this.game.cameraTarget.drawHighlight(g, TW2006.renderer.frameBuffer.image);
               g.setClip(4, 25, 120, 45);
               g.drawImage(TW2006.renderer.frameBuffer.image, 0, 0, 0);
               g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
               this.redrawPending = false;
            }
         default:
            // The indicator is drawn only while ballState.phase is 0.
            if(this.game.ballState.phase == 0) {
               this.game.ballState.ballFlight.drawImageAt(g, TW2006.renderer.frameBuffer.image);
               this.ball.drawImageAt(g, TW2006.renderer.frameBuffer.image);
            } else {
               this.game.ballState.ballFlight.drawImageAt(g, TW2006.renderer.frameBuffer.image);
            }

            this.game.ballState.ballFlight.draw(g);
            if(this.game.ballState.phase == 0) {
               this.ball.draw(g);
            }

            if(this.state == 5 && this.game.ballState.ballFlight.activeFlag != 0) {
               MenuScreen.painter.setMode(0);
               // toInt(swingPower·100) gives whole percent, with 65536 giving 100. Setting
               // redrawPending makes the state-7 draw restore the strip at y 30 where this text is
               // drawn.
               MenuScreen.painter.drawText(new StringBuffer().append(String.valueOf(FixedMath.toInt(this.swingPower * 100))).append(" %").toString(), g, -1, 30, false, false, false);
               this.redrawPending = true;
            }
            break;
         case 7:
            if(this.redrawPending) {
               g.setClip(this.game.screenWidth / 2 - 30, 30, 60, 20);
               g.drawImage(TW2006.renderer.frameBuffer.image, 0, 0, 0);
               g.setClip(0, 0, this.game.screenWidth, this.game.screenHeight);
               this.redrawPending = false;
            }

            this.game.ballState.ballFlight.drawImageAt(g, TW2006.renderer.frameBuffer.image);
            MenuScreen.painter.setMode(0);
            // After a finished hole no ball sprites are drawn, and the flight sprite is also
            // hidden once the ball is sunk.
            if(!this.roundOver) {
               if(!this.game.sunk) {
                  this.game.ballState.ballFlight.draw(g);
               }

               this.ball.draw(g);
            }

            if(!this.game.sunk) {
               MenuScreen.painter.drawWrapped(this.game.formatDistance(this.shotResult), g, -1, 30, 172, false, false, false);
            }

            MenuScreen.painter.drawWrapped(this.message, g, -1, 40, 172, false, false, false);
            this.game.midlet.game.stats.scorePanel.draw(g);
         }

         this.updateState();
      }
   }

   /**
    * Every path returns true. A new press first ends any key repeat through handleKeyUp, so only
    * one direction repeats at a time.
    */
   final boolean handleKey(int key) {
      if(this.keyTimer.active) {
         this.handleKeyUp(this.pendingKey);
      }

      switch(this.state) {
      case -1:
         switch(key) {
         case 20:
            this.setState(0);
            break;
         default:
            return true;
         }
         break;
      case 0:
         switch(key) {
         case 1:
            MenuScreen.painter.setMode(0);
            // Re-wraps the intro into the shared painter so scrollUp sees its lines, then saves
            // the new offset in textScroll.
            MenuScreen.painter.lines = MenuScreen.painter.wrapText(GolfHoleScreen.holeInfo.intro, 145);
            MenuScreen.painter.scrollOffset = this.textScroll;
            MenuScreen.painter.scrollUp();
            this.game.frameDirty = true;
            this.textScroll = MenuScreen.painter.scrollOffset;
            MenuScreen.painter.scrollOffset = 0;
            break;
         case 6:
            MenuScreen.painter.setMode(0);
            MenuScreen.painter.lines = MenuScreen.painter.wrapText(GolfHoleScreen.holeInfo.intro, 145);
            MenuScreen.painter.scrollOffset = this.textScroll;
            MenuScreen.painter.scrollDown();
            this.game.frameDirty = true;
            this.textScroll = MenuScreen.painter.scrollOffset;
            MenuScreen.painter.scrollOffset = 0;
            break;
         case 20:
            this.setState(1);
            break;
         default:
            return true;
         }
         break;
      case 1:
         switch(key) {
         // Only arms the repeat; updateState applies the first step once keyTimer expires.
         case 2:
         case 5:
            this.pendingKey = key;
            this.keyTimer.start(this.timerDelay);
            break;
         case 3:
         case 4:
         default:
            break;
         case 6:
         case 20:
            this.setState(3);
            this.tickTimer.start(this.swingTickDelay);
            break;
         case 35:
            // After the club is switched, the aim and the label are recomputed.
            this.game.hud.setClub(this.game.ballState.ballFlight.incrementStateAlt());
            this.trajectory.updateAim(this.swingOffset);
            this.ball.formatLabel();
            this.game.frameDirty = true;
            break;
         case 42:
            this.game.hud.setClub(this.game.ballState.ballFlight.incrementState());
            this.trajectory.updateAim(this.swingOffset);
            this.ball.formatLabel();
            this.game.frameDirty = true;
            break;
         // Side shot: sets the highlight, shifts the aim by 8 and sets sideOffsetStep, then starts
         // the swing. State 6 reverses the shift if the swing is rewound.
         case 55:
            this.ball.redHighlight = true;
            this.swingOffset -= 8;
            this.sideOffsetStep = 18;
            this.setState(3);
            this.tickTimer.start(this.swingTickDelay);
            break;
         case 57:
            this.ball.blueHighlight = true;
            this.swingOffset += 8;
            this.sideOffsetStep = -18;
            this.setState(3);
            this.tickTimer.start(this.swingTickDelay);
         }
         break;
      case 4:
         switch(key) {
         // Strike keys go to state 5, while key 6 swings again and adds another hold to
         // swingElapsed.
         case 1:
         case 20:
         case 49:
         case 51:
            this.setState(5);
            break;
         case 6:
            this.setState(3);
            break;
         default:
            break;
         }
         break;
      case 6:
         switch(key) {
         case 6:
            // A timed-out release can resume the swing, but an aborted swing must finish rewinding
            // first.
            if(!this.aborted) {
               this.setState(3);
            }
            break;
         default:
            break;
         }
         break;
      default:
         break;
      }

      return true;
   }

   /**
    * Releasing a direction key in state 1 ends the repeat, and releasing a swing key in state 3
    * ends the hold.
    */
   final boolean handleKeyUp(int key) {
      switch(this.state) {
      case 1:
         switch(key) {
         case 2:
         case 5:
            this.keyTimer.stop();
            this.trajectory.updateAim(this.swingOffset);
            return true;
         default:
            return true;
         }
      case 2:
      case 4:
      case 5:
      default:
         break;
      case 3:
         switch(key) {
         case 6:
         case 20:
         case 55:
         case 57:
            // Started before setState so that a jump to state 6 inside setState(4) replaces it
            // with the rewind delay.
            this.tickTimer.start(this.swingTickDelay);
            this.setState(4);
            return true;
         default:
            return true;
         }
      }

      return true;
   }

   private void setMessageFromBuffer() {
      this.message = new String(this.game.getShotLabel());
   }

   /**
    * Each rule that matches overwrites message, so later rules win: sunk beats bouncedOff, which
    * beats surface kind 9, and so on. If nothing matches, the message stays empty.
    */
   private void chooseMessage() {
      this.message = "";
      int percent;
      // percent is the whole percent of swingPower. For example, 95 % after kind 7 matches the >74
      // and >89 rules and ends on text 2, and only full power passes 99.
      if((percent = FixedMath.toInt(this.swingPower * 100)) > 74 && this.game.lastSurfaceSample.kind == 7) {
         this.message = this.game.midlet.gameTexts[5][0];
      }

      if(percent > 74 && this.game.lastSurfaceSample.kind != 7) {
         this.message = this.game.midlet.gameTexts[5][1];
      }

      if(percent > 89 && this.game.lastSurfaceSample.kind == 7) {
         this.message = this.game.midlet.gameTexts[5][2];
      }

      if(percent > 89 && this.game.lastSurfaceSample.kind != 7) {
         this.message = this.game.midlet.gameTexts[5][3];
      }

      if(percent > 99 && this.game.lastSurfaceSample.kind == 7) {
         this.message = this.game.midlet.gameTexts[5][4];
      }

      if(percent > 99 && this.game.lastSurfaceSample.kind != 7) {
         this.message = this.game.midlet.gameTexts[5][5];
      }

      if(this.game.ballState.strokes[this.game.currentHole - 1] == 2 && this.game.surfaceSample.kind == 1) {
         this.message = this.game.midlet.gameTexts[5][6];
      }

      if(this.game.ballState.strokes[this.game.currentHole - 1] < this.game.midlet.game.stats.courseInfo.pars[this.game.midlet.game.game.courseIndex][this.game.currentHole - 1] && (this.game.surfaceSample.kind == 1 || this.game.surfaceSample.kind == 2) && (this.game.lastSurfaceSample.kind == 3 || this.game.lastSurfaceSample.kind == 4)) {
         this.message = this.game.midlet.gameTexts[5][9];
      }

      if(this.game.ballState.strokes[this.game.currentHole - 1] == 3 && this.game.surfaceSample.kind == 1 && this.game.midlet.game.stats.courseInfo.pars[this.game.midlet.game.game.courseIndex][this.game.currentHole - 1] == 5 && this.game.lastSurfaceSample.kind != 1) {
         this.message = this.game.midlet.gameTexts[5][7];
      } else if(this.game.ballState.strokes[this.game.currentHole - 1] == 3 && this.game.surfaceSample.kind == 1 && this.game.midlet.game.stats.courseInfo.pars[this.game.midlet.game.game.courseIndex][this.game.currentHole - 1] == 5 && this.game.lastSurfaceSample.kind == 1 && FixedMath.toInt(this.shotResult) < 150) {
         this.message = this.game.midlet.gameTexts[5][8];
      }

      // An angle of exactly 60, or exactly 70 in the rules below, matches neither branch and keeps
      // the earlier message.
      if(this.game.surfaceSample.kind == 4 && this.game.ballState.angle < 60) {
         this.message = this.game.midlet.gameTexts[5][10];
      } else if(this.game.surfaceSample.kind == 4 && this.game.ballState.angle > 60) {
         this.message = this.game.midlet.gameTexts[5][11];
      }

      if(this.game.surfaceSample.kind == 3 && this.game.ballState.angle < 70) {
         this.message = this.game.midlet.gameTexts[5][12];
      } else if(this.game.surfaceSample.kind == 3 && this.game.ballState.angle > 70) {
         this.message = this.game.midlet.gameTexts[5][13];
      }

      if(this.game.surfaceSample.kind == 2 && this.game.ballState.strokes[this.game.currentHole - 1] < this.game.midlet.game.stats.courseInfo.pars[this.game.midlet.game.game.courseIndex][this.game.currentHole - 1]) {
         this.message = this.game.midlet.gameTexts[5][14];
      }

      if(this.game.surfaceSample.kind == 2 && this.game.ballState.strokes[this.game.currentHole - 1] == 2) {
         this.message = this.game.midlet.gameTexts[5][15];
      }

      if(this.game.lastSurfaceSample.kind != 2 && this.game.ballState.ballFlight.gridRows > 8 && this.shotResult <= 60000) {
         this.message = this.game.midlet.gameTexts[5][16];
      }

      if(this.game.surfaceSample.kind == 9) {
         this.message = this.game.midlet.gameTexts[5][19];
      }

      if(this.game.bouncedOff) {
         this.message = this.game.midlet.gameTexts[5][17];
      }

      if(this.game.sunk) {
         this.message = this.game.midlet.gameTexts[5][18];
      }

   }
}
