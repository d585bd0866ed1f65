/*
 * Stand-in for the ad server, which can't be had here: an HTTP server on localhost serving the
 * config, one ad per request taking image and RTB ads in turn (test ads when the request says test
 * mode), the ad image, a VAST video, and logging the VAST <Error> pings it receives. An empty
 * publisher key is answered 403. It serves no video file: the player is the host's part.
 */
package adserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class AdServer {
    private final HttpServer server;
    private final String url;
    private int adsServed = 0;
    /** Whether a video is on offer; without one the VAST answer holds only its error URL. */
    public volatile boolean videoAvailable = true;
    /** The path and query of every request received, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    /** Listens on localhost at the port, or at a free one for 0. */
    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        url = "http://localhost:" + server.getAddress().getPort() + "/";
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        requests.add(uri.toString());
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        String path = uri.getPath();
        String source = "true".equals(query.get("test")) ? "TEST" : "LIVE";
        if (path.equals("/ad.png")) {
            try (InputStream image = AdServer.class.getResourceAsStream("ad.png")) {
                send(exchange, 200, "image/png", image.readAllBytes());
            }
        } else if (path.equals("/error")) {
            System.out.println("ad server: VAST error " + query.get("code") + " reported");
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (query.getOrDefault("key", "").isEmpty()) {
            send(exchange, 403, "text/plain", new byte[0]);
        } else if (path.equals("/config")) {
            send(exchange, 200, "application/json", ("{\"connectTimeout\":5000,\"readTimeout\":5000,"
                    + "\"skipBehavior\":\"Skip\",\"stuckPlayerThresholdMillis\":500}").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ad")) {
            send(exchange, 200, "application/json", nextAd(source).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/vast")) {
            send(exchange, 200, "application/xml", vast().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private synchronized String nextAd(String source) {
        int number = ++adsServed;
        String id = source.toLowerCase() + "-" + number;
        if (number % 2 == 1) {
            return "{\"at\":\"abz\",\"ce\":3600,\"id\":\"" + id + "\",\"s\":\"" + source + "\",\"i\":\"" + url
                    + "ad.png\",\"c\":\"market://details?id=com.example.game\",\"p\":\"com.example.game\"}";
        }
        String html = "<html><body style='margin:0;background:#43a047;color:#fff'>"
                + "<h1 onclick='mraid.open(\"market://details?id=com.example.other\")'>Ad " + id + "</h1>"
                + "<p onclick='mraid.close()'>Close</p></body></html>";
        return "{\"at\":\"rtb\",\"ce\":3600,\"id\":\"" + id + "\",\"s\":\"" + source + "\",\"h\":"
                + JSONObject.quote(html) + "}";
    }

    private String vast() {
        String error = "<Error>" + url + "error?code=[ERRORCODE]</Error>";
        if (!videoAvailable) {
            return "<VAST version=\"3.0\">" + error + "</VAST>";
        }
        return "<VAST version=\"3.0\"><Ad id=\"video-1\"><InLine><AdSystem>ad server stand-in</AdSystem>"
                + "<AdTitle>Video</AdTitle>" + error + "<Creatives><Creative><Linear skipoffset=\"00:00:05\">"
                + "<Duration>00:00:10</Duration><MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" "
                + "width=\"640\" height=\"360\">" + url + "video.mp4</MediaFile></MediaFiles></Linear></Creative>"
                + "</Creatives></InLine></Ad></VAST>";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
