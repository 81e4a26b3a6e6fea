/*
 * Draws a golf scorecard screen over the game and handles its keys until the card is closed,
 * returning either to play or to the menu. init is called first: it updates stats, moves the game
 * on to the next hole or marks the round done, saves the player's area and chooses which hole
 * columns are shown. render then repaints the whole card, but only while flagUpdateBG is set.
 * keyDown scrolls the columns with LEFT and RIGHT, or closes the card and restores the saved area.
 * start, end and holes are the state the three methods share, and the column geometry comes from
 * the static widths set in the constructor.
 */
import TW2006.renderer.tEngine;

import javax.microedition.lcdui.Graphics;

public class Scorecard
{
    Game game;
    int returntype = 0; // 0: back to the game, 1: back to the menu
    /**
     * returnarea1 holds player1's gameArea from before init switched it to GAME_CARD, and keyDown
     * writes it back when the card closes.
     */
    byte returnarea1, returnarea2;

    /**
     * render draws only when this is true and then clears it, so the card is painted once per
     * change; init and each handled key set it again.
     */
    boolean flagUpdateBG = true;
    boolean active = false;

    /**
     * start is the first front-nine hole number shown (1-based) and end is one past the last, so
     * end - start equals CELL_NUMBER in the full layout; the back-nine hole in the same column is
     * always that hole plus 9. holes is the number of columns render draws.
     */
    int start, end, holes;
    /**
     * Offsets applied to the grid: 30 and 17 for the three-column challenge layout, 15 and 0 for
     * the full layout.
     */
    int yOff, xOff;

    public static int CELL_NUMBER;
    public static int FIRST_CELL_WIDTH = GCanvas.SCREEN_WIDTH;
    public static int SECOND_CELL_WIDTH;

    String softtext;

    /**
     * Works out how many 17-pixel hole columns fit between a 66-pixel label column and a total
     * column of at least 24 pixels. For a 176-pixel screen, CELL_NUMBER = (176 - 91) / 17 = 5 and
     * SECOND_CELL_WIDTH = 176 - (67 + 85) = 24; for 240 pixels, it is 8 columns and 240 - 203 =
     * 37. The total column therefore gets 24 pixels plus whatever the integer division left over.
     */
    public Scorecard(Game ga)
    {
        game = ga;

        FIRST_CELL_WIDTH = 66;

        CELL_NUMBER = (GCanvas.SCREEN_WIDTH - (FIRST_CELL_WIDTH + 1 + 24)) / 17;
        SECOND_CELL_WIDTH = GCanvas.SCREEN_WIDTH - (FIRST_CELL_WIDTH + 1 + 17 * CELL_NUMBER);
    }

    /**
     * type follows returntype: 0 after a hole is played, 1 when opened from the menu. Only type 0
     * outside challenges and away from hole 19 runs checkScores. Type 1 never calls game.init, so
     * the game state is only viewed. For other types, reaching resHole2 ends the round (done is
     * forced true), and otherwise game.init moves on and its done flag picks the softkey text.
     */
    public void init(int type)
    {
        active = true;
        byte played = game.hole; // game.init() below moves game.hole on to the next hole

        if (type == 0)
        {
            if (game.gameType != Game.GAME_CHALLENGE && game.hole != 19)
                game.app.canvas.gamedata.playerstats.checkScores();
        }

        if (type == 1)
        {
            softtext = game.app.gameTxtData[9][1];
        }
        else if(game.hole == game.resHole2)
        {
            // Outside challenges the last hole does not call game.init here; only challenges do.
            if (game.gameType == Game.GAME_CHALLENGE) game.init();

            softtext = game.app.gameTxtData[9][0];
            game.done = true;
        }
        else
        {
            game.init();
            if(game.done)
                softtext = game.app.gameTxtData[9][0];
            else
                softtext = game.app.gameTxtData[9][2];
        }

        // The canvas is switched to the golf screen before gameArea becomes GAME_CARD, so the card
        // is drawn through the golf screen's render path.
        game.app.canvas.startGame(GCanvas.GAME_GOLF);

        // The player's area is saved before it is set to the card, so keyDown can restore it when
        // the card closes.
        returnarea1 = game.player1.gameArea;
        game.player1.gameArea = Game.GAME_CARD;

        returntype = type;

        // Challenges other than sub_challenge 3 show a fixed three-column card. sub_challenge 3
        // uses the full two-nine layout and adds player2 rows.
        if (game.gameType == Game.GAME_CHALLENGE && game.sub_challenge != 3)
        {
            holes = 3;
            yOff = 30;
            xOff = 17;
        }
        else
        {
            // This centres the hole just played in the window. mid is CELL_NUMBER / 2 rounded up.
            // h maps holes 10..18 onto 1..9 because both nines share the same columns.
            int mid = CELL_NUMBER / 2 + CELL_NUMBER % 2;
            // played is the hole saved before game.init, so the window centres on the hole just
            // finished rather than the next one.
            int h = played;
            if (played >= 10)
                h = played - 9;

            start = 1;
            // With CELL_NUMBER 5, mid is 3; after hole 4 (or 13, since h is then 4), start becomes
            // 1 + (4 - 3) = 2 and the window shows holes 2..6 with hole 4 in the middle.
            if (h > mid)
            {
                start = start + (h - mid);
                if (start + CELL_NUMBER > 10)
                    start = 10 - CELL_NUMBER;
            }

            // Keeps start in 1..10-CELL_NUMBER, so the last column shown is hole 9. For example,
            // with CELL_NUMBER 5 and hole 8, start becomes 6, then 5, which shows holes 5..9. If
            // CELL_NUMBER were above 9, the second clamp would win and start would fall below 1.
            if (start < 1) start = 1;
            if (start > 10 - CELL_NUMBER) start = 10 - CELL_NUMBER;

            // end is exclusive: render loops i from start to end - 1.
            end = start + CELL_NUMBER;

            holes = CELL_NUMBER;
            yOff = 15;
            xOff = 0;
        }

        flagUpdateBG = true;
    }

    /**
     * Repaints the whole screen each time rather than patching cells. Rows sit on an 8-pixel pitch
     * and are 7 pixels tall: hole number at 31, distance at 39, par at 47, player1 at 62 and
     * player2 at 70, with the back nine repeated from 92 down when the full layout is used.
     */
    public void render(Graphics g)
    {
        int i;

        if(!flagUpdateBG) return;

        flagUpdateBG = false;

        // Local copies of the window bounds used by the hole loops below.
        int st = start;
        int en = end;

        // BLANK surround...
        g.setColor(0xff000000);
        g.fillRect(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);

        //shaded background (1st hole cell)
        g.setColor(0xff333333);
        g.fillRect(0+xOff, 31+yOff, FIRST_CELL_WIDTH, 7);
        g.fillRect(0+xOff, 39+yOff, FIRST_CELL_WIDTH, 7);
        g.fillRect(0+xOff, 47+yOff, FIRST_CELL_WIDTH, 7);
        g.fillRect(0+xOff, 62+yOff, FIRST_CELL_WIDTH, 7);
        g.fillRect(0+xOff, 70+yOff, FIRST_CELL_WIDTH, 7);
        if (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3)
        {
            g.fillRect(0, 92+yOff, FIRST_CELL_WIDTH, 7);
            g.fillRect(0, 100+yOff, FIRST_CELL_WIDTH, 7);
            g.fillRect(0, 108+yOff, FIRST_CELL_WIDTH, 7);
            g.fillRect(0, 123+yOff, FIRST_CELL_WIDTH, 7);
            g.fillRect(0, 131+yOff, FIRST_CELL_WIDTH, 7);
        }

        // shaded background (2nd hole cell)
        int tmp = FIRST_CELL_WIDTH + 1 + 17 * (end - start);
        int tmp2 = SECOND_CELL_WIDTH;
        g.fillRect(tmp-xOff, 31+yOff, tmp2, 7);
        g.fillRect(tmp-xOff, 39+yOff, tmp2, 7);
        g.fillRect(tmp-xOff, 47+yOff, tmp2, 7);
        g.fillRect(tmp-xOff, 62+yOff, tmp2, 7);
        g.fillRect(tmp-xOff, 70+yOff, tmp2, 7);
        if (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3)
        {
            g.fillRect(tmp, 92+yOff, tmp2, 7);
            g.fillRect(tmp, 100+yOff, tmp2, 7);
            g.fillRect(tmp, 108+yOff, tmp2, 7);
            g.fillRect(tmp, 123+yOff, tmp2, 7);
            g.fillRect(tmp, 131+yOff, tmp2, 7);
        }

        // shaded background (other hole cells)
        g.setColor(0xff666666);
        // Each hole cell is 16 pixels wide on a 17-pixel pitch, which leaves a one-pixel gap that
        // shows the black background as a grid line.
        for (i = 0; i < holes; i++)
        {
            g.fillRect(FIRST_CELL_WIDTH + 1 + i*17+xOff, 31+yOff, 16, 7);
            g.fillRect(FIRST_CELL_WIDTH + 1 + i*17+xOff, 39+yOff, 16, 7);
            g.fillRect(FIRST_CELL_WIDTH + 1 + i*17+xOff, 47+yOff, 16, 7);
            g.fillRect(FIRST_CELL_WIDTH + 1 + i*17+xOff, 62+yOff, 16, 7);
            g.fillRect(FIRST_CELL_WIDTH + 1 + i*17+xOff, 70+yOff, 16, 7);
            if (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3)
            {
                g.fillRect(FIRST_CELL_WIDTH + 1 + i*17, 92+yOff, 16, 7);
                g.fillRect(FIRST_CELL_WIDTH + 1 + i*17, 100+yOff, 16, 7);
                g.fillRect(FIRST_CELL_WIDTH + 1 + i*17, 108+yOff, 16, 7);
                g.fillRect(FIRST_CELL_WIDTH + 1 + i*17, 123+yOff, 16, 7);
                g.fillRect(FIRST_CELL_WIDTH + 1 + i*17, 131+yOff, 16, 7);
            }
        }

        // text abbreviations
        game.app.canvas.g_menu.m_font.setFont(0);
        game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][3],g,-1,10,false,false,false);
        game.app.canvas.g_menu.m_font.setFont(1);
        if (game.gameType != Game.GAME_CHALLENGE)
            game.app.canvas.g_menu.m_font.drawText(game.app.canvas.gamedata.courses.names[game.course], g,-1, 24, false, false, false);
        else
            game.app.canvas.g_menu.m_font.drawText(game.app.canvas.gamedata.courses.names[game.course], g,-1, 24, false, false, false);
        game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][6], g,2+xOff, 32+yOff, false, false, false);
        game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][4], g,2+xOff, 40+yOff, false, false, false);
        game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][7], g,2+xOff, 48+yOff, false, false, false);

        if (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3)
        {
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][6], g,2, 93+yOff, false, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][4], g,2, 101+yOff, false, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][7], g,2, 109+yOff, false, false, false);
        }

        // player names (left column)
        game.app.canvas.g_menu.m_font.drawText(game.player1.name, g,2+xOff, 63+yOff, false, false, false);

        if (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3)
        {
            game.app.canvas.g_menu.m_font.drawText(game.player1.name, g,2, 124+yOff, false, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][5], g,GCanvas.SCREEN_WIDTH-1, 24+yOff, true, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][6], g,GCanvas.SCREEN_WIDTH-1, 85+yOff, true, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][7], g,GCanvas.SCREEN_WIDTH-1, 93+yOff, true, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][7], g,2, 101+yOff, true, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[8][7], g,2, 101+yOff, true, false, false);
        }
        
        // TOT column
        game.app.canvas.g_menu.m_font.drawText(game.app.gameTxtData[9][8], g,GCanvas.SCREEN_WIDTH-1-xOff, 32+yOff, true, false, false);

        // For type 1 the softkey label is placed at the right edge, and for type 0 at the left,
        // which matches the softkey that keyDown accepts for closing in each mode.
        if (returntype == 1)
            game.app.canvas.g_menu.m_font.drawText(softtext,g,GCanvas.SCREEN_WIDTH,game.SCREEN_HEIGHT-8,true, false, false);
        else
            game.app.canvas.g_menu.m_font.drawText(softtext,g,1,game.SCREEN_HEIGHT-8,false,false,false);

        // In the three-column challenge card, holes[0] equal to -2 selects holes 16, 17 and 18.
        // Otherwise holes[i] lists 1-based hole numbers, and holes[i]-1 indexes par, dists and
        // score. One-digit hole numbers are drawn at x 78 and two-digit ones at 80. A score of 0
        // is left blank, as for an unplayed hole.
        if(game.gameType == Game.GAME_CHALLENGE && game.sub_challenge != 3)
        {
            if(game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[0] != -2)
            {
                for(i = 0; i < holes; i++)
                {
                    if(game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i] < 10)
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]), g,78+17*i+xOff, 32+yOff, true, false, false);
                    else
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]), g,80+17*i+xOff, 32+yOff, true, false, false);
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.par[game.course][game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1]), g,78+17*i+xOff, 48+yOff, true, false, false);
                    // When game.yards is set, the stored distance goes through Mathlib.intToFP and
                    // then MtoY before it is printed; otherwise the stored value is printed as it
                    // is.
                    if (game.yards)
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(Mathlib.MtoY(Mathlib.intToFP(game.app.canvas.gamedata.courses.dists[game.course][game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1]))), g,83+17*i+xOff, 40+yOff, true, false, false);
                    else
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.dists[game.course][game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1]), g,83+17*i+xOff, 40+yOff, true, false, false);
                    if(game.player1.score[game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1] != 0)
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.player1.score[game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1]), g,79+17*i+xOff, 63+yOff, true, false, false);
                }
            }
            else
            {
                // fixed holes 16 onwards
                for(i = 0; i < holes; i++)
                {
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(16+i), g,80+17*i+xOff, 32+yOff, true, false, false);
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.par[game.course][15+i]), g,78+17*i+xOff, 48+yOff, true, false, false);
                    if (game.yards)
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(Mathlib.MtoY(Mathlib.intToFP(game.app.canvas.gamedata.courses.dists[game.course][15+i]))), g,83+17*i+xOff, 40+yOff, true, false, false);
                    else
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.dists[game.course][15+i]), g,83+17*i+xOff, 40+yOff, true, false, false);

                    if(game.player1.score[15+i] != 0)
                        game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.player1.score[15+i]), g,79+17*i+xOff, 63+yOff, true, false, false);
                }
            }
        }
        else
        {
            // front nine on top, back nine below
            for(i = st; i < en; i++)
            {
                game.app.canvas.g_menu.m_font.drawText(Integer.toString(i), g,78+17*(i-st), 32+yOff, true, false, false);
                game.app.canvas.g_menu.m_font.drawText(Integer.toString(9+i), g,80+17*(i-st), 93+yOff, true, false, false);

                if(game.yards)
                {
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(Mathlib.MtoY(Mathlib.intToFP(game.app.canvas.gamedata.courses.dists[game.course][i-1]))), g,83+17*(i-st), 40+yOff, true, false, false);
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(Mathlib.MtoY(Mathlib.intToFP(game.app.canvas.gamedata.courses.dists[game.course][9+i-1]))), g,83+17*(i-st), 101+yOff, true, false, false);
                }
                else
                {
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.dists[game.course][i-1]), g,83+17*(i-st), 40+yOff, true, false, false);
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.dists[game.course][9+i-1]), g,83+17*(i-st), 101+yOff, true, false, false);
                }

                game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.par[game.course][i-1]), g,78+17*(i-st), 48+yOff, true, false, false);
                game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.app.canvas.gamedata.courses.par[game.course][9+i-1]), g,78+17*(i-st), 109+yOff, true, false, false);

                if(game.player1.score[i-1] != 0)
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.player1.score[i-1]), g,79+17*(i-st), 63+yOff, true, false, false);

                if(game.player1.score[9+i-1] != 0)
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.player1.score[9+i-1]), g,79+17*(i-st), 124+yOff, true, false, false);
            }
        }

        // backnineScore2 collects the back-nine par, not a score. frontTotal and backTotal are
        // filled only for sub_challenge 3.
        int totScore = 0, backnineScore = 0,backnineScore2 = 0, totPar = 0;
                int frontTotal= 0,backTotal =0;
        // Sums player2's scores only on holes where player1 has a nonzero score and whose index is
        // below game.hole-1; when game.hole is 18, every such hole counts. With game.hole 5,
        // indices 0..3 are included.
        if(game.gameType == Game.GAME_CHALLENGE && (game.sub_challenge == 3))
        {
            for(i = 0; i < 9; i++)
            {
                if(game.player1.score[i] != 0 && (i < game.hole-1 || game.hole == 18))
                    frontTotal += game.player2.score[i];

                if(game.player1.score[9+i] != 0 && (i+9 < game.hole-1 || game.hole == 18))
                    backTotal += game.player2.score[9+i];
            }
        }
        // Challenge totals cover just the shown holes, either the listed holes or 16 to 18, and
        // use the same indexing as the cells above.
        if(game.gameType == Game.GAME_CHALLENGE && game.sub_challenge != 3)
        {
            if(game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[0] != -2)
            {
                for(i = 0; i < holes; i++)
                {
                    totScore += game.player1.score[game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1];
                    totPar += game.app.canvas.gamedata.courses.par[game.course][game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].holes[i]-1];
                }
            }
            else
            {
                for(i = 0; i < holes; i++)
                {
                    totScore += game.player1.score[15+i];
                    totPar += game.app.canvas.gamedata.courses.par[game.course][15+i];
                }
            }
        }
        else
        {
            // In the full layout totScore and totPar cover holes 1..9 only. The back-nine score
            // and par go in the total column of the lower block, and the back-nine score is left
            // blank while it is 0.
            for(i = 0; i < 9; i++)
            {
                totScore += game.player1.score[i];
                backnineScore += game.player1.score[i+9];

                totPar += game.app.canvas.gamedata.courses.par[game.course][i];
                backnineScore2 += game.app.canvas.gamedata.courses.par[game.course][i+9];
            }

            // Back Nine Score //
            if(backnineScore != 0)
                game.app.canvas.g_menu.m_font.drawText(Integer.toString(backnineScore), g, GCanvas.SCREEN_WIDTH, 124+yOff, true, false, false);

            game.app.canvas.g_menu.m_font.drawText(Integer.toString(backnineScore2), g, GCanvas.SCREEN_WIDTH, 109+yOff, true, false, false);
        }

        // TOTAL Score
        if(totScore != 0)
            game.app.canvas.g_menu.m_font.drawText(Integer.toString(totScore), g, GCanvas.SCREEN_WIDTH-1-xOff, 63+yOff, true, false, false);

        // TOTAL Par
        game.app.canvas.g_menu.m_font.drawText(Integer.toString(totPar), g, GCanvas.SCREEN_WIDTH-1-xOff, 48+yOff, true, false, false);

        // Player2's row appears only in sub_challenge 3. Its cells follow the same rule as
        // frontTotal and backTotal: a hole is shown only once player1 has scored it and it lies
        // before game.hole-1, or on every scored hole when game.hole is 18.
        if(game.gameType == Game.GAME_CHALLENGE && game.sub_challenge == 3)
        {
            // Player 2 names
            game.app.canvas.g_menu.m_font.drawText(game.player2.name, g,2, 71+yOff, false, false, false);
            game.app.canvas.g_menu.m_font.drawText(game.player2.name, g,2, 132+yOff, false, false, false);

            for(i = st; i < en; i++)
            {
                // front 9
                if(game.player1.score[i-1] != 0 && (i-1 < game.hole-1 || game.hole == 18))
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.player2.score[i-1]), g,79+17*(i-st), 71+yOff, true, false, false);

                // back 9
                if(game.player1.score[9+i-1] != 0 && (9+i-1 < game.hole-1 || game.hole == 18))
                    game.app.canvas.g_menu.m_font.drawText(Integer.toString(game.player2.score[9+i-1]), g,79+17*(i-st), 132+yOff, true, false, false);
            }

            if(frontTotal != 0)
                game.app.canvas.g_menu.m_font.drawText(Integer.toString(frontTotal), g, GCanvas.SCREEN_WIDTH, 71+yOff, true, false, false);
            if(backTotal != 0)
                game.app.canvas.g_menu.m_font.drawText(Integer.toString(backTotal), g, GCanvas.SCREEN_WIDTH, 132+yOff, true, false, false);
        }

        // scroll arrows
        if(start != 1 && (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3))
        {
            g.setClip(4, 155, 5, 9);
            g.drawImage(game.app.canvas.g_menu.m_font.menuFont1, 4, -695, 20);
            g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
        }

        if(start != 10 - CELL_NUMBER && (game.gameType != Game.GAME_CHALLENGE || game.sub_challenge == 3))
        {
            g.setClip(GCanvas.SCREEN_WIDTH - 3 - 5, 155, 5, 9);
            g.drawImage(game.app.canvas.g_menu.m_font.menuFont1, GCanvas.SCREEN_WIDTH - 3 - 5, -685, 20);
            g.setClip(0, 0, game.SCREEN_WIDTH, game.SCREEN_HEIGHT);
        }
    }

    /**
     * Keys are remapped first so that the switch handles both modes. In mode 0, LEFTSOFT acts as
     * RIGHTSOFT, and any key other than SELECT, LEFT or RIGHT becomes AVK_0, which matches no case
     * and is ignored. In mode 1, SELECT is turned into AVK_0, so only RIGHTSOFT closes the card,
     * while LEFT and RIGHT still scroll.
     */
    boolean keyDown(int key)
    {
        // overriding key values in case of softkey presses
        if (returntype == 0)
        {
            if (key == KeyMap.AVK_LEFTSOFT)
                key = KeyMap.AVK_RIGHTSOFT;
            else if (key != KeyMap.AVK_SELECT && key != KeyMap.AVK_RIGHT && key != KeyMap.AVK_LEFT)
                key = KeyMap.AVK_0;
        }
        else if (returntype == 1)
        {
            if (key == KeyMap.AVK_SELECT)
                key = KeyMap.AVK_0;
        }

        switch (key)
        {
            case KeyMap.AVK_RIGHTSOFT:
            case KeyMap.AVK_SELECT:
            {
                // The area saved by init is restored before any switch of screen, so the game does
                // not stay in GAME_CARD.
                game.player1.gameArea = returnarea1;

                if (returntype == 0)
                {
                    // When the round is finished, the code clears resume and then saves, records a
                    // best score where it applies, and returns to the menu; the launch menu items
                    // are set only outside challenges.
                    if(game.done)
                    {
                        game.app.canvas.g_menu.flagUpdateBack = true;

                        int overPar = 0;
                        // overPar is the total strokes over par across all 18 holes. It is computed
                        // only when the round ran from hole 1 (or -1) to 18, and it is recorded as
                        // a best score only outside challenges.
                        if((game.resHole1 == 1 || game.resHole1 == -1) && game.resHole2 == 18)
                        {
                            // Each hole adds its score minus its par, so a 5 on a par 4 adds 1 and
                            // a 3 on a par 4 subtracts 1.
                            for(int i = 0; i < 18; i++)
                                overPar += game.player1.score[i] - game.app.canvas.gamedata.courses.par[game.course][i];

                            if(game.gameType != Game.GAME_CHALLENGE) game.app.canvas.gamedata.playerstats.checkBestScore(overPar);
                        }

                        game.app.resume = false;
                        game.app.saveGame();

                        if(game.gameType != Game.GAME_CHALLENGE) game.app.canvas.g_menu.setMenuItems(game.app.canvas.g_menu.m_launchMenu);

                        game.app.canvas.startGame(GCanvas.GAME_MENU);
                        flagUpdateBG = true;
                    }
                    else
                    {
                        // Resuming a challenge with preset ball positions (type 2) reloads the
                        // course file and resets the current hole's score to the challenge's
                        // starting value. One course name chooses between two files depending on
                        // GolfMIDlet.NETWORK_ON.
                        if(game.gameType == Game.GAME_CHALLENGE && game.app.canvas.gamedata.challenges.cinfo[game.challenge][game.sub_challenge].ballx[0] != -1)
                        {
                            // Courses whose name starts with GameData.shippedCourseName load a
                            // file built from shippedCourseInitials; every other course loads a
                            // file named after the course itself.
                            if(game.app.canvas.gamedata.courses.names[game.course].startsWith(GameData.shippedCourseName))
                            {
                                if (GolfMIDlet.NETWORK_ON)
                                    tEngine.loadCRS(GolfMIDlet.translateFilename(GameData.shippedCourseInitials + ".crs"));
                                else
                                    tEngine.loadCRS(GolfMIDlet.translateFilename(GameData.shippedCourseInitials + "2.crs"));
                            }
                            else
                                tEngine.loadCRS(GolfMIDlet.translateFilename(game.app.canvas.gamedata.courses.names[game.course] + ".crs"));
                            // The current hole's score is set to the challenge's starting count
                            // from chgInitCond, and setShot gets that value plus one as the next
                            // shot number.
                            game.player1.score[game.hole-1] = tEngine.chgInitCond[game.sub_challenge][game.s_challenge_index];
                            game.gameui.setShot(game.player1.score[game.hole-1] + 1);
                        }
                        // Play resumes on the golf screen with both of the game's redraw flags
                        // set, so the course view is repainted after the card.
                        game.flagUpdateGU = true;
                        game.flagUpdateBG = true;
                        game.app.canvas.startGame(GCanvas.GAME_GOLF);
                    }
                }

                // Opened from the menu, closing always goes back to the menu. The menu's back
                // layer and this card's flag are set so that both are redrawn.
                if (returntype == 1)
                {
                    game.app.canvas.g_menu.flagUpdateBack = true;
                    game.app.canvas.startGame(GCanvas.GAME_MENU);
                    flagUpdateBG = true;
                }

                // Cleared on every close path, in both modes.
                active = false;
                break;
            }
            case KeyMap.AVK_RIGHT:
            {
                // Scrolls one hole right and stops when the last column shows hole 9: with
                // CELL_NUMBER 5, start stops at 5, which shows holes 5..9. end is recomputed so
                // that end - start stays CELL_NUMBER.
                start++;
                if (start > 10 - CELL_NUMBER) start = 10 - CELL_NUMBER;
                end = start + CELL_NUMBER;
                flagUpdateBG = true;
                break;
            }
            case KeyMap.AVK_LEFT:
            {
                // Scrolls one hole left, and start never goes below 1.
                start--;
                if (start < 1) start = 1;
                end = start + CELL_NUMBER;
                flagUpdateBG = true;
                break;
            }
        }

        // Returns true for every key, including keys that were remapped to AVK_0 and ignored.
        return true;
    }
}
