// Stand-in for the outside servers the app calls, as one local HTTP server whose every answer is
// computed from the catalog (server/catalog.json on the classpath, beside this class, or the file
// the system property youfloattube.catalog names):
//   /youtube/v3/search    the video Data API v3 search: q (every word in the title or channel),
//                         relatedToVideoId (other videos sharing a tag or the channel), pages of
//                         maxResults (default 5) with nextPageToken until the last page
//   /youtube/v3/videos    the Data API v3 videos: id (a comma list, answered in that order) or
//                         chart=mostPopular (the catalog in order, paged as search)
//                         Both Data API paths answer HTTP 403 with the API's error JSON when key
//                         is missing or empty, and include snippet/contentDetails as part asks.
//   /complete/search      the suggest service: q -> [q, [titles holding every word of q]]
//   /remoteconfig         the remote-config values: the catalog's remoteConfig entries and
//                         "songs", {"songs":[{id,title,thumb,duration,channelName}]} as text, of
//                         the first remoteConfigSongs videos
//   /player/<id>          the embedded player's video info: {"videoId":..,"duration":seconds}
//   /vi/<id>/<size>.png   thumbnails (default 120x90, mqdefault 320x180, hqdefault 480x360), one
//                         plain colour per video
// Run: main [port] (default 8089); tests: start(port), port 0 picking a free one.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class StubServer {

    static final class Video {
        String id;
        String title;
        String channelTitle;
        String duration;
        List<String> tags;
    }

    static final class Catalog {
        Map<String, String> remoteConfig;
        int remoteConfigSongs;
        List<Video> videos;
    }

    private static final Pattern ISO_DURATION = Pattern.compile("PT(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?");
    private static final String[][] THUMBNAILS = {
            {"default", "default", "120", "90"},
            {"medium", "mqdefault", "320", "180"},
            {"high", "hqdefault", "480", "360"},
    };

    private final Catalog catalog;

    private StubServer(Catalog catalog) {
        this.catalog = catalog;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in server at http://localhost:" + server.getAddress().getPort() + "/");
    }

    /** Serves on the loopback address; the port it got is server.getAddress().getPort(). */
    public static HttpServer start(int port) throws IOException {
        String path = System.getProperty("youfloattube.catalog");
        InputStream in = path != null ? Files.newInputStream(Paths.get(path)) : StubServer.class.getResourceAsStream("catalog.json");
        if (in == null) {
            throw new FileNotFoundException("server/catalog.json is not on the classpath; set youfloattube.catalog to its path");
        }
        Catalog catalog;
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            catalog = new Gson().fromJson(reader, Catalog.class);
        }
        StubServer stub = new StubServer(catalog);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", stub::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "localhost:" + exchange.getLocalAddress().getPort()) + "/";
            if (path.equals("/youtube/v3/search") || path.equals("/youtube/v3/videos")) {
                String key = query.get("key");
                if (key == null || key.isEmpty()) {
                    sendError(exchange, 403, "The request is missing a valid API key.", "forbidden");
                } else if (!query.containsKey("part")) {
                    sendError(exchange, 400, "No value specified for required parameter: part", "required");
                } else if (path.equals("/youtube/v3/search")) {
                    sendJson(exchange, 200, search(query, base).toString());
                } else if (query.containsKey("id")) {
                    sendJson(exchange, 200, videosById(query, base).toString());
                } else if ("mostPopular".equals(query.get("chart"))) {
                    sendJson(exchange, 200, page(catalog.videos, query, base, false).toString());
                } else {
                    sendError(exchange, 400, "No filter selected. Expected one of: id, chart", "missingRequiredParameter");
                }
            } else if (path.equals("/complete/search")) {
                sendJson(exchange, 200, suggestions(query.get("q")).toString());
            } else if (path.equals("/remoteconfig")) {
                sendJson(exchange, 200, remoteConfig(base).toString());
            } else if (path.startsWith("/player/") && video(path.substring("/player/".length())) != null) {
                Video video = video(path.substring("/player/".length()));
                JsonObject info = new JsonObject();
                info.addProperty("videoId", video.id);
                info.addProperty("duration", seconds(video.duration));
                sendJson(exchange, 200, info.toString());
            } else if (path.startsWith("/vi/") && thumbnail(path) != null) {
                byte[] png = thumbnail(path);
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, png);
            } else {
                sendError(exchange, 404, "Not found: " + path, "notFound");
            }
        } catch (IllegalArgumentException e) {
            // A number or page token that does not parse.
            sendError(exchange, 400, "Invalid value: " + e.getMessage(), "invalidParameter");
        } finally {
            exchange.close();
        }
    }

    private JsonObject search(Map<String, String> query, String base) {
        List<Video> found = new ArrayList<>();
        String relatedTo = query.get("relatedToVideoId");
        if (relatedTo != null) {
            Video video = video(relatedTo);
            if (video != null) {
                for (Video other : catalog.videos) {
                    if (other != video && (other.channelTitle.equals(video.channelTitle)
                            || !Collections.disjoint(other.tags, video.tags))) {
                        found.add(other);
                    }
                }
            }
        } else {
            for (Video video : catalog.videos) {
                if (matches(video, query.get("q"))) found.add(video);
            }
        }
        return page(found, query, base, true);
    }

    /** One page of the videos, as search results or as video resources. */
    private JsonObject page(List<Video> videos, Map<String, String> query, String base, boolean searchResults) {
        int size = Math.max(0, Math.min(50, number(query.get("maxResults"), 5)));
        String token = query.get("pageToken");
        int from = token == null || token.isEmpty() ? 0 : pageTokenOffset(token);
        int to = Math.min(videos.size(), from + size);
        JsonObject page = new JsonObject();
        if (to < videos.size()) page.addProperty("nextPageToken", "p" + to);
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", videos.size());
        pageInfo.addProperty("resultsPerPage", size);
        page.add("pageInfo", pageInfo);
        JsonArray items = new JsonArray();
        for (int i = from; i < to; i++) {
            items.add(searchResults ? searchResult(videos.get(i), query, base) : videoResource(videos.get(i), query, base));
        }
        page.add("items", items);
        return page;
    }

    private JsonObject videosById(Map<String, String> query, String base) {
        JsonArray items = new JsonArray();
        for (String id : query.get("id").split(",")) {
            Video video = video(id.trim());
            if (video != null) items.add(videoResource(video, query, base));
        }
        JsonObject answer = new JsonObject();
        answer.add("items", items);
        return answer;
    }

    private JsonObject searchResult(Video video, Map<String, String> query, String base) {
        JsonObject result = new JsonObject();
        result.addProperty("kind", "youtube#searchResult");
        JsonObject id = new JsonObject();
        id.addProperty("kind", "youtube#video");
        id.addProperty("videoId", video.id);
        result.add("id", id);
        if (parts(query).contains("snippet")) result.add("snippet", snippet(video, base));
        return result;
    }

    private JsonObject videoResource(Video video, Map<String, String> query, String base) {
        JsonObject resource = new JsonObject();
        resource.addProperty("kind", "youtube#video");
        resource.addProperty("id", video.id);
        List<String> parts = parts(query);
        if (parts.contains("snippet")) resource.add("snippet", snippet(video, base));
        if (parts.contains("contentDetails")) {
            JsonObject details = new JsonObject();
            details.addProperty("duration", video.duration);
            resource.add("contentDetails", details);
        }
        return resource;
    }

    private static JsonObject snippet(Video video, String base) {
        JsonObject snippet = new JsonObject();
        snippet.addProperty("title", video.title);
        snippet.addProperty("channelTitle", video.channelTitle);
        JsonObject thumbnails = new JsonObject();
        for (String[] size : THUMBNAILS) {
            JsonObject thumbnail = new JsonObject();
            thumbnail.addProperty("url", base + "vi/" + video.id + "/" + size[1] + ".png");
            thumbnail.addProperty("width", Integer.parseInt(size[2]));
            thumbnail.addProperty("height", Integer.parseInt(size[3]));
            thumbnails.add(size[0], thumbnail);
        }
        snippet.add("thumbnails", thumbnails);
        return snippet;
    }

    private JsonArray suggestions(String q) {
        JsonArray titles = new JsonArray();
        if (q != null && !q.trim().isEmpty()) {
            for (Video video : catalog.videos) {
                if (titles.size() < 10 && matches(video, q)) titles.add(video.title);
            }
        }
        JsonArray answer = new JsonArray();
        answer.add(q == null ? "" : q);
        answer.add(titles);
        return answer;
    }

    private JsonObject remoteConfig(String base) {
        JsonObject values = new JsonObject();
        for (Map.Entry<String, String> entry : catalog.remoteConfig.entrySet()) {
            values.addProperty(entry.getKey(), entry.getValue());
        }
        JsonArray songs = new JsonArray();
        for (Video video : catalog.videos.subList(0, Math.min(catalog.remoteConfigSongs, catalog.videos.size()))) {
            JsonObject song = new JsonObject();
            song.addProperty("id", video.id);
            song.addProperty("title", video.title);
            song.addProperty("thumb", base + "vi/" + video.id + "/hqdefault.png");
            song.addProperty("duration", String.valueOf(seconds(video.duration)));
            song.addProperty("channelName", video.channelTitle);
            songs.add(song);
        }
        JsonObject songsValue = new JsonObject();
        songsValue.add("songs", songs);
        values.addProperty("songs", songsValue.toString());
        return values;
    }

    /** The PNG for /vi/<id>/<size>.png, or null when there is no such video or size. */
    private byte[] thumbnail(String path) throws IOException {
        String[] pieces = path.split("/");
        if (pieces.length != 4 || video(pieces[2]) == null) return null;
        for (String[] size : THUMBNAILS) {
            if (pieces[3].equals(size[1] + ".png")) {
                int width = Integer.parseInt(size[2]);
                int height = Integer.parseInt(size[3]);
                int[] pixels = new int[width * height];
                Arrays.fill(pixels, Color.HSBtoRGB((pieces[2].hashCode() & 0xffff) / 65536f, 0.5f, 0.8f));
                BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                image.setRGB(0, 0, width, height, pixels, 0, width);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return png.toByteArray();
            }
        }
        return null;
    }

    private Video video(String id) {
        for (Video video : catalog.videos) {
            if (video.id.equals(id)) return video;
        }
        return null;
    }

    /** Whether every word of q is in the title or the channel name, ignoring case. */
    private static boolean matches(Video video, String q) {
        String text = (video.title + " " + video.channelTitle).toLowerCase(Locale.ROOT);
        if (q == null) return true;
        for (String word : q.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!text.contains(word)) return false;
        }
        return true;
    }

    private static List<String> parts(Map<String, String> query) {
        return Arrays.asList(query.get("part").split(","));
    }

    private static int seconds(String isoDuration) {
        Matcher m = ISO_DURATION.matcher(isoDuration);
        if (!m.matches()) throw new IllegalStateException("catalog duration " + isoDuration);
        return number(m.group(1), 0) * 3600 + number(m.group(2), 0) * 60 + number(m.group(3), 0);
    }

    private static int number(String text, int absent) {
        return text == null ? absent : Integer.parseInt(text);
    }

    private static int pageTokenOffset(String token) {
        if (!token.startsWith("p")) throw new IllegalArgumentException("pageToken " + token);
        return Integer.parseInt(token.substring(1));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) return query;
        for (String pair : rawQuery.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(name, value);
        }
        return query;
    }

    private static void sendError(HttpExchange exchange, int code, String message, String reason) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        detail.addProperty("domain", "global");
        detail.addProperty("reason", reason);
        errors.add(detail);
        error.add("errors", errors);
        JsonObject answer = new JsonObject();
        answer.add("error", error);
        sendJson(exchange, code, answer.toString());
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
