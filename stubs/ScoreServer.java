// Stand-in for the game's online score server (www.scores.example): not the real server.
// It keeps the scores sent to backend/scoresubmission.asp in memory and answers
// backend/globalhighscore1.asp with the best of them, in the rows the game reads.
// Run: java stubs/ScoreServer.java [port]   (8080 when no port is given)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {
    record Score(String game, String series, String name, String country, int score) {}

    private static final List<Score> scores = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> {
            Map<String, String> query = query(exchange);
            Score score = new Score(query.get("game"), query.get("series"), query.get("name"),
                    query.get("country"), Integer.parseInt(query.get("score")));
            synchronized (scores) {
                scores.add(score);
            }
            System.out.println("submitted " + score + " email=" + query.get("email"));
            answer(exchange, "OK");
        });
        server.createContext("/backend/globalhighscore1.asp", exchange -> {
            Map<String, String> query = query(exchange);
            List<Score> best = new ArrayList<>();
            synchronized (scores) {
                for (Score score : scores) {
                    if (score.game().equals(query.get("game")) && score.series().equals(query.get("series"))) {
                        best.add(score);
                    }
                }
            }
            best.sort((a, b) -> b.score() - a.score());
            StringBuilder rows = new StringBuilder();
            int top = Integer.parseInt(query.get("top"));
            for (int i = 0; i < best.size() && i < top; i++) {
                Score score = best.get(i);
                rows.append(i + 1).append('.').append(score.name()).append(',').append(score.country())
                        .append('-').append(score.score()).append("~~");
            }
            answer(exchange, rows.toString());
        });
        server.start();
        System.out.println("score server stand-in on 127.0.0.1:" + port);
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                query.put(pair.substring(0, equals),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
