/*
 * Checks the game's online scores against a local ScoreServer made for each test. startServer
 * binds it to a free port and writes a temporary copy of the project's JAD whose Score-Server line
 * names that port, and every launch here uses that JAD. Tests submit through the game's forms,
 * seed or read the server's list by direct HTTP requests, and check the Hall of Fame text and the
 * behaviour with the server down or silent.
 */
import static org.junit.Assert.*;
import static org.microemu.device.impl.ButtonName.*;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OnlineScoresTest
{
    private ScoreServer server;
    private int port;
    private File jad;

    @Before
    public void startServer() throws Exception
    {
        // Port 0 lets the system pick a free port, and port() reads back the one chosen.
        server = new ScoreServer(0);
        port = server.port();
        // The project's JAD, pointed at this run's stand-in
        String text = new String(Files.readAllBytes(new File("CareBearsinPairs_M2.jad").toPath()), "UTF-8");
        jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        // The pattern runs to the end of the line, replacing the whole old address.
        Files.write(jad.toPath(), text.replaceAll("Score-Server: .*", "Score-Server: http://127.0.0.1:" + port).getBytes("UTF-8"));
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private Handset menu() throws Exception
    {
        return LocalPlayTest.toMenu("--propertiesjad", jad.getPath());
    }

    /** Plays to a game over, answers Yes to submitting, and enters a name. */
    private Handset submitForm(String name) throws Exception
    {
        Handset h = LocalPlayTest.toGame("--propertiesjad", jad.getPath());
        LocalPlayTest.runOutOfTime(h);
        h.press(SELECT);
        h.press(KEY_STAR);
        h.type(name);
        h.press(SOFT2);
        assertSame(h.midlet.subPts, h.current());
        return h;
    }

    private String serverList() throws Exception
    {
        // The \A delimiter makes the whole body one token; an empty body has none, which gives the
        // empty string.
        InputStream in = new URL("http://127.0.0.1:" + port + "/wapsite/ShowScore.asp?game=CareBearsinPairs&series=60&top=10").openStream();
        Scanner s = new Scanner(in, "ISO-8859-1").useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    private void submitDirectly(String name, int score) throws Exception
    {
        new URL("http://127.0.0.1:" + port + "/wapsite/SubmitScore.asp?game=CareBearsinPairs&name=" + name + "&score=" + score + "&series=60").openStream().close();
    }

    private static String text(Form form)
    {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < form.size(); i++) b.append(((StringItem) form.get(i)).getText());
        return b.toString();
    }

    /** Presses OK or Try Again and waits until the submission, on its own thread, has ended. */
    private void send(Handset h) throws Exception
    {
        h.press(SOFT2);
        // Polls every 10 ms, up to 300 times, until the game is back on the intro canvas or the
        // form ends with the failure line; sync then lets queued screen changes land.
        for (int i = 0; i < 300 && h.current() != h.midlet.intro && !text(h.midlet.subPts).endsWith("Connection Failed\n"); i++) Thread.sleep(10);
        h.sync();
    }

    /** Opens the Hall of Fame info screen from the main menu. */
    private void openHallOfFame(Handset h) throws Exception
    {
        // Three UPs from entry 0 wrap round to entry 5, the Hall of Fame.
        h.press(UP, 3);
        h.press(SELECT);
        assertEquals(7, CareBearsinPairs_M2.state);
    }

    @Test
    public void submittedScoreReachesTheServer() throws Exception
    {
        Handset h = submitForm("Ann");
        assertEquals("Name Ann\nScore 0\n", text(h.midlet.subPts));
        send(h);
        assertEquals("Ann~~0", serverList());
        assertEquals(2, CareBearsinPairs_M2.state);
        assertSame(h.midlet.intro, h.current());
    }

    @Test
    public void hallOfFameListsTheServersEntriesHighestFirst() throws Exception
    {
        submitDirectly("Bo", 10);
        submitDirectly("Cy", 90);
        submitDirectly("Al", 50);
        Handset h = menu();
        openHallOfFame(h);
        h.press(DOWN);
        assertEquals(-17, CareBearsinPairs_M2.gscr);
        h.press(SOFT2);
        assertEquals("the right soft key leaves the info screen", 2, CareBearsinPairs_M2.state);

        // The first fire reopens the info screen and the second fetches the list (state 12); one
        // frame then fills the form.
        h.press(SELECT);
        h.press(SELECT);
        assertEquals(12, CareBearsinPairs_M2.state);
        assertSame(h.midlet.shwScr, h.current());
        h.frames(1);
        assertEquals("Top 10 scores\n1. Cy - 90\n2. Al - 50\n3. Bo - 10\n", text(h.midlet.shwScr));
        h.press(SOFT1);
        assertEquals(2, CareBearsinPairs_M2.state);
        assertSame(h.midlet.intro, h.current());
    }

    @Test
    public void hallOfFameWithNoEntriesShowsOnlyTheHeading() throws Exception
    {
        Handset h = menu();
        openHallOfFame(h);
        h.press(SOFT1);
        h.frames(1);
        assertEquals("Top 10 scores\n", text(h.midlet.shwScr));
    }

    @Test(timeout = 60000)
    public void serverDownShowsTheErrorAndTryAgainSendsOnceItIsUp() throws Exception
    {
        // With the server stopped, the fetch shows an Alert, which gives way to the menu by
        // itself.
        server.stop();
        Handset h = menu();
        openHallOfFame(h);
        h.press(SELECT);
        h.frames(1);
        assertTrue("connection error", h.current() instanceof Alert);
        for (int i = 0; i < 300 && h.current() != h.midlet.intro; i++) Thread.sleep(10);
        assertSame(h.midlet.intro, h.current());
        assertEquals(2, CareBearsinPairs_M2.state);

        h = submitForm("Cy");
        send(h);
        assertEquals("the failure replaces the wait", "Connection Failed\n", text(h.midlet.subPts));
        h.press(SOFT1);
        assertSame("Cancel", h.midlet.intro, h.current());

        // A socket bound to the port that never accepts leaves the game's request waiting, so
        // Cancel is checked while it hangs.
        ServerSocket silent = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        h = submitForm("Eve");
        h.press(SOFT2);
        h.press(SOFT1);
        assertSame("Cancel while the server keeps silent", h.midlet.intro, h.current());
        silent.close();

        // The first send fails on the closed port. After the server restarts on that port, Try
        // Again delivers the same form.
        h = submitForm("Dee");
        send(h);
        server = new ScoreServer(port);
        send(h);
        assertEquals("Try Again", "Dee~~0", serverList());
        assertSame(h.midlet.intro, h.current());
    }

    @Test
    public void nameWithSpaceAndAmpersandArrivesAsTyped() throws Exception
    {
        Handset h = submitForm("A B&C");
        send(h);
        // The server URL-decodes each value, so the & must arrive encoded to stay in the name; the
        // space arrives as an underscore.
        assertEquals("A_B&C~~0", serverList());
    }
}
