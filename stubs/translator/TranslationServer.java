/*
 * Stand-in for the remote translation service that app.translate.RemoteTranslator asks, which can't
 * be had here: a small HTTP server on 127.0.0.1 answering GET <path>?q=<text>&langpair=<from>|<to>
 * with {"responseData":{"translatedText":"..."}}. It translates word by word from the app's bundled
 * word pairs (Database/trai.mer, lines "id#uk=word|en=word#tags"); the longest run of words that
 * has a pair is taken, punctuation around a word is kept, and a word without a pair stays as it is.
 * An unknown language pair or a missing q is answered with 400.
 * Run alone: java translator.TranslationServer [port] [path of trai.mer].
 */
package translator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class TranslationServer {
    /** The word pairs in the project's assets. */
    public static final String PAIRS_PATH = "src/main/assets/Database/trai.mer";

    /** "from|to" -> (lowercase words -> translation). */
    private final Map<String, Map<String, String>> pairs = new HashMap<>();
    private int longestKey = 1;
    private final HttpServer server;

    private TranslationServer(InputStream wordPairs, int port) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(wordPairs, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("#");
                String[] sides = parts.length > 1 ? parts[1].split("\\|") : new String[0];
                if (sides.length != 2 || sides[0].indexOf('=') < 0 || sides[1].indexOf('=') < 0)
                    continue;
                add(sides[0], sides[1]);
                add(sides[1], sides[0]);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0: a free one) with the pairs read from the stream. */
    public static TranslationServer start(int port, InputStream wordPairs) throws IOException {
        return new TranslationServer(wordPairs, port);
    }

    /** Starts on the port (0: a free one) with the pairs of the project's assets. */
    public static TranslationServer start(int port) throws IOException {
        return start(port, new FileInputStream(PAIRS_PATH));
    }

    /** The address to set as the app's "translatorUrl". */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate";
    }

    public void stop() {
        server.stop(0);
    }

    private void add(String from, String to) {
        String fromCode = from.substring(0, from.indexOf('='));
        String fromText = from.substring(from.indexOf('=') + 1).trim().toLowerCase(Locale.ROOT);
        Map<String, String> words = pairs.computeIfAbsent(fromCode + "|" + to.substring(0, to.indexOf('=')), k -> new HashMap<>());
        words.putIfAbsent(fromText, to.substring(to.indexOf('=') + 1).trim());
        longestKey = Math.max(longestKey, fromText.split(" ").length);
    }

    /** The text translated word by word, or null for a language pair without word pairs. */
    String translate(String text, String langPair) {
        Map<String, String> words = pairs.get(langPair);
        if (words == null)
            return null;
        String[] tokens = text.trim().split("\\s+");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < tokens.length; ) {
            int taken = 1;
            String translated = tokens[i];
            for (int n = Math.min(longestKey, tokens.length - i); n >= 1; n--) {
                String run = String.join(" ", Arrays.copyOfRange(tokens, i, i + n));
                int start = 0, end = run.length();
                while (start < end && !Character.isLetterOrDigit(run.charAt(start))) start++;
                while (end > start && !Character.isLetterOrDigit(run.charAt(end - 1))) end--;
                String found = words.get(run.substring(start, end).toLowerCase(Locale.ROOT));
                if (found != null) {
                    translated = run.substring(0, start) + found + run.substring(end);
                    taken = n;
                    break;
                }
            }
            if (out.length() > 0)
                out.append(' ');
            out.append(translated);
            i += taken;
        }
        return out.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String param : raw == null ? new String[0] : raw.split("&")) {
            int eq = param.indexOf('=');
            if (eq > 0)
                query.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), "UTF-8"));
        }
        String translated = query.containsKey("q") && query.containsKey("langpair")
                ? translate(query.get("q"), query.get("langpair")) : null;
        byte[] body = (translated == null
                ? "{\"responseData\":null,\"responseStatus\":400,\"responseDetails\":\"Bad request\"}"
                : "{\"responseData\":{\"translatedText\":\"" + escape(translated) + "\"},\"responseStatus\":200}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(translated == null ? 400 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\')
                out.append('\\').append(c);
            else if (c < 0x20)
                out.append(String.format("\\u%04x", (int) c));
            else
                out.append(c);
        }
        return out.toString();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        TranslationServer server = start(port, new FileInputStream(args.length > 1 ? args[1] : PAIRS_PATH));
        System.out.println("Translation stand-in at " + server.getUrl());
    }
}
