package musicsite;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the music site that PlanA reads, which cannot be reached here: a small HTTP server
 * on a loopback port. It computes each answer from tracks.tsv beside it (columns: id, "Artist -
 * Title", seconds, kbps, date added, plays of the day, week and month, genre id, chart ids) and
 * serves the track files in music/.
 * new.php: newest first; top?sort=0|1|3: by plays of the day, week or month; genre?genre_id=N;
 * charts/chart?idc=N: by plays of the week; search?q=: every word in the artist or title. Each
 * answer is a page of 20 rows from the start offset; past the end it has none.
 */
public class MusicSite {

    private static final int PAGE = 20;
    private static final Map<String, Integer> TOP_COLUMNS = Map.of("0", 5, "1", 6, "3", 7);

    private final File dir;
    private final List<String[]> tracks = new ArrayList<>();
    private final HttpServer server;

    public MusicSite(File dir) throws IOException {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "tracks.tsv").toPath())) {
            if (!line.isEmpty() && !line.startsWith("#")) tracks.add(line.split("\t"));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The address to put in TempDB.domain. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/music/")) {
            File file = new File(dir, "music/" + new File(path).getName());
            send(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0], "audio/mpeg");
            return;
        }
        List<String[]> rows = select(path, query);
        if (rows == null) {
            send(exchange, 404, new byte[0], "text/html");
            return;
        }
        int start = Math.min(Integer.parseInt(query.getOrDefault("start", "0")), rows.size());
        StringBuilder html = new StringBuilder("<html><body><table>\n");
        for (String[] t : rows.subList(start, Math.min(start + PAGE, rows.size()))) {
            int seconds = Integer.parseInt(t[2]);
            html.append("<tr><td class=\"play\" id=\"").append(t[0]).append("\" data-file=\"/music/").append(t[0])
                    .append(".mp3\" data-title=\"").append(escape(t[1])).append("\"></td>")
                    .append(String.format("<td class=\"song-time\"><div><span>%02d:%02d</span></div><div></div>", seconds / 60, seconds % 60))
                    .append("<div><span>").append(t[3]).append(" kbps</span></div></td></tr>\n");
        }
        send(exchange, 200, html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    private List<String[]> select(String path, Map<String, String> query) {
        List<String[]> rows = new ArrayList<>(tracks);
        switch (path) {
            case "/new.php":
                rows.sort(Comparator.comparing((String[] t) -> t[4]).reversed());
                return rows;
            case "/top":
                Integer column = TOP_COLUMNS.get(query.get("sort"));
                if (column == null) return null;
                rows.sort(Comparator.comparing((String[] t) -> Integer.parseInt(t[column])).reversed());
                return rows;
            case "/genre":
                rows.removeIf(t -> !t[8].equals(query.get("genre_id")));
                return rows;
            case "/charts/chart":
                rows.removeIf(t -> !Arrays.asList(t[9].split(",")).contains(query.get("idc")));
                rows.sort(Comparator.comparing((String[] t) -> Integer.parseInt(t[6])).reversed());
                return rows;
            case "/search":
                List<String> words = Arrays.asList(query.getOrDefault("q", "").toLowerCase().split("\\W+"));
                rows.removeIf(t -> !Arrays.asList(t[1].toLowerCase().split("\\W+")).containsAll(words));
                return rows;
            default:
                return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
