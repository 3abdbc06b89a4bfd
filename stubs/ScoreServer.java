/*
 * Stand-in for the game's online score server, which is not rebuilt here. It serves the two
 * requests the game sends, on the loopback address, and keeps what is submitted in memory while
 * it runs:
 *   /wapsite/SubmitScore.asp?game=&name=&score=&series=  stores one entry
 *   /wapsite/ShowScore.asp?game=&series=&top=N           that game's and series' N best entries,
 *                                                        highest first, as name~~score~~name~~score
 * Run: java -cp target/test-classes ScoreServer [port]   (port 8080 when none is given)
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer
{
    private static class Entry
    {
        String game, series, name;
        int score;
    }

    private final List<Entry> entries = new ArrayList<Entry>();
    private final HttpServer server;

    public ScoreServer(int port) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/wapsite/SubmitScore.asp", this::submit);
        server.createContext("/wapsite/ShowScore.asp", this::show);
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    private void submit(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        Entry entry = new Entry();
        entry.game = query.get("game");
        entry.series = query.get("series");
        entry.name = query.get("name");
        try
        {
            entry.score = Integer.parseInt(query.get("score"));
        }
        catch (NumberFormatException e)
        {
            answer(exchange, 400, "bad score");
            return;
        }
        synchronized (entries)
        {
            entries.add(entry);
        }
        answer(exchange, 200, "OK");
    }

    private void show(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = query(exchange);
        int top;
        try
        {
            top = Integer.parseInt(query.get("top"));
        }
        catch (NumberFormatException e)
        {
            answer(exchange, 400, "bad top");
            return;
        }
        List<Entry> best = new ArrayList<Entry>();
        synchronized (entries)
        {
            for (Entry e : entries)
            {
                if (e.game != null && e.game.equals(query.get("game")) && e.series != null && e.series.equals(query.get("series")))
                {
                    best.add(e);
                }
            }
        }
        best.sort((a, b) -> b.score - a.score);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < best.size() && i < top; i++)
        {
            if (i > 0) out.append("~~");
            out.append(best.get(i).name).append("~~").append(best.get(i).score);
        }
        answer(exchange, 200, out.toString());
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException
    {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&"))
        {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    /** The game reads the answer byte by byte as characters, so it is sent as ISO-8859-1. */
    private static void answer(HttpExchange exchange, int status, String body) throws IOException
    {
        byte[] bytes = body.getBytes("ISO-8859-1");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException
    {
        ScoreServer server = new ScoreServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Score server stand-in on http://127.0.0.1:" + server.port());
    }
}
