// Stand-in for the streaming server that the player page talks to (the maker's servers can't be had here).
// It registers, produces and serves the media of a local folder, MEDIA_FOLDER/<hashFile>/<height>.webm,
// under any base path (/local/, /sandbox/, /main-server/). Start: java stubs/PodServer.java PORT MEDIA_FOLDER TOKEN...
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

public class PodServer {
    static Path mediaFolder;
    static final Set<String> tokens = new HashSet<>();
    static final Set<Path> produced = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        mediaFolder = Path.of(args[1]);
        tokens.addAll(Arrays.asList(args).subList(2, args.length));
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", PodServer::handle);
        server.start();
        System.out.println("PodServer on port " + args[0] + ", media from " + mediaFolder);
    }

    static void handle(HttpExchange exchange) throws IOException {
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        String[] path = exchange.getRequestURI().getPath().split("/");
        String action = path.length > 2 ? path[2] : "";
        String method = exchange.getRequestMethod();
        if (action.equals("register") && method.equals("GET")) {
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            int status = check(query);
            if (status != 200) {
                answer(exchange, status, "text/plain", new byte[0]);
                return;
            }
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + path[1] + "/";
            String json = "{\"consumeLink\":\"" + base + "consume/\",\"produceLink\":\"" + base + "produce\","
                    + "\"manifest\":\"" + manifest(query.get("hashFile")) + "\"}";
            answer(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        } else if (action.equals("produce") && method.equals("POST")) {
            Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            int status = check(body);
            if (status == 200) produced.add(file(body.get("hashFile"), body.get("quality")));
            answer(exchange, status, "text/plain", new byte[0]);
        } else if (action.equals("consume") && path.length == 5 && path[4].endsWith(".webm")) {
            Path file = file(path[3], path[4].substring(0, path[4].length() - 5));
            if (produced.contains(file)) answer(exchange, 200, "video/webm", Files.readAllBytes(file));
            else answer(exchange, 404, "text/plain", new byte[0]);
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    // 401 for a token it wasn't started with, 404 for media it doesn't hold, else 200.
    static int check(Map<String, String> params) {
        if (!tokens.contains(params.get("token"))) return 401;
        String hashFile = params.get("hashFile"), quality = params.get("quality");
        return hashFile != null && quality != null && Files.isRegularFile(file(hashFile, quality)) ? 200 : 404;
    }

    static Path file(String hashFile, String quality) {
        return mediaFolder.resolve(hashFile).resolve(quality + ".webm");
    }

    // A DASH MPD in single quotes, one Representation for each <height>.webm of the media's folder.
    static String manifest(String hashFile) throws IOException {
        StringBuilder mpd = new StringBuilder("<MPD xmlns='urn:mpeg:dash:schema:mpd:2011' type='static'><Period>"
                + "<AdaptationSet mimeType='video/webm'>");
        try (Stream<Path> files = Files.list(mediaFolder.resolve(hashFile))) {
            files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".webm")).sorted().forEach(n -> {
                String height = n.substring(0, n.length() - 5);
                mpd.append("<Representation id='").append(height).append("' height='").append(height)
                        .append("'><BaseURL>").append(hashFile).append('/').append(n).append("</BaseURL></Representation>");
            });
        }
        return mpd.append("</AdaptationSet></Period></MPD>").toString();
    }

    static Map<String, String> form(String text) {
        Map<String, String> params = new HashMap<>();
        if (text == null) return params;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return params;
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
