import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's high-score server, on loopback. It keeps a top-five board in memory,
 * seeded from a file of "name,score" lines. /download answers "&scoreBoard=" and the board as
 * "name,score" entries separated by spaces; /upload?name=...&score=... puts the entry in its place
 * and answers "&output=insert count: 1".
 *
 * Usage: java ScoreServer port [board file]
 */
public class ScoreServer {

    private final List<String> names = new ArrayList<String>();
    private final List<Integer> scores = new ArrayList<Integer>();

    public static void main(String[] args) throws IOException {
        String board = args.length > 1 ? args[1] : "stubs/scoreserver/scores.txt";
        HttpServer server = start(Integer.parseInt(args[0]), board);
        System.out.println("Score server on port " + server.getAddress().getPort());
    }

    /**
     * Starts the server on the loopback port (0 for a free one) with the board read from the file.
     */
    public static HttpServer start(int port, String boardFile) throws IOException {
        final ScoreServer board = new ScoreServer();
        BufferedReader reader = new BufferedReader(new FileReader(boardFile));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                int comma = line.indexOf(',');
                if (comma > 0) {
                    board.insert(line.substring(0, comma).trim(), Integer.parseInt(line.substring(comma + 1).trim()));
                }
            }
        } finally {
            reader.close();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/download", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                reply(exchange, 200, "&scoreBoard=" + board.entries());
            }
        });
        server.createContext("/upload", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = null;
                String score = null;
                String query = exchange.getRequestURI().getRawQuery();
                String[] pairs = query == null ? new String[0] : query.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    int equals = pairs[i].indexOf('=');
                    String value = equals < 0 ? "" : URLDecoder.decode(pairs[i].substring(equals + 1), "UTF-8");
                    if (pairs[i].startsWith("name=")) {
                        name = value;
                    } else if (pairs[i].startsWith("score=")) {
                        score = value;
                    }
                }
                try {
                    board.insert(name, Integer.parseInt(score));
                } catch (RuntimeException e) {
                    reply(exchange, 400, "&output=bad entry: " + query);
                    return;
                }
                reply(exchange, 200, "&output=insert count: 1");
            }
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /**
     * Puts the entry above the first one whose score is not greater, keeping the best five.
     */
    private synchronized void insert(String name, int score) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("no name");
        }
        int i = 0;
        while (i < scores.size() && scores.get(i).intValue() > score) {
            i++;
        }
        names.add(i, name);
        scores.add(i, Integer.valueOf(score));
        while (scores.size() > 5) {
            names.remove(5);
            scores.remove(5);
        }
    }

    private synchronized String entries() {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < scores.size(); i++) {
            if (i > 0) {
                text.append(' ');
            }
            text.append(names.get(i)).append(',').append(scores.get(i));
        }
        return text.toString();
    }
}
