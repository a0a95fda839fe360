/*
 * Stand-in for last.fm's web service, which can't be reached here: answers album.search
 * (/2.0/?method=album.search&album=<text>&format=json&api_key=<key>) in last.fm's JSON shape from
 * the catalogue stubs/lastfm/albums.csv (albums whose name contains the text, case aside), and
 * serves each album's cover, a plain one-colour PNG, at /covers/<n>.png. The JVM's hosts file
 * (stubs/hosts) points last.fm's host name at this machine.
 */
package com.ixnono.videotomp3.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public class LastFmStandIn {
    public static final String HOST = "http://ws.audioscrobbler.com";
    private final HttpServer server;
    private final List<String> catalogue;

    public LastFmStandIn(int port) throws IOException {
        catalogue = Files.readAllLines(Paths.get("stubs/lastfm/albums.csv"), StandardCharsets.UTF_8);
        catalogue.removeIf(line -> line.startsWith("#") || line.trim().isEmpty());
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/2.0/", this::search);
        server.createContext("/covers/", this::cover);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The colour of the cover of the n-th album in the catalogue. */
    public static Color coverColour(int n) {
        return Color.getHSBColor(n / 7f, 0.8f, 0.8f);
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        // The api_key is never checked, and a bad method or missing album gets a 400 in plain
        // text, whereas last.fm answers a bad key or method with a JSON error body.
        if (!"album.search".equals(query.get("method")) || !query.containsKey("album")) {
            reply(exchange, 400, "text/plain", "unknown method".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String wanted = query.get("album").toLowerCase(Locale.ROOT);
        StringBuilder albums = new StringBuilder();
        // Every match is returned with no paging, whereas last.fm caps results by limit and page
        // and reports totals under opensearch keys.
        for (int n = 0; n < catalogue.size(); n++) {
            String[] entry = catalogue.get(n).split(",", 2);
            if (entry[1].toLowerCase(Locale.ROOT).contains(wanted)) {
                String cover = HOST + "/covers/" + n + ".png";
                albums.append(albums.length() > 0 ? "," : "")
                        .append("{\"name\":").append(quote(entry[1]))
                        .append(",\"artist\":").append(quote(entry[0]))
                        .append(",\"url\":").append(quote("https://www.last.fm/music/" + entry[0] + "/" + entry[1]))
                        .append(",\"image\":[{\"#text\":").append(quote(cover)).append(",\"size\":\"small\"},")
                        .append("{\"#text\":").append(quote(cover)).append(",\"size\":\"extralarge\"}]}");
            }
        }
        String json = "{\"results\":{\"opensearch:Query\":{\"searchTerms\":" + quote(query.get("album"))
                + "},\"albummatches\":{\"album\":[" + albums + "]}}}";
        reply(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private void cover(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/covers/".length());
        int n = Integer.parseInt(name.replace(".png", ""));
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        Graphics paint = image.getGraphics();
        paint.setColor(coverColour(n));
        paint.fillRect(0, 0, 300, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        reply(exchange, 200, "image/png", png.toByteArray());
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
