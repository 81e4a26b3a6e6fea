/*
 * Drives one golf shot from aiming through the power meter to the ball's flight and the
 * end-of-hole summary, using a byte state machine over the state constants. setState switches
 * state and runs that state's entry actions. The key handlers move between states only while the
 * ball is not near the hole. paint draws the current state and then calls updateState, which polls
 * six countdown timers to step the meter, repeat aim keys and finish the hole. beginHole must run
 * at the start of each hole: it clears the aim, works out the ball's quadrant around the hole and
 * computes the two slope readings shown by the HUD.
 */
import TW2006.renderer.FrameBuffer;
import TW2006.renderer.Projection;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ShotController
{
    /**
     * Current state, normally one of the state constants; the end-of-hole timer chain sets it to
     * 0, which no switch here matches, so nothing is drawn or handled until beginHole runs again.
     */
    byte state;
    GolfHoleScreen game;
    Camera camera;
    ShotIndicator shotMeter;
    
    /**
     * Started when the meter reaches shotMeter.padding in stateBallMoving; when it ends,
     * updateState restarts it for as long as the ball body reports settled, and otherwise ends the
     * shot.
     */
    CountdownTimer idleTimer;
    /**
     * Repeats every aimRepeatDelay while an arrow key held in stateAwaitingStart stays down;
     * aimKey says which key it applies.
     */
    CountdownTimer aimTimer;
    /**
     * holeTimer (200) and ballTimer (100) run one after the other once the hole is complete; when
     * ballTimer ends, state goes to 0 and the overview returns to frame 0.
     */
    CountdownTimer holeTimer;
    CountdownTimer ballTimer;
    /**
     * Steps shotMeter.stateIndex once per keyRepeatDelay in the meter states; each handler in
     * updateState re-arms it, so it keeps running until the state changes.
     */
    CountdownTimer repeatTimer;
    /**
     * Started on entering stateBallLaunched; when it ends it sets game.pendingRefresh.
     */
    CountdownTimer gameOverTimer;
    
    /**
     * Durations passed to CountdownTimer.start: shotDelay for idleTimer, keyRepeatDelay for
     * repeatTimer and aimRepeatDelay for aimTimer.
     */
    int shotDelay;
    int keyRepeatDelay;
    int aimRepeatDelay;
    
    int aimKey;
    /**
     * Aim in whole steps, changed by LEFT and RIGHT and wrapped by 360 within a range that depends
     * on the quadrant; it is handed to camera.updateAim.
     */
    int aimAngle;
    
    /**
     * Results of computeCameraAngles: cameraPitch goes to hud.setSlopeAngle2 and cameraDistance to
     * hud.setSlopeAngle.
     */
    int cameraPitch;
    int cameraDistance;


    public ShotController(GolfHoleScreen game, ShotIndicator shotMeter, Camera camera)
    {
        this.state = 0;

        shotDelay = 55;
        keyRepeatDelay = 80;
        aimRepeatDelay = 35;
  
        cameraPitch = 0;
        cameraDistance = 0;

        this.game = game;
        this.shotMeter = shotMeter;
        this.camera = camera;
        
        idleTimer = new CountdownTimer();
        repeatTimer = new CountdownTimer();
        aimTimer = new CountdownTimer();
        aimTimer.reset();
        holeTimer = new CountdownTimer();
        ballTimer = new CountdownTimer();
        gameOverTimer = new CountdownTimer();

        titleText = null;
        subtitleText = null;
    }
    

    /**
     * Called at the start of a hole and before each new aim. It clears the aim and key repeat and
     * picks game.quadrant. It then computes the slope readings and enters stateAwaitingStart, or
     * stateBallDetected when the ball is near the hole.
     */
    public final void beginHole() 
    {
        aimAngle = 0;
        idleTimer.reset();
        repeatTimer.reset();
        holdStart = 0;
        
        // Hole coordinates are shifted left 12 to match the scale of body positions. Quadrants go
        // 1 to 4 around the hole. If the ball lies exactly on the hole's x or z line, no branch
        // matches and game.quadrant keeps its old value.
        if ((game.ballState.body.posX > (game.holePosition.x << 12)) && (game.ballState.body.posZ > (game.holePosition.z << 12)))
        {
            game.quadrant = 1;
        }
        else if ((game.ballState.body.posX > (game.holePosition.x << 12)) && (game.ballState.body.posZ < (game.holePosition.z << 12)))
        {
            game.quadrant = 2;
        }
        else if ((game.ballState.body.posX < (game.holePosition.x << 12)) && (game.ballState.body.posZ < (game.holePosition.z << 12)))
        {
            game.quadrant = 3;
        }
        else if ((game.ballState.body.posX < (game.holePosition.x << 12)) && (game.ballState.body.posZ > (game.holePosition.z << 12)))
        {
            game.quadrant = 4;
        }
        
        
        camera.initPosition();
        computeCameraAngles();

        
        if (!game.nearHole)
        {
            // Near the hole there is no aiming step: stateBallDetected is entered at once, and the
            // next paint moves it straight on to statePreparingShot.
            setState(stateAwaitingStart);
        }
        else
        {
            setState(stateBallDetected);
        }
    }

    
    /**
     * Runs when the power meter has drained to 0 in stateAdjustPower. It goes back to
     * stateBallDetected with the idle and repeat timers cleared and holdStart zeroed, but it keeps
     * aimAngle, unlike beginHole.
     */
    private void restartShot()
    {
        idleTimer.reset();
        repeatTimer.reset();
        holdStart = 0;
        setState(stateBallDetected);
    }

    
    public final void stopTimers()
    {
        idleTimer.reset();
        aimTimer.reset();
        holeTimer.reset();
        ballTimer.reset();
        repeatTimer.reset();
        gameOverTimer.reset();
    }



    
    /**
     * Command labels chosen on entering stateAwaitingStart or stateBallDetected and passed to
     * setCommands.
     */
    public String titleText = null;
    public String subtitleText = null;
    
    /**
     * Values of state. setState, paint, updateState and both key handlers switch on them.
     */
    final static byte stateAwaitingStart = 0x01;
    
    final static byte stateBallDetected = 0x02;
    
    final static byte statePreparingShot = 0x03;
    final static byte stateShotReady = 0x04;
    final static byte stateBallMoving = 0x05;
    final static byte stateAdjustPower = 0x06;
    
    final static byte stateBallLaunched = 0x08;
    
    final static byte stateHoleComplete = 0x09;

    /**
     * holeReport and scoreLabel are built on entering stateHoleComplete and drawn by paint.
     * savedScore holds ballState.slope when the shot ended and is passed to stats.recordStrokes.
     */
    String holeReport;
    String scoreLabel;
    int savedScore;
    
    /**
     * Times from System.currentTimeMillis. holdStart marks entry to stateShotReady, and the shot
     * must be struck within 400 ms of it. pauseStart marks entry to statePreparingShot, and the
     * meter starts draining 400 + autoDelay ms later, which is 1400 ms with the default.
     */
    long holdStart;
    long pauseStart;
    long autoDelay = 1000;
    

    /**
     * Searches for an aim point by running a simulated roll up to 20 times. Each pass runs the
     * ball from its current position toward tmpTargetX/Z, adding terrain pushes sampled from
     * GolfHoleScreen.holeData. The pass stops early once the end point lies within 7000 of the
     * hole. Otherwise the target moves along the axis with the larger miss. The final target and
     * hole directions give the two readings sent to game.hud.
     */
    private void computeCameraAngles()
    {
        int tmpTargetX = (game.cameraTarget.targetX);
        int tmpTargetZ = (game.cameraTarget.targetZ);
        int tmpX = 0;
        int tmpZ = 0;
        
        int correctionAngleY = 0;
        int correctionAngleX = 0;  
        
        int tmpHoleX = 0;
        int tmpHoleZ = 0;
        
        int str = 0;
        
        // Used twice: to size the roll length dDist and as the size of the quadratic acceleration
        // term.
        int correctionScale = 19000;

        int correctionFactor = 0;  
        int dDist = 0;
        int dDist2 = 0;
        
        int myHit = 0; 
        
        // iteratively shift the aim target until the simulated roll ends near the hole
        for(int aim = 0; aim < 20; aim++)
        {
            tmpX = game.ballState.body.posX;
            tmpZ = game.ballState.body.posZ;
            
            int tmp_targetX = (FixedMath.absFixed(FixedMath.shiftRight4(FixedMath.absFixed(tmpX) - FixedMath.absFixed(tmpTargetX))));
            int tmp_targetZ = (FixedMath.absFixed(FixedMath.shiftRight4(FixedMath.absFixed(tmpZ) - FixedMath.absFixed(tmpTargetZ))));
            // tmpDist is the distance from the ball to the current target, computed on values
            // shifted right 4 and scaled back with shiftLeft4.
            int tmpDist = (FixedMath.shiftLeft4(FixedMath.sqrtQuarter(FixedMath.mulFixed12(tmp_targetX, tmp_targetX) + FixedMath.mulFixed12(tmp_targetZ, tmp_targetZ))));
            
            int originX = (game.ballState.body.posX - tmpTargetX);
            int originZ = (game.ballState.body.posZ - tmpTargetZ);

            // dDist is the simulated roll length. The inner loop samples at steps 0, 8000, 16000
            // and so on while step < dDist, so a dDist of 20000 gives three probes.
            dDist = FixedMath.sqrtFixed(FixedMath.divFixed(FixedMath.mulFixed(tmpDist, Lookup.slopeScale), correctionScale));
            dDist2 = FixedMath.mulFixed(dDist, correctionScale);

            // originX/Z point from the target to the ball. The damping term is negated so the
            // linear part of the path heads toward the target, and the acceleration term is taken
            // along the origin direction.
            int dampX = -FixedMath.mulFixed(dDist2, FixedMath.divFixed(originX, tmpDist));
            int dampZ = -FixedMath.mulFixed(dDist2, FixedMath.divFixed(originZ, tmpDist));

            int tmpAccelX = FixedMath.mulFixed(correctionScale, FixedMath.divFixed(originX, tmpDist));
            int tmpAccelZ = FixedMath.mulFixed(correctionScale, FixedMath.divFixed(originZ, tmpDist));

            int startX = game.ballState.body.posX;
            int startZ = game.ballState.body.posZ;
            
            int slopeSumX = 0;
            int slopeSumZ = 0;

            tmpX = startX;
            tmpZ = startZ;

            int stepSize = 8000;

            Projection proj = new Projection();

            for (int step = 0; step < dDist; step += stepSize)
            {
                // The current simulated position is turned into a cell, and FrameBuffer.probe
                // fills proj.point for that cell; its x and z parts add a push through sinFixed at
                // every step.
                proj.inputX = FrameBuffer.worldToCell(tmpX);
                proj.inputY = FrameBuffer.worldToCell(tmpZ);
                FrameBuffer.probe(GolfHoleScreen.holeData, proj);

                // When ballState.slope is above 40000, each terrain sample counts 11 times as
                // strongly.
                if (game.ballState.slope > 40000)
                {
                    slopeSumX += FixedMath.sinFixed(FixedMath.divFixed(FixedMath.mulFixed((proj.point.x * 11), 205887), Lookup.gravityScale));
                    slopeSumZ += FixedMath.sinFixed(FixedMath.divFixed(FixedMath.mulFixed((proj.point.z * 11), 205887), Lookup.gravityScale));
                }
                else
                {
                    slopeSumX += FixedMath.sinFixed(FixedMath.divFixed(FixedMath.mulFixed(proj.point.x, 205887), Lookup.gravityScale));
                    slopeSumZ += FixedMath.sinFixed(FixedMath.divFixed(FixedMath.mulFixed(proj.point.z, 205887), Lookup.gravityScale));
                }
                
                // Each position is rebuilt from the start point, not added up step by step: start
                // plus the summed terrain pushes, plus step² times acceleration times 32768, plus
                // damping times step.
                tmpZ = startZ + slopeSumZ + FixedMath.mulFixed(FixedMath.mulFixed(FixedMath.mulFixed(step, step), tmpAccelZ), 32768) + FixedMath.mulFixed(dampZ, step);
                tmpX = startX + slopeSumX + FixedMath.mulFixed(FixedMath.mulFixed(FixedMath.mulFixed(step, step), tmpAccelX), 32768) + FixedMath.mulFixed(dampX, step);
            }
            
            str = FixedMath.distanceScaled(tmpX, tmpZ, game.holePosition.x << 12, game.holePosition.z << 12);
            if (str < 7000)
            {
                break;
            }
            
            // Only the axis with the larger miss is changed in a pass, by that miss divided by
            // Lookup.slopeScale. The change goes toward the hole: if the roll ended at a smaller x
            // than the hole, tmpTargetX grows.
            tmpHoleX = (FixedMath.absFixed(FixedMath.absFixed(tmpX) - FixedMath.absFixed(game.holePosition.x << 12)));
            tmpHoleZ = (FixedMath.absFixed(FixedMath.absFixed(tmpZ) - FixedMath.absFixed(game.holePosition.z << 12))); 
            
            int shotHoleX = 0;
            int shotHoleZ = 0;
            
            if (tmpHoleX > tmpHoleZ) 
            {
                if (tmpX < (game.holePosition.x << 12))
                {
                    shotHoleX = FixedMath.divFixed(tmpHoleX, Lookup.slopeScale);
                    tmpTargetX = tmpTargetX + shotHoleX;
                }
                else
                {
                    shotHoleX = FixedMath.divFixed(tmpHoleX, Lookup.slopeScale);
                    tmpTargetX = tmpTargetX - shotHoleX;
                }
            }
            else
            {
                if (tmpZ < (game.holePosition.z << 12))
                {
                    shotHoleZ = FixedMath.divFixed(tmpHoleZ, Lookup.slopeScale);
                    tmpTargetZ = tmpTargetZ + shotHoleZ;
                }
                else 
                {
                    shotHoleZ = FixedMath.divFixed(tmpHoleZ, Lookup.slopeScale);
                    tmpTargetZ = tmpTargetZ - shotHoleZ;
                }
            }
        }

        // After the search, targetDist and holeDist measure from the ball to the final target and
        // to the hole, and tmpA1 and tmpA3 are their angles taken from the z offsets.
        int targetDist = FixedMath.distanceFixed(game.ballState.body.posX, game.ballState.body.posZ, tmpTargetX, tmpTargetZ);
        int holeDist = FixedMath.distanceFixed(game.ballState.body.posX, game.ballState.body.posZ, (game.holePosition.x << 12), (game.holePosition.z << 12));

        int tmpA1 =  FixedMath.divFixed(FixedMath.mulFixed(Lookup.gravityScale, FixedMath.arccosFixed(FixedMath.divFixed(FixedMath.absFixed(game.ballState.body.posZ - tmpTargetZ), targetDist))), 205887); 

        int tmpA3 = (FixedMath.toFixed(90) - (FixedMath.divFixed(FixedMath.mulFixed(Lookup.gravityScale, FixedMath.arccosFixed(FixedMath.divFixed(FixedMath.absFixed(game.ballState.body.posZ - (game.holePosition.z << 12)), holeDist))), 205887)));

        // r is the angle between the target and hole directions, and rX converts it for sinFixed
        // and cosFixed. targetDist is then split into a sideways part (pitch) and a part along the
        // hole line, which is taken away from holeDist (distance).
        int r = (FixedMath.toFixed(90) - tmpA1 - tmpA3);

        int rX = FixedMath.divFixed(FixedMath.mulFixed(r, 205887), Lookup.gravityScale);

        cameraPitch = FixedMath.mulFixed(targetDist, FixedMath.sinFixed(rX));
        cameraDistance = -FixedMath.mulFixed(targetDist, FixedMath.cosFixed(rX)) + holeDist;

        // Quadrants 1 and 3 flip the sign of the sideways part, so the reading is reported on the
        // same side for each quadrant.
        if ((game.quadrant == 1) || (game.quadrant == 3))
        {
            cameraPitch = -cameraPitch;
        }
        
        cameraDistance = cameraDistance - 10000;

        // Only upper limits are applied; large negative values pass through unchanged.
        if (cameraPitch > 1310720)
        {
            cameraPitch = 1310720;
        }

        if (cameraDistance > 1310720)
        {
            cameraDistance = 1310720;
        }

        game.hud.setSlopeAngle2(cameraPitch);
        game.hud.setSlopeAngle(cameraDistance);
    }
    
    
    /**
     * Stores the new state, flags a redraw and runs the new state's entry actions. setState may
     * call itself: entering stateShotReady with a low meter goes straight on to stateAdjustPower.
     */
    public final void setState(byte newState)
    {
        byte oldState = state;
        
        state = newState;
        game.frameDirty = true;
        

        switch (state)
        {
            case stateAwaitingStart: {
                titleText = game.midlet.gameTexts[3][1];
                subtitleText = game.midlet.gameTexts[8][0];
                game.midlet.game.setCommands(titleText, subtitleText);
                shotMeter.dirty = true;
                game.repaintPending = true;
                
                game.ballState.body.spin = 0;     
            }
            break;

            case stateBallDetected: 
            {
                titleText = game.midlet.gameTexts[3][0];
                subtitleText = game.midlet.gameTexts[8][0];
                game.midlet.game.setCommands(titleText, subtitleText);
                shotMeter.updateAim();
                
                // Coming back from a drained meter does not ask for a repaint; every other way in
                // does.
                if (oldState != stateAdjustPower)
                {
                    game.repaintPending = true;
                }
                
                game.ballState.body.spin = 0;
            }         
            break;

            case statePreparingShot:
                pauseStart = System.currentTimeMillis();
            break;

            case stateShotReady: {
                holdStart = System.currentTimeMillis();

                // If the meter filled fewer than two steps, there is no strike window: the meter
                // starts draining at once, and state ends up as stateAdjustPower.
                if (shotMeter.stateIndex < 0x02)
                {
                    setState(stateAdjustPower);
                }
            }
            break;

            case stateBallMoving: {
                // strokes is indexed from 0, so hole n counts in strokes[n - 1]. Each entry into
                // stateBallMoving counts as one stroke.
                game.ballState.strokes[game.currentHole - 1]++;
                shotMeter.incrementStateAlt();
            }
            break;

            case stateAdjustPower:
                repeatTimer.start(keyRepeatDelay);
             break;
            
            
            case stateBallLaunched: {
                gameOverTimer.start(1500);
            }
            break;
        
            
            case stateHoleComplete: {
                game.hud.setSlopeAngle2(0);
                game.hud.setSlopeAngle(0);
                
                holeReport = new String(game.getShotLabel());
                
                // When shotState is 1, the score label stays empty and no strokes are recorded in
                // stats.
                if (game.shotState != 1)
                {
                    scoreLabel = new String(getScoreLabel());
                }
                else
                {
                    scoreLabel = "";
                }

                game.midlet.game.splash.results.reset();
                
                if (game.shotState != 1)
                {
                    game.midlet.game.splash.stats.recordStrokes(savedScore);
                }
                
                game.swingMeter.setMode(0);
                
                // Starts the holeTimer → ballTimer chain that ends by setting state to 0.
                holeTimer.start(200);
            }
            break;
        }
    }

    
    /**
     * True while any of the six timers is running.
     */
    final boolean hasActiveTimer()
    {
        if (aimTimer.active)
        {
            return true;
        }

        if (idleTimer.active)
        {
            return true;
        }

        if (repeatTimer.active)
        {
            return true;
        }
        
        if (gameOverTimer.active)
        {
            return true;
        }

        if (holeTimer.active)
        {
            return true;
        }

        if (ballTimer.active)
        {
            return true;
        }
        
        return false;
    }

    
    /**
     * Runs once per paint. It handles each timer that has run out, in a fixed order: idle, repeat,
     * aim, hole, ball, game over. A state change made early in a pass is seen by the checks that
     * come after it.
     */
    private void updateState()
    {
        // handle all timer events

        if (idleTimer.hasElapsed())
        {
            long now = System.currentTimeMillis();

            // While the body still reports settled, the check is just rescheduled after shotDelay.
            if (game.ballState.body.isSettled(now))
            {
                idleTimer.start(shotDelay);
            }
            else
            {
                savedScore = game.ballState.slope;
                
                // The shot goes on to stateBallLaunched only if game.isBallSettled() is false and
                // no more than 11 strokes have been taken. Otherwise the hole ends.
                if (!game.isBallSettled() && (game.ballState.strokes[game.currentHole - 1]) <= 11)
                {
                    setState(stateBallLaunched);
                }
                else 
                {
                    game.midlet.game.splash.results.advance();
                    
                    // Extra bookkeeping applies only when the current hole is game.lastHoleStatus.
                    if (game.currentHole == game.lastHoleStatus)
                    {
                        if ((game.lieType == 1) && (game.lastHoleStatus == 18) && (game.shotState != 1))
                        {
                            game.midlet.game.splash.results.markLastHole();
                        }
                        
                        if (game.shotState == 1)
                        {
                            int total = 0;
                            int total_par = 0;
                            
                            // Sums strokes and par over all 18 holes. A total under par, for
                            // example 70 against 72, marks this course slot done and finishes the
                            // round.
                            for(int h = 0; h < 18; h++)
                            {
                                total += game.ballState.strokes[h];
                                total_par += game.scoreCard.pars[h];
                            }
                            
                            if (total < total_par)
                            {
                                game.midlet.game.splash.results.done[game.courseSlot] = true;
                                game.midlet.game.splash.results.finishRound();
                            }
                        }
                    }
                    
                    if (game.shotState != 1)
                    {
                        game.midlet.game.splash.stats.counts[0]++;
                    }
                    
                    setState(stateHoleComplete);
                }
            }
        }
        
        if (repeatTimer.hasElapsed())
        {
            switch (state)
            {
                
                case statePreparingShot: 
                {
                    // The meter fills one step per tick up to shotMeter.margin. Reaching margin
                    // launches the ball by itself only when it is near the hole.
                    if (shotMeter.stateIndex < shotMeter.margin)
                    {
                        shotMeter.stateIndex++;

                        if (shotMeter.stateIndex == shotMeter.margin)
                        {                            
                            long now = System.currentTimeMillis();
                            
                            if (game.nearHole)
                            {
                                setState(stateBallMoving);
                            }
                        }
                    }
                    
                    // This check comes after the margin check, so in the same tick it can replace
                    // stateBallMoving with stateAdjustPower.
                    if ((pauseStart + 400) + autoDelay < System.currentTimeMillis())
                    {
                        setState(stateAdjustPower);
                    }
    
                    // Re-armed after any state change here, so the next tick uses the handler of
                    // whatever state is now set.
                    repeatTimer.start(keyRepeatDelay);
                }
                break;

                case stateShotReady: {
                    repeatTimer.start(keyRepeatDelay);

                    // In stateShotReady the strike must come within 400 ms of holdStart; after
                    // that the meter drains.
                    if ((holdStart + 400) < System.currentTimeMillis())
                    {
                        setState(stateAdjustPower);
                    }
                }
                break;

                case stateBallMoving: {
                    // While the ball moves, the meter goes on to its last frame, framesPerRow - 1.
                    // Arriving at shotMeter.padding starts the idle timer that ends the shot.
                    if (shotMeter.stateIndex < (shotMeter.framesPerRow - 1))
                    {
                        shotMeter.stateIndex++;
                    }

                    if (shotMeter.stateIndex == shotMeter.padding)
                    {
                        idleTimer.start(shotDelay);
                    }

                    repeatTimer.start(keyRepeatDelay);
                }
                break;

                case stateAdjustPower: {
                    // Drains one step per tick. At 0 the shot restarts from stateBallDetected,
                    // with the aim kept.
                    if (shotMeter.stateIndex > 0)
                    {
                        shotMeter.stateIndex--;
                    }

                    repeatTimer.start(keyRepeatDelay);
                    
                    if (shotMeter.stateIndex == 0)
                    {
                        restartShot();
                    }
                }
                break;
            }
        }

        // handle all input-related events
        if (aimTimer.hasElapsed())
        {
            // Re-armed before the key is handled, so a held key repeats every aimRepeatDelay until
            // onKeyReleased resets the timer.
            aimTimer.start(aimRepeatDelay);

            switch (aimKey)
            {
                case Canvas.UP: {
                    // UP and DOWN move camera.angleOffset by 1966 in metric mode or 6554
                    // otherwise. The result stays between step - slope and 3276800 - slope.
                    if (game.metric)
                    {
                        camera.angleOffset += 1966;

                        if (camera.angleOffset > 3276800 - game.ballState.slope)
                        {
                            camera.angleOffset = 3276800 - game.ballState.slope;
                        }  
                    }
                    else 
                    {
                        camera.angleOffset += 6554;

                        if (camera.angleOffset > 3276800 - game.ballState.slope)
                        {
                            camera.angleOffset = 3276800 - game.ballState.slope;
                        }
                    }
                } 
                break;

                case Canvas.LEFT: {
                    // Higher camera.power turns the aim more slowly. Power 600000 moves 2 per
                    // tick, and power 200000 moves 4.
                    if (camera.power > 750000)
                        aimAngle --;

                    else if (camera.power > 500000)
                        aimAngle -= 2;

                    else if (camera.power > 250000)
                        aimAngle -= 3;

                    else
                        aimAngle -= 4;

                    // Wrap range by quadrant: in quadrants 1 and 3, aimAngle stays above -320 and
                    // at most 100; in the others, above -100 and at most 320. For example, in
                    // quadrant 2 a value of -101 becomes 259.
                    if ((game.quadrant == 1) || (game.quadrant == 3))
                    {
                        if (aimAngle < -320)
                        {
                            aimAngle += 360;
                        }
                    }
                    else 
                    {
                        if (aimAngle < -100)
                        {
                            aimAngle += 360;
                        }
                    }            
                }
                break;

                case Canvas.RIGHT: {
                    if (camera.power > 750000)
                        aimAngle ++;

                    else if (camera.power > 500000)
                        aimAngle += 2;

                    else if (camera.power > 250000)
                        aimAngle += 3;

                    else
                        aimAngle += 4;

                    if ((game.quadrant == 1) || (game.quadrant == 3))
                    {
                        if (aimAngle > 100)
                        {
                            aimAngle -= 360;
                        }
                    }
                    else 
                    {
                        if (aimAngle > 320)
                        {
                            aimAngle -= 360;
                        }
                    }   
                }
                break;

                case Canvas.DOWN: {
                    if (game.metric)
                    {
                        camera.angleOffset -= 1966;

                        if (camera.angleOffset < 0 - game.ballState.slope + 1966)
                        {
                            camera.angleOffset = 0 - game.ballState.slope + 1966;
                        }                                 
                    }
                    else 
                    {
                        camera.angleOffset -= 6554;

                        if (camera.angleOffset < 0 - game.ballState.slope + 6554)
                        {
                            camera.angleOffset = 0 - game.ballState.slope + 6554;
                        }                        
                    }
                }
                break;
            }

            // The aim is applied to the camera and the meter after every repeat, even for a key no
            // case handles.
            camera.updateAim(aimAngle);
            shotMeter.updateAim();
        }
        
        if (holeTimer.hasElapsed())
        {
            ballTimer.start(100);
        }
        
        if (ballTimer.hasElapsed())
        {
            // State 0 matches no case in setState, so this only flags a redraw and leaves the
            // controller idle until the next beginHole.
            setState((byte) 0);  
            game.overview.setFrame(0);
        }
        
        if (gameOverTimer.hasElapsed())
        {
            game.pendingRefresh = 1;
            game.frameDirty = true;    
        }
    }

    
    /**
     * Draws the shot layer for the current state and then advances timers through updateState.
     * While the overview is showing it returns at once, so timers are not handled during that
     * time.
     */
    public final void paint(Graphics g)
    {        
        if (game.overview.started) 
        return;
               
        g.setColor(0xFF000000);

        // Forces swingMeter.stage to at least 1 before anything is drawn.
        if (game.swingMeter.stage < 0x01)
        {
            game.swingMeter.stage = 0x01;
        }

        // Near the hole there is no aim step: a detected ball starts the meter filling on its own.
        if ((state == stateBallDetected) && game.nearHole)
        {
            setState(statePreparingShot);
            repeatTimer.start(keyRepeatDelay);
        }

        switch (state)
        {
            case stateAwaitingStart: 
            {
                game.ballState.body.drawAt(g, FrameBuffer.image);
                shotMeter.dirty = true;
                shotMeter.drawImageAt(g, FrameBuffer.image);
                camera.drawHighlight(g, FrameBuffer.image);
                // Marks the ball's screen spot with a 6×6 dot centred on game.screenX/screenY.
                g.fillRoundRect(game.screenX - 3, game.screenY - 3, 6, 6, 90, 90);

                game.ballState.body.draw(g);
                shotMeter.draw(g);

                camera.drawCursor(g);
            }
            break;

            case stateBallDetected: 
            case statePreparingShot:
            case stateShotReady:
            case stateBallMoving:
            case stateAdjustPower: {
                game.ballState.body.drawAt(g, FrameBuffer.image);
                shotMeter.drawImageAt(g, FrameBuffer.image);
                game.ballState.body.draw(g);
                shotMeter.draw(g); 
                
                // Near the hole, the meter states also show gameTexts[8][12].
                if (game.nearHole)
                {
                    MenuScreen.painter.setMode(0);
                    MenuScreen.painter.drawText(game.midlet.gameTexts[8][12], g, -1, 30, 176, false, false, false);
                }
            }
            break;
            
            case stateBallLaunched:
            {
                game.ballState.body.drawAt(g, FrameBuffer.image);
                shotMeter.drawImageAt(g, FrameBuffer.image);
                game.ballState.body.draw(g);
                shotMeter.draw(g); 
            }
            break;

             case stateHoleComplete:
            {  
                game.ballState.body.drawAt(g, FrameBuffer.image);
                shotMeter.drawImageAt(g, FrameBuffer.image);

                MenuScreen.painter.setMode(0);
                
                shotMeter.draw(g); 

                MenuScreen.painter.setMode(0);
                MenuScreen.painter.drawText(holeReport + "\n" + scoreLabel, g, -1, 50, 176, false, false, false);

                game.midlet.game.splash.results.draw(g);    
            }
            break;
        }

        // animations and transitions, non interactive
        
        updateState();
    }


    /**
     * Handles key presses only while the ball is not near the hole, and always returns true. Arrow
     * keys start aim repetition in stateAwaitingStart. DOWN or 20 starts the meter from
     * stateBallDetected, and UP or 20 strikes in stateShotReady.
     */
    final boolean onKeyPressed(int key)
    {
        // A new press first ends a running aim repeat as if its key were released, so only one aim
        // key repeats and the aim is applied before the new key.
        if (aimTimer.active)
        {
            onKeyReleased(aimKey);
        }

        if (!game.nearHole)
        {
            switch (state)
            {
                // aim steady, adjust camera
                case stateAwaitingStart: {
                    switch (key)
                    {
                        case Canvas.UP: 
                        case Canvas.RIGHT: 
                        case Canvas.LEFT: 
                        case Canvas.DOWN: aimKey = key; 
                            aimTimer.start(aimRepeatDelay); 
                        break;

                        // Raw key codes -22, 20 and 22 move from aiming to stateBallDetected. In
                        // stateBallDetected, -22 and 22 go back to aiming.
                        case -22: 
                        case 20: 
                        case 22: setState(stateBallDetected);
                        break;
                    }
                }
                break;

                // aim fixed, start meter
                case stateBallDetected: {
                    switch (key)
                    {
                        case Canvas.DOWN: 
                        case 20: setState(statePreparingShot);
                            repeatTimer.start(keyRepeatDelay);
                        break;

                        case -22: 
                        case 22: setState(stateAwaitingStart);
                        break;
                    }
                }
                break;
            
                case stateShotReady: 
                {       
                    switch (key)
                    {        
                        case Canvas.UP: 
                        case 20:  setState(stateBallMoving);                 
                        break;      
                    }
                }
                break;
            }
        }
             
        return true;
    }


    /**
     * The other half of onKeyPressed, again only while not near the hole. Releasing an arrow stops
     * aim repetition and applies the aim. Releasing DOWN or 20 during the fill moves to
     * stateShotReady, which opens the 400 ms strike window.
     */
    final boolean onKeyReleased(int key)
    {
        if (!game.nearHole)
        {
            switch (state)
            {
                // aim steady, adjust camera
                case stateAwaitingStart: {
                    switch (key)
                    {
                        case Canvas.UP: 
                        case Canvas.RIGHT: 
                        case Canvas.LEFT: 
                        case Canvas.DOWN:
                            aimTimer.reset();
                            camera.updateAim(aimAngle);
                            shotMeter.updateAim();
                            game.frameDirty = true;
                        break;
                    }
                }
                break;

                case statePreparingShot: {
                    switch (key)
                    {
                        case Canvas.DOWN: 
                        case 20: setState(stateShotReady);
                    }
                }
                break;
            }
        }

        return true;
    }

    /**
     * Picks a label from hud.yards, a value formatYards updates as it formats. Twelve strokes on
     * the hole give an empty label. Otherwise the thresholds 60, 40, 20 and 10 select
     * gameTexts[6][0] to [6][3], so 45 yards gives [6][1]. Ten or fewer gives an empty label.
     */
    private String getScoreLabel()
    {
        if ((game.ballState.strokes[game.currentHole - 1]) == 12)
        {
            return "";
        }
        
        if (game.hud.yards > 60)
        {
            return game.midlet.gameTexts[6][0];
        }
        if (game.hud.yards > 40)
        {
            return game.midlet.gameTexts[6][1];
        }
        if (game.hud.yards > 20)
        {
            return game.midlet.gameTexts[6][2];
        }
        if (game.hud.yards > 10)
        {
            return game.midlet.gameTexts[6][3];
        }

        return "";
    }
}
