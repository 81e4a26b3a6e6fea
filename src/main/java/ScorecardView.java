/*
 * Draws a golf scorecard on a MIDP Graphics and runs that screen from opening to exit. show() must
 * run first: it picks a title, advances the round where needed, switches the game to state 1,
 * saves ballState.mode and parks it at 3, and works out which hole columns fit the screen. On a
 * finished round it also records the score and saves. paint() redraws only while needsRedraw is
 * set, in one of two layouts. The full layout has a front-nine block and a back-nine block,
 * scrolled by firstCol/lastCol. The compact layout has three columns driven by a hole layout
 * table. handleKey() scrolls the full layout, or on an exit key restores the saved mode, hands
 * control back and drops the font image.
 */
import javax.microedition.lcdui.Graphics;

public final class ScorecardView
{
    GolfHoleScreen game;
    /**
     * The displayMode given to show(); handleKey only acts on 0 and 1 when leaving the screen.
     */
    int phase;
    /**
     * ballState.mode as it was before show() overwrote it with 3; written back on an exit key.
     */
    byte savedState;
    /**
     * Gate for paint(): set by show() and scrolling, cleared as soon as paint() starts, so each
     * change costs exactly one redraw.
     */
    boolean needsRedraw = true;
    /**
     * Set true by show() and cleared on an exit key in handleKey.
     */
    boolean loading = false;
    /**
     * First front-nine hole number (1-based) shown in the full layout; the column also shows hole
     * firstCol + 9 in the back-nine block.
     */
    int firstCol;
    /**
     * Exclusive end of the visible hole range, always kept equal to firstCol + columns wherever
     * firstCol changes.
     */
    int lastCol;
    /**
     * How many cell columns paint() fills: 3 in the compact layout, otherwise columns.
     */
    int visibleCount;
    int yOffset;
    int xOffset;
    /**
     * Number of 17-pixel hole cells that fit beside the label column and a totals column; static,
     * so shared by every instance and recomputed by each constructor call.
     */
    public static int columns;
    public static int labelWidth = GameCanvas.screenWidth;
    /**
     * Width of the totals column: whatever screen width is left after the label column, a 1-pixel
     * gap and the hole cells.
     */
    public static int cellHighlightWidth;
    String title;

    public ScorecardView(GolfHoleScreen scorecardGame)
    {
        game = scorecardGame;
        labelWidth = 66;
        // A 17-pixel pitch with at least 24 pixels kept for totals; e.g. screenWidth 176 gives
        // (176 - 91) / 17 = 5 columns.
        columns = (GameCanvas.screenWidth - (labelWidth + 1 + 24)) / 17;
        // With the same 176-pixel screen: 176 - (67 + 85) = 24 pixels for the totals column.
        cellHighlightWidth = GameCanvas.screenWidth - (labelWidth + 1 + 17 * columns);
    }

    /**
     * Prepares the screen for the given mode; paint() draws nothing new until this sets
     * needsRedraw at its end.
     */
    public final void show(int displayMode)
    {
        try
        {
            loading = true;

            // The score record is reset only in mode 0, when shotState is not 1 and currentHole is
            // not 19.
            if (displayMode == 0 && game.shotState != 1 && game.currentHole != 19)
                game.midlet.game.splash.scoreRecord.reset();

            // Mode 1 only sets a title and does not touch turn state.
            if (displayMode == 1)
            {
                title = game.midlet.gameTexts[9][1];
            }
            else if (game.currentHole == game.lastHoleStatus)
            {
                // At the last hole the turn is advanced only when shotState is 1, and turnEnded is
                // forced true whatever advanceTurn did.
                if (game.shotState == 1)
                    game.advanceTurn();

                title = game.midlet.gameTexts[9][0];
                game.turnEnded = true;
            }
            else
            {
                // advanceTurn runs before turnEnded is read, so the title reflects the state after
                // advancing.
                game.advanceTurn();

                if (game.turnEnded)
                    title = game.midlet.gameTexts[9][0];
                else
                    title = game.midlet.gameTexts[9][2];
            }

            game.midlet.game.setState((byte) 1);
            // The old mode has to be read before it is overwritten with 3; otherwise the exit path
            // in handleKey would restore 3.
            savedState = game.ballState.mode;
            game.ballState.mode = 3;
            phase = displayMode;

            // Compact layout: three cells, shifted 40 pixels down and 17 right. firstCol and
            // lastCol are left as they were.
            if (game.shotState == 1 && game.holeSlot != 3)
            {
                visibleCount = 3;
                yOffset = 40;
                xOffset = 17;
            }
            else
            {
                // segment is columns / 2 rounded up, so the current hole sits near the middle of
                // the window. E.g. columns 5 gives segment 3; currentHole 14 maps to 5, so
                // firstCol = 1 + 2 = 3 and lastCol = 8. That shows holes 3 to 7 and 12 to 16.
                int segment = columns / 2 + columns % 2;
                int currentHoleIndex = game.currentHole;

                // Back-nine holes map to their front-nine column, because each column shows hole x
                // and hole x + 9.
                if (game.currentHole >= 10)
                    currentHoleIndex = game.currentHole - 9;

                firstCol = 1;

                if (currentHoleIndex > segment)
                {
                    firstCol += currentHoleIndex - segment;

                    // Keeps the window from running past hole 9; the last start allowed is 10 -
                    // columns.
                    if (firstCol + columns > 10)
                        firstCol = 10 - columns;
                }

                // The clamps run in this order, so when columns is more than 9 the upper clamp
                // wins and firstCol ends at 10 - columns.
                if (firstCol < 1)
                    firstCol = 1;

                if (firstCol > 10 - columns)
                    firstCol = 10 - columns;

                lastCol = firstCol + columns;
                visibleCount = columns;
                yOffset = 15;
                xOffset = 0;
            }

            // The font image is loaded here only if absent; handleKey sets it back to null on
            // exit, so each showing loads it again.
            if (BitmapFont.gameImage == null)
                BitmapFont.gameImage = GolfMIDlet.loadImage("font_game.png");

            // After a finished round in mode 0, the score is saved. The over-par sum covers only
            // an 18-hole round with lieType 1 or -1. E.g. strokes 4, 5, 3 against pars 4, 4, 4 add
            // 0 + 1 - 1 = 0.
            if (phase == 0 && game.turnEnded)
            {
                int totalOverPar = 0;

                if ((game.lieType == 1 || game.lieType == -1) && game.lastHoleStatus == 18)
                {
                    for (int i = 0; i < 18; ++i)
                        totalOverPar += game.ballState.strokes[i] - game.midlet.game.splash.courseInfo.pars[game.courseIndex][i];

                    // The total is recorded only when shotState is not 1; the save below still
                    // runs either way.
                    if (game.shotState != 1)
                        game.midlet.game.splash.scoreRecord.record(totalOverPar);
                }

                // saveLoaded is cleared before saveRecord() is called.
                game.midlet.saveLoaded = false;
                game.midlet.saveRecord();
            }

            needsRedraw = true;
        }
        catch (Exception e) { }
    }

    /**
     * Repaints the whole screen once per needsRedraw. Row y values: 31 hole numbers, 39 distances,
     * 47 pars, 62 strokes, 70 scoreCard values. The back-nine block repeats them 61 pixels lower.
     */
    public final void paint(Graphics g)
    {
        // Nothing is drawn unless something changed, so an unchanged scorecard costs no drawing.
        if (!needsRedraw)
            return;

        needsRedraw = false;
        game.midlet.game.setCommands(title, null);

        int startHole = firstCol;
        int endHole = lastCol;

        // Clears the full screen before drawing any rows.
        g.setColor(0);
        g.fillRect(0, 0, game.screenWidth, game.screenHeight);

        // Label column backgrounds: 7-pixel bars on an 8-pixel pitch, with a gap between the
        // header rows and the score rows.
        g.setColor(0x33333333);
        g.fillRect(0 + xOffset, 31 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 39 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 47 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 62 + yOffset, labelWidth, 7);
        g.fillRect(0 + xOffset, 70 + yOffset, labelWidth, 7);

        // The second (back-nine) block only appears in the full layout; the same test guards every
        // back-nine item below.
        if (game.shotState != 1 || game.holeSlot == 3)
        {
            g.fillRect(0, 92 + yOffset, labelWidth, 7);
            g.fillRect(0, 100 + yOffset, labelWidth, 7);
            g.fillRect(0, 108 + yOffset, labelWidth, 7);
            g.fillRect(0, 123 + yOffset, labelWidth, 7);
            g.fillRect(0, 131 + yOffset, labelWidth, 7);
        }

        // Totals column starts right after the last visible cell. E.g. labelWidth 66 and 5 visible
        // holes give x = 67 + 85 = 152, with width 24 up to pixel 176.
        g.fillRect(labelWidth + 1 + 17 * (endHole - startHole) - xOffset, 31 + yOffset, cellHighlightWidth, 7);
        g.fillRect(labelWidth + 1 + 17 * (endHole - startHole) - xOffset, 39 + yOffset, cellHighlightWidth, 7);
        g.fillRect(labelWidth + 1 + 17 * (endHole - startHole) - xOffset, 47 + yOffset, cellHighlightWidth, 7);
        g.fillRect(labelWidth + 1 + 17 * (endHole - startHole) - xOffset, 62 + yOffset, cellHighlightWidth, 7);
        g.fillRect(labelWidth + 1 + 17 * (endHole - startHole) - xOffset, 70 + yOffset, cellHighlightWidth, 7);

        if (game.shotState != 1 || game.holeSlot == 3)
        {
            g.fillRect(labelWidth + 1 + 17 * (endHole - startHole), 92 + yOffset, cellHighlightWidth, 7);
            g.fillRect(labelWidth + 1 + 17 * (endHole - startHole), 100 + yOffset, cellHighlightWidth, 7);
            g.fillRect(labelWidth + 1 + 17 * (endHole - startHole), 108 + yOffset, cellHighlightWidth, 7);
            g.fillRect(labelWidth + 1 + 17 * (endHole - startHole), 123 + yOffset, cellHighlightWidth, 7);
            g.fillRect(labelWidth + 1 + 17 * (endHole - startHole), 131 + yOffset, cellHighlightWidth, 7);
        }

        // Hole cells are 16 pixels wide on a 17-pixel pitch, leaving a 1-pixel gap between
        // columns.
        g.setColor(0x66666666);

        for (int i = 0; i < visibleCount; ++i)
        {
            g.fillRect(labelWidth + 1 + i * 17 + xOffset, 31 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + i * 17 + xOffset, 39 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + i * 17 + xOffset, 47 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + i * 17 + xOffset, 62 + yOffset, 16, 7);
            g.fillRect(labelWidth + 1 + i * 17 + xOffset, 70 + yOffset, 16, 7);

            if (game.shotState != 1 || game.holeSlot == 3)
            {
                g.fillRect(labelWidth + 1 + i * 17, 92 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + i * 17, 100 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + i * 17, 108 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + i * 17, 123 + yOffset, 16, 7);
                g.fillRect(labelWidth + 1 + i * 17, 131 + yOffset, 16, 7);
            }
        }

        // The header text at y 10 is drawn with painter mode 0; mode 1 is used for all later text.
        MenuScreen.painter.setMode(0);
        MenuScreen.painter.drawText(game.midlet.gameTexts[9][3], g, -1, 10, false, false, false);
        MenuScreen.painter.setMode(1);

        if (game.shotState != 1)
            MenuScreen.painter.drawText(game.midlet.game.splash.courseInfo.names[game.courseIndex], g, -1, 24, false, false, false);
        else
            MenuScreen.painter.drawText(game.midlet.game.splash.courseInfo.names[game.courseIndex], g, -1, 24, false, false, false);

        // Row captions for the front block; they move with xOffset in the compact layout.
        MenuScreen.painter.drawText(game.midlet.gameTexts[8][6], g, 2 + xOffset, 32 + yOffset, false, false, false);
        MenuScreen.painter.drawText(game.midlet.gameTexts[9][4], g, 2 + xOffset, 40 + yOffset, false, false, false);
        MenuScreen.painter.drawText(game.midlet.gameTexts[8][7], g, 2 + xOffset, 48 + yOffset, false, false, false);

        if (game.shotState != 1 || game.holeSlot == 3)
        {
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][6], g, 2, 93 + yOffset, false, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[9][4], g, 2, 101 + yOffset, false, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][7], g, 2, 109 + yOffset, false, false, false);
        }

        // The ballState label names the strokes row.
        MenuScreen.painter.drawText(game.ballState.label, g, 2 + xOffset, 63 + yOffset, false, false, false);

        if (game.shotState != 1 || game.holeSlot == 3)
        {
            MenuScreen.painter.drawText(game.ballState.label, g, 2, 124 + yOffset, false, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[9][5], g, GameCanvas.screenWidth - 1, 24 + yOffset, true, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[9][6], g, GameCanvas.screenWidth - 1, 85 + yOffset, true, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[9][7], g, GameCanvas.screenWidth - 1, 93 + yOffset, true, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][7], g, 2, 101 + yOffset, true, false, false);
            MenuScreen.painter.drawText(game.midlet.gameTexts[8][7], g, 2, 101 + yOffset, true, false, false);
        }

        // Heading of the totals column in the front block.
        MenuScreen.painter.drawText(game.midlet.gameTexts[9][8], g, GameCanvas.screenWidth - 1 - xOffset, 32 + yOffset, true, false, false);

        // Compact layout: columns come from the hole layout entry for courseSlot and holeSlot.
        if (game.shotState == 1 && game.holeSlot != 3)
        {
            // An indices[0] of -2 selects fixed holes 16 to 18 (array indexes 15 to 17). Otherwise
            // indices hold 1-based hole numbers, turned into array indexes by subtracting 1.
            if (game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[0] != -2)
            {
                for (int x = 0; x < visibleCount; ++x)
                {
                    // Single-digit hole numbers are drawn 2 pixels further left than two-digit
                    // ones.
                    if (game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] < 10)
                        MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x]), g, 78 + 17 * x + xOffset, 32 + yOffset, true, false, false);
                    else
                        MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x]), g, 80 + 17 * x + xOffset, 32 + yOffset, true, false, false);

                    MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.pars[game.courseIndex][game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1]), g, 78 + 17 * x + xOffset, 48 + yOffset, true, false, false);

                    // With metric set, the stored distance passes through FixedMath.toFixed and
                    // then FixedMath.toBallSpeed before it is printed.
                    if (game.metric)
                        MenuScreen.painter.drawText(String.valueOf(FixedMath.toBallSpeed(FixedMath.toFixed(game.midlet.game.splash.courseInfo.distances[game.courseIndex][game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1]))), g, 83 + 17 * x + xOffset, 40 + yOffset, true, false, false);
                    else
                        MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.distances[game.courseIndex][game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1]), g, 83 + 17 * x + xOffset, 40 + yOffset, true, false, false);

                    // A stroke count of 0 marks an unplayed hole, so its cell is left blank.
                    if (game.ballState.strokes[game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1] != 0)
                        MenuScreen.painter.drawText(String.valueOf(game.ballState.strokes[game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1]), g, 79 + 17 * x + xOffset, 63 + yOffset, true, false, false);
                }
            }
            else
            {
                for (int x = 0; x < visibleCount; ++x)
                {
                    MenuScreen.painter.drawText(String.valueOf(x + 16), g, 80 + 17 * x + xOffset, 32 + yOffset, true, false, false);
                    MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.pars[game.courseIndex][x + 15]), g, 78 + 17 * x + xOffset, 48 + yOffset, true, false, false);

                    if (game.metric)
                        MenuScreen.painter.drawText(String.valueOf(FixedMath.toBallSpeed(FixedMath.toFixed(game.midlet.game.splash.courseInfo.distances[game.courseIndex][x + 15]))), g, 83 + 17 * x + xOffset, 40 + yOffset, true, false, false);
                    else
                        MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.distances[game.courseIndex][x + 15]), g, 83 + 17 * x + xOffset, 40 + yOffset, true, false, false);

                    if (game.ballState.strokes[x + 15] != 0)
                        MenuScreen.painter.drawText(String.valueOf(game.ballState.strokes[x + 15]), g, 79 + 17 * x + xOffset, 63 + yOffset, true, false, false);
                }
            }
        }
        else
        {
            // Full layout: column x - startHole shows front hole x and back hole x + 9. E.g.
            // startHole 3 puts holes 3 and 12 in the first column, read from array indexes 2 and
            // 11.
            for (int x = startHole; x < endHole; ++x)
            {
                MenuScreen.painter.drawText(String.valueOf(x), g, 78 + 17 * (x - startHole), 32 + yOffset, true, false, false);
                MenuScreen.painter.drawText(String.valueOf(x + 9), g, 80 + 17 * (x - startHole), 93 + yOffset, true, false, false);

                if (game.metric)
                {
                    MenuScreen.painter.drawText(String.valueOf(FixedMath.toBallSpeed(FixedMath.toFixed(game.midlet.game.splash.courseInfo.distances[game.courseIndex][x - 1]))), g, 83 + 17 * (x - startHole), 40 + yOffset, true, false, false);
                    MenuScreen.painter.drawText(String.valueOf(FixedMath.toBallSpeed(FixedMath.toFixed(game.midlet.game.splash.courseInfo.distances[game.courseIndex][x + 9 - 1]))), g, 83 + 17 * (x - startHole), 101 + yOffset, true, false, false);
                }
                else
                {
                    MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.distances[game.courseIndex][x - 1]), g, 83 + 17 * (x - startHole), 40 + yOffset, true, false, false);
                    MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.distances[game.courseIndex][x + 9 - 1]), g, 83 + 17 * (x - startHole), 101 + yOffset, true, false, false);
                }

                MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.pars[game.courseIndex][x - 1]), g, 78 + 17 * (x - startHole), 48 + yOffset, true, false, false);
                MenuScreen.painter.drawText(String.valueOf(game.midlet.game.splash.courseInfo.pars[game.courseIndex][x + 9 - 1]), g, 78 + 17 * (x - startHole), 109 + yOffset, true, false, false);

                if (game.ballState.strokes[x - 1] != 0)
                    MenuScreen.painter.drawText(String.valueOf(game.ballState.strokes[x - 1]), g, 79 + 17 * (x - startHole), 63 + yOffset, true, false, false);

                if (game.ballState.strokes[x + 9 - 1] != 0)
                    MenuScreen.painter.drawText(String.valueOf(game.ballState.strokes[x + 9 - 1]), g, 79 + 17 * (x - startHole), 124 + yOffset, true, false, false);
            }
        }

        // Sums shown at the right; front totals also serve the compact layout.
        int totalFront = 0;
        int totalBack = 0;
        int parFront = 0;
        int parBack = 0;

        // This reduces to shotState 1 with holeSlot not 3, the same test as the compact layout
        // above, so the totals cover only its visible holes.
        if (game.shotState == 1 && (game.shotState != 1 || game.holeSlot != 3))
        {
            if (game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[0] != -2)
            {
                for (int x = 0; x < visibleCount; ++x)
                {
                    totalFront += game.ballState.strokes[game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1];
                    parFront += game.midlet.game.splash.courseInfo.pars[game.courseIndex][game.midlet.game.splash.holeLayout.holes[game.courseSlot][game.holeSlot].indices[x] - 1];
                }
            }
            else
            {
                for (int x = 0; x < visibleCount; ++x)
                {
                    totalFront += game.ballState.strokes[x + 15];
                    parFront += game.midlet.game.splash.courseInfo.pars[game.courseIndex][x + 15];
                }
            }
        }
        else
        {
            // In the full layout the sums cover all nine holes of each half, not only the scrolled
            // window.
            for (int x = 0; x < 9; ++x)
            {
                totalFront += game.ballState.strokes[x];
                totalBack += game.ballState.strokes[x + 9];
                parFront += game.midlet.game.splash.courseInfo.pars[game.courseIndex][x];
                parBack += game.midlet.game.splash.courseInfo.pars[game.courseIndex][x + 9];
            }

            // A back-nine stroke total of 0 stays hidden, while the par total is always drawn.
            if (totalBack != 0)
                MenuScreen.painter.drawText(String.valueOf(totalBack), g, GameCanvas.screenWidth, 124 + yOffset, true, false, false);

            MenuScreen.painter.drawText(String.valueOf(parBack), g, GameCanvas.screenWidth, 109 + yOffset, true, false, false);
        }

        if (totalFront != 0)
            MenuScreen.painter.drawText(String.valueOf(totalFront), g, GameCanvas.screenWidth - 1 - xOffset, 63 + yOffset, true, false, false);

        MenuScreen.painter.drawText(String.valueOf(parFront), g, GameCanvas.screenWidth - 1 - xOffset, 48 + yOffset, true, false, false);

        // Extra scoreCard row in both blocks when shotState is 1 and holeSlot is 3.
        if (game.shotState == 1 && game.holeSlot == 3)
        {
            MenuScreen.painter.drawText(game.scoreCard.label, g, 2, 71 + yOffset, false, false, false);
            MenuScreen.painter.drawText(game.scoreCard.label, g, 2, 132 + yOffset, false, false, false);

            for (int i = startHole; i < endHole; ++i)
            {
                // A value is shown only if the hole has strokes and lies before currentHole, or
                // once currentHole is 18. E.g. currentHole 5 shows holes 1 to 4 only.
                if (game.ballState.strokes[i - 1] != 0 && (i - 1 < game.currentHole - 1 || game.currentHole == 18))
                    MenuScreen.painter.drawText(String.valueOf(game.scoreCard.values[i - 1]), g, 79 + 17 * (i - startHole), 71 + yOffset, true, false, false);

                if (game.ballState.strokes[i + 9 - 1] != 0 && (i + 9 - 1 < game.currentHole - 1 || game.currentHole == 18))
                    MenuScreen.painter.drawText(String.valueOf(game.scoreCard.values[i + 9 - 1]), g, 79 + 17 * (i - startHole), 132 + yOffset, true, false, false);
            }

            int recordFront = 0;
            int recordBack = 0;

            // The scoreCard totals follow the same visibility rule, so they never include values
            // hidden in the cells.
            for (int i = 0; i < 9; ++i)
            {
                if (game.ballState.strokes[i] != 0 && (i < game.currentHole - 1 || game.currentHole == 18))
                    recordFront += game.scoreCard.values[i];

                if (game.ballState.strokes[i + 9] != 0 && (i + 9 < game.currentHole - 1 || game.currentHole == 18))
                    recordBack += game.scoreCard.values[i + 9];
            }

            if (recordFront != 0)
                MenuScreen.painter.drawText(String.valueOf(recordFront), g, GameCanvas.screenWidth, 71 + yOffset, true, false, false);

            if (recordBack != 0)
                MenuScreen.painter.drawText(String.valueOf(recordBack), g, GameCanvas.screenWidth, 132 + yOffset, true, false, false);
        }

        // Scroll markers appear only in the full layout. The left one shows when the window is not
        // at hole 1, the right one when it is not at its last start, 10 - columns.
        if (startHole != 1 && (game.shotState != 1 || (game.shotState == 1 && game.holeSlot == 3)))
        {
            // The 5x9 clip and the negative y offset show a single 5x9 slice of outlineImage;
            // anchor 20 is TOP | LEFT.
            g.setClip(4, 155, 5, 9);
            g.drawImage(BitmapFont.outlineImage, 4, -695, 20);
            // The clip is reset to the full screen so later drawing is not cut to the marker area.
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }

        if (startHole != 10 - columns && (game.shotState != 1 || (game.shotState == 1 && game.holeSlot == 3)))
        {
            g.setClip(GameCanvas.screenWidth - 3 - 5, 155, 5, 9);
            g.drawImage(BitmapFont.outlineImage, GameCanvas.screenWidth - 3 - 5, -685, 20);
            g.setClip(0, 0, game.screenWidth, game.screenHeight);
        }
    }

    /**
     * Handles one key and returns true for every key, including ones it ignores.
     */
    final boolean handleKey(int key)
    {
        switch (key)
        {
            case 2:
                // Scroll back one hole, clamped at hole 1; lastCol follows and a redraw is
                // requested.
                if (--firstCol < 1)
                    firstCol = 1;

                lastCol = firstCol + columns;
                needsRedraw = true;
                break;

            case 5:
                // Scroll forward one hole, clamped at 10 - columns. With 5 columns firstCol stays
                // in 1..5, so the last column shows at most holes 9 and 18.
                if (++firstCol > 10 - columns)
                    firstCol = 10 - columns;

                lastCol = firstCol + columns;
                needsRedraw = true;
                break;

            case -22:
            case 20:
            case 22:
                // Exit keys: the mode saved by show() is restored first, in both phases.
                game.ballState.mode = savedState;

                if (phase == 0)
                {
                    if (game.turnEnded)
                    {
                        game.midlet.game.menu.needsRepaint = true;

                        // When the turn has ended, the menu gets its own status as a key, unless
                        // shotState is 1. The game then returns to state 0.
                        if (game.shotState != 1)
                            game.midlet.game.menu.handleKey(game.midlet.game.menu.status);

                        game.midlet.game.setState((byte) 0);
                        needsRedraw = true;
                    }
                    else
                    {
                        // When the turn has not ended, the game stays in state 1 and gets a
                        // repaint.
                        game.midlet.game.game.busyFlag = true;

                        // For a hole whose kind is 2, the course file is loaded again. One course
                        // name maps to one of two fixed file names depending on unityDeployed;
                        // other courses use their name plus ".crs".
                        if (game.shotState == 1 && TW2006.renderer.FrameBuffer.holeKinds[game.holeSlot] == 2)
                        {
                            if (game.midlet.game.splash.courseInfo.names[game.courseIndex].compareTo("Pebble Beach") == 0)
                            {
                                if (GolfMIDlet.unityDeployed)
                                    TW2006.renderer.FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName("peb.crs"));
                                else
                                    TW2006.renderer.FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName("peb2.crs"));
                            }
                            else
                            {
                                TW2006.renderer.FrameBuffer.loadCourse(GolfMIDlet.localizeCourseName(game.midlet.game.splash.courseInfo.names[game.courseIndex] + ".crs"));
                            }

                            // The current hole's stroke count is taken from holeValues for this
                            // hole slot and target. The HUD is passed one more than that count.
                            game.ballState.strokes[game.currentHole - 1] = TW2006.renderer.FrameBuffer.holeValues[game.holeSlot][game.targetIndex];
                            game.hud.update(game.ballState.strokes[game.currentHole - 1] + 1);
                        }

                        game.frameDirty = true;
                        game.repaintPending = true;
                        game.midlet.game.setState((byte) 1);
                    }
                }

                // Mode 1 always returns to the menu in state 0.
                if (phase == 1)
                {
                    game.midlet.game.menu.needsRepaint = true;
                    game.midlet.game.setState((byte) 0);
                    needsRedraw = true;
                }

                loading = false;
                // The font image is dropped and a collection requested so its memory can be
                // reclaimed; the next show() loads it again.
                BitmapFont.gameImage = null;
                System.gc();
                break;

            default:
                break;
        }

        return true;
    }
}
