/*
 * Plays the game end to end through Handset, stepping frames and pressing keys by hand, and checks
 * its static state, score and menu fields and its board fields. The helpers build on each other:
 * toMenu feeds toGame, moveTo serves flip, flipTwo adds the wait for the pair check, and
 * clearBoard and runOutOfTime finish a level or a game. partner reads the dealt faces from idisp,
 * so the tests play perfectly.
 */
import static org.junit.Assert.*;
import static org.microemu.device.impl.ButtonName.*;

import java.io.File;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.impl.ButtonName;

public class LocalPlayTest
{
    /** Launches the game and fires past the title screen into the main menu. */
    static Handset toMenu(String... args) throws Exception
    {
        // Loading lasts 21 stepped frames until the title (state 1). Fire then opens the menu
        // (state 2), and one frame paints it.
        Handset h = new Handset(args);
        h.frames(21);
        h.press(SELECT);
        h.frames(1);
        return h;
    }

    /** From the main menu, starts a game on its first entry. */
    static Handset toGame(String... args) throws Exception
    {
        Handset h = toMenu(args);
        h.press(SELECT);
        h.frames(1);
        return h;
    }

    /** Moves the cursor to a cell, one arrow key a step, letting each move (or scroll) finish. */
    static void moveTo(Handset h, int cell) throws Exception
    {
        CareBearsinPairs_M2 m = h.midlet;
        // Rows are closed first, then columns, one key per pass. With 4 columns, going from cell 0
        // to 6: row 0 is above row 1, so DOWN gives 4; the rows now match and column 0 < 2, so
        // RIGHT twice gives 6. Six frames let each move or scroll finish.
        while (m.sqno != cell)
        {
            int row = m.sqno / m.columns, col = m.sqno % m.columns;
            ButtonName key = cell / m.columns > row ? DOWN : cell / m.columns < row ? UP : cell % m.columns > col ? RIGHT : LEFT;
            h.press(key);
            h.frames(6);
        }
    }

    static void flip(Handset h, int cell) throws Exception
    {
        moveTo(h, cell);
        h.press(SELECT);
        h.frames(1);
    }

    /** The cell that holds the same face as the card in cell, as a player who has seen it knows. */
    static int partner(CareBearsinPairs_M2 m, int cell)
    {
        for (int i = 0; i < m.rows * m.columns; i++)
        {
            // Partner faces differ by exactly half the card count: on a 3x4 board of 12 cards,
            // idisp values 2 and 8 pair up. The cell itself differs by 0, so it is never its own
            // partner.
            if (Math.abs(m.idisp[i] - m.idisp[cell]) == m.rows * m.columns / 2) return i;
        }
        throw new AssertionError("no partner for " + cell);
    }

    /** Flips two cards and waits out the 15-frame check that locks or closes them. */
    static void flipTwo(Handset h, int a, int b) throws Exception
    {
        flip(h, a);
        flip(h, b);
        h.frames(17);
    }

    static int firstOpenCell(CareBearsinPairs_M2 m)
    {
        for (int i = 0; i < m.rows * m.columns; i++) if (m.locked[i] == 0) return i;
        return -1;
    }

    static void clearBoard(Handset h) throws Exception
    {
        // Each pass pairs the first open card with its partner, until level no longer equals the
        // value captured at the start.
        for (int level = h.midlet.level, cell; h.midlet.level == level; )
        {
            cell = firstOpenCell(h.midlet);
            flipTwo(h, cell, partner(h.midlet, cell));
        }
    }

    /** Lets the clock run out: 12 frames a second. */
    static void runOutOfTime(Handset h) throws Exception
    {
        // Time 100 needs 1200 frames. After them the game must be out of time (state 10), and one
        // more frame paints that screen.
        h.frames(h.midlet.time * 12);
        assertEquals(10, CareBearsinPairs_M2.state);
        h.frames(1);
    }

    @Test
    public void launchShowsLoadingThenTitleThenMenu() throws Exception
    {
        Handset h = new Handset();
        assertSame(h.midlet.intro, h.current());
        assertEquals("loading", 0, CareBearsinPairs_M2.state);
        h.frames(21);
        assertEquals("title", 1, CareBearsinPairs_M2.state);
        h.press(SELECT);
        assertEquals(2, CareBearsinPairs_M2.state);
    }

    @Test
    public void mainMenuWrapsScrollsTogglesSoundAndExits() throws Exception
    {
        Handset h = toMenu();
        h.press(UP);
        // UP from entry 0 wraps to the last entry, index 7, and DOWN wraps back to 0.
        assertEquals(7, CareBearsinPairs_M2.dn);
        h.press(DOWN);
        assertEquals(0, CareBearsinPairs_M2.dn);

        h.press(DOWN);
        h.press(SELECT);
        assertEquals("Game2play", 3, CareBearsinPairs_M2.state);
        h.press(DOWN);
        h.press(DOWN);
        assertEquals(-34, CareBearsinPairs_M2.gscr);
        h.press(UP);
        assertEquals(-17, CareBearsinPairs_M2.gscr);
        h.press(SELECT);
        assertEquals(2, CareBearsinPairs_M2.state);

        h.press(DOWN);
        h.press(DOWN);
        h.press(SELECT);
        assertEquals("Sound(off)", h.midlet.menu[3]);
        assertFalse(h.midlet.sound);
        h.press(SELECT);
        assertEquals("Sound(on)", h.midlet.menu[3]);
        assertTrue(h.midlet.sound);

        // Three DOWNs from Sound (3) reach About (6). Back in the menu, one DOWN reaches the last
        // entry, 7, which ends the MIDlet.
        h.press(DOWN, 3);
        h.press(SELECT);
        assertEquals("About", 8, CareBearsinPairs_M2.state);
        h.press(SELECT);
        h.press(DOWN);
        h.press(SELECT);
        assertNotSame(h.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void fireFlipsCardsAPairScoresAndLocksAndTheClockRuns() throws Exception
    {
        Handset h = toGame();
        CareBearsinPairs_M2 m = h.midlet;
        h.press(RIGHT);
        h.frames(1);
        assertEquals(1, m.sqno);
        assertEquals(44, m.sqx);
        h.press(DOWN);
        h.frames(1);
        assertEquals(5, m.sqno);

        // This is a cell known not to match 0: cell 1 unless it is 0's partner, else cell 2.
        int other = partner(m, 0) == 1 ? 2 : 1;
        flipTwo(h, 0, other);
        assertEquals("a mismatch scores nothing", 0, CareBearsinPairs_M2.score);
        assertEquals(0, m.flip[0] + m.flip[other] + m.locked[0] + m.locked[other]);

        flipTwo(h, 0, partner(m, 0));
        assertEquals(20, CareBearsinPairs_M2.score);
        assertEquals(1, m.locked[0]);
        assertEquals(1, m.locked[partner(m, 0)]);
        assertTrue(m.time < 100);

        moveTo(h, 0);
        h.press(SELECT);
        h.frames(1);
        assertEquals("a locked card ignores fire", 0, m.click);
    }

    @Test
    public void clearingBoardsGivesTheBonusAndGrowsTheBoard() throws Exception
    {
        Handset h = toGame();
        CareBearsinPairs_M2 m = h.midlet;
        clearBoard(h);
        assertEquals(2, m.level);
        // Level 1 is 3x4: 6 pairs at 20 each, plus 10 for each second left on the clock.
        assertEquals(6 * 20 + m.time * 10, CareBearsinPairs_M2.score);
        assertTrue("level banner", m.levelchanged);
        // Fifty frames outlast the banner; the next board has 4 rows and a full 100-second clock.
        h.frames(50);
        assertFalse(m.levelchanged);
        assertEquals(4, m.rows);
        assertEquals(100, m.time);

        // Reaching cell 15, on the bottom row of the 4x4 board, scrolls the board up from yinit.
        moveTo(h, 15);
        assertTrue("the board scrolled to its last row", m.ystart < m.yinit);
        clearBoard(h);
        h.frames(50);
        assertEquals(3, m.level);
        assertEquals(5, m.rows);
        assertEquals(4, m.columns);

        moveTo(h, 19);
        assertEquals(m.ystop - m.ih, m.yend);
        clearBoard(h);
        h.frames(50);
        assertEquals("the board stays 5x4 after level 3", 5, m.rows);
    }

    @Test
    public void outOfTimeAsksForANameOnlyForATopFiveScore() throws Exception
    {
        Handset h = toGame();
        runOutOfTime(h);
        h.press(SELECT);
        assertEquals("submit prompt", 13, CareBearsinPairs_M2.state);
        // KEY_POUND declines the submit prompt. A 0 does not enter a list whose scores are all 0,
        // so the game goes straight to the menu.
        h.press(KEY_POUND);
        assertEquals("a score of 0 beats no one", 2, CareBearsinPairs_M2.state);
        assertSame(h.midlet.intro, h.current());

        // Declining online submission still asks for a name when the score, here 20 from one pair,
        // enters the local list.
        h.press(SELECT);
        h.frames(1);
        flipTwo(h, 0, partner(h.midlet, 0));
        runOutOfTime(h);
        h.press(SELECT);
        h.press(KEY_POUND);
        assertSame(h.midlet.enterName, h.current());
        h.press(SOFT2);
        assertSame("an empty name is refused", h.midlet.enterName, h.current());
        h.type("Ann");
        h.press(SOFT2);
        assertSame(h.midlet.intro, h.current());
        assertEquals(2, CareBearsinPairs_M2.state);
        assertEquals("Ann", h.midlet.names[0]);
        assertEquals(20, h.midlet.scr[0]);
        assertEquals("A", h.midlet.names[1]);
        h.press(DOWN, 4);
        h.press(SELECT);
        assertEquals("Top Score", 6, CareBearsinPairs_M2.state);
    }

    @Test
    public void aTopFiveScoreIsInsertedInOrderAndTheLowestDrops() throws Exception
    {
        Handset h = toGame();
        CareBearsinPairs_M2 m = h.midlet;
        // Seeds the top list from a store string; the assertions below show its six names with
        // scores from 50 down to 0.
        m.restartGame("E@50/D*40~C^30(B)20!A#10%F&0");
        flipTwo(h, 0, partner(m, 0));
        runOutOfTime(h);
        h.press(SELECT);
        h.press(KEY_POUND);
        h.type("New");
        h.press(SOFT2);
        // The new 20 ties B and goes after it, and F's 0 drops off. store is rebuilt in the new
        // order, with each position's separator unchanged.
        assertArrayEquals(new String[] { "E", "D", "C", "B", "New", "A" }, m.names);
        assertArrayEquals(new int[] { 50, 40, 30, 20, 20, 10 }, m.scr);
        assertEquals("E@50/D*40~C^30(B)20!New#20%A&10", m.store);
    }

    @Test
    public void topFiveSurviveARestart() throws Exception
    {
        // With --rms file the record store is kept on disk under the home folder, so deleting it
        // first keeps earlier runs' scores out.
        deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
        Handset h = toGame("--rms", "file");
        flipTwo(h, 0, partner(h.midlet, 0));
        flipTwo(h, firstOpenCell(h.midlet), partner(h.midlet, firstOpenCell(h.midlet)));
        runOutOfTime(h);
        h.press(SELECT);
        h.press(KEY_POUND);
        h.type("Bo");
        h.press(SOFT2);

        // A fresh launch, with statics reset, gets Bo's two-pair 40 back from that file.
        Handset again = new Handset("--rms", "file");
        assertArrayEquals(new String[] { "Bo", "A", "B", "C", "D", "E" }, again.midlet.names);
        assertArrayEquals(new int[] { 40, 0, 0, 0, 0, 0 }, again.midlet.scr);
    }

    @Test
    public void inGameMenuResumesStartsOverAndPauses() throws Exception
    {
        Handset h = toGame();
        CareBearsinPairs_M2 m = h.midlet;
        flipTwo(h, 0, partner(m, 0));
        int[] deal = m.idisp.clone();

        // The left soft key opens the in-game menu (state 15) on the intro canvas; its first entry
        // returns to the game.
        h.press(SOFT1);
        assertEquals(15, CareBearsinPairs_M2.state);
        assertSame(m.intro, h.current());
        h.press(SELECT);
        assertSame("Continue2play", m.gameCanvas, h.current());

        h.press(SOFT1);
        h.press(DOWN, 2);
        h.press(SELECT);
        h.frames(1);
        assertEquals("Main Menu", 2, CareBearsinPairs_M2.state);
        assertEquals("Continue2play", m.menu[0]);
        h.press(SELECT);
        assertSame(m.gameCanvas, h.current());
        assertArrayEquals("the same board", deal, m.idisp);
        assertEquals(20, CareBearsinPairs_M2.score);

        // The right soft key pauses: 24 frames, two seconds of clock, leave time unchanged, and
        // pressing it again resumes.
        h.press(SOFT2);
        int time = m.time;
        h.frames(24);
        assertEquals("paused", time, m.time);
        h.press(SOFT2);
        h.frames(24);
        assertTrue(m.time < time);

        h.press(SOFT1);
        h.press(UP);
        h.press(SELECT);
        assertEquals("New Game", 0, CareBearsinPairs_M2.score);
        assertEquals(0, m.locked[0]);
        assertSame(m.gameCanvas, h.current());

        h.press(SOFT1);
        h.press(DOWN, 2);
        h.press(SELECT);
        assertNotSame("Exit", m, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void aPausedMidletResumesTheGameWhereItWas() throws Exception
    {
        Handset h = toGame();
        CareBearsinPairs_M2 m = h.midlet;
        h.press(RIGHT);
        h.frames(1);
        int[] deal = m.idisp.clone();
        // Pauses and restarts the MIDlet as the platform would. startApp starts a timer again, so
        // it is cancelled to keep stepping frames by hand.
        MIDletAccess access = MIDletBridge.getMIDletAccess(m);
        access.pauseApp();
        access.startApp();
        m.timer.cancel();
        h.frames(1);
        assertSame(m.gameCanvas, h.current());
        assertEquals(1, m.sqno);
        assertArrayEquals(deal, m.idisp);
    }

    @Test
    public void playAgainAfterGameOverDealsAFreshLevelOne() throws Exception
    {
        Handset h = toGame();
        CareBearsinPairs_M2 m = h.midlet;
        clearBoard(h);
        h.frames(50);
        runOutOfTime(h);
        h.press(SELECT);
        // KEY_STAR accepts the prompt, and Cancel on the name form skips submitting.
        h.press(KEY_STAR);
        assertSame(m.enterName, h.current());
        h.press(SOFT1);
        assertSame("Cancel returns to the menu", m.intro, h.current());
        h.frames(1);
        assertEquals("Play Again", m.menu[0]);
        h.press(SELECT);
        h.frames(1);
        assertEquals(1, m.level);
        assertEquals(3, m.rows);
        assertEquals(0, CareBearsinPairs_M2.score);
        assertEquals(100, m.time);
        assertEquals(20, CareBearsinPairs_M2.state);
    }

    static void deleteTree(File f)
    {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // delete then removes the file or the emptied folder.
        File[] children = f.listFiles();
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }
}
